// Stand-in for wathe's ScoreboardRoleSelectorComponent (not served by any registry): players an operator forced to be killers next round.
package dev.doctor4t.wathe.cca;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

public class ScoreboardRoleSelectorComponent implements Component {
    public static final ComponentKey<ScoreboardRoleSelectorComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "role_selector"), ScoreboardRoleSelectorComponent.class);

    public final List<UUID> forcedKillers = new ArrayList<>();

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        forcedKillers.clear();
        class_2499 list = tag.method_10554("forcedKillers", 10);
        for (int i = 0; i < list.size(); i++) forcedKillers.add(list.method_10602(i).method_25926("uuid"));
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        class_2499 list = new class_2499();
        for (UUID uuid : forcedKillers) {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", uuid);
            list.add(entry);
        }
        tag.method_10566("forcedKillers", list);
    }
}
