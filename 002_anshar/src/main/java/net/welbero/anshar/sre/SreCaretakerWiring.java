/*
 * Wires the caretaker role into the game only when the waygetter mod is loaded. install registers
 * the role, caps it by the service's effective weight, and hooks server tick, item use and block
 * use into TattletailCaretakerService. The role-assigned, role-removed and winner hooks each
 * return early without waygetter and otherwise forward to the service.
 */
package net.welbero.anshar.sre;

import java.util.List;

import net.welbero.anshar.TattletailCaretakerService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRoleSpecs;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.sre.SREBridge;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1799;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Caretaker role hooks; the role callbacks only run when Waygetter is loaded.
 */
public final class SreCaretakerWiring {
	private SreCaretakerWiring() {
	}

	/**
	 * Each public entry point checks this before touching caretaker code, so the service is
	 * reached only when waygetter is present.
	 */
	private static boolean waygetterPresent() {
		return FabricLoader.getInstance().isModLoaded("waygetter");
	}

	public static void install(SREBridge sre) {
		if (waygetterPresent()) {
			installWithWaygetter(sre);
		}
	}

	private static void installWithWaygetter(SREBridge sre) {
		BridgeRole caretaker = sre.registerRole(AnsharRoleSpecs.TATTLETAIL_CARETAKER);
		// With an effective weight of 3 the maximum is set to 1; with a weight of 0 or less it is
		// set to 0.
		sre.setRoleMaximum(caretaker, TattletailCaretakerService.getEffectiveWeight() > 0 ? 1 : 0);
		registerEvents();
	}

	/**
	 * The tick, feed-item and block use; the wathe start (with Waygetter) registers them too.
	 */
	public static void registerEvents() {
		ServerTickEvents.END_SERVER_TICK.register(server -> TattletailCaretakerService.tickServer(server));
		UseItemCallback.EVENT.register((player, world, hand) -> {
			// Feed handling runs only when the role is available and the player holds the
			// caretaker role in this world.
			if (TattletailCaretakerService.isRoleAvailable()) {
				if (AnsharBridge.require().world(world).isRole(player, AnsharRolesBridge.TATTLETAIL_CARETAKER)) {
					class_1271<class_1799> feedResult = TattletailCaretakerService.handleCaretakerFeedUse(player, world, hand);
					// A feed result other than class_1269.field_5811 ends the use there; otherwise
					// the service is told of a caretaker item use and handling falls through.
					if (feedResult.method_5467() != class_1269.field_5811) {
						return feedResult;
					}
					TattletailCaretakerService.onCaretakerItemUse(world);
				}
			}
			// Every other case returns the result built by class_1271.method_22430 from the stack
			// in the used hand.
			return class_1271.method_22430(player.method_5998(hand));
		});
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) ->
				TattletailCaretakerService.handleCaretakerBlockUse(player, world, hand, hitResult));
	}

	public static void handleRoleAssigned(class_3222 player, BridgeRole role) {
		if (!waygetterPresent()) {
			return;
		}
		handleRoleAssignedWithWaygetter(player, role);
	}

	private static void handleRoleAssignedWithWaygetter(class_3222 player, BridgeRole role) {
		if (role == AnsharRolesBridge.TATTLETAIL_CARETAKER) {
			TattletailCaretakerService.initializeRole(player);
		}
	}

	public static void handleRoleRemoved(class_3222 player, BridgeRole role) {
		if (!waygetterPresent()) {
			return;
		}
		handleRoleRemovedWithWaygetter(player, role);
	}

	private static void handleRoleRemovedWithWaygetter(class_3222 player, BridgeRole role) {
		if (role == AnsharRolesBridge.TATTLETAIL_CARETAKER) {
			// onRoleLost runs only if the player no longer holds the caretaker role after the
			// removal, so a removal that leaves the role in place does not trigger it.
			if (!AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.TATTLETAIL_CARETAKER)) {
				TattletailCaretakerService.onRoleLost(player);
			}
		}
	}

	public static void appendCaretakerWinnerIfEligible(class_3218 world, List<class_3222> winners) {
		if (!waygetterPresent()) {
			return;
		}
		appendWithWaygetter(world, winners);
	}

	private static void appendWithWaygetter(class_3218 world, List<class_3222> winners) {
		TattletailCaretakerService.appendCaretakerWinnerIfEligible(world, winners);
	}
}
