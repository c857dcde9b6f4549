// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerPoisonComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerPoisonComponent {
}
