// Stand-in for wathe's MapVariablesWorldComponent (not served by any registry): the map's spawn points, areas and reset template.
package dev.doctor4t.wathe.cca;

import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class MapVariablesWorldComponent implements AutoSyncedComponent {
    public static final ComponentKey<MapVariablesWorldComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "map"), MapVariablesWorldComponent.class);

    private final class_1937 world;
    private class_243 spawnPos = class_243.field_1353, spectatorSpawnPos = class_243.field_1353, playAreaOffset = class_243.field_1353;
    private class_238 readyArea, playArea, resetTemplateArea;
    private class_2382 resetPasteOffset;

    public MapVariablesWorldComponent(class_1937 world) { this.world = world; }

    public class_243 getSpawnPos() { return spawnPos; }
    public class_243 getSpectatorSpawnPos() { return spectatorSpawnPos; }
    public class_238 getReadyArea() { return readyArea; }
    public class_238 getPlayArea() { return playArea; }
    public class_243 getPlayAreaOffset() { return playAreaOffset; }
    public class_238 getResetTemplateArea() { return resetTemplateArea; }
    public class_2382 getResetPasteOffset() { return resetPasteOffset; }

    public static class_243 getVec3dFromNbt(class_2487 tag, String name) {
        return new class_243(tag.method_10574(name + "X"), tag.method_10574(name + "Y"), tag.method_10574(name + "Z"));
    }

    private static void putVec(class_2487 tag, String name, class_243 v) {
        tag.method_10549(name + "X", v.method_10216());
        tag.method_10549(name + "Y", v.method_10214());
        tag.method_10549(name + "Z", v.method_10215());
    }

    private static class_238 getBox(class_2487 tag, String name) {
        if (!tag.method_10545(name + "MinX")) return null;
        class_243 min = getVec3dFromNbt(tag, name + "Min"), max = getVec3dFromNbt(tag, name + "Max");
        return new class_238(min.method_10216(), min.method_10214(), min.method_10215(), max.method_10216(), max.method_10214(), max.method_10215());
    }

    private static void putBox(class_2487 tag, String name, class_238 box) {
        if (box == null) return;
        putVec(tag, name + "Min", new class_243(box.field_1323, box.field_1322, box.field_1321));
        putVec(tag, name + "Max", new class_243(box.field_1320, box.field_1325, box.field_1324));
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        spawnPos = getVec3dFromNbt(tag, "spawnPos");
        spectatorSpawnPos = getVec3dFromNbt(tag, "spectatorSpawnPos");
        playAreaOffset = getVec3dFromNbt(tag, "playAreaOffset");
        readyArea = getBox(tag, "readyArea");
        playArea = getBox(tag, "playArea");
        resetTemplateArea = getBox(tag, "resetTemplateArea");
        resetPasteOffset = tag.method_10545("resetPasteOffsetX") ? new class_2382(tag.method_10550("resetPasteOffsetX"),
                tag.method_10550("resetPasteOffsetY"), tag.method_10550("resetPasteOffsetZ")) : null;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        putVec(tag, "spawnPos", spawnPos);
        putVec(tag, "spectatorSpawnPos", spectatorSpawnPos);
        putVec(tag, "playAreaOffset", playAreaOffset);
        putBox(tag, "readyArea", readyArea);
        putBox(tag, "playArea", playArea);
        putBox(tag, "resetTemplateArea", resetTemplateArea);
        if (resetPasteOffset != null) {
            tag.method_10569("resetPasteOffsetX", resetPasteOffset.method_10263());
            tag.method_10569("resetPasteOffsetY", resetPasteOffset.method_10264());
            tag.method_10569("resetPasteOffsetZ", resetPasteOffset.method_10260());
        }
    }
}
