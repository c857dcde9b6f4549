// Stand-in for harpymodloader's WorldModifierComponent (not served by any registry): the modifiers each player holds this round.
package org.agmas.harpymodloader.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.Modifier;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Keeps each player's modifiers in a list keyed by UUID and syncs after every change. NBT stores
 * each player as a compound of true flags keyed by modifier id. Reading rebuilds each list in
 * registry order and drops any id that no registered modifier has.
 */
public class WorldModifierComponent implements AutoSyncedComponent {
    public static final ComponentKey<WorldModifierComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("harpymodloader", "modifiers"), WorldModifierComponent.class);

    private final class_1937 world;
    private final Map<UUID, List<Modifier>> modifiers = new HashMap<>();

    public WorldModifierComponent(class_1937 world) { this.world = world; }

    public static WorldModifierComponent getInstance(class_1937 world) { return KEY.get(world); }

    public void sync() { KEY.sync(world); }
    public List<Modifier> getModifiers(class_1657 player) { return modifiers.getOrDefault(player.method_5667(), List.of()); }
    public boolean isModifier(class_1657 player, Modifier modifier) { return getModifiers(player).contains(modifier); }

    public void addModifier(UUID player, Modifier modifier) {
        modifiers.computeIfAbsent(player, uuid -> new ArrayList<>()).add(modifier);
        sync();
    }

    public void clear() { modifiers.clear(); sync(); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        modifiers.clear();
        for (String uuid : tag.method_10541()) {
            class_2487 held = tag.method_10562(uuid);
            for (Modifier m : HMLModifiers.MODIFIERS)
                if (held.method_10545(m.identifier().toString())) modifiers.computeIfAbsent(UUID.fromString(uuid), u -> new ArrayList<>()).add(m);
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        modifiers.forEach((uuid, list) -> {
            class_2487 held = new class_2487();
            for (Modifier m : list) held.method_10556(m.identifier().toString(), true);
            tag.method_10566(uuid.toString(), held);
        });
    }
}
