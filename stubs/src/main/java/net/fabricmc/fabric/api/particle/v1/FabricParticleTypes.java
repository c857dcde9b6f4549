// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.particle.v1.FabricParticleTypes
package net.fabricmc.fabric.api.particle.v1;

public class FabricParticleTypes {
}
