// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREGameRoundEndComponent
package io.wifi.starrailexpress.cca;

public class SREGameRoundEndComponent {
}
