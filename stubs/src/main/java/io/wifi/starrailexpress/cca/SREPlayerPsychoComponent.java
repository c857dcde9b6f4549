// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerPsychoComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerPsychoComponent {
}
