/*
 * Runs the two cursed-technique roles, one branch for Gojo and one for Sukuna: it fires their slot
 * skills, ticks their passives and domains each server tick, and answers lock and domain queries
 * from elsewhere in the mod. useSkill checks the round, the finale and silence state, then sends a
 * slot to a skill method. The skill methods set cooldowns through cooldownTicks and push effects,
 * pulls or control onto targets' JujutsuPlayerComponent. tickServer then runs role passives,
 * domain auras, lock correction and timer countdown on those same components. Domain membership is
 * worked out again on each query from every owner's remaining domain ticks and a fixed radius, 8
 * for Gojo and 10 otherwise.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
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
     * Slot indices that double as cooldown keys in JujutsuPlayerComponent; Gojo uses BLUE, PURPLE
     * and DOMAIN, Sukuna uses KAI, HACHI and DOMAIN, so the two roles' cooldowns never share a key
     * apart from DOMAIN.
     */
    public static final int BLUE = 0;
    public static final int PURPLE = 1;
    public static final int DOMAIN = 2;
    public static final int KAI = 3;
    public static final int HACHI = 4;

    private JujutsuService() {}

    public static void initializeRole(class_3222 player) {
        JujutsuPlayerComponent.KEY.get(player).reset();
    }

    /**
     * Entry point for a slot press. A slot with no matching branch, or a player holding neither
     * role, does nothing.
     */
    public static void useSkill(class_3222 player, int slot) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        // Refuses outside an active round (or a test showdown participant), for dead or
        // non-survival players, and while a finale is pending; none of these cases sends a
        // message.
        if (!isRoundActive(player) || !GameFunctions.isPlayerAliveAndSurvival(player)
                || FatedShowdownService.isFinalePending(player)) return;
        if (JujutsuPlayerComponent.KEY.get(player).isSilenced()) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.silenced"), true);
            return;
        }

        if (game.isRole(player, WelberoRoles.Gojo)) {
            // With linkage active, Gojo's non-domain slots go to the bridge instead of
            // useBlue/usePurple, and the release counts for Six Eyes only when the bridge reports
            // success; DOMAIN still uses the local domain.
            if (JujutsuPlayerComponent.KEY.get(player).isLinkageActive() && slot != DOMAIN) {
                if (ProjectJjkBridge.castGojoAbility(player, slot)) SixEyesPerceptionService.recordSkillRelease(player);
                return;
            }
            if (slot == BLUE) useBlue(player);
            else if (slot == PURPLE) usePurple(player);
            else if (slot == DOMAIN) useDomain(player, true);
        } else if (game.isRole(player, WelberoRoles.Sukuna)) {
            // Sukuna's first two slots map to Kai and Hachi
            if (slot == 0) useKai(player);
            else if (slot == 1) useHachi(player);
            else if (slot == DOMAIN) useDomain(player, false);
        }
    }

    /**
     * Pulls the player seen along the line of sight within 12 blocks toward the caster, delays
     * that target's domain and strips its buffs; every branch that fails returns before the
     * cooldown is set, so a miss costs nothing.
     */
    private static void useBlue(class_3222 player) {
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        if (self.getCooldown(BLUE) > 0) return;
        class_3222 target = findLookTarget(player, 12.0D);
        if (target == null) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return;
        }

        boolean showdown = isShowdown(player);
        // The vector runs from target to caster, so the velocity set below moves the target toward
        // the caster.
        class_243 direction = player.method_19538().method_1020(target.method_19538());
        double pull = showdown ? 3.0D : 2.0D;
        // Skips normalizing a near-zero vector when the two stand on the same spot; the domain
        // delay and buff strip below still apply.
        if (direction.method_1027() > 1.0E-6) {
            // Speed is capped at the gap so the pull does not overshoot: with a gap of 1.5 and a
            // pull of 2, the target gets speed 1.5.
            target.method_18799(direction.method_1029().method_1021(Math.min(pull, direction.method_1033())));
            target.field_6037 = true;
        }
        JujutsuPlayerComponent targetComponent = JujutsuPlayerComponent.KEY.get(target);
        // Adds to the target's DOMAIN cooldown rather than replacing it, so hits stack: two hits
        // outside showdown add 120 ticks.
        targetComponent.setCooldown(DOMAIN, targetComponent.getCooldown(DOMAIN) + (showdown ? 40 : 60));
        stripBeneficial(target, showdown ? 2 : 1, false);
        // Example: Gojo's 30 seconds become 30*20*0.8 = 480 ticks.
        self.setCooldown(BLUE, cooldownTicks(player, 30));
        SixEyesPerceptionService.recordSkillRelease(player);
        particles(player.method_51469(), target.method_19538(), false);
        if (showdown) FatedShowdownService.notifySkillSound(player.method_5682());
    }

    /**
     * Area burst around the caster: innocents within the radius lose one harmful effect and their
     * live calamity, and every other player is pushed away, gets a 60-tick domain delay and loses
     * buffs.
     */
    private static void usePurple(class_3222 player) {
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        if (self.getCooldown(PURPLE) > 0) return;
        boolean showdown = isShowdown(player);
        double radius = 5.0D + (showdown ? 2.0D : 0.0D);
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        for (class_3222 target : nearby(player, radius)) {
            if (game.isInnocent(target)) {
                cleanseHarmful(target, 1);
                WonderOfUService.clearLiveCalamity(target, WonderOfUComponent.KEY.get(target), true);
            } else {
                // The direction here runs from caster to target, the reverse of useBlue, so
                // non-innocents are pushed outward at a fixed speed.
                class_243 direction = target.method_19538().method_1020(player.method_19538());
                if (direction.method_1027() > 1.0E-6) {
                    target.method_18799(direction.method_1029().method_1021(showdown ? 3.0D : 2.0D));
                    target.field_6037 = true;
                }
                JujutsuPlayerComponent component = JujutsuPlayerComponent.KEY.get(target);
                component.setCooldown(DOMAIN, component.getCooldown(DOMAIN) + 60);
                stripBeneficial(target, showdown ? 2 : 1, false);
            }
        }
        // The cooldown is set first and only then shortened in showdown; swapping the two lines
        // would let setCooldown overwrite the reduction. For Gojo the base is 60*20*0.8 = 960
        // ticks.
        self.setCooldown(PURPLE, cooldownTicks(player, 60));
        SixEyesPerceptionService.recordSkillRelease(player);
        if (showdown) self.reduceCooldown(PURPLE, 200);
        particles(player.method_51469(), player.method_19538(), false);
        if (showdown) FatedShowdownService.notifySkillSound(player.method_5682());
    }

    /**
     * Sukuna's first slot: a charge-limited strike on the player seen within 10 blocks, which
     * applies an effect and strips defensive buffs.
     */
    private static void useKai(class_3222 player) {
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        // Short-circuit order matters: a charge is only consumed once the cooldown check has
        // passed.
        if (self.getCooldown(KAI) > 0 || !self.consumeKaiCharge()) return;
        class_3222 target = findLookTarget(player, 10.0D);
        if (target == null) {
            // refund the charge consumed above
            self.addKaiCharge();
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return;
        }
        boolean showdown = isShowdown(player);
        // Lasts 80 ticks normally or 120 in showdown, at amplifier 1.
        target.method_6092(new class_1293(class_1294.field_5909, (showdown ? 6 : 4) * 20, 1, false, true, true));
        JujutsuPlayerComponent targetComponent = JujutsuPlayerComponent.KEY.get(target);
        targetComponent.setCooldown(DOMAIN, targetComponent.getCooldown(DOMAIN) + 20);
        // Outside showdown every matching defensive effect is removed; in showdown at most two
        // are.
        stripBeneficial(target, showdown ? 2 : Integer.MAX_VALUE, true);
        self.setCooldown(KAI, cooldownTicks(player, 25));
        SixEyesPerceptionService.recordSkillRelease(player);
        particles(player.method_51469(), target.method_19538(), true);
        // The bonus 7 damage is dealt only with linkage active, after every other effect and the
        // cooldown are in place.
        if (self.isLinkageActive()) target.method_5643(player.method_48923().method_48802(player), 7.0F);
        if (isShowdown(player)) FatedShowdownService.notifySkillSound(player.method_5682());
    }

    /**
     * Sukuna's second slot: binds the nearest player within 3 blocks, with no line-of-sight check,
     * for 60 ticks (90 in showdown).
     */
    private static void useHachi(class_3222 player) {
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        if (self.getCooldown(HACHI) > 0) return;
        class_3222 target = nearest(player, 3.0D);
        if (target == null) {
            player.method_7353(class_2561.method_43471("tip.jujutsu.no_target"), true);
            return;
        }
        boolean showdown = isShowdown(player);
        int duration = showdown ? 90 : 60;
        target.method_6021();
        // The lock point is the target's current dimension and position, and correctLockedPosition
        // snaps the target back to it for as long as it is immobilized.
        JujutsuPlayerComponent.KEY.get(target).applyControl(player.method_5667(), duration, duration,
                player.method_37908().method_27983().method_29177(), target.method_19538());
        // Removes every buff the target has, and the guard below is cleared as well, so a warded
        // target is not spared.
        stripBeneficial(target, Integer.MAX_VALUE, false);
        clearRemWard(target);
        self.setCooldown(HACHI, cooldownTicks(player, 50));
        SixEyesPerceptionService.recordSkillRelease(player);
        // As in usePurple, the showdown reduction must come after setCooldown.
        if (showdown) self.reduceCooldown(HACHI, 300);
        particles(player.method_51469(), target.method_19538(), true);
        if (self.isLinkageActive()) target.method_5643(player.method_48923().method_48802(player), 10.0F);
        if (isShowdown(player)) FatedShowdownService.notifySkillSound(player.method_5682());
    }

    /**
     * Opens the caster's domain. A second cast is refused both while the cooldown runs and while a
     * domain is still live.
     */
    private static void useDomain(class_3222 player, boolean gojo) {
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        if (self.getCooldown(DOMAIN) > 0 || self.getDomainTicks() > 0) return;
        boolean showdown = isShowdown(player);
        // Durations in seconds: Gojo 8 (10 in showdown), Sukuna 10 (12 in showdown); times 20
        // gives 160 to 240 ticks.
        int seconds = gojo
                ? (showdown ? 10 : 8)
                : (showdown ? 12 : 10);
        self.beginDomain(player.method_5667(), seconds * 20);
        // Gojo's 120 seconds give 1920 ticks; Sukuna's 100 seconds give 2000 ticks, or 1000 while
        // awakened.
        self.setCooldown(DOMAIN, cooldownTicks(player, gojo
                ? 120
                : 100));
        SixEyesPerceptionService.recordSkillRelease(player);
        // The clash check runs after beginDomain and the cooldown, so a clash replaces them:
        // executeDomainClash clears the domain and sets its own 20-second cooldown, and the normal
        // particles are skipped.
        if (tryDomainClash(player)) return;
        particles(player.method_51469(), player.method_19538(), !gojo);
    }

    /**
     * Looks for a live domain of the opposite side that overlaps the caster's. Any player without
     * the Gojo role counts as the Sukuna side, and the first overlap found wins.
     */
    private static boolean tryDomainClash(class_3222 caster) {
        if (!AnsharConfig.get().fated_mechanics.enable_domain_clash_effect) return false;
        GameWorldComponent game = GameWorldComponent.KEY.get(caster.method_37908());
        boolean casterGojo = game.isRole(caster, WelberoRoles.Gojo);
        double casterRadius = casterGojo ? 8.0D : 10.0D;
        for (class_3222 other : caster.method_51469().method_18766(player -> player != caster
                && JujutsuPlayerComponent.KEY.get(player).getDomainTicks() > 0)) {
            boolean otherGojo = game.isRole(other, WelberoRoles.Gojo);
            if (casterGojo == otherGojo) continue;
            double otherRadius = otherGojo ? 8.0D : 10.0D;
            // clash when the two domains overlap
            if (caster.method_5739(other) <= casterRadius + otherRadius) {
                executeDomainClash(caster, other);
                return true;
            }
        }
        return false;
    }

    /**
     * Clashes the two recorded showdown participants regardless of distance or domain state;
     * returns false if either UUID is unset, either player is offline, or they are in different
     * worlds.
     */
    public static boolean forceDomainClash(class_3218 world) {
        FatedShowdownWorldComponent component = FatedShowdownWorldComponent.KEY.get(world);
        MinecraftServer server = world.method_8503();
        class_3222 gojo = component.getGojo() == null ? null : server.method_3760().method_14602(component.getGojo());
        class_3222 sukuna = component.getSukuna() == null ? null : server.method_3760().method_14602(component.getSukuna());
        if (gojo == null || sukuna == null || gojo.method_37908() != sukuna.method_37908()) return false;
        executeDomainClash(gojo, sukuna);
        return true;
    }

    /**
     * Ends both domains and resets both players the same way, then announces the clash to every
     * player and shows particles at the midpoint.
     */
    private static void executeDomainClash(class_3222 first, class_3222 second) {
        for (class_3222 participant : List.of(first, second)) {
            JujutsuPlayerComponent component = JujutsuPlayerComponent.KEY.get(participant);
            component.clearDomain();
            component.clearControl();
            // Replaces any existing DOMAIN cooldown with 20 seconds for both players, unlike the
            // additive delays from the skills.
            component.setCooldown(DOMAIN, AnsharBalance.secondsToTicks(20));
            participant.method_6012();
            // Each participant is pushed at speed 3 directly away from the other. Positions only
            // change after the velocity is applied, so the second player's direction uses the same
            // positions as the first's.
            class_243 away = participant.method_19538().method_1020(participant == first ? second.method_19538() : first.method_19538());
            if (away.method_1027() > 1.0E-6) {
                participant.method_18799(away.method_1029().method_1021(3.0D));
                participant.field_6037 = true;
            }
            // The first player's UUID is the source of both 20-tick holds, even the one placed on
            // the first player.
            component.applyControl(first.method_5667(), 20,
                    20,
                    participant.method_37908().method_27983().method_29177(), participant.method_19538());
        }
        first.method_5682().method_3760().method_43514(
                class_2561.method_43471("mechanic.domain_clash").method_27692(class_124.field_1076), false);
        // Midpoint of the two positions, raised by one block.
        class_243 center = first.method_19538().method_1019(second.method_19538()).method_1021(0.5D).method_1031(0.0D, 1.0D, 0.0D);
        first.method_51469().method_14199(class_2398.field_17909,
                center.field_1352, center.field_1351, center.field_1350, 2, 0.0D, 0.0D, 0.0D, 0.0D);
        first.method_51469().method_14199(class_2398.field_29644, center.field_1352, center.field_1351, center.field_1350,
                80, 2.5D, 1.5D, 2.5D, 0.15D);
        first.method_51469().method_14199(class_2398.field_22248, center.field_1352, center.field_1351, center.field_1350,
                80, 2.5D, 1.5D, 2.5D, 0.08D);
        FatedShowdownService.notifyDomainClash(first.method_5682());
    }

    /**
     * Runs once per server tick. Role and round state are read from the component on the server's
     * main world for every player, wherever that player is.
     */
    public static void tickServer(MinecraftServer server) {
        GameWorldComponent game = GameWorldComponent.KEY.get(server.method_30002());
        FatedShowdownWorldComponent showdown = FatedShowdownWorldComponent.KEY.get(server.method_30002());
        boolean testRound = showdown.isTestMode() && showdown.isFatedShowdownActive();
        // Iterates a copy, so a player teleported or removed during the loop does not disturb the
        // iteration.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
            boolean role = game.isRole(player, WelberoRoles.Gojo) || game.isRole(player, WelberoRoles.Sukuna);
            boolean participant = player.method_5667().equals(showdown.getGojo()) || player.method_5667().equals(showdown.getSukuna());
            boolean active = game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE
                    || (testRound && participant);
            // Players outside an active round, without a jujutsu role, or not alive in survival
            // lose any domain, immobilize or silence state, but their timers keep ticking so
            // cooldowns still run out.
            if (!active || !role || !GameFunctions.isPlayerAliveAndSurvival(player)) {
                if (self.getDomainTicks() > 0 || self.isImmobilized() || self.isSilenced()) {
                    self.clearDomain();
                    self.clearControl();
                }
                self.setEnemyDomainCooldownPenalty(false);
                self.tickTimers();
                continue;
            }
            // The penalty flag is recomputed every tick from either kind of enemy domain; domains
            // the player owns do not count.
            self.setEnemyDomainCooldownPenalty(isInsideEnemyDomain(player, true)
                    || isInsideEnemyDomain(player, false));
            if (game.isRole(player, WelberoRoles.Gojo)) tickGojo(player, self);
            else tickSukuna(player, self);
            // The domain aura runs after the role passive and before the lock correction and the
            // timer tick, so the timer tick is the last change made to the component this tick.
            tickDomain(player, self, game);
            if (self.isImmobilized()) correctLockedPosition(player);
            self.tickTimers();
            // Syncs every 20 ticks by player age rather than on each change.
            if (player.field_6012 % 20 == 0) self.sync();
        }
    }

    /**
     * Gojo passive: drops one harmful effect every 20 ticks in showdown, otherwise every 2
     * seconds, unless standing in an enemy Sukuna-side domain. Any immobilize or silence is
     * cleared every tick.
     */
    private static void tickGojo(class_3222 player, JujutsuPlayerComponent self) {
        int interval = isShowdown(player) ? 20
                : AnsharBalance.secondsToTicks(2);
        if (player.field_6012 % interval == 0 && !isInsideEnemyDomain(player, false)) cleanseHarmful(player, 1);
        if (self.isImmobilized() || self.isSilenced())
            self.clearControl();
    }

    /**
     * Sukuna passive: a one-time awakening triggered by three or more harmful effects or by being
     * immobilized, plus the effects of the awakened state.
     */
    private static void tickSukuna(class_3222 player, JujutsuPlayerComponent self) {
        int harmful = (int) player.method_6026().stream()
                .filter(effect -> effect.method_5579().comp_349().method_18792() == class_4081.field_18272).count();
        if (!self.isAwakeningUsed() && (harmful >= 3 || self.isImmobilized())) {
            // This returns from the whole method, so inside an enemy Gojo domain the awakened
            // control clearing and particles below are also skipped for this tick.
            if (isInsideEnemyGojoDomain(player)) return;
            // On awakening, every harmful effect and all control are cleared and a 15-second
            // awakened state begins; in showdown a Kai charge is also granted.
            cleanseHarmful(player, Integer.MAX_VALUE);
            self.clearControl();
            self.awaken(AnsharBalance.secondsToTicks(15));
            if (isShowdown(player)) self.addKaiCharge();
            particles(player.method_51469(), player.method_19538(), true);
            player.method_51469().method_14199(class_2398.field_17909, player.method_23317(), player.method_23323(0.5), player.method_23321(), 1, 0, 0, 0, 0);
            player.method_5682().method_3760().method_43514(
                    class_2561.method_43469("mechanic.sukuna.awakening", player.method_5476())
                            .method_27692(class_124.field_1079), false);
        }
        // While awakened, any immobilize applied since the last tick is cleared each tick.
        if (self.isAwakened() && self.isImmobilized()) self.clearControl();
        if (self.isAwakened() && player.field_6012 % 5 == 0) {
            player.method_51469().method_14199(class_2398.field_22248,
                    player.method_23317(), player.method_23323(0.5), player.method_23321(), 8, 0.45, 0.85, 0.45, 0.02);
        }
    }

    /**
     * Applies the owner's live domain to every living survival player within the radius, once per
     * tick for as long as domain ticks remain.
     */
    private static void tickDomain(class_3222 owner, JujutsuPlayerComponent self, GameWorldComponent game) {
        if (self.getDomainTicks() <= 0) return;
        boolean gojo = game.isRole(owner, WelberoRoles.Gojo);
        double radius = gojo ? 8.0D : 10.0D;
        for (class_3222 target : nearby(owner, radius)) {
            // Gojo's domain is two-sided: innocents are cleansed of one harmful effect per tick
            // and freed, while everyone else is held.
            if (gojo) {
                if (game.isInnocent(target)) {
                    cleanseHarmful(target, 1);
                    JujutsuPlayerComponent.KEY.get(target).clearControl();
                    continue;
                }
                JujutsuPlayerComponent targetComponent = JujutsuPlayerComponent.KEY.get(target);
                // The 3-tick hold is renewed every tick, so a non-awakened target stays held while
                // inside the domain and is released about 3 ticks after leaving it or after the
                // domain ends.
                if (!targetComponent.isAwakened())
                    targetComponent.applyControl(owner.method_5667(), 3, 3,
                            target.method_37908().method_27983().method_29177(), target.method_19538());
                // 0.01 mood per tick, which comes to 0.2 per second of exposure.
                drainSan(target, 0.01F);
            } else if (game.isInnocent(target)) {
                // A 10-tick effect refreshed every tick, at amplifier 2 in showdown and 1
                // otherwise.
                target.method_6092(new class_1293(class_1294.field_5909, 10, isShowdown(owner) ? 2 : 1, false, false, true));
                JujutsuPlayerComponent targetComponent = JujutsuPlayerComponent.KEY.get(target);
                // Linkage damage is keyed to the target's own age, so each innocent takes 3 damage
                // about once a second, not once a tick.
                if (self.isLinkageActive() && target.field_6012 % 20 == 0)
                    target.method_5643(owner.method_48923().method_48802(owner), 3.0F);
                drainSan(target, 0.01F);
                // A guarded innocent's ward loses one unit per tick spent inside.
                shortenRemWard(target);
            } else {
                cleanseHarmful(target, 1);
                JujutsuPlayerComponent.KEY.get(target).clearControl();
            }
        }
    }

    /**
     * True for Gojo always and for Sukuna only while awakened; isMovementLocked uses it to let
     * these players ignore immobilize state.
     */
    public static boolean blocksControl(class_1657 player) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        return game.isRole(player, WelberoRoles.Gojo) || (game.isRole(player, WelberoRoles.Sukuna)
                && JujutsuPlayerComponent.KEY.get(player).isAwakened());
    }

    public static boolean isGojo(class_1657 player) {
        return player != null && GameWorldComponent.KEY.get(player.method_37908()).isRole(player, WelberoRoles.Gojo);
    }

    public static boolean isSukuna(class_1657 player) {
        return player != null && GameWorldComponent.KEY.get(player.method_37908()).isRole(player, WelberoRoles.Sukuna);
    }

    public static boolean gojoSeesHiddenClues(class_1657 player) {
        return isGojo(player);
    }

    /**
     * The only domain query that counts the player's own domain, so a Sukuna-side owner counts as
     * inside the domain they cast.
     */
    public static boolean isInsideSukunaDomain(class_1657 player) {
        return isInsideDomain(player, false, true);
    }

    public static boolean isInsideGojoDomain(class_1657 player) {
        return isInsideEnemyDomain(player, true);
    }

    public static boolean isInsideHostileDomain(class_1657 player) {
        return isInsideEnemyDomain(player, true) || isInsideEnemyDomain(player, false);
    }

    private static boolean isInsideEnemyGojoDomain(class_3222 player) {
        return isInsideEnemyDomain(player, true);
    }

    private static boolean isInsideEnemyDomain(class_1657 player, boolean gojoDomain) {
        return isInsideDomain(player, gojoDomain, false);
    }

    /**
     * A domain counts when its owner's Gojo role matches gojoDomain, its ticks are above zero, and
     * it lies within 8 (Gojo) or 10 blocks; comparing squared distances avoids a square root. Only
     * players in the queried player's world are checked.
     */
    private static boolean isInsideDomain(class_1657 player, boolean gojoDomain, boolean includeOwner) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        double radius = gojoDomain ? 8.0D : 10.0D;
        for (class_1657 owner : player.method_37908().method_18456()) {
            if ((includeOwner || owner != player) && game.isRole(owner, WelberoRoles.Gojo) == gojoDomain
                    && JujutsuPlayerComponent.KEY.get(owner).getDomainTicks() > 0
                    && owner.method_5858(player) <= radius * radius) return true;
        }
        return false;
    }

    public static boolean isMovementLocked(class_1657 player) {
        // A player with a stored immobilize still moves freely when blocksControl says so.
        return JujutsuPlayerComponent.KEY.get(player).isImmobilized() && !blocksControl(player);
    }

    public static boolean isActionLocked(class_1657 player) {
        return JujutsuPlayerComponent.KEY.get(player).isSilenced() || isMovementLocked(player);
    }

    /**
     * Gojo and Sukuna deal no ordinary melee damage during a round unless linkage is active.
     */
    public static boolean shouldSuppressMeleeDamage(class_1657 attacker) {
        GameWorldComponent game = GameWorldComponent.KEY.get(attacker.method_37908());
        return isRoundActive(attacker) && (game.isRole(attacker, WelberoRoles.Gojo) || game.isRole(attacker, WelberoRoles.Sukuna))
                && !JujutsuPlayerComponent.KEY.get(attacker).isLinkageActive();
    }

    public static void applySukunaPunchSlow(class_1657 attacker, class_1657 target) {
        GameWorldComponent game = GameWorldComponent.KEY.get(attacker.method_37908());
        // Sukuna's unlinked punches apply a 40-tick effect at amplifier 0 to the target instead of
        // damage.
        if (isRoundActive(attacker) && game.isRole(attacker, WelberoRoles.Sukuna)
                && !JujutsuPlayerComponent.KEY.get(attacker).isLinkageActive())
            target.method_6092(new class_1293(class_1294.field_5909, 40, 0, false, true, true));
    }

    /**
     * Snaps an immobilized player back to the stored lock point. It does nothing without a lock
     * dimension, and when that dimension's world cannot be found it teleports within the current
     * world.
     */
    public static void correctLockedPosition(class_3222 player) {
        if (!isMovementLocked(player)) return;
        JujutsuPlayerComponent self = JujutsuPlayerComponent.KEY.get(player);
        class_2960 dimension = self.getLockDimension();
        if (dimension == null) return;
        class_3218 destination = player.method_5682()
                .method_3847(class_5321.method_29179(class_7924.field_41223, dimension));
        class_243 position = self.getLockPosition();
        // move back to the lock point, across dimensions if needed
        if (destination != null && destination != player.method_37908())
            player.method_14251(destination, position.field_1352, position.field_1351, position.field_1350,
                    player.method_36454(), player.method_36455());
        else player.field_13987.method_14363(position.field_1352, position.field_1351, position.field_1350, player.method_36454(), player.method_36455());
        // Zeroing velocity after the teleport stops leftover motion from carrying the player off
        // the lock point before the next tick.
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.method_6021();
    }

    /**
     * Converts seconds to ticks with a role discount: Gojo times 0.8, awakened Sukuna times 0.5,
     * anyone else times 1. Rounded, and never below 1 tick, so a cooldown always exists, even for
     * 0 seconds.
     */
    private static int cooldownTicks(class_3222 player, int seconds) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        double multiplier = game.isRole(player, WelberoRoles.Gojo) ? 0.8D
                : game.isRole(player, WelberoRoles.Sukuna)
                && JujutsuPlayerComponent.KEY.get(player).isAwakened() ? 0.5D
                : 1.0D;
        return Math.max(1, (int) Math.round(seconds * 20.0D * multiplier));
    }

    /**
     * An active game counts for everyone; otherwise only the two recorded participants of a
     * test-mode showdown count, and only as server players.
     */
    private static boolean isRoundActive(class_1657 player) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        if (game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE) return true;
        if (!(player instanceof class_3222 serverPlayer)) return false;
        FatedShowdownWorldComponent showdown = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        return showdown.isTestMode() && showdown.isFatedShowdownActive()
                && (serverPlayer.method_5667().equals(showdown.getGojo()) || serverPlayer.method_5667().equals(showdown.getSukuna()));
    }

    private static boolean isShowdown(class_3222 player) {
        return FatedShowdownWorldComponent.KEY.get(player.method_37908()).isFatedShowdownActive();
    }

    /**
     * Every other living survival player in the same world within the radius, the caster excluded.
     */
    private static List<class_3222> nearby(class_3222 player, double radius) {
        return player.method_51469().method_18766(candidate -> candidate != player
                && GameFunctions.isPlayerAliveAndSurvival(candidate)
                && candidate.method_5858(player) <= radius * radius);
    }

    /**
     * When several players are equally close, whichever the stream returns first is chosen.
     */
    private static class_3222 nearest(class_3222 player, double range) {
        return nearby(player, range).stream().min(Comparator.comparingDouble(player::method_5858)).orElse(null);
    }

    // closest visible player near the line of sight, within range
    private static class_3222 findLookTarget(class_3222 player, double range) {
        class_243 eye = player.method_5836(1.0F);
        class_243 look = player.method_5828(1.0F).method_1029();
        class_3222 best = null;
        // Starting above range means any candidate that passes the checks replaces the null
        // result.
        double bestAlong = range + 1.0D;
        for (class_3222 candidate : player.method_51469().method_18766(p -> p != player
                && GameFunctions.isPlayerAliveAndSurvival(p))) {
            class_243 offset = candidate.method_5829().method_1005().method_1020(eye);
            // Distance along the look direction; candidates behind the eye or beyond range are
            // skipped.
            double along = offset.method_1026(look);
            if (along < 0.0D || along > range) continue;
            // Squared distance from the candidate's box centre to the look ray. It must be within
            // the margin, at least 0.75 blocks: for example, a candidate 5 blocks ahead and 0.6 to
            // the side passes.
            double perpendicular = offset.method_1020(look.method_1021(along)).method_1027();
            double margin = Math.max(0.75D, candidate.method_5871() + 0.65D);
            if (perpendicular <= margin * margin && along < bestAlong
                    && player.method_6057(candidate)) {
                best = candidate;
                bestAlong = along;
            }
        }
        return best;
    }

    /**
     * Removes up to count beneficial effects, or only the three listed defensive ones when
     * defensiveOnly is set. It works on a copy because the loop removes effects from the live
     * collection, and count Integer.MAX_VALUE means all.
     */
    private static void stripBeneficial(class_3222 player, int count, boolean defensiveOnly) {
        int removed = 0;
        for (class_1293 effect : new ArrayList<>(player.method_6026())) {
            if (effect.method_5579().comp_349().method_18792() != class_4081.field_18271) continue;
            if (defensiveOnly && !effect.method_5579().equals(class_1294.field_5907)
                    && !effect.method_5579().equals(class_1294.field_5898)
                    && !effect.method_5579().equals(class_1294.field_5924)) continue;
            player.method_6016(effect.method_5579());
            // The counter is checked after each removal, so a count of zero or less still removes
            // one matching effect.
            if (++removed >= count) break;
        }
    }

    /**
     * Same removal pattern for the harmful category: count 1 removes one effect, Integer.MAX_VALUE
     * removes all.
     */
    private static void cleanseHarmful(class_3222 player, int count) {
        int removed = 0;
        for (class_1293 effect : new ArrayList<>(player.method_6026())) {
            if (effect.method_5579().comp_349().method_18792() != class_4081.field_18272) continue;
            player.method_6016(effect.method_5579());
            if (++removed >= count) break;
        }
    }

    private static void clearRemWard(class_3222 player) {
        RemComponent ward = RemComponent.KEY.get(player);
        if (ward.isGuarded()) ward.clearWard();
    }

    private static void shortenRemWard(class_3222 player) {
        RemComponent ward = RemComponent.KEY.get(player);
        if (ward.isGuarded()) ward.reduceWard(1);
    }

    /**
     * Mood is clamped at zero, so repeated drains never push it negative.
     */
    private static void drainSan(class_3222 player, float amount) {
        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(player);
        mood.setMood(Math.max(0.0F, mood.getMood() - amount));
    }

    /**
     * Bursts 30 particles one block above pos; red picks the Sukuna-style particle, and false the
     * Gojo-style one.
     */
    private static void particles(class_3218 world, class_243 pos, boolean red) {
        world.method_14199(red ? class_2398.field_22248 : class_2398.field_29644,
                pos.field_1352, pos.field_1351 + 1.0D, pos.field_1350, 30, 0.8D, 1.0D, 0.8D, 0.05D);
    }
}
