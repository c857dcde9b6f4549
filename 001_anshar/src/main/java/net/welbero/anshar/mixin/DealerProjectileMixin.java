/*
 * Replaces the first Predicate argument of class_1675.method_18075 and method_18077 with a wrapper
 * that rejects any entity RoleCombatRules.dealer accepts before the original predicate is
 * consulted.
 */
package net.welbero.anshar.mixin;

import java.util.function.Predicate;

import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1297;
import net.minecraft.class_1675;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_1675.class)
public abstract class DealerProjectileMixin {
	@ModifyVariable(
		method = {"method_18075", "method_18077"},
		at = @At("HEAD"),
		argsOnly = true,
		ordinal = 0
	)
	private static Predicate<class_1297> anshar$skipDealer(Predicate<class_1297> predicate) {
		// Because && short-circuits, the original predicate is never tested on entities the dealer
		// check accepts.
		return entity -> !RoleCombatRules.dealer(entity) && predicate.test(entity);
	}
}
