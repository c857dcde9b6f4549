/*
 * Registers the server's admin commands under three roots, welbero:map, welbero:changeRole and
 * anshar, and sends each command path to a private handler. Handlers read their arguments from the
 * brigadier context and pass the work to world components (game, map variables, rooms, showdown
 * state), the config singleton, or the showdown, test, diagnostics and jujutsu services. They then
 * report back through the command source. Several paths share one handler, so the same action can
 * be reached under more than one spelling. Each handler's int is the command result, mostly 1 for
 * success and 0 for failure, with a few passing through a service's own number.
 */
package net.welbero.anshar.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.cca.MapVariablesWorldComponent;

import java.util.Set;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.Anshar;
import net.welbero.anshar.FatedRuleDiagnostics;
import net.welbero.anshar.FatedShowdownService;
import net.welbero.anshar.FatedTestService;
import net.welbero.anshar.JujutsuService;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.RoomWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2277;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import org.agmas.harpymodloader.commands.argument.RoleArgumentType;

/**
 * Static-only holder for the command tree and its handlers; it keeps no state of its own, and all
 * lasting effects go through the components, config and services it calls.
 */
public class WelberoCommand {
    /**
     * Must be called with the server's dispatcher before the commands can be used. Each root gets
     * the same permission check (level 2) through requires, so every child node below a root
     * inherits that gate.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The room argument is limited to 1 to 7 at parse time, so mapSetRoomPos never sees an
        // index outside that range, and mapMessage's loop prints exactly those seven rooms.
        dispatcher.register(class_2170.method_9247("welbero:map").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("message").executes(WelberoCommand::mapMessage))
                .then(class_2170.method_9247("setRoomPos")
                        .then(class_2170.method_9244("room", IntegerArgumentType.integer(1, 7))
                                .then(class_2170.method_9244("pos", class_2277.method_9737())
                                        .executes(WelberoCommand::mapSetRoomPos)))));
        // Role parsing uses the loader's role argument type with vanilla roles skipped; the
        // handler still checks that a game is active before applying the role.
        dispatcher.register(class_2170.method_9247("welbero:changeRole").requires(source -> source.method_9259(2))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("role", RoleArgumentType.skipVanilla())
                                .executes(WelberoCommand::setRole))));

        // Some handlers are reachable from more than one path: showdown force/reset also sit under
        // showdown jjk, bgm play/stop also sit under test bgm, and debug check_rules and test
        // showdown check both run checkRules. Changing one of these handlers changes every path
        // that uses it.
        dispatcher.register(class_2170.method_9247("anshar").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("give")
                        .then(class_2170.method_9247("gojo")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> giveRole(context, WelberoRoles.Gojo))))
                        .then(class_2170.method_9247("sukuna")
                                .then(class_2170.method_9244("player", class_2186.method_9305())
                                        .executes(context -> giveRole(context, WelberoRoles.Sukuna)))))
                .then(class_2170.method_9247("pairing")
                        .then(class_2170.method_9247("toggle").executes(WelberoCommand::togglePairing)))
                .then(class_2170.method_9247("showdown")
                        .then(class_2170.method_9247("force").executes(WelberoCommand::forceShowdown))
                        .then(class_2170.method_9247("reset").executes(WelberoCommand::resetShowdown))
                        .then(class_2170.method_9247("jjk")
                                .then(class_2170.method_9247("force").executes(WelberoCommand::forceShowdown))
                                .then(class_2170.method_9247("reset").executes(WelberoCommand::resetShowdown))
                                .then(class_2170.method_9247("fairmode")
                                        .then(class_2170.method_9247("toggle").executes(WelberoCommand::toggleFairMode)))))
                .then(class_2170.method_9247("bgm")
                        .then(class_2170.method_9247("play")
                                .then(class_2170.method_9244("bgm_id", StringArgumentType.greedyString())
                                        .executes(WelberoCommand::playBgm)))
                        .then(class_2170.method_9247("stop").executes(WelberoCommand::stopBgm)))
                .then(class_2170.method_9247("debug")
                        .then(class_2170.method_9247("status").executes(WelberoCommand::debugStatus))
                        .then(class_2170.method_9247("check_rules").executes(WelberoCommand::checkRules)))
                .then(class_2170.method_9247("test")
                        .then(class_2170.method_9247("showdown")
                                .then(class_2170.method_9247("start")
                                        .then(class_2170.method_9244("player1", class_2186.method_9305())
                                                .then(class_2170.method_9244("player2", class_2186.method_9305())
                                                        .executes(WelberoCommand::testStart))))
                                .then(class_2170.method_9247("end").executes(WelberoCommand::testEnd))
                                .then(class_2170.method_9247("pairing").executes(WelberoCommand::testPairing))
                                .then(class_2170.method_9247("status").executes(WelberoCommand::testStatus))
                                .then(class_2170.method_9247("check").executes(WelberoCommand::checkRules))
                                .then(class_2170.method_9247("stats").executes(WelberoCommand::testStats))
                                .then(class_2170.method_9247("third_join")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(WelberoCommand::testThirdJoin)))
                                .then(class_2170.method_9247("domain_clash").executes(WelberoCommand::testDomainClash))
                                .then(class_2170.method_9247("disconnect")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(WelberoCommand::testDisconnect)))
                                .then(class_2170.method_9247("full_reset").executes(WelberoCommand::testFullReset)))
                        .then(class_2170.method_9247("jjk")
                                .then(class_2170.method_9247("switch").executes(WelberoCommand::testJjkSwitch))
                                .then(class_2170.method_9247("revert").executes(WelberoCommand::testJjkRevert))
                                .then(class_2170.method_9247("status").executes(WelberoCommand::testJjkStatus)))
                        .then(class_2170.method_9247("bgm")
                                .then(class_2170.method_9247("play")
                                        .then(class_2170.method_9244("bgm_id", StringArgumentType.greedyString())
                                                .executes(WelberoCommand::playBgm)))
                                .then(class_2170.method_9247("stop").executes(WelberoCommand::stopBgm))
                                .then(class_2170.method_9247("variation")
                                        .then(class_2170.method_9244("phase", StringArgumentType.word())
                                                .suggests((context, builder) -> class_2172.method_9253(new String[]{"intro", "main", "climax", "end"}, builder))
                                                .executes(WelberoCommand::testBgmVariation))))
                        .then(class_2170.method_9247("disc")
                                .then(class_2170.method_9247("give")
                                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                                .executes(WelberoCommand::testDiscGive))))
                        .then(class_2170.method_9247("snapshot")
                                .then(class_2170.method_9247("save").executes(WelberoCommand::testSnapshotSave))
                                .then(class_2170.method_9247("load").executes(WelberoCommand::testSnapshotLoad)))));
    }

    /**
     * Shared by the give gojo and give sukuna paths, which differ only in the role passed in; the
     * player lookup throws a syntax exception if the selector matches no single player, and the
     * role is then not changed.
     */
    private static int giveRole(CommandContext<class_2168> context, Role role) throws CommandSyntaxException {
        var target = class_2186.method_9315(context, "player");
        Anshar.changeRole(target, role);
        // The feedback goes only to the caller (false), naming the role identifier and the
        // target's display name.
        context.getSource().method_9226(() -> class_2561.method_43470("Assigned " + role.identifier() + " to " + target.method_5477().getString()), false);
        return 1;
    }

