// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.api.Role
package dev.doctor4t.wathe.api;

public class Role {
    public static class MoodType {
    }
}
