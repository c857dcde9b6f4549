// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREArmorPlayerComponent
package io.wifi.starrailexpress.cca;

public class SREArmorPlayerComponent {
}
