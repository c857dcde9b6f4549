// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerMoodComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerMoodComponent {
}
