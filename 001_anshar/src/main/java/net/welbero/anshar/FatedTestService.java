/*
 * Provides test entry points for the fated showdown: starting or stopping a round between two
 * chosen players, simulating joins and disconnects, forcing or rolling back the ProjectJJK switch,
 * and fully resetting. It can also save and restore a snapshot of the round state plus each online
 * player's position, vitals, effects, inventory and component timelines. Every method is static,
 * and the only shared state is the single `saved` snapshot. `loadSnapshot` does nothing until
 * `saveSnapshot` has run at least once. The status methods only read state and turn it into text
 * lines.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.hadences.data.CombatModeData;
import net.hadences.data.InnateClassData;
import net.hadences.data.RankData;
import net.hadences.util.IEntityDataSaver;
import net.minecraft.class_1293;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class FatedTestService {
    /**
     * Holds one snapshot for the whole process. Each save overwrites it, and a load reads it
     * without clearing it, so the same snapshot can be restored more than once.
     */
    private static TestSnapshot saved;

    private FatedTestService() {}

    /**
     * Returns false without side effects if either player is null, both are the same player, or
     * either one is in a different world. Otherwise it ends any running round, gives first the
     * Gojo role and second the Sukuna role, and sets the pairing and test flags before `begin`, so
     * `begin` already sees them.
     */
    public static boolean start(class_3218 world, class_3222 first, class_3222 second) {
        if (first == null || second == null || first == second || first.method_37908() != world || second.method_37908() != world) {
            return false;
        }
        FatedShowdownService.stop(world, true, "test_restart");
        Anshar.changeRole(first, WelberoRoles.Gojo);
        Anshar.changeRole(second, WelberoRoles.Sukuna);
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        state.setFatedPairingActive(true);
        state.setTestMode(true);
        boolean started = FatedShowdownService.begin(world, first, second, true);
        // Only test mode is rolled back on failure; the pairing flag stays true.
        if (!started) state.setTestMode(false);
        return started;
    }

    /**
     * Stops the round and then clears domain, control and linkage on every player in the server's
     * player list, not just the two participants.
     */
    public static void end(class_3218 world) {
        FatedShowdownService.stop(world, true, "test_end");
        clearResiduals(world.method_8503());
    }

    /**
     * Needs at least two online players. If neither role is held by anyone, the first listed
     * player is made Gojo before pairing is enforced. For example, with three players and no
     * roles, player 0 becomes Gojo. The result is read back from the world flag rather than from
     * `enforcePairing`.
     */
    public static boolean pairing(class_3218 world) {
        List<class_3222> players = new ArrayList<>(world.method_8503().method_3760().method_14571());
        if (players.size() < 2) return false;
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        boolean hasGojo = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Gojo));
        boolean hasSukuna = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Sukuna));
        if (!hasGojo && !hasSukuna) Anshar.changeRole(players.get(0), WelberoRoles.Gojo);
        FatedShowdownService.enforcePairing(world, players);
        return FatedShowdownWorldComponent.KEY.get(world).isFatedPairingActive();
    }

    /**
     * Acts only while a showdown is active, and the given player does not have to be a
     * participant. The stop reason carries that player's UUID.
     */
    public static boolean simulateThirdJoin(class_3218 world, class_3222 player) {
        if (player == null) return false;
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        if (!state.isFatedShowdownActive()) return false;
        FatedShowdownService.stop(world, true, "test_third_join:" + player.method_5667());
        return true;
    }

    public static boolean simulateDisconnect(class_3218 world, class_3222 player) {
        if (player == null) return false;
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // Proceeds only if the UUID matches the stored Gojo or Sukuna. When neither is set, both
        // comparisons fail and this returns false.
        if (!player.method_5667().equals(state.getGojo()) && !player.method_5667().equals(state.getSukuna())) return false;
        FatedShowdownService.stop(world, true, "test_disconnect:" + player.method_5667());
        return true;
    }

    public static boolean forceJjk(class_3218 world) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // Participants who are offline or unset resolve to null and are passed to `forceSwitch` as
        // null.
        return ProjectJjkBridge.forceSwitch(resolve(world.method_8503(), state.getGojo()),
                resolve(world.method_8503(), state.getSukuna()));
    }

    public static void revertJjk(class_3218 world) {
        ProjectJjkBridge.rollback(world.method_8503(), "test_revert");
        FatedShowdownWorldComponent.KEY.get(world).setJjkLinkageActive(false);
    }

    /**
     * Tears down in a fixed sequence: stop the round, roll back the JJK bridge, clear per-player
     * residue, reset the round counters, then stop the music.
     */
    public static void fullReset(class_3218 world) {
        FatedShowdownService.stop(world, true, "test_full_reset");
        ProjectJjkBridge.rollback(world.method_8503(), "test_full_reset");
        clearResiduals(world.method_8503());
        FatedShowdownWorldComponent.KEY.get(world).resetRound();
        FatedShowdownService.stopBgm(world.method_8503());
    }

    public static int giveDisc(class_3222 player) {
        // Returns 1 when the inventory insert reports success and 0 otherwise, so callers can
        // count the discs that were given.
        return player.method_7270(AnItems.MUSIC_DISC_FATED_SHOWDOWN.method_7854()) ? 1 : 0;
    }

    /**
     * Captures every online player and also asks the bridge to take its own per-player test
     * snapshot. The map is stored as an immutable copy, and the return value is the number of
     * players captured.
     */
    public static int saveSnapshot(class_3218 world) {
        Map<UUID, PlayerState> players = new HashMap<>();
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            players.put(player.method_5667(), PlayerState.capture(player));
            ProjectJjkBridge.snapshotForTest(player);
        }
        saved = new TestSnapshot(FatedShowdownWorldComponent.KEY.get(world).captureState(), Map.copyOf(players));
        return players.size();
    }

    public static boolean loadSnapshot(class_3218 world) {
        if (saved == null) return false;
        // The bridge is rolled back before players are restored, so the restored state is not
        // overwritten by pending JJK state. Players who have since gone offline are skipped.
        ProjectJjkBridge.rollback(world.method_8503(), "test_snapshot_load");
        for (Map.Entry<UUID, PlayerState> entry : saved.players().entrySet()) {
            class_3222 player = resolve(world.method_8503(), entry.getKey());
            if (player != null) entry.getValue().restore(world.method_8503(), player);
        }
        FatedShowdownWorldComponent.KEY.get(world).restoreState(saved.round());
        // Whether the showdown was active in the saved round decides between resyncing everything
        // and stopping the music.
        if (saved.round().fatedShowdownActive()) FatedShowdownService.syncAll(world.method_8503());
        else FatedShowdownService.stopBgm(world.method_8503());
        return true;
    }

    public static List<String> status(class_3218 world) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // Builds four fixed lines covering the flags, participants, JJK linkage and tick counters.
        return List.of(
                "active=" + state.isFatedShowdownActive() + ", test_mode=" + state.isTestMode() + ", pairing=" + state.isFatedPairingActive() + ", phase=" + FatedRuleDiagnostics.phase(state),
                "gojo=" + state.getGojo() + ", sukuna=" + state.getSukuna(),
                "jjk=" + state.isJjkLinkageActive() + ", transition=" + ProjectJjkBridge.isTransitionPending() + ", snapshots=" + ProjectJjkBridge.snapshotCount(),
                "showdown_ticks=" + state.getShowdownTicks() + ", transition_ticks=" + state.getTransitionTicks());
    }

    /**
     * Produces one line per role; a participant who is not online is reported as offline.
     */
    public static List<String> stats(class_3218 world) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        List<String> lines = new ArrayList<>();
        appendStats(lines, "Gojo", resolve(world.method_8503(), state.getGojo()));
        appendStats(lines, "Sukuna", resolve(world.method_8503(), state.getSukuna()));
        return lines;
    }

    /**
     * Adds two header lines for compatibility and config, then one line per participant who is
     * online. Missing participants add nothing.
     */
    public static List<String> jjkStatus(class_3218 world) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        List<String> lines = new ArrayList<>();
        ProjectJjkBridge.CompatibilityReport compatibility = ProjectJjkBridge.compatibilityReport();
        lines.add("available=" + compatibility.available() + ", reason=" + compatibility.reason()
                + ", projectjjk=" + compatibility.projectJjkLoaded() + ", satin=" + compatibility.satinLoaded()
                + ", core_api=" + compatibility.coreApiLoadable() + ", specter_runtime=" + compatibility.specterRuntimeLoadable());
        lines.add("enabled=" + AnsharConfig.get().projectjjk_linkage.enable_jjk_fated_showdown
                + ", fair=" + AnsharConfig.get().projectjjk_linkage.jjk_showdown_fair_mode
                + ", active=" + state.isJjkLinkageActive() + ", pending=" + ProjectJjkBridge.isTransitionPending()
                + ", stage=" + ProjectJjkBridge.getTransitionStage());
        appendJjkPlayer(lines, resolve(world.method_8503(), state.getGojo()));
        appendJjkPlayer(lines, resolve(world.method_8503(), state.getSukuna()));
        return lines;
    }

    private static void appendStats(List<String> lines, String label, class_3222 player) {
        if (player == null) {
            lines.add(label + "=offline");
            return;
        }
        JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
        // Cooldown slots 0 to 4 are printed as blue, purple, domain, kai and hachi.
        lines.add(label + "=" + player.method_7334().getName()
                + " cd[blue=" + state.getCooldown(0) + ",purple=" + state.getCooldown(1)
                + ",domain=" + state.getCooldown(2) + ",kai=" + state.getCooldown(3) + ",hachi=" + state.getCooldown(4) + "]"
                + " kai_charges=" + state.getKaiCharges() + " effects=" + player.method_6026().size()
                + " san=" + PlayerMoodComponent.KEY.get(player).getMood() + " awakened=" + state.isAwakened());
    }

    private static void appendJjkPlayer(List<String> lines, class_3222 player) {
        if (player == null) return;
        String technique = "n/a";
        String rank = "n/a";
        boolean combat = false;
        // Technique, rank and combat stay at their defaults ("n/a", "n/a", false) unless the
        // bridge reports itself available and the player implements the data-saver interface.
        if (ProjectJjkBridge.isAvailable() && player instanceof IEntityDataSaver saver) {
            technique = InnateClassData.getClass(saver);
            rank = String.valueOf(RankData.getRank(saver));
            combat = CombatModeData.isInCombatMode(saver);
        }
        lines.add(player.method_7334().getName() + ": technique=" + technique + ", rank=" + rank
                + ", combat=" + combat + ", linkage=" + JujutsuPlayerComponent.KEY.get(player).isLinkageActive());
    }

    /**
     * Iterates the whole server player list, so players in other worlds are cleared too.
     */
    private static void clearResiduals(MinecraftServer server) {
        for (class_3222 player : server.method_3760().method_14571()) {
            JujutsuPlayerComponent state = JujutsuPlayerComponent.KEY.get(player);
            state.clearDomain();
            state.clearControl();
            state.setLinkageActive(false);
        }
    }

    private static class_3222 resolve(MinecraftServer server, UUID uuid) {
        // A null UUID yields null without a lookup, and the lookup itself yields null for players
        // who are not online.
        return uuid == null ? null : server.method_3760().method_14602(uuid);
    }

    /**
     * Pairs the captured round state with per-player states keyed by UUID.
     */
    private record TestSnapshot(FatedShowdownWorldComponent.RoundState round, Map<UUID, PlayerState> players) {
    }

    /**
     * Stores the dimension key rather than a world reference, so `restore` can look the dimension
     * up again on the server.
     */
    private record PlayerState(class_5321<class_1937> world, class_243 position, float yaw, float pitch, class_243 velocity,
                               float health, float absorption, float san, List<class_1293> effects,
                               List<class_1799> inventory, int selectedSlot, JujutsuPlayerComponent.TimelineState timeline,
                               WonderOfUComponent.TimelineState wonderTimeline,
                               RemComponent.TimelineState remTimeline,
                               KiraComponent.TimelineState kiraTimeline,
                               RegulusComponent.TimelineState regulusTimeline,
                               int poisonTicks, UUID poisoner) {
        private static PlayerState capture(class_3222 player) {
            // The list is sized to the slot count, and each stack is copied so later inventory
            // changes don't alter the snapshot. Effects are copied with the same intent.
            List<class_1799> inventory = new ArrayList<>(player.method_31548().method_5439());
            for (int i = 0; i < player.method_31548().method_5439(); i++) inventory.add(player.method_31548().method_5438(i).method_7972());
            return new PlayerState(player.method_37908().method_27983(), player.method_19538(), player.method_36454(),
                    player.method_36455(), player.method_18798(), player.method_6032(), player.method_6067(),
                    PlayerMoodComponent.KEY.get(player).getMood(), player.method_6026().stream()
                    .map(class_1293::new).toList(), List.copyOf(inventory),
                    player.method_31548().field_7545, JujutsuPlayerComponent.KEY.get(player).captureTimeline(),
                    WonderOfUComponent.KEY.get(player).captureTimeline(), RemComponent.KEY.get(player).captureTimeline(),
                    KiraComponent.KEY.get(player).captureTimeline(), RegulusComponent.KEY.get(player).captureTimeline(),
                    PlayerPoisonComponent.KEY.get(player).poisonTicks, PlayerPoisonComponent.KEY.get(player).poisoner);
        }

        private void restore(MinecraftServer server, class_3222 player) {
            class_3218 destination = server.method_3847(world);
            // Teleport is skipped if the saved dimension no longer resolves, but every other field
            // is still restored in place.
            if (destination != null) player.method_14251(destination, position.field_1352, position.field_1351, position.field_1350, yaw, pitch);
            player.method_18799(velocity);
            player.field_6037 = true;
            // Current effects are removed before the saved copies are added, so the restored set
            // matches the snapshot. Each effect is copied again on restore so the snapshot can be
            // reused.
            player.method_6012();
            effects.forEach(effect -> player.method_6092(new class_1293(effect)));
            // Health is clamped to between 0.01 and the current maximum. A saved 0 becomes 0.01,
            // which keeps the player alive, and a saved 30 against a maximum of 20 becomes 20.
            player.method_6033(Math.max(0.01F, Math.min(player.method_6063(), health)));
            player.method_6073(absorption);
            // The mood change runs inside the SAN-loss bypass wrapper.
            RemService.runWithSanLossBypass(() -> PlayerMoodComponent.KEY.get(player).setMood(san));
            // The inventory is emptied first. Only the first min(saved size, current size) slots
            // are written, and each stack is copied again so the snapshot stays reusable.
            player.method_31548().method_5448();
            for (int i = 0; i < Math.min(inventory.size(), player.method_31548().method_5439()); i++) player.method_31548().method_5447(i, inventory.get(i).method_7972());
            player.method_31548().field_7545 = selectedSlot;
            player.method_31548().method_5431();
            JujutsuPlayerComponent.KEY.get(player).restoreExactTimeline(timeline);
            WonderOfUComponent.KEY.get(player).restoreTimeline(wonderTimeline);
            RemComponent.KEY.get(player).restoreTimeline(remTimeline);
            KiraComponent.KEY.get(player).restoreTimeline(kiraTimeline);
            RegulusComponent.KEY.get(player).restoreTimeline(regulusTimeline);
            PlayerPoisonComponent poison = PlayerPoisonComponent.KEY.get(player);
            // Poison is always reset, and it is reapplied with its original poisoner only when the
            // saved tick count was positive.
            poison.reset();
            if (poisonTicks > 0) poison.setPoisonTicks(poisonTicks, poisoner);
        }
    }
}
