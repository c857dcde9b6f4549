// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.index.TMMItems
package io.wifi.starrailexpress.index;

public class TMMItems {
}
