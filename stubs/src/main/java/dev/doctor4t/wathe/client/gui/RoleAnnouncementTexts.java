// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.client.gui.RoleAnnouncementTexts
package dev.doctor4t.wathe.client.gui;

public class RoleAnnouncementTexts {
    public static class RoleAnnouncementText {
    }
}
