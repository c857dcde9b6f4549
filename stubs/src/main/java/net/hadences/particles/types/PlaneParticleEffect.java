// Stand-in for ProjectJJK's PlaneParticleEffect (not served by any registry): a flat particle's colour, size and lifetime; probed by class name.
package net.hadences.particles.types;

public record PlaneParticleEffect(int color, float size, int lifetime) {
}
