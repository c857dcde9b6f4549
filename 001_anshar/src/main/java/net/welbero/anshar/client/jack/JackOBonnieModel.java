/*
 * Supplies the model, texture and animation resources for the animatable and adds head tracking on
 * top of the animated pose. Unless the animatable reports a cinematic window, the head bone's yaw
 * and pitch are offset by the player's head-to-body yaw difference and pitch, clamped and
 * converted to radians. Scripted clips therefore keep their authored head pose while walk and idle
 * follow the player's view.
 */
package net.welbero.anshar.client.jack;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_742;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class JackOBonnieModel extends GeoModel<JackOBonnieAnimatable> {
    @Override
    public class_2960 getModelResource(JackOBonnieAnimatable animatable) {
        return AnsharIds.id("geo/jack_o_bonnie.geo.json");
    }

    @Override
    public class_2960 getTextureResource(JackOBonnieAnimatable animatable) {
        return AnsharIds.id("textures/entity/jack_o_bonnie.png");
    }

    @Override
    public class_2960 getAnimationResource(JackOBonnieAnimatable animatable) {
        return AnsharIds.id("animations/jack_o_bonnie.animation.json");
    }

    @Override
    public void setCustomAnimations(
            JackOBonnieAnimatable animatable,
            long id,
            AnimationState<JackOBonnieAnimatable> state
    ) {
        class_742 player = animatable.player;
        boolean cinematic = animatable.isCinematic();
        getBone("Head").ifPresent(bone -> {
            if (cinematic) return;
            // The difference of field_6241 and field_6283 passes through method_15393 and is
            // clamped to 65 degrees either way; a 90-degree difference becomes 65, about 1.13
            // radians added to the animated yaw.
            bone.setRotY(bone.getRotY() + class_3532.method_15363(
                    class_3532.method_15393(player.field_6241 - player.field_6283),
                    -65.0F, 65.0F) * (float) (Math.PI / 180.0));
            // Pitch from method_36455() is clamped to 40 degrees either way before the same
            // degree-to-radian conversion.
            bone.setRotX(bone.getRotX() + class_3532.method_15363(
                    player.method_36455(), -40.0F, 40.0F) * (float) (Math.PI / 180.0));
        });
        // The guitar bone is always shown.
        getBone("electric_guitar").ifPresent(bone -> bone.setHidden(false));
    }
}
