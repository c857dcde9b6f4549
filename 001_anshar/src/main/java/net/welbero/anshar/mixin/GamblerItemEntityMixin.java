/*
 * Stops items that GamblerService.isSessionItem accepts from lasting in the world or being picked
 * up, and stops participants from taking any other item. Removal through method_31472 happens only
 * when the world's field_9236 is false, while cancellation happens in both cases.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.GamblerService;
import net.minecraft.class_1542;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public abstract class GamblerItemEntityMixin {
	@Inject(method = "method_5773", at = @At("HEAD"), cancellable = true)
	private void anshar$discardSessionDrop(CallbackInfo ci) {
		class_1542 self = (class_1542) (Object) this;
		// When the check passes, the original method_5773 does not run for this item at all.
		if (!self.method_37908().field_9236 && GamblerService.isSessionItem(self.method_6983())) {
			self.method_31472();
			ci.cancel();
		}
	}

	@Inject(method = "method_5694", at = @At("HEAD"), cancellable = true)
	private void anshar$preventSessionPickup(class_1657 player, CallbackInfo ci) {
		class_1542 self = (class_1542) (Object) this;
		if (GamblerService.isSessionItem(self.method_6983())) {
			// The item is removed only when field_9236 is false, but the original method_5694 is
			// cancelled either way.
			if (!self.method_37908().field_9236) {
				self.method_31472();
			}
			ci.cancel();
		} else if (GamblerService.isParticipant(player)) {
			ci.cancel();
		}
	}
}
