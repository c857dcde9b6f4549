/*
 * Gambler table rules that take and return plain values: cooldown length from an opening count,
 * whether a shot passes the turn, fault damage, whether an outline is hidden, single-use permits
 * and shell inversion. Only Permits holds state, a map from random tokens to grants that consume
 * empties one entry at a time.
 */
package net.welbero.anshar.gambler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/** Gambler rules kept free of Minecraft types. */
public final class GamblerRules {
    private GamblerRules() {}

    /**
     * Negative inputs count as zero, and the sum is capped at maximum seconds before being
     * converted at 20 ticks per second; for example, base 10, increment 5, openings 3 and maximum
     * 30 give 25 seconds, so 500 ticks.
     */
    public static int cooldownTicks(int base, int increment, int maximum, int openings) {
        // The sum is done in long so that a large increment times openings cannot wrap around
        // before the cap is applied.
        long seconds = Math.min(Math.max(0, maximum), Math.max(0L, base) + Math.max(0, increment) * (long) Math.max(0, openings));
        return (int) Math.min(Integer.MAX_VALUE, seconds * 20L);
    }

    /** A blank self-shot keeps the turn; any other shot passes it. */
    public static boolean passesTurn(boolean self, boolean live) {
        return !self || live;
    }

    public enum ShellKind {
        LIVE,
        BLANK,
        SPECIAL
    }

    public static int faultDamage(boolean self, boolean live, boolean largerFault, double configuredFault) {
        // A blank does no damage; a live self-shot, or any live shot without the larger fault,
        // does 1; otherwise the configured value is rounded, so 2.5 gives 3, with a floor of 1.
        return !live ? 0 : self || !largerFault ? 1 : Math.max(1, (int) Math.round(configuredFault));
    }

    public static boolean concealOutline(boolean invisible, boolean springtrapImmune, boolean viewerActive, boolean targetActive, boolean targetGambler) {
        // Since && binds tighter than ||, this hides the outline if the target is invisible, or if
        // the viewer is inactive while the target is active, or if the target is a gambler and the
        // viewer lacks Springtrap immunity.
        return invisible || !viewerActive && targetActive || targetGambler && !springtrapImmune;
    }

    /** One-use permits bound to an owner and an object. */
    public static final class Permits<T> {
        private final Map<UUID, Grant<T>> grants = new HashMap<>();

        public UUID issue(UUID owner, T object) {
            UUID token = UUID.randomUUID();
            grants.put(token, new Grant<>(owner, object));
            return token;
        }

        public boolean valid(UUID token, UUID owner, T object) {
            Grant<T> grant = grants.get(token);
            // A token is accepted only if it exists and both the owner and the object match the
            // grant.
            return grant != null && Objects.equals(grant.owner, owner) && Objects.equals(grant.object, object);
        }

        public boolean consume(UUID token, UUID owner, T object) {
            // A mismatched owner or object leaves the grant in place, and a matching one removes
            // it, so each token works once.
            if (!valid(token, owner, object)) return false;
            grants.remove(token);
            return true;
        }

        private record Grant<T>(UUID owner, T object) {}
    }

    /** Internal shell together with the player-visible effect of the inverter. */
    public record Shell(ShellKind kind, boolean live) {
        public Shell inverted() {
            // The live flag always flips, but a SPECIAL shell keeps its kind, while LIVE and BLANK
            // swap.
            return new Shell(kind == ShellKind.SPECIAL ? kind : live ? ShellKind.BLANK : ShellKind.LIVE, !live);
        }
    }
}
