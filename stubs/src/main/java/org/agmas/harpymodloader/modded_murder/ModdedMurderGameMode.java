// Stand-in for harpymodloader's ModdedMurderGameMode (not served by any registry): the murder round that hands out modded roles within their maxima.
package org.agmas.harpymodloader.modded_murder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import dev.doctor4t.wathe.api.GameMode;
import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.cca.ScoreboardRoleSelectorComponent;
import dev.doctor4t.wathe.index.WatheItems;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.commands.RoleCountManager;
import org.agmas.harpymodloader.component.WorldModifierComponent;
import org.agmas.harpymodloader.config.HarpyModLoaderConfig;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.Modifier;
import org.agmas.harpymodloader.modifiers.SREModifier;

/**
 * Hands out a round's roles in a fixed order. Forced roles come first, taken from
 * FORCED_MODDED_ROLE_FLIP. Killer-side roles follow until the RoleCountManager killer count is
 * met. Each player still without a role then gets a vigilante, a neutral role (at most one per
 * killer-team player), an innocent modded role or civilian. Last come up to players/4 modifiers,
 * skipping SREModifier ones. Modded roles are drawn from shuffled lists of enabled non-vanilla
 * roles, only while under their per-round maximum, else the vanilla killer or civilian is given.
 * Every role goes through assign, which records it, gives a revolver or a 100 coin balance and
 * fires ModdedRoleAssigned.
 */
public class ModdedMurderGameMode extends GameMode {
    public ModdedMurderGameMode(class_2960 identifier) { super(identifier); }

    /** Forced roles first, then killers, then vigilantes, neutrals and civilians, then modifiers. */
    @Override
    public void initializeGame(class_3218 world, GameWorldComponent game, List<class_3222> players) {
        Harpymodloader.refreshAnnouncements();
        for (class_3222 player : players) {
            Role forced = Harpymodloader.FORCED_MODDED_ROLE_FLIP.remove(player.method_5667());
            if (forced != null) assign(player, forced, game);
        }
        assignKillerReplacingRoles(RoleCountManager.getKillerCount(players.size()), world, game, players);
        assignCivilianReplacingRoles(RoleCountManager.getVigilanteCount(players.size()), world, game, players);
        assignModifiers(players.size() / 4, world, game, players);
    }

    /** Gives {@code desiredRoleCount} players (forced killers first) a killer-side role, a modded one while any has room. */
    public void assignKillerReplacingRoles(int desiredRoleCount, class_3218 serverWorld, GameWorldComponent gameWorldComponent, List<class_3222> players) {
        ArrayList<Role> shuffledKillerRoles = available(gameWorldComponent, role -> role.canUseKiller());
        Collections.shuffle(shuffledKillerRoles);
        List<UUID> forcedKillers = ScoreboardRoleSelectorComponent.KEY.get(serverWorld.method_14170()).forcedKillers;
        List<class_3222> pool = new ArrayList<>(players);
        Collections.shuffle(pool);
        pool.sort(Comparator.comparing(player -> !forcedKillers.contains(player.method_5667())));
        int given = (int) players.stream().filter(gameWorldComponent::canUseKillerFeatures).count();
        for (class_3222 player : pool) {
            if (given >= desiredRoleCount) break;
            if (gameWorldComponent.getRole(player) != null) continue;
            Role role = take(shuffledKillerRoles, gameWorldComponent);
            assign(player, role != null ? role : WatheRoles.KILLER, gameWorldComponent);
            given++;
        }
        forcedKillers.clear();
    }

    /** The players left get {@code desiredRoleCount} vigilantes, then neutral (at most one per killer) and innocent modded roles, else civilian. */
    public void assignCivilianReplacingRoles(int desiredRoleCount, class_3218 serverWorld, GameWorldComponent gameWorldComponent, List<class_3222> players) {
        ArrayList<Role> shuffledCivillianRoles = available(gameWorldComponent, Role::isInnocent);
        ArrayList<Role> shuffledNeutralRoles = available(gameWorldComponent, role -> !role.isInnocent() && !role.canUseKiller());
        Collections.shuffle(shuffledCivillianRoles);
        Collections.shuffle(shuffledNeutralRoles);
        List<class_3222> pool = new ArrayList<>(players);
        Collections.shuffle(pool);
        int vigilantes = 0, neutrals = 0, killers = gameWorldComponent.getAllKillerTeamPlayers().size();
        for (class_3222 player : pool) {
            if (gameWorldComponent.getRole(player) != null) continue;
            Role role = null;
            if (vigilantes < desiredRoleCount) { role = WatheRoles.VIGILANTE; vigilantes++; }
            if (role == null && neutrals < killers && (role = take(shuffledNeutralRoles, gameWorldComponent)) != null) neutrals++;
            if (role == null) role = take(shuffledCivillianRoles, gameWorldComponent);
            assign(player, role != null ? role : WatheRoles.CIVILIAN, gameWorldComponent);
        }
    }

    /** Hands out up to {@code desiredModifierCount} modifiers, each to one player whose role allows it. */
    public void assignModifiers(int desiredModifierCount, class_3218 serverWorld, GameWorldComponent gameWorldComponent, List<class_3222> players) {
        WorldModifierComponent modifiers = WorldModifierComponent.KEY.get(serverWorld);
        modifiers.clear();
        List<Modifier> shuffled = new ArrayList<>(HMLModifiers.MODIFIERS);
        Collections.shuffle(shuffled);
        int given = 0;
        for (Modifier modifier : shuffled) {
            if (given >= desiredModifierCount) break;
            if (modifier instanceof SREModifier) continue;
            List<class_3222> pool = new ArrayList<>(players);
            Collections.shuffle(pool);
            for (class_3222 player : pool) {
                if (!modifier.canApplyTo(gameWorldComponent.getRole(player))) continue;
                modifiers.addModifier(player.method_5667(), modifier);
                given++;
                break;
            }
        }
    }

    /** Enabled modded roles matching the filter. */
    private static ArrayList<Role> available(GameWorldComponent game, java.util.function.Predicate<Role> filter) {
        ArrayList<Role> out = new ArrayList<>();
        List<String> disabled = HarpyModLoaderConfig.HANDLER.instance().disabled;
        for (Role role : WatheRoles.ROLES)
            if (!Harpymodloader.VANNILA_ROLES.contains(role) && filter.test(role) && !disabled.contains(role.identifier().toString())) out.add(role);
        return out;
    }

    /** The first role of the list still under its maximum this round, or null. */
    private static Role take(List<Role> roles, GameWorldComponent game) {
        for (Role role : roles)
            if (game.getAllWithRole(role).size() < Harpymodloader.getRoleMaximum(role.identifier())) return role;
        return null;
    }

    /** Records the role, gives the host's kit for it (vigilante revolver, killer coins) and fires ModdedRoleAssigned. */
    private static void assign(class_3222 player, Role role, GameWorldComponent game) {
        game.addRole(player, role);
        if (role == WatheRoles.VIGILANTE) player.method_7270(WatheItems.REVOLVER.method_7854());
        if (role.canUseKiller()) PlayerShopComponent.KEY.get(player).setBalance(100);
        ModdedRoleAssigned.EVENT.invoker().assignModdedRole(player, role);
    }
}
