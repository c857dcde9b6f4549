// Stand-in for StarRailExpress's map areas component (not served by any registry): play area, numbered room positions, disabled roles.
package io.wifi.starrailexpress.cca;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class AreasWorldComponent implements AutoSyncedComponent {
    public static final ComponentKey<AreasWorldComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "areas"), AreasWorldComponent.class);

    private final class_1937 world;
    /** Null when the map sets no play area. */
    private class_238 playArea;
    private final Map<Integer, class_243> rooms = new TreeMap<>();
    /** Ids ("ns:path") of roles this map does not hand out. */
    public final Set<String> disabledRoles = new LinkedHashSet<>();

    public AreasWorldComponent(class_1937 world) { this.world = world; }

    public class_238 getPlayArea() { return playArea; }
    public void setPlayArea(class_238 playArea) { this.playArea = playArea; }
    public Map<Integer, class_243> getRoomPositions() { return rooms; }
    public class_243 getRoomPosition(int room) { return rooms.get(room); }
    public void setRoomPosition(int room, class_243 pos) { rooms.put(room, pos); }
    public void sync() { KEY.sync(world); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        playArea = tag.method_10545("area") ? new class_238(tag.method_10574("ax1"), tag.method_10574("ay1"), tag.method_10574("az1"),
                tag.method_10574("ax2"), tag.method_10574("ay2"), tag.method_10574("az2")) : null;
        rooms.clear();
        class_2499 list = tag.method_10554("rooms", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 room = list.method_10602(i);
            rooms.put(room.method_10550("n"), new class_243(room.method_10574("x"), room.method_10574("y"), room.method_10574("z")));
        }
        disabledRoles.clear();
        class_2499 disabled = tag.method_10554("disabled", 10);
        for (int i = 0; i < disabled.size(); i++) disabledRoles.add(disabled.method_10602(i).method_10558("id"));
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        if (playArea != null) {
            tag.method_10556("area", true);
            tag.method_10549("ax1", playArea.field_1323); tag.method_10549("ay1", playArea.field_1322); tag.method_10549("az1", playArea.field_1321);
            tag.method_10549("ax2", playArea.field_1320); tag.method_10549("ay2", playArea.field_1325); tag.method_10549("az2", playArea.field_1324);
        }
        class_2499 list = new class_2499();
        rooms.forEach((n, pos) -> {
            class_2487 room = new class_2487();
            room.method_10569("n", n);
            room.method_10549("x", pos.field_1352); room.method_10549("y", pos.field_1351); room.method_10549("z", pos.field_1350);
            list.add(room);
        });
        tag.method_10566("rooms", list);
        class_2499 disabled = new class_2499();
        for (String id : disabledRoles) {
            class_2487 entry = new class_2487();
            entry.method_10582("id", id);
            disabled.add(entry);
        }
        tag.method_10566("disabled", disabled);
    }
}
