// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleEmitter
package com.lowdragmc.photon.client.gameobject.emitter.particle;

public class ParticleEmitter {
}
