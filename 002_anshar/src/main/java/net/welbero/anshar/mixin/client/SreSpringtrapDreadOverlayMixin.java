/*
 * Darkens the whole screen after class_329.method_1753 for a viewer who is not a springtrap, when
 * another springtrap player is within the configured springtrap_dread_radius. The overlay is a
 * black fill whose alpha grows as the distance shrinks. require = 0 means a failed injection is
 * not reported as an error.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class SreSpringtrapDreadOverlayMixin {
	@Inject(method = "method_1753", at = @At("TAIL"), require = 0)
	private void anshar$springtrapDreadOverlay(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
		class_310 client = class_310.method_1551();
		// Both field_1724 and field_1687 are needed, since the role check and the player scan use
		// them.
		if (client.field_1724 == null || client.field_1687 == null) {
			return;
		}
		SRERole springtrapRole = TMMRoles.getRole(AnsharIds.id("springtrap"));
		// When the springtrap role is not registered there is nothing to measure against.
		if (springtrapRole == null) {
			return;
		}
		SREGameWorldComponent game = SREGameWorldComponent.KEY.get(client.field_1687);
		// A viewer who is a springtrap gets no overlay.
		if (game.isRole(client.field_1724, springtrapRole)) {
			return;
		}
		// Only the first other springtrap found is considered
		class_1657 springtrap = null;
		for (class_1657 player : client.field_1687.method_18456()) {
			if (player != client.field_1724 && game.isRole(player, springtrapRole)) {
				springtrap = player;
				break;
			}
		}
		if (springtrap == null) {
			return;
		}
		// The radius is read from the client-side numeric config on every frame, so changes take
		// effect at once.
		double radius = AnsharNumericConfig.clientValueOf("springtrap_dread_radius");
		// The square root turns method_5858's result into the plain distance that is compared with
		// the radius.
		double distance = Math.sqrt(client.field_1724.method_5858(springtrap));
		if (distance > radius) {
			return;
		}
		// Intensity falls linearly from 0.28 at distance 0 to 0 at the radius. For example, radius
		// 10 and distance 5 give 0.14, and alpha is (int)(0.14 * 255) = 35.
		float intensity = (float) (1f - distance / radius) * 0.28f;
		int alpha = (int) (intensity * 255f);
		// Alpha goes in the top byte while the low 24 bits stay zero, so the fill is black and
		// covers the full scaled width and height.
		context.method_25294(0, 0, context.method_51421(), context.method_51443(), (alpha << 24) | 0x000000);
	}
}
