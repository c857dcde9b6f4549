// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.AreasWorldComponent
package io.wifi.starrailexpress.cca;

public class AreasWorldComponent {
}
