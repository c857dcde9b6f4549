// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.trail.TrailEmitter
package com.lowdragmc.photon.client.gameobject.emitter.trail;

public class TrailEmitter {
}