    /**
     * Flips the fated-pairing flag in the live config and saves it to disk before reporting, so
     * the new value survives a restart even if feedback fails.
     */
    private static int togglePairing(CommandContext<class_2168> context) {
        AnsharConfig config = AnsharConfig.get();
        config.fated_mechanics.enable_fated_pairing = !config.fated_mechanics.enable_fated_pairing;
        AnsharConfig.save();
        // Passing true also broadcasts the change to other operators, unlike the private feedback
        // used by the test commands.
        context.getSource().method_9226(() -> class_2561.method_43470("Fated pairing: " + config.fated_mechanics.enable_fated_pairing), true);
        // The result encodes the new state, not success: enabling returns 1 and disabling returns
        // 0, even though both toggles succeeded.
        return config.fated_mechanics.enable_fated_pairing ? 1 : 0;
    }

    /**
     * Same toggle-save-broadcast pattern as togglePairing, applied to the ProjectJJK fair-mode
     * flag; again the result is 1 when the flag is now on and 0 when off.
     */
    private static int toggleFairMode(CommandContext<class_2168> context) {
        AnsharConfig config = AnsharConfig.get();
        config.projectjjk_linkage.jjk_showdown_fair_mode = !config.projectjjk_linkage.jjk_showdown_fair_mode;
        AnsharConfig.save();
        context.getSource().method_9226(() -> class_2561.method_43470("ProjectJJK fair mode: " + config.projectjjk_linkage.jjk_showdown_fair_mode), true);
        return config.projectjjk_linkage.jjk_showdown_fair_mode ? 1 : 0;
    }

