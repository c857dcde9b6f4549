// Stand-in for Minecraft's CommandManager (not served by any registry): the brigadier dispatcher of server commands and the builders the mod uses.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2170 {
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    /** The host's own commands that the mod touches: /msg (with /tell and /w) and /kill. */
    public class_2170() {
        class_3082.method_13461(dispatcher);
        class_3075.method_13429(dispatcher);
    }

    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }
    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) { return LiteralArgumentBuilder.literal(name); }
    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) { return RequiredArgumentBuilder.argument(name, type); }

    /** executeWithPrefix: runs one command line (a leading slash is dropped); errors go back to the source; returns the result, 0 on failure */
    public int method_44252(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43469("command.failed"));
            MinecraftServer.event("error", "Command '" + line + "' failed: " + e);
        }
        return 0;
    }
}
