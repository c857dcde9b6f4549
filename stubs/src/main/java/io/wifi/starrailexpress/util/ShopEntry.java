// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.util.ShopEntry
package io.wifi.starrailexpress.util;

public class ShopEntry {
    public static class Type {
    }
}
