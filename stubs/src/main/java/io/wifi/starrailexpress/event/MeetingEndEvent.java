// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.MeetingEndEvent
package io.wifi.starrailexpress.event;

public class MeetingEndEvent {
}
