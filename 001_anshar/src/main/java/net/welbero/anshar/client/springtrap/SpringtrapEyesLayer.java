/*
 * When the player is frenzied and the eye texture resource exists, re-renders the whole baked
 * model a second time with an eyes render type built from that texture.
 */
package net.welbero.anshar.client.springtrap;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class SpringtrapEyesLayer extends GeoRenderLayer<SpringtrapAnimatable> {
    public SpringtrapEyesLayer(GeoRenderer<SpringtrapAnimatable> renderer) {
        super(renderer);
    }

    @Override
    public void render(class_4587 matrices, SpringtrapAnimatable animatable, BakedGeoModel model, class_1921 renderType,
            class_4597 buffers, class_4588 buffer, float tickDelta, int packedLight, int packedOverlay) {
        if (!SpringtrapPresentationClient.isFrenzied(animatable.player())
                || class_310.method_1551().method_1478().method_14486(AnsharIds.id("textures/entity/springtrap_e.png"))
                .isEmpty()) {
            return;
        }
        class_1921 eyes = class_1921.method_23026(AnsharIds.id("textures/entity/springtrap_e.png"));
        // A constant light value replaces packedLight, so this pass does not follow the player's
        // light level.
        getRenderer().reRender(model, matrices, buffers, animatable, eyes, buffers.getBuffer(eyes), tickDelta, 15728880,
                packedOverlay, -1);
    }
}
