/*
 * Draws the weapon bone under the two hand bones bone8 and bone12 when showsAxe allows it for the
 * matching hand. Under bone8 it is mirrored on X, and its hidden flag is restored afterwards,
 * because the renderer hides it for the main pass.
 */
package net.welbero.anshar.client.springtrap;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class SpringtrapHeldItemLayer extends GeoRenderLayer<SpringtrapAnimatable> {
    public SpringtrapHeldItemLayer(GeoRenderer<SpringtrapAnimatable> renderer) {
        super(renderer);
    }

    @Override
    public void renderForBone(class_4587 matrices, SpringtrapAnimatable animatable, GeoBone bone,
                              class_1921 renderLayer, class_4597 buffers, class_4588 buffer,
                              float partialTick, int light, int overlay) {
        boolean left = bone.getName().equals("bone8");
        if (!left && !bone.getName().equals("bone12")) {
            return;
        }
        // bone8 maps to the main hand when method_6068 returns field_6182, and to the off hand
        // otherwise; bone12 gets the other hand.
        class_1268 hand = left == (animatable.player().method_6068() == class_1306.field_6182)
                ? class_1268.field_5808
                : class_1268.field_5810;
        if (!animatable.showsAxe(hand)) {
            return;
        }
        GeoBone weapon = getRenderer().getGeoModel().getBone("weapon").orElse(null);
        if (weapon == null) {
            return;
        }
        // The flag is restored in finally, together with the matrix pop, so a failure part-way
        // through leaves neither the visibility nor the matrix stack changed.
        boolean hidden = weapon.isHidden();
        matrices.method_22903();
        try {
            if (left) {
                matrices.method_22905(-1.0F, 1.0F, 1.0F);
            }
            weapon.setHidden(false);
            getRenderer().renderRecursively(matrices, animatable, weapon, renderLayer, buffers, buffer, true,
                    partialTick, light, overlay, -1);
        } finally {
            weapon.setHidden(hidden);
            matrices.method_22909();
        }
    }
}
