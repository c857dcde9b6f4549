/*
 * Runs the server-side logic of the Wonder of U role. A player becomes marked by looking at,
 * following, attacking, investigating, naming or seeing the illusion of a living Wonder of U, and
 * marked players then lose mood, suffer random slip, ominous or curse events and face timed
 * deaths. tickPlayer is the per-player entry point: it clears state outside an active round or
 * after elimination, then runs fate, mark and illusion logic. The hook methods feed marks in from
 * combat, chat and investigation. onPlayerDeath credits calamity kills and turns a dead Wonder of
 * U's marks into fate countdowns. All state lives in each player's WonderOfUComponent.
 */
package net.welbero.anshar;

import java.util.Locale;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgePoison;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.network.WonderIllusionS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

public final class WonderOfUService {
    /**
     * Kind codes passed to setPendingDeath. DEATH_FATE alone sets rightsActive for RemService;
     * DEATH_SAN and DEATH_FATE also pick which countdown is re-armed when a kill fails.
     */
    public static final int DEATH_SAN = 1;
    public static final int DEATH_FATE = 2;
    public static final int DEATH_ACCIDENT = 3;
    /**
     * One of these seven reasons is drawn uniformly for each calamity kill, so the recorded cause
     * looks like an ordinary death.
     */
    private static final BridgeDeathReason[] RANDOM_DEATH_KINDS = {
        BridgeDeathReason.GENERIC,
        BridgeDeathReason.KNIFE,
        BridgeDeathReason.GUN,
        BridgeDeathReason.BAT,
        BridgeDeathReason.GRENADE,
        BridgeDeathReason.POISON,
        BridgeDeathReason.FELL_OUT_OF_TRAIN
    };

    private WonderOfUService() {
    }

