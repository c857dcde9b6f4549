/*
 * Runs a hidden-killer role on the server, called once per player per tick through tickPlayer. A
 * non-Wonder player gets marked for looking at a Wonder, following one, attacking one,
 * investigating one, naming one in chat or seeing one's illusion. Each marked player loses mood
 * every second and rolls for slip, ominous or curse events. Once mood hits zero, a countdown ends
 * in a randomized kill credited to that Wonder. When a Wonder dies, every living player it had
 * marked starts a longer fate countdown. All state lives in each player's WonderOfUComponent, so
 * mark, countdowns, pending death and credit flags are read and cleared across these methods.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.Locale;
import java.util.UUID;

import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.network.WonderIllusionS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3959;

import org.agmas.noellesroles.bartender.BartenderPlayerComponent;

public final class WonderOfUService {
    /**
     * Values passed as the kind to executeCalamityDeath and stored as the pending death kind; a
     * stored kind of 0 means no death is pending.
     */
    public static final int DEATH_SAN = 1;
    public static final int DEATH_FATE = 2;

    /**
     * One entry is picked uniformly at random as the reported death reason, so a calamity kill
     * shows up as an ordinary cause.
     */
    private static final class_2960[] RANDOM_DEATH_REASONS = {
            GameConstants.DeathReasons.GENERIC,
            GameConstants.DeathReasons.KNIFE,
            GameConstants.DeathReasons.GUN,
            GameConstants.DeathReasons.BAT,
            GameConstants.DeathReasons.GRENADE,
            GameConstants.DeathReasons.POISON,
            GameConstants.DeathReasons.FELL_OUT_OF_TRAIN
    };

    private WonderOfUService() {
    }

    /**
     * Runs the checks in a fixed order: reset outside an active round, partial reset once
     * eliminated, full wipe while protected, then fate, then the mark or targeting logic, then the
     * illusion. Each early return skips all later steps for that tick.
     */
    public static void tickPlayer(class_3222 player, WonderOfUComponent component) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            clearOutsideRound(player, component);
            return;
        }
        if (!GameFunctions.isPlayerAliveAndSurvival(player)) {
            clearAfterElimination(player, component);
            return;
        }
        if (RegulusService.isProtected(player)) {
            if (component.getMarkedWonder() != null || component.getSlipTicks() > 0 || component.getCurseTicks() > 0
                    || component.getSanDeathTicks() > 0 || component.getCalamityPoisonWonder() != null) {
                // Protection strips every live effect, including calamity poison, and any fate or
                // pending death each tick it holds, so a protected player can never reach the kill
                // paths below.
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

        // Fate is ticked before the mark logic, so a player killed by fate this tick still runs
        // the mark step afterwards.
        tickFate(player, component);

        if (component.getMarkedWonder() != null) {
            tickMarkedPlayer(player, component, game);
        } else if (!game.isRole(player, WelberoRoles.WonderOfU)) {
            detectTargeting(player, component, game);
        }
        if (game.isRole(player, WelberoRoles.WonderOfU)) {
            tickIllusion(player, component, game);
        }
    }

    /**
     * Ends any running illusion so the stop packet is broadcast, then wipes live calamity effects
     * and poison together with fate.
     */
    private static void clearOutsideRound(class_3222 player, WonderOfUComponent component) {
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

    private static void clearAfterElimination(class_3222 player, WonderOfUComponent component) {
        if (component.getIllusionTicks() > 0) {
            endIllusion(player, component);
        }
        // Calamity poison is left in place here.
        if (component.getMarkedWonder() != null || component.getSlipTicks() > 0 || component.getCurseTicks() > 0
                || component.getSanDeathTicks() > 0) {
            clearLiveCalamity(player, component, false);
        }
        if (component.getFateTicks() > 0) {
            component.clearFate();
        }
    }

    /**
     * Builds two counters, one for ticks of steady aim and one for ticks of steady following. Each
     * counter resets to 0 on any tick its test fails, so only unbroken streaks lead to a mark.
     */
    private static void detectTargeting(class_3222 player, WonderOfUComponent component, GameWorldComponent game) {
        class_3222 wonder = findClosestLivingWonder(player, game);
        if (wonder == null) {
            component.setAimTicks(0);
            component.setFollowTicks(0);
            return;
        }

        class_243 eyeDelta = wonder.method_33571().method_1020(player.method_33571());
        double distance = eyeDelta.method_1033();
        // A dot product of at least 0.985 between the look vector and the unit direction to the
        // Wonder's eyes means aiming within about 10 degrees. Line of sight must hold too. The
        // 0.001 guard avoids dividing by a near-zero distance.
        boolean aiming = distance > 0.001
                && player.method_5828(1.0F).method_1026(eyeDelta.method_1021(1.0 / distance)) >= 0.985
                && player.method_6057(wonder);
        component.setAimTicks(aiming ? component.getAimTicks() + 1 : 0);

        class_243 velocity = player.method_18798();
        class_243 horizontalVelocity = new class_243(velocity.field_1352, 0.0, velocity.field_1350);
        class_243 towardWonder = new class_243(wonder.method_23317() - player.method_23317(), 0.0,
                wonder.method_23321() - player.method_23321());
        // Following means being within 12 blocks and moving faster than 0.05 blocks per tick
        // horizontally (squared 0.0025). The Wonder must be more than 0.1 blocks away on the flat.
        // The heading must be within about 49 degrees of it (dot at least 0.65), with line of
        // sight.
        boolean following = distance <= 12.0 && horizontalVelocity.method_1027() > 0.0025
                && towardWonder.method_1027() > 0.01
                && horizontalVelocity.method_1029().method_1026(towardWonder.method_1029()) >= 0.65
                && player.method_6057(wonder);
        component.setFollowTicks(following ? component.getFollowTicks() + 1 : 0);

        // Gojo needs twice the streak: 12 ticks of aim or 80 of following instead of 6 or 40.
        int markMultiplier = game.isRole(player, WelberoRoles.Gojo) ? 2 : 1;
        if (component.getAimTicks() >= 6 * markMultiplier || component.getFollowTicks() >= 40 * markMultiplier) {
            markPlayer(player, wonder.method_5667());
        }
    }

    private static class_3222 findClosestLivingWonder(class_3222 observer, GameWorldComponent game) {
        class_3222 closest = null;
        // Starts at 256, so only Wonders within 16 blocks qualify. Because the test is <=, a later
        // candidate at an equal distance replaces an earlier one.
        double closestSquared = 256.0;
        for (UUID uuid : game.getAllWithRole(WelberoRoles.WonderOfU)) {
            class_3222 candidate = observer.method_5682().method_3760().method_14602(uuid);
            if (candidate == null || candidate == observer || candidate.method_37908() != observer.method_37908()
                    || !GameFunctions.isPlayerAliveAndSurvival(candidate)) {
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
     * The mark is dropped, with poison, if the marking Wonder is offline, in another world, dead,
     * no longer the role, or beyond 16 blocks (squared 256). Sukuna inside his domain is also
     * freed.
     */
    private static void tickMarkedPlayer(class_3222 player, WonderOfUComponent component, GameWorldComponent game) {
        UUID wonderUuid = component.getMarkedWonder();
        if (game.isRole(player, WelberoRoles.Sukuna) && JujutsuService.isInsideSukunaDomain(player)) {
            clearLiveCalamity(player, component, true);
            return;
        }
        class_3222 wonder = player.method_5682().method_3760().method_14602(wonderUuid);
        if (wonder == null || wonder.method_37908() != player.method_37908()
                || !GameFunctions.isPlayerAliveAndSurvival(wonder)
                || !game.isRole(wonder, WelberoRoles.WonderOfU)
                || player.method_5858(wonder) > 256.0) {
            clearLiveCalamity(player, component, true);
            return;
        }

        if (component.getSlipTicks() > 0) {
            // Pins the player to the stored slip position each tick. It zeroes velocity, sets the
            // flag that pushes the change to the client, and resets fall distance so no fall
            // damage builds.
            player.method_5814(component.getSlipX(), component.getSlipY(), component.getSlipZ());
            player.method_18799(class_243.field_1353);
            player.field_6037 = true;
            player.field_6017 = 0.0F;
            component.tickSlip();
        }
        component.tickCurse();
        component.tickEventCooldown();

        PlayerMoodComponent mood = PlayerMoodComponent.KEY.get(player);
        // The ominous exemption lasts only until mood rises above zero again; after that, a later
        // fall to zero starts the death countdown.
        if (component.isOminousExempt() && mood.getMood() > 0.0F) {
            component.setOminousExempt(false);
        }
        // Runs once per second on the player's age. Example: at 3 blocks the drain is 0.03 a
        // second, so a mood of 1.0 is floored at 0 after 34 seconds.
        if (player.field_6012 % 20 == 0) {
            double distance = player.method_5739(wonder);
            mood.setMood(Math.max(0.0F, mood.getMood() - sanDrainForDistance(distance)));
            tryTriggerEvent(player, wonder, component, mood, distance);
        }

        tickSanDeath(player, component, mood, wonderUuid);

        // Client sync goes out once per second only while a slip, curse or death countdown is
        // running.
        if (player.field_6012 % 20 == 0
                && (component.getSlipTicks() > 0 || component.getCurseTicks() > 0 || component.getSanDeathTicks() > 0)) {
            component.sync();
        }
    }

    /**
     * Drain bands: 4 blocks or less, over 4 up to 9, and beyond 9.
     */
    private static float sanDrainForDistance(double distance) {
        if (distance <= 4.0) {
            return 0.03F;
        }
        if (distance <= 9.0) {
            return 0.015F;
        }
        return 0.006F;
    }

    /**
     * Rolled once per second. No event fires during the cooldown or while a slip or curse is
     * active.
     */
    private static void tryTriggerEvent(class_3222 player, class_3222 wonder, WonderOfUComponent component,
                                        PlayerMoodComponent targetMood, double distance) {
        if (component.getEventCooldownTicks() > 0 || component.getSlipTicks() > 0 || component.getCurseTicks() > 0) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        boolean controlImmune = game.isRole(player, WelberoRoles.Gojo) || game.isRole(player, WelberoRoles.Sukuna);
        // Base chance uses the same distance bands as the drain and is cut by the Wonder's own
        // mood. Example: 3 blocks away with Wonder mood 0.4 gives 0.10 × 0.5 = 0.05.
        float chance = distance <= 4.0 ? 0.10F : distance <= 9.0 ? 0.055F : 0.025F;
        float wonderMood = PlayerMoodComponent.KEY.get(wonder).getMood();
        if (wonderMood <= 0.25F) {
            chance *= 0.25F;
        } else if (wonderMood <= 0.5F) {
            chance *= 0.5F;
        }
        if (player.method_59922().method_43057() >= chance) {
            return;
        }

        // The 10-second cooldown starts before the outcome is picked, so every successful roll
        // consumes it.
        component.setEventCooldownTicks(AnsharBalance.secondsToTicks(10));
        // Gojo and Sukuna are always sent to case 1, the ominous event, and never get slip or
        // curse; others get one of three with equal odds.
        switch (controlImmune ? 1 : player.method_59922().method_43048(3)) {
            case 0 -> {
                component.startSlip(AnsharBalance.secondsToTicks(5));
                player.method_7353(class_2561.method_43471("event.wonder_of_u.slip")
                        .method_27692(class_124.field_1079), true);
            }
            case 1 -> {
                // Dropping mood to zero here sets the exemption and clears any countdown, so this
                // event alone never starts the death timer.
                if (targetMood.getMood() > 0.0F) {
                    component.setSanDeathTicks(0);
                    component.setOminousExempt(true);
                    targetMood.setMood(0.0F);
                }
                player.method_7353(class_2561.method_43471("event.wonder_of_u.ominous")
                        .method_27692(class_124.field_1079), true);
            }
            default -> {
                // Curse length is 6, 7 or 8 seconds.
                int seconds = 6 + player.method_59922().method_43048(3);
                component.startCurse(AnsharBalance.secondsToTicks(seconds));
                player.method_7353(class_2561.method_43471("event.wonder_of_u.curse")
                        .method_27692(class_124.field_1079), true);
            }
        }
    }

    /**
     * Countdown only runs while mood is at zero and the player is not exempt; any recovery resets
     * it to 0.
     */
    private static void tickSanDeath(class_3222 player, WonderOfUComponent component, PlayerMoodComponent mood,
                                     UUID wonderUuid) {
        if (mood.getMood() > 0.0F || component.isOminousExempt()) {
            if (component.getSanDeathTicks() > 0) {
                component.setSanDeathTicks(0);
            }
            return;
        }

        // The first tick at zero only arms 15 seconds without decrementing, and later ticks count
        // it down.
        if (component.getSanDeathTicks() <= 0) {
            component.setSanDeathTicks(AnsharBalance.secondsToTicks(15));
        } else {
            component.tickSanDeath();
        }

        // Message shows whole seconds once per 20 ticks. Example: at 300 ticks it prints
        // (300+19)/20 = 15.
        if (component.getSanDeathTicks() > 0 && component.getSanDeathTicks() % 20 == 0) {
            player.method_7353(class_2561.method_43469("event.wonder_of_u.san_countdown",
                            (component.getSanDeathTicks() + 19) / 20)
                    .method_27692(class_124.field_1063), true);
        }
        if (component.getSanDeathTicks() <= 0) {
            executeCalamityDeath(player, component, wonderUuid, DEATH_SAN);
        }
    }

    /**
     * Any armor from the bartender component cancels fate outright rather than absorbing one tick.
     */
    private static void tickFate(class_3222 player, WonderOfUComponent component) {
        if (component.getFateTicks() <= 0) {
            return;
        }
        BartenderPlayerComponent playerArmor = BartenderPlayerComponent.KEY.get(player);
        if (playerArmor.armor > 0) {
            component.clearFate();
            player.method_7353(class_2561.method_43471("event.wonder_of_u.fate_shielded")
                    .method_27692(class_124.field_1080), true);
            return;
        }
        // Sukuna's fate countdown runs at half speed.
        if (!JujutsuService.isSukuna(player) || player.field_6012 % 2 == 0) {
            component.tickFate();
        }
        // Same whole-second display as the sanity countdown, with a sync each time it is shown.
        if (component.getFateTicks() > 0 && component.getFateTicks() % 20 == 0) {
            player.method_7353(class_2561.method_43469("event.wonder_of_u.fate_countdown",
                            (component.getFateTicks() + 19) / 20)
                    .method_27692(class_124.field_1080), true);
            component.sync();
        }
        // Requires the stored fate Wonder, so a countdown with no source never kills.
        if (component.getFateTicks() <= 0 && component.getFateWonder() != null) {
            executeCalamityDeath(player, component, component.getFateWonder(), DEATH_FATE);
        }
    }

    /**
     * Records the pending death before anything else, so onPlayerDeath can credit the Wonder
     * whichever path ends in the kill. RemService may take over, and then this method stops at
     * once.
     */
    private static void executeCalamityDeath(class_3222 victim, WonderOfUComponent component, UUID wonderUuid,
                                             int kind) {
        component.setPendingDeath(wonderUuid, kind);
        if (RemService.resolveWonderExecution(victim, kind == DEATH_FATE)) {
            return;
        }

        class_2960 reason = RANDOM_DEATH_REASONS[
                victim.method_59922().method_43048(RANDOM_DEATH_REASONS.length)];
        GameFunctions.killPlayer(victim, true, null, reason);

        // The kill was prevented: re-arm the countdown so it fires again next tick.
        if (!GameFunctions.isPlayerEliminated(victim)) {
            // The pending entry is dropped when the victim survives, so no credit is kept for a
            // death that did not happen.
            component.clearPendingDeath();
            if (kind == DEATH_SAN) {
                // A value of 1 makes the next countdown tick reach 0 and call this method again.
                component.setSanDeathTicks(1);
            } else if (kind == DEATH_FATE) {
                component.startFate(wonderUuid, 1);
            }
        }
    }

    /**
     * Refuses the dead, the protected, and a Wonder that is offline, in another world or not a
     * living Wonder. Returns true only when setMarkedWonder reports a new mark, and only then is
     * the player told and the action recorded.
     */
    public static boolean markPlayer(class_3222 target, UUID wonderUuid) {
        if (wonderUuid == null || !GameFunctions.isPlayerAliveAndSurvival(target)
                || RegulusService.isProtected(target)) {
            return false;
        }
        class_3222 wonder = target.method_5682().method_3760().method_14602(wonderUuid);
        if (wonder == null || wonder.method_37908() != target.method_37908() || !isLivingWonder(wonder)) {
            return false;
        }
        WonderOfUComponent component = WonderOfUComponent.KEY.get(target);
        boolean firstMark = component.setMarkedWonder(wonderUuid);
        if (firstMark) {
            target.method_7353(class_2561.method_43471("event.wonder_of_u.marked")
                    .method_27692(class_124.field_1061), true);
            LawlietInvestigation.recordKillerAction(wonder, "causality_mark", target.method_19538(), target.method_5667(),
                    4, false);
        }
        return firstMark;
    }

    /**
     * Marks the observer when the target is another living Wonder; returns false for null, self or
     * non-Wonder targets.
     */
    public static boolean markIfWonderTarget(class_3222 observer, class_1657 target) {
        if (target == null || target == observer || !isLivingWonder(target)) {
            return false;
        }
        return markPlayer(observer, target.method_5667());
    }

    /**
     * Strips all whitespace and lowercases the message. It matches either the Wonder's name with
     * spaces removed or one of a fixed set of phrases. The fixed phrases match any eligible
     * Wonder, so the first one found in role order gets the mark and the loop stops.
     */
    public static void handlePublicMessage(class_3222 sender, String message) {
        if (!GameFunctions.isPlayerAliveAndSurvival(sender)) {
            return;
        }
        String normalized = message.toLowerCase(Locale.ROOT).replaceAll("\\s+", "");
        GameWorldComponent game = GameWorldComponent.KEY.get(sender.method_37908());
        for (UUID uuid : game.getAllWithRole(WelberoRoles.WonderOfU)) {
            class_3222 wonder = sender.method_5682().method_3760().method_14602(uuid);
            if (wonder == null || wonder == sender || wonder.method_37908() != sender.method_37908()
                    || !isLivingWonder(wonder)) {
                continue;
            }
            String playerName = wonder.method_7334().getName().toLowerCase(Locale.ROOT).replace(" ", "");
            if (normalized.contains(playerName)
                    || normalized.contains("透龙")
                    || normalized.contains("奇迹于你")
                    || normalized.contains("ワンダー・オブ・ユー")
                    || normalized.contains("wonderofu")
                    || normalized.contains("toru")) {
                markPlayer(sender, wonder.method_5667());
                return;
            }
        }
    }

    /**
     * Returning false cancels the death. Kills with no killer or self-kills always pass, as does
     * anything outside an active round.
     */
    public static boolean allowDeathAttempt(class_1657 victim, class_1657 killer) {
        if (killer == null || killer == victim) {
            return true;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(victim.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            return true;
        }
        // A Wonder can never kill another player directly.
        if (game.isRole(killer, WelberoRoles.WonderOfU)) {
            if (killer instanceof class_3222 serverKiller) {
                serverKiller.method_7353(class_2561.method_43471("tip.wonder_of_u.no_attack"), true);
            }
            return false;
        }
        // The killer is marked before the roll, so the mark sticks even when the hit goes through.
        // Under 0.55 the kill is cancelled, so about 55 percent of attacks on a Wonder fail.
        if (game.isRole(victim, WelberoRoles.WonderOfU) && killer instanceof class_3222 serverKiller) {
            markPlayer(serverKiller, victim.method_5667());
            if (killer.method_59922().method_43057() < 0.55F) {
                serverKiller.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed")
                        .method_27692(class_124.field_1080), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Marks a player who punches a living Wonder of U and may report a miss to them.
     */
    public static void observePunchAttempt(class_1657 attacker, class_1657 target) {
        // Unlike allowDeathAttempt, nothing here is cancelled; the roll only decides whether the
        // miss message is shown.
        if (attacker == null || target == null || attacker == target) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(attacker.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) {
            return;
        }
        if (game.isRole(attacker, WelberoRoles.WonderOfU)) {
            if (attacker instanceof class_3222 serverAttacker) {
                serverAttacker.method_7353(class_2561.method_43471("tip.wonder_of_u.no_attack"), true);
            }
            return;
        }
        if (attacker instanceof class_3222 serverAttacker && isLivingWonder(target)) {
            markPlayer(serverAttacker, target.method_5667());
            if (attacker.method_59922().method_43057() < 0.55F) {
                serverAttacker.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed")
                        .method_27692(class_124.field_1080), true);
            }
        }
    }

    /**
     * Marks the attacker of a living Wonder of U and returns true when the attack should miss.
     */
    public static boolean shouldMissMeleeAttack(class_3222 attacker, class_1657 target) {
        // The attacker is marked whatever the roll, and a true result, about 55 percent of the
        // time, is the caller's cue to drop the hit.
        if (!isLivingWonder(target)) {
            return false;
        }
        markPlayer(attacker, target.method_5667());
        if (attacker.method_59922().method_43057() < 0.55F) {
            attacker.method_7353(class_2561.method_43471("event.wonder_of_u.attack_missed")
                    .method_27692(class_124.field_1080), true);
            return true;
        }
        return false;
    }

    /**
     * Marks the investigator and returns whether the clue should be false. The false-clue message
     * key is built from the clue family plus a random 0, 1 or 2. No message is sent for a null or
     * empty family, though true may still be returned.
     */
    public static boolean handleInvestigation(class_3222 investigator, class_1657 target, String clueFamily) {
        if (!isLivingWonder(target)) {
            return false;
        }
        markPlayer(investigator, target.method_5667());
        boolean misinformation = shouldMisinform(investigator);
        if (misinformation && clueFamily != null && !clueFamily.isEmpty()) {
            int clue = investigator.method_59922().method_43048(3);
            investigator.method_7353(class_2561.method_43471("event.wonder_of_u.misinformation." + clueFamily + "." + clue)
                    .method_27692(class_124.field_1063), true);
        }
        return misinformation;
    }

    /**
     * Adds poison only while a curse is active on a marked player with no poison already running.
     * It records the marking Wonder so a poison death can be credited to it later.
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
        PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
        if (poison.poisonTicks > 0) {
            return;
        }
        poison.setPoisonTicks(800, null);
        component.setCalamityPoisonWonder(component.getMarkedWonder());
        serverPlayer.method_7353(class_2561.method_43471("event.wonder_of_u.poisoned")
                .method_27692(class_124.field_1077), true);
    }

    /**
     * With clearPoison false the poison and its recorded Wonder stay, which lets a later poison
     * death still be credited.
     */
    public static void clearLiveCalamity(class_3222 player, WonderOfUComponent component, boolean clearPoison) {
        if (clearPoison && component.getCalamityPoisonWonder() != null) {
            PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
            // The poisoner is nulled before reset, so the cleared poison is not linked to anyone.
            poison.poisoner = null;
            poison.reset();
            component.clearCalamityPoisonWonder();
        }
        component.clearLiveCalamity();
    }

    /**
     * Only acts on an elimination. Credit goes first to a pending calamity death, and for a poison
     * death with none pending, to the Wonder that applied curse poison. The credited flag stops a
     * second event from counting the same death twice.
     */
    public static void onPlayerDeath(class_1657 victim, class_2960 deathReason) {
        if (!(victim instanceof class_3222 serverVictim) || !GameFunctions.isPlayerEliminated(victim)) {
            return;
        }
        WonderOfUComponent victimComponent = WonderOfUComponent.KEY.get(victim);
        UUID sourceWonder = victimComponent.getPendingDeathWonder();
        if (sourceWonder == null && GameConstants.DeathReasons.POISON.equals(deathReason)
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
        GameWorldComponent game = GameWorldComponent.KEY.get(victim.method_37908());
        // The settlement flag makes a Wonder's death spread fate at most once.
        if (game.isRole(victim, WelberoRoles.WonderOfU) && !victimComponent.isDeathSettlementProcessed()) {
            settleWonderDeath(serverVictim, victimComponent);
        }
        // Poison state is kept here, but the mark, timers and fate are cleared for the dead
        // player.
        clearLiveCalamity(serverVictim, victimComponent, false);
        victimComponent.clearFate();
    }

    /**
     * The flag is set before any work so a repeat call skips.
     */
    private static void settleWonderDeath(class_3222 wonder, WonderOfUComponent wonderComponent) {
        wonderComponent.markDeathSettlementProcessed();
        if (wonderComponent.getIllusionTicks() > 0) {
            endIllusion(wonder, wonderComponent);
        }
        UUID wonderUuid = wonder.method_5667();
        for (class_3222 target : wonder.method_5682().method_3760().method_14571()) {
            WonderOfUComponent targetComponent = WonderOfUComponent.KEY.get(target);
            // Alive status is read before clearLiveCalamity removes the mark, since isMarkedBy
            // would be false afterwards. Dead players are cleared but get no fate.
            boolean wasMarked = targetComponent.isMarkedBy(wonderUuid)
                    && GameFunctions.isPlayerAliveAndSurvival(target);
            if (targetComponent.isMarkedBy(wonderUuid)) {
                clearLiveCalamity(target, targetComponent, true);
            }
            if (!wasMarked) {
                continue;
            }
            BartenderPlayerComponent playerArmor = BartenderPlayerComponent.KEY.get(target);
            if (playerArmor.armor > 0) {
                target.method_7353(class_2561.method_43471("event.wonder_of_u.fate_shielded")
                        .method_27692(class_124.field_1080), true);
                continue;
            }
            // Fate lasts 60 seconds and is tied to the dead Wonder, so a later fate death is
            // credited to it.
            targetComponent.startFate(wonderUuid, AnsharBalance.secondsToTicks(60));
            target.method_7353(class_2561.method_43469("event.wonder_of_u.fate_started", 60)
                    .method_27692(class_124.field_1080), true);
        }
    }

    /**
     * A running illusion is ended first so clients get a stop packet before the new one starts. It
     * also records the release with the perception service and the investigation log.
     */
    public static void activateIllusion(class_3222 wonder) {
        WonderOfUComponent component = WonderOfUComponent.KEY.get(wonder);
        if (component.getIllusionTicks() > 0) {
            endIllusion(wonder, component);
        }
        component.startIllusion(AnsharBalance.secondsToTicks(8));
        SixEyesPerceptionService.recordSkillRelease(wonder);
        LawlietInvestigation.recordKillerAction(wonder, "illusion", wonder.method_19538(), null, 5, false);
        broadcastIllusion(wonder, component, true);
    }

    private static void tickIllusion(class_3222 wonder, WonderOfUComponent component, GameWorldComponent game) {
        if (component.getIllusionTicks() <= 0) {
            return;
        }
        // The stored position is at foot level, so the Wonder's eye height is added to test sight
        // against the illusion's head.
        class_243 illusionEyes = new class_243(component.getIllusionX(),
                component.getIllusionY() + wonder.method_5751(), component.getIllusionZ());
        // Any living non-Wonder viewer in the same world who can see the illusion is marked each
        // tick. markPlayer only reports the first mark.
        for (class_3222 viewer : wonder.method_51469().method_18456()) {
            if (viewer != wonder && GameFunctions.isPlayerAliveAndSurvival(viewer)
                    && !game.isRole(viewer, WelberoRoles.WonderOfU)
                    && canSeeIllusion(viewer, illusionEyes)) {
                markPlayer(viewer, wonder.method_5667());
            }
        }
        component.tickIllusion();
        if (component.getIllusionTicks() <= 0) {
            endIllusion(wonder, component);
        }
    }

    /**
     * Visible means within 32 blocks, not closer than 0.1, and inside a cone of about 37 degrees
     * (dot at least 0.80). A block raycast that ignores fluids must also miss or stop at the
     * target.
     */
    private static boolean canSeeIllusion(class_3222 viewer, class_243 illusionEyes) {
        class_243 delta = illusionEyes.method_1020(viewer.method_33571());
        double squaredDistance = delta.method_1027();
        if (squaredDistance > 32.0 * 32.0 || squaredDistance < 0.01) {
            return false;
        }
        double distance = Math.sqrt(squaredDistance);
        if (viewer.method_5828(1.0F).method_1026(delta.method_1021(1.0 / distance)) < 0.80) {
            return false;
        }
        class_239 hit = viewer.method_37908().method_17742(new class_3959(viewer.method_33571(), illusionEyes,
                class_3959.class_3960.field_17558, class_3959.class_242.field_1348, viewer));
        // The 0.25 slack counts hits right at the target as clear. Example: target 10 blocks away
        // (squared 100): a hit at 9.99 gives 99.8 + 0.25 ≥ 100, visible; a hit at 9 gives 81.25,
        // blocked.
        return hit.method_17783() == class_239.class_240.field_1333
                || hit.method_17784().method_1025(viewer.method_33571()) + 0.25 >= squaredDistance;
    }

    private static void endIllusion(class_3222 wonder, WonderOfUComponent component) {
        component.clearIllusion();
        broadcastIllusion(wonder, component, false);
    }

    /**
     * An inactive packet carries 0 remaining ticks along with the last stored position and
     * rotation. The Wonder itself also receives it.
     */
    private static void broadcastIllusion(class_3222 wonder, WonderOfUComponent component, boolean active) {
        WonderIllusionS2CPacket packet = new WonderIllusionS2CPacket(
                wonder.method_5667(), active, component.getIllusionX(), component.getIllusionY(),
                component.getIllusionZ(), component.getIllusionYaw(), component.getIllusionPitch(),
                active ? component.getIllusionTicks() : 0);
        GameWorldComponent game = GameWorldComponent.KEY.get(wonder.method_37908());
        for (class_3222 player : wonder.method_5682().method_3760().method_14571()) {
            // Lawliet is never sent the illusion.
            if (!game.isRole(player, WelberoRoles.Lawliet)) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    /**
     * Re-sends the current illusion state, on or off, to every online player apart from Lawliet.
     */
    public static void syncIllusionState(class_3222 wonder) {
        WonderOfUComponent component = WonderOfUComponent.KEY.get(wonder);
        broadcastIllusion(wonder, component, component.getIllusionTicks() > 0);
    }

    /**
     * Lawliet and Gojo are never misinformed; anyone else gets a 50 percent chance, rolled on the
     * investigator's random.
     */
    public static boolean shouldMisinform(class_1657 investigator) {
        GameWorldComponent game = GameWorldComponent.KEY.get(investigator.method_37908());
        return !game.isRole(investigator, WelberoRoles.Lawliet)
                && !game.isRole(investigator, WelberoRoles.Gojo)
                && investigator.method_59922().method_43057() < 0.50F;
    }

    /**
     * True only during an active round for a player holding the Wonder role who is alive in
     * survival.
     */
    private static boolean isLivingWonder(class_1657 player) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        return game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE
                && game.isRole(player, WelberoRoles.WonderOfU)
                && GameFunctions.isPlayerAliveAndSurvival(player);
    }
}
