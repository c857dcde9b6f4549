// Stand-in for Minecraft's MinecraftClient (not served by any registry): the one local client: player, world, options, screen, HUD, sounds, tasks; the launcher installs it and ticks it.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.server.MinecraftServer;

public class class_310 {
    private static class_310 instance;

    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690;
    public class_437 field_1755;
    public class_239 field_1765;
    public final class_327 field_1772 = new class_327();
    public final class_329 field_1705;
    public class_636 field_1761;
    private final class_1144 soundManager = new class_1144();
    private final class_1142 musicTracker = new class_1142(this);
    private final class_3300 resourceManager;
    private final class_918 itemRenderer = new class_918();
    private final class_898 entityRenderDispatcher = new class_898(this);
    private final class_1041 window = new class_1041(854, 480, 2.0);
    private final class_276 framebuffer = new class_276(854, 480);
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private class_634 networkHandler;
    private MinecraftServer server;
    private boolean paused;
    private float tickDelta;
    private final class_9779 tickCounter = ignoreFreeze -> tickDelta;
    private long ticks;
    /** Screens opened and closed, in order ("open IdentityScreen", "close"). */
    public final List<String> events = new ArrayList<>();

    /** Creates the client and makes it the instance {@link #method_1551()} returns; without a resource manager it reads assets from its own class path. */
    public class_310(class_3300 resourceManager) {
        this.resourceManager = resourceManager != null ? resourceManager : class_3300.ofClassLoader(class_310.class.getClassLoader());
        this.field_1690 = new class_315();
        this.field_1705 = new class_329(this);
        instance = this;
    }

    /** The launcher's start of the local client: a client world and player for this profile, joined to the integrated server. */
    public static class_310 install(GameProfile profile, MinecraftServer server, class_3300 resources) {
        class_310 client = new class_310(resources);
        client.server = server;
        client.networkHandler = new class_634(client, profile);
        client.field_1687 = new class_638(client.networkHandler);
        client.networkHandler.addPlayer(profile, class_1934.field_9215);
        client.field_1724 = new class_746(client, client.field_1687, client.networkHandler);
        client.field_1687.method_2955(client.field_1724);
        client.field_1761 = new class_636(client, client.networkHandler);
        client.field_1690.method_1640();
        return client;
    }

    public static class_310 method_1551() { return instance; }

    public void execute(Runnable task) { synchronized (tasks) { tasks.add(task); } }

    /**
     * One client tick, in the host's order: Fabric's start-tick event, queued tasks, the open screen (and its after-tick
     * event), input handling when no screen is open, the sound system, then Fabric's end-tick event; keys tapped by
     * class_304.press are let go at the end.
     */
    public void tick() {
        ticks++;
        class_3222 serverPlayer = net.fabricmc.fabric.impl.networking.LocalNetworking.localPlayer();
        if (field_1687 != null && field_1724 != null && serverPlayer != null && serverPlayer.method_37908() != null) field_1687.track(serverPlayer.method_37908(), field_1724);
        if (networkHandler != null && server != null) networkHandler.trackPlayerList(server.method_3760().method_14571());
        // The crosshair target, as the game renderer updates it each frame (blocks within survival reach only).
        if (field_1724 != null) field_1765 = field_1724.method_5745(4.5, 1.0F, false);
        field_1690.refreshKeys();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        List<Runnable> run;
        synchronized (tasks) { run = new ArrayList<>(tasks); tasks.clear(); }
        for (Runnable task : run) task.run();
        if (field_1755 != null) {
            class_437 screen = field_1755;
            screen.method_25393();
            ScreenEvents.afterTick(screen).invoker().afterTick(screen);
        }
        if (field_1755 == null && field_1724 != null) method_1508();
        soundManager.method_18670(paused);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        class_304.releaseTapped();
    }

    /** The host game mode's in-round inventory for this player, or null for vanilla's (wathe and sre swap it in with a mixin of their own). */
    public static java.util.function.Function<class_746, class_437> inRoundInventory = player -> null;

    /** Handles the vanilla keys pressed since the last tick: the inventory key opens the inventory screen. */
    private void method_1508() {
        while (field_1690.field_1822.method_1436()) {
            class_437 inRound = inRoundInventory.apply(field_1724);
            method_1507(inRound != null ? inRound : new class_490(field_1724));
        }
    }

    /** Draws the open screen (and Fabric's after-render event) into a fresh DrawContext and returns it; null when no screen is open. */
    public class_332 renderScreen(int mouseX, int mouseY) {
        class_437 screen = field_1755;
        if (screen == null) return null;
        class_332 context = new class_332(this, layer -> new class_4588() {});
        screen.method_25394(context, mouseX, mouseY, tickDelta);
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, tickDelta);
        return context;
    }

    /** Draws the HUD (the in-game HUD, then Fabric's HUD callbacks) into a fresh DrawContext and returns it. */
    public class_332 renderHud() {
        class_332 context = new class_332(this, layer -> new class_4588() {});
        if (field_1690.field_1842) return context;
        field_1705.method_1753(context, tickCounter);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
        return context;
    }

    public long ticks() { return ticks; }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) {
            events.add("open " + screen.getClass().getSimpleName() + " " + screen.method_25440().getString());
            screen.method_25423(this, window.method_4486(), window.method_4502());
            ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.method_4486(), window.method_4502());
        } else {
            events.add("close");
        }
    }

    public boolean method_1493() { return paused; }
    public void setPaused(boolean paused) { this.paused = paused; }
    public boolean method_27022(class_1297 entity) { return false; }
    public class_1144 method_1483() { return soundManager; }
    public class_1142 method_1538() { return musicTracker; }
    public class_3300 method_1478() { return resourceManager; }
    public class_918 method_1480() { return itemRenderer; }
    public class_898 method_1561() { return entityRenderDispatcher; }
    public class_1041 method_22683() { return window; }
    public class_276 method_1522() { return framebuffer; }
    public class_1060 method_1531() { return textureManager; }
    public class_634 method_1562() { return networkHandler; }
    public MinecraftServer method_1576() { return server; }
    public class_9779 method_60646() { return tickCounter; }
}
