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

    /** The host's own commands that the mod touches: /msg (with /tell and /w) and /kill; /tp, /give and /clear to set up a scene. */
    public class_2170() {
        class_3082.method_13461(dispatcher);
        class_3075.method_13429(dispatcher);
        class_3143.method_13764(dispatcher);
        registerGiveAndClear();
    }

    /** /give <target> <item id> [<count>] hands an item; /clear <target> empties the inventory (vanilla's GiveCommand and ClearCommand). */
    private void registerGiveAndClear() {
        ArgumentType<String> token = reader -> { int start = reader.getCursor(); while (reader.canRead() && reader.peek() != ' ') reader.skip(); return reader.getString().substring(start, reader.getCursor()); };
        com.mojang.brigadier.Command<class_2168> give = context -> {
            class_3222 target = class_2186.method_9315(context, "target");
            class_2960 id = class_2960.method_12829(context.getArgument("item", String.class));
            class_1792 item = id == null ? null : class_7923.field_41178.method_10223(id);
            if (item == null || item == class_1802.field_8162) throw new com.mojang.brigadier.exceptions.SimpleCommandExceptionType(new com.mojang.brigadier.LiteralMessage("Unknown item '" + context.getArgument("item", String.class) + "'")).create();
            int count = context.hasArgument("count") ? Integer.parseInt(context.getArgument("count", String.class)) : 1;
            target.method_31548().method_7394(new class_1799(item, count));
            context.getSource().method_9226(() -> class_2561.method_43470("Gave " + count + " [" + id + "] to " + target.method_5476().getString()), true);
            return count;
        };
        dispatcher.register(method_9247("clear").requires(source -> source.method_9259(2))
                .then(method_9244("target", class_2186.method_9305()).executes(context -> {
                    class_3222 target = class_2186.method_9315(context, "target");
                    int count = 0;
                    for (int slot = 0; slot < target.method_31548().method_5439(); slot++) count += target.method_31548().method_5441(slot).method_7947();
                    int removed = count;
                    context.getSource().method_9226(() -> class_2561.method_43470("Removed " + removed + " item(s) from player " + target.method_5476().getString()), true);
                    return count;
                })));
        dispatcher.register(method_9247("give").requires(source -> source.method_9259(2))
                .then(method_9244("target", class_2186.method_9305()).then(method_9244("item", token).executes(give)
                        .then(method_9244("count", token).executes(give)))));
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
