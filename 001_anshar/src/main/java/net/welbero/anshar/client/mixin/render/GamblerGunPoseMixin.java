/*
 * Reposes the grip and support parts of a class_591 model after its pose method finishes. This
 * applies to a player holding AnItems.GAMBLER_SHOTGUN as a GamblerWorldComponent participant, or
 * to one with a non-empty settlement stack. GamblerPresentationClient supplies the current action
 * name and elapsed time, and keyframe turns that time into reload, inspect, recoil and stow
 * offsets. These offsets are summed onto fixed base angles.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public abstract class GamblerGunPoseMixin {
    @Inject(method = "method_17087(Lnet/minecraft/class_1309;FFFFF)V", at = @At("TAIL"))
    private void anshar$heldGunPose(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch, CallbackInfo callback) {
        if (!(entity instanceof class_1657 player)) return;
        boolean settlement = !GamblerPresentationClient.settlementStack(player).method_7960();
        // A settlement stack skips both checks; otherwise the held item and participation must
        // both hold.
        if (!settlement && (!player.method_6047().method_31574(AnItems.GAMBLER_SHOTGUN) || !GamblerWorldComponent.KEY.get(player.method_37908()).isParticipant(player.method_5667()))) return;

        class_310 client = class_310.method_1551();
        // For the client's own player, the pose computed before this hook is kept when
        // method_31044().method_31034() holds.
        if (player == client.field_1724 && client.field_1690.method_31044().method_31034()) return;

        class_591<?> model = (class_591<?>) (Object) this;
        // Left-handed players swap which part grips and which supports, and side mirrors the yaw
        // and roll signs.
        boolean left = player.method_6068() == class_1306.field_6182;
        class_630 grip = left ? model.field_27433 : model.field_3401;
        class_630 support = left ? model.field_3401 : model.field_27433;
        float side = left ? -1.0f : 1.0f;

        // The sway amplitude is capped by limbDistance: at 0.5 it is min(0.12, 0.06) = 0.06, and
        // from 1 upward it stays at 0.12.
        float gait = (float) Math.sin(limbAngle * 0.6662f) * Math.min(0.12f, limbDistance * 0.12f);
        String action = GamblerPresentationClient.gunAnimation(player.method_5667());
        float time = GamblerPresentationClient.gunActionTime(player.method_5667(), animationProgress - entity.field_6012);
        // Only the curve matching the current action is nonzero. For example, reload at time 14
        // lies between keys 8 and 20, both 0.8, giving 0.8.
        float reload = action.equals("reload") ? keyframe(time, 0, 0, 8, .8f, 20, .8f, 30, 0) : 0;
        float inspect = action.equals("inspect") ? keyframe(time, 0, 0, 4, .6f, 16, .6f, 28, 0) : 0;
        // Fire starts at full kick, so time 1 gives 0.35 + (0.28 - 0.35) * 1/2 = 0.315.
        float recoil = action.equals("fire") ? keyframe(time, 0, .35f, 2, .28f, 6, 0, 24, 0) : 0;
        float stow = action.equals("win") ? keyframe(time, 0, 0, 10, .45f, 18, 1.1f, 24, 1.25f) : action.equals("lose") ? keyframe(time, 0, 0, 5, .65f, 16, 1.3f, 24, 1.45f) : 0;

        // Recoil is subtracted while stow is added, so they push in opposite directions; a true
        // method_5624 adds 0.35.
        grip.field_3654 = -1.25f + headPitch * 0.012f + gait + reload - recoil + stow + (player.method_5624() ? 0.35f : 0);
        grip.field_3675 = side * (-0.22f + inspect);
        grip.field_3674 = side * (-0.08f - inspect * 0.3f);
        support.field_3654 = -1.4f + gait + reload * 1.25f - recoil + stow;
        support.field_3675 = side * 0.65f;
        support.field_3674 = side * 0.08f;

        // These calls read the finished arm angles, so they must stay after all the writes above.
        model.field_3486.method_17138(model.field_3401);
        model.field_3484.method_17138(model.field_27433);
    }

    /**
     * Piecewise-linear curve through four keys, clamped to v0 at or before t0 and to v3 from t3
     * on; keys must ascend. Example: win stow at time 14 gives 0.45 + 0.65 * 4/8 = 0.775.
     */
    private static float keyframe(float t, float t0, float v0, float t1, float v1, float t2, float v2, float t3, float v3) {
        if (t <= t0) return v0;
        if (t < t1) return v0 + (v1 - v0) * (t - t0) / (t1 - t0);
        if (t < t2) return v1 + (v2 - v1) * (t - t1) / (t2 - t1);
        if (t < t3) return v2 + (v3 - v2) * (t - t2) / (t3 - t2);
        return v3;
    }
}
