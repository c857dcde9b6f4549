/*
 * Draws the airdrop entity with AirdropEntityModel and one fixed texture. The base renderer runs
 * first, and then the model is drawn under its own pushed matrix, turned to face the entity's yaw.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.client.AnsharClient;
import net.welbero.anshar.client.renderer.model.AirdropEntityModel;
import net.welbero.anshar.entity.AirdropEntity;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

@Environment(EnvType.CLIENT)
public class AirdropEntityRenderer extends class_897<AirdropEntity> {
    private final AirdropEntityModel model;

    public AirdropEntityRenderer(class_5617.class_5618 ctx) {
        super(ctx);
        // Builds the model from the part tree baked for AIRDROP_MODEL_LAYER, which must contain a
        // child named group.
        this.model = new AirdropEntityModel(ctx.method_32167(AnsharClient.AIRDROP_MODEL_LAYER));
    }

    @Override
    public class_2960 method_3931(AirdropEntity entity) {
        return Anshar.id("textures/entity/airdrop.png");
    }

    @Override
    public void method_3936(AirdropEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
        super.method_3936(entity, yaw, tickDelta, matrices, vertexConsumers, light);
        // The push here and the pop at the end keep the rotation from reaching anything drawn
        // after this entity.
        matrices.method_22903();

        matrices.method_22904(0.0, 0.0, 0.0);
        matrices.method_22905(1.0F, 1.0F, 1.0F);

        // Turns the model by 180 minus yaw degrees, so a yaw of 0 gives a half turn and a yaw of
        // 90 gives 90 degrees.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0F - yaw));

        // The buffer comes from the model's render layer for the same texture that method_3931
        // returns.
        class_4588 vertexConsumer = vertexConsumers.getBuffer(this.model.method_23500(this.method_3931(entity)));
        this.model.method_60879(matrices, vertexConsumer, light, class_4608.field_21444);

        matrices.method_22909();
    }
}
