/*
 * Keeps a per-server timeline of player-state snapshots during an active round and rewinds players
 * to one of them when a Subaru death return or a Kira Bites Dust rewind is queued. tickServer
 * drives everything: it first applies any pending rewind, clears all state while no round is
 * active, and otherwise captures a snapshot every 20 logical ticks. queueReturn (reached from
 * tryHandleDeath and the speech blockers) and queueBitesDustRewind only store a pending record, so
 * the rewind itself happens at the start of the next tickServer. restoreCheckpoint rebuilds
 * inventories from a pool of the items the players hold right now, so items used since the
 * checkpoint do not come back. The confide and accuse actions are separate Subaru abilities that
 * share the same round and role checks.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerNoteComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;
import dev.doctor4t.wathe.compat.TrainVoicePlugin;
import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheEntities;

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

import org.agmas.noellesroles.AbilityPlayerComponent;
import org.agmas.noellesroles.Noellesroles;

public final class SubaruService {
    /**
     * chooseCheckpoint only picks snapshots whose age in logical ticks is between 500 and 700
     * inclusive; with a capture every 20 ticks that window holds up to 11 snapshots.
     */
    private static final int MIN_REWIND_TICKS = 500;
    private static final int MAX_REWIND_TICKS = 700;
    /**
     * capture drops snapshots older than logicalTick minus 800, so the history always covers the
     * whole rewind window plus some margin.
     */
    private static final int HISTORY_TICKS = 800;
    /**
     * Measured in server ticks (method_3780), not logical ticks, so a rewind does not reset the
     * voice throttle.
     */
    private static final int VOICE_REPORT_COOLDOWN_TICKS = 100;
    /**
     * One Timeline per server instance; tickServer and the queue methods create it lazily.
     */
    private static final Map<MinecraftServer, Timeline> TIMELINES = new WeakHashMap<>();
    /**
     * Server tick of each player's last blocked voice keyword; cleared whenever the round is not
     * active or the timeline is reset.
     */
    private static final Map<UUID, Integer> LAST_VOICE_REPORT_TICKS = new ConcurrentHashMap<>();

    private SubaruService() {
    }

    /**
     * Pending rewinds are applied before the round-status check, so a rewind queued on the last
     * active tick still runs. Bites Dust goes first, although the queue methods make sure the two
     * are never pending together.
     */
    public static void tickServer(MinecraftServer server) {
        Timeline timeline = TIMELINES.computeIfAbsent(server, ignored -> new Timeline());
        if (timeline.pendingBitesDust != null) {
            applyPendingBitesDust(server, timeline);
        }
        if (timeline.pendingReturn != null) {
            applyPendingReturn(server, timeline);
        }

        class_3218 overworld = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(overworld);
        // Outside an active round the timeline is emptied and marked inactive, so the next active
        // tick starts a fresh round at logical tick 0.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            LAST_VOICE_REPORT_TICKS.clear();
            timeline.clear();
            return;
        }

        // On the first active tick the round starts and the tick-0 snapshot is taken; this becomes
        // firstSnapshot, which Bites Dust rewinds to.
        if (!timeline.active) {
            timeline.beginRound();
            timeline.capture(server);
        }

        lockCollapsedSubaruPlayers(server, game);
        // The increment comes before the modulo test, so captures land on logical ticks 20, 40, 60
        // and so on, after the initial capture at tick 0.
        timeline.logicalTick++;
        if (timeline.logicalTick % 20 == 0) {
            timeline.capture(server);
        }
    }

    /**
     * Removing the entry makes the next tickServer or queue call build a new Timeline. A null
     * server still clears the voice throttle map.
     */
    public static void resetTimeline(MinecraftServer server) {
        if (server != null) {
            TIMELINES.remove(server);
        }
        LAST_VOICE_REPORT_TICKS.clear();
    }

    /**
     * Returns true only when this death is taken over by a Death Return, either newly queued or
     * already pending. A pending dust execution on the victim always lets the death go through,
     * and no extra SAN cost is attached here.
     */
    public static boolean tryHandleDeath(class_1657 victim, class_2960 deathReason) {
        if (KiraComponent.KEY.get(victim).isDustExecutionPending()) {
            return false;
        }
        return queueReturn(victim, deathReason, 0.0f);
    }

    /**
     * Returns 0 before any timeline exists. The value can go backwards after a rewind, because
     * rewindTo resets it to the checkpoint tick.
     */
    public static long getLogicalTick(MinecraftServer server) {
        Timeline timeline = TIMELINES.get(server);
        return timeline == null ? 0L : timeline.logicalTick;
    }

    /**
     * Always rewinds to the round's first snapshot, not to a randomly chosen one. Returns false
     * when no first snapshot exists or when another Bites Dust is already queued. The death ticks
     * are copied into an unmodifiable insertion-ordered map, so later changes to the caller's map
     * do not affect the queued rewind.
     */
    public static boolean queueBitesDustRewind(
            MinecraftServer server,
            UUID kiraUuid,
            UUID carrierUuid,
            Map<UUID, Long> deathTicks
    ) {
        Timeline timeline = TIMELINES.computeIfAbsent(server, ignored -> new Timeline());
        if (!timeline.active) {
            timeline.beginRound();
            timeline.capture(server);
        }
        if (timeline.firstSnapshot == null || timeline.pendingBitesDust != null) {
            return false;
        }
        // Bites Dust supersedes any pending Death Return.
        if (timeline.pendingReturn != null) {
            // The Subaru's pending flag is cleared here, otherwise queueReturn would keep
            // answering true for a return that is never applied.
            class_3222 subaru = server.method_3760().method_14602(timeline.pendingReturn.subaruUuid());
            if (subaru != null) {
                SubaruComponent.KEY.get(subaru).setReturnPending(false);
            }
        }
        timeline.pendingReturn = null;
        timeline.pendingBitesDust = new PendingBitesDust(
                kiraUuid,
                carrierUuid,
                timeline.firstSnapshot,
                Collections.unmodifiableMap(new LinkedHashMap<>(deathTicks))
        );
        return true;
    }

    /**
     * Returns true when the death should be cancelled in favour of a rewind. A second call while a
     * return is already pending also returns true, without changing the stored checkpoint or cost.
     * A locked ability shows the no-return alert and lets the death stand.
     */
    private static boolean queueReturn(class_1657 victim, class_2960 deathReason, float postReturnSanCost) {
        if (!(victim instanceof class_3222 subaru)) {
            return false;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(subaru.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !game.isRole(subaru, WelberoRoles.Subaru)) {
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
        if (component.isAbilityLocked()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return")
                    .method_27692(class_124.field_1061), true);
            return false;
        }

        Timeline timeline = TIMELINES.computeIfAbsent(subaru.method_5682(), ignored -> new Timeline());
        if (!timeline.active) {
            timeline.beginRound();
            timeline.capture(subaru.method_5682());
        }
        // A queued Bites Dust blocks new Death Returns, the reverse of queueBitesDustRewind
        // cancelling a pending return.
        if (timeline.pendingBitesDust != null) {
            return false;
        }

        // This is null only when no snapshots exist at all; otherwise a snapshot is always
        // returned, even one outside the preferred age window.
        TimelineSnapshot checkpoint = timeline.chooseCheckpoint(subaru);
        if (checkpoint == null) {
            return false;
        }

        // The pending flag is set before the record is stored; applyPendingReturn clears it
        // through completeReturn or when the Subaru is gone.
        component.setReturnPending(true);
        timeline.pendingReturn = new PendingReturn(
                subaru.method_5667(),
                checkpoint,
                Math.max(0.0f, postReturnSanCost)
        );
        subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.return")
                .method_27692(class_124.field_1064), true);
        // The logged offset is the checkpoint's age; for example, 620 means the checkpoint was
        // captured 620 logical ticks before the current tick.
        Anshar.LOGGER.info("Queued Death Return for {} using checkpoint {} ticks behind the active timeline (reason {})",
                subaru.method_7334().getName(), timeline.logicalTick - checkpoint.tick(), deathReason);
        return true;
    }

    /**
     * Any failed precondition, including empty mood or a running ability cooldown, gives the same
     * unavailable tip and charges nothing.
     */
    public static void confide(class_3222 subaru, UUID targetUuid) {
        GameWorldComponent game = GameWorldComponent.KEY.get(subaru.method_37908());
        SubaruComponent subaruState = SubaruComponent.KEY.get(subaru);
        AbilityPlayerComponent ability = AbilityPlayerComponent.KEY.get(subaru);
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(subaru);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(subaru, WelberoRoles.Subaru)
                || !GameFunctions.isPlayerAliveAndSurvival(subaru)
                || subaruState.isAbilityLocked()
                || mood.getMood() <= 0.0f
                || ability.cooldown > 0) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.confide_unavailable"), true);
            return;
        }

        class_3222 target = subaru.method_5682().method_3760().method_14602(targetUuid);
        // The target must be another alive, survival player in the same world and must pass both
        // the method_5858 bound of 16.0 and the method_6057 check.
        if (target == null
                || target == subaru
                || target.method_37908() != subaru.method_37908()
                || !GameFunctions.isPlayerAliveAndSurvival(target)
                || subaru.method_5858(target) > 16.0
                || !subaru.method_6057(target)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.no_target"), true);
            return;
        }

        // The 0.15 SAN cost is applied first and may lock the ability through applySanCost, but
        // the hint is still delivered and the 90-second cooldown still starts.
        applySanCost(subaru, 0.15f);
        ability.setCooldown(AnsharBalance.secondsToTicks(90));
        SixEyesPerceptionService.recordSkillRelease(subaru);
        // One of two hint keys is picked at random; the target only gets the hint text and nothing
        // naming the sender.
        String hintKey = subaru.method_59922().method_43056()
                ? "wathe.role.subaru.skill.confide.hint1"
                : "wathe.role.subaru.skill.confide.hint2";
        target.method_7353(class_2561.method_43471(hintKey).method_27692(class_124.field_1064), false);
        subaru.method_7353(class_2561.method_43469("tip.subaru.confide_sent", target.method_5476()), true);
    }

    /**
     * Each Subaru can record one accusation. A null target or self-accusation is rejected as
     * unavailable without using up that one accusation.
     */
    public static void accuse(class_3222 subaru, class_3222 target) {
        GameWorldComponent game = GameWorldComponent.KEY.get(subaru.method_37908());
        SubaruComponent component = SubaruComponent.KEY.get(subaru);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(subaru, WelberoRoles.Subaru)
                || !GameFunctions.isPlayerAliveAndSurvival(subaru)) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_unavailable"), true);
            return;
        }
        if (component.hasAccused()) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_already"), true);
            return;
        }
        Role targetRole = target == null || target == subaru ? null : game.getRole(target);
        if (targetRole == null) {
            subaru.method_7353(class_2561.method_43471("tip.subaru.accuse_unavailable"), true);
            return;
        }

        // An accusation counts as correct when the role can use the killer side and is not in the
        // killer-sided neutral set. The Subaru gets the same recorded tip either way, so
        // correctness is only stored on the component.
        boolean correct = targetRole.canUseKiller() && !Noellesroles.KILLER_SIDED_NEUTRALS.contains(targetRole);
        component.recordAccusation(target.method_5667(), correct);
        subaru.method_7353(class_2561.method_43469("tip.subaru.accuse_recorded", target.method_5476())
                .method_27692(class_124.field_1064), true);
    }

    /**
     * The speech rule check runs first, before any component lookup. Returns true when the message
     * was blocked, and only for an alive survival Subaru in an active round.
     */
    public static boolean blockForbiddenSpeech(class_3222 sender, String message) {
        if (sender == null || message == null || !containsForbiddenSpeech(message)) {
            return false;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(sender.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(sender, WelberoRoles.Subaru)
                || !GameFunctions.isPlayerAliveAndSurvival(sender)) {
            return false;
        }

        sender.method_7353(class_2561.method_43471("wathe.role.subaru.alert.block_speak")
                .method_27692(class_124.field_1080), true);
        // The 0.08 cost rides on the queued return and is charged after the rewind. If no return
        // can be queued, the cost is charged now instead. If a return was already pending,
        // queueReturn answers true and this 0.08 is not added.
        if (!queueReturn(sender, GameConstants.DeathReasons.GENERIC, 0.08f)) {
            applySanCost(sender, 0.08f);
        }
        return true;
    }

    public static boolean containsForbiddenSpeech(String message) {
        return SubaruSpeechRules.containsForbiddenSpeech(message);
    }

    /**
     * Throttles per player: a keyword blocked at server tick 1000 means further keywords are
     * ignored until tick 1100. The timestamp is only stored when blockForbiddenSpeech actually
     * blocks, so speech by non-Subaru players never starts a cooldown.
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
     * Mood never drops below 0; for example, mood 0.10 minus a cost of 0.15 becomes 0. The alert
     * is shown only when lockAbility returns true.
     */
    private static void applySanCost(class_3222 subaru, float amount) {
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(subaru);
        mood.setMood(Math.max(0.0f, mood.getMood() - amount));
        if (mood.getMood() <= 0.0f && SubaruComponent.KEY.get(subaru).lockAbility()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return")
                    .method_27692(class_124.field_1061), true);
        }
    }

    /**
     * Runs every active tick. Offline or non-alive Subaru players are skipped, and so are players
     * with a pending return, since that return will restore an earlier mood.
     */
    private static void lockCollapsedSubaruPlayers(MinecraftServer server, GameWorldComponent game) {
        for (UUID uuid : game.getAllWithRole(WelberoRoles.Subaru)) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null || !GameFunctions.isPlayerAliveAndSurvival(player)) {
                continue;
            }
            SubaruComponent subaru = SubaruComponent.KEY.get(player);
            WonderOfUComponent wonder = WonderOfUComponent.KEY.get(player);
            // A pending calamity SAN death is left to resolve instead of locking the ability.
            boolean waitingForCalamitySanDeath = wonder.getSanDeathTicks() > 0 && !wonder.isOminousExempt();
            if (!subaru.isReturnPending()
                    && !waitingForCalamitySanDeath
                    && PlayerMoodComponent.KEY.get(player).getMood() <= 0.0f
                    && subaru.lockAbility()) {
                player.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return")
                        .method_27692(class_124.field_1061), true);
            }
        }
    }

    /**
     * The pending record is cleared first, so a Subaru who left or died is dropped rather than
     * retried every tick; the pending flag is still cleared when the player is online.
     */
    private static void applyPendingReturn(MinecraftServer server, Timeline timeline) {
        PendingReturn pending = timeline.pendingReturn;
        timeline.pendingReturn = null;
        class_3222 subaru = server.method_3760().method_14602(pending.subaruUuid());
        if (subaru == null || !GameFunctions.isPlayerAliveAndSurvival(subaru)) {
            if (subaru != null) {
                SubaruComponent.KEY.get(subaru).setReturnPending(false);
            }
            return;
        }

        // The investigation is recorded before the restore and notified after it, with false
        // marking a Death Return rather than a Bites Dust rewind.
        LawlietInvestigation.recordRewind(server, false, pending.subaruUuid(), Map.of());
        restoreCheckpoint(server, pending.checkpoint());
        timeline.rewindTo(pending.checkpoint().tick());
        LawlietInvestigation.notifyRewind(server, false);
        subaru.method_17356(Anshar.RETURN_BY_DEATH, class_3419.field_15248, 1.0f, 1.0f);
        RemService.notifyDeathReturn(subaru);

        SubaruComponent component = SubaruComponent.KEY.get(subaru);
        // The cost depends on the return count before completion: a count of 0 gives a first
        // return costing 0.25, and any later return costs 0.45.
        int nextReturn = component.getReturnCount() + 1;
        float sanCost = nextReturn == 1 ? 0.25f : 0.45f;
        component.completeReturn(sanCost, server.method_3780());
        subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.san_cost")
                .method_27692(class_124.field_1064), true);
        // The extra cost from blocked speech is charged after completeReturn, so it comes off the
        // restored mood.
        if (pending.postReturnSanCost() > 0.0f) {
            applySanCost(subaru, pending.postReturnSanCost());
        }
        if (component.isAbilityLocked()) {
            subaru.method_7353(class_2561.method_43471("wathe.role.subaru.alert.no_return")
                    .method_27692(class_124.field_1061), true);
        }
    }

    /**
     * Unlike a Death Return, this runs without checking that any player is alive, restores with
     * eliminated players revived, and hands the checkpoint tick to KiraService once the restore is
     * done.
     */
    private static void applyPendingBitesDust(MinecraftServer server, Timeline timeline) {
        PendingBitesDust pending = timeline.pendingBitesDust;
        timeline.pendingBitesDust = null;
        LawlietInvestigation.recordRewind(server, true, pending.kiraUuid(), pending.deathTicks());
        restoreCheckpoint(server, pending.checkpoint(), true);
        timeline.rewindTo(pending.checkpoint().tick());
        KiraService.completeBitesDust(
                server,
                pending.kiraUuid(),
                pending.carrierUuid(),
                pending.deathTicks(),
                pending.checkpoint().tick()
        );
        LawlietInvestigation.notifyRewind(server, true);
    }

    private static void restoreCheckpoint(MinecraftServer server, TimelineSnapshot checkpoint) {
        restoreCheckpoint(server, checkpoint, false);
    }

    /**
     * Only players present in the checkpoint and currently online are affected. Without revival,
     * only alive survival players are restored; with revival, eliminated players are also switched
     * via method_7336 and have their TrainVoicePlugin state reset.
     */
    private static void restoreCheckpoint(
            MinecraftServer server,
            TimelineSnapshot checkpoint,
            boolean reviveEliminated
    ) {
        Map<UUID, class_3222> targets = new LinkedHashMap<>();
        for (UUID uuid : checkpoint.players().keySet()) {
            class_3222 player = server.method_3760().method_14602(uuid);
            if (player == null) {
                continue;
            }
            if (reviveEliminated || GameFunctions.isPlayerAliveAndSurvival(player)) {
                if (reviveEliminated && GameFunctions.isPlayerEliminated(player)) {
                    player.method_7336(class_1934.field_9215);
                    TrainVoicePlugin.resetPlayer(player.method_5667());
                }
                player.method_7346();
                targets.put(uuid, player);
            }
        }
        // On a full rewind, every world drops the body entities of restored players and every
        // dropped item flagged as evidence.
        if (reviveEliminated) {
            for (class_3218 world : server.method_3738()) {
                for (PlayerBodyEntity body : world.method_18198(
                        WatheEntities.PLAYER_BODY,
                        ignored -> true
                )) {
                    if (body.getPlayerUuid() != null && targets.containsKey(body.getPlayerUuid())) {
                        body.method_31472();
                    }
                }
                for (class_1542 item : world.method_18198(class_1299.field_6052, ignored -> true)) {
                    if (isRewoundEvidence(item.method_6983())) {
                        item.method_31472();
                    }
                }
            }
        }
        // The pool holds every non-empty stack the targets hold now, tagged with its owner.
        // Inventories are rebuilt only from these, so items spent after the checkpoint stay gone
        // and items gained since are handed back as leftovers.
        List<PoolStack> itemPool = new ArrayList<>();
        for (Map.Entry<UUID, class_3222> entry : targets.entrySet()) {
            class_1661 inventory = entry.getValue().method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                class_1799 stack = inventory.method_5438(slot);
                if (!stack.method_7960()) {
                    itemPool.add(new PoolStack(entry.getKey(), stack.method_7972()));
                }
            }
        }

        // Restored lists are built in checkpoint order, so earlier players get first pick. For
        // example, if the checkpoint gave A 3 arrows, and now A holds 1 and B holds 5, A's slot
        // takes 1 from A and 2 from B, leaving B's pool entry at 3.
        Map<UUID, List<class_1799>> restoredInventories = new LinkedHashMap<>();
        for (Map.Entry<UUID, class_3222> entry : targets.entrySet()) {
            PlayerSnapshot snapshot = checkpoint.players().get(entry.getKey());
            List<class_1799> slots = new ArrayList<>(snapshot.inventory().size());
            for (class_1799 desired : snapshot.inventory()) {
                slots.add(takeFromPool(itemPool, desired));
            }
            restoredInventories.put(entry.getKey(), slots);
        }

        for (Map.Entry<UUID, class_3222> entry : targets.entrySet()) {
            class_3222 player = entry.getValue();
            PlayerSnapshot snapshot = checkpoint.players().get(entry.getKey());
            restorePlayerState(server, player, snapshot, reviveEliminated);
            class_1661 inventory = player.method_31548();
            // The inventory is cleared before writing, so slots beyond the restored list stay
            // empty, and slots beyond the inventory size are ignored.
            inventory.method_5448();
            List<class_1799> restored = restoredInventories.get(entry.getKey());
            for (int slot = 0; slot < Math.min(inventory.method_5439(), restored.size()); slot++) {
                inventory.method_5447(slot, restored.get(slot));
            }
            // The stored selected slot is clamped into 0..8 before it is assigned.
            inventory.field_7545 = Math.max(0, Math.min(8, snapshot.selectedSlot()));
            inventory.method_5431();
            player.field_7498.method_7623();
        }

        // Only target owners are looked up, and every pool entry belongs to a target, so leftovers
        // are never dropped for lack of an owner.
        for (PoolStack remaining : itemPool) {
            // Leftover items go back to their owner; evidence is discarded on a full rewind.
            if (remaining.stack.method_7960()
                    || (reviveEliminated && isRewoundEvidence(remaining.stack))) {
                continue;
            }
            class_3222 owner = targets.get(remaining.owner);
            if (owner != null) {
                owner.method_7329(remaining.stack.method_7972(), false, true);
            }
        }
        // The illusion sync runs after player state and inventories are restored, so it sees the
        // rewound values.
        for (class_3222 player : targets.values()) {
            if (GameWorldComponent.KEY.get(player.method_37908()).isRole(player, WelberoRoles.WonderOfU)) {
                WonderOfUService.syncIllusionState(player);
            }
        }
    }

    /**
     * A stack counts as evidence when its NBT has the boolean lawlietEvidence or lawlietLastWords
     * set.
     */
    private static boolean isRewoundEvidence(class_1799 stack) {
        if (stack.method_7960() || !Anshar.hasNbt(stack)) {
            return false;
        }
        class_2487 data = Anshar.getNbt(stack);
        return data.method_10577("lawlietEvidence") || data.method_10577("lawlietLastWords");
    }

    /**
     * Walks the pool in order, taking from each stack matching per class_1799.method_31577 until
     * the desired count is met, and shrinks those pool stacks. A shortfall gives a smaller stack:
     * for example, wanting 16 with 10 and 4 available gives 14. An empty desired stack, or no
     * match, gives an empty stack.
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

    private static void restorePlayerState(
            MinecraftServer server,
            class_3222 player,
            PlayerSnapshot snapshot,
            boolean restoreRoundDeathState
    ) {
        // When the snapshot's world cannot be found, the position is left as it is but the rest of
        // the state is still restored.
        class_3218 destination = server.method_3847(snapshot.world());
        if (destination != null) {
            player.method_14251(
                    destination,
                    snapshot.x(),
                    snapshot.y(),
                    snapshot.z(),
                    snapshot.yaw(),
                    snapshot.pitch()
            );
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
        player.method_6012();
        for (class_1293 effect : snapshot.effects()) {
            player.method_6092(new class_1293(effect));
        }
        // Health is clamped between 0.01 and the value of method_6063, so a restore never leaves a
        // player at zero health.
        player.method_6033(Math.max(0.01f, Math.min(player.method_6063(), snapshot.health())));
        player.method_6073(snapshot.absorption());
        class_1702 hunger = player.method_7344();
        hunger.method_7580(snapshot.foodLevel());
        hunger.method_7581(snapshot.saturation());
        hunger.method_35218(snapshot.exhaustion());
        SubaruComponent subaru = SubaruComponent.KEY.get(player);
        // SAN lost permanently since the snapshot is not restored. For example, snapshot mood 0.80
        // with permanent loss 0.10, and current permanent loss 0.35, gives a restored mood of 0.80
        // - 0.25 = 0.55.
        float unrecoverableLoss = Math.max(0.0f, subaru.getPermanentSanLoss() - snapshot.permanentSanLoss());
        RemService.runWithSanLossBypass(() -> PlayerMoodComponent.KEY.get(player)
                .setMood(Math.max(0.0f, snapshot.mood() - unrecoverableLoss)));
        PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
        // Poison is always reset; it is set again only when the snapshot had poison ticks,
        // together with the stored poisoner.
        poison.reset();
        if (snapshot.poisonTicks() > 0) {
            poison.setPoisonTicks(snapshot.poisonTicks(), snapshot.poisoner());
        }
        AbilityPlayerComponent ability = AbilityPlayerComponent.KEY.get(player);
        // A rewind never shortens Lawliet's current cooldown.
        int preservedLawlietCooldown = GameWorldComponent.KEY.get(player.method_37908())
                .isRole(player, WelberoRoles.Lawliet) ? ability.cooldown : 0;
        // Everyone else gets the snapshot cooldown; a Lawliet gets whichever of the snapshot and
        // current cooldowns is larger.
        ability.setCooldown(Math.max(snapshot.abilityCooldown(), preservedLawlietCooldown));
        WonderOfUComponent.KEY.get(player).restoreTimeline(snapshot.wonderTimeline());
        RemComponent.KEY.get(player).restoreTimeline(snapshot.remTimeline());
        KiraComponent.KEY.get(player).restoreTimeline(snapshot.kiraTimeline());
        RegulusComponent.KEY.get(player).restoreTimeline(snapshot.regulusTimeline());
        JujutsuPlayerComponent.KEY.get(player).restoreTimeline(snapshot.jujutsuTimeline());
        // Lawliet state, the player note and WonderOfU round-death counters are only rewound on a
        // Bites Dust restore; a Death Return leaves them as they are.
        if (restoreRoundDeathState) {
            LawlietComponent.KEY.get(player).restoreTimeline(snapshot.lawlietTimeline());
            restorePlayerNote(player, snapshot.playerNote());
            WonderOfUComponent.KEY.get(player).restoreRoundDeathState(
                    snapshot.wonderCalamityDeaths(),
                    snapshot.wonderDeathSettlementProcessed()
            );
        }
    }

    /**
     * Replaces the note text with exactly four lines from the snapshot, sets the written flag, and
     * then calls sync.
     */
    private static void restorePlayerNote(class_3222 player, PlayerNoteState state) {
        PlayerNoteComponent note = PlayerNoteComponent.KEY.get(player);
        note.text = new String[]{
                state.line1(),
                state.line2(),
                state.line3(),
                state.line4()
        };
        note.written = state.written();
        note.sync();
    }

    /**
     * Captures every inventory slot, empty ones included, so slot positions line up when
     * restoreCheckpoint rebuilds the inventory.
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
        PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
        return new PlayerSnapshot(
                player.method_37908().method_27983(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455(),
                player.method_5791(),
                player.method_43078(),
                player.method_18798(),
                player.field_6017,
                player.method_6032(),
                player.method_6067(),
                player.method_5669(),
                player.method_20802(),
                player.method_32312(),
                player.method_5624(),
                player.method_5715(),
                player.field_6235,
                player.field_6254,
                hunger.method_7586(),
                hunger.method_7589(),
                hunger.method_35219(),
                effects,
                PlayerMoodComponent.KEY.get(player).getMood(),
                poison.poisonTicks,
                poison.poisoner,
                AbilityPlayerComponent.KEY.get(player).cooldown,
                stacks,
                inventory.field_7545,
                SubaruComponent.KEY.get(player).getPermanentSanLoss(),
                WonderOfUComponent.KEY.get(player).captureTimeline(),
                RemComponent.KEY.get(player).captureTimeline(),
                KiraComponent.KEY.get(player).captureTimeline(),
                RegulusComponent.KEY.get(player).captureTimeline(),
                JujutsuPlayerComponent.KEY.get(player).captureTimeline(),
                LawlietComponent.KEY.get(player).captureTimeline(),
                capturePlayerNote(player),
                WonderOfUComponent.KEY.get(player).getCalamityDeaths(),
                WonderOfUComponent.KEY.get(player).isDeathSettlementProcessed()
        );
    }

    private static PlayerNoteState capturePlayerNote(class_3222 player) {
        PlayerNoteComponent note = PlayerNoteComponent.KEY.get(player);
        return new PlayerNoteState(
                noteLine(note, 0),
                noteLine(note, 1),
                noteLine(note, 2),
                noteLine(note, 3),
                note.written
        );
    }

    /**
     * A missing array, an out-of-range index or a null entry all give an empty string, so the
     * snapshot always holds four non-null lines.
     */
    private static String noteLine(PlayerNoteComponent note, int index) {
        return note.text == null || index < 0 || index >= note.text.length || note.text[index] == null
                ? ""
                : note.text[index];
    }

    /**
     * Per-server rewind state. snapshots runs oldest to newest, and firstSnapshot stays fixed for
     * the round even after the deque drops it.
     */
    private static final class Timeline {
        private final Deque<TimelineSnapshot> snapshots = new ArrayDeque<>();
        private long logicalTick;
        private boolean active;
        private PendingReturn pendingReturn;
        private PendingBitesDust pendingBitesDust;
        private TimelineSnapshot firstSnapshot;

        /**
         * Differs from clear only in setting active to true; both drop snapshots and any pending
         * rewinds.
         */
        private void beginRound() {
            snapshots.clear();
            logicalTick = 0;
            active = true;
            pendingReturn = null;
            pendingBitesDust = null;
            firstSnapshot = null;
        }

        private void clear() {
            snapshots.clear();
            logicalTick = 0;
            active = false;
            pendingReturn = null;
            pendingBitesDust = null;
            firstSnapshot = null;
        }

        /**
         * Only alive survival players are stored, so a player dead or spectating at capture time
         * is never restored from that snapshot.
         */
        private void capture(MinecraftServer server) {
            Map<UUID, PlayerSnapshot> players = new LinkedHashMap<>();
            for (class_3222 player : server.method_3760().method_14571()) {
                if (GameFunctions.isPlayerAliveAndSurvival(player)) {
                    players.put(player.method_5667(), capturePlayer(player));
                }
            }
            TimelineSnapshot snapshot = new TimelineSnapshot(
                    logicalTick,
                    Collections.unmodifiableMap(new LinkedHashMap<>(players))
            );
            snapshots.addLast(snapshot);
            if (firstSnapshot == null) {
                firstSnapshot = snapshot;
            }
            // Trimming uses the current logical tick; for example, at tick 1000 every snapshot
            // before tick 200 is dropped.
            while (!snapshots.isEmpty() && snapshots.getFirst().tick() < logicalTick - HISTORY_TICKS) {
                snapshots.removeFirst();
            }
        }

        /**
         * Picks at random, using the Subaru's random source, among snapshots 500 to 700 ticks old.
         * For example, at tick 640 the eligible snapshots are those at ticks 0 to 140. Earlier in
         * a round, such as tick 300, nothing is eligible and the oldest snapshot is used.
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
         * The checkpoint snapshot is kept and newer ones are discarded. After rewinding from 900
         * to 300, the next capture happens at logical tick 320.
         */
        private void rewindTo(long checkpointTick) {
            logicalTick = checkpointTick;
            while (!snapshots.isEmpty() && snapshots.getLast().tick() > checkpointTick) {
                snapshots.removeLast();
            }
        }
    }

    /**
     * The Subaru to rewind, the checkpoint picked at queue time, and an extra SAN cost that is
     * charged after the rewind.
     */
    private record PendingReturn(
            UUID subaruUuid,
            TimelineSnapshot checkpoint,
            float postReturnSanCost
    ) {
    }

    /**
     * deathTicks is the unmodifiable copy made in queueBitesDustRewind and is passed unchanged to
     * LawlietInvestigation and KiraService.
     */
    private record PendingBitesDust(
            UUID kiraUuid,
            UUID carrierUuid,
            TimelineSnapshot checkpoint,
            Map<UUID, Long> deathTicks
    ) {
    }

    private record TimelineSnapshot(long tick, Map<UUID, PlayerSnapshot> players) {
    }

    /**
     * Everything restorePlayerState writes back. The last three fields are only applied on a Bites
     * Dust restore.
     */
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
            boolean wonderDeathSettlementProcessed
    ) {
    }

    private record PlayerNoteState(
            String line1,
            String line2,
            String line3,
            String line4,
            boolean written
    ) {
    }

    /**
     * A pool entry whose stack is shrunk in place by takeFromPool; whatever count remains is
     * returned to the owner as leftovers.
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
