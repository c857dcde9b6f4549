/*
 * Wraps each call to class_1297.method_5768 inside class_3075.method_13430. When the command
 * source passes method_9259(2) and the entity is a class_1657 that RoleCombatRules.dealer accepts,
 * RoleCombatRules.commandKill runs in place of the original call.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2168;
import net.minecraft.class_3075;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_3075.class)
public abstract class DealerCommandMixin {
	@WrapOperation(
		method = "method_13430",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_1297;method_5768()V"
		)
	)
	private static void anshar$adminKill(class_1297 entity, Operation<Void> original, @Local(argsOnly = true) class_2168 source) {
		// Any other case falls through to the original call with the same entity, including a
		// source that fails the level check or an entity that isn't a class_1657.
		if (source.method_9259(2)
			&& entity instanceof class_1657 player
			&& RoleCombatRules.dealer(player)) {
			RoleCombatRules.commandKill(player);
			// Returning here skips original.call, so method_5768 is not invoked for this entity.
			return;
		}

		original.call(entity);
	}
}
