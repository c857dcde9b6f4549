// Stand-in for Specter's Glow1ParticleEffect (ProjectJJK's particle runtime, not served by any registry): a glow particle's colour and size; probed by class name.
package net.lib.Specter.effects;

public record Glow1ParticleEffect(int color, float size) {
}
