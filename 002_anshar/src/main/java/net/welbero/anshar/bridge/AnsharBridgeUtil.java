/*
 * Provides NBT helpers for item stacks and a tick-based task scheduler. scheduleSeconds and
 * scheduleTicks both feed one shared Scheduler, which registers itself for end-of-server-tick and
 * server-stopped events. Each end tick it counts down the tasks belonging to that server and runs
 * the ones that are due. The NBT helpers read and write one item component, using field_49302 as
 * the empty default.
 */
package net.welbero.anshar.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class AnsharBridgeUtil {
  /**
   * Created during class initialization, so the tick and stop listeners register the first time
   * this class is used.
   */
  private static final Scheduler SCHEDULER = new Scheduler();

  private AnsharBridgeUtil() {}

  /**
   * Seconds become ticks at 20 per second, truncated, with at least 1: 2.5 gives 50 ticks, and
   * 0.03 gives 0.6, truncated to 0, raised to 1.
   */
  public static void scheduleSeconds(MinecraftServer server, Runnable runnable, float delaySeconds) {
    SCHEDULER.schedule(server, Math.max(1, (int) (delaySeconds * 20.0F)), runnable);
  }

  public static void scheduleTicks(MinecraftServer server, Runnable runnable, int delayTicks) {
    SCHEDULER.schedule(server, Math.max(1, delayTicks), runnable);
  }

  /**
   * False when the component is absent, is the shared field_49302 default, or method_57458 reports
   * true.
   */
  public static boolean hasNbt(class_1799 stack) {
    class_9279 component = stack.method_57824(class_9334.field_49628);
    return component != null && component != class_9279.field_49302 && !component.method_57458();
  }

  /**
   * Falls back to field_49302 when the stack has no component, so a value is always returned.
   */
  public static class_2487 getNbt(class_1799 stack) {
    return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
  }

  public static void setNbt(class_1799 stack, Consumer<class_2487> nbtSetter) {
    class_9279.method_57452(class_9334.field_49628, stack, nbtSetter);
  }

  public static void setNbt(class_1799 stack, class_2487 nbt) {
    class_9279.method_57453(class_9334.field_49628, stack, nbt);
  }

  private static final class Scheduler implements ServerTickEvents.EndTick {
    private final List<Task> tasks = new ArrayList<>();

    private Scheduler() {
      ServerTickEvents.END_SERVER_TICK.register(this);
      ServerLifecycleEvents.SERVER_STOPPED.register(this::clearTasks);
    }

    @Override
    public void onEndTick(MinecraftServer server) {
      // Due runnables are collected under the lock and run after it is released, so a runnable can
      // schedule new tasks; those wait until the next tick.
      List<Runnable> due = new ArrayList<>();
      synchronized (tasks) {
        Iterator<Task> it = tasks.iterator();
        while (it.hasNext()) {
          Task task = it.next();
          // Tasks belonging to another server instance are not counted down here.
          if (task.server != server) continue;
          // The count is decremented before the check, so a delay of 1 runs on the first end tick
          // after scheduling.
          if (--task.remainingTicks <= 0) {
            due.add(task.runnable);
            it.remove();
          }
        }
      }
      due.forEach(Runnable::run);
    }

    private void schedule(MinecraftServer server, int delayTicks, Runnable runnable) {
      synchronized (tasks) {
        tasks.add(new Task(server, delayTicks, runnable));
      }
    }

    /**
     * When a server stops, its pending tasks are dropped without running.
     */
    private void clearTasks(MinecraftServer server) {
      synchronized (tasks) {
        tasks.removeIf(task -> task.server == server);
      }
    }

    private static final class Task {
      final MinecraftServer server;
      int remainingTicks;
      final Runnable runnable;

      Task(MinecraftServer server, int remainingTicks, Runnable runnable) {
        this.server = server;
        this.remainingTicks = remainingTicks;
        this.runnable = runnable;
      }
    }
  }
}
