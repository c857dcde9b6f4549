// Stand-in for Minecraft's ServerCommandSource (not served by any registry): who runs a command, where, with which permission level; feedback goes to the message hook.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    public static final SimpleCommandExceptionType field_9823 = new SimpleCommandExceptionType(class_2561.method_43471("permissions.requires.player"));
    private final MinecraftServer server;
    private final class_1297 entity;
    private final class_243 position;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final class_2561 displayName;

    public class_2168(MinecraftServer server, class_1297 entity, class_243 position, class_3218 world, int level, String name, class_2561 displayName) {
        this.server = server; this.entity = entity; this.position = position; this.world = world; this.level = level; this.name = name; this.displayName = displayName;
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return position; }
    public String method_9214() { return name; }
    public class_2561 method_9223() { return displayName; }
    public class_1297 method_9228() { return entity; }
    /** getPlayer: null when not run by a player */
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }
    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw field_9823.create();
    }
    public boolean method_9259(int required) { return level >= required; }

    /** Where feedback goes: the player's name, or "console" for the server console. */
    private String target() { return entity instanceof class_1657 p ? p.method_7334().getName() : entity == null ? "console" : name; }
    /** sendFeedback: to this source; with broadcastToOps also "[name: text]" to the other operators */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        class_2561 text = feedback.get();
        MinecraftServer.SINK.accept(target(), text);
        if (!broadcastToOps || server == null) return;
        class_2561 note = class_2561.method_43469("chat.type.admin", displayName, text).method_27695(class_124.field_1080, class_124.field_1056);
        for (class_3222 op : server.method_3760().method_14571())
            if (op != entity && server.getPermissionLevel(op.method_7334()) >= 2) MinecraftServer.SINK.accept(op.method_7334().getName(), note);
    }
    /** sendError: the text in red */
    public void method_9213(class_2561 message) { MinecraftServer.SINK.accept(target(), class_2561.method_43473().method_10852(message).method_27692(class_124.field_1061)); }
}
