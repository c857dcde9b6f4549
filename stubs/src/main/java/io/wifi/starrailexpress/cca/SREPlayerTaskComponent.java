// Stand-in for StarRailExpress's task component (not served by any registry): the player's open tasks by name, and task completion.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.api.RoleMethodDispatcher;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREPlayerTaskComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREPlayerTaskComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "tasks"), SREPlayerTaskComponent.class);

    private final class_1657 player;
    /** Open tasks: name to task key. */
    public final Map<String, Integer> tasks = new LinkedHashMap<>();

    public SREPlayerTaskComponent(class_1657 player) { this.player = player; }

    public void addTask(String name, int key) { tasks.put(name, key); }

    /** Completes an open task and runs the role callbacks; false when no such task is open. */
    public boolean completeTask(String name, boolean special) {
        Integer key = tasks.remove(name);
        if (key == null) return false;
        RoleMethodDispatcher.callOnFinishQuest(player, name, key, special);
        sync();
        return true;
    }

    public void sync() { KEY.sync(player); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        tasks.clear();
        class_2487 open = tag.method_10562("tasks");
        for (String name : open.method_10541()) tasks.put(name, open.method_10550(name));
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        class_2487 open = new class_2487();
        tasks.forEach(open::method_10569);
        tag.method_10566("tasks", open);
    }
}
