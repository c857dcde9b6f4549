/*
 * Finds nearby spots where the local player can finish their current mood tasks and outlines them
 * in the world, switched on and off by a key binding. Each client tick scans the next 2048-cell
 * slice of a box around a fixed origin and collects up to three candidates per task in pending.
 * When the whole box is covered, those candidates are published to markers and a new scan starts.
 * The render callback redraws each published spot that still qualifies, with a colored outline and
 * a distance label. A world change, losing availability, disabling, or a change in the task set
 * wipes all scan state.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.block_entity.BeveragePlateBlockEntity;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.PlayerMoodComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2244;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2742;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3675;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_761;
import net.minecraft.class_7923;
import org.lwjgl.glfw.GLFW;

public final class TaskLocationMarkers {
    /**
     * The scan box is 65 cells on both horizontal axes and 13 tall, centred on origin, which gives
     * 65*65*13 = 54925 cells.
     */
    private static final int WIDTH = 65, HEIGHT = 13;
    /**
     * Results of the scan in progress, per task. They move into markers only when the scan
     * finishes, so a half-done scan is never drawn.
     */
    private static final EnumMap<PlayerMoodComponent.Task, List<class_2338>> pending = new EnumMap<>(PlayerMoodComponent.Task.class);
    /**
     * Published positions that render draws; each list is an unmodifiable copy.
     */
    private static final EnumMap<PlayerMoodComponent.Task, List<class_2338>> markers = new EnumMap<>(PlayerMoodComponent.Task.class);
    /**
     * Snapshot of the task set the current scan targets, compared every tick to detect changes.
     */
    private static final Set<PlayerMoodComponent.Task> active = EnumSet.noneOf(PlayerMoodComponent.Task.class);
    private static class_304 toggle;
    private static boolean enabled;
    /**
     * World that all this state belongs to; a different client world triggers a full reset and
     * disables the markers.
     */
    private static class_638 world;
    /**
     * Centre of the current scan, fixed until the scan completes or the player strays; null means
     * no scan is running.
     */
    private static class_2338 origin;
    /**
     * Next cell index of the current scan, running from 0 up to 54925.
     */
    private static int cursor;

    private TaskLocationMarkers() {
    }

    /**
     * Must run once during client setup; it registers the B key toggle and hooks tick and render.
     */
    public static void initialize() {
        toggle = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.anshar.task_markers", class_3675.class_307.field_1668, GLFW.GLFW_KEY_B, "category.anshar.info"));
        ClientTickEvents.END_CLIENT_TICK.register(TaskLocationMarkers::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(TaskLocationMarkers::render);
    }

    /**
     * True only when the client player and world both exist, the player passes
     * isPlayerAliveAndSurvival, and the game status is ACTIVE; tick and render both depend on it.
     */
    private static boolean available(class_310 client) {
        return client.field_1724 != null && client.field_1687 != null && GameFunctions.isPlayerAliveAndSurvival(client.field_1724)
                && GameWorldComponent.KEY.get(client.field_1687).getGameStatus() == GameWorldComponent.GameStatus.ACTIVE;
    }

    /**
     * Drops both result maps, the task snapshot and the scan progress, but leaves enabled and
     * world as they are.
     */
    private static void clear() {
        pending.clear();
        markers.clear();
        active.clear();
        origin = null;
        cursor = 0;
    }

    private static void tick(class_310 client) {
        if (world != client.field_1687) {clear(); world = client.field_1687; enabled = false;}
        // Drains every queued press, so two presses in one tick flip the state twice. Presses are
        // ignored while field_1755 is set or the game is unavailable, and toggling either way
        // discards old results.
        while (toggle.method_1436()) if (client.field_1755 == null && available(client)) {
            enabled = !enabled; clear(); client.field_1724.method_7353(class_2561.method_43471(enabled ? "tip.anshar.task_markers_on" : "tip.anshar.task_markers_off"), true);
        }
        // Leaving the active game forces the markers off, so they must be switched on again next
        // round.
        if (!available(client)) {clear(); enabled = false; return;}
        if (!enabled) {clear(); return;}
        Set<PlayerMoodComponent.Task> activeTasks = PlayerMoodComponent.KEY.get(client.field_1724).tasks.keySet();
        // Any change in tasks restarts from scratch and drops published markers even for tasks
        // that remain.
        if (!active.equals(activeTasks)) {clear(); active.addAll(activeTasks);}
        if (active.isEmpty()) return;
        // If method_10262 from origin to the player exceeds 256, only the partial scan restarts
        // around the new position; published markers stay visible meanwhile.
        if (origin != null && origin.method_10262(client.field_1724.method_24515()) > 256) {pending.clear(); origin = null; cursor = 0;}
        if (origin == null) origin = client.field_1724.method_24515();
        class_2338.class_2339 pos = new class_2338.class_2339();
        // Scan a WIDTH x HEIGHT x WIDTH volume around the origin, spread over several ticks
        for (int end = Math.min(cursor + 2048, WIDTH * WIDTH * HEIGHT); cursor < end; cursor++) {
            // Cursor decodes x fastest, then z, then y. For example, cursor 4300 gives x offset
            // 4300%65-32 = -22, z offset (4300/65)%65-32 = 1-32 = -31 and y offset 4300/4225-6 =
            // -5. At 2048 cells per tick, a full pass takes 27 ticks.
            pos.method_10103(origin.method_10263() + cursor % WIDTH - WIDTH / 2, origin.method_10264() + cursor / (WIDTH * WIDTH) - HEIGHT / 2,
                    origin.method_10260() + cursor / WIDTH % WIDTH - WIDTH / 2);
            if (!world.method_22340(pos) || world.method_31606(pos)) continue;
            class_2680 state = world.method_8320(pos);
            // SLEEP accepts only a class_2244 block whose field_9967 is field_12560 and whose
            // field_9968 is false; stillUsable repeats the same test.
            if (active.contains(PlayerMoodComponent.Task.SLEEP) && state.method_26204() instanceof class_2244
                    && state.method_11654(class_2244.field_9967) == class_2742.field_12560 && !state.method_11654(class_2244.field_9968)) remember(PlayerMoodComponent.Task.SLEEP, pos);
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            // EAT and DRINK need a wathe food_platter or drink_tray whose block entity holds at
            // least one non-empty stack.
            if (id.method_12836().equals("wathe") && (id.method_12832().equals("food_platter") || id.method_12832().equals("drink_tray"))
                    && world.method_8321(pos) instanceof BeveragePlateBlockEntity plate
                    && plate.getStoredItems().stream().anyMatch(stack -> !stack.method_7960())) {
                if (active.contains(PlayerMoodComponent.Task.EAT) && id.method_12832().equals("food_platter")) remember(PlayerMoodComponent.Task.EAT, pos);
                if (active.contains(PlayerMoodComponent.Task.DRINK) && id.method_12832().equals("drink_tray")) remember(PlayerMoodComponent.Task.DRINK, pos);
            }
            // OUTSIDE samples only columns whose x and z are multiples of 4; Java's % also gives 0
            // for negative multiples. The block needs a non-empty collision shape, two air cells
            // above it, and method_8311 true just above. The marker is stored one cell up, which
            // is the cell stillUsable later tests.
            if (active.contains(PlayerMoodComponent.Task.OUTSIDE) && pos.method_10263() % 4 == 0 && pos.method_10260() % 4 == 0
                    && !state.method_26220(world, pos).method_1110() && world.method_8320(pos.method_10084()).method_26215()
                    && world.method_8320(pos.method_10086(2)).method_26215() && world.method_8311(pos.method_10084())) remember(PlayerMoodComponent.Task.OUTSIDE, pos.method_10084());
        }
        if (cursor != WIDTH * WIDTH * HEIGHT) return;
        markers.clear();
        // Tasks with no hits vanish from markers, and the published copies stay fixed while
        // pending is reused for the next scan.
        pending.forEach((task, positions) -> markers.put(task, List.copyOf(positions)));
        pending.clear();
        origin = null;
        cursor = 0;
    }

    /**
     * Rechecks a published position against the live world every frame, so emptied plates or
     * changed spots stop being drawn before the next scan ends. It mirrors the per-task scan
     * tests, and any other task gives false.
     */
    private static boolean stillUsable(PlayerMoodComponent.Task task, class_2338 pos) {
        if (!world.method_22340(pos)) return false;
        class_2680 state = world.method_8320(pos);
        if (task == PlayerMoodComponent.Task.SLEEP) return state.method_26204() instanceof class_2244
                && state.method_11654(class_2244.field_9967) == class_2742.field_12560 && !state.method_11654(class_2244.field_9968);
        if (task == PlayerMoodComponent.Task.EAT || task == PlayerMoodComponent.Task.DRINK) {
            class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
            return id.method_12836().equals("wathe") && id.method_12832().equals(task == PlayerMoodComponent.Task.EAT ? "food_platter" : "drink_tray")
                    && world.method_8321(pos) instanceof BeveragePlateBlockEntity plate
                    && plate.getStoredItems().stream().anyMatch(stack -> !stack.method_7960());
        }
        return task == PlayerMoodComponent.Task.OUTSIDE && state.method_26215() && world.method_8320(pos.method_10084()).method_26215()
                && !world.method_8320(pos.method_10074()).method_26220(world, pos.method_10074()).method_1110() && world.method_8311(pos);
    }

    /**
     * Colors are ARGB, but render reads only the red, green and blue bytes; for example, DRINK
     * 0xEA5858 becomes 234/255, 88/255 and 88/255. OUTSIDE and any other task share the default
     * color.
     */
    private static int markerColor(PlayerMoodComponent.Task task) {
        return switch (task) {
            case EAT -> 0xFF00FF00;
            case DRINK -> 0xFFEA5858;
            case SLEEP -> 0xFF00FFDC;
            default -> 0xFFADFF2F;
        };
    }

    /**
     * OUTSIDE gets a flat 0.8 by 0.8 pad just above the floor of its cell. Other tasks use the
     * block's shape bounds, or a whole unit cube when that shape is empty.
     */
    private static class_238 markerBounds(PlayerMoodComponent.Task task, class_2338 pos) {
        if (task == PlayerMoodComponent.Task.OUTSIDE)
            return new class_238(pos.method_10263() + 0.1, pos.method_10264() + 0.02, pos.method_10260() + 0.1, pos.method_10263() + 0.9, pos.method_10264() + 0.04, pos.method_10260() + 0.9);
        class_2680 state = world.method_8320(pos);
        class_265 shape = state.method_26218(world, pos);
        class_238 box = (shape.method_1110() ? new class_238(0, 0, 0, 1, 1, 1) : shape.method_1107()).method_996(pos);
        if (state.method_26204() instanceof class_2244) {
            // Extend the head's box over the matching foot half of the bed
            class_2338 foot = pos.method_10093(state.method_11654(class_2244.field_11177).method_10153());
            if (world.method_22340(foot)) {
                class_2680 other = world.method_8320(foot);
                if (other.method_27852(state.method_26204()) && other.method_11654(class_2244.field_9967) == class_2742.field_12557
                        && other.method_11654(class_2244.field_11177) == state.method_11654(class_2244.field_11177)
                        && !other.method_26218(world, foot).method_1110())
                    box = box.method_991(other.method_26218(world, foot).method_1107().method_996(foot));
            }
        }
        // The 0.002 margin keeps the outline from sitting exactly on the block faces.
        return box.method_1014(0.002);
    }

    /**
     * Keeps at most three positions per task, nearest to origin first. A candidate whose
     * method_10262 to one already kept is below 9 is dropped, so adjacent matching cells yield a
     * single entry. method_10062 of pos is stored instead of pos itself, because the scan loop
     * keeps changing pos.
     */
    private static void remember(PlayerMoodComponent.Task task, class_2338 pos) {
        List<class_2338> positions = pending.computeIfAbsent(task, state -> new ArrayList<>());
        if (positions.stream().anyMatch(existing -> existing.method_10262(pos) < 9)) return;
        positions.add(pos.method_10062());
        positions.sort(Comparator.comparingDouble(candidate -> candidate.method_10262(origin)));
        // After the sort a fourth entry is the farthest one, so removeLast evicts it.
        if (positions.size() > 3) positions.removeLast();
    }

    /**
     * Bails out unless the markers are enabled in this same world and the game is available. It
     * also bails when field_1842 is set or the context lacks consumers or a matrix stack.
     */
    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (!enabled || world != client.field_1687 || !available(client)
                || client.field_1690.field_1842
                || context.consumers() == null || context.matrixStack() == null) return;
        Set<PlayerMoodComponent.Task> currentTasks = PlayerMoodComponent.KEY.get(client.field_1724).tasks.keySet();
        class_243 camera = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();
        markers.forEach((task, positions) -> {
            // A task may finish between scans, so its markers hide at once instead of waiting for
            // tick to clear them.
            if (!currentTasks.contains(task)) return;
            for (class_2338 position : positions) {
                if (!stillUsable(task, position)) continue;
                class_238 bounds = markerBounds(task, position);
                // The label sits 0.65 above the box centre. Its distance to the camera both culls
                // markers beyond 48 and is printed, truncated to whole blocks.
                class_243 label = bounds.method_1005().method_1031(0, 0.65, 0);
                double distance = label.method_1022(camera);
                if (distance > 48) continue;
                int color = markerColor(task);
                // Each push is paired with a pop in finally, so the shared stack stays balanced
                // even if drawing throws.
                matrices.method_22903();
                try {
                    // Bounds are in world coordinates, so translating by the negated camera
                    // position makes them camera-relative.
                    matrices.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
                    class_761.method_22982(matrices, context.consumers().getBuffer(TaskMarkerRenderLayer.OUTLINE), bounds,
                            (color >> 16 & 255) / 255f, (color >> 8 & 255) / 255f, (color & 255) / 255f, 1);
                } finally {
                    matrices.method_22909();
                }
                class_2561 name = class_2561.method_43471("hud.anshar.task." + task.name().toLowerCase(Locale.ROOT));
                class_2561 text = class_2561.method_43469("hud.anshar.task_marker", name, (int) distance);
                matrices.method_22903();
                try {
                    matrices.method_22904(label.field_1352 - camera.field_1352, label.field_1351 - camera.field_1351, label.field_1350 - camera.field_1350);
                    matrices.method_22907(context.camera().method_23767());
                    // Scale grows linearly beyond 15 blocks so the text keeps its on-screen size;
                    // at 30 blocks it is 0.044, twice the near value.
                    float scale = 0.022f * (float) Math.max(1, distance / 15);
                    matrices.method_22905(-scale, -scale, scale);
                    // An x offset of minus half the text width centres the label on its anchor.
                    client.field_1772.method_30882(text, -client.field_1772.method_27525(text) / 2f, 0, color,
                            false, matrices.method_23760().method_23761(), context.consumers(), class_327.class_6415.field_33994, 0x70202028, 0xF000F0);
                } finally {
                    matrices.method_22909();
                }
            }
        });
    }
}
