// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.index.TMMSounds
package io.wifi.starrailexpress.index;

public class TMMSounds {
}
