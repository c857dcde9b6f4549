/*
 * Performs the shen_ying release for one player. It first checks the game state, the role and the
 * ability gates, then charges AnsharBalance.SHEN_YING_COST and starts the cooldown, and only after
 * that pushes eligible players in front of the caster horizontally. The caster then gets two
 * 100-tick effects and a public visual, and the release is recorded through AnsharHooks. A return
 * of true means the cost was paid; false means nothing was charged or changed.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

public final class WindRiderService {

	/**
	 * Requires an installed GameBridge, since require throws otherwise; any failing gate returns
	 * false before any balance or cooldown change.
	 */
	public static boolean release(class_3222 player) {
		GameBridge bridge = AnsharBridge.require();
		class_3218 level = player.method_51469();
		BridgeWorld game = bridge.world(level);
		if (game.gameStatus() != BridgeGameStatus.ACTIVE || !game.isRole(player, AnsharRolesBridge.SHEN_YING)
				|| AnsharHooks.isFrozen(player) || JujutsuService.isActionLocked(player)
				|| !bridge.isPlayerAliveAndSurvival(player) || !GamblerService.canUseAbility(player, null)
				|| GamblerService.isMeeting(level)) {
			return false;
		}
		BridgeAbility ability = bridge.ability(player);
		if (ability.cooldown() > 0) {
			return false;
		}
		BridgeShop shop = bridge.shop(player);
		// When the player cannot afford the cost, only an action-bar tip is sent, and the cooldown
		// is left untouched.
		if (shop.balance() < AnsharBalance.SHEN_YING_COST) {
			player.method_7353(class_2561.method_43469("tip.shen_ying.cost", AnsharBalance.SHEN_YING_COST), true);
			return false;
		}
		// Payment and cooldown happen before the push loop, so both apply even when no target ends
		// up being moved.
		shop.setBalance(shop.balance() - AnsharBalance.SHEN_YING_COST);
		shop.sync();
		ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.SHEN_YING_COOLDOWN_SECONDS));
		ability.sync();

		// Push nearby visible players in front of the caster away horizontally
		class_243 look = class_243.method_1030(0.0F, player.method_36454());
		// A target is skipped if it is the caster, not alive in survival, invisible by either
		// check, farther than 5 blocks (25 is the squared distance), or more than 2.5 blocks
		// higher or lower than the caster.
		for (class_3222 target : level.method_18456()) {
			if (target == player || !bridge.isPlayerAliveAndSurvival(target) || target.method_5767()
					|| GamblerWorldComponent.KEY.get(level).isTrulyInvisible(target.method_5667())
					|| !GamblerService.canUseAbility(player, target) || player.method_5858(target) > 25.0D
					|| Math.abs(target.method_23318() - player.method_23318()) > 2.5D) {
				continue;
			}
			// Zeroing Y keeps the push horizontal; a target almost on the caster (squared length
			// under 0.001) uses the look direction instead of normalizing a near-zero vector.
			class_243 direction = target.method_19538().method_1020(player.method_19538()).method_18805(1.0D, 0.0D, 1.0D);
			class_243 released = direction.method_1027() < 0.001D ? look : direction.method_1029();
			// The dot product with the horizontal look vector must be at least 0.45, about 63
			// degrees either side of facing; a target directly beside the caster (dot 0) is
			// skipped.
			if (released.method_1026(look) < 0.45D) {
				continue;
			}
			// The eye-to-eye raycast must come back with type field_1333, and a target whose
			// RegulusComponent reports Lion's Heart or frozen is left untouched.
			if (level.method_17742(new class_3959(player.method_33571(), target.method_33571(),
							class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player))
					.method_17783() != class_239.class_240.field_1333
					|| RegulusComponent.KEY.get(target).isLionsHeartActive()
					|| RegulusComponent.KEY.get(target).isFrozen()) {
				continue;
			}
			// Keeps 35% of the target's horizontal speed and adds 0.9 along the push direction,
			// with at least 0.12 upward; a still target pushed due east with vertical speed 0 or
			// less gets (0.9, 0.12, 0).
			class_243 velocity = target.method_18798().method_18805(0.35D, 1.0D, 0.35D)
					.method_1019(released.method_1021(0.9D));
			target.method_18800(velocity.field_1352, Math.max(velocity.field_1351, 0.12D), velocity.field_1350);
			// Marking the velocity as changed and sending the velocity packet on the target's own
			// connection makes the push apply on that player's client.
			target.field_6037 = true;
			target.field_13987.method_14364(new class_2743(target));
		}
		// Both level-0 effects last 100 ticks and go to the caster whether or not anyone was
		// pushed.
		player.method_6092(new class_1293(class_1294.field_5904, 100, 0));
		player.method_6092(new class_1293(class_1294.field_5906, 100, 0));
		AbilityVisuals.publicRelease(player, player.method_19538(), 0x88DED3, 20);
		AnsharHooks.recordSkillRelease(player);
		player.method_7353(class_2561.method_43471("tip.shen_ying.released"), true);
		return true;
	}
}
