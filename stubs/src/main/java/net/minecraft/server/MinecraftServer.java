// Stand-in for Minecraft's MinecraftServer (not served by any registry): one overworld, players, commands, operators, ticks, and the output hooks the launcher prints.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2995;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3312;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_8710;

public class MinecraftServer {
    /** Every chat/system message and command feedback: (player name or "console", text). */
    public static BiConsumer<String, class_2561> SINK = (to, text) -> System.out.println("[to " + to + "] " + text.getString());
    /** Other things the host shows or logs: (kind, description), e.g. ("sound", ...), ("particles", ...), ("death", ...). */
    public static BiConsumer<String, String> EVENTS = (kind, text) -> System.out.println("[" + kind + "] " + text);
    /** Packets sent to a player's connection. */
    public static BiConsumer<class_3222, class_2596<?>> PACKETS = (player, packet) -> event("packet", "to " + player.method_7334().getName() + ": " + packet);
    /** Custom payloads a player's client sent (networking routes them to the receivers). */
    public static BiConsumer<class_3222, class_8710> PAYLOADS = (player, payload) -> event("payload", "from " + player.method_7334().getName() + ": " + payload);
    /** The running server (the last one made). */
    public static volatile MinecraftServer current;

    public static void event(String kind, String text) { EVENTS.accept(kind, text); }

    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324(this);
    private final class_2170 commandManager = new class_2170();
    private final class_3312 userCache = new class_3312();
    private final class_2995 scoreboard = new class_2995(this);
    private final Map<UUID, Integer> operators = new HashMap<>();
    private int ticks;
    private boolean running = true;

    public MinecraftServer() {
        worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179));
        current = this;
    }

    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }
    /** getWorld(key): null when there is no such world */
    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public Iterable<class_3218> method_3738() { return List.copyOf(worlds.values()); }
    public class_3324 method_3760() { return playerManager; }
    public class_2170 method_3734() { return commandManager; }
    public class_3312 method_3793() { return userCache; }
    public class_2995 method_3845() { return scoreboard; }
    public int method_3780() { return ticks; }
    public boolean method_3806() { return running; }
    /** getCommandSource: the console, permission level 4 */
    public class_2168 method_3739() {
        class_3218 w = method_30002();
        return new class_2168(this, null, class_243.method_24953(w.method_43126()), w, 4, "Server", class_2561.method_43470("Server"));
    }

    /** Operator level of a profile (0 = none, 4 = owner). */
    public int getPermissionLevel(GameProfile profile) { return profile == null ? 0 : operators.getOrDefault(profile.getId(), 0); }
    public void setPermissionLevel(UUID player, int level) { if (level <= 0) operators.remove(player); else operators.put(player, level); }

    /** One server tick: every world ticks (time, then entities). */
    public void tick() {
        ticks++;
        for (class_3218 world : method_3738()) world.tick();
    }
    /** stop: players leave, the server stops running */
    public void method_3747(boolean waitForShutdown) {
        running = false;
        for (class_3222 p : playerManager.method_14571()) playerManager.method_14611(p);
    }
}
