/*
 * Pure contract check: both parties alive, in the original and the same world, and a finite
 * squared distance of at most CONTRACT_RANGE squared (256).
 */
package net.welbero.anshar;

public final class RegulusRules {
    public static final double CONTRACT_RANGE = 16.0;

    private RegulusRules() {}

    public static boolean validContract(boolean ownerAlive, boolean targetAlive, boolean originalWorld,
                                         boolean sameWorld, double distanceSquared) {
        return ownerAlive && targetAlive && originalWorld && sameWorld && Double.isFinite(distanceSquared)
                && distanceSquared >= 0.0
                && distanceSquared <= CONTRACT_RANGE * CONTRACT_RANGE;
    }
}
