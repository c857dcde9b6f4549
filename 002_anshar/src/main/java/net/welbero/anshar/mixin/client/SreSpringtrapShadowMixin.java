/*
 * Skips class_898.method_23166 for any class_1657 that holds the springtrap role. The role is
 * checked in the game component of that entity's own world. Non-player entities, and every player
 * when the role is not registered, keep the original behaviour.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_4538;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class SreSpringtrapShadowMixin {
	@Inject(method = "method_23166", at = @At("HEAD"), cancellable = true, require = 0)
	private static void anshar$removeSpringtrapShadow(class_4587 matrices, class_4597 vertexConsumers,
			class_1297 entity, float opacity, float radius, class_4538 world, float tickDelta, CallbackInfo ci) {
		if (!(entity instanceof class_1657 player)) {
			return;
		}
		// An unregistered springtrap role means there is no role to match, so the shadow is drawn.
		SRERole springtrapRole = TMMRoles.getRole(AnsharIds.id("springtrap"));
		if (springtrapRole == null) {
			return;
		}
		// The component comes from the entity's method_37908, not from the client.
		SREGameWorldComponent game = SREGameWorldComponent.KEY.get(player.method_37908());
		// Unlike SreSpringtrapHeldItemMixin, field_1724 gets no exception here. If the client's
		// own player is a springtrap, its shadow is removed too.
		if (game.isRole(player, springtrapRole)) {
			ci.cancel();
		}
	}
}
