/*
 * Drops incoming packets in class_3244 handlers for the connection's player before the handler
 * body runs. Two RegulusService states are used. isMovementLocked guards the class_2828,
 * class_2851 and class_2848 handlers. isFrozen guards class_2846, class_2885, class_2886,
 * class_2824 and chosen class_2817 payloads. Lock alone does not stop the use packets, and freeze
 * alone does not stop the movement ones.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RegulusService;
import net.minecraft.class_2817;
import net.minecraft.class_2824;
import net.minecraft.class_2828;
import net.minecraft.class_2846;
import net.minecraft.class_2848;
import net.minecraft.class_2851;
import net.minecraft.class_2885;
import net.minecraft.class_2886;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class RegulusNetworkHandlerMixin {
    /**
     * The player this handler serves; every hook reads it.
     */
    @Shadow
    public class_3222 field_14140;

    @Inject(method = "method_12063", at = @At("HEAD"), cancellable = true)
    private void anshar$blockLockedMove(class_2828 packet, CallbackInfo ci) {
        if (RegulusService.isMovementLocked(this.field_14140)) {
            // Only the move hook corrects the position before dropping the packet; the other hooks
            // drop packets with no further call.
            RegulusService.correctLockedPosition(this.field_14140);
            ci.cancel();
        }
    }

    @Inject(method = "method_12067", at = @At("HEAD"), cancellable = true)
    private void anshar$blockLockedInput(class_2851 packet, CallbackInfo ci) {
        if (RegulusService.isMovementLocked(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_12066", at = @At("HEAD"), cancellable = true)
    private void anshar$blockFrozenAction(class_2846 packet, CallbackInfo ci) {
        if (RegulusService.isFrozen(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_12046", at = @At("HEAD"), cancellable = true)
    private void anshar$blockFrozenBlockUse(class_2885 packet, CallbackInfo ci) {
        if (RegulusService.isFrozen(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_12065", at = @At("HEAD"), cancellable = true)
    private void anshar$blockFrozenItemUse(class_2886 packet, CallbackInfo ci) {
        if (RegulusService.isFrozen(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_12062", at = @At("HEAD"), cancellable = true)
    private void anshar$blockFrozenEntityUse(class_2824 packet, CallbackInfo ci) {
        if (RegulusService.isFrozen(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_12045", at = @At("HEAD"), cancellable = true)
    private void anshar$blockLockedClientCommand(class_2848 packet, CallbackInfo ci) {
        if (RegulusService.isMovementLocked(this.field_14140)) ci.cancel();
    }

    @Inject(method = "method_52392", at = @At("HEAD"), cancellable = true)
    private void anshar$blockFrozenGameplayPayload(class_2817 packet, CallbackInfo ci) {
        // While frozen, a class_2817 packet is dropped only if shouldBlockGameplayPayload accepts
        // the value reached through comp_1647().method_56479().comp_2242(); any other payload
        // passes.
        if (RegulusService.isFrozen(this.field_14140) && RegulusService.shouldBlockGameplayPayload(packet.comp_1647().method_56479().comp_2242()))
            ci.cancel();
    }
}
