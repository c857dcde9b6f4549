// Stand-in for StarRailExpress's mood component (not served by any registry): a 0..1 mood with the mid and depressed thresholds, drained while tasks are open for roles with real mood.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.game.GameUtils;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREPlayerMoodComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREPlayerMoodComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "mood"), SREPlayerMoodComponent.class);
    public static final float MID_MOOD = 0.55F, DEPRESSIVE_MOOD = 0.2F;
    static final float DRAIN_PER_TICK = 0.0002F;
    static final int TASK_INTERVAL = 1200;
    static final String[] TASKS = {"sleep", "outside", "eat", "drink"};

    private final class_1657 player;
    private float mood = 1.0F;
    private int nextTaskTicks = TASK_INTERVAL;

    public SREPlayerMoodComponent(class_1657 player) { this.player = player; }

    public float getMood() { return mood; }
    public void setMood(float mood) { this.mood = Math.max(0.0F, Math.min(1.0F, mood)); }
    public boolean isLowerThanMid() { return mood < MID_MOOD; }
    public boolean isLowerThanDepressed() { return mood < DEPRESSIVE_MOOD; }
    public void sync() { KEY.sync(player); }

    /** A new round: full mood, no open tasks. */
    public void reset() {
        mood = 1.0F;
        nextTaskTicks = TASK_INTERVAL;
        SREPlayerTaskComponent.KEY.get(player).tasks.clear();
        sync();
    }

    /** In a running round a task opens every minute, and each open task drains the mood of a living player whose role has real mood. */
    @Override
    public void serverTick() {
        if (!SREGameWorldComponent.KEY.get(player.method_37908()).isRunning() || !GameUtils.isPlayerAliveAndSurvival(player)) return;
        SREPlayerTaskComponent tasks = SREPlayerTaskComponent.KEY.get(player);
        io.wifi.starrailexpress.api.SRERole role = SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        if (!tasks.tasks.isEmpty() && role != null && role.getMoodType() == io.wifi.starrailexpress.api.SRERole.MoodType.REAL)
            setMood(mood - DRAIN_PER_TICK * tasks.tasks.size());
        if (--nextTaskTicks <= 0) {
            nextTaskTicks = TASK_INTERVAL;
            int task = player.method_59922().method_43048(TASKS.length);
            tasks.tasks.putIfAbsent(TASKS[task], task);
            tasks.sync();
        }
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { mood = tag.method_10583("mood"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10548("mood", mood); }
}