    /**
     * Finds the Gojo and Sukuna holders among online players and asks the showdown service to
     * start with them.
     */
    private static int forceShowdown(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        GameWorldComponent game = GameWorldComponent.KEY.get(source.method_9225());
        // findFirst takes the first matching player in list order if several hold the role, and
        // orElse(null) passes null when nobody online has it. The service's boolean then decides
        // which message is shown.
        var gojo = source.method_9211().method_3760().method_14571().stream().filter(player -> game.isRole(player, WelberoRoles.Gojo)).findFirst().orElse(null);
        var sukuna = source.method_9211().method_3760().method_14571().stream().filter(player -> game.isRole(player, WelberoRoles.Sukuna)).findFirst().orElse(null);
        boolean started = FatedShowdownService.begin(source.method_9225(), gojo, sukuna, true);
        if (!started) {
            source.method_9213(class_2561.method_43470("Could not start: both Gojo and Sukuna must be online and no showdown may already be active."));
        } else {
            source.method_9226(() -> class_2561.method_43470("Fated showdown started."), true);
        }
        return started ? 1 : 0;
    }

    /**
     * Stops any showdown with the "admin_reset" reason and always reports success, whatever the
     * state was before.
     */
    private static int resetShowdown(CommandContext<class_2168> context) {
        FatedShowdownService.stop(context.getSource().method_9225(), true, "admin_reset");
        context.getSource().method_9226(() -> class_2561.method_43470("Fated showdown reset."), true);
        return 1;
    }

    /**
     * The sound id is namespace:path, or a bare path in the anshar namespace. A null id means the
     * text did not parse, and nothing is played.
     */
    private static int playBgm(CommandContext<class_2168> context) {
        // Greedy string, so the rest of the command line, spaces included, becomes the id text.
        String text = StringArgumentType.getString(context, "bgm_id");
        // Text without a colon gets the mod id prefixed, so "theme" becomes the mod's namespace
        // plus ":theme". Text with a colon is parsed as given, so "a:b:c" is passed through
        // unchanged, fails to parse and takes the null branch.
        class_2960 id = class_2960.method_12829(text.contains(":") ? text : Anshar.MOD_ID + ":" + text);
        if (id == null) {
            context.getSource().method_9213(class_2561.method_43470("Invalid sound id."));
            return 0;
        }
        // Preview is server-wide: it gets the server, not the world or a chosen player.
        FatedShowdownService.previewBgm(context.getSource().method_9211(), id);
        return 1;
    }

    /**
     * Always returns 1; nothing is checked about whether a track was playing.
     */
    private static int stopBgm(CommandContext<class_2168> context) {
        FatedShowdownService.stopBgm(context.getSource().method_9211());
        return 1;
    }

    /**
     * Reads the showdown world component and prints its flags and both stored participants in one
     * line to the caller only.
     */
    private static int debugStatus(CommandContext<class_2168> context) {
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(context.getSource().method_9225());
        context.getSource().method_9226(() -> class_2561.method_43470("pairing=" + state.isFatedPairingActive()
                + ", showdown=" + state.isFatedShowdownActive()
                + ", test_mode=" + state.isTestMode()
                + ", jjk=" + state.isJjkLinkageActive()
                + ", gojo=" + state.getGojo() + ", sukuna=" + state.getSukuna()), false);
        return 1;
    }

    /**
     * Detail lines are always printed first; error lines are printed only when the report is
     * invalid, and otherwise one pass line follows the details.
     */
    private static int checkRules(CommandContext<class_2168> context) {
        FatedRuleDiagnostics.Report report = FatedRuleDiagnostics.inspect(context.getSource().method_9211());
        for (String detail : report.details()) {
            feedback(context, "[INFO] " + detail);
        }
        if (report.valid()) {
            feedback(context, "Rule assertions passed.");
        } else {
            for (String error : report.errors()) {
                feedback(context, "[ERROR] " + error);
            }
        }
        // Returns 1 for a valid report and 0 otherwise, so other commands can branch on the
        // result.
        return report.valid() ? 1 : 0;
    }

    /**
     * Both players are resolved before the service is called; if either selector fails, the
     * exception aborts the command and nothing starts.
     */
    private static int testStart(CommandContext<class_2168> context) throws CommandSyntaxException {
        boolean result = FatedTestService.start(context.getSource().method_9225(),
                class_2186.method_9315(context, "player1"),
                class_2186.method_9315(context, "player2"));
        feedback(context, result ? "Test showdown started." : "Could not start test showdown.");
        return result ? 1 : 0;
    }

