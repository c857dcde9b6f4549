/*
 * Audits the fated showdown lifecycle by comparing the world's FatedShowdownWorldComponent with
 * ProjectJjkBridge, FatedShowdownService, the configuration and each listed player's
 * JujutsuPlayerComponent. inspect only reads: it collects error codes and detail lines into a
 * Report whose valid() is true when no error was found. repair changes state, rolling back the
 * bridge and clearing player components, and it chooses what to clear on the same active-showdown
 * flag that inspect keys its checks on. phase turns the shared state into a stage label that
 * inspect reports.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Consistency audit and repair for the server-side fated showdown lifecycle. */
public final class FatedRuleDiagnostics {
    private FatedRuleDiagnostics() {}

    public static Report inspect(MinecraftServer server) {
        List<String> errors = new ArrayList<>();
        List<String> details = new ArrayList<>();
        // A null server yields one error and no details, so valid() is false without touching any
        // component.
        if (server == null) return new Report(List.of("server:null"), List.of());

        class_3218 world = server.method_30002();
        GameWorldComponent game = GameWorldComponent.KEY.get(world);
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(world);
        // resolve returns null both for an unset UUID and when method_14602 finds no player, so a
        // missing UUID raises participant_offline alongside participant_uuid_missing.
        class_3222 gojo = resolve(server, state.getGojo());
        class_3222 sukuna = resolve(server, state.getSukuna());

        if (state.isTestMode() && !state.isFatedShowdownActive()) errors.add("showdown:test_mode_without_showdown");
        if (state.isFatedShowdownActive()) {
            if (state.getGojo() == null || state.getSukuna() == null) errors.add("showdown:participant_uuid_missing");
            if (gojo == null || sukuna == null) errors.add("showdown:participant_offline");
            // Role and alive checks run only for resolved players, since an unresolved one is
            // already reported as offline.
            if (gojo != null && !game.isRole(gojo, WelberoRoles.Gojo)) errors.add("showdown:gojo_role_mismatch");
            if (sukuna != null && !game.isRole(sukuna, WelberoRoles.Sukuna)) errors.add("showdown:sukuna_role_mismatch");
            if (gojo != null && !GameFunctions.isPlayerAliveAndSurvival(gojo)) errors.add("showdown:gojo_not_alive");
            if (sukuna != null && !GameFunctions.isPlayerAliveAndSurvival(sukuna)) errors.add("showdown:sukuna_not_alive");
        } else if (state.getGojo() != null || state.getSukuna() != null || state.getTransitionTicks() > 0) {
            errors.add("showdown:inactive_state_residue");
        }

        if (state.isJjkLinkageActive() && !state.isFatedShowdownActive()) errors.add("jjk:active_without_showdown");
        // Reads the config at audit time, so turning the option off while linkage is active is
        // reported on the next inspection.
        if (state.isJjkLinkageActive() && !AnsharConfig.get().projectjjk_linkage.enable_jjk_fated_showdown)
            errors.add("jjk:active_while_disabled");
        if (ProjectJjkBridge.isTransitionPending() && !state.isFatedShowdownActive()) errors.add("jjk:pending_without_showdown");
        if (FatedShowdownService.isFinalePending() && !state.isFatedShowdownActive()) errors.add("showdown:finale_without_showdown");

        int linkagePlayers = 0;
        for (class_3222 player : server.method_3760().method_14571()) {
            JujutsuPlayerComponent component = JujutsuPlayerComponent.KEY.get(player);
            // Participants are matched by UUID; if the stored UUIDs are null, equals(null) is
            // false and nobody counts as a participant.
            boolean participant = player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna());
            if (component.isLinkageActive()) {
                linkagePlayers++;
                if (!participant) errors.add("jjk:non_participant_linkage:" + player.method_7334().getName());
            }
            // Domain, immobilize and silence state is expected during a showdown, so it is flagged
            // only when none is active.
            if (!state.isFatedShowdownActive() && (component.getDomainTicks() > 0 || component.isImmobilized() || component.isSilenced()))
                errors.add("showdown:control_residue:" + player.method_7334().getName());
        }
        // With linkage active, exactly two linked players and two bridge snapshots are expected;
        // any other count is reported with the actual number.
        if (state.isJjkLinkageActive() && linkagePlayers != 2) errors.add("jjk:linkage_player_count=" + linkagePlayers);
        if (state.isJjkLinkageActive() && ProjectJjkBridge.snapshotCount() != 2) errors.add("jjk:snapshot_count=" + ProjectJjkBridge.snapshotCount());

