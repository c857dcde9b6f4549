/*
 * Hooks ModdedMurderGameMode role setup at several points to keep each murder round playable. At
 * the head of initializeGame it drops forced-killer entries that are not participants or whose
 * forced modded role cannot use the killer. Just before assignModifiers it completes a lone Rem or
 * Subaru and sets up or stops the fated showdown. If no living participant then holds a
 * killer-capable role, it converts one participant to WatheRoles.KILLER. On return it delivers the
 * bond notices. Separately, it strips Skeleton from the killer pool in rounds under 10 players.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.cca.ScoreboardRoleSelectorComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.Anshar;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.RemService;
import net.welbero.anshar.SpringtrapGameMode;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.events.ModdedRoleAssigned;
import org.agmas.harpymodloader.modded_murder.ModdedMurderGameMode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ModdedMurderGameMode.class)
public class AssignKillerMixin {
    @Inject(method = "initializeGame", at = @At("HEAD"))
    private void anshar$discardConflictingForcedKillers(class_3218 world, GameWorldComponent game, List<class_3222> players, CallbackInfo ci) {
        // Participant UUIDs go into a set so the removeIf below does one hash lookup per forced
        // entry.
        Set<UUID> participants = new HashSet<>();
        for (class_3222 player : players) {
            participants.add(player.method_5667());
        }

        ScoreboardRoleSelectorComponent selector = ScoreboardRoleSelectorComponent.KEY.get(world.method_14170());
        int previousSize = selector.forcedKillers.size();
        // An entry is removed when its UUID is not in this round, or when FORCED_MODDED_ROLE_FLIP
        // gives it a role whose canUseKiller() is false. A participating UUID with no forced role
        // is kept.
        selector.forcedKillers.removeIf(uuid -> {
            Role forcedRole = Harpymodloader.FORCED_MODDED_ROLE_FLIP.get(uuid);
            return !participants.contains(uuid) || forcedRole != null && !forcedRole.canUseKiller();
        });

        // The count removed is the size before minus the size after; going from 3 entries to 1
        // logs 2.
        int removed = previousSize - selector.forcedKillers.size();
        if (removed > 0) {
            Anshar.LOGGER.warn("Removed {} stale or conflicting forced-killer assignment(s) before role selection", removed);
        }
    }

    @Inject(
            method = "initializeGame",
            at = @At(value = "INVOKE", target = "Lorg/agmas/harpymodloader/modded_murder/ModdedMurderGameMode;assignModifiers(ILnet/minecraft/class_3218;Ldev/doctor4t/wathe/cca/GameWorldComponent;Ljava/util/List;)V")
    )
    private void anshar$ensureActiveKiller(class_3218 world, GameWorldComponent game, List<class_3222> players, CallbackInfo ci) {
        // Runs before the killer check so that check sees the completed pair. Both Rem and Subaru
        // are then excluded from the fallback candidates.
        anshar$enforceRemSubaruBond(world, game, players);
        // As on sre, a Springtrap round has no fated pairing, which could give the Springtrap's
        // place to Sukuna.
        if (SpringtrapGameMode.isActive(game)) {
            FatedShowdownService.stop(world, false, "springtrap_mode");
            FatedShowdownWorldComponent.KEY.get(world).resetRound();
        } else {
            FatedShowdownService.initializeRound(world, players);
        }

        // A killer counts only if its role can use the killer and the player is not eliminated.
        // Finding one leaves every role untouched.
        boolean hasActiveKiller = players.stream()
                .anyMatch(player -> {
                    Role role = game.getRole(player);
                    return role != null && role.canUseKiller() && !GameFunctions.isPlayerEliminated(player);
                });
        if (hasActiveKiller) return;

        // First choice is a player who is living, not force-flipped, not Rem or Subaru, and holds
        // an innocent role, so forced assignments and the bond are never overwritten.
        List<class_3222> candidates = players.stream()
                .filter(player -> !GameFunctions.isPlayerEliminated(player))
                .filter(player -> !Harpymodloader.FORCED_MODDED_ROLE_FLIP.containsKey(player.method_5667()))
                .filter(player -> game.getRole(player) != WelberoRoles.Rem && game.getRole(player) != WelberoRoles.Subaru)
                .filter(player -> game.getRole(player) != null && game.getRole(player).isInnocent())
                .collect(Collectors.toCollection(ArrayList::new));
        if (candidates.isEmpty()) {
            // The second pass drops the innocent filter, admitting players with no role or a
            // non-innocent one. Forced and bonded players are still kept out.
            candidates = players.stream()
                    .filter(player -> !GameFunctions.isPlayerEliminated(player))
                    .filter(player -> !Harpymodloader.FORCED_MODDED_ROLE_FLIP.containsKey(player.method_5667()))
                    .filter(player -> game.getRole(player) != WelberoRoles.Rem && game.getRole(player) != WelberoRoles.Subaru)
                    .collect(Collectors.toCollection(ArrayList::new));
        }
        if (candidates.isEmpty()) {
            Anshar.LOGGER.error("Could not repair a murder round with no active killer: no eligible participant was available");
            return;
        }

        // One candidate is taken at the index method_43048 returns for the list size. That player
        // is given the killer role and a shop balance of 100.
        class_3222 fallback = candidates.get(world.method_8409().method_43048(candidates.size()));
        Role replacedRole = game.getRole(fallback);
        game.addRole(fallback, WatheRoles.KILLER);
        PlayerShopComponent.KEY.get(fallback).setBalance(100);
        Anshar.LOGGER.warn(
                "Role selection produced no active killer; reassigned {} from {} to wathe:killer",
                fallback.method_7334().getName(),
                replacedRole == null ? "none" : replacedRole.identifier()
        );
    }

    /**
     * Makes Rem and Subaru appear together. If exactly one of the two roles is present, another
     * participant receives the missing one. If both or neither are present, nothing changes.
     */
    private void anshar$enforceRemSubaruBond(
            class_3218 world,
            GameWorldComponent game,
            List<class_3222> players
    ) {
        boolean hasRem = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Rem));
        boolean hasSubaru = players.stream().anyMatch(player -> game.isRole(player, WelberoRoles.Subaru));
        if (hasRem == hasSubaru) return;

        Role requiredRole = hasRem ? WelberoRoles.Subaru : WelberoRoles.Rem;
        // bondedPlayer is whoever holds the role that is present.
        class_3222 bondedPlayer = players.stream()
                .filter(player -> game.isRole(player, hasRem ? WelberoRoles.Rem : WelberoRoles.Subaru))
                .findFirst()
                .orElse(null);
        if (bondedPlayer == null) return;

        // The replacement excludes the bonded player, WonderOfU, any Rem or Subaru, and any
        // killer-capable role. It then takes the player with the lowest priority value.
        class_3222 replacement = players.stream()
                .filter(player -> player != bondedPlayer)
                .filter(player -> !game.isRole(player, WelberoRoles.WonderOfU))
                .filter(player -> !game.isRole(player, WelberoRoles.Rem) && !game.isRole(player, WelberoRoles.Subaru))
                .filter(player -> {
                    Role role = game.getRole(player);
                    return role == null || !role.canUseKiller();
                })
                .min(Comparator.comparingInt(player -> anshar$bondReplacementPriority(game.getRole(player))))
                .orElse(null);
        if (replacement == null) {
            Anshar.LOGGER.error("Could not complete the Rem/Subaru S0 bond: no non-killer participant was available");
            return;
        }

        // The event is fired after addRole so that listeners of ModdedRoleAssigned react to the
        // newly given role.
        game.addRole(replacement, requiredRole);
        ModdedRoleAssigned.EVENT.invoker().assignModdedRole(replacement, requiredRole);
        Anshar.LOGGER.info("Completed the Rem/Subaru S0 bond without recording either player's identity");
    }

    /**
     * Lower values are preferred: a null role or CIVILIAN scores 0, VIGILANTE 1, other innocent
     * roles 2, and everything else 3. So a civilian is picked over a vigilante, who is picked over
     * any other innocent.
     */
    private static int anshar$bondReplacementPriority(Role role) {
        if (role == null || role == WatheRoles.CIVILIAN) return 0;
        if (role == WatheRoles.VIGILANTE) return 1;
        return role.isInnocent() ? 2 : 3;
    }

    @Inject(method = "initializeGame", at = @At("RETURN"))
    private void anshar$deliverBondIdentityNotices(
            class_3218 world,
            GameWorldComponent game,
            List<class_3222> players,
            CallbackInfo ci
    ) {
        // Runs at RETURN so notices go out after every role change made by initializeGame and by
        // the injections above.
        RemService.deliverBondNotices(world);
    }

    @Inject(
            method = "assignKillerReplacingRoles",
            at = @At(value = "INVOKE", target = "Ljava/util/Collections;shuffle(Ljava/util/List;)V", ordinal = 0)
    )
    private void assignKiller(int desiredRoleCount, class_3218 serverWorld, GameWorldComponent gameWorldComponent, List<class_3222> players, CallbackInfo ci, @Local(name = "shuffledKillerRoles") ArrayList<Role> shuffledKillerRoles) {
        // Skeleton stays in the killer pool only with 10 or more players. With 9 players it is
        // removed before the shuffle.
        if (players.size() < 10) {
            shuffledKillerRoles.removeIf(role -> role == WelberoRoles.Skeleton);
        }
    }
}
