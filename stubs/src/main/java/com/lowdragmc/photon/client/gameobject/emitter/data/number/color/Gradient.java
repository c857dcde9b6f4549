// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.data.number.color.Gradient
package com.lowdragmc.photon.client.gameobject.emitter.data.number.color;

public class Gradient {
}
