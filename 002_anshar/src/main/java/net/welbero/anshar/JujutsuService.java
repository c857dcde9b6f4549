/*
 * Runs the Gojo and Sukuna jujutsu abilities and their per-tick effects on the server. useSkill
 * checks round state, liveness, freezing, silencing and role, then hands the request to a Gojo or
 * Sukuna skill. Each skill picks targets with findLookTarget or nearby, applies pushes, status
 * changes and control, and writes a cooldown into the caster's JujutsuPlayerComponent slots 0 to
 * 4. tickServer runs each server tick over all players: it drops domain and control state when the
 * round is not live, runs role passives and domain auras, snaps locked players back, advances
 * timers and syncs every 20 ticks. Domain clashes cancel both domains and push the casters apart,
 * and the public predicates let other code ask about domains and locks.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4081;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class JujutsuService {
    /**
     * Skill ids passed to useSkill; they also serve as cooldown slot indices in
     * JujutsuPlayerComponent, and both roles share slot 2 for their domains. Sukuna sends BLUE and
     * PURPLE to fire Kai and Hachi, whose cooldowns sit in slots 3 and 4.
     */
    public static final int BLUE = 0;
    public static final int PURPLE = 1;
    public static final int DOMAIN = 2;
    public static final int KAI = 3;
    public static final int HACHI = 4;

    private JujutsuService() {
    }

    /**
     * Calls reset() on the player's jujutsu component so a newly assigned role starts from a fresh
     * state.
     */
    public static void initializeRole(class_3222 player) {
        JujutsuPlayerComponent.KEY.get(player).reset();
    }

    /**
     * Returns true only when a skill actually fired. Checks run in order: the gambler gate with no
     * target, then a live round, then the caster alive and in survival, then not frozen, then no
     * finale pending, then not silenced. Only the silenced case sends an action-bar tip. A player
     * with neither role, or an id outside 0 to 2 on the normal path, gets false.
     */
    public static boolean useSkill(class_3222 player, int skill) {
        if (!GamblerService.canUseAbility(player, null)) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (!isRoundActive(player) || !AnsharBridge.require().isPlayerAliveAndSurvival(player) || AnsharHooks.isFrozen(player) || AnsharHooks.isFinalePending(player)) {
            return false;
        }
        if (JujutsuPlayerComponent.KEY.get(player).isSilenced()) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.silenced"), true);
            return false;
        }
        if (game.isRole(player, AnsharRolesBridge.GOJO)) {
            // While linkage is active and a cast hook is registered, Gojo's Blue and Purple go to
            // the external hook instead of the local handlers. DOMAIN skips this branch and always
            // uses the local domain.
            if (JujutsuPlayerComponent.KEY.get(player).isLinkageActive() && AnsharHooks.CAST_GOJO_ABILITY != null && skill != DOMAIN) {
                // Blue uses slot 0 and any other id uses slot 1. Ids 3 and 4 are then rejected, so
                // only Blue and Purple reach the hook.
                int abilityIndex = skill == BLUE ? 0 : 1;
                if (skill != BLUE && skill != PURPLE) {
                    return false;
                }
                JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
                if (state.getCooldown(abilityIndex) > 0) {
                    return false;
                }
                // The cooldown is written only when the hook reports success, so a failed hook
                // cast leaves the skill ready.
                if (AnsharHooks.castGojoAbility(player, skill)) {
                    state.setCooldown(abilityIndex, cooldownTicks(player, abilityIndex == 0
                            ? AnsharBalance.GOJO_BLUE_COOLDOWN_SECONDS
                            : AnsharBalance.GOJO_PURPLE_COOLDOWN_SECONDS));
                    SixEyesPerceptionService.recordSkillRelease(player);
                    return true;
                }
                return false;
            }
            if (skill == BLUE) return useBlue(player);
            if (skill == PURPLE) return usePurple(player);
            if (skill == DOMAIN) return useDomain(player, true);
        } else if (game.isRole(player, AnsharRolesBridge.SUKUNA)) {
            if (skill == BLUE) return useKai(player);
            if (skill == PURPLE) return useHachi(player);
            if (skill == DOMAIN) return useDomain(player, false);
        }
        return false;
    }

    /**
     * Gojo's Blue pulls the looked-at player toward Gojo, or pushes them away while Gojo sneaks,
     * and adds to their domain cooldown. It returns false with no effects when on cooldown or when
     * nothing is targeted.
     */
    private static boolean useBlue(class_3222 player) {
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        if (state.getCooldown(0) > 0) {
            return false;
        }
        class_3222 target = findLookTarget(player, AnsharBalance.GOJO_BLUE_RANGE);
        if (target == null) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return false;
        }
        boolean showdown = isShowdown(player);
        // Vector from the target to the caster, reversed at the next step when sneaking.
        class_243 toward = player.method_19538().method_1020(target.method_19538());
        if (player.method_5715()) {
            toward = toward.method_22882();
        }
        // Speed is capped by the actual gap so a close target is not flung past the caster.
        // Outside showdown, a target 10 blocks away gets a velocity of length 2.0 and one 1.5
        // blocks away gets 1.5.
        double distance = showdown ? 3.0 : 2.0;
        // A zero-length vector cannot be normalised, so a target at the caster's exact position is
        // left unmoved.
        if (toward.method_1027() > 1.0E-6) {
            target.method_18799(toward.method_1029().method_1021(Math.min(distance, toward.method_1033())));
            // Flags the velocity change so it reaches the client.
            target.field_6037 = true;
        }
        JujutsuPlayerComponent targetState = JujutsuPlayerComponent.KEY.get(target);
        // Adds 60 ticks (40 in showdown) to the target's domain cooldown in slot 2, stacking on
        // what remains: 100 left becomes 160.
        targetState.setCooldown(2, targetState.getCooldown(2) + (showdown ? 40 : 60));
        // Showdown strips two beneficial effects instead of one.
        stripBeneficial(target, showdown ? 2 : 1, false);
        state.setCooldown(0, cooldownTicks(player, AnsharBalance.GOJO_BLUE_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(player);
        particles(player.method_51469(), target.method_19538(), false);
        if (showdown) {
            AnsharHooks.notifySkillSound(player.method_5682());
        }
        return true;
    }

    /**
     * Gojo's Purple is an area burst around Gojo whose radius grows by 2 in showdown. Innocents
     * inside are helped, not hit. Everyone else is knocked outward, has 60 ticks added to their
     * domain cooldown and loses beneficial effects.
     */
    private static boolean usePurple(class_3222 player) {
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        if (state.getCooldown(1) > 0) {
            return false;
        }
        boolean showdown = isShowdown(player);
        double radius = AnsharBalance.GOJO_PURPLE_RADIUS + (showdown ? 2.0 : 0.0);
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        for (class_3222 target : nearby(player, radius)) {
            // Innocent players lose one harmful effect and any live calamity in their WonderOfU
            // component, and skip the knockback.
            if (game.isInnocent(target)) {
                cleanseHarmful(target, 1);
                AnsharHooks.clearLiveCalamity(target, WonderOfUComponent.KEY.get(target), true);
                continue;
            }
            // Points from the caster to the target, so the push is outward at a fixed 2.0, or 3.0
            // in showdown, whatever the distance.
            class_243 away = target.method_19538().method_1020(player.method_19538());
            if (away.method_1027() > 1.0E-6) {
                target.method_18799(away.method_1029().method_1021(showdown ? 3.0 : 2.0));
                target.field_6037 = true;
            }
            JujutsuPlayerComponent targetState = JujutsuPlayerComponent.KEY.get(target);
            targetState.setCooldown(2, targetState.getCooldown(2) + 60);
            stripBeneficial(target, showdown ? 2 : 1, false);
        }
        state.setCooldown(1, cooldownTicks(player, AnsharBalance.GOJO_PURPLE_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(player);
        if (showdown) {
            // The reduction comes after setCooldown, so in showdown the stored cooldown is the
            // normal one minus 200 ticks; how a result below zero is handled is up to
            // reduceCooldown.
            state.reduceCooldown(1, 200);
        }
        particles(player.method_51469(), player.method_19538(), false);
        if (showdown) {
            AnsharHooks.notifySkillSound(player.method_5682());
        }
        return true;
    }

    /**
     * Sukuna's Kai spends a charge to slow the looked-at player, add 20 ticks to their domain
     * cooldown and strip one defensive buff. With linkage active it also deals 7 damage.
     */
    private static boolean useKai(class_3222 player) {
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        // Charges are checked before the target search so an empty supply costs nothing. The
        // result of consumeKaiCharge still gates the skill after a target is found.
        if (state.getCooldown(3) > 0 || state.getKaiCharges() <= 0) {
            return false;
        }
        class_3222 target = findLookTarget(player, AnsharBalance.SUKUNA_KAI_RANGE);
        if (target == null) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return false;
        }
        if (!state.consumeKaiCharge()) {
            return false;
        }
        boolean showdown = isShowdown(player);
        // Slowness at amplifier 0 for 40 ticks, or 60 in showdown.
        target.method_6092(new class_1293(class_1294.field_5909, (showdown ? 3 : 2) * 20, 0, false, true, true));
        JujutsuPlayerComponent targetState = JujutsuPlayerComponent.KEY.get(target);
        targetState.setCooldown(2, targetState.getCooldown(2) + 20);
        // defensiveOnly=true limits removal to the three effect types named in stripBeneficial.
        stripBeneficial(target, 1, true);
        state.setCooldown(3, cooldownTicks(player, AnsharBalance.SUKUNA_KAI_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(player);
        particles(player.method_51469(), target.method_19538(), true);
        if (state.isLinkageActive()) {
            // Damage is attributed to Sukuna as a player attack and applies only under linkage.
            target.method_5643(player.method_48923().method_48802(player), 7.0F);
        }
        if (isShowdown(player)) {
            AnsharHooks.notifySkillSound(player.method_5682());
        }
        return true;
    }

    /**
     * Sukuna's Hachi roots the looked-at player for 20 ticks (40 in showdown) at their current
     * position, strips a beneficial effect and removes any Rem ward. Linkage adds 10 damage.
     */
    private static boolean useHachi(class_3222 player) {
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        if (state.getCooldown(4) > 0) {
            return false;
        }
        class_3222 target = findLookTarget(player, AnsharBalance.SUKUNA_HACHI_RANGE);
        if (target == null) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return false;
        }
        boolean showdown = isShowdown(player);
        int controlTicks = showdown ? 40 : 20;
        target.method_6021();
        // Control stores Sukuna's UUID, both durations, and the target's current dimension and
        // position, which correctLockedPosition later snaps them back to.
        JujutsuPlayerComponent.KEY.get(target).applyControl(player.method_5667(), controlTicks, controlTicks, player.method_37908().method_27983().method_29177(), target.method_19538());
        stripBeneficial(target, 1, false);
        clearRemWard(target);
        state.setCooldown(4, cooldownTicks(player, AnsharBalance.SUKUNA_HACHI_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(player);
        if (showdown) {
            // In showdown, 300 ticks come off the cooldown that was just set.
            state.reduceCooldown(4, 300);
        }
        particles(player.method_51469(), target.method_19538(), true);
        if (state.isLinkageActive()) {
            target.method_5643(player.method_48923().method_48802(player), 10.0F);
        }
        if (isShowdown(player)) {
            AnsharHooks.notifySkillSound(player.method_5682());
        }
        return true;
    }

    /**
     * Opens a domain. It fails if the shared slot-2 cooldown is running or a domain is already up.
     * Gojo's lasts 5 seconds (6 in showdown) and Sukuna's 6 (7), which is 100 to 140 ticks.
     */
    private static boolean useDomain(class_3222 player, boolean gojo) {
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        if (state.getCooldown(2) > 0 || state.getDomainTicks() > 0) {
            return false;
        }
        boolean showdown = isShowdown(player);
        int seconds = gojo ? (showdown ? 6 : 5)
                : (showdown ? 7 : 6);
        state.beginDomain(player.method_5667(), seconds * 20);
        // The cooldown and release record are set before the clash check, so a clash still uses up
        // the cast; executeDomainClash then overwrites slot 2 with 20 seconds.
        state.setCooldown(2, cooldownTicks(player, gojo ? AnsharBalance.GOJO_DOMAIN_COOLDOWN_SECONDS : AnsharBalance.SUKUNA_DOMAIN_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(player);
        // A clash replaces the normal opening particles with its own effects.
        if (tryDomainClash(player)) {
            return true;
        }
        particles(player.method_51469(), player.method_19538(), !gojo);
        return true;
    }

    /**
     * Looks for an opposite-side player whose domain is active and who is within the sum of both
     * domain radii of the caster; the first match clashes. It returns false at once when the
     * config turns the effect off.
     */
    private static boolean tryDomainClash(class_3222 caster) {
        if (!AnsharConfig.get().fated_mechanics.enable_domain_clash_effect) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(caster.method_37908());
        boolean casterGojo = game.isRole(caster, AnsharRolesBridge.GOJO);
        double casterRadius = casterGojo ? AnsharBalance.GOJO_DOMAIN_RADIUS : AnsharBalance.SUKUNA_DOMAIN_RADIUS;
        for (class_3222 other : caster.method_51469().method_18766(candidate ->
                candidate != caster && JujutsuPlayerComponent.KEY.get(candidate).getDomainTicks() > 0)) {
            boolean otherGojo = game.isRole(other, AnsharRolesBridge.GOJO);
            // Two Gojos, or two non-Gojo domain owners, never clash.
            if (casterGojo == otherGojo) continue;
            double otherRadius = otherGojo ? AnsharBalance.GOJO_DOMAIN_RADIUS : AnsharBalance.SUKUNA_DOMAIN_RADIUS;
            if (caster.method_5739(other) > casterRadius + otherRadius) continue;
            executeDomainClash(caster, other);
            return true;
        }
        return false;
    }

    /**
     * Forces a clash between the world's recorded showdown pair when both are online and in the
     * same world, with no domain or distance check.
     */
    public static boolean forceDomainClash(class_3218 world) {
        FatedShowdownWorldComponent fated = FatedShowdownWorldComponent.KEY.get(world);
        MinecraftServer server = world.method_8503();
        class_3222 gojo = fated.getGojo() == null ? null : server.method_3760().method_14602(fated.getGojo());
        class_3222 sukuna = fated.getSukuna() == null ? null : server.method_3760().method_14602(fated.getSukuna());
        if (gojo == null || sukuna == null || gojo.method_37908() != sukuna.method_37908()) {
            return false;
        }
        executeDomainClash(gojo, sukuna);
        return true;
    }

    /**
     * Ends both domains and all control, sets both domain cooldowns to 20 seconds, clears every
     * status effect and knocks each player away from the other at speed 3.0. It then roots both
     * for 20 ticks, broadcasts a message and spawns particles at the midpoint.
     */
    private static void executeDomainClash(class_3222 first, class_3222 second) {
        for (class_3222 participant : List.of(first, second)) {
            JujutsuPlayerComponent participantState = JujutsuPlayerComponent.KEY.get(participant);
            participantState.clearDomain();
            participantState.clearControl();
            participantState.setCooldown(2, AnsharBalance.secondsToTicks(20));
            participant.method_6012();
            class_243 away = participant.method_19538().method_1020(participant == first ? second.method_19538() : first.method_19538());
            if (away.method_1027() > 1.0E-6) {
                participant.method_18799(away.method_1029().method_1021(3.0));
                participant.field_6037 = true;
            }
            // The lock position is the player's position plus the new velocity, roughly where the
            // push carries them in one tick. Both locks record first's UUID as owner.
            participantState.applyControl(first.method_5667(), 20, 20, participant.method_37908().method_27983().method_29177(), participant.method_19538().method_1019(participant.method_18798()));
        }
        first.method_5682().method_3760().method_43514(
                class_2561.method_43471("mechanic.domain_clash").method_27692(class_124.field_1076), false);
        // Midpoint of the two players, raised by 1 so the burst sits near body height.
        double x = (first.method_23317() + second.method_23317()) / 2.0;
        double y = (first.method_23318() + second.method_23318()) / 2.0 + 1.0;
        double z = (first.method_23321() + second.method_23321()) / 2.0;
        first.method_51469().method_14199(class_2398.field_17909, x, y, z, 2, 0.0, 0.0, 0.0, 0.0);
        first.method_51469().method_14199(class_2398.field_29644, x, y, z, 80, 2.5, 1.5, 2.5, 0.15);
        first.method_51469().method_14199(class_2398.field_22248, x, y, z, 80, 2.5, 1.5, 2.5, 0.08);
        AnsharHooks.notifyDomainClash(first.method_5682());
    }

    /**
     * Called once per server tick. It loops over a copy of the player list so changes to the
     * server's list during the loop do not disturb it.
     */
    public static void tickServer(MinecraftServer server) {
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            BridgeWorld game = AnsharBridge.require().world(player.method_37908());
            FatedShowdownWorldComponent fated = FatedShowdownWorldComponent.KEY.get(player.method_37908());
            boolean testSession = fated.isTestMode() && fated.isFatedShowdownActive();
            JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
            boolean role = game.isRole(player, AnsharRolesBridge.GOJO) || game.isRole(player, AnsharRolesBridge.SUKUNA);
            boolean participant = player.method_5667().equals(fated.getGojo()) || player.method_5667().equals(fated.getSukuna());
            // A round counts as live when the game is ACTIVE or, in a test-mode showdown, for the
            // two recorded participants only.
            boolean roundActive = game.gameStatus() == BridgeGameStatus.ACTIVE || (testSession && participant);
            // When out of round or not alive, domain and control are dropped but timers still tick
            // so cooldowns keep counting down. This path does no sync.
            if (!roundActive || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                if (state.getDomainTicks() > 0 || state.isImmobilized() || state.isSilenced()) {
                    state.clearDomain();
                    state.clearControl();
                }
                state.setEnemyDomainCooldownPenalty(false);
                state.tickTimers();
                continue;
            }
            // Players with neither role never keep a domain but can still be rooted by others, so
            // lock correction, timers and sync still run for them.
            if (!role) {
                if (state.getDomainTicks() > 0) {
                    state.clearDomain();
                }
                state.setEnemyDomainCooldownPenalty(false);
                if (state.isImmobilized()) {
                    correctLockedPosition(player);
                }
                state.tickTimers();
                // Syncs every 20 ticks of the player's own age, about once a second.
                if (player.field_6012 % 20 == 0) {
                    state.sync();
                }
                continue;
            }
            // Set every tick while the player is inside any other player's active domain of either
            // side.
            state.setEnemyDomainCooldownPenalty(isInsideEnemyDomain(player, true) || isInsideEnemyDomain(player, false));
            if (game.isRole(player, AnsharRolesBridge.GOJO)) {
                tickGojo(player, state);
            } else {
                tickSukuna(player, state);
            }
            tickDomain(player, state, game);
            // Lock correction runs after the passives, which may have cleared control, so a player
            // freed this tick is not snapped back.
            if (state.isImmobilized()) {
                correctLockedPosition(player);
            }
            state.tickTimers();
            if (player.field_6012 % 20 == 0) {
                state.sync();
            }
        }
    }

    /**
     * Gojo's passive works on an interval of 20 ticks in showdown and 10 seconds otherwise. On
     * each interval it removes one harmful effect, unless Gojo stands in a domain owned by another
     * non-Gojo player. Control is broken on the same interval, or on every tick while Gojo's own
     * domain is up.
     */
    private static void tickGojo(class_3222 player, JujutsuPlayerComponent state) {
        int interval = isShowdown(player) ? 20 : AnsharBalance.secondsToTicks(10);
        if (player.field_6012 % interval == 0 && !isInsideEnemyDomain(player, false)) {
            cleanseHarmful(player, 1);
        }
        if ((state.isImmobilized() || state.isSilenced()) && (player.field_6012 % interval == 0 || state.getDomainTicks() > 0)) {
            state.clearControl();
        }
    }

    /**
     * Sukuna's one-time awakening fires when he carries 3 or more harmful effects or is
     * immobilized, unless he is inside another player's Gojo domain. It strips every harmful
     * effect, breaks control, awakens him for 8 seconds, grants an extra Kai charge in showdown
     * and broadcasts the event.
     */
    private static void tickSukuna(class_3222 player, JujutsuPlayerComponent state) {
        int harmful = (int) player.method_6026().stream()
                .filter(effect -> effect.method_5579().comp_349().method_18792() == class_4081.field_18272)
                .count();
        if (!state.isAwakeningUsed() && (harmful >= 3 || state.isImmobilized())) {
            if (isInsideEnemyGojoDomain(player)) {
                // Returning here also skips the awakened checks and aura particles for this tick.
                return;
            }
            // With Integer.MAX_VALUE as the count, the loop runs out of effects before it reaches
            // the limit.
            cleanseHarmful(player, Integer.MAX_VALUE);
            state.clearControl();
            state.awaken(AnsharBalance.secondsToTicks(8));
            if (isShowdown(player)) {
                state.addKaiCharge();
            }
            particles(player.method_51469(), player.method_19538(), true);
            player.method_51469().method_14199(class_2398.field_17909, player.method_23317(), player.method_23323(0.5), player.method_23321(), 1, 0.0, 0.0, 0.0, 0.0);
            player.method_5682().method_3760().method_43514(
                    class_2561.method_43469("mechanic.sukuna.awakening", player.method_5476()).method_27692(class_124.field_1079), false);
        }
        // While awakened, any control applied since the last tick is cleared again.
        if (state.isAwakened() && state.isImmobilized()) {
            state.clearControl();
        }
        // Aura particles appear every 5 ticks while awakened.
        if (state.isAwakened() && player.field_6012 % 5 == 0) {
            player.method_51469().method_14199(class_2398.field_22248, player.method_23317(), player.method_23323(0.5), player.method_23321(), 8, 0.45, 0.85, 0.45, 0.02);
        }
    }

    /**
     * Applies an active domain's aura to each player that nearby accepts within the radius. Gojo's
     * domain soothes innocents once a second. For other players it roots them in its first second,
     * slows them and drains mood each tick. Sukuna's domain hurts innocents with slowness, mood
     * drain and ward shortening, plus 3 damage a second under linkage. Non-innocents in it lose a
     * harmful effect and their control once a second.
     */
    private static void tickDomain(class_3222 owner, JujutsuPlayerComponent state, BridgeWorld game) {
        if (state.getDomainTicks() <= 0) {
            return;
        }
        boolean gojo = game.isRole(owner, AnsharRolesBridge.GOJO);
        double radius = gojo ? AnsharBalance.GOJO_DOMAIN_RADIUS : AnsharBalance.SUKUNA_DOMAIN_RADIUS;
        for (class_3222 target : nearby(owner, radius)) {
            if (gojo) {
                if (game.isInnocent(target)) {
                    if (owner.field_6012 % 20 == 0) {
                        cleanseHarmful(target, 1);
                        JujutsuPlayerComponent.KEY.get(target).clearControl();
                    }
                    continue;
                }
                JujutsuPlayerComponent targetState = JujutsuPlayerComponent.KEY.get(target);
                // Recomputes the full duration as useDomain does: outside showdown it is 100
                // ticks, so targets are rooted while more than 80 ticks remain. Awakened targets
                // are skipped.
                int totalTicks = (isShowdown(owner) ? 6 : 5) * 20;
                // Only lock targets during the first second of the domain
                if (!targetState.isAwakened() && state.getDomainTicks() > totalTicks - 20) {
                    // A 2-tick control renewed every tick inside the window, so it lapses shortly
                    // after the window ends.
                    targetState.applyControl(owner.method_5667(), 2, 2, target.method_37908().method_27983().method_29177(), target.method_19538());
                }
                // A 10-tick slowness reapplied each tick keeps the slow continuous and ends it
                // soon after the target leaves range.
                target.method_6092(new class_1293(class_1294.field_5909, 10, 0, false, false, true));
                // At 0.001 per tick the drain comes to 0.02 a second.
                drainSan(target, 0.001F);
            } else {
                if (game.isInnocent(target)) {
                    target.method_6092(new class_1293(class_1294.field_5909, 10, 0, false, false, true));
                    JujutsuPlayerComponent targetState = JujutsuPlayerComponent.KEY.get(target);
                    // Uses the target's own age for the once-a-second timing.
                    if (state.isLinkageActive() && target.field_6012 % 20 == 0) {
                        target.method_5643(owner.method_48923().method_48802(owner), 3.0F);
                    }
                    drainSan(target, 0.001F);
                    shortenRemWard(target);
                    continue;
                }
                if (owner.field_6012 % 20 == 0) {
                    cleanseHarmful(target, 1);
                    JujutsuPlayerComponent.KEY.get(target).clearControl();
                }
            }
        }
    }

    /**
     * True when a Gojo has a domain up or a Sukuna is awakened; isMovementLocked uses it to let
     * these players ignore roots.
     */
    public static boolean blocksControl(class_1657 player) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        return (game.isRole(player, AnsharRolesBridge.GOJO) && JujutsuPlayerComponent.KEY.get(player).getDomainTicks() > 0)
                || (game.isRole(player, AnsharRolesBridge.SUKUNA) && JujutsuPlayerComponent.KEY.get(player).isAwakened());
    }

    public static boolean isGojo(class_1657 player) {
        return player != null && AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.GOJO);
    }

    public static boolean isSukuna(class_1657 player) {
        return player != null && AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.SUKUNA);
    }

    /**
     * Hidden clues go to the Gojo role with no further condition.
     */
    public static boolean gojoSeesHiddenClues(class_1657 player) {
        return isGojo(player);
    }

    /**
     * Unlike the hostile checks, this one counts the player's own domain, so a Sukuna inside his
     * own domain gets true. Any non-Gojo player with an active domain counts as a Sukuna domain
     * owner.
     */
    public static boolean isInsideSukunaDomain(class_1657 player) {
        return isInsideDomain(player, false, true);
    }
    public static boolean isInsideGojoDomain(class_1657 player) { return isInsideEnemyDomain(player, true); }
    public static boolean isInsideHostileDomain(class_1657 player) { return isInsideEnemyDomain(player, true) || isInsideEnemyDomain(player, false); }
    private static boolean isInsideEnemyGojoDomain(class_3222 player) { return isInsideEnemyDomain(player, true); }

    private static boolean isInsideEnemyDomain(class_1657 player, boolean gojoDomain) {
        return isInsideDomain(player, gojoDomain, false);
    }

    /**
     * Scans all players in the same world. An owner counts when their side (Gojo or not) matches,
     * they have domain ticks left, and they are within that side's radius, with squared distances
     * compared to avoid a square root.
     */
    private static boolean isInsideDomain(class_1657 player, boolean gojoDomain, boolean includeSelf) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        double radius = gojoDomain ? AnsharBalance.GOJO_DOMAIN_RADIUS : AnsharBalance.SUKUNA_DOMAIN_RADIUS;
        for (class_1657 owner : player.method_37908().method_18456()) {
            if (!includeSelf && owner == player) continue;
            if (game.isRole(owner, AnsharRolesBridge.GOJO) != gojoDomain) continue;
            if (JujutsuPlayerComponent.KEY.get(owner).getDomainTicks() > 0
                    && owner.method_5858(player) <= radius * radius) return true;
        }
        return false;
    }

    /**
     * A rooted player stays free while blocksControl holds for them.
     */
    public static boolean isMovementLocked(class_1657 player) {
        return JujutsuPlayerComponent.KEY.get(player).isImmobilized() && !blocksControl(player);
    }

    /**
     * A silenced player is action-locked even when able to move.
     */
    public static boolean isActionLocked(class_1657 player) { return JujutsuPlayerComponent.KEY.get(player).isSilenced() || isMovementLocked(player); }

    /**
     * During a live round, both roles' plain melee damage is suppressed unless linkage is active.
     */
    public static boolean shouldSuppressMeleeDamage(class_1657 attacker) {
        BridgeWorld game = AnsharBridge.require().world(attacker.method_37908());
        return isRoundActive(attacker) && (game.isRole(attacker, AnsharRolesBridge.GOJO) || game.isRole(attacker, AnsharRolesBridge.SUKUNA))
                && !JujutsuPlayerComponent.KEY.get(attacker).isLinkageActive();
    }

    /**
     * During a live round without linkage, a Sukuna hit puts 2 seconds of slowness on the target.
     */
    public static void applySukunaPunchSlow(class_1657 attacker, class_1657 target) {
        BridgeWorld game = AnsharBridge.require().world(attacker.method_37908());
        if (isRoundActive(attacker) && game.isRole(attacker, AnsharRolesBridge.SUKUNA) && !JujutsuPlayerComponent.KEY.get(attacker).isLinkageActive()) {
            target.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true, true));
        }
    }

    /**
     * Moves a movement-locked player back to the stored lock position. If the lock's dimension is
     * loaded and differs from the current world, the player is moved across worlds; otherwise they
     * are teleported within the current world. Velocity is then zeroed. Nothing happens when no
     * lock dimension is stored.
     */
    public static void correctLockedPosition(class_3222 player) {
        if (!isMovementLocked(player)) return;
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        class_2960 dimension = state.getLockDimension();
        if (dimension == null) return;
        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimension);
        class_3218 destination = player.method_5682().method_3847(key);
        class_243 pos = state.getLockPosition();
        if (destination != null && destination != player.method_37908()) {
            player.method_14251(destination, pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454(), player.method_36455());
        } else {
            player.field_13987.method_14363(pos.field_1352, pos.field_1351, pos.field_1350, player.method_36454(), player.method_36455());
        }
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.method_6021();
    }

    /**
     * Whatever secondsToTicks returns, the stored cooldown is at least 1 tick.
     */
    private static int cooldownTicks(class_3222 player, int seconds) { return Math.max(1, AnsharBalance.secondsToTicks(seconds)); }

    /**
     * Matches the live-round rule in tickServer; a player who is not a server player only counts
     * when the status is ACTIVE.
     */
    private static boolean isRoundActive(class_1657 player) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (game.gameStatus() == BridgeGameStatus.ACTIVE) return true;
        if (player instanceof class_3222 serverPlayer) {
            FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
            return state.isTestMode() && state.isFatedShowdownActive()
                    && (serverPlayer.method_5667().equals(state.getGojo()) || serverPlayer.method_5667().equals(state.getSukuna()));
        }
        return false;
    }
    private static boolean isShowdown(class_3222 player) { return FatedShowdownWorldComponent.KEY.get(player.method_37908()).isFatedShowdownActive(); }

    /**
     * Accepts players in the caster's world other than the caster who are alive in survival,
     * within the radius by squared distance, in line of sight, passed by the gambler gate and not
     * frozen.
     */
    private static List<class_3222> nearby(class_3222 player, double radius) {
        return player.method_51469().method_18766(candidate -> candidate != player
                && AnsharBridge.require().isPlayerAliveAndSurvival(candidate)
                && candidate.method_5858(player) <= radius * radius
                && player.method_6057(candidate)
                && GamblerService.canUseAbility(player, candidate) && !AnsharHooks.isFrozen(candidate));
    }

    private static class_3222 nearest(class_3222 player, double range) {
        return nearby(player, range).stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
    }

    // Picks the closest visible player along the look ray, within a margin around the ray
    private static class_3222 findLookTarget(class_3222 player, double range) {
        class_243 eye = player.method_5836(1.0F);
        class_243 look = player.method_5828(1.0F).method_1029();
        class_3222 best = null;
        double bestAlong = range + 1.0;
        for (class_3222 candidate : player.method_51469().method_18766(p -> p != player && AnsharBridge.require().isPlayerAliveAndSurvival(p)
                && GamblerService.canUseAbility(player, p) && !AnsharHooks.isFrozen(p)
                && !SpringtrapService.isProtectedVictim(p))) {
            // Offset from the eye to the candidate's bounding-box center. Its projection on the
            // unit look vector gives the distance along the ray, and candidates behind the player
            // or beyond range are dropped.
            class_243 offset = candidate.method_5829().method_1005().method_1020(eye);
            double along = offset.method_1026(look);
            if (along < 0.0 || along > range) continue;
            // Squared distance from the center to the ray, compared with the squared margin: a
            // margin of 0.75 allows up to 0.5625.
            double perpendicular = offset.method_1020(look.method_1021(along)).method_1027();
            // The margin is the candidate's targeting margin plus 0.65, never below 0.75. Starting
            // bestAlong at range + 1 lets the first in-range hit win, and line of sight is checked
            // last, only for closer candidates.
            double margin = Math.max(0.75, candidate.method_5871() + 0.65);
            if (perpendicular <= margin * margin && along < bestAlong && player.method_6057(candidate)) {
                best = candidate;
                bestAlong = along;
            }
        }
        return best;
    }

    /**
     * Removes up to count beneficial effects in iteration order; defensiveOnly limits this to
     * three specific effect types. It loops over a copy because removal changes the live
     * collection. The limit is checked after each removal, so a count of zero still removes one.
     */
    private static void stripBeneficial(class_3222 player, int count, boolean defensiveOnly) {
        int removed = 0;
        for (class_1293 effect : new ArrayList<>(player.method_6026())) {
            if (effect.method_5579().comp_349().method_18792() == class_4081.field_18271 && (!defensiveOnly || effect.method_5579().equals(class_1294.field_5907) || effect.method_5579().equals(class_1294.field_5898) || effect.method_5579().equals(class_1294.field_5924))) {
                player.method_6016(effect.method_5579());
                if (++removed >= count) return;
            }
        }
    }

    /**
     * The same pattern for harmful effects, with the limit checked after each removal.
     */
    private static void cleanseHarmful(class_3222 player, int count) {
        int removed = 0;
        for (class_1293 effect : new ArrayList<>(player.method_6026())) {
            if (effect.method_5579().comp_349().method_18792() != class_4081.field_18272) continue;
            player.method_6016(effect.method_5579());
            if (++removed >= count) return;
        }
    }

    /**
     * Hachi removes a Rem ward outright when one is up.
     */
    private static void clearRemWard(class_3222 player) {
        RemComponent ward = RemComponent.KEY.get(player);
        if (ward.isGuarded()) ward.clearWard();
    }

    /**
     * Inside Sukuna's domain an innocent's ward loses 1 each tick.
     */
    private static void shortenRemWard(class_3222 player) {
        RemComponent ward = RemComponent.KEY.get(player);
        if (ward.isGuarded()) ward.reduceWard(1);
    }

    /**
     * Lowers mood by amount and never lets it go below zero.
     */
    private static void drainSan(class_3222 player, float amount) {
        BridgeMood mood = AnsharBridge.require().mood(player);
        mood.setMood(Math.max(0.0F, mood.mood() - amount));
    }

    /**
     * red picks Sukuna-style impact visuals, and Gojo's calls pass false.
     */
    private static void particles(class_3218 world, class_243 pos, boolean red) { AbilityVisuals.impact(world, pos, red); }
}
