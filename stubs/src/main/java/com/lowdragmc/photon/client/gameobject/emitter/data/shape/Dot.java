// Stand-in for Photon's Dot shape (not served by any registry): particles start at the emitter's position.
package com.lowdragmc.photon.client.gameobject.emitter.data.shape;

public record Dot() {
}
