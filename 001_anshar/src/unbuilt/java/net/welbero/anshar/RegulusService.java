/*
 * Runs the Regulus role's contract and stasis rules on the server and answers protection and
 * attack queries. tickServer runs once per server tick. For each player it refreshes the role
 * flag, keeps or releases the contract the player owns, checks any contract marker the player
 * carries, pins frozen players in place and advances the component timers. useContract binds a
 * Regulus to a target player; useStasis then freezes nearby players around that target. Every
 * piece of state lives in each player's RegulusComponent, and the helpers keep three things
 * consistent: an owner's contract target, the target's contractedBy marker, and the frozenBy of
 * players frozen by that owner.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.cca.PlayerPoisonComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.mixin.ServerPlayNetworkHandlerAccessor;
import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

public final class RegulusService {
    private RegulusService() {
    }

    /**
     * Each player is handled in a fixed order. When the round is not ACTIVE, all contract and
     * freeze state is cleared. Otherwise a Regulus, or a player who is no longer alive, is
     * unfrozen. A living Regulus runs the contract tick, and anyone else has leftover owner state
     * released. Only after that are markers checked, frozen players pinned and timers advanced.
     * The loop walks a copy of the player list, so changes to that list during the loop do not
     * disturb iteration.
     */
    public static void tickServer(MinecraftServer server) {
        class_3218 world = server.method_30002();
        var game = GameWorldComponent.KEY.get(world);
        boolean active = game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE;

        for (var player : new ArrayList<>(server.method_3760().method_14571())) {
            var component = RegulusComponent.KEY.get(player);
            boolean regulus = game.isRole(player, WelberoRoles.Regulus);
            component.setRegulusRole(regulus);

            if (!active) {
                clearOutsideRound(player, component);
                continue;
            }

            // A Regulus may never stay frozen, even by another Regulus's stasis, and a dead or
            // non-survival player has no reason to stay frozen.
            if (component.isFrozen() && (regulus || !GameFunctions.isPlayerAliveAndSurvival(player))) {
                clearFrozenState(player, component);
            }

            if (regulus && GameFunctions.isPlayerAliveAndSurvival(player)) {
                tickRegulus(player, component);
            } else if (component.getContractTarget() != null || component.isLionsHeartActive() || component.isSmallKingActive() || component.getStasisFieldTicks() > 0) {
                releaseContract(player, false);
            }
            if (component.isContracted()) clearOrphanedContractMarker(player, component);
            if (component.isFrozen()) {
                correctLockedPosition(player);
                player.method_6021();
            }

            int previousStasis = component.getStasisFieldTicks();
            // The previous value is read before the timers tick so the tick on which the stasis
            // field runs out can be seen: for example, 1 before and 0 after releases every player
            // this owner froze.
            boolean frozenExpired = component.tickServerTimers(JujutsuService.isInsideHostileDomain(player));
            if (previousStasis > 0 && component.getStasisFieldTicks() == 0) {
                clearFrozenBy(server, player.method_5667());
            }
            if (frozenExpired) {
                releaseLockedMovement(player);
            }
            // Syncing happens only when field_6012 is a multiple of 20, and only for players who
            // hold some Regulus state.
            if (player.field_6012 % 20 == 0 && (regulus || component.isContracted() || component.isFrozen())) component.sync();
        }
        // Runs after the whole loop so it sees every owner's updated stasis ticks.
        clearOrphanedFrozen(server, game);
    }

    /**
     * A contract is valid only when the target id, Lion's Heart and Small King are all set.
     * Partial state is released silently. A missing target shatters the contract with forced=true,
     * so the owner also gets the contract_left message; a dead target shatters it without that
     * message.
     */
    private static void tickRegulus(class_3222 regulus, RegulusComponent component) {
        UUID targetId = component.getContractTarget();
        if (targetId == null || !component.isLionsHeartActive() || !component.isSmallKingActive()) {
            if (targetId != null || component.isLionsHeartActive() || component.isSmallKingActive()) releaseContract(regulus, false);
            return;
        }
        var target = regulus.method_5682().method_3760().method_14602(targetId);
        if (target == null) {
            shatterContract(regulus, true);
            return;
        }
        if (!GameFunctions.isPlayerAliveAndSurvival(target)) {
            shatterContract(regulus, false);
            return;
        }
        ensureExclusiveMarker(regulus, target);
        neutralizeProtectedEffects(regulus);
        correctLockedPosition(regulus);
        // The field is reapplied on each tick while stasis lasts, so players who walk into the
        // radius later also get frozen.
        if (component.getStasisFieldTicks() > 0) applyStasisField(regulus, target, component.getStasisFieldTicks());
    }

    private static void clearOutsideRound(class_3222 player, RegulusComponent component) {
        if (component.getContractTarget() != null || component.isLionsHeartActive() || component.isSmallKingActive() || component.getStasisFieldTicks() > 0) releaseContract(player, false);
        if (component.isContracted()) component.clearContractedBy(null);
        // A lockedTeleportId of 0 or more means a teleport request is still tracked, so it is
        // cleared even when the player is not frozen.
        if (component.isFrozen() || component.getLockedTeleportId() >= 0) clearFrozenState(player, component);
    }

    /**
     * The caster must be an alive Regulus in an ACTIVE round with the contract cooldown at zero.
     * The target must be another alive player in the same world, within method_55755 distance, and
     * must pass method_6057. The range is compared squared against method_5858: a value of 4 gives
     * a limit of 16.
     */
    public static void useContract(class_3222 regulus, UUID targetId) {
        var game = GameWorldComponent.KEY.get(regulus.method_37908());
        var component = RegulusComponent.KEY.get(regulus);
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !game.isRole(regulus, WelberoRoles.Regulus) || !GameFunctions.isPlayerAliveAndSurvival(regulus) || component.getContractCooldownTicks() > 0 || targetId == null) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.contract_unavailable"), true);
            return;
        }
        var target = regulus.method_5682().method_3760().method_14602(targetId);
        double rangeSq = regulus.method_55755() * regulus.method_55755();
        if (target == null || target == regulus || target.method_37908() != regulus.method_37908() || !GameFunctions.isPlayerAliveAndSurvival(target) || regulus.method_5858(target) > rangeSq || !regulus.method_6057(target)) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.no_target"), true);
            return;
        }

        UUID previous = component.getContractTarget();
        // Switching to a new target first releases everything tied to the old one: players this
        // caster froze, the stasis timers, and the old target's marker. Recasting on the same
        // target skips this step.
        if (previous != null && !previous.equals(targetId)) {
            clearFrozenBy(regulus.method_5682(), regulus.method_5667());
            component.clearStasis();
            var oldTarget = regulus.method_5682().method_3760().method_14602(previous);
            if (oldTarget != null) {
                RegulusComponent.KEY.get(oldTarget).clearContractedBy(regulus.method_5667());
                oldTarget.method_7353(class_2561.method_43471("tip.regulus.contract_released").method_27692(class_124.field_1080), true);
            }
        }
        // Clears this caster's marker from everyone except the new target, so only one player
        // carries it.
        clearMarkersOwnedBy(regulus, targetId);
        clearFrozenState(regulus, component);
        var targetComponent = RegulusComponent.KEY.get(target);
        clearFrozenState(target, targetComponent);
        targetComponent.setContractedBy(regulus.method_5667());
        // The current dimension and position are stored as the lock point that
        // correctLockedPosition later holds the caster to. The contract length is 90 seconds,
        // converted to ticks.
        component.bindContract(targetId, regulus.method_37908().method_27983().method_29177(), regulus.method_19538(), AnsharBalance.secondsToTicks(90));
        SixEyesPerceptionService.recordSkillRelease(regulus);
        neutralizeProtectedEffects(regulus);
        correctLockedPosition(regulus);

        regulus.method_7353(class_2561.method_43469("tip.regulus.contract_applied", target.method_5476()).method_27692(class_124.field_1065), true);
        target.method_7353(class_2561.method_43471("tip.regulus.contract_received").method_27692(class_124.field_1079), true);
    }

    public static void useStasis(class_3222 regulus) {
        var game = GameWorldComponent.KEY.get(regulus.method_37908());
        var component = RegulusComponent.KEY.get(regulus);
        // isProtected already needs a live contract, so stasis cannot be cast without one.
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE || !game.isRole(regulus, WelberoRoles.Regulus) || !GameFunctions.isPlayerAliveAndSurvival(regulus) || component.getStasisCooldownTicks() > 0 || !isProtected(regulus)) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.stasis_unavailable"), true);
            return;
        }
        var target = regulus.method_5682().method_3760().method_14602(component.getContractTarget());
        if (target == null || !GameFunctions.isPlayerAliveAndSurvival(target)) {
            // The target is null only if it left the server, and that case is passed on as a
            // forced shatter.
            shatterContract(regulus, target == null);
            return;
        }
        // Receives durations of 10 and 45 seconds, converted to ticks.
        component.beginStasis(AnsharBalance.secondsToTicks(10), AnsharBalance.secondsToTicks(45));
        SixEyesPerceptionService.recordSkillRelease(regulus);
        applyStasisField(regulus, target, component.getStasisFieldTicks());
        regulus.method_7353(class_2561.method_43469("tip.regulus.stasis_cast", target.method_5476()).method_27692(class_124.field_1062), true);
    }

    /**
     * Picks players within 6 blocks of the contract target (36 is the squared radius). The
     * Regulus, the target itself, dead players and players with killer features are left out. Each
     * picked player is frozen at their own current position.
     */
    private static void applyStasisField(class_3222 regulus, class_3222 center, int duration) {
        var game = GameWorldComponent.KEY.get(center.method_37908());
        double radiusSq = 36.0D;
        for (var target : center.method_51469().method_18766(entity ->
                entity != regulus && entity != center
                        && GameFunctions.isPlayerAliveAndSurvival(entity)
                        && !game.canUseKillerFeatures(entity)
                        && entity.method_5858(center) <= radiusSq)) {
            var targetComponent = RegulusComponent.KEY.get(target);
            boolean started = targetComponent.startFrozen(regulus.method_5667(), duration, target.method_37908().method_27983().method_29177(), target.method_19538());
            // The one-time side effects and the message run only when startFrozen reports a new
            // freeze. Position correction runs on every pass.
            if (started) {
                target.method_6021();
                target.method_7346();
                target.method_5848();
                target.method_7353(class_2561.method_43471("tip.regulus.stasis_frozen").method_27692(class_124.field_1075), true);
            }
            correctLockedPosition(target);
        }
    }

    private static void clearFrozenBy(MinecraftServer server, UUID regulus) {
        for (var player : new ArrayList<>(server.method_3760().method_14571())) {
            var component = RegulusComponent.KEY.get(player);
            if (regulus.equals(component.getFrozenBy())) clearFrozenState(player, component);
        }
    }

    /**
     * Unfreezes anyone whose freezer is offline, dead, no longer Regulus, out of an ACTIVE round
     * or out of stasis ticks. This covers owners that the per-player loop never visited.
     */
    private static void clearOrphanedFrozen(MinecraftServer server, GameWorldComponent game) {
        for (var player : new ArrayList<>(server.method_3760().method_14571())) {
            var component = RegulusComponent.KEY.get(player);
            UUID owner = component.getFrozenBy();
            if (owner == null) continue;

            var source = server.method_3760().method_14602(owner);
            boolean activeStasis = source != null
                    && GameFunctions.isPlayerAliveAndSurvival(source)
                    && game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE
                    && game.isRole(source, WelberoRoles.Regulus)
                    && RegulusComponent.KEY.get(source).getStasisFieldTicks() > 0;
            if (!activeStasis) clearFrozenState(player, component);
        }
    }

    private static void clearFrozenState(class_3222 player, RegulusComponent component) {
        releaseLockedMovement(player);
        component.clearFrozen();
    }

    /**
     * The teleport tracking is cancelled first, so that a stale lock teleport is not sent back to
     * the player after release.
     */
    private static void releaseLockedMovement(class_3222 player) {
        clearLockedTeleport(player);
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.method_5728(false);
        player.method_5660(false);
        player.method_6021();
        player.method_5848();
    }

    private static ServerPlayNetworkHandlerAccessor getTeleportAccessor(class_3222 player) {
        return (ServerPlayNetworkHandlerAccessor) player.field_13987;
    }

    private static boolean hasPendingTeleport(class_3222 player) {
        return player.field_13987 != null && getTeleportAccessor(player).anshar$getRequestedTeleportPos() != null;
    }

    /**
     * A teleport request is adopted only if it points at the lock position, within the 1.0E-6
     * tolerance of method_1025. It is not adopted if a different id is already tracked.
     */
    private static void trackLockedTeleportIfAtLock(class_3222 player, RegulusComponent component, class_243 lockPos) {
        if (!isMovementLocked(player) || player.field_13987 == null) return;

        var accessor = getTeleportAccessor(player);
        class_243 requested = accessor.anshar$getRequestedTeleportPos();
        int requestedId = accessor.anshar$getRequestedTeleportId();
        if (requested == null || requested.method_1025(lockPos) > 1.0E-6D) return;
        // A negative id means nothing is tracked yet.
        if (component.getLockedTeleportId() < 0 || component.getLockedTeleportId() == requestedId) {
            component.trackLockedTeleport(requestedId);
        }
    }

    /**
     * A pending request is cancelled only if it is the one this code tracked. Teleports issued by
     * other code keep their id.
     */
    private static void clearLockedTeleport(class_3222 player) {
        var component = RegulusComponent.KEY.get(player);
        if (player.field_13987 == null) {
            component.clearLockedTeleportTracking();
            return;
        }

        int tracked = component.getLockedTeleportId();
        var accessor = getTeleportAccessor(player);
        if (tracked >= 0 && accessor.anshar$getRequestedTeleportPos() != null
                && accessor.anshar$getRequestedTeleportId() == tracked) {
            accessor.anshar$setRequestedTeleportPos(null);
            // The id moves past the cancelled request and wraps to 0 instead of overflowing: 5
            // becomes 6, and Integer.MAX_VALUE becomes 0.
            int next = tracked == Integer.MAX_VALUE ? 0 : tracked + 1;
            accessor.anshar$setRequestedTeleportId(next);
        }
        component.clearLockedTeleportTracking();
    }

    /**
     * Needs Lion's Heart, a contract target, the Regulus role and an ACTIVE round. When field_9236
     * of the world is set, that is enough. Otherwise the player must be a server player whose
     * target can be found and is alive.
     */
    public static boolean isProtected(class_1657 player) {
        if (player == null) return false;
        var component = RegulusComponent.KEY.get(player);
        var game = GameWorldComponent.KEY.get(player.method_37908());
        if (!component.isLionsHeartActive() || component.getContractTarget() == null || !game.isRole(player, WelberoRoles.Regulus) || game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE) return false;
        if (player.method_37908().field_9236) return true;
        if (!(player instanceof class_3222 serverPlayer)) return false;
        var target = serverPlayer.method_5682().method_3760().method_14602(component.getContractTarget());
        return target != null && GameFunctions.isPlayerAliveAndSurvival(target);
    }

    public static boolean isFrozen(class_1657 player) {
        return player != null && RegulusComponent.KEY.get(player).isFrozen();
    }

    public static boolean isMovementLocked(class_1657 player) {
        return isFrozen(player) || isProtected(player);
    }

    /**
     * A null, frozen or protected attacker is always blocked. A player who carries a marker is
     * also blocked from hitting the marker's owner. Where field_9236 is set, the marker alone
     * decides; elsewhere the owner must still have Small King active, hold this attacker as its
     * target and be protected.
     */
    public static boolean shouldBlockAttack(class_1657 attacker, class_1297 target) {
        if (attacker == null || isFrozen(attacker) || isProtected(attacker)) return true;
        if (!(target instanceof class_1657 targetPlayer)) return false;
        var component = RegulusComponent.KEY.get(attacker);
        UUID contractedBy = component.getContractedBy();
        if (contractedBy == null || !contractedBy.equals(targetPlayer.method_5667())) return false;
        if (attacker.method_37908().field_9236) return true;
        var owner = RegulusComponent.KEY.get(targetPlayer);
        return owner.isSmallKingActive() && Objects.equals(owner.getContractTarget(), attacker.method_5667()) && isProtected(targetPlayer);
    }

    /**
     * The checks follow the same order as shouldBlockAttack, so the message names the first rule
     * that applied.
     */
    public static void notifyAttackBlocked(class_3222 attacker, class_1297 target) {
        if (isFrozen(attacker)) {
            attacker.method_7353(class_2561.method_43471("tip.regulus.stasis_blocked"), true);
            return;
        }
        if (target instanceof class_1657 targetPlayer && Objects.equals(RegulusComponent.KEY.get(attacker).getContractedBy(), targetPlayer.method_5667())) {
            attacker.method_7353(class_2561.method_43471("tip.regulus.small_king_blocked"), true);
            return;
        }
        if (isProtected(attacker)) attacker.method_7353(class_2561.method_43471("tip.regulus.heart_attack_locked"), true);
    }

    /**
     * A protected Regulus cannot die while the contract holds.
     */
    public static boolean allowDeath(class_1657 victim) {
        return !isProtected(victim);
    }

    public static void onTemporalDeath(class_1657 victim) {
        if (victim instanceof class_3222 serverVictim) shatterOwnersOf(serverVictim, false);
    }

    public static void onPlayerEliminated(class_1657 victim) {
        if (victim instanceof class_3222 serverVictim && GameFunctions.isPlayerEliminated(victim)) shatterOwnersOf(serverVictim, false);
    }

    /**
     * Players the departing one froze are released first. Then the contracts aimed at the
     * departing player are shattered as forced. Last, the departing player's own freeze and
     * teleport tracking are cleared.
     */
    public static void onPlayerDisconnect(class_3222 departing) {
        clearFrozenBy(departing.method_5682(), departing.method_5667());
        shatterOwnersOf(departing, true);
        clearFrozenState(departing, RegulusComponent.KEY.get(departing));
    }

    private static void shatterOwnersOf(class_3222 target, boolean targetDisconnected) {
        for (var player : new ArrayList<>(target.method_5682().method_3760().method_14571())) {
            var component = RegulusComponent.KEY.get(player);
            if (target.method_5667().equals(component.getContractTarget()) && component.isLionsHeartActive()) shatterContract(player, targetDisconnected);
        }
    }

    /**
     * Frozen victims and the owner's movement are released even when no contract exists. Only a
     * real contract leads on to the broadcast and the kill check. If mood is 0 or below when the
     * heart shatters, the living Regulus is killed.
     */
    private static void shatterContract(class_3222 regulus, boolean forced) {
        var component = RegulusComponent.KEY.get(regulus);
        clearFrozenBy(regulus.method_5682(), regulus.method_5667());
        releaseLockedMovement(regulus);
        if (component.getContractTarget() == null && !component.isLionsHeartActive()) return;
        UUID id = component.getContractTarget();
        var target = id == null ? null : regulus.method_5682().method_3760().method_14602(id);
        if (target != null) RegulusComponent.KEY.get(target).clearContractedBy(regulus.method_5667());
        component.clearHeart();
        regulus.method_5682().method_3760().method_43514(class_2561.method_43471("broadcast.regulus.heart_shattered").method_27692(class_124.field_1079), false);
        if (forced) regulus.method_7353(class_2561.method_43471("tip.regulus.contract_left").method_27692(class_124.field_1061), true);
        if (GameFunctions.isPlayerAliveAndSurvival(regulus) && PlayerMoodComponent.KEY.get(regulus).getMood() <= 0.0F) {
            GameFunctions.killPlayer(regulus, true, null, GameConstants.DeathReasons.GENERIC);
        }
    }

    /**
     * Unlike shatterContract, this sends no broadcast and kills no one. The target is told only
     * when notify is set.
     */
    private static void releaseContract(class_3222 regulus, boolean notify) {
        var component = RegulusComponent.KEY.get(regulus);
        clearFrozenBy(regulus.method_5682(), regulus.method_5667());
        releaseLockedMovement(regulus);
        UUID id = component.getContractTarget();
        if (id != null) {
            var target = regulus.method_5682().method_3760().method_14602(id);
            if (target != null) {
                RegulusComponent.KEY.get(target).clearContractedBy(regulus.method_5667());
                if (notify) target.method_7353(class_2561.method_43471("tip.regulus.contract_released"), true);
            }
        }
        component.clearHeart();
    }

    /**
     * The contract target may never be frozen, which matches applyStasisField leaving the target
     * out.
     */
    private static void ensureExclusiveMarker(class_3222 regulus, class_3222 target) {
        clearMarkersOwnedBy(regulus, target.method_5667());
        var targetComponent = RegulusComponent.KEY.get(target);
        if (!regulus.method_5667().equals(targetComponent.getContractedBy())) targetComponent.setContractedBy(regulus.method_5667());
        if (targetComponent.isFrozen()) clearFrozenState(target, targetComponent);
    }

    private static void clearMarkersOwnedBy(class_3222 regulus, UUID keep) {
        for (var player : regulus.method_5682().method_3760().method_14571()) {
            if (!player.method_5667().equals(keep)) RegulusComponent.KEY.get(player).clearContractedBy(regulus.method_5667());
        }
    }

    /**
     * Removes a marker whose owner has gone offline. It also removes one whose owner no longer has
     * Small King, no longer targets this player, or is no longer protected.
     */
    private static void clearOrphanedContractMarker(class_3222 target, RegulusComponent component) {
        var owner = target.method_5682().method_3760().method_14602(component.getContractedBy());
        if (owner == null) {
            component.clearContractedBy(null);
            return;
        }
        var ownerComponent = RegulusComponent.KEY.get(owner);
        if (!ownerComponent.isSmallKingActive()
                || !Objects.equals(ownerComponent.getContractTarget(), target.method_5667())
                || !isProtected(owner)) {
            component.clearContractedBy(owner.method_5667());
        }
    }

    /**
     * Leaves unlocked players, and players without a stored lock dimension, alone. A different
     * world gets method_14251 into the lock world. An offset beyond the tolerance gets one network
     * teleport, with its id tracked. Otherwise the position is set directly.
     */
    public static void correctLockedPosition(class_3222 player) {
        if (!isMovementLocked(player)) return;
        var component = RegulusComponent.KEY.get(player);
        class_2960 dimension = component.getLockDimension();
        if (dimension == null) return;
        class_243 expected = component.getLockPosition();

        class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, dimension);
        class_3218 world = player.method_5682().method_3847(key);
        if (world != null && player.method_37908() != world) {
            player.method_14251(world, expected.field_1352, expected.field_1351, expected.field_1350, player.method_36454(), player.method_36455());
        } else if (player.method_19538().method_1025(expected) > 1.0E-6D) {
            // Sends no new request while one is still pending, so requests do not pile up on each
            // tick. The id is recorded so clearLockedTeleport can cancel this request later.
            if (player.field_13987 != null && !hasPendingTeleport(player)) {
                player.field_13987.method_14363(expected.field_1352, expected.field_1351, expected.field_1350, player.method_36454(), player.method_36455());
                component.trackLockedTeleport(getTeleportAccessor(player).anshar$getRequestedTeleportId());
            }
        } else {
            player.method_33574(expected);
        }
        trackLockedTeleportIfAtLock(player, component, expected);
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.method_5728(false);
        player.method_5660(false);
        player.method_5848();
    }

    /**
     * Each group of harmful state (poison, the Wonder of U calamity and fate effects, and Kira
     * dust) is cleared only when one of its fields shows it is present. This runs on each contract
     * tick and once at cast.
     */
    private static void neutralizeProtectedEffects(class_3222 regulus) {
        regulus.method_5646();
        regulus.method_6016(class_1294.field_5899);
        var poison = PlayerPoisonComponent.KEY.get(regulus);
        if (poison.poisonTicks > 0) {
            // The poisoner is cleared before reset.
            poison.poisoner = null;
            poison.reset();
        }
        var wonder = WonderOfUComponent.KEY.get(regulus);
        if (wonder.getMarkedWonder() != null || wonder.getSlipTicks() > 0
                || wonder.getCurseTicks() > 0 || wonder.getSanDeathTicks() > 0
                || wonder.getCalamityPoisonWonder() != null) {
            WonderOfUService.clearLiveCalamity(regulus, wonder, true);
        }
        if (wonder.getFateTicks() > 0 || wonder.getFateWonder() != null) wonder.clearFate();
        if (wonder.getPendingDeathWonder() != null || wonder.getPendingDeathKind() != 0) {
            wonder.clearPendingDeath();
        }
        var kira = KiraComponent.KEY.get(regulus);
        if (kira.getDustSource() != null || kira.getDustFateTicks() > 0 || kira.isDustExecutionPending()) {
            kira.clearDustEffect();
        }
    }

    /**
     * Matches on the namespace alone: an id whose namespace is wathe returns true, whatever its
     * path. A null id returns false.
     */
    public static boolean shouldBlockGameplayPayload(class_2960 id) {
        if (id == null) return false;
        String namespace = id.method_12836();
        return namespace.equals("anshar")
                || namespace.equals("wathe")
                || namespace.equals("noellesroles")
                || namespace.equals("harpymodloader")
                || namespace.equals("stupid_express")
                || namespace.equals("ratatouille");
    }
}
