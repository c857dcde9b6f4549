/*
 * Decides whether a player-directed attack, damage or death is cancelled, based on the roles of
 * attacker and victim. blockAttack holds the role restrictions; blockDeath and blockDamage add
 * exemptions and the Arms Dealer protection on top of it. Two thread-locals carry context: the
 * world whose winners are being queried, and the player being killed by command, whom the death
 * and damage checks let through. Both are set and restored in a save-and-restore pattern so nested
 * calls keep the outer value.
 */
package net.welbero.anshar;

import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;

/** Attack, damage and death rules for roles that may not harm or be harmed by players. */
public final class RoleCombatRules {
    /**
     * Death reason that blockDeath lets through even when the attack itself would be blocked.
     */
    public static final class_2960 PLAGUE = AnsharIds.id("unknown_plague");

    private static final ThreadLocal<class_1937> WIN_QUERY = new ThreadLocal<>();
    private static final ThreadLocal<UUID> COMMAND_KILL = new ThreadLocal<>();

    private RoleCombatRules() {
    }

    /**
     * Unlike dealerRole, this also requires an active game.
     */
    public static boolean dealer(class_1297 entity) {
        GameBridge bridge = AnsharBridge.get();
        return entity instanceof class_1657 player
                && bridge != null
                && bridge.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && dealerRole(player);
    }

    /** Arms Dealer role check, regardless of whether a game is active. */
    public static boolean dealerRole(class_1297 entity) {
        GameBridge bridge = AnsharBridge.get();
        return entity instanceof class_1657 player && bridge != null
                && bridge.world(player.method_37908()).isRole(player, AnsharRolesBridge.ARMS_DEALER);
    }

    public static boolean blockAttack(class_1297 attacker, class_1297 target) {
        // Attacks on non-players are never blocked.
        if (!(target instanceof class_1657)) return false;
        if (attacker instanceof class_1657 schemer && IdentityService.isRole(schemer, "schemer")) return true;
        if (attacker instanceof class_1657 pacifist && ReZeroService.pacifist(pacifist)) return true;
        if (attacker instanceof class_1657 restricted && (SubaruIfService.pacifist(restricted)
                || SubaruIfService.locked(restricted))) return true;
        // An Arms Dealer on either side blocks player attacks.
        if (attacker instanceof class_1657 && (dealer(attacker) || dealer(target))) return true;
        GameBridge bridge = AnsharBridge.get();
        // SCP_049 players cannot attack players while the game is active.
        return attacker instanceof class_1657 scp && bridge != null
                && bridge.world(scp.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                && bridge.world(scp.method_37908()).isRole(scp, AnsharRolesBridge.SCP_049);
    }

    public static boolean blockDeath(class_1657 victim, class_1657 killer, class_2960 reason) {
        // Command kills bypass every rule below.
        if (commandAuthorized(victim)) return false;
        if (dealer(victim) || dealer(killer)) return true;
        // A note authorization overrides the attack rules but not the dealer protection, because
        // it is checked after it.
        if (IdentityService.authorizedNote(victim, killer)) return false;
        // A null killer is never blocked here, and plague deaths pass even from a restricted
        // killer.
        return killer != null && blockAttack(killer, victim)
                && !PLAGUE.equals(reason);
    }

    public static boolean blockDamage(class_1297 victim, class_1282 source) {
        if (victim instanceof class_1657 player && commandAuthorized(player)) return false;
        // When the source gives no player attacker, blockAttack returns false, so only the dealer
        // check can block.
        return dealer(victim) || blockAttack(source.method_5529(), victim);
    }

    public static class_1937 beginWinQuery(class_1937 world) {
        // Callers must pass the returned value to endWinQuery so a nested query restores the outer
        // world.
        class_1937 previous = WIN_QUERY.get();
        WIN_QUERY.set(world);
        return previous;
    }

    public static void endWinQuery(class_1937 previous) {
        // Removes the entry rather than storing null, so the thread keeps no value.
        if (previous == null) WIN_QUERY.remove();
        else WIN_QUERY.set(previous);
    }

    public static boolean filteringWinners(class_1937 world) {
        // Identity comparison: true only for the very world instance being queried.
        return WIN_QUERY.get() == world;
    }

    public static boolean resolvedVictory(String status) {
        // Null and the three listed statuses mean the game is undecided; any other status counts
        // as a result.
        return status != null && !Set.of("NONE", "NOT_MODIFY", "NO_PLAYER").contains(status);
    }

    public static boolean commandAuthorized(class_1657 player) {
        return player.method_5667().equals(COMMAND_KILL.get());
    }

    public static void commandKill(class_1657 player) {
        UUID previous = COMMAND_KILL.get();
        // Marks the player so blockDeath and blockDamage let the kill through.
        COMMAND_KILL.set(player.method_5667());
        try {
            AnsharBridge.require().clearNativeArmor(player);
            AnsharBridge.require().killPlayer(player, true, null, AnsharIds.id("admin_kill"));
        } finally {
            // Restored in finally, so the mark is cleared even if the kill throws.
            if (previous == null) COMMAND_KILL.remove();
            else COMMAND_KILL.set(previous);
        }
    }
}
