// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.PlayerMoodComponent
package dev.doctor4t.wathe.cca;

public class PlayerMoodComponent {
    public static class Task {
    }
}
