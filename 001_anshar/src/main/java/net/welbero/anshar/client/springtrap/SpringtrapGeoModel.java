/*
 * Points GeckoLib at the Springtrap model, texture and animation files, with the support animation
 * file as a fallback. setCustomAnimations runs on each animation pass: it first returns the weapon
 * bone to its rest pose, then swaps the motion of paired right and left bones when the animatable
 * reports mirrorsAction, so a one-sided clip plays on the other arm.
 */
package net.welbero.anshar.client.springtrap;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_2960;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.state.BoneSnapshot;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

public final class SpringtrapGeoModel extends GeoModel<SpringtrapAnimatable> {
    @Override
    public class_2960 getModelResource(SpringtrapAnimatable animatable) {
        return AnsharIds.id("geo/springtrap.geo.json");
    }

    @Override
    public class_2960 getTextureResource(SpringtrapAnimatable animatable) {
        return AnsharIds.id("textures/entity/springtrap.png");
    }

    @Override
    public class_2960 getAnimationResource(SpringtrapAnimatable animatable) {
        return AnsharIds.id("animations/springtrap.animation.json");
    }

    @Override
    public class_2960[] getAnimationResourceFallbacks(SpringtrapAnimatable animatable) {
        return new class_2960[]{AnsharIds.id("animations/springtrap_support.animation.json")};
    }

    @Override
    public void setCustomAnimations(SpringtrapAnimatable animatable, long instanceId, AnimationState<SpringtrapAnimatable> state) {
        // The weapon bone is reset on each pass so no clip can leave it posed; the held-item layer
        // draws it under a hand bone instead.
        getBone("weapon").ifPresent(bone -> {
            BoneSnapshot initialSnapshot = bone.getInitialSnapshot();
            bone.setRotX(initialSnapshot.getRotX());
            bone.setRotY(initialSnapshot.getRotY());
            bone.setRotZ(initialSnapshot.getRotZ());
            bone.setPosX(initialSnapshot.getOffsetX());
            bone.setPosY(initialSnapshot.getOffsetY());
            bone.setPosZ(initialSnapshot.getOffsetZ());
            bone.setScaleX(initialSnapshot.getScaleX());
            bone.setScaleY(initialSnapshot.getScaleY());
            bone.setScaleZ(initialSnapshot.getScaleZ());
        });
        if (animatable.mirrorsAction()) {
            mirrorPair("right_arm", "left_arm");
            mirrorPair("bone11", "bone4");
            mirrorPair("bone12", "bone8");
            mirrorPair("bone13", "bone9");
            mirrorPair("bone17", "bone22");
            mirrorPair("bone23", "bone19");
            mirrorPair("bone24", "bone20");
            mirrorPair("bone25", "bone18");
            mirrorPair("bone26", "bone21");
        }
    }

    /**
     * Each rotation is handled as a change from its rest value. X changes are copied across, and Y
     * and Z changes are negated to mirror them side to side. For example, with both rests at 0,
     * right Y of 0.5 and left Y of 0.2, right becomes -0.2 and left becomes -0.5.
     */
    private void mirrorPair(String rightName, String leftName) {
        GeoBone right = getBone(rightName).orElse(null);
        GeoBone left = getBone(leftName).orElse(null);
        // A pair with either bone missing from the model is left untouched.
        if (right == null || left == null) {
            return;
        }
        BoneSnapshot rightRest = right.getInitialSnapshot();
        BoneSnapshot leftRest = left.getInitialSnapshot();
        // The right-side changes are saved before the right bone is overwritten, because the left
        // bone needs its old values.
        float rightRotationX = right.getRotX() - rightRest.getRotX();
        float rightRotationY = right.getRotY() - rightRest.getRotY();
        float rightRotationZ = right.getRotZ() - rightRest.getRotZ();
        right.setRotX(rightRest.getRotX() + left.getRotX() - leftRest.getRotX());
        right.setRotY(rightRest.getRotY() - left.getRotY() + leftRest.getRotY());
        right.setRotZ(rightRest.getRotZ() - left.getRotZ() + leftRest.getRotZ());
        left.setRotX(leftRest.getRotX() + rightRotationX);
        left.setRotY(leftRest.getRotY() - rightRotationY);
        left.setRotZ(leftRest.getRotZ() - rightRotationZ);
    }
}
