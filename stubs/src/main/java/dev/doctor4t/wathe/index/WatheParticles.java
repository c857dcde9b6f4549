// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.index.WatheParticles
package dev.doctor4t.wathe.index;

public class WatheParticles {
}
