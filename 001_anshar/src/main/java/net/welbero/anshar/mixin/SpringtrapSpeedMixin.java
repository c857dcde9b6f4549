/*
 * Multiplies the return value of class_1657.method_6029 by 1.2 for players that SpringtrapService
 * reports as Springtrap while the world's SpringtrapWorldComponent has its G buff active. Under
 * StarRailExpress the value passes through unchanged. Priority 500 is below Mixin's default of
 * 1000.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_1657.class, priority = 500)
public class SpringtrapSpeedMixin {
	@ModifyReturnValue(method = "method_6029", at = @At("RETURN"))
	private float anshar$springtrapSpeed(float original) {
		class_1657 player = (class_1657) (Object) this;
		// Unlike the plugin's cached flag, the platform is checked again on every call.
		if (AnsharPlatform.isStarRailExpress()) {
			// no speed bonus applied under StarRailExpress
			return original;
		}
		if (!SpringtrapService.isSpringtrap(player)) return original;
		SpringtrapWorldComponent state = SpringtrapWorldComponent.KEY.get(player.method_37908());
		if (state.isGBuffActive()) {
			// For example, an original of 0.1 becomes 0.12.
			return original * 1.2f;
		}
		return original;
	}
}
