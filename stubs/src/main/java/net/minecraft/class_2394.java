// Stand-in for Minecraft's ParticleEffect (not served by any registry): a particle to spawn, naming its particle type.
package net.minecraft;

public interface class_2394 {
    /** getType */
    class_2396<?> method_10295();
}
