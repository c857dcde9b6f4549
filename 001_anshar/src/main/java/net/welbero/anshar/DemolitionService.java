/*
 * Runs the Thunder King's placed demolition charge. deploy() buys and arms a charge at the
 * player's feet. tick() is driven with the player's DemolitionComponent; it counts the fuse down,
 * shows warnings and then detonates. recordDeath() credits kills made by other means. The
 * component holds the charge position, fuse, kills and goal, and tick() and recordDeath() both
 * feed the same kill count, which can end the round with an independent win.
 */
package net.welbero.anshar;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.PhotonVisuals;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;

public final class DemolitionService {
    private DemolitionService() { }

    /**
     * Fails without charging if a charge is already armed, the player is not on the ground, or the
     * balance is below 125. Otherwise it arms at the current position, deducts 125 and then syncs
     * the shop.
     */
    public static boolean deploy(class_3222 player) {
        DemolitionComponent state = DemolitionComponent.KEY.get(player);
        var shop = AnsharBridge.require().shop(player);
        if (state.charge() != null || !player.method_24828() || shop.balance() < 125) return false;
        state.arm(player.method_19538());
        shop.addToBalance(-125);
        shop.sync();
        return true;
    }

    public static void tick(class_3222 player, DemolitionComponent state) {
        final var bridge = AnsharBridge.get();
        if (bridge == null) return;
        final var game = bridge.world(player.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE || !game.isRole(player, AnsharRolesBridge.THUNDER_KING)) {
            // Leaving the role or the active game also wipes the kill count and goal, so progress
            // does not carry into another round.
            if (state.charge() != null || state.kills() > 0 || state.goal() > 0) state.reset();
            return;
        }
        // The goal input counts every role holder except this player and Arms Dealers. For
        // example, five role entries, one of them a dealer and one this player, give 3.
        int ordinaryPlayers = (int) game.getRoles().entrySet().stream()
                .filter(entry -> !entry.getKey().equals(player.method_5667()))
                .filter(entry -> entry.getValue() != AnsharRolesBridge.ARMS_DEALER).count();
        state.initializeGoal(ordinaryPlayers);
        // An owner who is dead, blocked or in a meeting loses the armed charge; it is not held
        // paused.
        if (!bridge.isPlayerAliveAndSurvival(player)
                || !GamblerService.canUseAbility(player, null)
                || GamblerService.isMeeting(player.method_51469())) {
            if (state.charge() != null) state.disarm();
            return;
        }
        class_243 center = state.charge();
        if (center == null) return;
        // A charge armed in another world is dropped rather than detonated here.
        if (!state.inChargeWorld())
        {
            state.disarm();
            return;
        }
        class_3218 world = player.method_51469();
        // The ring (every 5 fuse values) and the sound (every 20) are checked before tickFuse(),
        // so they key off the fuse value at the start of this tick.
        if (state.fuse() % 5 == 0) AbilityVisuals.warningRing(world, center, 0x9C7E57, 2.5, 24);
        if (state.fuse() % 20 == 0) world.method_43128(null, center.field_1352, center.field_1351, center.field_1350,
                class_3417.field_15204.comp_349(), class_3419.field_15248, 1.0F, 1.4F);
        state.tickFuse();
        // Detonation happens only on the tick when the fuse is no longer positive after
        // tickFuse().
        if (state.fuse() > 0) return;
        state.disarm();
        world.method_43128(null, center.field_1352, center.field_1351, center.field_1350, bridge.grenadeExplodeSound(), class_3419.field_15248, 2.0F, 1.0F);
        PhotonVisuals.effect(world, center, "demolition", 0x9C7E57, 2, FxPhase.HIT, 28, 2.0F);
        // Victims are live players within squared distance 6.25, which is 2.5 blocks and the same
        // radius as the warning ring. A raycast from just above the center must also reach their
        // eyes without hitting a block.
        List<class_3222> victims = world.method_18766(
                target -> bridge.isPlayerAliveAndSurvival(target)
                        && target.method_19538().method_1025(center) <= 6.25
                        && GamblerService.canUseAbility(player, target)
                        && !AnsharHooks.isFrozen(target)
                        && world.method_17742(new class_3959(
                        center.method_1031(0.0, 0.2, 0.0), target.method_33571(),
                        class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player)).method_17783() == class_239.class_240.field_1333);
        // The owner's own death is handled before the others, and the loop below then skips the
        // owner.
        if (victims.contains(player)) bridge.killPlayer(player, true, player,
                AnsharIds.HOMEMADE_BLAST);
        for (var target : victims) {
            if (target == player || game.gameStatus() != BridgeGameStatus.ACTIVE) continue;
            bridge.killPlayer(target, true, player, AnsharIds.HOMEMADE_BLAST);
            // Only targets that actually end up eliminated count toward the goal.
            if (bridge.isPlayerEliminated(target)) state.record(target.method_5667());
        }
        if (!bridge.isPlayerAliveAndSurvival(player)) return;
        player.method_7353(
                class_2561.method_43469("tip.thunder.progress", state.kills(), state.goal()),
                false);
        if (state.canWin()) AnsharWinLogic.finishIndependent(world,
                new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.THUNDER_KING, player, BridgeWinStatus.LOOSE_END));
    }

    /**
     * Credits a kill only when the killer is a different server player holding the Thunder King
     * role and the victim is eliminated. It then checks the win at once if the owner is still
     * alive.
     */
    public static void recordDeath(class_1657 victim, class_1657 killer) {
        if (!(killer instanceof class_3222 owner)
                || killer == victim || !AnsharBridge.require().isPlayerEliminated(victim)
                || !AnsharBridge.require().world(owner.method_37908()).isRole(owner, AnsharRolesBridge.THUNDER_KING)) return;
        DemolitionComponent state = DemolitionComponent.KEY.get(owner);
        state.record(victim.method_5667());
        if (state.canWin() && AnsharBridge.require().isPlayerAliveAndSurvival(owner)) AnsharWinLogic.finishIndependent(owner.method_51469(),
                new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.THUNDER_KING, owner, BridgeWinStatus.LOOSE_END));
    }
}
