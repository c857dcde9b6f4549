// Stand-in for StarRailExpress's note component (not served by any registry): four lines of note text and whether it was written.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREPlayerNoteComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREPlayerNoteComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "note"), SREPlayerNoteComponent.class);

    private final class_1657 player;
    public String[] text = {"", "", "", ""};
    public boolean written;

    public SREPlayerNoteComponent(class_1657 player) { this.player = player; }

    public void setNote(String line1, String line2, String line3, String line4) {
        text = new String[] {line1, line2, line3, line4};
        written = true;
    }

    public void sync() { KEY.sync(player); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        text = new String[4];
        for (int i = 0; i < 4; i++) text[i] = tag.method_10558("line" + i);
        written = tag.method_10577("written");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        for (int i = 0; i < 4; i++) tag.method_10582("line" + i, i < text.length && text[i] != null ? text[i] : "");
        tag.method_10556("written", written);
    }
}
