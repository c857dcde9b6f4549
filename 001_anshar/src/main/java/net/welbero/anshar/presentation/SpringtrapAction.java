/*
 * Lists Springtrap actions with their animation name, duration in ticks and a priority that
 * PresentationEvents uses to let a higher action through its repeat throttle.
 */
package net.welbero.anshar.presentation;

public enum SpringtrapAction {
    INTERACT("interact", 18, 0), ATTACK("attack", 15, 1), DOOR("door_break", 20, 2), THROW("axe_throw", 24, 3);
    private final String animation;
    private final int ticks;
    private final int priority;
    SpringtrapAction(String animation, int ticks, int priority) {
        this.animation = animation;
        this.ticks = ticks;
        this.priority = priority;
    }

    public String animation() { return animation; }

    public int ticks() { return ticks; }

    public int priority() { return priority; }

    public static boolean showHeldAxe(boolean occupied, boolean throwingHand, int actionAge) {
        if(!throwingHand || actionAge < 0) return occupied;
        // For the throwing hand the axe shows at ages 0 to 5, is hidden from 6 to 23, and from
        // THROW's 24 ticks on shows only if the hand is occupied.
        return actionAge < 6 || actionAge >= THROW.ticks() && occupied;
    }
}
