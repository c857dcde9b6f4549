// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.index.WatheEntities
package dev.doctor4t.wathe.index;

public class WatheEntities {
}
