// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.AllowPlayerDeathWithKiller
package io.wifi.starrailexpress.event;

public class AllowPlayerDeathWithKiller {
}
