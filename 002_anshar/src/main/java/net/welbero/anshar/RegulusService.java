/*
 * Runs the server side of the Regulus role. A contract binds a Regulus player to one target and
 * pins the Regulus in place while the contract is protected, and a stasis skill freezes players
 * near that target. tickServer walks every online player, refreshes the role flag, clears all
 * Regulus state outside an active round, enforces contracts and frozen locks, and advances the
 * timers kept on RegulusComponent. State is split across players: the owner holds the target, the
 * heart flags and the stasis ticks, the target holds a contracted-by marker, and each frozen
 * player holds a frozen-by id, so many helpers exist to clean up one side when the other goes
 * away. Movement locks work by sending teleports whose ids are tracked through the network handler
 * accessor, and those teleports are dropped again when the lock ends.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgePoison;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.RegulusComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.mixin.ServerPlayNetworkHandlerAccessor;
import net.welbero.anshar.network.RoleConfigUpdateC2SPacket;
import net.welbero.anshar.network.TweakConfigUpdateC2SPacket;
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

/**
 * Holds only static methods; the private constructor below keeps it from being instantiated.
 */
public final class RegulusService {

    private RegulusService() {}

    /**
     * The round status is read once from the overworld's bridge world and applied to every player
     * in this pass.
     */
    public static void tickServer(MinecraftServer server) {
        net.minecraft.class_3218 overworld = server.method_30002();
        BridgeWorld gameWorld = AnsharBridge.require().world(overworld);
        boolean gameRunning = gameWorld.gameStatus() == BridgeGameStatus.ACTIVE;

        // Iterates over a copy, so contracts or freezes released during the loop cannot disturb
        // the iteration.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            RegulusComponent regulus = RegulusComponent.KEY.get(player);
            // Despite its name, alive holds the role check only; life and survival are checked
            // separately below.
            boolean alive = gameWorld.isRole(player, AnsharRolesBridge.REGULUS);
            // The role flag is refreshed before the round check, so it stays current between
            // rounds too.
            regulus.setRegulusRole(alive);
            if (!gameRunning) {
                clearOutsideRound(player, regulus);
                continue;
            }
            // A frozen player who holds the Regulus role, or who is no longer alive and in
            // survival, loses the freeze.
            if (regulus.isFrozen() && (alive || !AnsharBridge.require().isPlayerAliveAndSurvival(player))) {
                clearFrozenState(player, regulus);
            }
            // A Regulus who is alive runs the contract upkeep; anyone else still carrying contract
            // or stasis state, such as a player who lost the role, has it released without a tip
            // to the target.
            if (alive && AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
                tickRegulus(player, regulus);
            } else if (regulus.getContractTarget() != null || regulus.isLionsHeartActive()
                    || regulus.isSmallKingActive() || regulus.getStasisFieldTicks() > 0) {
                releaseContract(player, false);
            }
            // A contracted marker is checked against its owner on every pass, so it does not
            // outlive the owner's contract.
            if (regulus.isContracted()) clearOrphanedContractMarker(player, regulus);
            // Frozen players are pinned back to their lock position each pass.
            if (regulus.isFrozen()) {
                correctLockedPosition(player);
                player.method_6021();
            }
            // Stasis ticks are captured before the timers advance, so a drop to zero in this pass
            // is detected; for example, 1 becoming 0 unfreezes every player this Regulus froze.
            int stasisBeforeTimers = regulus.getStasisFieldTicks();
            boolean expired = regulus.tickServerTimers(JujutsuService.isInsideHostileDomain(player));
            if (stasisBeforeTimers > 0 && regulus.getStasisFieldTicks() == 0)
                clearFrozenBy(server, player.method_5667());
            // When tickServerTimers reports an expiry, only the movement lock is lifted here.
            if (expired) {
                releaseLockedMovement(player);
            }
            // Syncs only when player.field_6012 is a multiple of 20, and only for players that
            // carry some Regulus state.
            if (player.field_6012 % 20 == 0 && (alive || regulus.isContracted() || regulus.isFrozen())) {
                regulus.sync();
            }
        }
        // Runs after the loop, so frozen players whose owner was released during this pass are
        // also caught.
        clearOrphanedFrozen(server, gameWorld);
    }

    /**
     * A full contract needs a target, Lion's Heart and Small King together; any partial
     * combination is released and nothing else runs.
     */
    private static void tickRegulus(class_3222 regulus, RegulusComponent data) {
        UUID targetId = data.getContractTarget();
        if (targetId == null || !data.isLionsHeartActive() || !data.isSmallKingActive()) {
            if (targetId != null || data.isLionsHeartActive() || data.isSmallKingActive()) {
                releaseContract(regulus, false);
            }
            return;
        }
        class_3222 target = regulus.method_5682().method_3760().method_14602(targetId);
        // An offline target shatters the contract with the disconnect flag set, which sends the
        // leave tip; a dead target shatters it without that tip.
        if (target == null) {
            shatterContract(regulus, true);
            return;
        }
        if (!AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
            shatterContract(regulus, false);
            return;
        }
        // A live target that fails the protection rules, for example through distance or a change
        // of dimension, ends the contract quietly and tells the target.
        if (!isProtected(regulus)) {
            releaseContract(regulus, true);
            return;
        }
        ensureExclusiveMarker(regulus, target);
        neutralizeProtectedEffects(regulus);
        correctLockedPosition(regulus);
        // Reapplying the field while ticks remain freezes players who enter the radius after the
        // cast, for the time still left.
        if (data.getStasisFieldTicks() > 0) applyStasisField(regulus, target,
                data.getStasisFieldTicks());
    }

    /**
     * Between rounds every piece of Regulus state is dropped, whether the player owns a contract,
     * is marked by one, or is frozen.
     */
    private static void clearOutsideRound(class_3222 regulus, RegulusComponent data) {
        if (data.getContractTarget() != null || data.isLionsHeartActive() || data.isSmallKingActive()
                || data.getStasisFieldTicks() > 0) {
            releaseContract(regulus, false);
        }
        if (data.isContracted()) data.clearContractedBy(null);
        // A tracked teleport id of 0 or more also counts as frozen state, because a lock teleport
        // may still be pending.
        if (data.isFrozen() || data.getLockedTeleportId() >= 0) clearFrozenState(regulus, data);
    }

    /**
     * Rejections send an action-bar tip; the gambler check returns silently. Returns whether the
     * contract was bound.
     */
    public static boolean useContract(class_3222 regulus, UUID targetId) {
        // The gambler check returns false before any tip is sent, which is the silent path noted
        // above.
        if (!GamblerService.canUseTargetedAbility(regulus, targetId)) return false;
        BridgeWorld gameWorld = AnsharBridge.require().world(regulus.method_37908());
        RegulusComponent data = RegulusComponent.KEY.get(regulus);
        // The player's component is fetched before this check, so a null targetId is caught here
        // and never reaches the lookup below.
        if (gameWorld.gameStatus() != BridgeGameStatus.ACTIVE
                || GamblerService.isMeeting(regulus.method_51469())
                || !gameWorld.isRole(regulus, AnsharRolesBridge.REGULUS)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(regulus)
                || data.getContractCooldownTicks() > 0 || targetId == null) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.contract_unavailable"), true);
            return false;
        }
        class_3222 target = regulus.method_5682().method_3760().method_14602(targetId);
        // Range is compared in squared form, so method_5858 is checked against range * range and
        // no square root is needed.
        double range = regulus.method_55755();
        if (target == null || target == regulus || target.method_37908() != regulus.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || SpringtrapService.isProtectedVictim(target)
                || regulus.method_5858(target) > range * range
                || !regulus.method_6057(target)) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.no_target"), true);
            return false;
        }
        // Switching to a new target ends the old stasis and frees the old target's marker with a
        // tip; binding the same target again skips this step.
        UUID previousTarget = data.getContractTarget();
        if (previousTarget != null && !previousTarget.equals(targetId)) {
            clearFrozenBy(regulus.method_5682(), regulus.method_5667());
            data.clearStasis();
            class_3222 previous = regulus.method_5682().method_3760().method_14602(previousTarget);
            if (previous != null) {
                RegulusComponent.KEY.get(previous)
                        .clearContractedBy(regulus.method_5667());
                previous.method_7353(class_2561
                        .method_43471("tip.regulus.contract_released")
                        .method_27692(class_124.field_1080), true);
            }
        }
        // Removes this Regulus's contracted-by marker from every player except the new target.
        clearMarkersOwnedBy(regulus, targetId);
        // Both sides are unfrozen first, because a contracted target and a protected Regulus must
        // not also carry a stasis lock.
        clearFrozenState(regulus, data);
        RegulusComponent targetData = RegulusComponent.KEY.get(target);
        clearFrozenState(target, targetData);
        targetData.setContractedBy(regulus.method_5667());
        // The current dimension id and position become the lock point that correctLockedPosition
        // enforces, and the contract cooldown starts at the same time.
        data.bindContract(targetId,
                regulus.method_37908().method_27983().method_29177(), regulus.method_19538(),
                AnsharBalance.secondsToTicks(AnsharBalance.REGULUS_CONTRACT_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(regulus);
        neutralizeProtectedEffects(regulus);
        // Pins the Regulus right away rather than waiting for the next tick.
        correctLockedPosition(regulus);
        regulus.method_7353(class_2561.method_43469("tip.regulus.contract_applied",
                target.method_5476()).method_27692(class_124.field_1065), true);
        target.method_7353(class_2561.method_43471("tip.regulus.contract_received")
                .method_27692(class_124.field_1079), true);
        return true;
    }

    /**
     * Requires an active protected contract; isProtected already checks for a non-null contract
     * target, so the lookup below always gets an id.
     */
    public static boolean useStasis(class_3222 regulus) {
        if (!GamblerService.canUseAbility(regulus, null)) return false;
        BridgeWorld gameWorld = AnsharBridge.require().world(regulus.method_37908());
        RegulusComponent data = RegulusComponent.KEY.get(regulus);
        if (gameWorld.gameStatus() != BridgeGameStatus.ACTIVE
                || !gameWorld.isRole(regulus, AnsharRolesBridge.REGULUS)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(regulus)
                || data.getStasisCooldownTicks() > 0 || !isProtected(regulus)) {
            regulus.method_7353(class_2561.method_43471("tip.regulus.stasis_unavailable"), true);
            return false;
        }
        class_3222 center = regulus.method_5682().method_3760()
                .method_14602(data.getContractTarget());
        if (center == null || !AnsharBridge.require().isPlayerAliveAndSurvival(center)) {
            // A missing center shatters the contract with the disconnect flag set; a dead center
            // shatters it without that flag.
            shatterContract(regulus, center == null);
            return false;
        }
        // Sets the field duration and the stasis cooldown together, then freezes players at once
        // instead of waiting a tick.
        data.beginStasis(AnsharBalance.secondsToTicks(AnsharBalance.REGULUS_STASIS_DURATION_SECONDS),
                AnsharBalance.secondsToTicks(AnsharBalance.REGULUS_STASIS_COOLDOWN_SECONDS));
        SixEyesPerceptionService.recordSkillRelease(regulus);
        applyStasisField(regulus, center, data.getStasisFieldTicks());
        regulus.method_7353(class_2561.method_43469("tip.regulus.stasis_cast", center.method_5476())
                .method_27692(class_124.field_1062), true);
        return true;
    }

    /**
     * remainingTicks is the time left on the owner's field, so a player caught late is frozen only
     * until the same end point.
     */
    private static void applyStasisField(class_3222 regulus, class_3222 center,
            int remainingTicks) {
        var gameWorld = AnsharBridge.require().world(center.method_37908());
        // The radius is squared to match the squared distance used in the filter.
        double radiusSquared = AnsharBalance.REGULUS_STASIS_RADIUS * AnsharBalance.REGULUS_STASIS_RADIUS;
        // Neither the Regulus nor the center can be frozen, and players who pass
        // canUseKillerFeatures, are shielded by Jujutsu control blocking or are protected
        // Springtrap victims are skipped.
        for (class_3222 candidate : center.method_51469().method_18766(player ->
                player != regulus && player != center
                        && AnsharBridge.require().isPlayerAliveAndSurvival(player)
                        && !gameWorld.canUseKillerFeatures(player)
                        && player.method_5858(center) <= radiusSquared
                        && center.method_6057(player)
                        && GamblerService.canUseAbility(regulus, player)
                        && !JujutsuService.blocksControl(player)
                        && !SpringtrapService.isProtectedVictim(player))) {
            RegulusComponent candidateData = RegulusComponent.KEY.get(candidate);
            boolean started = candidateData.startFrozen(regulus.method_5667(), remainingTicks,
                    candidate.method_37908().method_27983().method_29177(), candidate.method_19538());
            // Only a freeze that has just started runs the calls below and sends the tip; players
            // already frozen are only pinned again.
            if (started) {
                candidate.method_6021();
                candidate.method_7346();
                candidate.method_5848();
                candidate.method_7353(class_2561.method_43471("tip.regulus.stasis_frozen")
                        .method_27692(class_124.field_1075), true);
            }
            correctLockedPosition(candidate);
        }
    }

    /**
     * Matches on the frozen-by id, so it releases only the victims of this one Regulus.
     */
    private static void clearFrozenBy(MinecraftServer server, UUID regulusId) {
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            RegulusComponent data = RegulusComponent.KEY.get(player);
            if (regulusId.equals(data.getFrozenBy())) clearFrozenState(player, data);
        }
    }

    /**
     * A freeze stays valid only while its owner is online, alive and in survival, still holds the
     * role in an active round, and still has stasis ticks left.
     */
    private static void clearOrphanedFrozen(MinecraftServer server, BridgeWorld gameWorld) {
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            RegulusComponent data = RegulusComponent.KEY.get(player);
            UUID regulusId = data.getFrozenBy();
            if (regulusId == null) continue;
            class_3222 regulus = server.method_3760().method_14602(regulusId);
            boolean valid = regulus != null && AnsharBridge.require()
                    .isPlayerAliveAndSurvival(regulus)
                    && gameWorld.gameStatus() == BridgeGameStatus.ACTIVE
                    && gameWorld.isRole(regulus, AnsharRolesBridge.REGULUS)
                    && RegulusComponent.KEY.get(regulus).getStasisFieldTicks() > 0;
            if (!valid) clearFrozenState(player, data);
        }
    }

    /**
     * Movement is released first, while the component still reports the lock, and then the frozen
     * data is cleared.
     */
    private static void clearFrozenState(class_3222 player, RegulusComponent data) {
        releaseLockedMovement(player);
        data.clearFrozen();
    }

    /**
     * Drops any pending lock teleport, then runs the same reset of motion and flags as the end of
     * correctLockedPosition.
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

    /**
     * Exposes the requested teleport position and id of the player's network handler through the
     * accessor interface.
     */
    private static ServerPlayNetworkHandlerAccessor getTeleportAccessor(class_3222 player) {
        return (ServerPlayNetworkHandlerAccessor) player.field_13987;
    }

    private static boolean hasPendingTeleport(class_3222 player) {
        return player.field_13987 != null
                && getTeleportAccessor(player).anshar$getRequestedTeleportPos() != null;
    }

    /**
     * Adopts a pending teleport as the lock teleport only if it targets the lock position within
     * 1.0E-6 and no other id is tracked; for example, with id 5 tracked, a request with id 6 is
     * ignored.
     */
    private static void trackLockedTeleportIfAtLock(class_3222 player, RegulusComponent data,
            class_243 lockPosition) {
        if (!isMovementLocked(player) || player.field_13987 == null) return;
        ServerPlayNetworkHandlerAccessor accessor = getTeleportAccessor(player);
        class_243 requested = accessor.anshar$getRequestedTeleportPos();
        int requestedId = accessor.anshar$getRequestedTeleportId();
        if (requested == null || requested.method_1025(lockPosition) > 1.0E-6
                || data.getLockedTeleportId() >= 0
                        && data.getLockedTeleportId() != requestedId) return;
        data.trackLockedTeleport(requestedId);
    }

    private static void clearLockedTeleport(class_3222 player) {
        RegulusComponent data = RegulusComponent.KEY.get(player);
        // Without a network handler there is no pending teleport to drop, so only the tracking is
        // reset.
        if (player.field_13987 == null) {
            data.clearLockedTeleportTracking();
            return;
        }
        int trackedId = data.getLockedTeleportId();
        ServerPlayNetworkHandlerAccessor accessor = getTeleportAccessor(player);
        // Drop the still-pending lock teleport and advance the id so it is no longer awaited
        if (trackedId >= 0 && accessor.anshar$getRequestedTeleportPos() != null
                && accessor.anshar$getRequestedTeleportId() == trackedId) {
            accessor.anshar$setRequestedTeleportPos(null);
            // Wraps Integer.MAX_VALUE to 0 instead of overflowing, because a negative id means
            // that no teleport is tracked.
            int next = trackedId == Integer.MAX_VALUE ? 0 : trackedId + 1;
            accessor.anshar$setRequestedTeleportId(next);
        }
        data.clearLockedTeleportTracking();
    }

    /**
     * Lion's Heart, a contract target, the role and an active round are required in every case.
     */
    public static boolean isProtected(class_1657 player) {
        if (player == null) return false;
        RegulusComponent data = RegulusComponent.KEY.get(player);
        BridgeWorld gameWorld = AnsharBridge.require().world(player.method_37908());
        if (!data.isLionsHeartActive() || data.getContractTarget() == null
                || !gameWorld.isRole(player, AnsharRolesBridge.REGULUS)
                || gameWorld.gameStatus() != BridgeGameStatus.ACTIVE) return false;
        // When field_9236 is set on the player's world, those flag checks alone decide the result.
        if (player.method_37908().field_9236) return true;
        // On the server the live target is looked up, and RegulusRules.validContract judges life,
        // the lock dimension, the shared world and the squared distance.
        if (!(player instanceof class_3222 regulus)) return false;
        class_3222 target = regulus.method_5682().method_3760()
                .method_14602(data.getContractTarget());
        return target != null && RegulusRules.validContract(
                AnsharBridge.require().isPlayerAliveAndSurvival(regulus),
                AnsharBridge.require().isPlayerAliveAndSurvival(target),
                Objects.equals(data.getLockDimension(),
                        regulus.method_37908().method_27983().method_29177()),
                target.method_37908() == regulus.method_37908(),
                regulus.method_5858(target));
    }

    public static boolean isFrozen(class_1657 player) {
        return player != null && RegulusComponent.KEY.get(player).isFrozen();
    }

    /**
     * Covers both kinds of lock: being frozen by stasis, or being the protected owner of a
     * contract.
     */
    public static boolean isMovementLocked(class_1657 player) {
        return isFrozen(player) || isProtected(player);
    }

    /**
     * A null, frozen or protected attacker is blocked against any target.
     */
    public static boolean shouldBlockAttack(class_1657 attacker, class_1297 target) {
        if (attacker == null || isFrozen(attacker) || isProtected(attacker)) return true;
        if (!(target instanceof class_1657 targetPlayer)) return false;
        RegulusComponent attackerData = RegulusComponent.KEY.get(attacker);
        UUID contractor = attackerData.getContractedBy();
        // A player marked by a contract may not attack their own contractor.
        if (contractor == null || !contractor.equals(targetPlayer.method_5667())) return false;
        // When field_9236 is set, the marker alone decides; otherwise the contractor must still
        // have Small King active, still target this attacker and still be protected.
        if (attacker.method_37908().field_9236) return true;
        RegulusComponent contractorData = RegulusComponent.KEY.get(targetPlayer);
        return contractorData.isSmallKingActive()
                && Objects.equals(contractorData.getContractTarget(), attacker.method_5667())
                && isProtected(targetPlayer);
    }

    /**
     * The tip chosen follows the order of the blocking cases: frozen first, then attacking one's
     * contractor, then being protected.
     */
    public static void notifyAttackBlocked(class_3222 attacker, class_1297 target) {
        if (isFrozen(attacker))
            attacker.method_7353(class_2561.method_43471("tip.regulus.stasis_blocked"), true);
        else if (target instanceof class_1657 targetPlayer && Objects.equals(
                RegulusComponent.KEY.get(attacker).getContractedBy(), targetPlayer.method_5667()))
            attacker.method_7353(class_2561.method_43471("tip.regulus.small_king_blocked"),
                    true);
        else if (isProtected(attacker))
            attacker.method_7353(class_2561.method_43471("tip.regulus.heart_attack_locked"),
                    true);
    }

    /**
     * A protected Regulus cannot die; the contract must break first.
     */
    public static boolean allowDeath(class_1657 victim) {
        return !isProtected(victim);
    }

    public static void onTemporalDeath(class_1657 victim) {
        if (victim instanceof class_3222 player) shatterOwnersOf(player, false);
    }

    /**
     * Contracts shatter only if the bridge confirms the elimination.
     */
    public static void onPlayerEliminated(class_1657 victim) {
        if (victim instanceof class_3222 player && AnsharBridge.require().isPlayerEliminated(victim))
            shatterOwnersOf(player, false);
    }

    /**
     * Runs four steps: release this player's own contract and tell its target, unfreeze this
     * player's victims, shatter contracts aimed at this player, then clear this player's own
     * freeze.
     */
    public static void onPlayerDisconnect(class_3222 player) {
        releaseContract(player, true);
        clearFrozenBy(player.method_5682(), player.method_5667());
        shatterOwnersOf(player, true);
        clearFrozenState(player, RegulusComponent.KEY.get(player));
    }

    /**
     * Only owners with Lion's Heart active are shattered; other owners are handled by the normal
     * tick checks.
     */
    private static void shatterOwnersOf(class_3222 target, boolean disconnect) {
        for (class_3222 owner : new ArrayList<>(target.method_5682().method_3760().method_14571())) {
            RegulusComponent data = RegulusComponent.KEY.get(owner);
            if (target.method_5667().equals(data.getContractTarget()) && data.isLionsHeartActive())
                shatterContract(owner, disconnect);
        }
    }

    /**
     * Victims and movement are released even when there is no contract to break; a real break also
     * sends a message to the whole server.
     */
    private static void shatterContract(class_3222 regulus, boolean disconnect) {
        RegulusComponent data = RegulusComponent.KEY.get(regulus);
        clearFrozenBy(regulus.method_5682(), regulus.method_5667());
        releaseLockedMovement(regulus);
        if (data.getContractTarget() == null && !data.isLionsHeartActive()) return;
        UUID targetId = data.getContractTarget();
        class_3222 target = targetId == null ? null
                : regulus.method_5682().method_3760().method_14602(targetId);
        if (target != null)
            RegulusComponent.KEY.get(target).clearContractedBy(regulus.method_5667());
        data.clearHeart();
        regulus.method_5682().method_3760().method_43514(
                class_2561.method_43471("broadcast.regulus.heart_shattered")
                        .method_27692(class_124.field_1079), false);
        // With the disconnect flag, the contract_left tip goes to the Regulus, not to the target.
        if (disconnect) regulus.method_7353(class_2561.method_43471("tip.regulus.contract_left")
                .method_27692(class_124.field_1061), true);
    }

    /**
     * The quiet form of ending a contract: there is no broadcast, and the tip to the target is
     * optional.
     */
    private static void releaseContract(class_3222 regulus, boolean notifyTarget) {
        RegulusComponent data = RegulusComponent.KEY.get(regulus);
        clearFrozenBy(regulus.method_5682(), regulus.method_5667());
        releaseLockedMovement(regulus);
        UUID targetId = data.getContractTarget();
        if (targetId != null) {
            class_3222 target = regulus.method_5682().method_3760().method_14602(targetId);
            if (target != null) {
                RegulusComponent.KEY.get(target).clearContractedBy(regulus.method_5667());
                if (notifyTarget) target.method_7353(class_2561.method_43471(
                        "tip.regulus.contract_released"), true);
            }
        }
        data.clearHeart();
    }

    /**
     * Keeps this Regulus's marker on the target only, restores it if it is missing, and unfreezes
     * the target while the contract holds.
     */
    private static void ensureExclusiveMarker(class_3222 regulus, class_3222 target) {
        clearMarkersOwnedBy(regulus, target.method_5667());
        RegulusComponent targetData = RegulusComponent.KEY.get(target);
        if (!regulus.method_5667().equals(targetData.getContractedBy()))
            targetData.setContractedBy(regulus.method_5667());
        if (targetData.isFrozen()) clearFrozenState(target, targetData);
    }

    /**
     * allowedTargetId is the one player whose marker from this Regulus is left in place.
     */
    private static void clearMarkersOwnedBy(class_3222 regulus, UUID allowedTargetId) {
        for (class_3222 player : regulus.method_5682().method_3760().method_14571()) {
            if (!player.method_5667().equals(allowedTargetId))
                RegulusComponent.KEY.get(player).clearContractedBy(regulus.method_5667());
        }
    }

    /**
     * The marker is dropped when the owner is offline, no longer has Small King active, targets
     * someone else, or is no longer protected.
     */
    private static void clearOrphanedContractMarker(class_3222 contracted, RegulusComponent data) {
        class_3222 regulus = contracted.method_5682().method_3760()
                .method_14602(data.getContractedBy());
        if (regulus == null) {
            data.clearContractedBy(null);
            return;
        }
        RegulusComponent regulusData = RegulusComponent.KEY.get(regulus);
        if (!regulusData.isSmallKingActive()
                || !Objects.equals(regulusData.getContractTarget(),
                        contracted.method_5667())
                || !isProtected(regulus)) data.clearContractedBy(regulus.method_5667());
    }

    public static void correctLockedPosition(class_3222 player) {
        // Does nothing for unlocked players or when no lock dimension is stored.
        if (!isMovementLocked(player)) return;
        RegulusComponent data = RegulusComponent.KEY.get(player);
        class_2960 dimensionId = data.getLockDimension();
        if (dimensionId == null) return;
        class_243 lockPosition = data.getLockPosition();
        class_5321<class_1937> dimension =
                class_5321.method_29179(class_7924.field_41223, dimensionId);
        class_3218 lockWorld = player.method_5682().method_3847(dimension);
        // Being in another world than the lock world breaks the lock entirely: a protected
        // contract is released with a tip to the target, and the freeze is cleared.
        if (lockWorld != null && player.method_37908() != lockWorld) {
            if (data.isLionsHeartActive()) releaseContract(player, true);
            clearFrozenState(player, data);
            return;
        }
        // Beyond the 1.0E-6 tolerance, a teleport is sent only if none is pending, which avoids
        // stacking requests while the client catches up; its id is tracked for later cleanup.
        if (player.method_19538().method_1025(lockPosition) > 1.0E-6) {
            if (player.field_13987 != null && !hasPendingTeleport(player)) {
                player.field_13987.method_14363(lockPosition.field_1352,
                        lockPosition.field_1351, lockPosition.field_1350, player.method_36454(),
                        player.method_36455());
                data.trackLockedTeleport(
                        getTeleportAccessor(player).anshar$getRequestedTeleportId());
            }
        } else {
            // Within tolerance the position is simply set to the exact lock point.
            player.method_33574(lockPosition);
        }
        // Also adopts a pending teleport that was not sent here, as long as it points at the lock.
        trackLockedTeleportIfAtLock(player, data, lockPosition);
        player.method_18799(class_243.field_1353);
        player.field_6037 = true;
        player.field_6017 = 0.0F;
        player.method_5728(false);
        player.method_5660(false);
        player.method_5848();
    }

    /**
     * Each clear is guarded, so it runs only when that state is actually set; these clears run on
     * every tick the Regulus is protected.
     */
    private static void neutralizeProtectedEffects(class_3222 regulus) {
        regulus.method_5646();
        regulus.method_6016(class_1294.field_5899);
        BridgePoison poison = AnsharBridge.require().poison(regulus);
        if (poison.poisonTicks() > 0) {
            poison.reset();
        }
        WonderOfUComponent wonder = WonderOfUComponent.KEY.get(regulus);
        if (wonder.getMarkedWonder() != null || wonder.getSlipTicks() > 0 || wonder.getCurseTicks() > 0
                || wonder.getSanDeathTicks() > 0 || wonder.getCalamityPoisonWonder() != null) {
            AnsharHooks.clearLiveCalamity(regulus, wonder, true);
        }
        if (wonder.getFateTicks() > 0 || wonder.getFateWonder() != null) {
            wonder.clearFate();
        }
        if (wonder.getPendingDeathWonder() != null || wonder.getPendingDeathKind() != 0) {
            wonder.clearPendingDeath();
        }
        KiraComponent kira = KiraComponent.KEY.get(regulus);
        if (kira.getDustSource() != null || kira.getDustFateTicks() > 0
                || kira.isDustExecutionPending()) {
            kira.clearDustEffect();
        }
    }

    /**
     * Config update channels and a null channel are never blocked; any other channel in one of the
     * fixed namespaces is blocked.
     */
    public static boolean shouldBlockGameplayPayload(class_2960 channel) {
        if (channel == null || channel.equals(RoleConfigUpdateC2SPacket.ID.comp_2242())
                || channel.equals(TweakConfigUpdateC2SPacket.ID.comp_2242())) return false;
        String namespace = channel.method_12836();
        return namespace.equals("anshar") || namespace.equals("starrailexpress")
                || namespace.equals("wathe") || namespace.equals("noellesroles")
                || namespace.equals("harpymodloader")
                || namespace.equals("stupid_express") || namespace.equals("ratatouille");
    }
}
