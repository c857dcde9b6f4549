/*
 * Rewrites the list returned by class_3218.method_18456, dropping the players that
 * RoleCombatRules.dealerRole accepts. This happens only while RoleCombatRules.filteringWinners is
 * true for that instance; otherwise the original list is returned as it is.
 */
package net.welbero.anshar.mixin;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
public abstract class DealerPopulationMixin {
	@Inject(
		method = "method_18456()Ljava/util/List;",
		at = @At("RETURN"),
		cancellable = true
	)
	private void anshar$eligiblePopulation(CallbackInfoReturnable<List<class_3222>> callback) {
		if (!RoleCombatRules.filteringWinners((class_3218) (Object) this)) {
			return;
		}

		// The list is copied before removeIf, so the original returned list is never mutated, and
		// the filter works even if that list cannot be modified. For example, a result of three
		// players of whom one is accepted becomes a new list of two.
		ArrayList<class_3222> players = new ArrayList<>(callback.getReturnValue());
		players.removeIf(RoleCombatRules::dealerRole);
		callback.setReturnValue(players);
	}
}
