// Stand-in for Minecraft's KillCommand (not served by any registry): /kill [player] kills the targets through Entity.kill.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import java.util.Collection;
import java.util.List;

public class class_3075 {
    /** register */
    public static void method_13429(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("kill").requires(source -> source.method_9259(2))
                .executes(context -> method_13430(context.getSource(), List.of(context.getSource().method_9207())))
                .then(class_2170.method_9244("targets", class_2186.method_9305())
                        .executes(context -> method_13430(context.getSource(), List.of(class_2186.method_9315(context, "targets"))))));
    }

    /** execute: kills each target, reports, returns the count */
    private static int method_13430(class_2168 source, Collection<? extends class_1297> targets) {
        for (class_1297 entity : targets) entity.method_5768();
        if (targets.size() == 1) source.method_9226(() -> class_2561.method_43469("commands.kill.success.single", targets.iterator().next().method_5476()), true);
        else source.method_9226(() -> class_2561.method_43469("commands.kill.success.multiple", targets.size()), true);
        return targets.size();
    }
}
