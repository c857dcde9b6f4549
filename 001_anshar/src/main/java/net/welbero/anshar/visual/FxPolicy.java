/*
 * Holds two checks: whether an effect is kept alive and whether a cast triggers an animation.
 */
package net.welbero.anshar.visual;

public final class FxPolicy {
    private FxPolicy() {}
    public static boolean keep(FxPhase phase, boolean roundActive, boolean sameWorld, boolean actorAvailable,
                               boolean actorVisible, boolean preview, int age, int duration) {
        if(!sameWorld || age > duration || duration <= 0) return false;
        if(preview) return true;
        // A FINALE survives the round ending or its actor vanishing, as long as the world and age
        // checks pass.
        if(phase == FxPhase.FINALE) return true;
        return roundActive && actorAvailable && actorVisible;
    }
    public static boolean animate(FxPhase phase, boolean requested, boolean ownActor, RoleFxProfile profile) {
        return phase == FxPhase.CAST && requested && ownActor && profile.gesture() != RoleFxProfile.Gesture.NONE;
    }
}
