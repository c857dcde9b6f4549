// Stand-in for Simple Voice Chat's RNNoiseManager (not served by any registry): the RNNoise native library is not available here.
package de.maxhenkel.voicechat.natives;

public final class RNNoiseManager {
    private RNNoiseManager() {
    }

    /** Null: the native denoiser cannot be loaded, as on a platform without RNNoise. */
    public static Denoiser createDenoiser() {
        return null;
    }
}
