// Stand-in for noellesroles' GameManagementScreen (not served by any registry): the operator panel's categories of command buttons.
package org.agmas.noellesroles.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;

public class GameManagementScreen {
    public static final List<Category> CATEGORIES = new ArrayList<>();

    public static class Category {
        public final String translationKey;
        public final int color;
        public final List<Entry> entries = new ArrayList<>();

        public Category(String translationKey, int color) {
            this.translationKey = translationKey;
            this.color = color;
        }

        public Category add(Entry entry) { entries.add(entry); return this; }
    }

    /** A button that runs {@code command} as the operator. */
    public static class Entry {
        public final class_2561 name;
        public final String command;
        public final int color;

        private Entry(class_2561 name, String command, int color) {
            this.name = name;
            this.command = command;
            this.color = color;
        }

        public static Entry button(class_2561 name, String command, int color) { return new Entry(name, command, color); }
    }
}
