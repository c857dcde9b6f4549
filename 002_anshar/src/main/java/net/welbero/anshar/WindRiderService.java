/*
 * Handles one activation of the shen_ying ability. release first checks game status, role,
 * survival state, GamblerService permission, meeting state, cooldown and balance, then charges the
 * cost and starts the cooldown. It then pushes every nearby player who is ahead of the caster, in
 * line of sight and not blocked by RegulusComponent. Last, it gives the caster two effects, draws
 * particles, records the release through AnsharHooks and shows a tip.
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
import net.welbero.anshar.component.RegulusComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3959;
import net.minecraft.class_3965;

public final class WindRiderService {
  /**
   * Returns true only when the ability fired; each false return before the charge leaves balance
   * and cooldown untouched.
   */
  public static boolean release(class_3222 player) {
    GameBridge bridge = AnsharBridge.require();
    class_3218 world = player.method_51469();
    BridgeWorld game = bridge.world(world);
    if (
      game.gameStatus() != BridgeGameStatus.ACTIVE ||
      !game.isRole(player, AnsharRolesBridge.SHEN_YING) ||
      !bridge.isPlayerAliveAndSurvival(player) ||
      !GamblerService.canUseAbility(player, null) || GamblerService.isMeeting(world)
    ) return false;
    BridgeAbility ability = bridge.ability(player);
    if (ability.cooldown() > 0) return false;
    BridgeShop shop = bridge.shop(player);
    // A short balance only shows the cost in a tip; nothing is deducted.
    if (shop.balance() < AnsharBalance.SHEN_YING_COST) {
      player.method_7353(class_2561.method_43469("tip.shen_ying.cost", AnsharBalance.SHEN_YING_COST), true);
      return false;
    }
    // Cost and cooldown are applied before targets are scanned, so the use is paid for even when
    // nobody gets pushed.
    shop.setBalance(shop.balance() - AnsharBalance.SHEN_YING_COST);
    shop.sync();
    ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.SHEN_YING_COOLDOWN_SECONDS));
    ability.sync();
    // look is built from 0.0 and the caster's method_36454 value; it is the fallback push
    // direction and the line the particles follow.
    class_243 look = class_243.method_1030(0.0F, player.method_36454());
    for (class_3222 target : world.method_18456()) {
      if (
        target == player || !bridge.isPlayerAliveAndSurvival(target) ||
        !GamblerService.canUseAbility(player, target) ||
        player.method_5858(target) > 16.0 ||
        Math.abs(target.method_23318() - player.method_23318()) > 2.5
      ) continue;
      class_243 offset = target.method_19538().method_1020(player.method_19538()).method_18805(1.0, 0.0, 1.0);
      // An offset under 0.001 means the target stands on the caster, so look is used instead of
      // method_1029 of a near-zero vector.
      class_243 direction = offset.method_1027() < 0.001 ? look : offset.method_1029();
      // Targets scoring below 0.45 against look through method_1026 are skipped, so only players
      // roughly ahead are pushed.
      if (direction.method_1026(look) < 0.45) continue;
      class_3965 hit = world.method_17742(new class_3959(
        player.method_33571(), target.method_33571(), class_3959.class_3960.field_17558,
        class_3959.class_242.field_1348, player));
      // Only a trace result of field_1333 counts as clear; any other result skips the target.
      if (hit.method_17783() != class_239.class_240.field_1333) continue;
      if (RegulusComponent.KEY.get(target).isLionsHeartActive() || RegulusComponent.KEY.get(target).isFrozen()) continue;
      // Keeps 0.35 of the target's current motion on the outer axes, adds 0.7 times direction,
      // then raises the middle component to at least 0.12, so a value of -0.5 becomes 0.12.
      class_243 velocity = target.method_18798().method_18805(0.35, 1.0, 0.35).method_1019(direction.method_1021(0.7));
      target.method_18800(velocity.field_1352, Math.max(velocity.field_1351, 0.12), velocity.field_1350);
      target.field_6037 = true;
      target.field_13987.method_14364(new class_2743(target));
    }
    player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
    player.method_6092(new class_1293(class_1294.field_5906, 60, 0));
    // Four bursts of 5 particles (20 in all) at distances 1 to 4 along look, raised by 1.0, with
    // outer spread step*0.15: 0.15, 0.30, 0.45, 0.60.
    for (int step = 1; step <= 4; step++) {
      class_243 center = player.method_19538().method_1019(look.method_1021(step)).method_1031(0.0, 1.0, 0.0);
      world.method_14199(class_2398.field_11204, center.field_1352, center.field_1351, center.field_1350, 5,
        step * 0.15, 0.25, step * 0.15, 0.01);
    }
    AnsharHooks.recordSkillRelease(player);
    player.method_7353(class_2561.method_43471("tip.shen_ying.released"), true);
    return true;
  }
}
