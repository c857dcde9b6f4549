// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.SRERole
package io.wifi.starrailexpress.api;

public class SRERole {
    public static class MoodType {
    }
}
