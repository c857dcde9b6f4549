// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.particle.ParticleConfig
package com.lowdragmc.photon.client.gameobject.emitter.particle;

public class ParticleConfig {
    public static class Space {
        public static class World {
        }
    }
}
