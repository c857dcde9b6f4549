// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.index.TMMEntities
package io.wifi.starrailexpress.index;

public class TMMEntities {
}
