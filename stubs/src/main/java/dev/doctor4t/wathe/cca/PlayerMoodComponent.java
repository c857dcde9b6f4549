// Stand-in for wathe's PlayerMoodComponent (not served by any registry): a player's mood, drained while tasks are pending (roles with real mood), raised when one is done.
package dev.doctor4t.wathe.cca;

import java.util.EnumMap;
import java.util.Map;

import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.util.TaskCompletePayload;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ClientTickingComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class PlayerMoodComponent implements AutoSyncedComponent, ServerTickingComponent, ClientTickingComponent {
    public static final ComponentKey<PlayerMoodComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "mood"), PlayerMoodComponent.class);

    public enum Task { SLEEP, OUTSIDE, EAT, DRINK }

    static final float DRAIN_PER_TICK = 0.0002f, TASK_REWARD = 0.5f, MID_MOOD = 0.55f, DEPRESSIVE_MOOD = 0.2f;
    static final int TASK_INTERVAL = 1200;

    private final class_1657 player;
    private float mood = 1.0f;
    /** Pending tasks with the ticks they have been pending. */
    public final Map<Task, Integer> tasks = new EnumMap<>(Task.class);
    private int nextTaskTicks = TASK_INTERVAL;

    public PlayerMoodComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }
    public float getMood() { return mood; }
    public void setMood(float mood) { this.mood = Math.max(0f, Math.min(1f, mood)); sync(); }
    public boolean isLowerThanMid() { return mood < MID_MOOD; }
    public boolean isLowerThanDepressed() { return mood < DEPRESSIVE_MOOD; }

    public void reset() {
        tasks.clear();
        nextTaskTicks = TASK_INTERVAL;
        setMood(1.0f);
    }

    private boolean isDone(Task task) {
        return switch (task) {
            case OUTSIDE -> player.method_37908().method_8311(player.method_24515());
            case SLEEP, EAT, DRINK -> false; // done through the bed and plate blocks, which this stand-in has not
        };
    }

    @Override
    public void serverTick() {
        if (!GameWorldComponent.KEY.get(player.method_37908()).isRunning() || !GameFunctions.isPlayerAliveAndSurvival(player)) return;
        dev.doctor4t.wathe.api.Role role = GameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        if (!tasks.isEmpty() && role != null && role.getMoodType() == dev.doctor4t.wathe.api.Role.MoodType.REAL) setMood(mood - DRAIN_PER_TICK * tasks.size());
        if (--nextTaskTicks <= 0) {
            nextTaskTicks = TASK_INTERVAL;
            Task[] all = Task.values();
            tasks.putIfAbsent(all[player.method_59922().method_43048(all.length)], 0);
            sync();
        }
        for (Task task : Task.values()) {
            if (!tasks.containsKey(task)) continue;
            if (!isDone(task)) { tasks.merge(task, 1, Integer::sum); continue; }
            tasks.remove(task);
            setMood(mood + TASK_REWARD);
            if (player instanceof class_3222 serverPlayer) ServerPlayNetworking.send(serverPlayer, new TaskCompletePayload(task.ordinal()));
        }
    }

    @Override
    public void clientTick() {
        if (mood < 0f) mood = 0f;
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        mood = tag.method_10583("mood");
        tasks.clear();
        class_2487 taskTag = tag.method_10562("tasks");
        for (Task task : Task.values()) if (taskTag.method_10545(task.name())) tasks.put(task, taskTag.method_10550(task.name()));
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10548("mood", mood);
        class_2487 taskTag = new class_2487();
        tasks.forEach((task, ticks) -> taskTag.method_10569(task.name(), ticks));
        tag.method_10566("tasks", taskTag);
    }
}
