/*
 * Replaces the method_7324 call made by a class_3222 on a class_1657, provided SpringtrapService
 * reports the attacker as Springtrap with escape mode active and the main-hand stack is
 * AnItems.SPRINGTRAP_MELEE or WatheItems.BAT. Once those hold, the original attack never runs. The
 * call is cancelled outright if the held item is on cooldown, or if GameFunctions says the victim
 * isn't alive and in survival. Otherwise the victim's defences are stripped through AnsharBridge,
 * the victim is killed with the VOODOO reason, the item cooldown starts and the attack sound
 * plays. With require = 0, the mixin still loads if the injection matches nothing.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheItems;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public abstract class SpringtrapMeleeMixin {
	@Inject(method = "method_7324", at = @At("HEAD"), cancellable = true, require = 0)
	private void anshar$axeStab(class_1297 target, CallbackInfo ci) {
		// Any other attacker or target skips every check below and leaves method_7324 to run
		// normally.
		if (!((Object) this instanceof class_3222 attacker)) return;
		if (!(target instanceof class_1657 victim)) return;

		if (!SpringtrapService.isSpringtrap(attacker)
				|| !SpringtrapService.isEscapeModeActive(attacker.method_37908())) return;

		boolean holdsAxe = attacker.method_6047().method_31574(AnItems.SPRINGTRAP_MELEE);
		boolean holdsBat = attacker.method_6047().method_31574(WatheItems.BAT);
		if (!holdsAxe && !holdsBat) return;

		class_1792 heldItem = attacker.method_6047().method_7909();
		// 20 is used only when GameConstants.ITEM_COOLDOWNS has no entry for the held item. An
		// entry of 40, for example, sets the cooldown to 40.
		int cooldown = 20;
		Integer tableCd = (Integer) GameConstants.ITEM_COOLDOWNS.get(heldItem);
		if (tableCd != null) cooldown = (int) tableCd;

		// The cooldown is checked before anything else happens, so a cooling item cancels the
		// attack without killing.
		if (attacker.method_7357().method_7904(heldItem)) {
			ci.cancel();
			return;
		}

		if (!GameFunctions.isPlayerAliveAndSurvival(victim)) {
			ci.cancel();
			return;
		}

		// Defences are stripped before killPlayer, and the cooldown and sound follow only after
		// the kill call.
		AnsharBridge.require().stripDefenses(victim);
		GameFunctions.killPlayer(victim, true, attacker, AnsharBridge.require().deathReason(BridgeDeathReason.VOODOO));
		attacker.method_7357().method_7906(heldItem, cooldown);
		SpringtrapService.playAttackSound(attacker);
		ci.cancel();
	}
}
