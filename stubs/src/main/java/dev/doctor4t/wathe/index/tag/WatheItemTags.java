// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.index.tag.WatheItemTags
package dev.doctor4t.wathe.index.tag;

public class WatheItemTags {
}
