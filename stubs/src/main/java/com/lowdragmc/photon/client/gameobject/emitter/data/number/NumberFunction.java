// Stand-in skeleton (generated; to be filled): com.lowdragmc.photon.client.gameobject.emitter.data.number.NumberFunction
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

public class NumberFunction {
}
