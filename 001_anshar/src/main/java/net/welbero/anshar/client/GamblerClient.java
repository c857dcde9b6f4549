/*
 * Client-side logic for the gambler role: initialize registers a result-packet receiver, a
 * disconnect reset, entity and player renderers, and a HUD callback, and it must run once before
 * any of that output appears. Result packets are copied into static fields on the client thread,
 * and renderHud reads them back to show a timed message under the participant panel. The
 * visibility predicates (concealModel, concealOutline, instinctColor) combine bridge role checks
 * with the per-world GamblerWorldComponent. openTargetSelection and useSessionTool gate local
 * input before opening the target screen or sending item-use packets.
 */
package net.welbero.anshar.client;

import java.util.UUID;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.ScavengerService;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.client.gui.GamblerTargetScreen;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.client.renderer.GamblerFaultDisplayRenderer;
import net.welbero.anshar.client.renderer.GamblerSettlementFeature;
import net.welbero.anshar.client.renderer.GamblerTableRenderer;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.gambler.GamblerRules;
import net.welbero.anshar.item.GamblerItem;
import net.welbero.anshar.network.GamblerItemResultS2CPacket;
import net.welbero.anshar.network.GamblerItemUseC2SPacket;
import net.welbero.anshar.network.GamblerStartC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.minecraft.class_1007;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2868;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;
import net.minecraft.class_638;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class GamblerClient {
	/**
	 * Plain RGB with no alpha byte; instinctColor returns it when the outline should show and -1
	 * otherwise.
	 */
	public static final int INSTINCT_GREEN = 0x56D96D;
	/**
	 * Guards initialize so that a second call does not register the receivers and renderers twice.
	 */
	private static boolean initialized;
	/**
	 * The latest item-result message with its session, world and expiry; written by the packet
	 * receiver, partly cleared on disconnect, and only read by renderHud.
	 */
	private static class_2561 itemResult;
	private static UUID resultSession;
	private static class_638 resultWorld;
	private static long resultUntil;

	private GamblerClient() {
	}

	public static void initialize() {
		if (initialized) {
			return;
		}
		initialized = true;
		ClientPlayNetworking.registerGlobalReceiver(GamblerItemResultS2CPacket.ID, (payload, context) -> {
			GamblerItemResultS2CPacket packet = (GamblerItemResultS2CPacket) payload;
			// The receiver hands its work to the client executor, so these static fields are
			// written on the client thread that renderHud also runs on.
			context.client().execute(() -> {
				class_310 client = context.client();
				// Packets for another dimension, or arriving while no world or player is loaded,
				// are dropped.
				if (client.field_1687 == null || client.field_1724 == null
						|| !client.field_1687.method_27983().method_29177().equals(packet.dimension())) {
					return;
				}
				GamblerWorldComponent state = GamblerWorldComponent.KEY.get(client.field_1687);
				// Only a participant stores the message; other players never see it in renderHud.
				if (state.isParticipant(client.field_1724.method_5667())) {
					itemResult = packet.message();
					resultSession = packet.session();
					resultWorld = client.field_1687;
					// Expiry is the world value from method_8510 plus 100; renderHud stops drawing
					// once that value is reached.
					resultUntil = client.field_1687.method_8510() + 100L;
				}
			});
		});
		ClientPlayConnectionEvents.DISCONNECT.register(
				(ClientPlayConnectionEvents.Disconnect) (handler, client) -> {
					// resultUntil is left as is; the message stays hidden because itemResult and
					// resultWorld are null.
					itemResult = null;
					resultWorld = null;
					resultSession = null;
				});
		EntityRendererRegistry.register(AnEntities.GAMBLER_TABLE, GamblerTableRenderer::new);
		EntityRendererRegistry.register(AnEntities.GAMBLER_FAULT_DISPLAY, GamblerFaultDisplayRenderer::new);
		LivingEntityFeatureRendererRegistrationCallback.EVENT.register(
				(LivingEntityFeatureRendererRegistrationCallback) (type, renderer, helper, context) -> {
					// Only renderers of class_1007 get the settlement feature; all other
					// living-entity renderers are left unchanged.
					if (renderer instanceof class_1007 playerRenderer) {
						helper.register(new GamblerSettlementFeature(playerRenderer, context.method_43338()));
					}
				});
		HudRenderCallback.EVENT
				.register((HudRenderCallback) (context, tickCounter) -> GamblerClient.renderHud(context));
	}

	/**
	 * False without a bridge or without the BUCKSHOT_GAMBLER role, so callers can use it before
	 * the bridge is set up.
	 */
	public static boolean isGambler(class_1657 player) {
		return player != null
				&& AnsharBridge.get() != null
				&& AnsharRolesBridge.BUCKSHOT_GAMBLER != null
				&& AnsharBridge.require().world(player.method_37908())
						.isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER);
	}

	public static boolean canUseInstinct(class_1657 player) {
		return isGambler(player)
				&& AnsharConfig.get().buckshot_gambler.enable_gambler_instinct
				&& AnsharBridge.require().isPlayerAliveAndSurvival(player)
				&& AnsharBridge.require().world(player.method_37908())
						.gameStatus() == BridgeGameStatus.ACTIVE;
	}

	/**
	 * The outline shows only if every condition holds: the key is pressed, the viewer may use
	 * instinct, concealOutline is false, and the target is another player who is alive and in
	 * survival.
	 */
	public static int instinctColor(class_1657 viewer, class_1297 target, boolean pressed) {
		return GamblerPresentationClient.instinctPressed(pressed)
				&& canUseInstinct(viewer)
				&& !concealOutline(viewer, target)
				&& target instanceof class_1657 player
				&& player != viewer
				&& AnsharBridge.require().isPlayerAliveAndSurvival(player)
						? INSTINCT_GREEN
						: -1;
	}

	public static boolean concealFromDefaultKillerInstinct(class_1657 viewer, class_1297 target) {
		return concealOutline(viewer, target);
	}

	/**
	 * True for another player in the same world whom the world component marks truly invisible;
	 * the viewer's role is not checked.
	 */
	public static boolean concealModel(class_1657 viewer,
			class_1297 target) {
		return viewer != null
				&& target instanceof class_1657
				&& target != viewer
				&& viewer.method_37908() == target.method_37908()
				&& AnsharBridge.get() != null
				&& GamblerWorldComponent.KEY.get(target.method_37908()).isTrulyInvisible(
						target.method_5667());
	}

	/**
	 * Order matters: the model and scavenger checks come before the spectator, alive and
	 * game-status checks. A hidden player is therefore concealed even when the game is not active,
	 * while the remaining cases reach GamblerRules only during an active game.
	 */
	public static boolean concealOutline(class_1657 viewer,
			class_1297 target) {
		if (viewer == null
				|| !(target instanceof class_1657 player)
				|| viewer == target
				|| viewer.method_37908() != target.method_37908()
				|| AnsharBridge.get() == null) {
			return false;
		}
		if (concealModel(viewer, target)) {
			return true;
		}
		if (ScavengerService.hidden(player)) {
			return true;
		}
		if (viewer.method_7325()
				|| !AnsharBridge.require().isPlayerAliveAndSurvival(player)
				|| AnsharBridge.require().world(target.method_37908())
						.gameStatus() != BridgeGameStatus.ACTIVE) {
			return false;
		}
		GamblerWorldComponent state = GamblerWorldComponent.KEY.get(target.method_37908());
		boolean springtrapBlocksOriginal = SpringtrapService.isSpringtrap(viewer);
		// The first argument is always false here; GamblerRules decides from the Springtrap flag,
		// whether each side is in the session, and whether the target is a gambler.
		return GamblerRules.concealOutline(false, springtrapBlocksOriginal,
				state.isParticipant(viewer.method_5667()), state.isParticipant(player.method_5667()),
				isGambler(player));
	}

	/**
	 * A target must be another alive, survival player in the client's world, not truly invisible,
	 * and within 64.0 as measured by method_5858.
	 */
	public static boolean canSelectTarget(class_310 client, class_1657 target) {
		return client.field_1724 != null && client.field_1687 != null && target != null
				&& target != client.field_1724
				&& !concealModel(client.field_1724, target)
				&& target.method_37908() == client.field_1687
				&& client.field_1724.method_5858(target) <= 64.0D
				&& AnsharBridge.require().isPlayerAliveAndSurvival(target);
	}

	public static void openTargetSelection(class_310 client) {
		if (client.field_1724 == null
				|| client.field_1687 == null
				|| !isGambler(client.field_1724)) {
			return;
		}
		// A gambler who is dead, not in survival, or outside an active game gets a tip instead of
		// the screen.
		if (!AnsharBridge.require().isPlayerAliveAndSurvival(client.field_1724)
				|| AnsharBridge.require().world(client.field_1687)
						.gameStatus() != BridgeGameStatus.ACTIVE) {
			client.field_1724.method_7353(class_2561.method_43471("tip.anshar.ability_unavailable"), true);
			return;
		}
		GamblerWorldComponent state = GamblerWorldComponent.KEY.get(client.field_1687);
		if (state.isActive()) {
			client.field_1724.method_7353(class_2561.method_43471("anshar.gambler.tip.already_active"), true);
		} else if (state.cooldownRemaining(client.field_1724.method_5667()) > 0L) {
			client.field_1724.method_7353(class_2561.method_43469("anshar.gambler.hud.cooldown",
					((state.cooldownRemaining(client.field_1724.method_5667()) + 19L) / 20L)), true);
		} else if (ClientPlayNetworking.canSend(GamblerStartC2SPacket.ID)) {
			client.method_1507(new GamblerTargetScreen());
		}
	}

	private static void renderHud(class_332 context) {
		class_310 client = class_310.method_1551();
		// Nothing is drawn when the client option flag field_1842 is set, when there is no bridge,
		// or when the game is not active.
		if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842
				|| AnsharBridge.get() == null
				|| AnsharBridge.require().world(client.field_1687)
						.gameStatus() != BridgeGameStatus.ACTIVE) {
			return;
		}
		GamblerWorldComponent state = GamblerWorldComponent.KEY.get(client.field_1687);
		UUID local = client.field_1724.method_5667();
		boolean gambler = isGambler(client.field_1724);
		if (!gambler && !state.isParticipant(local)) {
			return;
		}
		int center = context.method_51421() / 2;
		int top = 8;
		// Clamps half the panel width to 70..170. A screen width of 200 gives center 100 and
		// halfWidth 96; a width of 500 gives 170; a width of 100 gives 70.
		int halfWidth = Math.min(170, Math.max(70, center - 4));
		if (gambler) {
			context.method_25294(center - halfWidth, top, center + halfWidth, top + 28, 0xBA171A19);
			context.method_27534(client.field_1772, class_2561.method_43469("anshar.gambler.hud.progress",
					state.progress(local), state.requiredWins()), center, top + 4, 0xFFFFD77C);
			long remaining = (state.cooldownRemaining(local) + 19L) / 20L;
			context.method_27534(client.field_1772, remaining == 0L
					? class_2561.method_43471("anshar.gambler.hud.ready")
					: class_2561.method_43469("anshar.gambler.hud.cooldown", remaining), center, top + 16,
					remaining == 0L ? 0xFF89E2A1 : 0xFFE0E0E0);
			// The gambler panel is 28 high; moving top by 32 leaves a 4-pixel gap before the
			// participant panel.
			top += 32;
		}
		if (!state.isParticipant(local)) {
			return;
		}
		// The participant panel is 56 high and holds four text rows at offsets 4, 17, 30 and 43.
		context.method_25294(center - halfWidth, top, center + halfWidth, top + 56, 0xCF171A19);
		boolean ownTurn = local.equals(state.turn());
		context.method_27534(client.field_1772, class_2561.method_43471(
				ownTurn ? "anshar.gambler.hud.your_turn" : "anshar.gambler.hud.their_turn"),
				center, top + 4, ownTurn ? 0xFF89E2A1 : 0xFFFFD77C);
		context.method_27534(client.field_1772, class_2561.method_43469("anshar.gambler.hud.faults",
				name(client, state.gambler()), state.gamblerFaults(), state.maximumFaults(),
				name(client, state.opponent()), state.opponentFaults(), state.maximumFaults()),
				center, top + 17, 0xFFFFFFFF);
		context.method_27534(client.field_1772, class_2561.method_43469("anshar.gambler.hud.shells",
				state.liveShells(), state.blankShells(), state.specialShells()), center, top + 30, 0xFFE1D8C4);
		context.method_27534(client.field_1772, class_2561.method_43471("anshar.gambler.hud.controls"), center, top + 43,
				0xFFAEB4AE);
		// The result shows only while the world matches the one it arrived in, the expiry has not
		// passed, and the presentation layer still knows the session.
		if (itemResult != null && client.field_1687 == resultWorld
				&& client.field_1687.method_8510() < resultUntil
				&& GamblerPresentationClient.hasSession(resultSession)) {
			int resultTop = top + 62;
			// The message wraps to the panel width minus 12, which is 6 pixels of padding on each
			// side. Each line gets its own 13-high backing strip, and lines are spaced 12 apart.
			for (class_5481 line : client.field_1772.method_1728(itemResult, halfWidth * 2 - 12)) {
				context.method_25294(center - halfWidth, resultTop - 2, center + halfWidth, resultTop + 11,
						0xE0171A19);
				context.method_35720(client.field_1772, line, center - halfWidth + 6, resultTop, 0xFFFFD77C);
				resultTop += 12;
			}
		}
	}

	/**
	 * Called only from renderHud after the world has been checked non-null. A null or unloaded
	 * UUID falls back to the unknown-player text.
	 */
	private static class_2561 name(class_310 client, UUID uuid) {
		class_1657 player = uuid == null ? null : client.field_1687.method_18470(uuid);
		return player == null ? class_2561.method_43471("anshar.gambler.hud.unknown_player")
				: player.method_5477();
	}

	/**
	 * With ready false this only reports whether an owned gambler item is held, and sends nothing.
	 * With ready true it sends packets and swings the matching hand.
	 */
	public static boolean useSessionTool(class_310 client, boolean ready) {
		if (!AnsharPlatform.isStarRailExpress()
				|| client.field_1724 == null
				|| client.field_1687 == null
				|| client.method_1562() == null
				|| !GamblerWorldComponent.KEY.get(client.field_1687).isParticipant(
						client.field_1724.method_5667())
				|| !ClientPlayNetworking.canSend(GamblerItemUseC2SPacket.ID)) {
			return false;
		}
		// Hands are tried in class_1268.values() order, and the first gambler item owned by the
		// local player wins; items owned by someone else are skipped.
		for (class_1268 hand : class_1268.values()) {
			class_1799 stack = client.field_1724.method_5998(hand);
			if (stack.method_7909() instanceof GamblerItem item) {
				class_2487 data = stack.method_57825(class_9334.field_49628,
						class_9279.field_49302).method_57461();
				if (data.method_25928("anshar_gambler_owner")
						&& client.field_1724.method_5667().equals(data.method_25926("anshar_gambler_owner"))) {
					if (!ready) {
						return true;
					}
					// The selected slot index is sent before the item-use packet, so the server
					// receives them in that order.
					client.method_1562().method_52787(new class_2868(client.field_1724.method_31548().field_7545));
					ClientPlayNetworking.send(new GamblerItemUseC2SPacket(item.kind()));
					client.field_1724.method_6104(hand);
					return true;
				}
			}
		}
		return false;
	}

}
