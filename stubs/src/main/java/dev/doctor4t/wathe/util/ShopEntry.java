// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.util.ShopEntry
package dev.doctor4t.wathe.util;

public class ShopEntry {
    public static class Type {
    }
}
