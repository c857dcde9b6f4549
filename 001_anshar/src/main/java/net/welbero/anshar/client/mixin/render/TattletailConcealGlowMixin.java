/*
 * Before class_1297's method_5851 runs, returns false for a class_1657 when
 * TattletailCaretakerClientHelper.shouldConcealIdentity holds against the local field_1724.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.client.TattletailCaretakerClientHelper;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1297.class)
public abstract class TattletailConcealGlowMixin {
	@Inject(method = "method_5851", at = @At("HEAD"), cancellable = true)
	private void anshar$concealCaretakerGlow(CallbackInfoReturnable<Boolean> cir) {
		class_1297 self = (class_1297) (Object) this;
		if (!(self instanceof class_1657)) {
			return;
		}
		class_746 viewer = class_310.method_1551().field_1724;
		// Without a local field_1724 there is nothing to compare against, so the normal result is
		// kept.
		if (viewer == null) {
			return;
		}
		if (TattletailCaretakerClientHelper.shouldConcealIdentity(self, viewer)) {
			// Setting a value at HEAD cancels the call, so RETURN hooks on method_5851, such as
			// SchemerEyesGlowMixin's, are never reached for this entity.
			cir.setReturnValue(false);
		}
	}
}
