/*
 * Registers two murder-based game modes and rewrites the role assignments passed to the
 * roles-confirm event. initialize must run before either mode is used. While one of these modes
 * initialises a game, NativeMode puts the world and mode id into static fields, and confirmRoles
 * reads them to force a springtrap killer or a Sukuna and Gojo pair. confirmRoles then applies the
 * Subaru and schemer quotas to the assignment map in place.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.SREGameModes;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.cca.AreasWorldComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.game.modes.SREMurderGameMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.welbero.anshar.SchemerMode;
import net.welbero.anshar.SubaruIfService;
import net.welbero.anshar.SubaruRules;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.config.AnsharRoleConfig;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.agmas.harpymodloader.SREDisableManager;
import org.agmas.harpymodloader.commands.RoleCountManager;
import org.agmas.harpymodloader.events.OnGamePlayerRolesConfirm;

public final class SreSpecialGameModes {
    public static final class_2960 SPRINGTRAP_ID = AnsharIds.id("springtrap_mode");
    public static final class_2960 FATED_ID = AnsharIds.id("fated_showdown");
    public static final GameMode SPRINGTRAP = new NativeMode(SPRINGTRAP_ID);
    public static final GameMode FATED = new NativeMode(FATED_ID);

    /**
     * Keeps initialize from registering the modes and the listener a second time.
     */
    private static boolean initialized;
    /**
     * Non-null only during NativeMode.initializeGame; confirmRoles takes the forced-mode branch
     * only when the event's world is this same instance.
     */
    private static class_3218 assigningWorld;
    private static class_2960 assigningMode;

    private SreSpecialGameModes() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        SREGameModes.registerGameMode(SPRINGTRAP);
        SREGameModes.registerGameMode(FATED);
        OnGamePlayerRolesConfirm.EVENT.register(SreSpecialGameModes::confirmRoles);
        initialized = true;
    }

    public static boolean isSpringtrapMode(class_1937 world) {
        GameMode mode = SREGameWorldComponent.KEY.get(world).getGameMode();
        return mode != null && SPRINGTRAP_ID.equals(mode.identifier);
    }

    /**
     * Returns a translatable reason when a mode cannot run, or null when it can or is neither
     * special mode. Config switches and weights are checked before role availability, so a mode
     * switched off reports "disabled" rather than naming a role.
     */
    public static class_2561 unavailableReason(class_3218 world, GameMode mode) {
        if (mode == null) {
            return null;
        }
        AnsharConfig config = AnsharConfig.get();
        if (SPRINGTRAP_ID.equals(mode.identifier)) {
            if (!config.springtrap.enable_springtrap || config.springtrap.springtrap_weight <= 0) {
                return class_2561.method_43469("game.anshar_sre.disabled", mode.getName());
            }
            if (!roleAvailable(world, "springtrap")) {
                return class_2561.method_43469("game.anshar_sre.role_disabled", "anshar:springtrap");
            }
        } else if (FATED_ID.equals(mode.identifier)) {
            if (!config.base_classes.enable_gojo_sukuna_classes
                    || !config.fated_mechanics.enable_fated_pairing
                    || !config.fated_mechanics.enable_fated_showdown
                    || AnsharRoleConfig.weightOf("gojo") <= 0
                    || AnsharRoleConfig.weightOf("sukuna") <= 0) {
                return class_2561.method_43469("game.anshar_sre.disabled", mode.getName());
            }
            // Gojo is checked before Sukuna, so only the first unavailable role is named.
            for (String path : List.of("gojo", "sukuna")) {
                if (!roleAvailable(world, path)) {
                    return class_2561.method_43469("game.anshar_sre.role_disabled", "anshar:" + path);
                }
            }
        }
        return null;
    }

    /**
     * A role is usable only if it is registered, not disabled globally, and not in this world's
     * area disabled list, which is matched by identifier string.
     */
    private static boolean roleAvailable(class_3218 world, String path) {
        SRERole role = TMMRoles.getRole(AnsharIds.id(path));
        return role != null
                && !SREDisableManager.isRoleDisabled(role)
                && !AreasWorldComponent.KEY.get(world).disabledRoles.contains(role.identifier().toString());
    }

    private static void confirmRoles(class_3218 world, Map<class_1657, SRERole> assignments) {
        // Outside springtrap mode, any springtrap assignment is downgraded to civilian, and null
        // roles are left untouched.
        if (!isSpringtrapMode(world)) {
            SRERole springtrap = TMMRoles.getRole(AnsharIds.id("springtrap"));
            assignments.replaceAll((player, role) -> role == null || role != springtrap ? role : TMMRoles.CIVILIAN);
        }
        // The two-player minimum guarantees that choose still has a candidate left for the second
        // pick once the first player is excluded.
        if (world == assigningWorld && assigningMode != null && assignments.size() >= 2) {
            if (SPRINGTRAP_ID.equals(assigningMode)) {
                SRERole role = TMMRoles.getRole(AnsharIds.id("springtrap"));
                // The springtrap goes to a player who already holds it, else to a killer-capable
                // player, else to anyone. Every other springtrap or killer-capable role becomes
                // civilian.
                class_1657 chosen = choose(world, assignments, role, true, null);
                assignments.replaceAll((player, assigned) -> player == chosen
                        ? role
                        : assigned != null && (assigned == role || assigned.canUseKiller()) ? TMMRoles.CIVILIAN : assigned);
            } else if (FATED_ID.equals(assigningMode)) {
                SRERole gojo = TMMRoles.getRole(AnsharIds.id("gojo"));
                SRERole sukuna = TMMRoles.getRole(AnsharIds.id("sukuna"));
                // Sukuna is picked first, from killer-capable players. Gojo is then picked from
                // innocents with the Sukuna player excluded, so the two picks never coincide.
                class_1657 sukunaPlayer = choose(world, assignments, sukuna, true, null);
                class_1657 gojoPlayer = choose(world, assignments, gojo, false, sukunaPlayer);
                // Existing Gojo roles become civilian and stray Sukuna roles become killer before
                // the two picks are written, and the puts come afterwards so replaceAll cannot
                // overwrite them.
                assignments.replaceAll((player, role) -> role == gojo
                        ? TMMRoles.CIVILIAN
                        : role == sukuna ? TMMRoles.KILLER : role);
                assignments.put(sukunaPlayer, sukuna);
                assignments.put(gojoPlayer, gojo);
            }
            // The Subaru quota runs before the schemer quota, so killers added for Subaru are also
            // turned civilian when schemer killer mode applies.
            confirmSubaruQuota(world, assignments);
            confirmSchemerQuota(assignments);
            return;
        }
        confirmSubaruQuota(world, assignments);
        confirmSchemerQuota(assignments);
    }

    /**
     * Keeps the first schemer in map iteration order and turns the rest into civilians. Only when
     * a schemer is present and SchemerMode.killer() holds are plain killer roles also made
     * civilian.
     */
    private static void confirmSchemerQuota(Map<class_1657, SRERole> assignments) {
        SRERole schemer = TMMRoles.getRole(AnsharIds.id("schemer"));
        if (schemer == null || !assignments.containsValue(schemer)) {
            return;
        }
        boolean kept = false;
        for (Map.Entry<class_1657, SRERole> entry : assignments.entrySet()) {
            if (entry.getValue() != schemer) {
                continue;
            }
            if (kept) {
                entry.setValue(TMMRoles.CIVILIAN);
            }
            // kept is set after the check, so the first match survives.
            kept = true;
        }
        if (SchemerMode.killer()) {
            assignments.replaceAll((player, role) -> role == TMMRoles.KILLER ? TMMRoles.CIVILIAN : role);
        }
    }

    /**
     * Trims Subaru-family roles to at most one, then balances the Subaru and Rem roles and
     * vigilante slots against the vigilante budget.
     */
    private static void confirmSubaruQuota(class_3218 world, Map<class_1657, SRERole> assignments) {
        ArrayList<class_1657> family = new ArrayList<>(assignments.entrySet().stream()
                .filter(entry -> entry.getValue() != null && SubaruIfService.family(entry.getValue().identifier()))
                .map(Map.Entry::getKey)
                .toList());
        // The shuffle is seeded from the world's random source, so which family member is kept
        // varies from game to game.
        Collections.shuffle(family, new Random(world.method_8409().method_43055()));
        boolean kept = false;
        for (class_1657 player : family) {
            SRERole assigned = assignments.get(player);
            // A family role is kept only with enough players and outside springtrap mode, and
            // greed and gluttony also need at least four stations near the player. Each role not
            // kept falls back to killer, vigilante or civilian according to its team.
            boolean available = assignments.size() >= SubaruRules.minimumPlayers() && !isSpringtrapMode(world);
            if (assigned.identifier().method_12832().equals("subaru_greed")
                    || assigned.identifier().method_12832().equals("subaru_gluttony")) {
                available &= SubaruIfService.stations(world, player.method_19538()).size() >= 4;
            }
            if (available && !kept) {
                kept = true;
            } else {
                assignments.put(player, assigned.canUseKiller()
                        ? TMMRoles.KILLER
                        : assigned.isVigilanteTeam()
                        ? TMMRoles.VIGILANTE
                        : TMMRoles.CIVILIAN);
            }
        }

        // If any role whose path is in SubaruIfService.IDS remains, every Rem becomes civilian and
        // the plain Subaru pairing below is skipped.
        if (assignments.values().stream()
                .anyMatch(role -> role != null && SubaruIfService.IDS.contains(role.identifier().method_12832()))) {
            assignments.replaceAll((player, role) -> role != null && role.identifier().equals(AnsharIds.id("rem"))
                    ? TMMRoles.CIVILIAN
                    : role);
            return;
        }

        SRERole subaru = TMMRoles.getRole(AnsharIds.id("subaru"));
        SRERole rem = TMMRoles.getRole(AnsharIds.id("rem"));
        if (subaru == null || rem == null) {
            return;
        }

        int budget = RoleCountManager.getVigilanteCount(assignments.size());
        if (!SubaruRules.canSpawn(assignments.size(), budget)
                || isSpringtrapMode(world)
                || AnsharRoleConfig.weightOf("subaru") <= 0
                || AnsharRoleConfig.weightOf("rem") <= 0
                || !roleAvailable(world, "subaru")
                || !roleAvailable(world, "rem")) {
            // When Subaru cannot spawn, the other vigilante roles' occupied counts are summed
            // first, and each Subaru then takes a vigilante slot while the budget allows. For
            // example, with budget 2 and one vigilante occupying 1, the first Subaru becomes
            // vigilante and a second becomes civilian. Rem always becomes civilian.
            int occupied = assignments.values().stream()
                    .filter(role -> role != null && role != subaru && role.isVigilanteTeam())
                    .mapToInt(role -> Math.max(0, role.getOccupiedRoleCount()))
                    .sum();
            for (Map.Entry<class_1657, SRERole> entry : assignments.entrySet()) {
                if (entry.getValue() == subaru) {
                    entry.setValue(occupied < budget ? TMMRoles.VIGILANTE : TMMRoles.CIVILIAN);
                    occupied++;
                } else if (entry.getValue() == rem) {
                    entry.setValue(TMMRoles.CIVILIAN);
                }
            }
            return;
        }

        List<class_1657> subarus = assignments.entrySet().stream()
                .filter(entry -> entry.getValue() == subaru)
                .map(Map.Entry::getKey)
                .toList();
        // Only the first Subaru found is kept; any extras become civilian.
        for (int index = 1; index < subarus.size(); index++) {
            assignments.put(subarus.get(index), TMMRoles.CIVILIAN);
        }
        // A Rem with no Subaru promotes the first plain vigilante to Subaru, or is dropped to
        // civilian if there is none.
        if (subarus.isEmpty() && assignments.containsValue(rem)) {
            List<class_1657> available = assignments.entrySet().stream()
                    .filter(entry -> entry.getValue() == TMMRoles.VIGILANTE)
                    .map(Map.Entry::getKey)
                    .toList();
            if (available.isEmpty()) {
                assignments.replaceAll((player, role) -> role == rem ? TMMRoles.CIVILIAN : role);
                return;
            }
            assignments.put(available.getFirst(), subaru);
        }
        if (!assignments.containsValue(subaru)) {
            return;
        }
        // Subaru counts against the budget too, and other vigilantes are made civilian until the
        // total fits. For example, with budget 1 and Subaru and one vigilante each occupying 1,
        // the total is 2, so that vigilante is removed.
        int occupied = assignments.values().stream()
                .filter(role -> role != null && role.isVigilanteTeam())
                .mapToInt(role -> Math.max(0, role.getOccupiedRoleCount()))
                .sum();
        List<class_1657> otherVigilantes = assignments.entrySet().stream()
                .filter(entry -> entry.getValue() != null && entry.getValue() != subaru && entry.getValue().isVigilanteTeam())
                .map(Map.Entry::getKey)
                .toList();
        for (class_1657 player : otherVigilantes) {
            if (occupied <= budget) {
                break;
            }
            occupied -= Math.max(0, assignments.get(player).getOccupiedRoleCount());
            assignments.put(player, TMMRoles.CIVILIAN);
        }
        // Subaru needs a Rem: the first civilian becomes Rem, and with no civilian left Subaru
        // itself becomes civilian.
        if (!assignments.containsValue(rem)) {
            class_1657 partner = assignments.entrySet().stream()
                    .filter(entry -> entry.getValue() == TMMRoles.CIVILIAN)
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            if (partner != null) {
                assignments.put(partner, rem);
            } else {
                assignments.replaceAll((player, role) -> role == subaru ? TMMRoles.CIVILIAN : role);
            }
        }
        // A surviving pair adds a killer drawn at random from the civilians; with no civilian to
        // spare, Subaru becomes a plain vigilante and Rem a civilian.
        if (assignments.containsValue(subaru)) {
            List<class_1657> candidates = assignments.entrySet().stream()
                    .filter(entry -> entry.getValue() == TMMRoles.CIVILIAN)
                    .map(Map.Entry::getKey)
                    .toList();
            if (candidates.isEmpty()) {
                assignments.replaceAll((player, role) -> role == subaru
                        ? TMMRoles.VIGILANTE
                        : role == rem ? TMMRoles.CIVILIAN : role);
            } else {
                assignments.put(candidates.get(world.method_8409().method_43048(candidates.size())), TMMRoles.KILLER);
            }
        }
    }

    /**
     * Picks at random among the best-ranked players. Rank 0 already holds preferred; rank 1 is
     * killer-capable, or innocent when killer is false; rank 2 is everyone else. A better rank
     * clears the list. If preferred is null, players with a null role rank first. Callers need at
     * least one entry besides excluded.
     */
    private static class_1657 choose(
            class_3218 world,
            Map<class_1657, SRERole> assignments,
            SRERole preferred,
            boolean killer,
            class_1657 excluded
    ) {
        List<class_1657> candidates = new ArrayList<>();
        int best = Integer.MAX_VALUE;
        for (Map.Entry<class_1657, SRERole> entry : assignments.entrySet()) {
            if (entry.getKey() == excluded) {
                continue;
            }
            SRERole role = entry.getValue();
            int priority = role == preferred
                    ? 0
                    : role != null && (killer ? role.canUseKiller() : role.isInnocent()) ? 1 : 2;
            if (priority < best) {
                best = priority;
                candidates.clear();
            }
            if (priority == best) {
                candidates.add(entry.getKey());
            }
        }
        return candidates.get(world.method_8409().method_43048(candidates.size()));
    }

    private static final class NativeMode extends SREMurderGameMode {
        private NativeMode(class_2960 id) {
            // The minimum player count is at least two, which matches the size check in
            // confirmRoles.
            super(id, SREGameModes.MURDER.defaultStartTime, Math.max(2, SREGameModes.MURDER.minPlayerCount));
        }

        @Override
        public class_2561 getName() {
            return class_2561.method_43471("game.anshar_sre." + identifier.method_12832());
        }

        @Override
        public void initializeGame(class_3218 world, SREGameWorldComponent game, List<class_3222> players) {
            // The previous values are restored in finally, so nested or failing initialisation
            // leaves the outer state intact.
            class_3218 previousWorld = assigningWorld;
            class_2960 previousMode = assigningMode;
            assigningWorld = world;
            assigningMode = identifier;
            try {
                super.initializeGame(world, game, players);
            } finally {
                assigningWorld = previousWorld;
                assigningMode = previousMode;
            }
        }
    }
}
