// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerShopComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerShopComponent {
}
