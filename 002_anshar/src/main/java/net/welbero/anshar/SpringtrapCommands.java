/*
 * Registers the command "anshar springtrap_form <player> normal|frenzy", which passes the chosen
 * form to SpringtrapService.setFrenzy and reports whether it was applied.
 */
package net.welbero.anshar;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2300;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class SpringtrapCommands {
    private SpringtrapCommands() {
    }

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The same player argument node receives both form literals in the loop, and only then is
        // it attached under "springtrap_form".
        RequiredArgumentBuilder<class_2168, class_2300> target = class_2170.method_9244("player", class_2186.method_9305());
        for (String form : new String[]{"normal", "frenzy"}) {
            target.then(class_2170.method_9247(form).executes(context -> {
                class_3222 player = class_2186.method_9315(context, "player");
                // A false result means the target could not take the form; the source then gets an
                // error pointing at the preview command, and the command returns 0.
                if (!SpringtrapService.setFrenzy(player, form.equals("frenzy"))) {
                    context.getSource().method_9213(class_2561.method_43470("目标必须是当前弹簧陷阱对局的角色；不开局预览请用 /ansharpresentation springtrap"));
                    return 0;
                }
                context.getSource().method_9226(() -> class_2561.method_43470("弹簧陷阱形态：" + form), true);
                return 1;
            }));
        }
        dispatcher.register(class_2170.method_9247("anshar")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("springtrap_form").then(target)));
    }
}
