/*
 * Server-side dispatcher that builds PhotonFxS2CPacket visual-effect packets from a player's role
 * and sends them to chosen players. Each public method picks a position, duration, radius and
 * phase, and colour and shape come from RoleFxProfile for the actor's role. Packets are built in
 * packet() and leave through broadcast() or send(). A per-world tick handler also refreshes ward
 * links and role auras while a bridged game is active.
 */
package net.welbero.anshar.visual;

import java.util.List;

import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.network.PhotonFxS2CPacket;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PhotonVisuals {
	private PhotonVisuals() {
	}

	public static void initialize() {
		PayloadTypeRegistry.playS2C().register(PhotonFxS2CPacket.ID, PhotonFxS2CPacket.CODEC);
		// Registration must happen once, before any packet is sent, since send() only goes through
		// when the client can receive this payload ID.
		ServerTickEvents.END_WORLD_TICK.register(world -> {
			// Runs only when the world time is a multiple of 30. The bridge must be present and
			// ability effects not suppressed. With a 32-tick duration, consecutive auras and links
			// overlap by two ticks.
			if (world.method_8510() % 30L != 0L || AnsharBridge.get() == null || WatheExtendedCompat.suppressAbilityEffects()) {
				return;
			}
			var api = AnsharBridge.require().world(world);
			if (api.gameStatus() != BridgeGameStatus.ACTIVE) {
				return;
			}
			for (class_3222 observer : world.method_18456()) {
				if (!AnsharBridge.require().isPlayerAliveAndSurvival(observer)) {
					continue;
				}
				var ward = RemComponent.KEY.get(observer);
				// A guarded player's ward source is looked up by UUID in this world. The link is
				// sent to both the guarded player and the source, always drawn from the source to
				// the guarded player.
				if (ward.isGuarded()) {
					class_1657 source = world.method_18470(ward.getWardSource());
					if (source instanceof class_3222 shelter && AnsharBridge.require().isPlayerAliveAndSurvival(shelter)) {
						link(observer, shelter, observer, "rem", 32);
						link(shelter, shelter, observer, "rem", 32);
					}
				}
				String role = role(observer);
				RoleFxProfile profile = RoleFxProfile.of(role);
				// Subaru's profile has aura false, so Subaru gets an aura only through a return
				// count above zero. Above one, the colour is swapped.
				if (profile.aura() || role.equals("subaru") && SubaruComponent.KEY.get(observer).getReturnCount() > 0) {
					int color = profile.color();
					if (role.equals("subaru") && SubaruComponent.KEY.get(observer).getReturnCount() > 1) {
						color = 0x330909;
					}
					// The aura is sent only to the observer, so no one else receives this player's
					// aura packet.
					send(observer, packet(observer, observer, observer.method_19538(), observer.method_19538(), role, color, profile.shape(), FxPhase.AURA, 32, 0.5F, false));
				}
			}
		});
	}

	public static String role(class_3222 actor) {
		BridgeRole role = AnsharBridge.require().world(actor.method_37908()).getRole(actor);
		// A player with no bridge role maps to "generic", which falls to RoleFxProfile's default
		// entry.
		return role == null ? "generic" : role.id().method_12832();
	}

	/**
	 * Returns false without sending if the client cannot receive the payload. This is the only
	 * method here that sets the gesture flag.
	 */
	public static boolean cast(class_3222 actor) {
		if (!ServerPlayNetworking.canSend(actor, PhotonFxS2CPacket.ID)) {
			return false;
		}
		String role = role(actor);
		RoleFxProfile p = RoleFxProfile.of(role);
		send(actor, packet(actor, null, actor.method_19538(), actor.method_19538(), role, p.color(), p.shape(), FxPhase.CAST, 28, 1.2F, true));
		return true;
	}

	public static void privateEvent(class_3222 viewer, class_3222 actor, String role) {
		RoleFxProfile p = RoleFxProfile.of(role);
		send(viewer, packet(actor, viewer, viewer.method_19538(), viewer.method_19538(), role, p.color(), p.shape(), FxPhase.EVENT, 50, 1.2F, false));
	}

	public static boolean release(class_3222 actor, class_3222 viewer, class_243 position, int color, int shape) {
		if (!ServerPlayNetworking.canSend(viewer, PhotonFxS2CPacket.ID)) {
			return false;
		}
		String role = role(actor);
		// Only "gojo" and "julius" keep the caller's colour. For example, a "rem" actor always
		// gets 0xa0d8f0 whatever colour is passed.
		int corrected = role.equals("gojo") || role.equals("julius") ? color : RoleFxProfile.of(role).color();
		send(viewer, packet(actor, null, position, position, role, corrected, shape, FxPhase.CAST, 28, 1.2F, false));
		return true;
	}

	public static void hit(class_3222 actor, class_3222 target) {
		// A null player or players in different worlds produce nothing. The HIT packet is centred
		// on the target and broadcast to nearby players.
		if (actor == null || target == null || actor.method_37908() != target.method_37908()) {
			return;
		}
		RoleFxProfile p = RoleFxProfile.of(role(actor));
		broadcast(actor.method_51469(), packet(actor, target, target.method_19538(), target.method_19538(), role(actor), p.color(), p.shape(), FxPhase.HIT, 22, 0.7F, false), false);
	}

	public static void link(class_3222 viewer, class_3222 from, class_3222 to, String profile, int ticks) {
		// Skipped unless viewer and both ends share a world, both ends are visible, and the ends
		// are at most 64 blocks apart (squared distance 4096).
		if (from.method_37908() != to.method_37908() || viewer.method_37908() != from.method_37908() || !JackOBonnieService.visible(from) || !JackOBonnieService.visible(to) || from.method_5858(to) > 64.0 * 64.0) {
			return;
		}
		RoleFxProfile p = RoleFxProfile.of(profile);
		// Both endpoints are raised by one unit, and duration is capped at 160 ticks.
		send(viewer, packet(from, to, from.method_19538().method_1031(0.0, 1.0, 0.0), to.method_19538().method_1031(0.0, 1.0, 0.0), profile, p.color(), 21, FxPhase.LINK, Math.min(160, ticks), 0.4F, false));
	}

	public static void effect(class_3218 world, class_243 pos, String role, int color, int shape, FxPhase phase, int ticks, float radius) {
		broadcast(world, new PhotonFxS2CPacket(PhotonFxS2CPacket.NONE, PhotonFxS2CPacket.NONE, pos, pos, 0.0F, role, color, shape, phase.id, ticks, radius, false), false);
	}

	public static void privateEffect(class_3222 viewer, class_243 pos, String role, int color, int shape, FxPhase phase, int ticks, float radius) {
		send(viewer, new PhotonFxS2CPacket(PhotonFxS2CPacket.NONE, PhotonFxS2CPacket.NONE, pos, pos, 0.0F, role, color, shape, phase.id, ticks, radius, false));
	}

	public static void privateAttachment(class_3222 viewer, class_3222 subject, String profile, int color, int shape, int ticks, float radius) {
		if (viewer.method_37908() != subject.method_37908() || !JackOBonnieService.visible(subject)) {
			return;
		}
		send(viewer, packet(subject, subject, subject.method_19538(), subject.method_19538(), profile, color, shape, FxPhase.HIT, ticks, radius, false));
	}

	public static void domain(class_3222 owner, float radius, int ticks) {
		RoleFxProfile p = RoleFxProfile.of(role(owner));
		// Duration is capped at 160 ticks, and the caller's radius is passed through unchanged.
		broadcast(owner.method_51469(), packet(owner, owner, owner.method_19538(), owner.method_19538(), role(owner), p.color(), 11, FxPhase.DOMAIN, Math.min(160, ticks), radius, false), false);
	}

	public static void event(class_3222 actor, FxPhase phase) {
		RoleFxProfile p = RoleFxProfile.of(role(actor));
		// FINALE and EVENT reach every player in the world regardless of distance. FINALE lasts
		// 100 ticks, and other phases last 60.
		broadcast(actor.method_51469(), packet(actor, null, actor.method_19538(), actor.method_19538(), role(actor), p.color(), p.shape(), phase, phase == FxPhase.FINALE ? 100 : 60, 2.4F, false), phase == FxPhase.FINALE || phase == FxPhase.EVENT);
	}

	public static void winners(class_3218 world, List<class_3222> winners) {
		for (int i = 0; i < winners.size(); i++) {
			class_3222 winner = winners.get(i);
			if (winner.method_37908() != world) {
				continue;
			}
			// The first four winners in list order get a world-wide finale. Later winners see
			// their own finale only, with radius 2.0. Winners in another world are skipped, but
			// they still use up an index.
			if (i < 4) {
				event(winner, FxPhase.FINALE);
			} else {
				RoleFxProfile p = RoleFxProfile.of(role(winner));
				send(winner, packet(winner, null, winner.method_19538(), winner.method_19538(), role(winner), p.color(), p.shape(), FxPhase.FINALE, 100, 2.0F, false));
			}
		}
	}

	private static PhotonFxS2CPacket packet(class_3222 actor, class_3222 target, class_243 pos, class_243 end, String profile, int color, int shape, FxPhase phase, int ticks, float radius, boolean gesture) {
		// A null target becomes PhotonFxS2CPacket.NONE, and the packet carries the actor's current
		// yaw.
		return new PhotonFxS2CPacket(actor.method_5667(), target == null ? PhotonFxS2CPacket.NONE : target.method_5667(), pos, end, actor.method_36454(), profile, color, shape, phase.id, ticks, radius, gesture);
	}

	private static void broadcast(class_3218 world, PhotonFxS2CPacket packet, boolean finale) {
		// Without the finale flag, a packet is dropped when its actor is a player in this world
		// who is not visible. It also goes only to players within 32 blocks (squared 1024) of the
		// packet centre. An actor not found in this world does not block it.
		if (!finale && world.method_18470(packet.actor()) instanceof class_3222 actor && !JackOBonnieService.visible(actor)) {
			return;
		}
		for (class_3222 viewer : world.method_18456()) {
			if (finale || viewer.method_5707(packet.center()) <= 32.0 * 32.0) {
				send(viewer, packet);
			}
		}
	}

	private static void send(class_3222 viewer, PhotonFxS2CPacket packet) {
		// MARKER packets get through even when ability effects are suppressed. Every packet must
		// also pass valid(), and the client must accept the payload ID.
		if ((packet.phase() == FxPhase.MARKER.id || !WatheExtendedCompat.suppressAbilityEffects()) && packet.valid() && ServerPlayNetworking.canSend(viewer, PhotonFxS2CPacket.ID)) {
			ServerPlayNetworking.send(viewer, packet);
		}
	}
}
