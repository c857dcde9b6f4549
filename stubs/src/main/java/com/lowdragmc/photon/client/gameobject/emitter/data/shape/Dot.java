// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.data.shape.Dot
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public class Dot {
}
