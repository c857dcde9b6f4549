// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.util.GunShootPayload
package dev.doctor4t.wathe.util;

public class GunShootPayload {
    public static class Receiver {
    }
}
