/*
 * Decides whether a pending player death may happen, then does the follow-up work once it has.
 * confirmKill walks a fixed chain of role rules in which the first matching rule returns: true
 * lets the death proceed and false cancels it, and some rules spend a one-shot resource along the
 * way. onKillCompleted runs after a death: it informs each role service, then applies killer-side
 * penalties, mood and cooldowns. spawnFakeBody is called only from the Skeleton branch, to leave a
 * decoy.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;
import io.wifi.starrailexpress.index.TMMEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.DemolitionService;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.GamblerService;
import net.welbero.anshar.IdentityService;
import net.welbero.anshar.KiraService;
import net.welbero.anshar.LawlietInvestigation;
import net.welbero.anshar.MarkHunterService;
import net.welbero.anshar.RegulusService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.RoleCombatRules;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.WonderOfUService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeMoodType;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.ArmsDealerComponent;
import net.welbero.anshar.component.PresidentComponent;
import net.welbero.anshar.component.SkeletonComponent;
import net.welbero.anshar.component.WandererComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class SreKillPipeline {
    private SreKillPipeline() {}

    /**
     * Order is the contract: earlier rules override later ones. A Springtrap killer returns true
     * before RegulusService.isProtected is checked, so that protection cannot stop it. A
     * Regulus-protected victim returns false before a Kira dust execution could return true.
     */
    public static boolean confirmKill(class_1657 victim, class_1657 killer, class_2960 reason) {
        // This runs before any rule, so writing is interrupted even when the death is later
        // cancelled.
        if (victim instanceof class_3222 writer) {
            IdentityService.interruptWriting(writer);
        }
        if (IdentityService.isExpiring(victim) || RoleCombatRules.commandAuthorized(victim)) return true;
        if (IdentityService.authorizedNote(victim, killer)) return true;
        if (RoleCombatRules.blockDeath(victim, killer, reason)) return false;
        if (IdentityService.triggerEarlyTransformation(victim, killer, reason)) return false;
        GameBridge bridge = AnsharBridge.require();
        BridgeWorld game = bridge.world(victim.method_37908());
        if (GamblerService.isAuthorizedElimination(victim, killer)) return true;
        if (GamblerService.shouldBlockDeath(victim, killer)) return false;
        if (killer != null && killer != victim && SpringtrapService.isSpringtrap(killer)) return true;
        if (RegulusService.isProtected(victim)) return false; if (KiraService.isDustExecution(victim)) return true;
        // An SCP-049 killer may only kill with RoleCombatRules.PLAGUE; any other reason is refused
        // and the killer gets the only_cure tip.
        if (killer != null && game.isRole(killer, AnsharRolesBridge.SCP_049) && !RoleCombatRules.PLAGUE.equals(reason)) {
            killer.method_7353(class_2561.method_43471("tip.scp_049.only_cure"), true); return false; }
        if (killer != null && game.isRole(killer, AnsharRolesBridge.WANDERER)) {
            WandererComponent wandererComponent = WandererComponent.KEY.get(killer);
            if (!wandererComponent.canUse) return false;
            // The authorization is spent before the innocence test. A Wanderer who strikes an
            // innocent therefore loses the unlock and also gets method_7906 on bridge.knife() for
            // WANDERER_MISTAKE_COOLDOWN_SECONDS, converted to ticks.
            wandererComponent.consumeAuthorization();
            if (game.isInnocent(victim)) {
                killer.method_7357().method_7906(bridge.knife(), AnsharBalance.secondsToTicks(AnsharBalance.WANDERER_MISTAKE_COOLDOWN_SECONDS));
                killer.method_7353(class_2561.method_43469("tip.wanderer.innocent_spared", AnsharBalance.WANDERER_MISTAKE_COOLDOWN_SECONDS), true);
                return false;
            }
        }
        // This is checked for every victim, whatever the role. A set barrier absorbs one death and
        // consumeBarrier clears it, so a second attempt is not stopped here.
        if (PresidentComponent.KEY.get(victim).barrier) {
            PresidentComponent.KEY.get(victim).consumeBarrier(); victim.method_7353(class_2561.method_43471("tip.president.barrier_consumed"), true); return false; }
        if (game.isRole(victim, AnsharRolesBridge.SKELETON)) {
            SkeletonComponent skeletonComponent = SkeletonComponent.KEY.get(victim);
            // A Skeleton below stage 1 survives this death. The stage advances, a decoy is spawned
            // and two class_1293 effects lasting secondsToTicks(3) are applied. Once the stage is
            // 1 or more this branch no longer blocks.
            if (skeletonComponent.stage < 1) { skeletonComponent.nextStage(); spawnFakeBody(victim);
                victim.method_6092(new class_1293(class_1294.field_5905, AnsharBalance.secondsToTicks(3), 0, false, false, true));
                victim.method_6092(new class_1293(class_1294.field_5904, AnsharBalance.secondsToTicks(3), 0, false, false, true)); return false; }
        } else if (game.isRole(victim, AnsharRolesBridge.PRESIDENT)) {
            PresidentComponent presidentComponent = PresidentComponent.KEY.get(victim);
            if (presidentComponent.barrier) { presidentComponent.consumeBarrier(); victim.method_7353(class_2561.method_43471("tip.president.barrier_consumed"), true); return false; }
        }
        // This is reached only when the death is allowed, so useGun is charged only for gun kills
        // that go through.
        if (killer != null && bridge.deathReason(BridgeDeathReason.GUN).equals(reason)) ArmsDealerComponent.KEY.get(killer).useGun();
        return true;
    }

    /**
     * Services are notified before the penalty checks, so each one records the death even if the
     * killer is then killed in turn.
     */
    public static void onKillCompleted(class_1657 victim, class_1657 killer, class_2960 reason) {
        GameBridge bridge = AnsharBridge.require();
        MarkHunterService.onKill(victim, killer); IdentityService.onDeath(victim, killer, reason);
        SpringtrapService.onPlayerKill(killer, victim); KiraService.recordDeath(victim, killer); DemolitionService.recordDeath(victim, killer);
        RegulusService.onPlayerEliminated(victim); LawlietInvestigation.recordDeath(victim, killer, reason);
        WonderOfUService.onPlayerDeath(victim, reason);
        if (killer instanceof class_3222 serverKiller && bridge.isPlayerEliminated(victim))
            FatedShowdownService.rewardWinner(serverKiller.method_51469(), serverKiller);
        // Gambler-authorized eliminations, self-kills and deaths with no killer skip the Lawlit
        // and Rem gun rules. For a Lawlit gun kill, a true-killer victim earns the kill_valid tip.
        // Any other victim brings the miskill_punish tip and the Lawlit's own death with the
        // GENERIC reason. Rem dies the same way, but with no tip.
        if (!GamblerService.isAuthorizedElimination(victim, killer) && killer != null && killer != victim && bridge.isPlayerEliminated(victim)) {
            BridgeWorld killerGame = bridge.world(killer.method_37908());
            if (killerGame.isRole(killer, AnsharRolesBridge.LAWLIT) && bridge.deathReason(BridgeDeathReason.GUN).equals(reason)) {
                var victimRole = bridge.world(victim.method_37908()).getRole(victim);
                if (RemService.isTrueKiller(victimRole)) killer.method_7353(class_2561.method_43471("wathe.role.l.gun.kill_valid"), true);
                else { killer.method_7353(class_2561.method_43471("wathe.role.l.gun.miskill_punish"), true);
                    bridge.killPlayer(killer, true, null, bridge.deathReason(BridgeDeathReason.GENERIC)); }
            }
            if (killerGame.isRole(killer, AnsharRolesBridge.REM) && bridge.deathReason(BridgeDeathReason.GUN).equals(reason)
                    && !RemService.isTrueKiller(bridge.world(victim.method_37908()).getRole(victim))) {
                bridge.killPlayer(killer, true, null, bridge.deathReason(BridgeDeathReason.GENERIC));
            }
        }
        if (killer != null && killer != victim && killer instanceof class_3222 serverKillerForMood) {
            var killerRole = bridge.world(killer.method_37908()).getRole(killer);
            // Only killer-capable roles whose mood type is FAKE get their mood set to 1.0f; a null
            // role is skipped.
            if (killerRole != null && killerRole.canUseKiller() && killerRole.moodType() == BridgeMoodType.FAKE)
                bridge.mood(serverKillerForMood).setMood(1.0f);
        }
        if (killer != null && bridge.world(killer.method_37908()).isRole(killer, AnsharRolesBridge.SKELETON)) {
            SkeletonComponent skeletonComponent = SkeletonComponent.KEY.get(killer);
            // A Skeleton whose stage is not 0 gets method_7906 on bridge.knife() for 25 seconds,
            // in ticks, after each kill.
            if (skeletonComponent.stage != 0) killer.method_7357().method_7906(bridge.knife(), AnsharBalance.secondsToTicks(25));
        }
    }

    /**
     * Shuffles a copy of method_18456 without the victim and takes the first entry, so the decoy
     * carries another player's method_5667. It spawns nothing when the victim is alone or when
     * entity creation returns null.
     */
    private static void spawnFakeBody(class_1657 victim) {
        class_1937 world = victim.method_37908();
        List<class_1657> players = new ArrayList<>(world.method_18456());
        players.removeIf(player -> player == victim); Collections.shuffle(players);
        if (players.isEmpty()) return;
        PlayerBodyEntity body = TMMEntities.PLAYER_BODY.method_5883(world);
        if (body == null) return; body.setPlayerUuid(players.getFirst().method_5667());
        // The position is method_19538 shifted by method_5720 after method_1029 and a 1.0 scale.
        // The height stays at method_23318, and the body takes the victim's method_5791.
        class_243 spawnPos = victim.method_19538().method_1019(victim.method_5720().method_1029().method_1021(1.0));
        body.method_5808(spawnPos.method_10216(), victim.method_23318(), spawnPos.method_10215(), victim.method_5791(), 0.0f);
        body.method_36456(victim.method_5791()); body.method_5847(victim.method_5791()); world.method_8649(body);
        AnsharBridge.require().markBodyVultured(body);
    }
}
