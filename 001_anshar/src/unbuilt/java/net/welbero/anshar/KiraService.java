/*
 * Runs the server-side logic for the Kira role. A per-server tick tracks mood volatility and
 * counts down dust fates for every online player, then resolves bombs and heart attacks for each
 * living Kira, while useSkill turns client requests into one of three skills. The third skill arms
 * dust on a target. When that carrier triggers it, tryTriggerBitesDust passes a snapshot of
 * recorded death ticks to SubaruService for a rewind, and completeBitesDust later uses a
 * checkpoint tick to schedule each recorded, still-living player to die again after the same
 * offset. Round data lives in a RoundState per server; it is wiped while no game is active and
 * dropped by resetRound.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.network.KiraAbilityC2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.agmas.noellesroles.AbilityPlayerComponent;

public final class KiraService {
    /**
     * tickDustFate picks one of these uniformly at random, so a dust death is recorded with an
     * ordinary cause and no killer.
     */
    private static final class_2960[] RANDOM_NATIVE_DEATHS = {
            GameConstants.DeathReasons.GENERIC,
            GameConstants.DeathReasons.FELL_OUT_OF_TRAIN,
            GameConstants.DeathReasons.POISON,
            GameConstants.DeathReasons.GRENADE,
            GameConstants.DeathReasons.BAT
    };
    /**
     * Weak keys let a stopped server's entry be collected. Every read goes through
     * computeIfAbsent, so a missing entry is created empty on demand rather than returning null.
     */
    private static final Map<MinecraftServer, RoundState> ROUND_STATES = new WeakHashMap<>();

    private KiraService() {
    }

    /**
     * Volatility and dust fate are updated for every online player before the role check, because
     * any player can carry a dust fate or become a heart-attack target. Only living Kira players
     * then advance their component, bombs and heart attack, with the hostile-domain flag passed to
     * tickKira.
     */
    public static void tickServer(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(overworld);
        RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
        // Clearing on every inactive tick guarantees that death ticks and volatility from one
        // round never leak into the next.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            round.clear();
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            updateMoodVolatility(round, player);
            tickDustFate(player);
            if (!game.isRole(player, WelberoRoles.Kira) || !GameFunctions.isPlayerAliveAndSurvival(player)) {
                continue;
            }
            KiraComponent state = KiraComponent.KEY.get(player);
            state.tickKira(JujutsuService.isInsideHostileDomain(player));
            tickBombs(player, state, game);
            tickHeartAttack(player, state);
            // Syncs on every 20th tick of the player's age rather than every tick.
            if (player.field_6012 % 20 == 0) {
                state.sync();
            }
        }
    }

    /**
     * All three skills share one gate: not frozen, game active, Kira role, alive in survival, and
     * mood above zero, so a Kira at mood 0 can use nothing. Indexes 0, 1 and 2 select bomb, heart
     * attack and bites dust; any other index only shows the unavailable tip.
     */
    public static void useSkill(class_3222 kira, KiraAbilityC2SPacket packet) {
        GameWorldComponent game = GameWorldComponent.KEY.get(kira.method_37908());
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(kira);
        if (RegulusService.isFrozen(kira)
                || game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(kira, WelberoRoles.Kira)
                || !GameFunctions.isPlayerAliveAndSurvival(kira)
                || mood.getMood() <= 0F) {
            kira.method_7353(class_2561.method_43471("tip.kira.unavailable"), true);
            return;
        }
        KiraComponent state = KiraComponent.KEY.get(kira);
        switch (packet.skill()) {
            case 0 -> useBombOne(kira, state, packet.blockPos());
            case 1 -> useHeartAttack(kira, state);
            case 2 -> useBitesDust(kira, state, packet.target());
            default -> kira.method_7353(class_2561.method_43471("tip.kira.unavailable"), true);
        }
    }

    /**
     * Returns true only when the rewind was actually queued. A protected carrier loses the dust
     * effect entirely, and an offline Kira makes the carrier lose only the armed dust. The round's
     * death ticks are copied before the carrier's current tick is added, so a refused queue leaves
     * round state untouched. Insertion order is kept, and a carrier who is already recorded keeps
     * its position but gets the newer tick.
     */
    public static boolean tryTriggerBitesDust(class_1657 victim) {
        if (!(victim instanceof class_3222 carrier)) {
            return false;
        }
        KiraComponent carrierState = KiraComponent.KEY.get(carrier);
        if (RegulusService.isProtected(carrier)) {
            carrierState.clearDustEffect();
            return false;
        }
        // Refusing while an execution is pending keeps a death caused by a dust execution from
        // starting another rewind.
        if (!carrierState.hasArmedDust() || carrierState.isDustExecutionPending()) {
            return false;
        }
        UUID kiraUuid = carrierState.getDustSource();
        class_3222 kira = carrier.method_5682().method_3760().method_14602(kiraUuid);
        if (kira == null) {
            carrierState.clearArmedDust();
            return false;
        }
        RoundState round = ROUND_STATES.computeIfAbsent(carrier.method_5682(), ignored -> new RoundState());
        Map<UUID, Long> deathTicks = new LinkedHashMap<>(round.deathTicks);
        deathTicks.put(carrier.method_5667(), SubaruService.getLogicalTick(carrier.method_5682()));
        if (!SubaruService.queueBitesDustRewind(carrier.method_5682(), kiraUuid, carrier.method_5667(), deathTicks)) {
            return false;
        }
        // The dust is disarmed only after a successful queue, so a refused rewind leaves it armed
        // for a later trigger.
        carrierState.clearArmedDust();
        LawlietInvestigation.recordKillerAction(kira, "dust_triggered", carrier.method_19538(), carrier.method_5667(), 12, true);
        kira.method_7353(
                class_2561.method_43471("wathe.role.kira.skill_bomb3").method_27692(class_124.field_1079),
                true
        );
        return true;
    }

    /**
     * Kira's temporal state is reset and Kira is notified even if no target remains. Each recorded
     * player who is online and alive gets a fate delay equal to the death tick minus the
     * checkpoint, with a floor of 1. For example, death tick 1250 with checkpoint 1000 gives 250,
     * while a tick at or before the checkpoint gives the minimum of 1. Large delays are clamped to
     * the int range. A carrier holding the Subaru role gets trauma, and the death ticks are
     * cleared at the end so the next cycle starts empty.
     */
    public static void completeBitesDust(
            MinecraftServer server,
            UUID kiraUuid,
            UUID carrierUuid,
            Map<UUID, Long> deathTicks,
            long checkpointTick
    ) {
        class_3222 kira = server.method_3760().method_14602(kiraUuid);
        if (kira != null) {
            KiraComponent.KEY.get(kira).resetTemporalAfterDust();
            kira.method_7353(
                    class_2561.method_43471("tip.kira.dust_triggered").method_27692(class_124.field_1079),
                    false
            );
        }

        for (Map.Entry<UUID, Long> entry : deathTicks.entrySet()) {
            class_3222 target = server.method_3760().method_14602(entry.getKey());
            if (target == null || !GameFunctions.isPlayerAliveAndSurvival(target)) {
                continue;
            }
            long delay = Math.max(1L, entry.getValue() - checkpointTick);
            KiraComponent.KEY.get(target).scheduleDustFate(kiraUuid, (int) Math.min(Integer.MAX_VALUE, delay));
        }

        class_3222 carrier = server.method_3760().method_14602(carrierUuid);
        if (carrier != null && GameWorldComponent.KEY.get(carrier.method_37908()).isRole(carrier, WelberoRoles.Subaru)) {
            SubaruComponent.KEY.get(carrier).applyBitesDustTrauma();
            carrier.method_7353(
                    class_2561.method_43471("tip.kira.dust_subaru_trauma").method_27692(class_124.field_1064),
                    true
            );
        }
        ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState()).deathTicks.clear();
    }

    /**
     * Only eliminated server players are recorded. putIfAbsent keeps the first death tick if the
     * method runs twice for the same player. A kill credited to a Kira also marks causality for
     * WonderOfU players.
     */
    public static void recordDeath(class_1657 victim, class_1657 killer) {
        if (!(victim instanceof class_3222 serverVictim) || !GameFunctions.isPlayerEliminated(victim)) {
            return;
        }
        RoundState round = ROUND_STATES.computeIfAbsent(serverVictim.method_5682(), ignored -> new RoundState());
        round.deathTicks.putIfAbsent(victim.method_5667(), SubaruService.getLogicalTick(serverVictim.method_5682()));
        if (killer instanceof class_3222 serverKiller
                && GameWorldComponent.KEY.get(killer.method_37908()).isRole(killer, WelberoRoles.Kira)) {
            markCausality(serverKiller);
        }
    }

    /**
     * True between beginDustExecution and finishDustExecution in tickDustFate, so code reached
     * during that kill can recognise a dust death.
     */
    public static boolean isDustExecution(class_1657 player) {
        return KiraComponent.KEY.get(player).isDustExecutionPending();
    }

    public static boolean isKira(class_1657 player) {
        return player != null
                && GameWorldComponent.KEY.get(player.method_37908()).isRole(player, WelberoRoles.Kira);
    }

    /**
     * A null server is ignored. After removal, the next access recreates an empty RoundState.
     */
    public static void resetRound(MinecraftServer server) {
        if (server != null) {
            ROUND_STATES.remove(server);
        }
    }

    /**
     * Fails on cooldown or a null position. The target block's center must be within a squared
     * distance of 30.25 (5.5 blocks), and its block state must not be air. Planting also marks
     * causality and records a Lawliet investigation action.
     */
    private static void useBombOne(class_3222 kira, KiraComponent state, class_2338 pos) {
        if (state.getBombOneCooldown() > 0 || pos == null) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb1_unavailable"), true);
            return;
        }
        class_243 center = class_243.method_24953(pos);
        if (kira.method_33571().method_1025(center) > 30.25 || kira.method_37908().method_8320(pos).method_26215()) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb1_target"), true);
            return;
        }
        state.plantBomb(pos);
        SixEyesPerceptionService.recordSkillRelease(kira);
        LawlietInvestigation.recordKillerAction(kira, "bomb_placed", center, null, 6, true);
        markCausality(kira);
        kira.method_7353(
                class_2561.method_43471("wathe.role.kira.skill_bomb1").method_27692(class_124.field_1064),
                true
        );
    }

    /**
     * Requires the skill to be unlocked, no cooldown, fewer than 3 uses, and no heart attack
     * already in progress. The target is chosen automatically by selectHeartTarget, not by the
     * packet.
     */
    private static void useHeartAttack(class_3222 kira, KiraComponent state) {
        if (!state.isHeartUnlocked() || state.getHeartCooldown() > 0 || state.getHeartUses() >= 3 || state.getHeartTarget() != null) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb2_unavailable"), true);
            return;
        }
        class_3222 target = selectHeartTarget(kira);
        if (target == null) {
            kira.method_7353(class_2561.method_43471("tip.kira.no_target"), true);
            return;
        }
        state.startHeartAttack(target.method_5667());
        SixEyesPerceptionService.recordSkillRelease(kira);
        LawlietInvestigation.recordKillerAction(kira, "heart_attack", target.method_19538(), target.method_5667(), 7, true);
        markCausality(kira);
        kira.method_7353(
                class_2561.method_43471("wathe.role.kira.skill_bomb2").method_27692(class_124.field_1077),
                true
        );
    }

    /**
     * Usable once, and marked used only after success. The target must be another living survival
     * player in the same world, unprotected, within a squared distance of 64 (8 blocks) and
     * visible to Kira. armDust is checked last, so it only runs when every other condition passes,
     * and it can still refuse.
     */
    private static void useBitesDust(class_3222 kira, KiraComponent state, UUID targetUuid) {
        if (!state.isDustUnlocked() || state.isDustUsed() || targetUuid == null) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb3_unavailable"), true);
            return;
        }
        class_3222 target = kira.method_5682().method_3760().method_14602(targetUuid);
        if (target == null || target == kira || target.method_37908() != kira.method_37908()
                || !GameFunctions.isPlayerAliveAndSurvival(target) || RegulusService.isProtected(target) || kira.method_5858(target) > 64.0
                || !kira.method_6057(target)
                || !KiraComponent.KEY.get(target).armDust(kira.method_5667())) {
            kira.method_7353(class_2561.method_43471("tip.kira.no_target"), true);
            return;
        }
        state.markDustUsed();
        SixEyesPerceptionService.recordSkillRelease(kira);
        LawlietInvestigation.recordKillerAction(kira, "dust_armed", target.method_19538(), target.method_5667(), 9, true);
        markCausality(kira);
        kira.method_7353(
                class_2561.method_43471("wathe.role.kira.skill_bomb3").method_27692(class_124.field_1079),
                true
        );
    }

    /**
     * Iterates over a copy because removeBomb changes the planted list. A bomb inside an active
     * Gojo domain is skipped and stays planted. A living Sukuna inside their domain within a
     * squared distance of 1.8225 (1.35 blocks) removes the bomb harmlessly. Otherwise the first
     * living, unprotected non-killer within that range triggers it, losing 0.45 mood with a floor
     * of 0 (for example, 0.3 becomes 0). Each bomb affects at most one player, and a Lawliet
     * target avoids the two status effects.
     */
    private static void tickBombs(class_3222 kira, KiraComponent state, GameWorldComponent game) {
        for (class_2338 pos : new ArrayList<>(state.getPlantedBombs())) {
            class_243 center = class_243.method_24953(pos);
            if (isInsideGojoDomain(kira, center)) {
                continue;
            }
            class_3222 sukuna = kira.method_51469().method_18766(player -> GameFunctions.isPlayerAliveAndSurvival(player)
                            && game.isRole(player, WelberoRoles.Sukuna)
                            && JujutsuService.isInsideSukunaDomain(player)
                            && player.method_19538().method_1025(center) <= 1.8225000000000002D)
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (sukuna != null) {
                state.removeBomb(pos);
                continue;
            }
            class_3222 target = kira.method_51469().method_18766(player -> player != kira
                            && GameFunctions.isPlayerAliveAndSurvival(player)
                            && !RegulusService.isProtected(player)
                            && !game.canUseKillerFeatures(player)
                            && player.method_19538().method_1025(center) <= 1.8225000000000002D)
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (target == null) {
                continue;
            }
            PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(target);
            mood.setMood(Math.max(0F, mood.getMood() - 0.45F));
            if (!game.isRole(target, WelberoRoles.Lawliet)) {
                target.method_6092(new class_1293(class_1294.field_5916, AnsharBalance.secondsToTicks(4), 0, false, false, true));
                target.method_6092(new class_1293(class_1294.field_38092, AnsharBalance.secondsToTicks(4), 0, false, false, true));
            }
            LawlietInvestigation.recordKillerAction(kira, "bomb_triggered", center, target.method_5667(), 8, true);
            state.removeBomb(pos);
        }
    }

    /**
     * Checks every Gojo with remaining domain ticks. A point within 8 blocks (squared distance 64)
     * of any of them counts as inside.
     */
    private static boolean isInsideGojoDomain(class_3222 kira, class_243 position) {
        GameWorldComponent game = GameWorldComponent.KEY.get(kira.method_37908());
        double radiusSquared = 64D;
        for (class_3222 player : kira.method_51469().method_18766(candidate -> game.isRole(candidate, WelberoRoles.Gojo)
                && JujutsuPlayerComponent.KEY.get(candidate).getDomainTicks() > 0)) {
            if (player.method_19538().method_1025(position) <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * The attack is dropped if the target is offline, dead or protected, and it waits while the
     * heart tick counter is positive. On resolution, mood below 0.3 kills the target with the
     * grenade reason, credited to Kira. Otherwise the target loses 0.6 mood with a floor of 0 (0.9
     * becomes 0.3), and a non-Lawliet target also gets an ability cooldown of at least 5 seconds,
     * without shortening a longer one.
     */
    private static void tickHeartAttack(class_3222 kira, KiraComponent state) {
        UUID targetUuid = state.getHeartTarget();
        if (targetUuid == null) {
            return;
        }
        class_3222 target = kira.method_5682().method_3760().method_14602(targetUuid);
        if (target == null || !GameFunctions.isPlayerAliveAndSurvival(target)) {
            state.clearHeartAttack();
            return;
        }
        if (RegulusService.isProtected(target)) {
            state.clearHeartAttack();
            return;
        }
        if (state.getHeartTicks() > 0) {
            return;
        }
        // Clearing before the outcome means each heart attack resolves exactly once.
        state.clearHeartAttack();
        GameWorldComponent game = GameWorldComponent.KEY.get(target.method_37908());
        LawlietInvestigation.recordKillerAction(kira, "heart_resolved", target.method_19538(), target.method_5667(), 8, true);
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(target);
        if (mood.getMood() < 0.3F) {
            GameFunctions.killPlayer(target, false, kira, GameConstants.DeathReasons.GRENADE);
        } else {
            mood.setMood(Math.max(0F, mood.getMood() - 0.6F));
            if (!game.isRole(target, WelberoRoles.Lawliet)) {
                target.method_6021();
                target.method_7346();
                AbilityPlayerComponent ability = AbilityPlayerComponent.KEY.get(target);
                ability.setCooldown(Math.max(ability.cooldown, AnsharBalance.secondsToTicks(5)));
            }
        }
        markCausality(kira);
    }

    /**
     * Protection erases any dust state, even in the middle of a countdown. While the counter stays
     * positive, the state syncs on every 20th tick. When it reaches zero, the kill runs between
     * beginDustExecution and finishDustExecution, with no killer and a random reason.
     */
    private static void tickDustFate(class_3222 player) {
        KiraComponent state = KiraComponent.KEY.get(player);
        if (RegulusService.isProtected(player)) {
            if (state.getDustSource() != null || state.getDustFateTicks() > 0 || state.isDustExecutionPending()) {
                state.clearDustEffect();
            }
            return;
        }
        if (state.getDustFateTicks() <= 0 || !GameFunctions.isPlayerAliveAndSurvival(player)) {
            return;
        }
        state.tickDustFate();
        if (state.getDustFateTicks() > 0) {
            if (player.field_6012 % 20 == 0) {
                state.sync();
            }
            return;
        }
        state.beginDustExecution();
        class_2960 reason = RANDOM_NATIVE_DEATHS[player.method_59922().method_43048(RANDOM_NATIVE_DEATHS.length)];
        GameFunctions.killPlayer(player, false, null, reason);
        state.finishDustExecution();
    }

    /**
     * Scores each living non-killer as volatility × 3 + (1 − mood) and picks the highest. For
     * example, volatility 0.1 and mood 0.6 scores 0.7, while volatility 0 and mood 0.2 scores 0.8
     * and wins. Players with no volatility entry count as 0, and the method returns null when
     * there is no candidate.
     */
    private static class_3222 selectHeartTarget(class_3222 kira) {
        RoundState round = ROUND_STATES.computeIfAbsent(kira.method_5682(), ignored -> new RoundState());
        GameWorldComponent game = GameWorldComponent.KEY.get(kira.method_37908());
        return kira.method_51469().method_18766(player -> player != kira
                        && GameFunctions.isPlayerAliveAndSurvival(player)
                        && !game.canUseKillerFeatures(player))
                .stream()
                .max(Comparator.comparingDouble(player -> {
                    float volatility = round.volatility.getOrDefault(player.method_5667(), 0F);
                    return volatility * 3F + (1F - PlayerMoodComponent.KEY.get(player).getMood());
                }))
                .orElse(null);
    }

    /**
     * Volatility decays by a factor of 0.92 each tick and adds the absolute mood change since the
     * previous tick. For example, old 0.5 with mood moving from 0.7 to 0.6 gives 0.46 + 0.1 =
     * 0.56. A player's first sample adds 0, and a steady mood decays toward 0.
     */
    private static void updateMoodVolatility(RoundState round, class_3222 player) {
        float mood = PlayerMoodComponent.KEY.get(player).getMood();
        Float previous = round.lastMood.put(player.method_5667(), mood);
        float old = round.volatility.getOrDefault(player.method_5667(), 0F);
        float delta = previous == null ? 0F : Math.abs(previous - mood);
        round.volatility.put(player.method_5667(), old * 0.92F + delta);
    }

    /**
     * Marks this Kira for every player holding the WonderOfU role.
     */
    private static void markCausality(class_3222 kira) {
        GameWorldComponent game = GameWorldComponent.KEY.get(kira.method_37908());
        for (UUID wonderUuid : game.getAllWithRole(WelberoRoles.WonderOfU)) {
            WonderOfUService.markPlayer(kira, wonderUuid);
        }
    }

    /**
     * Per-server round data, with all three maps keyed by player UUID.
     */
    private static final class RoundState {
        private final Map<UUID, Float> lastMood = new LinkedHashMap<>();
        private final Map<UUID, Float> volatility = new LinkedHashMap<>();
        /**
         * Elimination tick per player in death order. It is read by tryTriggerBitesDust and
         * cleared by completeBitesDust.
         */
        private final Map<UUID, Long> deathTicks = new LinkedHashMap<>();

        private void clear() {
            this.lastMood.clear();
            this.volatility.clear();
            this.deathTicks.clear();
        }
    }
}
