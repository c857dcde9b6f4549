// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREPlayerNoteComponent
package io.wifi.starrailexpress.cca;

public class SREPlayerNoteComponent {
}
