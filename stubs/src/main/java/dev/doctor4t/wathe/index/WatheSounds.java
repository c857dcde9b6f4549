// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.index.WatheSounds
package dev.doctor4t.wathe.index;

public class WatheSounds {
}
