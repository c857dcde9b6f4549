// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.AutoStartComponent
package io.wifi.starrailexpress.cca;

public class AutoStartComponent {
}