    /**
     * Always reports success and returns 1; any result of the end call is not inspected.
     */
    private static int testEnd(CommandContext<class_2168> context) {
        FatedTestService.end(context.getSource().method_9225());
        feedback(context, "Test showdown ended and residual state cleared.");
        return 1;
    }

    /**
     * Prints the raw boolean from the pairing test and returns it as 1 or 0.
     */
    private static int testPairing(CommandContext<class_2168> context) {
        boolean result = FatedTestService.pairing(context.getSource().method_9225());
        feedback(context, "Pairing result: " + result);
        return result ? 1 : 0;
    }

    /**
     * Status and stats are both lists of lines from the test service, each sent as its own
     * feedback message.
     */
    private static int testStatus(CommandContext<class_2168> context) {
        FatedTestService.status(context.getSource().method_9225()).forEach(line -> feedback(context, line));
        return 1;
    }

    private static int testStats(CommandContext<class_2168> context) {
        FatedTestService.stats(context.getSource().method_9225()).forEach(line -> feedback(context, line));
        return 1;
    }

    /**
     * Runs the third-join interruption test with the given player as the newcomer; the boolean
     * result is echoed and returned as 1 or 0.
     */
    private static int testThirdJoin(CommandContext<class_2168> context) throws CommandSyntaxException {
        boolean result = FatedTestService.simulateThirdJoin(context.getSource().method_9225(), class_2186.method_9315(context, "player"));
        feedback(context, "Third-join interruption: " + result);
        return result ? 1 : 0;
    }

    /**
     * Same shape as testThirdJoin, but runs the disconnect interruption test for the given player.
     */
    private static int testDisconnect(CommandContext<class_2168> context) throws CommandSyntaxException {
        boolean result = FatedTestService.simulateDisconnect(context.getSource().method_9225(), class_2186.method_9315(context, "player"));
        feedback(context, "Disconnect interruption: " + result);
        return result ? 1 : 0;
    }

    /**
     * Domain clash goes through the jujutsu service rather than the test service, and needs only
     * the world.
     */
    private static int testDomainClash(CommandContext<class_2168> context) {
        boolean result = JujutsuService.forceDomainClash(context.getSource().method_9225());
        feedback(context, "Domain clash simulation: " + result);
        return result ? 1 : 0;
    }

    /**
     * The feedback says "queued", so a true result reports that the switch was accepted, not that
     * it has finished.
     */
    private static int testJjkSwitch(CommandContext<class_2168> context) {
        boolean result = FatedTestService.forceJjk(context.getSource().method_9225());
        feedback(context, "ProjectJJK switch queued: " + result);
        return result ? 1 : 0;
    }

    /**
     * Revert is unconditional here and always returns 1.
     */
    private static int testJjkRevert(CommandContext<class_2168> context) {
        FatedTestService.revertJjk(context.getSource().method_9225());
        feedback(context, "ProjectJJK state reverted.");
        return 1;
    }

    private static int testJjkStatus(CommandContext<class_2168> context) {
        FatedTestService.jjkStatus(context.getSource().method_9225()).forEach(line -> feedback(context, line));
        return 1;
    }

    /**
     * The phase argument is a single word. The suggestions are only hints, so any word can be
     * typed; the Set check below is what rejects others.
     */
    private static int testBgmVariation(CommandContext<class_2168> context) {
        String phase = StringArgumentType.getString(context, "phase");
        // This set must match the suggestion list in register. For example, "outro" is rejected
        // here with an error and a result of 0, and no phase is set.
        if (!Set.of("intro", "main", "climax", "end").contains(phase)) {
            context.getSource().method_9213(class_2561.method_43470("Phase must be intro, main, climax or end."));
            return 0;
        }
        // Like the other bgm calls, the phase change applies to the whole server.
        FatedShowdownService.setBgmPhase(context.getSource().method_9211(), phase);
        feedback(context, "BGM phase: " + phase);
        return 1;
    }

    /**
     * Unlike most handlers, the command result is the disc service's own int, passed through
     * unchanged and also printed.
     */
    private static int testDiscGive(CommandContext<class_2168> context) throws CommandSyntaxException {
        int result = FatedTestService.giveDisc(class_2186.method_9315(context, "player"));
        feedback(context, "Disc delivery result: " + result);
        return result;
    }

