// Stand-in for Minecraft's MessageCommand (not served by any registry): /msg, /tell and /w send a private message to a player.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Collection;
import java.util.List;

public class class_3082 {
    /** register */
    public static void method_13461(CommandDispatcher<class_2168> dispatcher) {
        for (String name : new String[]{"msg", "tell", "w"})
            dispatcher.register(class_2170.method_9247(name).then(class_2170.method_9244("targets", class_2186.method_9305())
                    .then(class_2170.method_9244("message", StringArgumentType.greedyString()).executes(context -> {
                        method_13462(context.getSource(), List.of(class_2186.method_9315(context, "targets")),
                                new class_7471(StringArgumentType.getString(context, "message")));
                        return 1;
                    }))));
    }

    /** execute: each target gets the whisper; the sender sees what was sent */
    private static void method_13462(class_2168 source, Collection<class_3222> targets, class_7471 message) {
        class_2561 text = class_2561.method_43470(message.method_44862());
        for (class_3222 target : targets) {
            target.method_7353(class_2561.method_43469("commands.message.display.incoming", source.method_9223(), text).method_27695(class_124.field_1080, class_124.field_1056), false);
            source.method_9226(() -> class_2561.method_43469("commands.message.display.outgoing", target.method_5476(), text).method_27695(class_124.field_1080, class_124.field_1056), false);
        }
    }
}
