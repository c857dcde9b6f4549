// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.index.tag.TMMItemTags
package io.wifi.starrailexpress.index.tag;

public class TMMItemTags {
}
