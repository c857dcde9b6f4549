/*
 * Cancels class_636.method_2911 at its head whenever class_310.method_1551() returns null or that
 * instance's field_1724 is null, so the original body runs only when both are present.
 */
package net.welbero.anshar.mixin;

import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public class ClientInteractionManagerGuardMixin {
	@Inject(method = "method_2911", at = @At("HEAD"), cancellable = true)
	private void anshar$skipSlotSyncWithoutPlayer(CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		// The client is tested first so that reading field_1724 never dereferences null.
		if (client == null || client.field_1724 == null) {
			ci.cancel();
		}
	}
}
