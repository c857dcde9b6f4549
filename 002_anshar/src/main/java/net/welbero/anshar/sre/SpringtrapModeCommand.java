/*
 * Registers the /anshar command tree and implements its handlers. The give branch assigns the
 * Springtrap, Gojo or Sukuna role to a chosen player. The springtrap_mode and fated_showdown
 * branches start a special game mode with an optional length in minutes. The debug branch reports
 * game status or runs integration checks, and each handler returns 1 on success and 0 when it
 * refuses or finds problems.
 */
package net.welbero.anshar.sre;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.game.GameUtils;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class SpringtrapModeCommand {
	private SpringtrapModeCommand() {
	}

	public static void register(CommandDispatcher<class_2168> dispatcher) {
		// The whole tree requires source.method_9259(2). Each mode literal given without an
		// argument passes -1 as a marker for the mode's default length, while the minutes argument
		// rejects values below 1.
		dispatcher.register((LiteralArgumentBuilder<class_2168>) class_2170.method_9247("anshar")
				.requires(source -> source.method_9259(2))
				.then(class_2170.method_9247("give")
						.then(class_2170.method_9247("springtrap")
								.then(class_2170.method_9244("player", class_2186.method_9305())
										.executes(context -> giveRole(context, AnsharRolesBridge.SPRINGTRAP))))
						.then(class_2170.method_9247("gojo")
								.then(class_2170.method_9244("player", class_2186.method_9305())
										.executes(context -> giveRole(context, AnsharRolesBridge.GOJO))))
						.then(class_2170.method_9247("sukuna")
								.then(class_2170.method_9244("player", class_2186.method_9305())
										.executes(context -> giveRole(context, AnsharRolesBridge.SUKUNA)))))
				.then(class_2170.method_9247("springtrap_mode")
						.executes(context -> start(context, SreSpecialGameModes.SPRINGTRAP, -1))
						.then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1))
								.executes(context -> start(context, SreSpecialGameModes.SPRINGTRAP, IntegerArgumentType.getInteger(context, "minutes")))))
				.then(class_2170.method_9247("fated_showdown")
						.executes(context -> start(context, SreSpecialGameModes.FATED, -1))
						.then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1))
								.executes(context -> start(context, SreSpecialGameModes.FATED, IntegerArgumentType.getInteger(context, "minutes")))))
				.then(class_2170.method_9247("debug")
						.then(class_2170.method_9247("status")
								.executes(SpringtrapModeCommand::debugStatus))
						.then(class_2170.method_9247("sre")
								.executes(SpringtrapModeCommand::debugIntegration))));
	}

	/**
	 * Resolves the player argument, switches the role through AnsharHooks, and echoes the assigned
	 * role id and the player's name back to the sender.
	 */
	private static int giveRole(CommandContext<class_2168> context, BridgeRole role) throws CommandSyntaxException {
		class_3222 player = class_2186.method_9315(context, "player");
		AnsharHooks.changeRole(player, role);
		context.getSource().method_9226(() -> class_2561.method_43470("Assigned " + role.id() + " to " + player.method_5477().getString()), false);
		return 1;
	}

	/**
	 * Reports the game status of the world the command was run in.
	 */
	private static int debugStatus(CommandContext<class_2168> context) {
		BridgeWorld game = AnsharBridge.require().world(context.getSource().method_9225());
		context.getSource().method_9226(() -> class_2561.method_43470("Game status: " + game.gameStatus()), false);
		return 1;
	}

	private static int debugIntegration(CommandContext<class_2168> context) {
		// Starts from the config diagnostics and adds one line for every C2S receiver reported
		// missing.
		List<String> issues = new ArrayList<>(SreConfigApplier.diagnose());
		for (class_2960 receiver : SreNetworking.missingReceivers()) {
			issues.add("missing C2S receiver: " + receiver);
		}
		// The success message is sent only when no issue was found; otherwise each issue goes back
		// as a separate error line and the command returns 0.
		if (issues.isEmpty()) {
			context.getSource().method_9226(() -> class_2561.method_43470(
					"SRE integration checks passed: role caps, native skills, Rem cooldown, C2S receivers"), false);
			return 1;
		}
		issues.forEach(issue -> context.getSource().method_9213(class_2561.method_43470(issue)));
		return 0;
	}

	private static int start(CommandContext<class_2168> context, GameMode mode, int minutes) {
		class_2168 source = context.getSource();
		class_3218 world = source.method_9225();
		// Refuses while the world's status is anything other than INACTIVE; isStartingGame is
		// checked as well, so a request made while a game is starting is refused too.
		if (GameUtils.isStartingGame || AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.INACTIVE) {
			source.method_9213(class_2561.method_43471("game.anshar_sre.running"));
			return 0;
		}
		// A non-null reason from SreSpecialGameModes means the mode cannot run in this world, and
		// that reason is shown as the error.
		class_2561 reason = SreSpecialGameModes.unavailableReason(world, mode);
		if (reason != null) {
			source.method_9213(reason);
			return 0;
		}
		// A length of -1 from the bare literal becomes mode.defaultStartTime, while fated_showdown
		// 5 starts the mode with 5.
		GameUtils.startGame(world, mode, minutes < 0 ? mode.defaultStartTime : minutes);
		source.method_9226(() -> class_2561.method_43469("game.anshar_sre.start_requested", mode.getName()), true);
		return 1;
	}
}