    /**
     * Always returns 1 after the full reset; the service's outcome is not checked.
     */
    private static int testFullReset(CommandContext<class_2168> context) {
        FatedTestService.fullReset(context.getSource().method_9225());
        feedback(context, "Fated systems fully reset.");
        return 1;
    }

    /**
     * The player count from the snapshot save is printed to the caller.
     */
    private static int testSnapshotSave(CommandContext<class_2168> context) {
        int count = FatedTestService.saveSnapshot(context.getSource().method_9225());
        feedback(context, "Saved test snapshot for " + count + " players.");
        // Adding one keeps the result above zero even when no players were saved. For example, 0
        // players gives 1 and 3 players gives 4.
        return count + 1;
    }

    /**
     * Loading reports false when no snapshot exists, which becomes the "not available" message and
     * a result of 0.
     */
    private static int testSnapshotLoad(CommandContext<class_2168> context) {
        boolean result = FatedTestService.loadSnapshot(context.getSource().method_9225());
        feedback(context, result ? "Test snapshot restored." : "No test snapshot is available.");
        return result ? 1 : 0;
    }

    /**
     * Sends a literal message to the caller only (false), without broadcasting to other operators;
     * most of the test handlers report through here.
     */
    private static void feedback(CommandContext<class_2168> context, String message) {
        context.getSource().method_9226(() -> class_2561.method_43470(message), false);
    }

    /**
     * Role changes are applied only while the game status is ACTIVE; in any other state the
     * command still returns 1.
     */
    private static int setRole(CommandContext<class_2168> context) throws CommandSyntaxException {
        var game = GameWorldComponent.KEY.get(context.getSource().method_9225());
        if (game.getGameStatus() == GameWorldComponent.GameStatus.ACTIVE) {
            // The player and role are read only inside the active branch, so a bad selector raises
            // an error only while a game is running.
            var target = class_2186.method_9315(context, "player");
            var role = RoleArgumentType.getRole(context, "role");
            Anshar.changeRole(target, role);
        } else {
            // The entity check matters because a source with no entity, such as the console,
            // cannot receive a direct message, so it gets no reply here.
            if (context.getSource().method_9228() != null) {
                context.getSource().method_9228().method_43496(class_2561.method_43470("Game is not active"));
            }
        }
        return 1;
    }

    /**
     * Stores the parsed position for the chosen room in the world's room component, replacing any
     * earlier value for that index.
     */
    private static int mapSetRoomPos(CommandContext<class_2168> ctx) {
        int roomIndex = IntegerArgumentType.getInteger(ctx, "room");
        class_243 pos = class_2277.method_9736(ctx, "pos");

        RoomWorldComponent rooms = RoomWorldComponent.KEY.get(ctx.getSource().method_9225());
        rooms.setRoom(roomIndex, pos);

        if (ctx.getSource().method_9228() != null) {
            // The confirmation is sent only to an entity source, so a console caller sees nothing.
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Set room " + roomIndex + " pos to :" + pos));
        }
        return 1;
    }

    /**
     * Prints the map variables and all room positions, but only to a caller that is an entity;
     * from the console it does nothing and still returns 1.
     */
    private static int mapMessage(CommandContext<class_2168> ctx) {
        MapVariablesWorldComponent mapVariablesWorldComponent = MapVariablesWorldComponent.KEY.get(ctx.getSource().method_9225());
        RoomWorldComponent rooms = RoomWorldComponent.KEY.get(ctx.getSource().method_9225());
        if (ctx.getSource().method_9228() != null) {
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Spawn pos: " + mapVariablesWorldComponent.getSpawnPos()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Spectator spawn pos: " + mapVariablesWorldComponent.getSpectatorSpawnPos()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Ready area: " + mapVariablesWorldComponent.getReadyArea()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Reset template area: " + mapVariablesWorldComponent.getResetTemplateArea()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Reset paste offset: " + mapVariablesWorldComponent.getResetPasteOffset()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Play area: " + mapVariablesWorldComponent.getPlayArea()));
            ctx.getSource().method_9228().method_43496(class_2561.method_43470("Play area offset: " + mapVariablesWorldComponent.getPlayAreaOffset()));
            // Runs i from 1 to 7, matching the 1 to 7 range that setRoomPos accepts, so every room
            // that can be set is listed, including rooms never set.
            for (int i = 1; i < 8; i++) {
                ctx.getSource().method_9228().method_43496(class_2561.method_43470("Room" + i + " Pos: " + rooms.getRoom(i)));
            }
        }
        return 1;
    }

}
