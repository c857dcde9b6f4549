// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.index.WatheItems
package dev.doctor4t.wathe.index;

public class WatheItems {
}
