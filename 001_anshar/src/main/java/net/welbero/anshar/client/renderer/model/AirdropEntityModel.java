/*
 * Defines the airdrop's three-cuboid geometry and draws it without animation. getTexturedModelData
 * builds the part tree that the renderer's layer bakes, and the constructor takes the group child
 * from that tree.
 */
package net.welbero.anshar.client.renderer.model;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_583;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public class AirdropEntityModel extends class_583<class_1297> {
    private final class_630 group;

    public AirdropEntityModel(class_630 root) {
        // The name must match the group part that getTexturedModelData creates, or the lookup
        // cannot find it.
        this.group = root.method_32086("group");
    }

    public static class_5607 getTexturedModelData() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // Main box is 10 by 8 by 10 with UVs from (0, 0); the pivot at y 7.96 and z -4.975
        // balances the box offsets, placing it from y 0 to 8 and z -5 to 5.
        class_5610 group = modelPartData.method_32117("group", class_5606.method_32108().method_32101(0, 0).method_32098(-5.0F, -7.96F, -0.025F, 10.0F, 8.0F, 10.0F, new class_5605(0.0F)), class_5603.method_32090(0.0F, 7.96F, -4.975F));

        // Both slabs use the same 10 by 2 by 5 box and the UVs at (0, 18). This one tilts -0.3927
        // rad (about -22.5 degrees) about X at z 10.975 relative to the group.
        group.method_32117("cube_r1", class_5606.method_32108().method_32101(0, 18).method_32098(-5.1F, -1.9897F, -4.9481F, 10.0F, 2.0F, 5.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 0.04F, 10.975F, -0.3927F, 0.0F, 0.0F));

        // Mirror slab at z -1.025: 2.7489 rad (about 157.5 degrees) about X plus pi about Z,
        // turning it to face the other way.
        group.method_32117("cube_r2", class_5606.method_32108().method_32101(0, 18).method_32098(-5.1F, -1.9897F, -4.9481F, 10.0F, 2.0F, 5.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 0.04F, -1.025F, 2.7489F, 0.0F, -3.1416F));

        // The texture atlas is 64 by 64, which holds both UV regions used above.
        return class_5607.method_32110(modelData, 64, 64);
    }

    /**
     * Left empty, so the parts keep their baked pose every frame.
     */
    public void method_2819(class_1297 entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    /**
     * Drawing group draws its two slab children as well, using the caller's light, overlay and
     * color.
     */
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        this.group.method_22699(matrices, vertices, light, overlay, color);
    }
}