        // Detail lines are added whether or not errors were found.
        details.add("phase=" + phase(state));
        details.add("test_mode=" + state.isTestMode());
        details.add("showdown_ticks=" + state.getShowdownTicks());
        details.add("transition_ticks=" + state.getTransitionTicks());
        details.add("bridge_stage=" + ProjectJjkBridge.getTransitionStage() + "/" + ProjectJjkBridge.getTransitionTick() + "/" + ProjectJjkBridge.getTransitionDuration());
        details.add("linkage_players=" + linkagePlayers + ", snapshots=" + ProjectJjkBridge.snapshotCount());
        details.add("finale_ticks=" + FatedShowdownService.getFinaleTicksRemaining());
        // Fixed text; 400 equals secondsToTicks(DOMAIN_CLASH_COOLDOWN_SECONDS), 20 × 20.
        details.add("expected_hachi_ticks=90, domain_clash_cooldown=400");
        // List.copyOf gives unmodifiable copies, so the Report cannot be changed through these
        // lists.
        return new Report(List.copyOf(errors), List.copyOf(details));
    }

    /**
     * Without an active showdown, rolls back leftover bridge state and clears linkage, domains and
     * control from every player; during a showdown, only removes linkage from non-participants.
     */
    public static void repair(MinecraftServer server) {
        if (server == null) return;
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(server.method_30002());
        if (!state.isFatedShowdownActive()) {
            // Rollback runs only when linkage, a pending transition or a snapshot remains, and
            // passes a reason tag naming this cleanup.
            if (state.isJjkLinkageActive() || ProjectJjkBridge.isTransitionPending() || ProjectJjkBridge.snapshotCount() > 0)
                ProjectJjkBridge.rollback(server, "rule_audit_inactive_cleanup");
            for (class_3222 player : server.method_3760().method_14571()) {
                JujutsuPlayerComponent component = JujutsuPlayerComponent.KEY.get(player);
                if (component.isLinkageActive()) component.setLinkageActive(false);
                if (component.getDomainTicks() > 0) component.clearDomain();
                if (component.isImmobilized() || component.isSilenced()) component.clearControl();
            }
            return;
        }
        // During a showdown participants are left as they are, and domains and control are not
        // touched for anyone.
        for (class_3222 player : server.method_3760().method_14571()) {
            boolean participant = player.method_5667().equals(state.getGojo()) || player.method_5667().equals(state.getSukuna());
            JujutsuPlayerComponent component = JujutsuPlayerComponent.KEY.get(player);
            if (!participant && component.isLinkageActive()) component.setLinkageActive(false);
        }
    }

    /**
     * Checks run in priority order: a pending finale wins over active linkage, which wins over a
     * pending transition. Otherwise the first 60 showdown ticks, three seconds at 20 per second,
     * are the intro, so 59 gives intro and 60 gives main.
     */
    public static String phase(FatedShowdownWorldComponent state) {
        if (!state.isFatedShowdownActive()) return "inactive";
        if (FatedShowdownService.isFinalePending()) return "finale";
        if (state.isJjkLinkageActive()) return "jjk_combat";
        if (ProjectJjkBridge.isTransitionPending()) return "jjk_transition_" + ProjectJjkBridge.getTransitionStage();
        if (state.getShowdownTicks() < 60) return "intro";
        return "main";
    }

    private static class_3222 resolve(MinecraftServer server, UUID uuid) {
        return uuid == null ? null : server.method_3760().method_14602(uuid);
    }

    /**
     * Only errors decide validity; details are informational.
     */
    public record Report(List<String> errors, List<String> details) {
        public boolean valid() {
            return errors.isEmpty();
        }
    }
}
