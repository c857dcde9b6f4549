/*
 * Runs a two-player "fated showdown" between the Gojo and Sukuna roles. At round start, or when
 * one of the roles is assigned by hand, it gives the missing partner role to another player. Each
 * server tick it starts the showdown once exactly those two are the only living survival players,
 * and drives background-music packets to clients through the phases. Static fields hold
 * server-wide session data next to the per-world FatedShowdownWorldComponent. A lethal hit between
 * the two participants is held back by beginFinaleSettlement as a 20-tick pending finale, which
 * tickServer counts down before killing the victim; stop tears down audio, bridge linkage and
 * state.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.network.FatedShowdownS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.agmas.harpymodloader.events.ModdedRoleAssigned;

public final class FatedShowdownService {
    /**
     * Re-entrancy flag, true only while onManualRoleAssigned is assigning the partner role, so the
     * role-assigned event that assignSilently fires does not start a second completion.
     */
    private static boolean completingPair;
    /**
     * Server tick of the last FatedRuleDiagnostics.repair run, compared in tickServer to space the
     * runs out.
     */
    private static long lastRuleAuditTick;
    /**
     * Whether the main-phase music packet (action 5) has been sent in the current session; begin
     * and stop reset it.
     */
    private static boolean mainPhaseSent;
    /**
     * Non-null while a lethal participant hit is being held back; being static, it is shared by
     * the whole server rather than stored per world.
     */
    private static PendingFinale pendingFinale;

    private FatedShowdownService() {
    }

    /**
     * The round state is reset before pairing runs, so whether or not pairing runs, the round
     * starts from reset state.
     */
    public static void initializeRound(class_3218 world, GameWorldComponent game, List<class_3222> players) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        state.resetRound();
        if (AnsharConfig.get().base_classes.enable_gojo_sukuna_classes && AnsharConfig.get().fated_mechanics.enable_fated_pairing) {
            enforcePairing(world, game, players);
        }
    }

    /**
     * If both roles or neither are present, it only records that as the pairing flag. Otherwise
     * the first holder is the anchor, and the missing role goes to the other player with the
     * lowest replacementPriority, or to the first player outside the pair if none is suitable.
     * Example: Gojo present, Sukuna needed, candidates KILLER (0) and another killer-capable role
     * (1), so the KILLER is chosen.
     */
    public static void enforcePairing(class_3218 world, GameWorldComponent game, List<class_3222> players) {
        boolean hasGojo = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Gojo));
        boolean hasSukuna = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Sukuna));
        // Equal means both roles present (pairing active) or neither (inactive); either way
        // nothing is reassigned.
        if (hasGojo == hasSukuna) {
            FatedShowdownWorldComponent.KEY.get(world).setFatedPairingActive(hasGojo);
            return;
        }

        Role needed = hasGojo ? WelberoRoles.Sukuna : WelberoRoles.Gojo;
        class_3222 anchor = players.stream()
                .filter(p -> game.isRole(p, hasGojo ? WelberoRoles.Gojo : WelberoRoles.Sukuna))
                .findFirst()
                .orElse(null);
        if (anchor == null) {
            return;
        }

        class_3222 replacement = players.stream()
                .filter(p -> p != anchor)
                .filter(p -> !game.isRole(p, WelberoRoles.Gojo) && !game.isRole(p, WelberoRoles.Sukuna))
                .filter(p -> suitable(game.getRole(p), needed))
                .min(Comparator.comparingInt(p -> replacementPriority(game.getRole(p), needed)))
                .orElse(null);
        if (replacement == null) {
            // No suitable candidate: fall back to any player outside the pair
            replacement = players.stream()
                    .filter(p -> p != anchor)
                    .filter(p -> !game.isRole(p, WelberoRoles.Gojo) && !game.isRole(p, WelberoRoles.Sukuna))
                    .findFirst()
                    .orElse(null);
        }
        // When every other player already holds Gojo or Sukuna, nobody is assigned and the pairing
        // flag is not set here.
        if (replacement != null) {
            assignSilently(game, replacement, needed);
            FatedShowdownWorldComponent.KEY.get(world).setFatedPairingActive(true);
            Anshar.LOGGER.info("Completed the Gojo/Sukuna fated pairing without exposing participant identities");
        }
    }

    /**
     * Reacts to a Gojo or Sukuna assignment by giving the opposite role to another online player
     * when nobody in the game holds it yet. Unlike enforcePairing there is no fallback: with no
     * suitable candidate the pair stays incomplete.
     */
    public static void onManualRoleAssigned(class_3222 player, Role role) {
        if (completingPair || (role != WelberoRoles.Gojo && role != WelberoRoles.Sukuna) || !AnsharConfig.get().fated_mechanics.enable_fated_pairing) {
            return;
        }
        MinecraftServer server = player.method_5682();
        // A lone online player cannot be paired, so the handler stops before searching.
        if (server == null || server.method_3760().method_14571().size() <= 1) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        Role needed = role == WelberoRoles.Gojo ? WelberoRoles.Sukuna : WelberoRoles.Gojo;
        if (!game.getAllWithRole(needed).isEmpty()) {
            return;
        }
        class_3222 replacement = server.method_3760().method_14571().stream()
                .filter(p -> p != player)
                .filter(p -> suitable(game.getRole(p), needed))
                .min(Comparator.comparingInt(p -> replacementPriority(game.getRole(p), needed)))
                .orElse(null);
        if (replacement == null) {
            return;
        }
        // Guard against re-entering this handler through the role-assigned event
        completingPair = true;
        // The finally block clears the flag even if a listener throws; otherwise every later
        // manual assignment would be ignored.
        try {
            assignSilently(game, replacement, needed);
            FatedShowdownWorldComponent.KEY.get(player.method_37908()).setFatedPairingActive(true);
        } finally {
            completingPair = false;
        }
    }

    /**
     * Works on the world from method_30002. Order per tick: periodic rule repair, a stop when the
     * round is inactive or showdowns are disabled, participant lookup, then either advancing an
     * active session or starting a new one.
     */
    public static void tickServer(MinecraftServer server) {
        class_3218 world = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);

        // Repairs every 100 ticks. The `<` test also covers a tick counter that went backwards:
        // stored 5000, server now at 40, so repair runs and 40 is stored.
        if (server.method_3780() < lastRuleAuditTick || server.method_3780() - lastRuleAuditTick >= 100L) {
            lastRuleAuditTick = server.method_3780();
            FatedRuleDiagnostics.repair(server);
        }

        // A test session takes its participants from the stored UUIDs instead of roles and does
        // not need the game status to be ACTIVE.
        boolean testSession = state.isTestMode() && state.isFatedShowdownActive();
        // `&&` binds tighter than `||`, so this reads (not a test session and game not active) or
        // showdown disabled; turning the config off therefore also stops test sessions.
        if (!testSession && game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !AnsharConfig.get().fated_mechanics.enable_fated_showdown) {
            if (state.isFatedShowdownActive() || state.isTestMode() || pendingFinale != null) {
                stop(world, false, "round_inactive");
            }
            return;
        }

        List<class_3222> alive = server.method_3760().method_14571().stream()
                .filter(GameFunctions::isPlayerAliveAndSurvival)
                .toList();
        class_3222 gojo = testSession
                ? resolve(server, state.getGojo())
                : alive.stream().filter(p -> game.isRole(p, WelberoRoles.Gojo)).findFirst().orElse(null);
        class_3222 sukuna = testSession
                ? resolve(server, state.getSukuna())
                : alive.stream().filter(p -> game.isRole(p, WelberoRoles.Sukuna)).findFirst().orElse(null);
        // Outside tests the rule is exactly two living survival players, one Gojo and one Sukuna.
        // Example: three alive including both, so invalid; once the third dies, valid and begin
        // runs.
        boolean valid = testSession
                ? gojo != null && sukuna != null && gojo != sukuna && GameFunctions.isPlayerAliveAndSurvival(gojo) && GameFunctions.isPlayerAliveAndSurvival(sukuna)
                : alive.size() == 2 && gojo != null && sukuna != null;

        if (state.isFatedShowdownActive()) {
            if (!valid) {
                // Retrigger is allowed when more than two players are alive or either participant
                // can no longer be found.
                stop(world, alive.size() > 2 || gojo == null || sukuna == null, "participants_changed");
                return;
            }
            // The transition ticks every tick; while a finale is pending, the bridge tick and
            // main-phase switch are skipped.
            state.tickTransition();
            if (pendingFinale != null) {
                tickPendingFinale(world, state);
                return;
            }
            ProjectJjkBridge.tickTransition(server);
            // 60 showdown ticks after the start the music moves from intro to main once; syncTo
            // uses the same 60-tick threshold.
            if (!mainPhaseSent && state.getShowdownTicks() >= 60) {
                sendAudio(server, 5, configuredBgm(), 10);
                mainPhaseSent = true;
            }
        } else if (valid && !state.isTriggeredThisRound()) {
            begin(world, gojo, sukuna, false);
        }
    }

    /**
     * Returns false when a session is already active or a participant is null. The transition
     * length is converted from milliseconds to ticks at 50 ms per tick, e.g. 1500 ms becomes 30
     * ticks. Clients first get the start packet (action 0) with the crossfade, then the intro
     * phase (action 4).
     */
    public static boolean begin(class_3218 world, class_3222 gojo, class_3222 sukuna, boolean forced) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        if (state.isFatedShowdownActive() || gojo == null || sukuna == null) {
            return false;
        }
        state.begin(gojo.method_5667(), sukuna.method_5667(), AnsharConfig.get().projectjjk_linkage.jjk_switch_transition_ms / 50);
        pendingFinale = null;
        mainPhaseSent = false;
        world.method_8503().method_3760().method_43514(class_2561.method_43471("mechanic.fated_showdown.broadcast").method_27692(class_124.field_1065), false);
        sendAudio(world.method_8503(), 0, configuredBgm(), crossfadeTicks());
        sendAudio(world.method_8503(), 4, configuredBgm(), 10);
        ProjectJjkBridge.beginIfAvailable(gojo, sukuna);
        if (forced) {
            Anshar.LOGGER.info("Fated showdown forced between {} and {}", gojo.method_5477().getString(), sukuna.method_5477().getString());
        }
        return true;
    }

    /**
     * pendingFinale is cleared even when nothing else is running. The stop-music packet is sent
     * only for an active showdown, while the bridge rollback and state stop run for any session
     * kind, including test mode or a pending transition.
     */
    public static void stop(class_3218 world, boolean allowRetrigger, String reason) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        boolean hadSession = state.isFatedShowdownActive()
                || state.isTestMode()
                || state.isJjkLinkageActive()
                || pendingFinale != null
                || ProjectJjkBridge.isTransitionPending();
        pendingFinale = null;
        if (!hadSession) {
            return;
        }
        if (state.isFatedShowdownActive()) {
            sendAudio(world.method_8503(), 1, configuredBgm(), crossfadeTicks());
        }
        ProjectJjkBridge.rollback(world.method_8503(), reason);
        state.stop(allowRetrigger);
        mainPhaseSent = false;
    }

    /**
     * Grants at most one roll per session, only to a stored participant. The granted flag is set
     * before the roll, so a failed roll still uses up the chance; with a drop chance of 0.25,
     * about one win in four yields the disc.
     */
    public static void rewardWinner(class_3218 world, class_3222 winner) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        if (winner == null || !state.isFatedShowdownActive() || state.isDiscRewardGranted() || !AnsharConfig.get().items.enable_fated_showdown_disc) {
            return;
        }
        if (!winner.method_5667().equals(state.getGojo()) && !winner.method_5667().equals(state.getSukuna())) {
            return;
        }
        state.setDiscRewardGranted(true);
        if (world.field_9229.method_43058() < AnsharConfig.get().items.fated_showdown_disc_drop_chance) {
            winner.method_7270(AnItems.MUSIC_DISC_FATED_SHOWDOWN.method_7854());
            winner.method_7353(class_2561.method_43471("mechanic.fated_showdown.disc_reward").method_27692(class_124.field_1076), false);
        }
    }

    public static void notifyDomainClash(MinecraftServer server) {
        if (AnsharConfig.get().fated_mechanics.enable_dynamic_bgm_variation) {
            sendAudio(server, 2, configuredBgm(), 20);
        }
    }

    /**
     * Maps a phase name, case-insensitively, to actions 4 to 7; unknown names send nothing.
     */
    public static void setBgmPhase(MinecraftServer server, String phase) {
        int action = switch (phase.toLowerCase(Locale.ROOT)) {
            case "intro" -> 4;
            case "main" -> 5;
            case "climax" -> 6;
            case "end" -> 7;
            default -> -1;
        };
        if (action >= 0) {
            sendAudio(server, action, configuredBgm(), 10);
        }
    }

    public static void notifyFinale(MinecraftServer server) {
        if (AnsharConfig.get().fated_mechanics.enable_dynamic_bgm_variation) {
            setBgmPhase(server, "end");
        }
    }

    /**
     * Returns true when the hit is taken over by a finale. Any hit while a finale is already
     * pending also reports true, and hits between non-participants report false. The JJK linkage
     * must be active; it is switched off here, and the bridge rolls back for the lethal hit.
     */
    public static boolean beginFinaleSettlement(class_3222 victim, class_3222 attacker) {
        if (victim == null
                || attacker == null
                || victim == attacker
                || pendingFinale != null
                || !isParticipant(victim)
                || !isParticipant(attacker)) {
            return pendingFinale != null;
        }
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(victim.method_37908());
        if (!state.isJjkLinkageActive()) {
            return false;
        }
        // A countdown of 20 means the victim dies on the 20th tickPendingFinale call.
        pendingFinale = new PendingFinale(victim.method_5667(), attacker.method_5667(), 20);
        notifyFinale(victim.method_5682());
        state.setJjkLinkageActive(false);
        ProjectJjkBridge.rollbackForLethalHit(victim, attacker);
        return true;
    }

    public static boolean isFinalePending() {
        return pendingFinale != null;
    }

    public static boolean isFinalePending(class_3222 player) {
        return player != null
                && pendingFinale != null
                && (player.method_5667().equals(pendingFinale.victim())
                || player.method_5667().equals(pendingFinale.attacker()));
    }

    public static int getFinaleTicksRemaining() {
        return pendingFinale == null ? 0 : pendingFinale.remainingTicks();
    }

    /**
     * The record is immutable, so each tick replaces it with a copy holding one tick less.
     * Example: 20 is stored as 19 after the first call, and the 20th call reaches 0 and resolves.
     */
    private static void tickPendingFinale(class_3218 world, FatedShowdownWorldComponent state) {
        PendingFinale current = pendingFinale;
        if (current == null) {
            return;
        }
        int remaining = current.remainingTicks() - 1;
        if (remaining > 0) {
            pendingFinale = new PendingFinale(current.victim(), current.attacker(), remaining);
            return;
        }

        // Cleared before resolving so a later tick cannot resolve the same finale again.
        pendingFinale = null;
        MinecraftServer server = world.method_8503();
        class_3222 victim = server.method_3760().method_14602(current.victim());
        class_3222 attacker = server.method_3760().method_14602(current.attacker());
        // If either player has left or the showdown has ended, the session is stopped with
        // retrigger allowed instead of killing anyone.
        if (victim != null
                && attacker != null
                && state.isFatedShowdownActive()
                && isParticipant(victim)
                && isParticipant(attacker)) {
            GameFunctions.killPlayer(victim, true, attacker, GameConstants.DeathReasons.GENERIC);
            return;
        }
        stop(world, true, "finale_participant_missing");
    }

    public static void notifySkillSound(MinecraftServer server) {
        sendAudio(server, 3, configuredBgm(), 20);
    }

    public static void previewBgm(MinecraftServer server, class_2960 soundId) {
        sendAudio(server, 0, soundId, 10);
    }

    public static void stopBgm(MinecraftServer server) {
        sendAudio(server, 1, configuredBgm(), 10);
    }

    /**
     * Sends a player the start packet and then the current phase: 7 while a finale is pending, 4
     * before 60 showdown ticks, 5 after. Nothing is sent when no showdown is active or the client
     * lacks the channel.
     */
    public static void syncTo(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        if (!state.isFatedShowdownActive() || !ServerPlayNetworking.canSend(player, FatedShowdownS2CPacket.ID)) {
            return;
        }
        ServerPlayNetworking.send(player, new FatedShowdownS2CPacket(0, configuredBgm(), crossfadeTicks()));
        int phase = pendingFinale != null
                ? 7
                : state.getShowdownTicks() < 60 ? 4 : 5;
        ServerPlayNetworking.send(player, new FatedShowdownS2CPacket(phase, configuredBgm(), 10));
    }

    public static void syncAll(MinecraftServer server) {
        if (server == null) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            syncTo(player);
        }
    }

    /**
     * One packet is built and sent to every online player who can receive the channel; negative
     * tick counts are clamped to 0.
     */
    private static void sendAudio(MinecraftServer server, int action, class_2960 soundId, int ticks) {
        if (server == null) {
            return;
        }
        FatedShowdownS2CPacket packet = new FatedShowdownS2CPacket(action, soundId, Math.max(0, ticks));
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, FatedShowdownS2CPacket.ID)) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    /**
     * method_12829 gives null for an unparseable id, so a bad config value falls back to the
     * built-in main track.
     */
    private static class_2960 configuredBgm() {
        class_2960 id = class_2960.method_12829(AnsharConfig.get().fated_mechanics.fated_showdown_bgm_id);
        return id == null ? Anshar.id("fated_showdown_main") : id;
    }

    /**
     * Converts milliseconds to ticks with a floor of 1, e.g. 30 ms gives 0, raised to 1.
     */
    private static int crossfadeTicks() {
        return Math.max(1, AnsharConfig.get().projectjjk_linkage.jjk_bgm_crossfade_ms / 50);
    }

    /**
     * A participant leaving ends the session with retrigger allowed.
     */
    public static void onDisconnect(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        if (state.isFatedShowdownActive() && (player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna()))) {
            stop(player.method_51469(), true, "disconnect");
        }
    }

    /**
     * False whenever no showdown is active, even for players whose UUIDs are still stored.
     */
    public static boolean isParticipant(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        return state.isFatedShowdownActive()
                && (player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna()));
    }

    private static class_3222 resolve(MinecraftServer server, UUID uuid) {
        return uuid == null ? null : server.method_3760().method_14602(uuid);
    }

    private static void assignSilently(GameWorldComponent game, class_3222 player, Role role) {
        game.addRole(player, role);
        ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, role);
    }

    private static boolean suitable(Role role, Role needed) {
        if (role == null) {
            return false;
        }
        return needed == WelberoRoles.Sukuna ? role.canUseKiller() : role.isInnocent();
    }

    /**
     * Lower values are preferred. For Sukuna: KILLER 0, other killer-capable roles 1. For Gojo:
     * CIVILIAN 0, VIGILANTE 1, other innocents 2. Null or unsuitable roles get 5, but suitable()
     * already filters those out before this ranking is used.
     */
    private static int replacementPriority(Role role, Role needed) {
        if (needed == WelberoRoles.Sukuna) {
            return role == WatheRoles.KILLER ? 0 : role != null && role.canUseKiller() ? 1 : 5;
        }
        if (role == WatheRoles.CIVILIAN) {
            return 0;
        }
        if (role == WatheRoles.VIGILANTE) {
            return 1;
        }
        return role != null && role.isInnocent() ? 2 : 5;
    }

    /**
     * Victim and attacker are kept as UUIDs and looked up again when the countdown ends.
     */
    private record PendingFinale(UUID victim, UUID attacker, int remainingTicks) {
    }
}
