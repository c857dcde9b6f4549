/*
 * Names effect phases, each with a wire id and a separate priority.
 */
package net.welbero.anshar.visual;

public enum FxPhase {
    AURA(0, 0), CAST(1, 2), HIT(2, 3), LINK(3, 2), DOMAIN(4, 4), FINALE(5, 6), MARKER(6, 1), EVENT(7, 5);
    public final int id, priority;
    FxPhase(int id, int priority) { this.id = id; this.priority = priority; }
    /**
     * Linear search over the constants; an unknown id returns null, so callers must handle that.
     */
    public static FxPhase fromId(int id) {
        for(var phase : values()) if(phase.id == id) return phase;
        return null;
    }
}
