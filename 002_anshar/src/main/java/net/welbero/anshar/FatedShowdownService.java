/*
 * Runs a per-world showdown between the player holding the Gojo role and the player holding the
 * Sukuna role. It can silently give a missing counterpart role to another player. On each
 * tickServer call it finds a living pair, then begins or stops the showdown and sends audio-phase
 * packets to clients. Round state sits in the world component, while the static pendingFinales map
 * holds lethal blows whose kill is delayed. tickWorld drives begin, stop and tickPendingFinale,
 * and beginFinaleSettlement feeds the finale map from outside.
 */
package net.welbero.anshar;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.network.FatedShowdownS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FatedShowdownService {
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar");
    /**
     * Set only while onManualRoleAssigned makes its own silent assignment, so any call to that
     * method reached during the assignment returns at once instead of pairing again.
     */
    private static boolean completingPair;
    /**
     * Server tick of the last rule diagnostics repair, shared by all worlds because it is static.
     */
    private static long lastRuleAuditTick;
    /**
     * An entry means a lethal blow between participants is waiting for its delayed kill; weak keys
     * let an unloaded world's entry be collected.
     */
    private static final Map<class_3218, PendingFinale> pendingFinales = new WeakHashMap<>();

    private FatedShowdownService() {
    }

    /**
     * Stopping first rolls back the previous session's audio and linkage before resetRound clears
     * state; pairing runs only when both config switches are on.
     */
    public static void initializeRound(class_3218 world, List<class_3222> players) {
        stop(world, false, "new_round");
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        state.resetRound();
        if (AnsharConfig.get().base_classes.enable_gojo_sukuna_classes && AnsharConfig.get().fated_mechanics.enable_fated_pairing) {
            enforcePairing(world, players);
        }
    }

    /**
     * When exactly one of the two roles is present, turns another player into the missing one. If
     * both are present the pairing flag becomes true; if neither is, it becomes false.
     */
    public static void enforcePairing(class_3218 world, List<class_3222> players) {
        BridgeWorld game = AnsharBridge.require().world(world);
        boolean hasGojo = players.stream().anyMatch(p -> game.isRole(p, AnsharRolesBridge.GOJO));
        boolean hasSukuna = players.stream().anyMatch(p -> game.isRole(p, AnsharRolesBridge.SUKUNA));
        if (hasGojo == hasSukuna) {
            FatedShowdownWorldComponent.KEY.get(world).setFatedPairingActive(hasGojo);
            return;
        }
        BridgeRole needed = hasGojo ? AnsharRolesBridge.SUKUNA : AnsharRolesBridge.GOJO;
        class_3222 anchor = players.stream().filter(p -> game.isRole(p, hasGojo ? AnsharRolesBridge.GOJO : AnsharRolesBridge.SUKUNA)).findFirst().orElse(null);
        if (anchor == null) {
            return;
        }
        // Picks the best-ranked suitable player who holds neither role, using the lowest
        // replacementPriority. For a Sukuna, the base killer ranks 0 and other killer-capable
        // roles rank 1; for a Gojo, civilian ranks 0, vigilante 1 and other innocents 2.
        class_3222 replacement = players.stream()
            .filter(p -> p != anchor)
            .filter(p -> !game.isRole(p, AnsharRolesBridge.GOJO) && !game.isRole(p, AnsharRolesBridge.SUKUNA))
            .filter(p -> suitable(game.getRole(p), needed))
            .min(Comparator.comparingInt(p -> replacementPriority(game.getRole(p), needed)))
            .orElse(null);
        // Falls back to any player who holds neither role, suitable or not. If none exists,
        // nothing is assigned and the pairing flag is left unchanged.
        if (replacement == null) {
            replacement = players.stream().filter(p -> p != anchor).filter(p -> !game.isRole(p, AnsharRolesBridge.GOJO) && !game.isRole(p, AnsharRolesBridge.SUKUNA)).findFirst().orElse(null);
        }
        if (replacement != null) {
            assignSilently(replacement, needed);
            FatedShowdownWorldComponent.KEY.get(world).setFatedPairingActive(true);
            LOGGER.info("Completed the Gojo/Sukuna fated pairing without exposing participant identities");
        }
    }

    public static void onManualRoleAssigned(class_3222 player, BridgeRole role) {
        // Because && binds tighter than ||, this returns on re-entry, on a role other than Gojo or
        // Sukuna, or when pairing is disabled.
        if (completingPair || role != AnsharRolesBridge.GOJO && role != AnsharRolesBridge.SUKUNA || !AnsharConfig.get().fated_mechanics.enable_fated_pairing) return;
        MinecraftServer server = player.method_5682();
        // The player count is taken over the whole server, not just this world.
        if (server == null || server.method_3760().method_14571().size() <= 1) return;
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        BridgeRole needed = role == AnsharRolesBridge.GOJO ? AnsharRolesBridge.SUKUNA : AnsharRolesBridge.GOJO;
        // Does nothing if someone already holds the counterpart role.
        if (!game.getAllWithRole(needed).isEmpty()) return;
        // Candidates come from the player's own world, and unlike enforcePairing there is no
        // unsuitable fallback.
        class_3222 replacement = player.method_51469().method_18456().stream()
            .filter(p -> p != player)
            .filter(p -> suitable(game.getRole(p), needed))
            .min(Comparator.comparingInt(p -> replacementPriority(game.getRole(p), needed)))
            .orElse(null);
        if (replacement == null) {
            return;
        }
        completingPair = true;
        // The finally block clears the guard even if the assignment throws, so later manual
        // assignments are not ignored forever.
        try {
            assignSilently(replacement, needed);
            FatedShowdownWorldComponent.KEY.get(player.method_37908()).setFatedPairingActive(true);
        } finally {
            completingPair = false;
        }
    }

    public static void tickServer(MinecraftServer server) {
        // Repairs every 100 ticks, for example with the last run at 200, tick 299 skips and tick
        // 300 runs. A counter behind the stored value also runs and re-baselines.
        if (server.method_3780() < lastRuleAuditTick || server.method_3780() - lastRuleAuditTick >= 100L) { lastRuleAuditTick = server.method_3780(); AnsharHooks.ruleDiagnosticsRepair(server); }
        for (class_3218 world : server.method_3738()) tickWorld(world);
    }

    private static void tickWorld(class_3218 world) {
        MinecraftServer server = world.method_8503();
        BridgeWorld game = AnsharBridge.require().world(world);
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // A test session takes its participants from the stored UUIDs instead of role lookup and
        // keeps running outside an ACTIVE game.
        boolean testSession = state.isTestMode() && state.isFatedShowdownActive();
        // Read as (not test and not ACTIVE) or showdown disabled, so turning the feature off ends
        // even a test session.
        if (!testSession && game.gameStatus() != BridgeGameStatus.ACTIVE || !AnsharConfig.get().fated_mechanics.enable_fated_showdown) {
            if (state.isFatedShowdownActive() || state.isTestMode() || pendingFinales.containsKey(world)) {
                stop(world, false, "round_inactive");
            }
            return;
        }
        List<class_3222> alive = world.method_18456().stream().filter(AnsharBridge.require()::isPlayerAliveAndSurvival).filter(player -> !AnsharBridge.require().isPlayerEliminated(player)).toList();
        Map<UUID, String> roles = new HashMap<>();
        // Role ids are passed as strings to FatedShowdownRules.findPair, and players with a null
        // role are left out.
        game.getRoles().forEach((uuid, role) -> { if (role != null) roles.put(uuid, role.id().toString()); });
        FatedShowdownRules.Pair pair = FatedShowdownRules.findPair(alive.stream().map(class_1297::method_5667).toList(), roles);
        class_3222 gojo = testSession ? resolve(server, state.getGojo()) : pair == null ? null : resolve(server, pair.gojo());
        class_3222 sukuna = testSession ? resolve(server, state.getSukuna()) : pair == null ? null : resolve(server, pair.sukuna());
        // Test sessions re-check world, survival and elimination for both players. Normal sessions
        // rely on findPair having searched only living players, plus both being online.
        boolean valid = testSession
            ? gojo != null && sukuna != null && gojo != sukuna && gojo.method_37908() == world && sukuna.method_37908() == world
                && AnsharBridge.require().isPlayerAliveAndSurvival(gojo) && AnsharBridge.require().isPlayerAliveAndSurvival(sukuna)
                && !AnsharBridge.require().isPlayerEliminated(gojo) && !AnsharBridge.require().isPlayerEliminated(sukuna)
            : pair != null && gojo != null && sukuna != null;
        if (state.isFatedShowdownActive()) {
            if (!valid) {
                // Allows a retrigger when more than two players are alive or a participant is
                // offline. For example, five alive players with the pair broken allows one, but
                // two alive with both resolved does not.
                stop(world, alive.size() > 2 || gojo == null || sukuna == null, "participants_changed");
                return;
            }
            state.tickTransition();
            // While a finale is pending, the JJK transition and phase music are skipped and only
            // the countdown advances.
            if (pendingFinales.containsKey(world)) {
                tickPendingFinale(world, state);
                return;
            }
            AnsharHooks.jjkTickTransition(server);
            // At tick 60 (three seconds at 20 ticks per second) the music moves from intro (4) to
            // main (5); syncTo uses the same threshold for late joiners.
            if (state.getShowdownTicks() == 60) sendAudio(world, 5, configuredBgm(), 10);
        } else if (valid && !state.isTriggeredThisRound()) {
            begin(world, gojo, sukuna, false);
        }
    }

    /**
     * Returns false without side effects when a showdown is already active or the two players are
     * missing, identical or in another world.
     */
    public static boolean begin(class_3218 world, class_3222 gojo, class_3222 sukuna, boolean forced) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        if (state.isFatedShowdownActive() || gojo == null || sukuna == null || gojo == sukuna || gojo.method_37908() != world || sukuna.method_37908() != world) {
            return false;
        }
        // The transition length is converted from milliseconds to ticks, for example 1500 ms gives
        // 30 ticks.
        state.begin(gojo.method_5667(), sukuna.method_5667(), AnsharConfig.get().projectjjk_linkage.jjk_switch_transition_ms / 50);
        // Clears any stale finale so the new showdown cannot be settled by an old blow.
        pendingFinales.remove(world);
        for (class_3222 player : world.method_18456()) {
            player.method_7353(class_2561.method_43471("mechanic.fated_showdown.broadcast").method_27692(class_124.field_1065), false);
        }
        sendAudio(world, 0, configuredBgm(), crossfadeTicks());
        sendAudio(world, 4, configuredBgm(), 10);
        AnsharHooks.jjkBeginIfAvailable(gojo, sukuna);
        if (forced) {
            LOGGER.info("Fated showdown forced between {} and {}", gojo.method_5477().getString(), sukuna.method_5477().getString());
        }
        return true;
    }

    /**
     * The pending finale is always dropped; when no session existed, nothing else happens. The
     * stop music is sent only if a showdown was active, and rollback comes before the state reset.
     */
    public static void stop(class_3218 world, boolean allowRetrigger, String reason) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        boolean hadSession = state.isFatedShowdownActive() || state.isTestMode() || state.isJjkLinkageActive() || pendingFinales.containsKey(world);
        pendingFinales.remove(world);
        if (!hadSession) return;
        if (state.isFatedShowdownActive()) sendAudio(world, 1, configuredBgm(), crossfadeTicks());
        AnsharHooks.jjkRollback(world.method_8503(), reason);
        state.stop(allowRetrigger);
    }

    public static void rewardWinner(class_3218 world, class_3222 winner) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // Only a participant of an active showdown can win, and only once per showdown.
        if (winner == null || !state.isFatedShowdownActive() || state.isDiscRewardGranted() || !AnsharConfig.get().items.enable_fated_showdown_disc) {
            return;
        }
        if (!winner.method_5667().equals(state.getGojo()) && !winner.method_5667().equals(state.getSukuna())) {
            return;
        }
        // The granted flag is set before the roll, so a failed roll still uses up the single
        // chance.
        state.setDiscRewardGranted(true);
        // A random draw compared with the configured drop chance decides whether the disc is
        // given.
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

    public static void setBgmPhase(MinecraftServer server, String phase) {
        // Matching ignores case through Locale.ROOT, so "MAIN" gives 5; unknown names give -1 and
        // send nothing.
        int action = switch (phase.toLowerCase(Locale.ROOT)) {
            case "intro" -> 4;
            case "main" -> 5;
            case "climax" -> 6;
            case "end" -> 7;
            default -> -1;
        };
        if (action >= 0) sendAudio(server, action, configuredBgm(), 10);
    }

    public static void notifyFinale(MinecraftServer server) { if (AnsharConfig.get().fated_mechanics.enable_dynamic_bgm_variation) setBgmPhase(server, "end"); }

    /**
     * Returns true when the caller should defer the kill. A finale already pending for the world
     * also returns true, so later lethal hits are absorbed.
     */
    public static boolean beginFinaleSettlement(class_3222 victim, class_3222 attacker) {
        if (victim == null || attacker == null || victim == attacker || victim.method_37908() != attacker.method_37908()) return false;
        class_3218 world = victim.method_51469();
        if (pendingFinales.containsKey(world)) return true;
        if (!isParticipant(victim) || !isParticipant(attacker)) return false;
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(victim.method_37908());
        // Requires active JJK linkage, which is then cleared so the same showdown cannot start a
        // second settlement.
        if (!state.isJjkLinkageActive()) return false;
        // The kill is delayed by 20 ticks while the end-phase music plays and the lethal rollback
        // runs.
        pendingFinales.put(world, new PendingFinale(victim.method_5667(), attacker.method_5667(), 20));
        notifyFinale(victim.method_5682());
        state.setJjkLinkageActive(false);
        AnsharHooks.jjkRollbackLethal(victim, attacker);
        return true;
    }

    /**
     * True if any world has a finale pending.
     */
    public static boolean isFinalePending() { return !pendingFinales.isEmpty(); }
    public static boolean isFinalePending(class_3222 player) {
        PendingFinale pending = player == null ? null : pendingFinales.get(player.method_51469());
        // True only for the victim or attacker in their own world's entry.
        return pending != null && (player.method_5667().equals(pending.victim()) || player.method_5667().equals(pending.attacker()));
    }
    /**
     * Gives the smallest countdown across worlds, or 0 when none is pending.
     */
    public static int getFinaleTicksRemaining() { return pendingFinales.values().stream().mapToInt(PendingFinale::remainingTicks).min().orElse(0); }

    private static void tickPendingFinale(class_3218 world, FatedShowdownWorldComponent state) {
        PendingFinale current = pendingFinales.get(world);
        if (current == null) return;
        // The record is immutable, so each tick stores a new one. Starting at 20, the kill happens
        // on the 20th call, when the value reaches 0.
        int remaining = current.remainingTicks() - 1;
        if (remaining > 0) {
            pendingFinales.put(world, new PendingFinale(current.victim(), current.attacker(), remaining));
            return;
        }
        // The entry is removed before the kill, so isFinalePending reports false while killPlayer
        // runs.
        pendingFinales.remove(world);
        MinecraftServer server = world.method_8503();
        class_3222 victim = server.method_3760().method_14602(current.victim());
        class_3222 attacker = server.method_3760().method_14602(current.attacker());
        // If either player is gone, moved worlds or is no longer a participant, the showdown stops
        // with a retrigger allowed instead of killing anyone.
        if (victim == null || attacker == null || victim.method_37908() != world || attacker.method_37908() != world || !state.isFatedShowdownActive() || !isParticipant(victim) || !isParticipant(attacker)) {
            stop(world, true, "finale_participant_missing");
            return;
        }
        GameBridge bridge = AnsharBridge.require();
        bridge.killPlayer(victim, true, attacker, bridge.deathReason(BridgeDeathReason.GENERIC));
    }

    public static void notifySkillSound(MinecraftServer server) {
        sendAudio(server, 3, configuredBgm(), 20);
    }

    public static void previewBgm(MinecraftServer server, class_2960 soundId) {
        // Plays the given sound rather than the configured one.
        sendAudio(server, 0, soundId, 10);
    }

    public static void stopBgm(MinecraftServer server) {
        sendAudio(server, 1, configuredBgm(), 10);
    }

    /**
     * Rebuilds one player's audio: play, then the current phase. That phase is end (7) while a
     * finale is pending, intro (4) before tick 60, and main (5) after it; climax is never
     * restored.
     */
    public static void syncTo(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        if (!state.isFatedShowdownActive() || !ServerPlayNetworking.canSend(player, FatedShowdownS2CPacket.ID)) return;
        ServerPlayNetworking.send(player, new FatedShowdownS2CPacket(0, configuredBgm(), crossfadeTicks()));
        int phase = pendingFinales.containsKey(player.method_51469()) ? 7 : state.getShowdownTicks() < 60 ? 4 : 5;
        ServerPlayNetworking.send(player, new FatedShowdownS2CPacket(phase, configuredBgm(), 10));
    }

    public static void syncAll(MinecraftServer server) {
        if (server == null) return;
        // Calls syncTo for every online player; each inactive world's players receive nothing.
        for (class_3222 player : server.method_3760().method_14571()) syncTo(player);
    }

    // Audio actions: 0 play, 1 stop, 2 domain clash, 3 skill, 4-7 intro/main/climax/end phase
    private static void sendAudio(MinecraftServer server, int action, class_2960 soundId, int ticks) {
        if (server == null) return;
        // Negative durations are clamped to 0; players without the packet channel are skipped.
        FatedShowdownS2CPacket packet = new FatedShowdownS2CPacket(action, soundId, Math.max(0, ticks));
        for (class_3222 player : server.method_3760().method_14571()) {
            if (ServerPlayNetworking.canSend(player, FatedShowdownS2CPacket.ID)) ServerPlayNetworking.send(player, packet);
        }
    }

    private static class_2960 configuredBgm() {
        // Uses the default disc sound when the configured string does not parse into an
        // identifier.
        class_2960 id = class_2960.method_12829(AnsharConfig.get().fated_mechanics.fated_showdown_bgm_id);
        return id == null ? AnsharIds.id("music_disc.fated_showdown") : id;
    }

    /**
     * Unlike the server variant, this reaches only players in this world.
     */
    private static void sendAudio(class_3218 world, int action, class_2960 soundId, int ticks) {
        FatedShowdownS2CPacket packet = new FatedShowdownS2CPacket(action, soundId, Math.max(0, ticks));
        for (class_3222 player : world.method_18456()) {
            if (ServerPlayNetworking.canSend(player, FatedShowdownS2CPacket.ID)) {
                ServerPlayNetworking.send(player, packet);
            }
        }
    }

    /**
     * Converts milliseconds to ticks with a minimum of 1, for example 250 ms gives 5 ticks and 30
     * ms gives 1.
     */
    private static int crossfadeTicks() { return Math.max(1, AnsharConfig.get().projectjjk_linkage.jjk_bgm_crossfade_ms / 50); }

    /**
     * A participant leaving stops the showdown and allows it to trigger again.
     */
    public static void onDisconnect(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        if (state.isFatedShowdownActive() && (player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna()))) {
            stop(player.method_51469(), true, "disconnect");
        }
    }

    /**
     * False whenever no showdown is active, even if the UUID matches a stored participant.
     */
    public static boolean isParticipant(class_3222 player) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(player.method_37908());
        return state.isFatedShowdownActive() && (player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna()));
    }

    /**
     * Gives null for a null UUID or a player who is not online.
     */
    private static class_3222 resolve(MinecraftServer server, UUID uuid) {
        return uuid == null ? null : server.method_3760().method_14602(uuid);
    }

    private static void assignSilently(class_3222 player, BridgeRole role) {
        AnsharBridge.require().assignRoleSilently(player, role);
    }

    private static boolean suitable(BridgeRole role, BridgeRole needed) {
        // A Sukuna replacement must be able to use killer abilities, and a Gojo replacement must
        // be innocent.
        return role != null && (needed == AnsharRolesBridge.SUKUNA ? role.canUseKiller() : role.isInnocent());
    }

    private static int replacementPriority(BridgeRole role, BridgeRole needed) {
        GameBridge bridge = AnsharBridge.require();
        // Lower values are preferred, and 5 is the rank for roles that do not suit.
        if (needed == AnsharRolesBridge.SUKUNA) return role == bridge.killer() ? 0 : role != null && role.canUseKiller() ? 1 : 5;
        if (role == bridge.civilian()) return 0;
        if (role == bridge.vigilante()) return 1;
        return role != null && role.isInnocent() ? 2 : 5;
    }

    private record PendingFinale(UUID victim, UUID attacker, int remainingTicks) {
    }
}
