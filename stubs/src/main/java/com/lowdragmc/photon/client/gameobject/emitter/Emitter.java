// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.Emitter
package com.lowdragmc.photon.client.gameobject.emitter;

public class Emitter {
}
