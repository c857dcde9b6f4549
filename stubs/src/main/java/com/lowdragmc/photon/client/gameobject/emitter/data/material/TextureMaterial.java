// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.data.material.TextureMaterial
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

public class TextureMaterial {
}
