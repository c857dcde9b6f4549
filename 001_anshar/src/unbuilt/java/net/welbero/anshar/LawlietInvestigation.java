/*
 * Runs an investigation for players holding the Lawliet role. For every player counted as a
 * threat, it keeps suspicion scores, recent position trails and an event log, and copies that
 * evidence into each Lawliet's component. tickServer counts down scans every tick, renders
 * evidence every 10 ticks and samples threat movement every 20 ticks. The record methods bring in
 * kills, deaths and rewinds, and handleAction runs the scan ability, which picks a lock target
 * from the scores. Each server has one RoundState, created on first use and cleared when the game
 * stops being active or when resetRound is called.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.agmas.noellesroles.AbilityPlayerComponent;

public final class LawlietInvestigation {
    /**
     * Maximum trail length per threat; if only the 20-tick sampling adds points, 24 points span
     * about 480 server ticks.
     */
    private static final int TRAIL_HISTORY_POINTS = 24;
    /**
     * Route archives land on logical ticks that are positive multiples of this value.
     */
    private static final int ROUTE_ARCHIVE_INTERVAL_TICKS = 100;
    /**
     * Minimum gap, in logical ticks, between two stealth clues for the same player.
     */
    private static final int STEALTH_CLUE_INTERVAL_TICKS = 120;
    /**
     * Keyed weakly by server, so the state of a server that is no longer referenced can be
     * dropped. Every access goes through computeIfAbsent, so a missing entry simply starts a fresh
     * round.
     */
    private static final Map<MinecraftServer, RoundState> ROUND_STATES = new WeakHashMap<>();

    private LawlietInvestigation() {
    }

    /**
     * Only action 0 is handled. It needs an active game, the Lawliet role, a living survival
     * player and mood above zero. A pending cooldown returns before any state changes, so a
     * rejected press costs nothing.
     */
    public static void handleAction(class_3222 player, LawlietC2SPacket payload) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        if (payload.action() == 0
                && game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE
                && game.isRole(player, WelberoRoles.Lawliet)
                && GameFunctions.isPlayerAliveAndSurvival(player)
                && (!(PlayerMoodComponent.KEY.get(player).getMood() <= 0.0f))) {
            AbilityPlayerComponent ability = AbilityPlayerComponent.KEY.get(player);
            if (ability.cooldown > 0) {
                return;
            }
            MinecraftServer server = player.method_5682();
            // Seeding each living threat with a score of 1 gives every candidate an entry before
            // the lock is chosen and the scores are copied.
            RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
            List<class_3222> threats = livingThreats(server, game);
            for (class_3222 threat : threats) {
                round.ensureThreat(threat);
            }
            // Runs before chooseLock, so the +4 it gives each online Kira already counts toward
            // this scan's lock.
            recoverKiraTraces(player, game, round);
            // chooseLock sorts threats in place, so the scan target list below is in descending
            // suspicion order.
            class_3222 locked = chooseLock(player, threats, round);
            LawlietComponent component = LawlietComponent.KEY.get(player);
            component.replaceSuspicionScores(round.suspicionScores);
            // The scan lasts 18 seconds, converted to ticks by AnsharBalance; each threat's
            // current position is then archived as a route snapshot.
            component.beginScan(
                    threats.stream().map(class_1297::method_5667).toList(),
                    locked == null ? null : locked.method_5667(),
                    AnsharBalance.secondsToTicks(18)
            );
            for (class_3222 threat : threats) {
                component.archive(
                        "route_snapshot",
                        threat.method_5667(),
                        null,
                        threat.method_19538(),
                        SubaruService.getLogicalTick(server),
                        isKira(threat, game)
                );
            }
            // The 35-second cooldown is set only after the scan has fully started.
            ability.setCooldown(AnsharBalance.secondsToTicks(35));
            SixEyesPerceptionService.recordSkillRelease(player);
            player.method_7353(class_2561.method_43471("wathe.role.l.skill.scan").method_27692(class_124.field_1062), true);
            // The detail message shows the locked player's score, or 1 if the player has no entry.
            if (locked != null) {
                player.method_7353(
                        class_2561.method_43469(
                                "wathe.role.l.passive.lock.detail",
                                locked.method_5476(),
                                round.suspicionScores.getOrDefault(locked.method_5667(), 1)
                        ).method_27692(class_124.field_1075),
                        false
                );
            } else {
                player.method_7353(
                        class_2561.method_43471("wathe.role.l.skill.scan.empty").method_27692(class_124.field_1080),
                        false
                );
            }
            // A full refresh draws right away, using the denser lock particle count.
            renderPrivateEvidence(player, round, true);
        }
    }

    public static void tickServer(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(overworld);
        RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
        // The active flag is set on the first active tick, so an inactive game clears the round
        // once rather than on every idle tick.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            if (round.active) {
                round.clear();
            }
            return;
        }
        round.active = true;
        // Scan countdowns advance every tick for every online Lawliet, alive or not.
        for (UUID uuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
            class_3222 lawliet = server.method_3760().method_14602(uuid);
            if (lawliet != null) {
                LawlietComponent.KEY.get(lawliet).tickScan();
            }
        }
        // A light evidence render runs every 10 ticks, and only for Lawliets who are alive in
        // survival.
        if (server.method_3780() % 10 == 0) {
            for (UUID uuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
                class_3222 lawliet = server.method_3760().method_14602(uuid);
                if (lawliet != null && GameFunctions.isPlayerAliveAndSurvival(lawliet)) {
                    renderPrivateEvidence(lawliet, round, false);
                }
            }
        }
        // Sampling, suspicion and archiving below run only every 20 ticks.
        if (server.method_3780() % 20 != 0) {
            return;
        }
        long logicalTick = SubaruService.getLogicalTick(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!GameFunctions.isPlayerAliveAndSurvival(player) || !isThreat(player, game)) {
                continue;
            }
            // Adds a trail point; a second sample on the same logical tick is ignored.
            round.track(player, logicalTick);
            // Invisibility, sneaking and fast movement each raise suspicion
            int anomalyWeight = 0;
            // The weights add up: method_5767 gives 3, method_5715 gives 1, and method_5624 or
            // fast movement gives 1, so all three together give 5.
            if (player.method_5767()) {
                anomalyWeight += 3;
            }
            if (player.method_5715()) {
                anomalyWeight += 1;
            }
            class_243 velocity = player.method_18798();
            // The squared velocity parts must sum above 0.09, meaning a combined magnitude above
            // 0.3. For example, 0.25 and 0.2 give 0.0625 + 0.04 = 0.1025, which counts.
            if (player.method_5624() || velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350 > 0.09D) {
                anomalyWeight += 1;
            }
            // Suspicion grows on every 20-tick pass that shows an anomaly, but a clue is archived
            // and announced at most once per 120 logical ticks.
            if (anomalyWeight > 0) {
                round.addSuspicion(player.method_5667(), anomalyWeight);
                // A default of Long.MIN_VALUE / 2 lets the first check pass for any non-negative
                // logical tick without overflowing. Long.MIN_VALUE itself would overflow the
                // subtraction to a negative value.
                long lastClue = round.lastStealthClue.getOrDefault(player.method_5667(), Long.MIN_VALUE / 2);
                // Example: after a clue at logical tick 200, the next one can come at tick 320 or
                // later.
                if (logicalTick - lastClue >= STEALTH_CLUE_INTERVAL_TICKS) {
                    round.lastStealthClue.put(player.method_5667(), logicalTick);
                    archiveForLawliets(
                            server,
                            game,
                            round,
                            "stealth",
                            player,
                            null,
                            player.method_19538(),
                            anomalyWeight,
                            isKira(player, game),
                            true
                    );
                }
            }
            // Checked only during the 20-tick pass, so a multiple of 100 is archived only if this
            // pass lands on it. Route entries add no suspicion and send no message.
            if (logicalTick > 0L && logicalTick % ROUTE_ARCHIVE_INTERVAL_TICKS == 0L) {
                archiveForLawliets(
                        server,
                        game,
                        round,
                        "route",
                        player,
                        null,
                        player.method_19538(),
                        0,
                        isKira(player, game),
                        false
                );
            }
        }
        // Copies the updated scores to every online Lawliet after sampling.
        refreshPrivateProfiles(server, game, round);
    }

    /**
     * Ignored unless the actor has a server, the game is active and the actor is a threat. A null
     * position falls back to the actor's current position, and Lawliets are always notified.
     */
    public static void recordKillerAction(class_3222 actor,
                                          String type,
                                          class_243 position,
                                          UUID target,
                                          int suspicionWeight,
                                          boolean erasedTrace) {
        if (actor == null || actor.method_5682() == null) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(actor.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !isThreat(actor, game)) {
            return;
        }
        RoundState round = ROUND_STATES.computeIfAbsent(actor.method_5682(), ignored -> new RoundState());
        archiveForLawliets(
                actor.method_5682(),
                game,
                round,
                type,
                actor,
                target,
                position == null ? actor.method_19538() : position,
                suspicionWeight,
                erasedTrace,
                true
        );
        refreshPrivateProfiles(actor.method_5682(), game, round);
    }

    /**
     * Handles only class_3222 victims who are already eliminated in an active game. A killer
     * counts only if it is a threat; it then adds 8 suspicion, triggers a message and marks the
     * trace erased only if it holds Kira. Without such a killer, the event is logged with no actor
     * and no message.
     */
    public static void recordDeath(class_1657 victim, class_1657 killer, class_2960 deathReason) {
        if (!(victim instanceof class_3222 serverVictim) || victim.method_5682() == null
                || !GameFunctions.isPlayerEliminated(victim)) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(victim.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            return;
        }
        RoundState round = ROUND_STATES.computeIfAbsent(serverVictim.method_5682(), ignored -> new RoundState());
        class_3222 serverKiller = killer instanceof class_3222 player && isThreat(player, game) ? player : null;
        // A null reason gives "death_unknown"; evidenceLabel folds every "death_" type into one
        // label.
        String type = deathReason == null ? "death_unknown" : "death_" + deathReason.method_12832();
        archiveForLawliets(
                serverVictim.method_5682(),
                game,
                round,
                type,
                serverKiller,
                victim.method_5667(),
                victim.method_19538(),
                serverKiller == null ? 0 : 8,
                serverKiller != null && isKira(serverKiller, game),
                serverKiller != null
        );
        refreshPrivateProfiles(serverVictim.method_5682(), game, round);
    }

    /**
     * Has no game-status check. For each online Lawliet, beginRewindArchive runs and then entries
     * are added: one header, one node per deathTicks entry, one route per living threat and one
     * entry per bomb planted by a Kira. These entries skip round.events, so recoverKiraTraces
     * never replays them.
     */
    public static void recordRewind(MinecraftServer server,
                                    boolean bitesDust,
                                    UUID source,
                                    Map<UUID, Long> deathTicks) {
        if (server == null) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(server.method_30002());
        RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
        long logicalTick = SubaruService.getLogicalTick(server);
        for (UUID lawlietUuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
            class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
            if (lawliet == null) {
                continue;
            }
            LawlietComponent component = LawlietComponent.KEY.get(lawliet);
            component.beginRewindArchive();
            component.archive(
                    bitesDust ? "bites_dust_rewind" : "death_return_rewind",
                    source,
                    null,
                    lawliet.method_19538(),
                    logicalTick,
                    bitesDust
            );
            for (Map.Entry<UUID, Long> death : deathTicks.entrySet()) {
                class_3222 target = server.method_3760().method_14602(death.getKey());
                component.archive(
                        "rewind_death_node",
                        source,
                        death.getKey(),
                        target == null ? class_243.field_1353 : target.method_19538(),
                        death.getValue(),
                        bitesDust
                );
            }
            for (class_3222 threat : livingThreats(server, game)) {
                component.archive("rewind_route", threat.method_5667(), null, threat.method_19538(), logicalTick, isKira(threat, game));
                if (isKira(threat, game)) {
                    for (class_2338 bomb : KiraComponent.KEY.get(threat).getPlantedBombs()) {
                        component.archive("rewind_bomb", threat.method_5667(), null, class_243.method_24953(bomb), logicalTick, true);
                    }
                }
            }
        }
        round.rewindIndex++;
    }

    /**
     * Only sends messages: every Lawliet alive in survival gets the remember message, and the dust
     * message too when bitesDust is set.
     */
    public static void notifyRewind(MinecraftServer server, boolean bitesDust) {
        if (server == null) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(server.method_30002());
        for (UUID lawlietUuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
            class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
            if (lawliet != null && GameFunctions.isPlayerAliveAndSurvival(lawliet)) {
                lawliet.method_7353(
                        class_2561.method_43471("wathe.role.l.passive.remember").method_27692(class_124.field_1075),
                        true
                );
                if (bitesDust) {
                    lawliet.method_7353(
                            class_2561.method_43471("wathe.role.l.passive.remember.dust").method_27692(class_124.field_1062),
                            false
                    );
                }
            }
        }
    }

    /**
     * The next access through computeIfAbsent starts from an empty RoundState.
     */
    public static void resetRound(MinecraftServer server) {
        if (server != null) {
            ROUND_STATES.remove(server);
        }
    }

    /**
     * Each scan adds 4 suspicion to every online Kira. It copies their planted bombs, and every
     * logged event flagged erasedTrace, into the scanning Lawliet's archive with erasedTrace set,
     * which makes them show in the erased-trace particles.
     */
    private static void recoverKiraTraces(class_3222 lawliet, GameWorldComponent game, RoundState round) {
        long logicalTick = SubaruService.getLogicalTick(lawliet.method_5682());
        LawlietComponent component = LawlietComponent.KEY.get(lawliet);
        for (UUID kiraUuid : game.getAllWithRole(WelberoRoles.Kira)) {
            class_3222 kira = lawliet.method_5682().method_3760().method_14602(kiraUuid);
            if (kira == null) {
                continue;
            }
            round.addSuspicion(kiraUuid, 4);
            for (class_2338 bomb : KiraComponent.KEY.get(kira).getPlantedBombs()) {
                component.archive("bomb_recovered", kiraUuid, null, class_243.method_24953(bomb), logicalTick, true);
            }
        }
        for (EvidenceEvent event : round.events) {
            if (event.erasedTrace) {
                component.archive(
                        event.type,
                        event.actor,
                        event.target,
                        event.position,
                        event.logicalTick,
                        true
                );
            }
        }
    }

    /**
     * Sorts highest score first, with a missing score read as 1 and ties ordered by UUID string.
     * If the top threat is already locked and another exists, the second is returned. Example:
     * with A=7, B=5 and A locked, B is returned; on the next scan with B locked, A is returned
     * again.
     */
    private static class_3222 chooseLock(class_3222 lawliet,
                                         List<class_3222> threats,
                                         RoundState round) {
        if (threats.isEmpty()) {
            return null;
        }
        threats.sort(Comparator
                .comparingInt((class_3222 player) -> round.suspicionScores.getOrDefault(player.method_5667(), 1))
                .reversed()
                .thenComparing(player -> player.method_5667().toString()));
        UUID current = LawlietComponent.KEY.get(lawliet).getLockedTarget();
        if (current != null && threats.size() > 1 && threats.getFirst().method_5667().equals(current)) {
            return threats.get(1);
        }
        return threats.getFirst();
    }

    private static List<class_3222> livingThreats(MinecraftServer server, GameWorldComponent game) {
        List<class_3222> threats = new ArrayList<>();
        // Keeps players from method_14571 who are alive in survival and count as threats.
        for (class_3222 player : server.method_3760().method_14571()) {
            if (GameFunctions.isPlayerAliveAndSurvival(player) && isThreat(player, game)) {
                threats.add(player);
            }
        }
        return threats;
    }

    private static boolean isThreat(class_1657 player, GameWorldComponent game) {
        // A threat is anyone the game lets use killer features, or anyone holding the Kira or
        // WonderOfU role.
        return game.canUseKillerFeatures(player)
                || game.isRole(player, WelberoRoles.Kira)
                || game.isRole(player, WelberoRoles.WonderOfU);
    }

    private static boolean isKira(class_1657 player, GameWorldComponent game) {
        return game.isRole(player, WelberoRoles.Kira);
    }

    /**
     * The shared path for recording evidence. The actor is credited and tracked only when known,
     * and the event is always added to the round log. Each online Lawliet archives it even when
     * dead, but gets a message only when notify is set, the actor is known and that Lawliet is
     * alive in survival.
     */
    private static void archiveForLawliets(MinecraftServer server,
                                           GameWorldComponent game,
                                           RoundState round,
                                           String type,
                                           class_3222 actor,
                                           UUID target,
                                           class_243 position,
                                           int suspicionWeight,
                                           boolean erasedTrace,
                                           boolean notify) {
        UUID actorUuid = actor == null ? null : actor.method_5667();
        long logicalTick = SubaruService.getLogicalTick(server);
        if (actorUuid != null) {
            // A weight of 0 still creates an entry of 1 for a new actor.
            round.addSuspicion(actorUuid, suspicionWeight);
            round.track(actor, logicalTick);
        }
        round.events.add(new EvidenceEvent(type, actorUuid, target, position, logicalTick, erasedTrace));
        for (UUID lawlietUuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
            class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
            if (lawliet == null) {
                continue;
            }
            LawlietComponent.KEY.get(lawliet).archive(type, actorUuid, target, position, logicalTick, erasedTrace);
            if (notify && actor != null && GameFunctions.isPlayerAliveAndSurvival(lawliet)) {
                lawliet.method_7353(
                        class_2561.method_43469(
                                "wathe.role.l.passive.deduce.detail",
                                actor.method_5476(),
                                evidenceLabel(type)
                        ).method_27692(class_124.field_1060),
                        true
                );
            }
        }
    }

    private static void refreshPrivateProfiles(MinecraftServer server,
                                               GameWorldComponent game,
                                               RoundState round) {
        for (UUID lawlietUuid : game.getAllWithRole(WelberoRoles.Lawliet)) {
            class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
            if (lawliet != null) {
                LawlietComponent.KEY.get(lawliet).replaceSuspicionScores(round.suspicionScores);
            }
        }
    }

    /**
     * For example, "death_fall" becomes "wathe.role.l.evidence.death", while "stealth" stays as
     * "wathe.role.l.evidence.stealth".
     */
    private static class_2561 evidenceLabel(String type) {
        String translationType = type != null && type.startsWith("death_") ? "death" : type;
        return class_2561.method_43471("wathe.role.l.evidence." + translationType);
    }

    private static void renderPrivateEvidence(class_3222 lawliet,
                                              RoundState round,
                                              boolean fullRefresh) {
        LawlietComponent component = LawlietComponent.KEY.get(lawliet);
        // Does nothing when there is neither a running scan nor a lock. A lock that outlives the
        // scan still gets its particles.
        if (!component.isScanActive() && component.getLockedTarget() == null) {
            return;
        }
        class_3218 world = lawliet.method_51469();
        UUID lockedUuid = component.getLockedTarget();
        class_3222 locked = lockedUuid == null
                ? null
                : lawliet.method_5682().method_3760().method_14602(lockedUuid);
        // Lock particles need the locked player online in the Lawliet's world: 10 on a full
        // refresh, 2 otherwise.
        if (locked != null && locked.method_37908() == world) {
            world.method_14166(
                    lawliet,
                    class_2398.field_29644,
                    true,
                    locked.method_23317(),
                    locked.method_23323(0.55D),
                    locked.method_23321(),
                    fullRefresh ? 10 : 2,
                    0.25D,
                    0.7D,
                    0.25D,
                    0.01D
            );
        }
        // Trails and erased traces are drawn only while a scan runs.
        if (!component.isScanActive()) {
            return;
        }
        for (UUID target : component.getScanTargets()) {
            Deque<TrailPoint> trail = round.trails.get(target);
            if (trail == null) {
                continue;
            }
            int index = 0;
            for (TrailPoint point : trail) {
                // A light pass draws indices 0, 3, 6 and so on, so a full 24-point trail shows 8
                // points.
                if (!fullRefresh && (index++ % 3 != 0)) {
                    continue;
                }
                world.method_14166(
                        lawliet,
                        class_2398.field_11207,
                        true,
                        point.position.field_1352,
                        point.position.field_1351 + 0.15D,
                        point.position.field_1350,
                        1,
                        0.04D,
                        0.04D,
                        0.04D,
                        0.0D
                );
            }
        }
        // Walks the archive newest first and draws at most 24 erased-trace entries; other entries
        // are skipped without counting toward the limit.
        List<LawlietComponent.EvidenceRecord> archive = component.getEvidenceArchive();
        int shown = 0;
        for (int i = archive.size() - 1; i >= 0 && shown < 24; i--) {
            LawlietComponent.EvidenceRecord evidence = archive.get(i);
            if (!evidence.erasedTrace()) {
                continue;
            }
            world.method_14166(
                    lawliet,
                    class_2398.field_22246,
                    true,
                    evidence.x(),
                    evidence.y() + 0.2D,
                    evidence.z(),
                    1,
                    0.08D,
                    0.08D,
                    0.08D,
                    0.0D
            );
            shown++;
        }
    }

    /**
     * Per-server round data, reached only through ROUND_STATES, and emptied by clear when a game
     * ends.
     */
    private static final class RoundState {
        /**
         * Scores have a floor of 1 and never go down within a round.
         */
        private final Map<UUID, Integer> suspicionScores = new LinkedHashMap<>();
        private final Map<UUID, Deque<TrailPoint>> trails = new LinkedHashMap<>();
        /**
         * Logical tick of each player's last stealth clue, used to space clues 120 ticks apart.
         */
        private final Map<UUID, Long> lastStealthClue = new LinkedHashMap<>();
        /**
         * Log of every evidence event this round; recoverKiraTraces replays its erasedTrace
         * entries on each scan.
         */
        private final List<EvidenceEvent> events = new ArrayList<>();
        /**
         * True while a game is active, so tickServer clears the round only once per transition.
         */
        private boolean active;
        private int rewindIndex;

        private void ensureThreat(class_3222 player) {
            suspicionScores.putIfAbsent(player.method_5667(), 1);
        }

        private void addSuspicion(UUID player, int amount) {
            if (player != null) {
                // Negative amounts count as 0. Example: no entry plus 3 gives 3, no entry plus 0
                // gives 1, and 5 plus -2 stays 5.
                suspicionScores.compute(player, (ignored, current) -> Math.max(1, (current == null ? 0 : current) + Math.max(0, amount)));
            }
        }

        /**
         * Also creates a score entry, so a tracked player always has a score.
         */
        private void track(class_3222 player, long logicalTick) {
            ensureThreat(player);
            Deque<TrailPoint> trail = trails.computeIfAbsent(player.method_5667(), ignored -> new ArrayDeque<>());
            TrailPoint last = trail.peekLast();
            if (last != null && last.logicalTick == logicalTick) {
                return;
            }
            trail.addLast(new TrailPoint(player.method_19538(), logicalTick));
            // Drops the oldest points once the deque holds more than 24.
            while (trail.size() > TRAIL_HISTORY_POINTS) {
                trail.removeFirst();
            }
        }

        /**
         * Resets every field, including the active flag, so the next active tick starts a new
         * round.
         */
        private void clear() {
            suspicionScores.clear();
            trails.clear();
            lastStealthClue.clear();
            events.clear();
            active = false;
            rewindIndex = 0;
        }
    }

    private record TrailPoint(class_243 position, long logicalTick) {
    }

    private record EvidenceEvent(String type,
                                 UUID actor,
                                 UUID target,
                                 class_243 position,
                                 long logicalTick,
                                 boolean erasedTrace) {
    }
}
