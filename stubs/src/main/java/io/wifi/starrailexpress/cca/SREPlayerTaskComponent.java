// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerTaskComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerTaskComponent {
}
