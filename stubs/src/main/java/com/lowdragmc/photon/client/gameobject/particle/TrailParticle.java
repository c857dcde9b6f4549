// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.particle.TrailParticle
package com.lowdragmc.photon.client.gameobject.particle;

public class TrailParticle {
}
