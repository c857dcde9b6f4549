// Stand-in skeleton (generated; to be filled): org.agmas.noellesroles.client.screen.GameManagementScreen
package org.agmas.noellesroles.client.screen;

public class GameManagementScreen {
    public static class Category {
    }
    public static class Entry {
    }
}
