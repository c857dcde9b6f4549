// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREGameTimeComponent
package io.wifi.starrailexpress.cca;

public class SREGameTimeComponent {
}
