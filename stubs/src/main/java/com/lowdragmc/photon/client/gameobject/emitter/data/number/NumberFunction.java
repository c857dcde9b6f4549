// Stand-in for Photon's NumberFunction (not served by any registry): a value over normalised time 0..1.
package com.lowdragmc.photon.client.gameobject.emitter.data.number;

@FunctionalInterface
public interface NumberFunction {
    Number get(float t);

    static NumberFunction constant(Number value) { return t -> value; }

    /** A constant ARGB colour. */
    static NumberFunction color(int argb) { return t -> argb; }
}
