/*
 * Runs callbacks after a set number of server ticks, kept separately for each server. One instance
 * registers for end-of-tick and server-stopped events when the class is first used. schedule adds
 * tasks to a shared locked list, and onEndTick counts them down and runs the ones that are due.
 * When a server stops, its pending tasks are dropped.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

public final class ModScheduler implements ServerTickEvents.EndTick {
    /**
     * Building the instance here registers the listeners, so they exist before the first task can
     * be queued.
     */
    private static final ModScheduler INSTANCE = new ModScheduler();

    private final List<ScheduledTask> tasks = new ArrayList<>();

    private ModScheduler() {
        ServerTickEvents.END_SERVER_TICK.register(this);
        ServerLifecycleEvents.SERVER_STOPPED.register(this::clearTasks);
    }

    @Override
    public void onEndTick(MinecraftServer server) {
        // Due runnables are collected under the lock and run after it is released, so a runnable
        // that calls schedule adds to the list without disturbing the live iterator.
        List<Runnable> dueTasks = new ArrayList<>();
        synchronized (tasks) {
            Iterator<ScheduledTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                ScheduledTask task = iterator.next();
                if (task.server != server) {
                    continue;
                }
                // Only tasks for the ticking server are counted down: a task queued with delay 3
                // runs on the third end tick of its own server.
                task.remainingTicks--;
                if (task.remainingTicks <= 0) {
                    dueTasks.add(task.runnable);
                    iterator.remove();
                }
            }
        }
        dueTasks.forEach(Runnable::run);
    }

    public static void schedule(MinecraftServer server, int delayTicks, Runnable runnable) {
        synchronized (INSTANCE.tasks) {
            // Delays below 1 become 1, so a delay of 0 or less runs on the next end tick.
            INSTANCE.tasks.add(new ScheduledTask(server, Math.max(1, delayTicks), runnable));
        }
    }

    private void clearTasks(MinecraftServer server) {
        synchronized (tasks) {
            tasks.removeIf(task -> task.server == server);
        }
    }

    private static class ScheduledTask {
        final MinecraftServer server;
        int remainingTicks;
        final Runnable runnable;

        ScheduledTask(MinecraftServer server, int delay, Runnable runnable) {
            this.server = server;
            this.remainingTicks = delay;
            this.runnable = runnable;
        }
    }
}
