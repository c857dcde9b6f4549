/*
 * Runs the server-side Kira role: a per-tick loop tracks every online player's mood swings and
 * scheduled dust deaths, and for each living survival-mode Kira advances its component, resolves
 * planted bombs and a pending heart attack, and syncs periodically. Skill packets enter through
 * useSkill, which checks game state and mood, then dispatches by index to planting a bomb,
 * starting a heart attack, or arming dust on a target. Per-server round data (last mood,
 * volatility, death ticks) feeds heart-target choice and the dust rewind, and is wiped whenever
 * the game is not active. The dust path runs tryTriggerBitesDust, then an external queued rewind,
 * then completeBitesDust, which reschedules each recorded death relative to the rewind checkpoint.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeWorld;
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
import net.minecraft.class_3959;
import net.minecraft.server.MinecraftServer;

public final class KiraService {
    /**
     * A scheduled dust fate picks its death reason from these five at random, indexed by the
     * player's random source bounded by the array length, and names no killer.
     */
    private static final BridgeDeathReason[] RANDOM_NATIVE_DEATH_KINDS = {
            BridgeDeathReason.GENERIC,
            BridgeDeathReason.FELL_OUT_OF_TRAIN,
            BridgeDeathReason.POISON,
            BridgeDeathReason.GRENADE,
            BridgeDeathReason.BAT
    };
    /**
     * Keyed weakly by server instance, so entries need no explicit removal when a server object is
     * dropped; every access goes through computeIfAbsent, so any entry point may create the state
     * lazily.
     */
    private static final Map<MinecraftServer, RoundState> ROUND_STATES = new WeakHashMap<>();

    private KiraService() {
    }

    /**
     * Volatility and dust fate update for every online player before the role check, so non-Kira
     * players build mood history and can die from a scheduled fate. When the game is not active
     * the round data is cleared, so deaths and volatility never carry into the next round.
     */
    public static void tickServer(MinecraftServer server) {
        class_3218 world = server.method_30002();
        BridgeWorld game = AnsharBridge.require().world(world);
        RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            round.clear();
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            updateMoodVolatility(round, player);
            tickDustFate(player);
            // Component ticking, bombs and heart attacks advance only for a Kira who is alive and
            // in survival; otherwise that Kira's component is not ticked here.
            if (!game.isRole(player, AnsharRolesBridge.KIRA) || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                continue;
            }
            KiraComponent state = KiraComponent.KEY.get(player);
            state.tickKira(AnsharHooks.isInsideHostileDomain(player));
            tickBombs(player, state, game);
            tickHeartAttack(player, state);
            // Syncing on every 20th value of the player's tick counter sends state about once a
            // second instead of every tick.
            if (player.field_6012 % 20 == 0) {
                state.sync();
            }
        }
    }

    /**
     * The GamblerService check returns silently, with no tip, unlike the later gates. A mood of
     * zero or less blocks every skill. Index 0 plants a bomb at the packet's block position, 1
     * starts a heart attack on a server-chosen target, 2 arms dust on the packet's target, and any
     * other index shows the unavailable tip.
     */
    public static void useSkill(class_3222 kira, KiraAbilityC2SPacket packet) {
        if (!GamblerService.canUseTargetedAbility(kira, packet.target())) {
            return;
        }
        BridgeWorld game = AnsharBridge.require().world(kira.method_37908());
        BridgeMood mood = AnsharBridge.require().mood(kira);
        if (AnsharHooks.isFrozen(kira)
                || game.gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isRole(kira, AnsharRolesBridge.KIRA)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(kira)
                || mood.mood() <= 0.0F) {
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
     * Returns true only when the victim carries armed dust with no execution pending, the arming
     * Kira is online, and the rewind is queued. A protected carrier loses all dust state; if the
     * Kira is offline the armed dust is dropped.
     */
    public static boolean tryTriggerBitesDust(class_1657 victim) {
        if (!(victim instanceof class_3222 carrier)) {
            return false;
        }
        KiraComponent carrierState = KiraComponent.KEY.get(carrier);
        if (AnsharHooks.isProtected(carrier)) {
            carrierState.clearDustEffect();
            return false;
        }
        // tickDustFate sets the pending flag around its own kill, so a death caused there does not
        // start another rewind.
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
        // A copy is extended, so the round's own death list is untouched if queueing fails; put
        // also replaces any earlier tick recorded for the carrier.
        Map<UUID, Long> deathTicks = new LinkedHashMap<>(round.deathTicks);
        deathTicks.put(carrier.method_5667(), AnsharHooks.getLogicalTick(carrier.method_5682()));
        if (!AnsharHooks.queueBitesDustRewind(carrier.method_5682(), kiraUuid, carrier.method_5667(), deathTicks)) {
            return false;
        }
        // Armed dust is cleared only after a successful queue, so a failed queue leaves it armed
        // for a later trigger.
        carrierState.clearArmedDust();
        LawlietInvestigation.recordKillerAction(kira, "dust_triggered", carrier.method_19538(), carrier.method_5667(), 12, true);
        kira.method_7353(class_2561.method_43471("wathe.role.kira.skill_bomb3").method_27692(class_124.field_1079), true);
        return true;
    }

    /**
     * Called after the rewind with the death list built in tryTriggerBitesDust; the Kira's
     * temporal state resets, each recorded victim who is now online, alive and in survival gets a
     * fate delay, a Subaru carrier takes trauma, and the round's death ticks are emptied.
     */
    public static void completeBitesDust(MinecraftServer server, UUID kiraUuid, UUID carrierUuid, Map<UUID, Long> deathTicks, long checkpointTick) {
        class_3222 kira = server.method_3760().method_14602(kiraUuid);
        if (kira != null) {
            KiraComponent.KEY.get(kira).resetTemporalAfterDust();
            kira.method_7353(class_2561.method_43471("tip.kira.dust_triggered").method_27692(class_124.field_1079), false);
        }

        for (Map.Entry<UUID, Long> entry : deathTicks.entrySet()) {
            class_3222 target = server.method_3760().method_14602(entry.getKey());
            if (target == null || !AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
                continue;
            }
            // The delay is the recorded tick minus the checkpoint, floored at one tick: death at
            // 1200 with checkpoint 1000 gives 200; a death at 900, before the checkpoint, gives 1.
            long delay = Math.max(1L, entry.getValue() - checkpointTick);
            // Capping at Integer.MAX_VALUE keeps the int cast from wrapping to a negative delay.
            KiraComponent.KEY.get(target).scheduleDustFate(kiraUuid, (int) Math.min(Integer.MAX_VALUE, delay));
        }

        class_3222 carrier = server.method_3760().method_14602(carrierUuid);
        if (carrier != null && AnsharBridge.require().world(carrier.method_37908()).isRole(carrier, AnsharRolesBridge.SUBARU)) {
            SubaruComponent.KEY.get(carrier).applyBitesDustTrauma();
            carrier.method_7353(class_2561.method_43471("tip.kira.dust_subaru_trauma").method_27692(class_124.field_1064), true);
        }
        // Cleared so deaths recorded before this rewind cannot be replayed by a later one.
        ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState()).deathTicks.clear();
    }

    /**
     * Only eliminated server players are recorded; putIfAbsent keeps the first tick, so a repeated
     * report never moves a death later. A kill credited to a Kira also marks causality for every
     * WONDER_OF_U player.
     */
    public static void recordDeath(class_1657 victim, class_1657 killer) {
        if (!(victim instanceof class_3222 serverVictim) || !AnsharBridge.require().isPlayerEliminated(victim)) {
            return;
        }
        RoundState round = ROUND_STATES.computeIfAbsent(serverVictim.method_5682(), ignored -> new RoundState());
        round.deathTicks.putIfAbsent(victim.method_5667(), AnsharHooks.getLogicalTick(serverVictim.method_5682()));
        if (killer instanceof class_3222 serverKiller && AnsharBridge.require().world(killer.method_37908()).isRole(killer, AnsharRolesBridge.KIRA)) {
            markCausality(serverKiller);
        }
    }

    public static boolean isDustExecution(class_1657 player) {
        return KiraComponent.KEY.get(player).isDustExecutionPending();
    }

    public static boolean isKira(class_1657 player) {
        // Returns false for null instead of failing.
        return player != null && AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.KIRA);
    }

    /**
     * Removing the entry makes the next access create empty round data.
     */
    public static void resetRound(MinecraftServer server) {
        if (server != null) {
            ROUND_STATES.remove(server);
        }
    }

    /**
     * Rejects when on cooldown or without a position. The distance check compares squared
     * eye-to-center distance with the squared range, avoiding a square root: with a range of 8 the
     * limit is 64, so a block 9 away (81) fails. The raycast must hit exactly pos, so a block
     * hidden behind another cannot be chosen.
     */
    private static void useBombOne(class_3222 kira, KiraComponent state, class_2338 pos) {
        if (state.getBombOneCooldown() > 0 || pos == null) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb1_unavailable"), true);
            return;
        }
        class_243 center = class_243.method_24953(pos);
        if (kira.method_33571().method_1025(center) > AnsharBalance.KIRA_BOMB_ONE_RANGE * AnsharBalance.KIRA_BOMB_ONE_RANGE
                || kira.method_37908().method_8320(pos).method_26215()
                || !kira.method_37908().method_17742(new class_3959(kira.method_33571(), center, class_3959.class_3960.field_17559, class_3959.class_242.field_1348, kira)).method_17777().equals(pos)) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb1_target"), true);
            return;
        }

        state.plantBomb(pos);
        SixEyesPerceptionService.recordSkillRelease(kira);
        LawlietInvestigation.recordKillerAction(kira, "bomb_placed", center, null, 6, true);
        markCausality(kira);
        kira.method_7353(class_2561.method_43471("wathe.role.kira.skill_bomb1").method_27692(class_124.field_1064), true);
    }

    /**
     * Only one heart attack runs at a time: a set target blocks another use, as do a locked skill,
     * a cooldown, or reaching the use cap. The target is chosen server-side, not taken from the
     * packet.
     */
    private static void useHeartAttack(class_3222 kira, KiraComponent state) {
        if (!state.isHeartUnlocked() || state.getHeartCooldown() > 0 || state.getHeartUses() >= AnsharBalance.KIRA_HEART_MAX_USES || state.getHeartTarget() != null) {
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
        kira.method_7353(class_2561.method_43471("wathe.role.kira.skill_bomb2").method_27692(class_124.field_1077), true);
    }

    /**
     * Dust is one use per Kira. armDust is the last condition, so the target is armed only after
     * range, sight, protection and survival checks pass; a false result is reported as no target,
     * and the skill is marked used only after arming succeeds.
     */
    private static void useBitesDust(class_3222 kira, KiraComponent state, UUID targetUuid) {
        if (!state.isDustUnlocked() || state.isDustUsed() || targetUuid == null) {
            kira.method_7353(class_2561.method_43471("tip.kira.bomb3_unavailable"), true);
            return;
        }
        class_3222 target = kira.method_5682().method_3760().method_14602(targetUuid);
        if (target == null || target == kira || target.method_37908() != kira.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || AnsharHooks.isProtected(target)
                || kira.method_5858(target) > AnsharBalance.KIRA_DUST_TARGET_RANGE * AnsharBalance.KIRA_DUST_TARGET_RANGE
                || !kira.method_6057(target)
                || !KiraComponent.KEY.get(target).armDust(kira.method_5667())) {
            kira.method_7353(class_2561.method_43471("tip.kira.no_target"), true);
            return;
        }

        state.markDustUsed();
        SixEyesPerceptionService.recordSkillRelease(kira);
        LawlietInvestigation.recordKillerAction(kira, "dust_armed", target.method_19538(), target.method_5667(), 9, true);
        markCausality(kira);
        kira.method_7353(class_2561.method_43471("wathe.role.kira.skill_bomb3").method_27692(class_124.field_1079), true);
    }

    /**
     * Iterates a copy because removeBomb changes the planted list during the loop. Bombs within a
     * Gojo domain are skipped, neither triggered nor removed. Both checks use a radius of 1.35
     * blocks, compared squared (about 1.82), and take only the first matching player, so each bomb
     * fires on at most one target.
     */
    private static void tickBombs(class_3222 kira, KiraComponent state, BridgeWorld game) {
        for (class_2338 pos : new ArrayList<>(state.getPlantedBombs())) {
            class_243 center = class_243.method_24953(pos);
            if (isInsideGojoDomain(kira, center)) {
                continue;
            }
            // A Sukuna standing on the bomb inside his domain defuses it
            class_3222 sukuna = kira.method_51469()
                    .method_18766(player -> AnsharBridge.require().isPlayerAliveAndSurvival(player)
                            && game.isRole(player, AnsharRolesBridge.SUKUNA)
                            && AnsharHooks.isInsideSukunaDomain(player)
                            && player.method_19538().method_1025(center) <= 1.35 * 1.35)
                    .stream()
                    .findFirst()
                    .orElse(null);
            // Defusing removes the bomb without notifying the Kira or recording an action.
            if (sukuna != null) {
                state.removeBomb(pos);
                continue;
            }
            class_3222 target = kira.method_51469()
                    .method_18766(player -> player != kira
                            && GamblerService.canUseAbility(kira, player)
                            && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                            && !AnsharHooks.isProtected(player)
                            && !game.canUseKillerFeatures(player)
                            && player.method_19538().method_1025(center) <= 1.35 * 1.35)
                    .stream()
                    .findFirst()
                    .orElse(null);
            if (target == null) {
                continue;
            }

            BridgeMood mood = AnsharBridge.require().mood(target);
            target.method_6092(new class_1293(class_1294.field_5909, 40, 0));
            kira.method_7353(class_2561.method_43471("tip.kira.trap_triggered"), true);
            // Mood drops by 0.30 and is clamped at zero, so 0.25 becomes 0 rather than negative.
            mood.setMood(Math.max(0.0F, mood.mood() - 0.30F));
            // Lawlit targets still take the first effect and the mood loss, but skip the two
            // 2-second effects.
            if (!game.isRole(target, AnsharRolesBridge.LAWLIT)) {
                target.method_6092(new class_1293(class_1294.field_5916, AnsharBalance.secondsToTicks(2), 0, false, false, true));
                target.method_6092(new class_1293(class_1294.field_38092, AnsharBalance.secondsToTicks(2), 0, false, false, true));
            }
            LawlietInvestigation.recordKillerAction(kira, "bomb_triggered", center, target.method_5667(), 8, true);
            state.removeBomb(pos);
        }
    }

    /**
     * True when any Gojo with positive domain ticks stands within the domain radius of pos,
     * measured from that Gojo's position with squared distances.
     */
    private static boolean isInsideGojoDomain(class_3222 kira, class_243 pos) {
        BridgeWorld game = AnsharBridge.require().world(kira.method_37908());
        double radiusSquared = AnsharBalance.GOJO_DOMAIN_RADIUS * AnsharBalance.GOJO_DOMAIN_RADIUS;
        for (class_3222 player : kira.method_51469().method_18766(candidate ->
                game.isRole(candidate, AnsharRolesBridge.GOJO)
                        && JujutsuPlayerComponent.KEY.get(candidate).getDomainTicks() > 0)) {
            if (player.method_19538().method_1025(pos) <= radiusSquared) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing, dead, non-survival or protected target cancels the attack with no effect. While
     * heart ticks remain it waits; at zero it resolves once: mood below 0.20 kills the target
     * credited to Kira, otherwise mood drops by 0.35, so 0.5 becomes 0.15.
     */
    private static void tickHeartAttack(class_3222 kira, KiraComponent state) {
        UUID targetUuid = state.getHeartTarget();
        if (targetUuid == null) {
            return;
        }
        class_3222 target = kira.method_5682().method_3760().method_14602(targetUuid);
        if (target == null || !AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
            state.clearHeartAttack();
            return;
        }
        if (AnsharHooks.isProtected(target)) {
            state.clearHeartAttack();
            return;
        }
        if (state.getHeartTicks() > 0) {
            return;
        }

        // Cleared before resolving so the same attack cannot resolve twice.
        state.clearHeartAttack();
        BridgeWorld game = AnsharBridge.require().world(target.method_37908());
        LawlietInvestigation.recordKillerAction(kira, "heart_resolved", target.method_19538(), target.method_5667(), 8, true);
        BridgeMood mood = AnsharBridge.require().mood(target);
        if (mood.mood() < 0.20F) {
            AnsharBridge.require().killPlayer(target, false, kira, AnsharBridge.require().deathReason(BridgeDeathReason.GRENADE));
        } else {
            mood.setMood(Math.max(0.0F, mood.mood() - 0.35F));
            if (!game.isRole(target, AnsharRolesBridge.LAWLIT)) {
                target.method_6021();
                target.method_7346();
                BridgeAbility ability = AnsharBridge.require().ability(target);
                // Max keeps a longer existing cooldown; the cooldown is only ever raised to five
                // seconds, never shortened.
                ability.setCooldown(Math.max(ability.cooldown(), AnsharBalance.secondsToTicks(5)));
            }
        }
        markCausality(kira);
    }

    /**
     * Protection wipes all dust state, but only when some is set. Otherwise the fate counts down,
     * syncing about once a second, and at zero kills the player with a random reason and no
     * killer.
     */
    private static void tickDustFate(class_3222 player) {
        KiraComponent state = KiraComponent.KEY.get(player);
        if (AnsharHooks.isProtected(player)) {
            if (state.getDustSource() != null || state.getDustFateTicks() > 0 || state.isDustExecutionPending()) {
                state.clearDustEffect();
            }
            return;
        }
        if (state.getDustFateTicks() <= 0 || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
            return;
        }
        state.tickDustFate();
        if (state.getDustFateTicks() > 0) {
            if (player.field_6012 % 20 == 0) {
                state.sync();
            }
            return;
        }
        // Begin and finish bracket the kill so isDustExecution reports true while killPlayer runs.
        state.beginDustExecution();
        class_2960 reason = AnsharBridge.require().deathReason(RANDOM_NATIVE_DEATH_KINDS[player.method_59922().method_43048(RANDOM_NATIVE_DEATH_KINDS.length)]);
        AnsharBridge.require().killPlayer(player, false, null, reason);
        state.finishDustExecution();
    }

    /**
     * Scores each eligible player as volatility times 3 plus one minus mood and takes the highest:
     * volatility 0.2 with mood 0.5 scores 0.6 + 0.5 = 1.1, beating a steady player at mood 0.1
     * scoring 0.9. Players with no volatility entry score on mood alone; returns null when nobody
     * qualifies.
     */
    private static class_3222 selectHeartTarget(class_3222 kira) {
        RoundState round = ROUND_STATES.computeIfAbsent(kira.method_5682(), ignored -> new RoundState());
        BridgeWorld game = AnsharBridge.require().world(kira.method_37908());
        // Prefer players whose mood swings a lot and who are already low
        return kira.method_51469()
                .method_18766(player -> player != kira
                        && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                        && !game.canUseKillerFeatures(player)
                        && !SpringtrapService.isProtectedVictim(player))
                .stream()
                .max(Comparator.comparingDouble(player -> {
                    float volatility = round.volatility.getOrDefault(player.method_5667(), 0.0F);
                    return volatility * 3.0F + (1.0F - AnsharBridge.require().mood(player).mood());
                }))
                .orElse(null);
    }

    /**
     * Volatility decays by 0.92 each tick and adds the absolute mood change since the last tick:
     * old 0.5 with mood 0.6 to 0.4 gives 0.46 + 0.2 = 0.66. A first sighting adds zero, and a
     * steady mood decays toward zero.
     */
    private static void updateMoodVolatility(RoundState round, class_3222 player) {
        float mood = AnsharBridge.require().mood(player).mood();
        Float previous = round.lastMood.put(player.method_5667(), mood);
        float old = round.volatility.getOrDefault(player.method_5667(), 0.0F);
        float delta = previous == null ? 0.0F : Math.abs(previous - mood);
        round.volatility.put(player.method_5667(), old * 0.92F + delta);
    }

    /**
     * Marks the Kira for each player holding the WONDER_OF_U role in the Kira's world.
     */
    private static void markCausality(class_3222 kira) {
        BridgeWorld game = AnsharBridge.require().world(kira.method_37908());
        for (UUID wonderUuid : game.getAllWithRole(AnsharRolesBridge.WONDER_OF_U)) {
            AnsharHooks.markWonderPlayer(kira, wonderUuid);
        }
    }

    /**
     * Per-server round data: each player's mood on the previous tick, the decayed volatility
     * score, and the logical tick of each elimination.
     */
    private static final class RoundState {
        private final Map<UUID, Float> lastMood = new LinkedHashMap<>();
        private final Map<UUID, Float> volatility = new LinkedHashMap<>();
        private final Map<UUID, Long> deathTicks = new LinkedHashMap<>();

        private void clear() {
            lastMood.clear();
            volatility.clear();
            deathTicks.clear();
        }
    }
}
