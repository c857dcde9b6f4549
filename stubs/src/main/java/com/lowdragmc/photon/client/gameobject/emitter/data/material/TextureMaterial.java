// Stand-in for Photon's TextureMaterial (not served by any registry): a material that is one texture.
package com.lowdragmc.photon.client.gameobject.emitter.data.material;

import net.minecraft.class_2960;

public record TextureMaterial(class_2960 texture) {
}
