// Stand-in for StarRailExpress's main initializer (not served by any registry): registers the host's /tmm:start command, which starts a round of a registered game mode.
package io.wifi.starrailexpress;

import com.mojang.brigadier.arguments.StringArgumentType;
import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.SREGameModes;
import io.wifi.starrailexpress.game.GameUtils;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class SRE implements ModInitializer {
    @Override
    public void onInitialize() {
        // /tmm:start <mode id> [minutes]: the operator panel's start buttons run it.
        CommandRegistrationCallback.EVENT.register((dispatcher, registries, environment) -> dispatcher.register(
                class_2170.method_9247("tmm:start").requires(source -> source.method_9259(2))
                        .then(class_2170.method_9244("mode", StringArgumentType.greedyString()).executes(context -> {
                            String[] words = StringArgumentType.getString(context, "mode").trim().split("\\s+");
                            class_2960 id = class_2960.method_12829(words[0]);
                            GameMode mode = id == null ? null : SREGameModes.GAME_MODES.get(id);
                            class_2168 source = context.getSource();
                            if (mode == null || words.length > 1 && !words[1].matches("[1-9]\\d{0,3}")) {
                                source.method_9213(class_2561.method_43470("Unknown game mode or time: " + String.join(" ", words)));
                                return 0;
                            }
                            GameUtils.startGame(source.method_9225(), mode, words.length > 1 ? Integer.parseInt(words[1]) : mode.defaultStartTime);
                            return 1;
                        }))));
    }
}
