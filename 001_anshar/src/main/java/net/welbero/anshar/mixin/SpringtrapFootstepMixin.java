/*
 * Cancels class_1297.method_51297 for players that SpringtrapService reports as Springtrap, but
 * only while the config flag springtrap_finalcut_footstep is on and the world's
 * SpringtrapWorldComponent marks that player's UUID as frenzied.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public abstract class SpringtrapFootstepMixin {
	@Inject(method = "method_51297", at = @At("HEAD"), cancellable = true)
	private void anshar$silenceSpringtrapFootsteps(class_2338 pos, class_2680 state, CallbackInfo ci) {
		if (!((Object) this instanceof class_1657 player)) return;
		// The conditions are checked in order, so the world component is looked up only after the
		// role and config checks pass. If any of them is false, the original method runs.
		if (SpringtrapService.isSpringtrap(player)
			&& AnsharConfig.get().springtrap.springtrap_finalcut_footstep
			&& SpringtrapWorldComponent.KEY.get(player.method_37908()).isFrenzied(player.method_5667())) {
			ci.cancel();
		}
	}
}
