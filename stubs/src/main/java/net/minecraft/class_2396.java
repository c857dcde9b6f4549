// Stand-in for Minecraft's ParticleType (not served by any registry): a kind of particle; registered in the particle-type registry.
package net.minecraft;

public abstract class class_2396<T extends class_2394> {
    private final boolean alwaysShow;

    protected class_2396(boolean alwaysShow) { this.alwaysShow = alwaysShow; }
    /** shouldAlwaysSpawn */
    public boolean method_10299() { return alwaysShow; }
}
