// Stand-in for Minecraft's TeleportCommand (not served by any registry): /tp <target> <x> <y> <z> [<yaw> <pitch>] moves a player to block coordinates (x and z centred) and turns them.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_3143 {
    /** register */
    public static void method_13764(CommandDispatcher<class_2168> dispatcher) {
        // This stub takes only one player target and whole, absolute coordinates, while
        // Minecraft's /tp also takes several entities, decimal and relative (~) coordinates, and
        // other argument forms.
        dispatcher.register(class_2170.method_9247("tp").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("target", class_2186.method_9305())
                        .then(class_2170.method_9244("x", IntegerArgumentType.integer()).then(class_2170.method_9244("y", IntegerArgumentType.integer())
                                .then(class_2170.method_9244("z", IntegerArgumentType.integer())
                                        .executes(context -> teleport(context, null, 0))
                                        .then(class_2170.method_9244("yaw", IntegerArgumentType.integer())
                                                .then(class_2170.method_9244("pitch", IntegerArgumentType.integer())
                                                        .executes(context -> teleport(context, IntegerArgumentType.getInteger(context, "yaw"),
                                                                IntegerArgumentType.getInteger(context, "pitch"))))))))));
    }

    private static int teleport(CommandContext<class_2168> context, Integer yaw, int pitch) throws CommandSyntaxException {
        class_3222 target = class_2186.method_9315(context, "target");
        double x = IntegerArgumentType.getInteger(context, "x") + 0.5, y = IntegerArgumentType.getInteger(context, "y"),
                z = IntegerArgumentType.getInteger(context, "z") + 0.5;
        float newYaw = yaw == null ? target.method_36454() : yaw, newPitch = yaw == null ? target.method_36455() : pitch;
        target.method_5808(x, y, z, newYaw, newPitch);
        target.method_5847(newYaw);
        context.getSource().method_9226(() -> class_2561.method_43469("commands.teleport.success.location.single", target.method_5476(), x, y, z), true);
        return 1;
    }
}
