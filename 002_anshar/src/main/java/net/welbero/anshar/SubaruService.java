/*
 * Keeps a per-server timeline of player snapshots during an active round and rewinds players to
 * one of them, either for a Subaru death return or for a rewind queued by Kira's Bites the Dust.
 * tickServer drives everything: it first applies any rewind queued since the last tick, wipes the
 * timeline when no round is active, starts a round with a snapshot at logical tick 0, locks Subaru
 * players whose mood reached zero, then advances the logical tick and captures every 20 ticks.
 * Deaths and forbidden chat or voice keywords queue a return through queueReturn.
 * restoreCheckpoint then rebuilds each player's position, vitals, mood, component timelines and
 * inventory, sharing out the items the players hold now. Accusing and confiding are separate
 * Subaru abilities that spend mood or end the round.
 */
package net.welbero.anshar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeNote;
import net.welbero.anshar.bridge.BridgePoison;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1702;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SubaruService {

    private static final Logger LOGGER = LoggerFactory.getLogger("anshar");
    /**
     * Only snapshots 500 to 700 logical ticks old can be death-return checkpoints; keeping 800
     * ticks of history means that whole window stays in the deque.
     */
    private static final int MIN_REWIND_TICKS = 500;
    private static final int MAX_REWIND_TICKS = 700;
    private static final int HISTORY_TICKS = 800;
    private static final int VOICE_REPORT_COOLDOWN_TICKS = 100;
    /**
     * Weak keys let a timeline go once its server is no longer referenced; entries are created
     * lazily by computeIfAbsent.
     */
    private static final Map<MinecraftServer, Timeline> TIMELINES = new WeakHashMap<>();
    /**
     * Server tick of each player's last accepted voice report, used to throttle
     * blockForbiddenVoice; cleared whenever no round is active or the timeline is reset.
     */
    private static final Map<UUID, Integer> LAST_VOICE_REPORT_TICKS = new ConcurrentHashMap<>();

    private SubaruService() {
    }

    /**
     * Runs once per server tick. Pending rewinds are applied before the status check, so a rewind
     * queued during the previous tick takes effect at the start of this one. queueBitesDustRewind
     * clears any pending return and queueReturn refuses while a Bites the Dust is pending, so at
     * most one of the two is ever set.
     */
    public static void tickServer(MinecraftServer server) {
        Timeline timeline = TIMELINES.computeIfAbsent(server, ignored -> new Timeline());
        if (timeline.pendingBitesDust != null) {
            applyPendingBitesDust(server, timeline);
        }
        if (timeline.pendingReturn != null) {
            applyPendingReturn(server, timeline);
        }
        class_3218 world = server.method_30002();
        BridgeWorld game = AnsharBridge.require().world(world);
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            // Outside an active round the timeline and all voice cooldowns are dropped, so the
            // next active tick starts a fresh round.
            LAST_VOICE_REPORT_TICKS.clear();
            timeline.clear();
            return;
        }
        if (!timeline.active) {
            // First active tick of a round: the snapshot taken here, at logical tick 0, becomes
            // firstSnapshot.
            timeline.beginRound();
            timeline.capture(server);
        }
        lockCollapsedSubaruPlayers(server, game);

        // The logical tick is separate from the server tick and is moved back by rewindTo; after a
        // rewind to tick 300, counting and the every-20-tick captures resume from 300.
        timeline.logicalTick++;
        if (timeline.logicalTick % 20L == 0L) {
            timeline.capture(server);
        }
    }

    /**
     * Removing the timeline also drops any queued rewind; the next tickServer call creates a new
     * Timeline and begins a new round if the game is still active.
     */
    public static void resetTimeline(MinecraftServer server) {
        if (server != null) {
            TIMELINES.remove(server);
        }
        LAST_VOICE_REPORT_TICKS.clear();
    }

    /**
     * Returns true when the death has been turned into a queued return, including when one was
     * already queued; false while a Kira dust execution is pending or when queueReturn refuses.
     */
    public static boolean tryHandleDeath(class_1657 victim, class_2960 deathReason) {
        if (KiraComponent.KEY.get(victim).isDustExecutionPending()) {
            return false;
        }
        return queueReturn(victim, deathReason, 0f);
    }

    /**
     * Reports 0 when the server has no timeline yet.
     */
    public static long getLogicalTick(MinecraftServer server) {
        Timeline timeline = TIMELINES.get(server);
        return timeline == null ? 0L : timeline.logicalTick;
    }

    /**
     * Unlike a death return, this rewinds to firstSnapshot, the start of the round, which stays
     * held even after capture has pruned it from the deque. Fails when no first snapshot exists or
     * another Bites the Dust is already queued.
     */
    public static boolean queueBitesDustRewind(MinecraftServer server, UUID kiraUuid, UUID carrierUuid,
            Map<UUID, Long> deathTicks) {
        Timeline timeline = TIMELINES.computeIfAbsent(server, ignored -> new Timeline());
        if (!timeline.active) {
            timeline.beginRound();
            timeline.capture(server);
        }
        if (timeline.firstSnapshot == null || timeline.pendingBitesDust != null) {
            return false;
        }
        // A queued Subaru return is cancelled, and its player's pending flag cleared, so the
        // component does not stay marked as returning.
        if (timeline.pendingReturn != null) {
            class_3222 queuedSubaru = server.method_3760().method_14602(timeline.pendingReturn.subaruUuid());
            if (queuedSubaru != null) {
                SubaruComponent.KEY.get(queuedSubaru).setReturnPending(false);
            }
        }
        timeline.pendingReturn = null;
        // deathTicks is copied into an unmodifiable LinkedHashMap, keeping the caller's order and
        // isolating it from later changes to the caller's map.
        timeline.pendingBitesDust = new PendingBitesDust(kiraUuid, carrierUuid, timeline.firstSnapshot,
                Collections.unmodifiableMap(new LinkedHashMap<>(deathTicks)));
        return true;
    }

    /**
     * Gates are checked in order: a server Subaru player in an active round, no WonderOfU pending
     * death kind of 2, no return already queued, canReturn, and no Bites the Dust pending. A
     * return already queued reports true without choosing a second checkpoint, so repeated deaths
     * in one tick fold into the first return.
     */
    private static boolean queueReturn(class_1657 victim, class_2960 deathReason, float postReturnSanCost) {
        if (!(victim instanceof class_3222 subaru)) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(subaru.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isRole(subaru, AnsharRolesBridge.SUBARU)) {
            return false;
        }
        WonderOfUComponent wonderState = WonderOfUComponent.KEY.get(subaru);
        if (wonderState.getPendingDeathKind() == 2) {
            return false;
        }

        SubaruComponent component = SubaruComponent.KEY.get(subaru);
        if (component.isReturnPending()) {
            return true;
        }
        if (!component.canReturn()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return").method_27692(class_124.field_1061), true);
            return false;
        }

        // Starting a round here ensures at least the tick-0 snapshot exists when a death comes
        // before the first tickServer call of the round.
        Timeline timeline = TIMELINES.computeIfAbsent(subaru.method_5682(), ignored -> new Timeline());
        if (!timeline.active) {
            timeline.beginRound();
            timeline.capture(subaru.method_5682());
        }
        if (timeline.pendingBitesDust != null) {
            return false;
        }
        // Null only when the timeline holds no snapshots at all.
        TimelineSnapshot checkpoint = timeline.chooseCheckpoint(subaru);
        if (checkpoint == null) {
            return false;
        }

        component.setReturnPending(true);
        // postReturnSanCost is clamped to zero or more; it is charged only after the rewind, in
        // applyPendingReturn.
        timeline.pendingReturn = new PendingReturn(subaru.method_5667(), checkpoint, Math.max(0f, postReturnSanCost));
        subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.return").method_27692(class_124.field_1064), true);
        // Logs the checkpoint age in logical ticks; with logicalTick 1000 and a checkpoint at 400
        // it reports 600.
        LOGGER.info("Queued Death Return for {} using checkpoint {} ticks behind the active timeline (reason {})",
                subaru.method_7334().getName(), timeline.logicalTick - checkpoint.tick(), deathReason);
        return true;
    }

    /**
     * Confiding needs a living Subaru in an active round with an unlocked ability, mood above zero
     * and no cooldown, plus a different living target in the same world within
     * SUBARU_CONFIDE_RANGE and passing method_6057. Comparing against the squared range avoids a
     * square root.
     */
    public static void confide(class_3222 subaru, UUID targetUuid) {
        if (!GamblerService.canUseTargetedAbility(subaru, targetUuid)) {
            return;
        }
        BridgeWorld game = AnsharBridge.require().world(subaru.method_37908());
        SubaruComponent subaruState = SubaruComponent.KEY.get(subaru);
        BridgeAbility ability = AnsharBridge.require().ability(subaru);
        BridgeMood mood = AnsharBridge.require().mood(subaru);
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isRole(subaru, AnsharRolesBridge.SUBARU)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(subaru)
                || subaruState.isAbilityLocked()
                || mood.mood() <= 0f
                || ability.cooldown() > 0) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.confide_unavailable"), true);
            return;
        }

        class_3222 target = subaru.method_5682().method_3760().method_14602(targetUuid);
        if (target == null || target == subaru || target.method_37908() != subaru.method_37908() || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || subaru.method_5858(target) > AnsharBalance.SUBARU_CONFIDE_RANGE * AnsharBalance.SUBARU_CONFIDE_RANGE
                || !subaru.method_6057(target)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.no_target"), true);
            return;
        }

        // Costs 0.20 mood and starts the confide cooldown; the target gets one of two hint keys
        // picked by a random boolean.
        applySanCost(subaru, 0.20f);
        ability.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.SUBARU_CONFIDE_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(subaru);

        String hintKey = subaru.method_59922().method_43056()
                ? "wathe.role.subaru.skill.confide.hint1"
                : "wathe.role.subaru.skill.confide.hint2";
        target.method_7353(class_2561.method_43471(hintKey).method_27692(class_124.field_1064), false);
        subaru.method_7353(class_2561.method_43469("tip.subaru.confide_sent", target.method_5476()), true);
    }

    /** Forgets the player's Subaru state: accusations, confidant and voice report cooldown. */
    public static void clearPlayer(class_3222 player) {
        SubaruComponent.KEY.get(player).reset();
        LAST_VOICE_REPORT_TICKS.remove(player.method_5667());
    }

    /**
     * Returns true whenever an accusation is recorded, right or wrong. It is refused during a
     * meeting, when no accusations remain, after a correct one, for a null, self, dead,
     * other-world or role-less target, or for a Springtrap-protected victim.
     */
    public static boolean accuse(class_3222 subaru, class_3222 target) {
        if (!GamblerService.canUseAbility(subaru, target) || GamblerService.isMeeting(subaru.method_51469())) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(subaru.method_37908());
        SubaruComponent component = SubaruComponent.KEY.get(subaru);
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isRole(subaru, AnsharRolesBridge.SUBARU)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(subaru)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_unavailable"), true);
            return false;
        }
        if (component.getAccusationsRemaining() == 0
                || component.wasAccusationCorrect()) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_already"), true);
            return false;
        }
        BridgeRole targetRole = target == null || target == subaru ? null : game.getRole(target);
        if (targetRole == null || target.method_37908() != subaru.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || SpringtrapService.isProtectedVictim(target)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_unavailable"), true);
            return false;
        }

        // Correctness comes from SubaruRules.winsDesignation, given whether the target is a true
        // killer and how many true killers the world currently holds.
        boolean correct = SubaruRules.winsDesignation(
                isTrueKiller(target),
                subaru.method_51469().method_18766(SubaruService::isTrueKiller).size());
        // recordAccusation returning false is reported with the accuse_duplicate tip and uses up
        // nothing further here.
        if (!component.recordAccusation(target.method_5667(), correct)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_duplicate"), true);
            return false;
        }
        subaru.method_7353(class_2561.method_43469(correct ? "tip.subaru.accuse_won" : "tip.subaru.accuse_missed",
                target.method_5476(), component.getAccusationsRemaining()).method_27692(class_124.field_1064), false);
        if (correct) {
            // The timeline is reset before the passengers win is recorded, which also discards any
            // rewind still queued.
            resetTimeline(subaru.method_5682());
            AnsharWinLogic.finishTeam(subaru.method_51469(), BridgeWinStatus.PASSENGERS);
        }
        return true;
    }

    /**
     * A true killer is alive in survival, has a role that can use killer abilities, and is not a
     * killer-sided neutral.
     */
    private static boolean isTrueKiller(class_3222 player) {
        GameBridge bridge = AnsharBridge.require();
        BridgeRole role = bridge.world(player.method_37908()).getRole(player);
        return bridge.isPlayerAliveAndSurvival(player)
                && role != null
                && role.canUseKiller()
                && !bridge.isKillerSidedNeutral(role);
    }

    /**
     * Returns true when the message is blocked. Only a living Subaru in an active round is
     * blocked; every other sender passes, even with a forbidden phrase.
     */
    public static boolean blockForbiddenSpeech(class_3222 sender, String message) {
        if (sender == null || message == null || !containsForbiddenSpeech(message)) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(sender.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isRole(sender, AnsharRolesBridge.SUBARU)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(sender)) {
            return false;
        }
        sender.method_7353(class_2561.method_43471("wathe.role.subaru.alert.block_speak").method_27692(class_124.field_1080), true);
        // The penalty is a death return with a generic reason and an extra 0.08 mood charged after
        // the rewind; when no return can be queued, the 0.08 is charged at once instead.
        if (!queueReturn(sender, AnsharBridge.require().deathReason(BridgeDeathReason.GENERIC), 0.08f)) {
            applySanCost(sender, 0.08f);
        }
        return true;
    }

    public static boolean containsForbiddenSpeech(String message) {
        return SubaruSpeechRules.containsForbiddenSpeech(message);
    }

    /**
     * Throttled by server tick, not logical tick, so rewinds do not reset it. With a report
     * accepted at tick 1000, one at 1050 is ignored (50 < 100) and one at 1100 is handled. The
     * cooldown is recorded only when the keyword was actually blocked.
     */
    public static boolean blockForbiddenVoice(class_3222 sender, String keyword) {
        if (sender == null || !SubaruSpeechRules.containsForbiddenSpeech(keyword)) {
            return false;
        }
        int currentTick = sender.method_5682().method_3780();
        Integer lastReportTick = LAST_VOICE_REPORT_TICKS.get(sender.method_5667());
        if (lastReportTick != null && currentTick - lastReportTick < VOICE_REPORT_COOLDOWN_TICKS) {
            return false;
        }
        if (!blockForbiddenSpeech(sender, keyword)) {
            return false;
        }
        LAST_VOICE_REPORT_TICKS.put(sender.method_5667(), currentTick);
        return true;
    }

    /**
     * Mood never drops below zero; the no_return alert is shown only when lockAbility reports
     * true.
     */
    private static void applySanCost(class_3222 subaru, float amount) {
        BridgeMood mood = AnsharBridge.require().mood(subaru);
        mood.setMood(Math.max(0f, mood.mood() - amount));
        if (mood.mood() <= 0f && SubaruComponent.KEY.get(subaru).lockAbility()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return").method_27692(class_124.field_1061), true);
        }
    }

    /**
     * Skips players with a return queued, whose mood is settled by the rewind, and players with
     * WonderOfU san death ticks running unless they are ominous-exempt.
     */
    private static void lockCollapsedSubaruPlayers(MinecraftServer server, BridgeWorld game) {
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.SUBARU)) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                continue;
            }
            SubaruComponent subaru = SubaruComponent.KEY.get(player);
            WonderOfUComponent wonder = WonderOfUComponent.KEY.get(player);
            boolean waitingForCalamitySanDeath = wonder.getSanDeathTicks() > 0 && !wonder.isOminousExempt();
            if (!subaru.isReturnPending() && !waitingForCalamitySanDeath
                    && AnsharBridge.require().mood(player).mood() <= 0f && subaru.lockAbility()) {
                player.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return").method_27692(class_124.field_1061), true);
            }
        }
    }

    /**
     * The pending entry is cleared first, so a return that fails validation is not retried; its
     * player's pending flag is cleared instead.
     */
    private static void applyPendingReturn(MinecraftServer server, Timeline timeline) {
        PendingReturn pending = timeline.pendingReturn;
        timeline.pendingReturn = null;
        class_3222 subaru = server.method_3760().method_14602(pending.subaruUuid());
        if (subaru == null || !AnsharBridge.require().isPlayerAliveAndSurvival(subaru)
                || !SubaruComponent.KEY.get(subaru).canReturn()
                || AnsharBridge.require().world(subaru.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE) {
            if (subaru != null) {
                SubaruComponent.KEY.get(subaru).setReturnPending(false);
            }
            return;
        }

        LawlietInvestigation.recordRewind(server, false, pending.subaruUuid(), Map.of());
        // The timeline is rewound only after the restore, so later captures continue from the
        // checkpoint tick.
        restoreCheckpoint(server, pending.checkpoint());
        timeline.rewindTo(pending.checkpoint().tick());
        LawlietInvestigation.notifyRewind(server, false);
        subaru.method_17356(AnsharSounds.RETURN_BY_DEATH, class_3419.field_15248, 1f, 1f);
        RemService.notifyDeathReturn(subaru);
        SubaruComponent component = SubaruComponent.KEY.get(subaru);
        int nextReturn = component.getReturnCount() + 1;
        // The first return costs 0.25 mood and every later one 0.45: with a return count of 0,
        // nextReturn is 1 and the cost is 0.25.
        float sanCost = nextReturn == 1 ? 0.25f : 0.45f;
        component.completeReturn(sanCost, server.method_3780());
        subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.san_cost").method_27692(class_124.field_1064), true);
        // Charged after the restore because restorePlayerState sets mood from the snapshot, which
        // would overwrite an earlier charge.
        if (pending.postReturnSanCost() > 0f) {
            applySanCost(subaru, pending.postReturnSanCost());
        }
        if (component.isAbilityLocked()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return").method_27692(class_124.field_1061), true);
        }
    }

    /**
     * Restores with revival of eliminated players and, unlike a death return, runs without
     * re-checking game status or player state.
     */
    private static void applyPendingBitesDust(MinecraftServer server, Timeline timeline) {
        PendingBitesDust pending = timeline.pendingBitesDust;
        timeline.pendingBitesDust = null;
        LawlietInvestigation.recordRewind(server, true, pending.kiraUuid(), pending.deathTicks());
        // The Lawliet rewind record is taken before the restore and the notification sent after
        // Kira's completion, which receives the checkpoint tick.
        restoreCheckpoint(server, pending.checkpoint(), true);
        timeline.rewindTo(pending.checkpoint().tick());
        KiraService.completeBitesDust(server, pending.kiraUuid(), pending.carrierUuid(),
                pending.deathTicks(), pending.checkpoint().tick());
        LawlietInvestigation.notifyRewind(server, true);
    }

    /**
     * A death return restores only players who are still alive and leaves round death state
     * untouched.
     */
    private static void restoreCheckpoint(MinecraftServer server, TimelineSnapshot checkpoint) {
        restoreCheckpoint(server, checkpoint, false);
    }

    /**
     * Targets are players in the checkpoint who are online and either alive in survival or, when
     * reviving, in any state. Players who joined after the checkpoint or are offline are not
     * touched.
     */
    private static void restoreCheckpoint(MinecraftServer server, TimelineSnapshot checkpoint,
            boolean reviveEliminated) {
        for (class_3218 world : server.method_3738()) {
            JackOBonnieService.clear(world);
        }
        Map<UUID, class_3222> targets = new LinkedHashMap<>();
        for (UUID uuid : checkpoint.players().keySet()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player != null && (reviveEliminated || AnsharBridge.require().isPlayerAliveAndSurvival(player))) {
                // Eliminated players are switched to game mode class_1934.field_9215 and their
                // voice state is reset before restoring.
                if (reviveEliminated && AnsharBridge.require().isPlayerEliminated(player)) {
                    player.method_7336(class_1934.field_9215);
                    AnsharHooks.resetVoicePlayer(player.method_5667());
                }
                player.method_7346();
                targets.put(uuid, player);
            }
        }
        if (reviveEliminated) {
            // When reviving, bodies of the restored players and every dropped item flagged as
            // Lawliet evidence or last words are removed from all worlds.
            for (class_3218 world : server.method_3738()) {
                AnsharBridge.require().discardBodies(world, targets.keySet());
                for (class_1542 item : world.method_18198(class_1299.field_6052,
                        candidate -> isRewoundEvidence(candidate.method_6983()))) {
                    item.method_31472();
                }
            }
        }
        // Items currently held by the restored players are pooled and redistributed to match the checkpoint inventories.
        List<PoolStack> itemPool = new ArrayList<>();
        for (var entry : targets.entrySet()) {
            class_1661 inventory = entry.getValue().method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                if (!stack.method_7960()) {
                    itemPool.add(new PoolStack(entry.getKey(), stack.method_7972()));
                }
            }
        }
        Map<UUID, List<class_1799>> restoredInventories = new LinkedHashMap<>();
        for (var entry : targets.entrySet()) {
            PlayerSnapshot snapshot = checkpoint.players().get(entry.getKey());
            List<class_1799> slots = new ArrayList<>(snapshot.inventory().size());
            // Each checkpoint slot is filled from the pool in order. If a slot wants 16 of an item
            // and the pool has 10 from A then 10 from B, it gets 10 from A and 6 from B, and B's 4
            // left over go back to B later.
            for (class_1799 desired : snapshot.inventory()) {
                slots.add(takeFromPool(itemPool, desired));
            }
            restoredInventories.put(entry.getKey(), slots);
        }

        for (var entry : targets.entrySet()) {
            class_3222 player = entry.getValue();
            PlayerSnapshot snapshot = checkpoint.players().get(entry.getKey());
            restorePlayerState(server, player, snapshot, reviveEliminated);
            class_1661 inventory = player.method_31548();
            // The inventory is cleared after restorePlayerState and refilled up to the smaller of
            // its size and the snapshot's slot count.
            inventory.method_5448();
            List<class_1799> restored = restoredInventories.get(entry.getKey());
            for (int slot = 0; slot < Math.min(inventory.method_5439(), restored.size()); slot++) {
                inventory.method_5447(slot, restored.get(slot));
            }
            // The selected slot is clamped to 0..8.
            inventory.field_7545 = Math.max(0, Math.min(8, snapshot.selectedSlot()));
            inventory.method_5431();
            player.field_7498.method_7623();
        }

        // Pool leftovers go back to the player currently holding them; emptied entries are
        // skipped, as is evidence when reviving, so evidence is not duplicated.
        for (PoolStack remaining : itemPool) {
            if (remaining.stack.method_7960() || (reviveEliminated && isRewoundEvidence(remaining.stack))) {
                continue;
            }
            class_3222 owner = targets.get(remaining.owner);
            if (owner != null) {
                owner.method_7329(remaining.stack.method_7972(), false, true);
            }
        }
        // Runs after every player is restored so WonderOfU illusions are synced against final
        // states.
        for (class_3222 player : targets.values()) {
            if (AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.WONDER_OF_U)) {
                WonderOfUService.syncIllusionState(player);
            }
        }
    }

    /**
     * Evidence means a non-empty stack with NBT carrying a true lawlietEvidence or
     * lawlietLastWords flag.
     */
    private static boolean isRewoundEvidence(class_1799 stack) {
        if (stack.method_7960() || !AnsharBridgeUtil.hasNbt(stack)) {
            return false;
        }
        class_2487 data = AnsharBridgeUtil.getNbt(stack);
        return data.method_10577("lawlietEvidence")
                || data.method_10577("lawlietLastWords");
    }

    /**
     * Shrinks matching pool stacks in place by the amounts taken and returns desired resized to
     * the amount actually found, or class_1799.field_8037 when nothing matched or nothing was
     * wanted. Matching uses class_1799.method_31577 between desired and each pool stack.
     */
    private static class_1799 takeFromPool(List<PoolStack> pool, class_1799 desired) {
        if (desired.method_7960()) {
            return class_1799.field_8037;
        }
        int needed = desired.method_7947();
        int restoredCount = 0;
        for (PoolStack source : pool) {
            if (needed <= 0) {
                break;
            }
            if (source.stack.method_7960() || !class_1799.method_31577(desired, source.stack)) {
                continue;
            }
            int taken = Math.min(needed, source.stack.method_7947());
            source.stack.method_7934(taken);
            needed -= taken;
            restoredCount += taken;
        }
        return restoredCount == 0 ? class_1799.field_8037 : desired.method_46651(restoredCount);
    }

    /**
     * When restoreRoundDeathState is true (reviving rewinds only), the Lawliet timeline, player
     * note and WonderOfU death settlement are restored as well.
     */
    private static void restorePlayerState(MinecraftServer server, class_3222 player, PlayerSnapshot snapshot,
            boolean restoreRoundDeathState) {
        class_3218 destination = server.method_3847(snapshot.world());
        // A snapshot world no longer loaded leaves the player where they are but still restores
        // everything else.
        if (destination != null) {
            player.method_14251(destination, snapshot.x(), snapshot.y(), snapshot.z(),
                    snapshot.yaw(), snapshot.pitch());
        }
        player.method_5847(snapshot.headYaw());
        player.method_5636(snapshot.bodyYaw());
        player.method_18799(snapshot.velocity());
        player.field_6037 = true;
        player.field_6017 = snapshot.fallDistance();
        player.method_5855(snapshot.air());
        player.method_20803(snapshot.fireTicks());
        player.method_32317(snapshot.frozenTicks());
        player.method_5728(snapshot.sprinting());
        player.method_5660(snapshot.sneaking());
        player.method_6021();
        player.field_6235 = snapshot.hurtTime();
        player.field_6254 = snapshot.maxHurtTime();
        // Current effects are removed before the snapshot's effects are reapplied as new
        // instances.
        player.method_6012();
        for (class_1293 effect : snapshot.effects()) {
            player.method_6092(new class_1293(effect));
        }
        // Health is clamped between 0.01 and the player's maximum, so a restore never leaves a
        // player at zero health.
        player.method_6033(Math.max(0.01f, Math.min(player.method_6063(), snapshot.health())));
        player.method_6073(snapshot.absorption());
        class_1702 hunger = player.method_7344();
        hunger.method_7580(snapshot.foodLevel());
        hunger.method_7581(snapshot.saturation());
        hunger.method_35218(snapshot.exhaustion());

        SubaruComponent subaru = SubaruComponent.KEY.get(player);
        // Permanent mood loss gained since the checkpoint is not undone: with snapshot mood 0.8,
        // snapshot loss 0.1 and current loss 0.3, mood becomes 0.6.
        float unrecoverableLoss = Math.max(0f, subaru.getPermanentSanLoss() - snapshot.permanentSanLoss());
        RemService.runWithSanLossBypass(() -> AnsharBridge.require().mood(player).setMood(Math.max(0f, snapshot.mood() - unrecoverableLoss)));
        BridgePoison poison = AnsharBridge.require().poison(player);
        // Poison is reset and reapplied only if the snapshot had poison ticks left.
        poison.reset();
        if (snapshot.poisonTicks() > 0) {
            poison.setPoisonTicks(snapshot.poisonTicks(), snapshot.poisoner());
        }
        BridgeAbility ability = AnsharBridge.require().ability(player);
        boolean lawlietRewind = AnsharBridge.require().world(player.method_37908())
                .isRole(player, AnsharRolesBridge.LAWLIT);
        // A Lawliet keeps the larger of the current and snapshot cooldowns, so rewinding never
        // shortens it.
        int preservedLawlietCooldown = lawlietRewind ? ability.cooldown() : 0;
        ability.setCooldown(Math.max(snapshot.abilityCooldown(), preservedLawlietCooldown));
        for (class_1792 item : AnsharBridge.require().cooldownItems()) {
            player.method_7357().method_7900(item);
        }
        WonderOfUComponent.KEY.get(player).restoreTimeline(snapshot.wonderTimeline());
        RemComponent.KEY.get(player).restoreTimeline(snapshot.remTimeline());
        KiraComponent.KEY.get(player).restoreTimeline(snapshot.kiraTimeline());
        RegulusComponent.KEY.get(player).restoreTimeline(snapshot.regulusTimeline());
        JujutsuPlayerComponent.KEY.get(player).restoreTimeline(snapshot.jujutsuTimeline());
        if (restoreRoundDeathState) {
            LawlietComponent.KEY.get(player).restoreTimeline(snapshot.lawlietTimeline());
            restorePlayerNote(player, snapshot.playerNote());
            WonderOfUComponent.KEY.get(player).restoreRoundDeathState(snapshot.wonderCalamityDeaths(),
                    snapshot.wonderDeathSettlementProcessed());
        }
    }

    /**
     * The note's text is always set as four lines, then written state, then sync.
     */
    private static void restorePlayerNote(class_3222 player, PlayerNoteState state) {
        BridgeNote note = AnsharBridge.require().note(player);
        note.setText(new String[] { state.line1(), state.line2(), state.line3(), state.line4() });
        note.setWritten(state.written());
        note.sync();
    }

    /**
     * Argument order must follow the PlayerSnapshot components exactly, since the record is built
     * positionally.
     */
    private static PlayerSnapshot capturePlayer(class_3222 player) {
        class_1661 inventory = player.method_31548();
        List<class_1799> stacks = new ArrayList<>(inventory.method_5439());
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            stacks.add(inventory.method_5438(slot).method_7972());
        }
        List<class_1293> effects = player.method_6026().stream()
                .map(class_1293::new)
                .toList();
        class_1702 hunger = player.method_7344();
        BridgePoison poison = AnsharBridge.require().poison(player);
        return new PlayerSnapshot(player.method_37908().method_27983(),
                player.method_23317(), player.method_23318(), player.method_23321(), player.method_36454(), player.method_36455(),
                player.method_5791(), player.method_43078(), player.method_18798(), player.field_6017,
                player.method_6032(), player.method_6067(), player.method_5669(), player.method_20802(),
                player.method_32312(), player.method_5624(), player.method_5715(),
                player.field_6235, player.field_6254, hunger.method_7586(), hunger.method_7589(),
                hunger.method_35219(), effects, AnsharBridge.require().mood(player).mood(), poison.poisonTicks(),
                poison.poisoner(), AnsharBridge.require().ability(player).cooldown(), stacks,
                inventory.field_7545, SubaruComponent.KEY.get(player).getPermanentSanLoss(),
                WonderOfUComponent.KEY.get(player).captureTimeline(), RemComponent.KEY.get(player).captureTimeline(),
                KiraComponent.KEY.get(player).captureTimeline(), RegulusComponent.KEY.get(player).captureTimeline(),
                JujutsuPlayerComponent.KEY.get(player).captureTimeline(),
                LawlietComponent.KEY.get(player).captureTimeline(),
                capturePlayerNote(player), WonderOfUComponent.KEY.get(player).getCalamityDeaths(),
                WonderOfUComponent.KEY.get(player).isDeathSettlementProcessed());
    }

    private static PlayerNoteState capturePlayerNote(class_3222 player) {
        BridgeNote note = AnsharBridge.require().note(player);
        return new PlayerNoteState(noteLine(note, 0), noteLine(note, 1), noteLine(note, 2), noteLine(note, 3),
                note.written());
    }

    /**
     * Gives an empty string for a missing text array, an index out of range or a null line, so the
     * captured note always has four lines.
     */
    private static String noteLine(BridgeNote note, int index) {
        return note.text() != null && index >= 0 && index < note.text().length && note.text()[index] != null
                ? note.text()[index]
                : "";
    }

    /**
     * Snapshots are kept oldest first at the head of the deque; firstSnapshot is held separately
     * and outlives pruning.
     */
    private static final class Timeline {
        private final Deque<TimelineSnapshot> snapshots = new ArrayDeque<>();
        private long logicalTick;
        private boolean active;
        private PendingReturn pendingReturn;
        private PendingBitesDust pendingBitesDust;
        private TimelineSnapshot firstSnapshot;

        /**
         * Differs from clear only in leaving the timeline active, so the caller can capture the
         * round's first snapshot straight away.
         */
        private void beginRound() {
            snapshots.clear();
            logicalTick = 0L;
            active = true;
            pendingReturn = null;
            pendingBitesDust = null;
            firstSnapshot = null;
        }

        private void clear() {
            snapshots.clear();
            logicalTick = 0L;
            active = false;
            pendingReturn = null;
            pendingBitesDust = null;
            firstSnapshot = null;
        }

        /**
         * Only players alive in survival are captured, so players dead at capture time are not
         * part of that checkpoint.
         */
        private void capture(MinecraftServer server) {
            Map<UUID, PlayerSnapshot> players = new LinkedHashMap<>();
            for (class_3222 player : server.method_3760().method_14571()) {
                if (AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                    players.put(player.method_5667(), capturePlayer(player));
                }
            }
            TimelineSnapshot snapshot = new TimelineSnapshot(logicalTick, Collections.unmodifiableMap(new LinkedHashMap<>(players)));
            snapshots.addLast(snapshot);
            if (firstSnapshot == null) {
                firstSnapshot = snapshot;
            }
            // Prunes snapshots older than 800 ticks; at logicalTick 1000 those before tick 200 go.
            while (!snapshots.isEmpty() && snapshots.getFirst().tick() < logicalTick - HISTORY_TICKS) {
                snapshots.removeFirst();
            }
        }

        /**
         * Picks at random among snapshots 500 to 700 ticks old; at logicalTick 1000 these are
         * ticks 300 to 500. Early in a round, at logicalTick 200 say, none qualify and the oldest
         * held snapshot, tick 0, is used.
         */
        private TimelineSnapshot chooseCheckpoint(class_3222 subaru) {
            List<TimelineSnapshot> eligible = snapshots.stream()
                    .filter(snapshot -> {
                        long age = logicalTick - snapshot.tick();
                        return age >= MIN_REWIND_TICKS && age <= MAX_REWIND_TICKS;
                    })
                    .toList();
            if (!eligible.isEmpty()) {
                return eligible.get(subaru.method_59922().method_43048(eligible.size()));
            }
            return snapshots.peekFirst();
        }

        /**
         * Snapshots newer than the checkpoint are dropped while the checkpoint itself stays, so
         * captures after the rewind extend one consistent history.
         */
        private void rewindTo(long checkpointTick) {
            logicalTick = checkpointTick;
            while (!snapshots.isEmpty() && snapshots.getLast().tick() > checkpointTick) {
                snapshots.removeLast();
            }
        }
    }

    /**
     * postReturnSanCost is the extra mood charged after the rewind, zero for plain deaths.
     */
    private record PendingReturn(UUID subaruUuid, TimelineSnapshot checkpoint, float postReturnSanCost) {
    }

    private record PendingBitesDust(UUID kiraUuid, UUID carrierUuid, TimelineSnapshot checkpoint,
            Map<UUID, Long> deathTicks) {
    }

    /**
     * tick is the logical tick at capture; players maps each captured player's UUID to its state.
     */
    private record TimelineSnapshot(long tick, Map<UUID, PlayerSnapshot> players) {
    }

    private record PlayerSnapshot(
            class_5321<class_1937> world,
            double x,
            double y,
            double z,
            float yaw,
            float pitch,
            float headYaw,
            float bodyYaw,
            class_243 velocity,
            float fallDistance,
            float health,
            float absorption,
            int air,
            int fireTicks,
            int frozenTicks,
            boolean sprinting,
            boolean sneaking,
            int hurtTime,
            int maxHurtTime,
            int foodLevel,
            float saturation,
            float exhaustion,
            List<class_1293> effects,
            float mood,
            int poisonTicks,
            UUID poisoner,
            int abilityCooldown,
            List<class_1799> inventory,
            int selectedSlot,
            float permanentSanLoss,
            WonderOfUComponent.TimelineState wonderTimeline,
            RemComponent.TimelineState remTimeline,
            KiraComponent.TimelineState kiraTimeline,
            RegulusComponent.TimelineState regulusTimeline,
            JujutsuPlayerComponent.TimelineState jujutsuTimeline,
            LawlietComponent.TimelineState lawlietTimeline,
            PlayerNoteState playerNote,
            int wonderCalamityDeaths,
            boolean wonderDeathSettlementProcessed) {
    }

    private record PlayerNoteState(String line1, String line2, String line3, String line4, boolean written) {
    }

    /**
     * owner is the player holding the stack before the restore; takeFromPool shrinks stack in
     * place as items are handed out.
     */
    private static final class PoolStack {
        private final UUID owner;
        private final class_1799 stack;

        private PoolStack(UUID owner, class_1799 stack) {
            this.owner = owner;
            this.stack = stack;
        }
    }
}
