// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.AllowShootRevolverDrop
package io.wifi.starrailexpress.event;

public class AllowShootRevolverDrop {
}
