// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.index.TMMParticles
package io.wifi.starrailexpress.index;

public class TMMParticles {
}
