// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry
package net.fabricmc.fabric.api.client.particle.v1;

public class ParticleFactoryRegistry {
}
