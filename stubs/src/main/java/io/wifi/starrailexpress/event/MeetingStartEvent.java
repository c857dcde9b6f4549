// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.MeetingStartEvent
package io.wifi.starrailexpress.event;

public class MeetingStartEvent {
}
