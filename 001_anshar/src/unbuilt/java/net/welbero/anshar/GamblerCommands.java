/*
 * Builds the "anshar" command tree on a Brigadier dispatcher: a role assignment, many gamble debug
 * subcommands that call GamblerService testing hooks, config get and set, and instinct previews.
 * Small builder helpers produce the repeated shapes, and most executors end in report, which turns
 * a boolean into a success message or the shared unavailable error and returns 1 or 0 as the
 * command result. Config writes go through updateConfig, which refuses while any world has an
 * active gamble or game round, keeps the cooldown pair ordered, assigns the field on the shared
 * AnsharConfig section, and saves it.
 */
package net.welbero.anshar;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.function.Predicate;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class GamblerCommands {
    private GamblerCommands() {}

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The method_9259(2) requirement sits on the root, so every branch inherits it.
        // refill_items and reload_items run the same action, and spawn_counter and preview counter
        // pass identical flags. start succeeds when GamblerService.start returns a non-negative
        // value, and the fault and config values are bounded by IntegerArgumentType ranges before
        // any executor runs.
        dispatcher.register(net.minecraft.class_2170.method_9247("anshar").requires(source -> source.method_9259(2))
                .then(net.minecraft.class_2170.method_9247("role").then(net.minecraft.class_2170.method_9247("set")
                        .then(playerOperation("gambler", GamblerCommands::assignRole, "role_set"))))
                .then(net.minecraft.class_2170.method_9247("gamble")
                        .then(net.minecraft.class_2170.method_9247("status").executes(context -> {
                            class_2168 source = context.getSource();
                            class_3222 player = source.method_9207();
                            GamblerWorldComponent state = GamblerWorldComponent.KEY.get(source.method_9225());
                            // (value + 19) / 20 is integer division rounded up: 0 stays 0, 1
                            // through 20 show 1, and 21 shows 2.
                            source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.status",
                                    state.isActive(), state.progress(player.method_5667()), state.requiredWins(),
                                    state.successfulOpenings(player.method_5667()),
                                    (state.cooldownRemaining(player.method_5667()) + 19L) / 20L), false);
                            return 1;
                        })).then(net.minecraft.class_2170.method_9247("start").then(net.minecraft.class_2170.method_9244(
                                        "target", net.minecraft.class_2186.method_9305())
                                .executes(context -> report(context.getSource(), GamblerService.start(context.getSource().method_9207(),
                                        net.minecraft.class_2186.method_9315(context, "target").method_5667()) >= 0, "started"))))
                        .then(net.minecraft.class_2170.method_9247("end").executes(context -> {
                            // Success is reported unconditionally after this call, and the same
                            // holds for clear_all.
                            GamblerService.endForTesting(context.getSource().method_9225());
                            return report(context.getSource(), true, "ended");
                        }))
                        .then(net.minecraft.class_2170.method_9247("clear_all").executes(context -> {
                            GamblerService.clearForTesting(context.getSource().method_9225());
                            return report(context.getSource(), true, "cleared");
                        }))
                        .then(refill("refill_items")).then(refill("reload_items"))
                        .then(net.minecraft.class_2170.method_9247("fault").then(net.minecraft.class_2170.method_9247("set")
                                .then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
                                        .then(net.minecraft.class_2170.method_9244("faults",
                                                        IntegerArgumentType.integer(1, 10))
                                                .executes(context -> report(context.getSource(),
                                                        GamblerService.setFaultsForTesting(
                                                                net.minecraft.class_2186.method_9315(context, "player"),
                                                                IntegerArgumentType.getInteger(context, "faults")), "fault_set"))))))
                        .then(net.minecraft.class_2170.method_9247("progress")
                                .then(playerOperation("add", GamblerService::addProgressForTesting, "progress_added"))
                                .then(playerOperation("clear", GamblerService::clearProgressForTesting, "progress_cleared")))
                        .then(playerOperation("triggerwin", GamblerService::triggerWinForTesting, "win_triggered"))
                        .then(preview("spawn_table", true, true, false))
                        .then(preview("spawn_counter", false, true, false))
                        .then(preview("remove_table", false, false, true))
                        .then(net.minecraft.class_2170.method_9247("preview")
                                .then(preview("table", true, false, false))
                                .then(preview("counter", false, true, false))
                                .then(preview("all", true, true, false))
                                .then(preview("clear", false, false, true)))
                        .then(net.minecraft.class_2170.method_9247("stealth")
                                .then(instinctPreview("enable", "stealth_enable"))
                                .then(instinctPreview("disable", "stealth_disable"))
                                .then(instinctPreview("reset", "stealth_reset")))
                        .then(net.minecraft.class_2170.method_9247("cooldown").then(net.minecraft.class_2170.method_9247("get")
                                .executes(context -> {
                                    class_3222 player = context.getSource().method_9207();
                                    GamblerWorldComponent state = GamblerWorldComponent.KEY.get(player.method_37908());
                                    // Shows the gamble cooldown rounded up the same way, next to
                                    // the bridge ability's cooldown() value, which is printed
                                    // unconverted.
                                    context.getSource().method_9226(() -> class_2561.method_43469(
                                            "anshar.gambler.debug.cooldown",
                                            state.successfulOpenings(player.method_5667()),
                                            (state.cooldownRemaining(player.method_5667()) + 19L) / 20L,
                                            AnsharBridge.require().ability(player).cooldown()), false);
                                    return 1;
                                }))
                                .then(playerOperation("reset", GamblerCommands::resetCooldown, "cooldown_reset"))
                                .then(configValue("set", "gamble_cooldown", 10, 600))
                                .then(configValue("setmax", "gamble_cooldown_max", 10, 900)))
                        .then(net.minecraft.class_2170.method_9247("config")
                                .then(net.minecraft.class_2170.method_9247("get")
                                        .executes(context -> showConfig(context.getSource())))
                                .then(net.minecraft.class_2170.method_9247("set")
                                        .then(configValue("gamble_cooldown", "gamble_cooldown", 10, 600))
                                        .then(configValue("gamble_cooldown_increase", "gamble_cooldown_increase", 0, 300))
                                        .then(configValue("gamble_cooldown_max", "gamble_cooldown_max", 10, 900))
                                        .then(configValue("need_win_round", "need_win_round", 1, 10))
                                        .then(configValue("max_fault_chances", "max_fault_chances", 1, 10)))))
                .then(net.minecraft.class_2170.method_9247("instinct")
                        .then(net.minecraft.class_2170.method_9247("gambler")
                                .then(instinctPreview("toggle", "toggle"))
                                .then(instinctPreview("reset", "reset"))
                                .then(instinctPreview("test", "test")))));
    }

    /**
     * With no argument, the operation runs on the executing player; with the player argument, it
     * runs on the named player. Either way the predicate's result goes to report under successKey.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> playerOperation(String name,
            Predicate<class_3222> operation, String successKey) {
        return net.minecraft.class_2170.method_9247(name)
                .executes(context -> report(context.getSource(),
                        operation.test(context.getSource().method_9207()), successKey))
                .then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
                        .executes(context -> report(context.getSource(),
                                operation.test(net.minecraft.class_2186.method_9315(context, "player")), successKey)));
    }

    /**
     * Runs refillItemsForTesting on the source's world; this builder is registered under two
     * names.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> refill(String name) {
        return net.minecraft.class_2170.method_9247(name).executes(context -> report(context.getSource(),
                GamblerService.refillItemsForTesting(context.getSource().method_9225()), "items_refilled"));
    }

    /**
     * The three flags pass straight to previewVisualsForTesting, and remove picks which success
     * message report shows.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> preview(String name,
            boolean table, boolean counter, boolean remove) {
        return net.minecraft.class_2170.method_9247(name).executes(context -> report(context.getSource(),
                GamblerService.previewVisualsForTesting(context.getSource().method_9207(), table, counter, remove),
                remove ? "preview_cleared" : "preview_started"));
    }

    /**
     * The mode string goes to previewInstinctForTesting unchanged, and every instinct variant
     * shares the instinct_preview success key.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> instinctPreview(String name,
            String mode) {
        return net.minecraft.class_2170.method_9247(name).executes(context -> report(context.getSource(),
                GamblerService.previewInstinctForTesting(context.getSource().method_9207(), mode), "instinct_preview"));
    }

    /**
     * The literal and setting names can differ, as when cooldown set maps to gamble_cooldown. The
     * min..max bounds are enforced by the argument type, so updateConfig only receives values in
     * that range.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<class_2168> configValue(String literal,
            String setting, int min, int max) {
        return net.minecraft.class_2170.method_9247(literal)
                .then(net.minecraft.class_2170.method_9244("value", IntegerArgumentType.integer(min, max))
                        .executes(context -> updateConfig(context.getSource(), setting,
                                IntegerArgumentType.getInteger(context, "value"))));
    }

    /**
     * Success sends the key anshar.gambler.debug.<successKey> through method_9226, and failure
     * sends the shared unavailable key through method_9213. The 1 or 0 return becomes the
     * command's result.
     */
    private static int report(class_2168 source, boolean success, String successKey) {
        if (success) {
            source.method_9226(() -> class_2561.method_43471("anshar.gambler.debug." + successKey), false);
        } else {
            source.method_9213(class_2561.method_43471("anshar.gambler.debug.unavailable"));
        }
        return success ? 1 : 0;
    }

    private static boolean assignRole(class_3222 player) {
        // Both the role and the change hook must be registered; otherwise nothing changes and
        // false is returned.
        if (AnsharRolesBridge.BUCKSHOT_GAMBLER == null || AnsharHooks.CHANGE_ROLE == null) {
            return false;
        }
        // The role change comes first, so initializeRole runs after the player holds the new role.
        AnsharHooks.changeRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER);
        GamblerService.initializeRole(player);
        return true;
    }

    private static boolean resetCooldown(class_3222 player) {
        // get() is checked before require(), so a missing bridge yields false before require is
        // reached; only players who currently hold the Buckshot Gambler role are reset.
        if (AnsharBridge.get() == null || AnsharRolesBridge.BUCKSHOT_GAMBLER == null
                || !AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER)) {
            return false;
        }
        GamblerService.resetCooldownForTesting(player);
        return true;
    }

    private static int showConfig(class_2168 source) {
        AnsharConfig.BuckshotGambler cfg = AnsharConfig.get().buckshot_gambler;
        // Prints the shared buckshot_gambler section, including enable and
        // enable_gambler_instinct, which no subcommand here can set.
        source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.config", cfg.enable,
                cfg.gamble_cooldown, cfg.gamble_cooldown_increase, cfg.gamble_cooldown_max, cfg.need_win_round,
                cfg.max_fault_chances, cfg.enable_gambler_instinct), false);
        return 1;
    }

    private static int updateConfig(class_2168 source, String setting, int value) {
        // Refuses any edit if some server world has an active gamble state or an ACTIVE bridge
        // game, so these commands cannot change settings mid-round; the bridge check is skipped
        // when no bridge exists.
        for (class_3218 world : source.method_9211().method_3738())
            if (GamblerWorldComponent.KEY.get(world).isActive()
                    || (AnsharBridge.get() != null
                            && AnsharBridge.require().world(world).gameStatus() == BridgeGameStatus.ACTIVE)) {
                source.method_9213(class_2561.method_43471("anshar.gambler.debug.config_round_active"));
                return 0;
            }
        AnsharConfig.BuckshotGambler cfg = AnsharConfig.get().buckshot_gambler;
        // Keeps gamble_cooldown at or below gamble_cooldown_max. With a max of 300, setting the
        // cooldown to 400 fails; with a cooldown of 120, setting the max to 60 fails. Other
        // settings skip this check.
        if ((setting.equals("gamble_cooldown") && value > cfg.gamble_cooldown_max)
                || (setting.equals("gamble_cooldown_max") && value < cfg.gamble_cooldown)) {
            source.method_9213(class_2561.method_43471("anshar.gambler.debug.config_range"));
            return 0;
        }
        switch (setting) {
            case "gamble_cooldown" -> cfg.gamble_cooldown = value;
            case "gamble_cooldown_increase" -> cfg.gamble_cooldown_increase = value;
            case "gamble_cooldown_max" -> cfg.gamble_cooldown_max = value;
            case "need_win_round" -> cfg.need_win_round = value;
            case "max_fault_chances" -> cfg.max_fault_chances = value;
            // Names outside the five handled cases return 0 without saving.
            default -> {
                return 0;
            }
        }
        // Saving happens only after a field is assigned, so a rejected value is never written.
        AnsharConfig.save();
        source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.config_set", setting, value), true);
        return 1;
    }
}
