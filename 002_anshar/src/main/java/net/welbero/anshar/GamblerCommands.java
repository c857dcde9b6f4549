/*
 * Registers the operator-only /anshar debug command tree for the gambler role and routes each leaf
 * to GamblerService, the bridges or the shared config. Small builder helpers create the repeated
 * shapes: an operation on yourself or a named player, preview toggles, instinct previews and
 * bounded config values. Each leaf passes its boolean outcome to report, which turns it into
 * feedback or an error and a 1 or 0 command result. Config edits go through updateConfig, which
 * refuses changes while any world has a round running, keeps the base cooldown no higher than its
 * maximum, and then saves.
 */
package net.welbero.anshar;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Predicate;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class GamblerCommands {
    private GamblerCommands() {
    }

    /**
     * The whole tree is built in one dispatcher call, and the permission-level-2 requirement on
     * the root applies to every subcommand below it. Some paths are aliases for the same code,
     * such as refill_items and reload_items, or spawn_counter and preview counter. start counts
     * any non-negative result from GamblerService.start as success.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("anshar")
                .requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("role")
                        .then(class_2170.method_9247("set")
                                .then(playerOperation("gambler", GamblerCommands::assignRole, "role_set"))))
                .then(class_2170.method_9247("gamble")
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    // status and cooldown get read the executor as a player, so
                                    // they fail when run from a non-player source.
                                    class_2168 source = context.getSource();
                                    class_3222 player = source.method_9207();
                                    GamblerWorldComponent state = GamblerWorldComponent.KEY.get(source.method_9225());
                                    // The cooldown is kept in ticks and shown in whole seconds
                                    // rounded up: 21 ticks gives (21 + 19) / 20 = 2, 20 ticks
                                    // gives 1, and 0 stays 0.
                                    source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.status",
                                            state.isActive(), state.progress(player.method_5667()),
                                            state.requiredWins(), state.successfulOpenings(player.method_5667()),
                                            (state.cooldownRemaining(player.method_5667()) + 19L) / 20L), false);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("start")
                                .then(class_2170.method_9244("target", class_2186.method_9305())
                                        .executes(context -> report(context.getSource(), GamblerService.start(
                                                context.getSource().method_9207(),
                                                class_2186.method_9315(context, "target").method_5667()) >= 0, "started"))))
                        .then(class_2170.method_9247("end")
                                .executes(context -> {
                                    // end and clear_all act only on the executor's own world and
                                    // report success whatever the service call did.
                                    GamblerService.endForTesting(context.getSource().method_9225());
                                    return report(context.getSource(), true, "ended");
                                }))
                        .then(class_2170.method_9247("clear_all")
                                .executes(context -> {
                                    GamblerService.clearForTesting(context.getSource().method_9225());
                                    return report(context.getSource(), true, "cleared");
                                }))
                        .then(refill("refill_items"))
                        .then(refill("reload_items"))
                        .then(class_2170.method_9247("fault")
                                .then(class_2170.method_9247("set")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .then(class_2170.method_9244("faults", IntegerArgumentType.integer(1, 10))
                                                        .executes(context -> report(context.getSource(),
                                                                GamblerService.setFaultsForTesting(
                                                                        class_2186.method_9315(context, "player"),
                                                                        IntegerArgumentType.getInteger(context, "faults")),
                                                                "fault_set"))))))
                        .then(class_2170.method_9247("progress")
                                .then(playerOperation("add", GamblerService::addProgressForTesting, "progress_added"))
                                .then(playerOperation("clear", GamblerService::clearProgressForTesting,
                                        "progress_cleared")))
                        .then(playerOperation("triggerwin", GamblerService::triggerWinForTesting, "win_triggered"))
                        .then(preview("spawn_table", true, true, false))
                        .then(preview("spawn_counter", false, true, false))
                        .then(preview("remove_table", false, false, true))
                        .then(class_2170.method_9247("preview")
                                .then(preview("table", true, false, false))
                                .then(preview("counter", false, true, false))
                                .then(preview("all", true, true, false))
                                .then(preview("clear", false, false, true)))
                        .then(class_2170.method_9247("stealth")
                                .then(instinctPreview("enable", "stealth_enable"))
                                .then(instinctPreview("disable", "stealth_disable"))
                                .then(instinctPreview("reset", "stealth_reset")))
                        .then(class_2170.method_9247("cooldown")
                                .then(class_2170.method_9247("get")
                                        .executes(context -> {
                                            // Unlike status, this reads state from the player's
                                            // own world and also shows the bridge's ability
                                            // cooldown exactly as stored, with no conversion to
                                            // seconds.
                                            class_3222 player = context.getSource().method_9207();
                                            GamblerWorldComponent state = GamblerWorldComponent.KEY.get(player.method_37908());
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
                        .then(class_2170.method_9247("config")
                                .then(class_2170.method_9247("get")
                                        .executes(context -> showConfig(context.getSource())))
                                .then(class_2170.method_9247("set")
                                        .then(configValue("gamble_cooldown", "gamble_cooldown", 10, 600))
                                        .then(configValue("gamble_cooldown_increase", "gamble_cooldown_increase", 0, 300))
                                        .then(configValue("gamble_cooldown_max", "gamble_cooldown_max", 10, 900))
                                        .then(configValue("need_win_round", "need_win_round", 1, 10))
                                        .then(configValue("max_fault_chances", "max_fault_chances", 1, 10)))))
                .then(class_2170.method_9247("instinct")
                        .then(class_2170.method_9247("gambler")
                                .then(instinctPreview("toggle", "toggle"))
                                .then(instinctPreview("reset", "reset"))
                                .then(instinctPreview("test", "test")))));
    }

    /**
     * With no argument the operation runs on the executing player, and with the optional player
     * argument it runs on the named player. The predicate's result becomes the success flag passed
     * to report.
     */
    private static LiteralArgumentBuilder<class_2168> playerOperation(String name, Predicate<class_3222> operation,
                                                                      String successKey) {
        return class_2170.method_9247(name)
                .executes(context -> report(context.getSource(), operation.test(context.getSource().method_9207()), successKey))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(context -> report(context.getSource(),
                                operation.test(class_2186.method_9315(context, "player")), successKey)));
    }

    /**
     * Refills items in the executor's world, and is registered under two literal names that behave
     * the same.
     */
    private static LiteralArgumentBuilder<class_2168> refill(String name) {
        return class_2170.method_9247(name)
                .executes(context -> report(context.getSource(),
                        GamblerService.refillItemsForTesting(context.getSource().method_9225()), "items_refilled"));
    }

    /**
     * The flags choose what previewVisualsForTesting shows: the table, the counter, both, or
     * removal when remove is true. Removal also switches the success message to preview_cleared.
     */
    private static LiteralArgumentBuilder<class_2168> preview(String name, boolean table, boolean counter,
                                                              boolean remove) {
        return class_2170.method_9247(name)
                .executes(context -> report(context.getSource(), GamblerService.previewVisualsForTesting(
                        context.getSource().method_9207(), table, counter, remove),
                        remove ? "preview_cleared" : "preview_started"));
    }

    /**
     * mode is passed straight to previewInstinctForTesting, and every mode reports under the same
     * instinct_preview key.
     */
    private static LiteralArgumentBuilder<class_2168> instinctPreview(String name, String mode) {
        return class_2170.method_9247(name)
                .executes(context -> report(context.getSource(), GamblerService.previewInstinctForTesting(
                        context.getSource().method_9207(), mode), "instinct_preview"));
    }

    /**
     * The integer argument parser enforces min and max, so updateConfig only sees in-range values.
     * The literal and the config key can differ, as with cooldown set, which writes
     * gamble_cooldown.
     */
    private static LiteralArgumentBuilder<class_2168> configValue(String literal, String setting, int min, int max) {
        return class_2170.method_9247(literal)
                .then(class_2170.method_9244("value", IntegerArgumentType.integer(min, max))
                        .executes(context -> updateConfig(context.getSource(), setting,
                                IntegerArgumentType.getInteger(context, "value"))));
    }

    /**
     * The returned 1 or 0 is the command's result count. Success messages are not broadcast to
     * other operators, while every failure uses the one generic unavailable error whatever
     * successKey was given.
     */
    private static int report(class_2168 source, boolean success, String successKey) {
        if (success) {
            source.method_9226(() -> class_2561.method_43471("anshar.gambler.debug." + successKey), false);
        } else {
            source.method_9213(class_2561.method_43471("anshar.gambler.debug.unavailable"));
        }
        return success ? 1 : 0;
    }

    /**
     * Returns false and changes nothing when the gambler role or the role-change hook is unset;
     * otherwise initializeRole runs only after the role has been changed.
     */
    private static boolean assignRole(class_3222 player) {
        if (AnsharRolesBridge.BUCKSHOT_GAMBLER == null || AnsharHooks.CHANGE_ROLE == null) return false;
        AnsharHooks.changeRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER);
        GamblerService.initializeRole(player);
        return true;
    }

    private static boolean resetCooldown(class_3222 player) {
        // The get null check comes first, so require is reached only when a bridge exists. The
        // cooldown is reset only for a player who currently holds the gambler role.
        if (AnsharBridge.get() == null || AnsharRolesBridge.BUCKSHOT_GAMBLER == null
                || !AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER)) return false;
        GamblerService.resetCooldownForTesting(player);
        return true;
    }

    /**
     * Sends the seven gambler settings as positional arguments of one translation key, in a fixed
     * order.
     */
    private static int showConfig(class_2168 source) {
        var cfg = AnsharConfig.get().buckshot_gambler;
        source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.config",
                cfg.enable,
                cfg.gamble_cooldown,
                cfg.gamble_cooldown_increase,
                cfg.gamble_cooldown_max,
                cfg.need_win_round,
                cfg.max_fault_chances,
                cfg.enable_gambler_instinct), false);
        return 1;
    }

    /**
     * Scans every loaded world and refuses any change while a gamble round is active there or,
     * when a bridge is loaded, that world's game is active. Because && binds tighter than ||, the
     * bridge null check and the game status are tested as one pair.
     */
    private static int updateConfig(class_2168 source, String setting, int value) {
        for (class_3218 world : source.method_9211().method_3738()) {
            if (GamblerWorldComponent.KEY.get(world).isActive()
                    || AnsharBridge.get() != null
                    && AnsharBridge.require().world(world).gameStatus() == BridgeGameStatus.ACTIVE) {
                source.method_9213(class_2561.method_43471("anshar.gambler.debug.config_round_active"));
                return 0;
            }
        }
        var cfg = AnsharConfig.get().buckshot_gambler;
        // Keeps gamble_cooldown at or below gamble_cooldown_max. With the max at 300, setting the
        // cooldown to 400 is rejected, and with the cooldown at 120, setting the max to 60 is
        // rejected. Other settings skip this check.
        if (setting.equals("gamble_cooldown") && value > cfg.gamble_cooldown_max
                || setting.equals("gamble_cooldown_max") && value < cfg.gamble_cooldown) {
            source.method_9213(class_2561.method_43471("anshar.gambler.debug.config_range"));
            return 0;
        }
        // Fields change only after both checks pass, and an unknown setting returns 0 without
        // saving.
        switch (setting) {
            case "gamble_cooldown" -> cfg.gamble_cooldown = value;
            case "gamble_cooldown_increase" -> cfg.gamble_cooldown_increase = value;
            case "gamble_cooldown_max" -> cfg.gamble_cooldown_max = value;
            case "need_win_round" -> cfg.need_win_round = value;
            case "max_fault_chances" -> cfg.max_fault_chances = value;
            default -> {
                return 0;
            }
        }
        // Persists through AnsharConfig.save, then reports the change with broadcast on so other
        // operators see it too.
        AnsharConfig.save();
        source.method_9226(() -> class_2561.method_43469("anshar.gambler.debug.config_set", setting, value), true);
        return 1;
    }
}
