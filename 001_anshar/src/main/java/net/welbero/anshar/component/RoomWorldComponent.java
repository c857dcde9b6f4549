/*
 * Holds seven positions, room1 to room7, on a world, each starting at class_243.field_1353.
 * setRoom and getRoom map the numbers 1 to 7 to those fields, and setRoom syncs the whole
 * component to clients through KEY. Saving writes each position as three doubles under the room
 * name plus "X", "Y" or "Z", and loading reads each one back through
 * MapVariablesWorldComponent.getVec3dFromNbt.
 */
package net.welbero.anshar.component;

import dev.doctor4t.wathe.cca.MapVariablesWorldComponent;

import net.welbero.anshar.Anshar;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class RoomWorldComponent implements AutoSyncedComponent {
    public static final ComponentKey<RoomWorldComponent> KEY = ComponentRegistry.getOrCreate(Anshar.id("room_set"), RoomWorldComponent.class);
    private final class_1937 world;

    /**
     * Public fields: assigning them directly skips the sync that setRoom performs.
     */
    public class_243 room1 = class_243.field_1353;
    public class_243 room2 = class_243.field_1353;
    public class_243 room3 = class_243.field_1353;
    public class_243 room4 = class_243.field_1353;
    public class_243 room5 = class_243.field_1353;
    public class_243 room6 = class_243.field_1353;
    public class_243 room7 = class_243.field_1353;

    public RoomWorldComponent(class_1937 world) {
        this.world = world;
    }

    public void sync() {
        KEY.sync(this.world);
    }

    public void setRoom(int room, class_243 pos) {
        // A number outside 1 to 7 matches no case, so no field changes, yet the sync below still
        // runs.
        switch (room) {
            case 1:
                room1 = pos;
                break;
            case 2:
                room2 = pos;
                break;
            case 3:
                room3 = pos;
                break;
            case 4:
                room4 = pos;
                break;
            case 5:
                room5 = pos;
                break;
            case 6:
                room6 = pos;
                break;
            case 7:
                room7 = pos;
                break;
        }
        this.sync();
    }

    public class_243 getRoom(int room) {
        return switch (room) {
            case 1 -> room1;
            case 2 -> room2;
            case 3 -> room3;
            case 4 -> room4;
            case 5 -> room5;
            case 6 -> room6;
            case 7 -> room7;
            // Any other number, such as 0 or 8, returns the same default the fields start with, so
            // a caller cannot tell an unknown room from one that was never set.
            default -> class_243.field_1353;
        };
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        this.room1 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room1");
        this.room2 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room2");
        this.room3 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room3");
        this.room4 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room4");
        this.room5 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room5");
        this.room6 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room6");
        this.room7 = MapVariablesWorldComponent.getVec3dFromNbt(tag, "room7");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        writeVec3dToNbt(tag, this.room1, "room1");
        writeVec3dToNbt(tag, this.room2, "room2");
        writeVec3dToNbt(tag, this.room3, "room3");
        writeVec3dToNbt(tag, this.room4, "room4");
        writeVec3dToNbt(tag, this.room5, "room5");
        writeVec3dToNbt(tag, this.room6, "room6");
        writeVec3dToNbt(tag, this.room7, "room7");
    }

    /**
     * Writes the three coordinates as doubles under the name plus a suffix; for "room3" the keys
     * are "room3X", "room3Y" and "room3Z".
     */
    public void writeVec3dToNbt(class_2487 tag, class_243 pos, String name) {
        tag.method_10549(name + "X", pos.method_10216());
        tag.method_10549(name + "Y", pos.method_10214());
        tag.method_10549(name + "Z", pos.method_10215());
    }
}