    /**
     * Order matters: round state is checked before alive state, so a round end always takes the
     * full cleanup path. Fate ticks before mark handling, so a fate death resolves before any new
     * mark is processed. Wonder of U players never run targeting detection on their own role, and
     * only they advance an illusion.
     */
    public static void tickPlayer(class_3222 player, WonderOfUComponent component) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            clearOutsideRound(player, component);
            return;
        }
        if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
            clearAfterElimination(player, component);
            return;
        }

        // Regulus protection wipes live calamity (poison included), fate and any pending death on
        // every tick, and skips all other logic while it lasts.
        if (RegulusService.isProtected(player)) {
            if (component.getMarkedWonder() != null || component.getSlipTicks() > 0 || component.getCurseTicks() > 0
                || component.getSanDeathTicks() > 0 || component.getCalamityPoisonWonder() != null) {
                clearLiveCalamity(player, component, true);
            }
            if (component.getFateTicks() > 0 || component.getFateWonder() != null) {
                component.clearFate();
            }
            if (component.getPendingDeathWonder() != null || component.getPendingDeathKind() != 0) {
                component.clearPendingDeath();
            }
            return;
        }

        tickFate(player, component);
        if (component.getMarkedWonder() != null) {
            tickMarkedPlayer(player, component, game);
        } else if (!game.isRole(player, AnsharRolesBridge.WONDER_OF_U)) {
            detectTargeting(player, component, game);
        }

        if (game.isRole(player, AnsharRolesBridge.WONDER_OF_U)) {
            tickIllusion(player, component, game);
        }
    }

    /**
     * Between rounds, also resets the mood-drain budget and ends a running illusion, which
     * broadcasts the end to clients.
     */
    private static void clearOutsideRound(class_3222 player, WonderOfUComponent component) {
        component.resetSanBudget();
        if (component.getIllusionTicks() > 0) {
            endIllusion(player, component);
        }
        if (component.getMarkedWonder() != null || component.getSlipTicks() > 0 || component.getCurseTicks() > 0
            || component.getSanDeathTicks() > 0 || component.getCalamityPoisonWonder() != null) {
            clearLiveCalamity(player, component, true);
        }
        if (component.getFateTicks() > 0) {
            component.clearFate();
        }
    }

    /** Drops every Wonder of U effect the player carries or casts, as between rounds. */
    public static void clearPlayer(class_3222 player) {
        WonderOfUComponent component = WonderOfUComponent.KEY.get(player);
        // Cleanup runs before reset so the illusion-end broadcast and the calamity poison reset
        // still see the old fields.
        clearOutsideRound(player, component);
        component.reset();
    }

    /**
     * Unlike the between-rounds path, this passes false, so a calamity poison is left running and
     * the explicit clearCalamityPoisonWonder call is skipped. The poison check is also absent from
     * the condition.
     */
    private static void clearAfterElimination(class_3222 player, WonderOfUComponent component) {
        if (component.getIllusionTicks() > 0) {
            endIllusion(player, component);
        }
        if (component.getMarkedWonder() != null || component.getSlipTicks() > 0 || component.getCurseTicks() > 0
            || component.getSanDeathTicks() > 0) {
            clearLiveCalamity(player, component, false);
        }
        if (component.getFateTicks() > 0) {
            component.clearFate();
        }
    }

    /**
     * Counts consecutive ticks of aiming at, and of walking toward, the nearest Wonder of U within
     * the safe distance. Either count is set back to 0 on the first tick its condition fails.
     */
    private static void detectTargeting(class_3222 player, WonderOfUComponent component, BridgeWorld game) {
        class_3222 wonder = findClosestLivingWonder(player, game);
        if (wonder == null) {
            component.setAimTicks(0);
            component.setFollowTicks(0);
            return;
        }

        class_243 eyeDelta = wonder.method_33571().method_1020(player.method_33571());
        double distance = eyeDelta.method_1033();
        // The eye delta is scaled by 1/distance and checked against method_5828 at 0.985. The
        // distance guard avoids dividing by near zero when eyes coincide, and method_6057 must
        // also pass.
        boolean aiming = distance > 0.001
            && player.method_5828(1.0F).method_1026(eyeDelta.method_1021(1.0D / distance)) >= 0.985D
            && player.method_6057(wonder);
        component.setAimTicks(aiming ? component.getAimTicks() + 1 : 0);

        class_243 velocity = player.method_18798();
        class_243 horizontalVelocity = new class_243(velocity.field_1352, 0.0D, velocity.field_1350);
        class_243 towardWonder = new class_243(
            wonder.method_23317() - player.method_23317(),
            0.0D,
            wonder.method_23321() - player.method_23321()
        );
        // Following needs all of these: being within WONDER_FOLLOW_DISTANCE, horizontal speed
        // above 0.05 (its square is above 0.0025), horizontal separation above 0.1 (its square is
        // above 0.01), a normalized direction match of at least 0.65, and passing method_6057.
        boolean following = distance <= AnsharBalance.WONDER_FOLLOW_DISTANCE
            && horizontalVelocity.method_1027() > 0.0025D
            && towardWonder.method_1027() > 0.01D
            && horizontalVelocity.method_1029().method_1026(towardWonder.method_1029()) >= 0.65D
            && player.method_6057(wonder);
        component.setFollowTicks(following ? component.getFollowTicks() + 1 : 0);

        // Gojo needs twice as long to become marked
        int markMultiplier = game.isRole(player, AnsharRolesBridge.GOJO) ? 2 : 1;
        // For example, a normal player is marked after 20 aiming ticks or 60 following ticks,
        // while a GOJO needs 40 or 120. markPlayer returns false once already marked, so repeated
        // calls here are harmless.
        if (component.getAimTicks() >= 20 * markMultiplier || component.getFollowTicks() >= 60 * markMultiplier) {
            markPlayer(player, wonder.method_5667());
        }
    }

    /**
     * Seeding closestSquared with the safe distance squared means only Wonder of U players within
     * that range can be returned. Because the comparison uses <=, a later candidate at an equal
     * distance replaces the earlier one. Offline, self, other-world and non-surviving candidates
     * are skipped.
     */
    private static class_3222 findClosestLivingWonder(class_3222 observer, BridgeWorld game) {
        class_3222 closest = null;
        double closestSquared = AnsharBalance.WONDER_SAFE_DISTANCE * AnsharBalance.WONDER_SAFE_DISTANCE;
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.WONDER_OF_U)) {
            class_3222 candidate = observer.method_5682().method_3760().method_14602(uuid);
            if (candidate == null || candidate == observer || candidate.method_37908() != observer.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(candidate)) {
                continue;
            }
            double squaredDistance = observer.method_5858(candidate);
            if (squaredDistance <= closestSquared) {
                closest = candidate;
                closestSquared = squaredDistance;
            }
        }
        return closest;
    }

    /**
     * While marked, the mark breaks as soon as the marking Wonder of U is offline, in another
     * world, not surviving, no longer in the role, or beyond the safe distance. A SUKUNA inside
     * the Sukuna domain is also freed.
     */
    private static void tickMarkedPlayer(class_3222 player, WonderOfUComponent component, BridgeWorld game) {
        UUID wonderUuid = component.getMarkedWonder();
        if (game.isRole(player, AnsharRolesBridge.SUKUNA) && JujutsuService.isInsideSukunaDomain(player)) {
            clearLiveCalamity(player, component, true);
            return;
        }
        class_3222 wonder = player.method_5682().method_3760().method_14602(wonderUuid);
        if (wonder == null || wonder.method_37908() != player.method_37908()
            || !AnsharBridge.require().isPlayerAliveAndSurvival(wonder) || !game.isRole(wonder, AnsharRolesBridge.WONDER_OF_U)
            || player.method_5858(wonder) > AnsharBalance.WONDER_SAFE_DISTANCE * AnsharBalance.WONDER_SAFE_DISTANCE) {
            clearLiveCalamity(player, component, true);
            return;
        }

        if (component.getSlipTicks() > 0) {
            // Pin the player in place while slipping
            player.method_5814(component.getSlipX(), component.getSlipY(), component.getSlipZ());
            player.method_18799(class_243.field_1353);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
            component.tickSlip();
        }
        component.tickCurse();
        component.tickEventCooldown();
        BridgeMood mood = AnsharBridge.require().mood(player);
        // The ominous exemption holds only until mood rises above zero, after which a mood of zero
        // can again start the death countdown.
        if (component.isOminousExempt() && mood.mood() > 0.0F) {
            component.setOminousExempt(false);
        }

        // Mood drain and event rolls happen only when field_6012 is a multiple of 20.
        // spendSanDrain decides how much of the requested drain is actually removed.
        if (player.field_6012 % 20 == 0) {
            double distance = player.method_5739(wonder);
            mood.setMood(mood.mood() - component.spendSanDrain(
                mood.mood(), sanDrainForDistance(distance)
            ));
            tryTriggerEvent(player, wonder, component, mood, distance);
        }
        // Runs every tick, so the death countdown advances per tick while drain only happens every
        // 20 ticks.
        tickSanDeath(player, component, mood, wonderUuid);
        // Syncs once per 20 ticks, and only while a slip, curse or death countdown is running.
        if (player.field_6012 % 20 == 0
            && (component.getSlipTicks() > 0 || component.getCurseTicks() > 0 || component.getSanDeathTicks() > 0)) {
            component.sync();
        }
    }

    /**
     * Per-pass drain request by band: 0.015 at or within WONDER_NEAR_DISTANCE, 0.008 up to
     * WONDER_MID_DISTANCE, and 0.003 beyond that.
     */
    private static float sanDrainForDistance(double distance) {
        if (distance <= AnsharBalance.WONDER_NEAR_DISTANCE) {
            return 0.015F;
        }
        if (distance <= AnsharBalance.WONDER_MID_DISTANCE) {
            return 0.008F;
        }
        return 0.003F;
    }

    private static void tryTriggerEvent(
        class_3222 player,
        class_3222 wonder,
        WonderOfUComponent component,
        BridgeMood targetMood,
        double distance
    ) {
        // Never stacks events: a cooldown, an active slip or an active curse blocks the roll.
        if (component.getEventCooldownTicks() > 0 || component.getSlipTicks() > 0 || component.getCurseTicks() > 0) {
            return;
        }
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        boolean controlImmune = game.isRole(player, AnsharRolesBridge.GOJO)
            || game.isRole(player, AnsharRolesBridge.SUKUNA);
        // Base chance by distance band, scaled down by the Wonder of U's own mood. For example,
        // near with Wonder mood 0.4 gives 0.10 × 0.5 = 0.05, and mood 0.2 gives 0.10 × 0.25 =
        // 0.025 per roll.
        float chance = distance <= AnsharBalance.WONDER_NEAR_DISTANCE ? 0.10F
            : distance <= AnsharBalance.WONDER_MID_DISTANCE ? 0.055F : 0.025F;
        float wonderMood = AnsharBridge.require().mood(wonder).mood();
        if (wonderMood <= 0.25F) {
            chance *= 0.25F;
        } else if (wonderMood <= 0.5F) {
            chance *= 0.5F;
        }
        if (player.method_59922().method_43057() >= chance) {
            return;
        }

        // The cooldown is set before the outcome is applied, so every successful roll starts it,
        // whatever the outcome.
        component.setEventCooldownTicks(AnsharBalance.secondsToTicks(AnsharBalance.WONDER_EVENT_COOLDOWN_SECONDS));
        // Control-immune roles always get the ominous event instead of slip or curse
        int outcome = controlImmune ? 1 : player.method_59922().method_43048(3);
        switch (outcome) {
            case 0 -> {
                component.startSlip(AnsharBalance.secondsToTicks(2));
                player.method_7353(class_2561.method_43471("event.wonder_of_u.slip").method_27692(class_124.field_1079), true);
            }
            case 1 -> {
                // The ominous outcome takes an extra 0.10 mood, limited by spendSanDrain just as
                // the distance drain is.
                targetMood.setMood(targetMood.mood() - component.spendSanDrain(targetMood.mood(), 0.10F));
                player.method_6092(new class_1293(class_1294.field_38092, 100, 0));
                player.method_7353(class_2561.method_43471("event.wonder_of_u.ominous").method_27692(class_124.field_1079), true);
            }
            default -> {
                // The curse lasts 3 + a value from 0 to 2, so 3 to 5 seconds, and that count is
                // shown in the message.
                int seconds = 3 + player.method_59922().method_43048(3);
                component.startCurse(AnsharBalance.secondsToTicks(seconds));
                player.method_7353(class_2561.method_43469("event.wonder_of_u.curse", seconds).method_27692(class_124.field_1079), true);
            }
        }
    }

    /**
     * Any mood above zero, or the ominous exemption, cancels a running countdown. At zero mood, a
     * countdown of 0 starts the full 15 seconds, and any other value is ticked down. The player
     * dies when it reaches 0.
     */
    private static void tickSanDeath(class_3222 player, WonderOfUComponent component, BridgeMood mood, UUID wonderUuid) {
        if (mood.mood() > 0.0F || component.isOminousExempt()) {
            if (component.getSanDeathTicks() > 0) {
                component.setSanDeathTicks(0);
            }
            return;
        }

        if (component.getSanDeathTicks() <= 0) {
            component.setSanDeathTicks(AnsharBalance.secondsToTicks(15));
        } else {
            component.tickSanDeath();
        }
        // The countdown is shown only on whole-second ticks. There (ticks + 19) / 20 equals ticks
        // / 20, so for example 280 ticks shows 14.
        if (component.getSanDeathTicks() > 0 && component.getSanDeathTicks() % 20 == 0) {
            player.method_7353(
                class_2561.method_43469("event.wonder_of_u.san_countdown", (component.getSanDeathTicks() + 19) / 20)
                    .method_27692(class_124.field_1063),
                true
            );
        }
        if (component.getSanDeathTicks() <= 0) {
            executeCalamityDeath(player, component, wonderUuid, DEATH_SAN);
        }
    }

    /**
     * Bartender armor cancels fate outright. When the countdown reaches zero with a recorded fate
     * Wonder, the fate death is carried out with that Wonder credited.
     */
    private static void tickFate(class_3222 player, WonderOfUComponent component) {
        if (component.getFateTicks() <= 0) {
            return;
        }
        if (AnsharHooks.hasBartenderArmor(player)) {
            component.clearFate();
            player.method_7353(class_2561.method_43471("event.wonder_of_u.fate_shielded").method_27692(class_124.field_1080), true);
            return;
        }
        // Sukuna's fate counts down at half speed
        if (!JujutsuService.isSukuna(player) || player.field_6012 % 2 == 0) {
            component.tickFate();
        }
        if (component.getFateTicks() > 0 && component.getFateTicks() % 20 == 0) {
            player.method_7353(
                class_2561.method_43469("event.wonder_of_u.fate_countdown", (component.getFateTicks() + 19) / 20)
                    .method_27692(class_124.field_1080),
                true
            );
            component.sync();
        }
        if (component.getFateTicks() <= 0 && component.getFateWonder() != null) {
            executeCalamityDeath(player, component, component.getFateWonder(), DEATH_FATE);
        }
    }

    /**
     * Records the pending death first, so onPlayerDeath can credit the Wonder of U even if the
     * kill goes through another path. RemService may take over the execution entirely, in which
     * case nothing more happens here.
     */
    private static void executeCalamityDeath(
        class_3222 victim,
        WonderOfUComponent component,
        UUID wonderUuid,
        int kind
    ) {
        component.setPendingDeath(wonderUuid, kind);
        boolean rightsActive = kind == DEATH_FATE;
        if (RemService.resolveWonderExecution(victim, rightsActive)) {
            return;
        }

        class_2960 reason = AnsharBridge.require().deathReason(RANDOM_DEATH_KINDS[victim.method_59922().method_43048(RANDOM_DEATH_KINDS.length)]);
        AnsharBridge.require().killPlayer(
            victim,
            true,
            null,
            reason
        );
        // The kill did not stick: retry on the next tick
        if (!AnsharBridge.require().isPlayerEliminated(victim)) {
            // Re-arming with 1 rather than 0 matters: a San countdown of 0 would restart the full
            // 15 seconds, and a fate of 0 would stop tickFate early.
            component.clearPendingDeath();
            if (kind == DEATH_SAN) {
                component.setSanDeathTicks(1);
            } else if (kind == DEATH_FATE) {
                component.startFate(wonderUuid, 1);
            }
        }
    }

    /**
     * Refuses self-marks, blocked abilities, non-surviving or protected targets, and a Wonder of U
     * that is missing, in another world, not living, blocked by GamblerService, or outside an
     * active round. Returns true only when setMarkedWonder reports a new mark. Only then are the
     * message and investigation record sent, and a 1-in-100 accident death rolled.
     */
    public static boolean markPlayer(class_3222 target, UUID wonderUuid) {
        if (wonderUuid == null || wonderUuid.equals(target.method_5667())
            || !GamblerService.canUseAbility(target, null)
            || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
            || RegulusService.isProtected(target)
            || SpringtrapService.isProtectedVictim(target)) {
            return false;
        }
        class_3222 wonder = target.method_5682().method_3760().method_14602(wonderUuid);
        if (wonder == null || wonder.method_37908() != target.method_37908()
            || !isLivingWonder(wonder) || !GamblerService.canUseAbility(wonder, target)
            || AnsharBridge.require().world(target.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE) {
            return false;
        }

        WonderOfUComponent component = WonderOfUComponent.KEY.get(target);
        boolean firstMark = component.setMarkedWonder(wonderUuid);
        if (firstMark) {
            target.method_7353(class_2561.method_43471("event.wonder_of_u.marked").method_27692(class_124.field_1061), true);
            LawlietInvestigation.recordKillerAction(wonder, "causality_mark", target.method_19538(), target.method_5667(), 4, false);
            if (target.method_59922().method_43048(100) == 0) {
                executeCalamityDeath(target, component, wonderUuid, DEATH_ACCIDENT);
            }
        }
        return firstMark;
    }

    /**
     * Adapter for hooks that have an observer and a generic target: it marks the observer only
     * when the target is a living Wonder of U other than itself.
     */
    public static boolean markIfWonderTarget(class_3222 observer, class_1657 target) {
        if (target == null || target == observer || !isLivingWonder(target)) {
            return false;
        }
        return markPlayer(observer, target.method_5667());
    }

    public static void handlePublicMessage(class_3222 sender, String message) {
        if (!AnsharBridge.require().isPlayerAliveAndSurvival(sender)) {
            return;
        }
        // The message is lowercased and all whitespace removed, and each Wonder of U's name is
        // lowercased with spaces removed. A name then matches even when typed with different
        // spacing or capitals.
        String normalized = message.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
        BridgeWorld game = AnsharBridge.require().world(sender.method_37908());
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.WONDER_OF_U)) {
            class_3222 wonder = sender.method_5682().method_3760().method_14602(uuid);
            if (wonder == null || wonder == sender || wonder.method_37908() != sender.method_37908()
                || !isLivingWonder(wonder)) {
                continue;
            }
            String playerName = wonder.method_7334().getName().toLowerCase(Locale.ROOT).replace(" ", "");
            // The Wonder's name or any of the fixed alias strings counts as a match. Only the
            // first matching Wonder of U is used, and the method then returns.
            if (normalized.contains(playerName) || normalized.contains("透龙")
                || normalized.contains("奇迹于你")
                || normalized.contains("ワンダー・オブ・ユー")
                || normalized.contains("wonderofu") || normalized.contains("toru")) {
                markPlayer(sender, wonder.method_5667());
                return;
            }
        }
    }

    /**
     * Returns whether a kill attempt may proceed. A null or self killer and an inactive round
     * always allow it. A Wonder of U killer is always refused. Killing a Wonder of U marks the
     * attacker, then fails 30% of the time.
     */
    public static boolean allowDeathAttempt(class_1657 victim, class_1657 killer) {
        if (killer == null || killer == victim) {
            return true;
        }
        BridgeWorld game = AnsharBridge.require().world(victim.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            return true;
        }
        if (game.isRole(killer, AnsharRolesBridge.WONDER_OF_U)) {
            if (killer instanceof class_3222 serverKiller) {
                serverKiller.method_7353(class_2561.method_43471("tip.wonder_of_u.no_attack"), true);
            }
            return false;
        }
        if (game.isRole(victim, AnsharRolesBridge.WONDER_OF_U) && killer instanceof class_3222 serverKiller) {
            markPlayer(serverKiller, victim.method_5667());
            // The miss roll happens whether or not markPlayer actually added a mark.
            if (killer.method_59922().method_43057() < 0.30F) {
                serverKiller.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed").method_27692(class_124.field_1080), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Notification-only twin of allowDeathAttempt for punches: it marks and may show the miss
     * message, but returns nothing, so it cannot cancel the hit.
     */
    public static void observePunchAttempt(class_1657 attacker, class_1657 target) {
        if (attacker == null || target == null || attacker == target) {
            return;
        }
        BridgeWorld game = AnsharBridge.require().world(attacker.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
            return;
        }
        if (game.isRole(attacker, AnsharRolesBridge.WONDER_OF_U)) {
            if (attacker instanceof class_3222 serverAttacker) {
                serverAttacker.method_7353(class_2561.method_43471("tip.wonder_of_u.no_attack"), true);
            }
            return;
        }
        if (!(attacker instanceof class_3222 serverAttacker) || !isLivingWonder(target)) {
            return;
        }

        markPlayer(serverAttacker, target.method_5667());
        if (attacker.method_59922().method_43057() < 0.30F) {
            serverAttacker.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed").method_27692(class_124.field_1080), true);
        }
    }

    /**
     * Marks the attacker, then returns true 30% of the time to cancel the melee hit.
     */
    public static boolean shouldMissMeleeAttack(class_3222 attacker, class_1657 target) {
        if (!isLivingWonder(target)) {
            return false;
        }
        markPlayer(attacker, target.method_5667());
        if (attacker.method_59922().method_43057() < 0.30F) {
            attacker.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed").method_27692(class_124.field_1080), true);
            return true;
        }
        return false;
    }

    /**
     * Marks the investigator and returns whether the result should be treated as misinformation. A
     * clue message is sent only when a non-empty clueFamily is given, and its key ends in clue
     * index 0, 1 or 2.
     */
    public static boolean handleInvestigation(class_3222 investigator, class_1657 target, String clueFamily) {
        if (!isLivingWonder(target)) {
            return false;
        }
        markPlayer(investigator, target.method_5667());
        boolean misinformation = shouldMisinform(investigator);
        if (misinformation && clueFamily != null && !clueFamily.isEmpty()) {
            int clue = investigator.method_59922().method_43048(3);
            investigator.method_7353(
                class_2561.method_43471("event.wonder_of_u.misinformation." + clueFamily + "." + clue)
                    .method_27692(class_124.field_1063),
                true
            );
        }
        return misinformation;
    }

    /**
     * Curse poisoning applies only while a curse is active with a marking Wonder and no poison is
     * running, so existing poison is never refreshed. The poisoning Wonder is stored so a later
     * poison death can be credited to it.
     */
    public static void applyCursePoison(class_1657 player) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return;
        }
        if (RegulusService.isProtected(serverPlayer)) {
            clearLiveCalamity(serverPlayer, WonderOfUComponent.KEY.get(serverPlayer), true);
            return;
        }
        WonderOfUComponent component = WonderOfUComponent.KEY.get(player);
        if (component.getCurseTicks() <= 0 || component.getMarkedWonder() == null) {
            return;
        }
        BridgePoison poison = AnsharBridge.require().poison(serverPlayer);
        if (poison.poisonTicks() > 0) {
            return;
        }
        poison.setPoisonTicks(800, null);
        component.setCalamityPoisonWonder(component.getMarkedWonder());
        serverPlayer.method_7353(class_2561.method_43471("event.wonder_of_u.poisoned").method_27692(class_124.field_1077), true);
    }

    /**
     * With clearPoison, the poison is reset only if this calamity caused it, so poison from other
     * sources is left alone.
     */
    public static void clearLiveCalamity(class_3222 player, WonderOfUComponent component, boolean clearPoison) {
        if (clearPoison && component.getCalamityPoisonWonder() != null) {
            BridgePoison poison = AnsharBridge.require().poison(player);
            poison.reset();
            component.clearCalamityPoisonWonder();
        }
        component.clearLiveCalamity();
    }

    /**
     * Acts only on eliminated victims. The credit goes to the pending-death Wonder, or, for a
     * poison death with no pending death, to the curse-poison Wonder. isCalamityDeathCredited
     * stops a second call from counting the same death twice.
     */
    public static void onPlayerDeath(class_1657 victim, class_2960 deathReason) {
        if (!(victim instanceof class_3222 serverVictim) || !AnsharBridge.require().isPlayerEliminated(victim)) {
            return;
        }
        WonderOfUComponent victimComponent = WonderOfUComponent.KEY.get(victim);
        UUID sourceWonder = victimComponent.getPendingDeathWonder();
        if (sourceWonder == null && AnsharBridge.require().deathReason(BridgeDeathReason.POISON).equals(deathReason)
            && victimComponent.getCalamityPoisonWonder() != null) {
            sourceWonder = victimComponent.getCalamityPoisonWonder();
        }
        if (sourceWonder != null && !victimComponent.isCalamityDeathCredited()) {
            class_3222 wonder = serverVictim.method_5682().method_3760().method_14602(sourceWonder);
            if (wonder != null) {
                WonderOfUComponent.KEY.get(wonder).addCalamityDeath();
            }
            victimComponent.markCalamityDeathCredited();
        }
        victimComponent.clearPendingDeath();

        BridgeWorld game = AnsharBridge.require().world(victim.method_37908());
        // A Wonder of U's own death is settled once, guarded by the processed flag.
        if (game.isRole(victim, AnsharRolesBridge.WONDER_OF_U) && !victimComponent.isDeathSettlementProcessed()) {
            settleWonderDeath(serverVictim, victimComponent);
        }
        // Passes false, so a victim's calamity poison is not reset here.
        clearLiveCalamity(serverVictim, victimComponent, false);
        victimComponent.clearFate();
    }

    private static void settleWonderDeath(class_3222 wonder, WonderOfUComponent wonderComponent) {
        // Setting the flag first means a repeated death event cannot restart the loop below.
        wonderComponent.markDeathSettlementProcessed();
        if (wonderComponent.getIllusionTicks() > 0) {
            endIllusion(wonder, wonderComponent);
        }
        UUID wonderUuid = wonder.method_5667();
        // Players still marked by the dead wonder receive a fate countdown instead
        for (class_3222 target : wonder.method_5682().method_3760().method_14571()) {
            WonderOfUComponent targetComponent = WonderOfUComponent.KEY.get(target);
            // Captured before clearLiveCalamity runs, so the fate decision depends on the state at
            // the moment of death, not on what the clear leaves. The target must also still be
            // surviving.
            boolean wasMarked = targetComponent.isMarkedBy(wonderUuid)
                && AnsharBridge.require().isPlayerAliveAndSurvival(target);
            if (targetComponent.isMarkedBy(wonderUuid)) {
                clearLiveCalamity(target, targetComponent, true);
            }
            if (!wasMarked) {
                continue;
            }
            // Bartender armor blocks the fate countdown, but the mark is still cleared above.
            if (AnsharHooks.hasBartenderArmor(target)) {
                target.method_7353(class_2561.method_43471("event.wonder_of_u.fate_shielded").method_27692(class_124.field_1080), true);
            } else {
                targetComponent.startFate(wonderUuid, AnsharBalance.secondsToTicks(AnsharBalance.WONDER_FATE_SECONDS));
                target.method_7353(
                    class_2561.method_43469("event.wonder_of_u.fate_started", AnsharBalance.WONDER_FATE_SECONDS)
                        .method_27692(class_124.field_1080),
                    true
                );
            }
        }
    }

    /**
     * A running illusion is ended first, so clients get an end packet before the new start packet.
     */
    public static void activateIllusion(class_3222 wonder) {
        WonderOfUComponent component = WonderOfUComponent.KEY.get(wonder);
        if (component.getIllusionTicks() > 0) {
            endIllusion(wonder, component);
        }
        component.startIllusion(AnsharBalance.secondsToTicks(AnsharBalance.WONDER_ILLUSION_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(wonder);
        LawlietInvestigation.recordKillerAction(wonder, "illusion", wonder.method_19538(), null, 5, false);
        broadcastIllusion(wonder, component, true);
    }

    /**
     * Each tick, every other surviving, non-Wonder player in the world who can see the illusion is
     * marked. When the countdown runs out, the end is broadcast.
     */
    private static void tickIllusion(class_3222 wonder, WonderOfUComponent component, BridgeWorld game) {
        if (component.getIllusionTicks() <= 0) {
            return;
        }
        // The eye point is the stored illusion position with Y raised by wonder.method_5751().
        class_243 illusionEyes = new class_243(
            component.getIllusionX(),
            component.getIllusionY() + wonder.method_5751(),
            component.getIllusionZ()
        );
        for (class_3222 viewer : wonder.method_51469().method_18456()) {
            if (viewer == wonder || !AnsharBridge.require().isPlayerAliveAndSurvival(viewer)
                || game.isRole(viewer, AnsharRolesBridge.WONDER_OF_U)) {
                continue;
            }
            if (canSeeIllusion(viewer, illusionEyes)) {
                markPlayer(viewer, wonder.method_5667());
            }
        }
        component.tickIllusion();
        if (component.getIllusionTicks() <= 0) {
            endIllusion(wonder, component);
        }
    }

    /**
     * Visible means within WONDER_ILLUSION_VIEW_DISTANCE, not closer than 0.1, inside the 0.80
     * direction check, and unobstructed. The 0.25 slack counts a raycast hit at or just before the
     * eye point as clear. At distance 10 (squared 100), a hit at 9.99 (99.8 + 0.25) passes, but
     * one at 9.9 (98.01 + 0.25) blocks.
     */
    private static boolean canSeeIllusion(class_3222 viewer, class_243 illusionEyes) {
        class_243 delta = illusionEyes.method_1020(viewer.method_33571());
        double squaredDistance = delta.method_1027();
        if (squaredDistance > AnsharBalance.WONDER_ILLUSION_VIEW_DISTANCE * AnsharBalance.WONDER_ILLUSION_VIEW_DISTANCE
            || squaredDistance < 0.01D) {
            return false;
        }
        double distance = Math.sqrt(squaredDistance);
        if (viewer.method_5828(1.0F).method_1026(delta.method_1021(1.0D / distance)) < 0.80D) {
            return false;
        }
        class_239 hit = viewer.method_37908().method_17742(new class_3959(
            viewer.method_33571(),
            illusionEyes,
            class_3959.class_3960.field_17558,
            class_3959.class_242.field_1348,
            viewer
        ));
        return hit.method_17783() == class_239.class_240.field_1333
            || hit.method_17784().method_1025(viewer.method_33571()) + 0.25D >= squaredDistance;
    }

    private static void endIllusion(class_3222 wonder, WonderOfUComponent component) {
        component.clearIllusion();
        broadcastIllusion(wonder, component, false);
    }

    /**
     * Sent to every connected player except LAWLIT players and clients that cannot receive the
     * packet ID. An inactive packet always carries 0 remaining ticks.
     */
    private static void broadcastIllusion(class_3222 wonder, WonderOfUComponent component, boolean active) {
        WonderIllusionS2CPacket packet = new WonderIllusionS2CPacket(
            wonder.method_5667(),
            active,
            component.getIllusionX(),
            component.getIllusionY(),
            component.getIllusionZ(),
            component.getIllusionYaw(),
            component.getIllusionPitch(),
            active ? component.getIllusionTicks() : 0
        );
        BridgeWorld game = AnsharBridge.require().world(wonder.method_37908());
        for (class_3222 player : wonder.method_5682().method_3760().method_14571()) {
            if (!game.isRole(player, AnsharRolesBridge.LAWLIT) && ServerPlayNetworking.canSend(player, WonderIllusionS2CPacket.ID)) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    /**
     * Rebroadcasts the current state, for example to bring clients up to date, choosing active or
     * inactive from the remaining illusion ticks.
     */
    public static void syncIllusionState(class_3222 wonder) {
        WonderOfUComponent component = WonderOfUComponent.KEY.get(wonder);
        broadcastIllusion(wonder, component, component.getIllusionTicks() > 0);
    }

    /**
     * LAWLIT and GOJO are never misinformed. Everyone else is misinformed on 30% of rolls.
     */
    public static boolean shouldMisinform(class_1657 investigator) {
        BridgeWorld game = AnsharBridge.require().world(investigator.method_37908());
        return !game.isRole(investigator, AnsharRolesBridge.LAWLIT)
            && !game.isRole(investigator, AnsharRolesBridge.GOJO)
            && investigator.method_59922().method_43057() < 0.30F;
    }

    /**
     * True only during an active round for a surviving Wonder of U, so the hooks ignore Wonder of
     * U players who are dead or between rounds.
     */
    private static boolean isLivingWonder(class_1657 player) {
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        return game.gameStatus() == BridgeGameStatus.ACTIVE && game.isRole(player, AnsharRolesBridge.WONDER_OF_U)
            && AnsharBridge.require().isPlayerAliveAndSurvival(player);
    }
}
