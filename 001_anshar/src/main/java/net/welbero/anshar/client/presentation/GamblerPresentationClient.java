/*
 * Turns server packets about a gambler table duel into client-side visuals: one active scene
 * snapshot, timed item animations, and queued sound and particle cues. receive filters packets and
 * orders them per session, updates the snapshot and fault counts, and schedules Action and Cue
 * records against a local tick counter. tick advances that counter, promotes pending actions,
 * fires due cues and expires the scene, while render draws the local table and counter copies, the
 * table items and the held props each frame. pose and the public query methods let item and entity
 * renderers read this shared static state, and reset wipes all of it on disconnect, resource
 * reload or a world change.
 */
package net.welbero.anshar.client.presentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.AnItems;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.client.GamblerClient;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.entity.GamblerFaultDisplayEntity;
import net.welbero.anshar.entity.GamblerTableEntity;
import net.welbero.anshar.gambler.GamblerAnimationTiming;
import net.welbero.anshar.gambler.GamblerSounds;
import net.welbero.anshar.item.GamblerGeoItem;
import net.welbero.anshar.network.GamblerPresentationS2CPacket;
import net.welbero.anshar.visual.FxPhase;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7833;
import net.minecraft.class_811;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class GamblerPresentationClient {
	/**
	 * NBT keys that visualStack writes into every presentation stack's custom data; pose and
	 * instanceId read them back to find the session, owner and display slot.
	 */
	private static final String SESSION = "anshar_gambler_session", OWNER = "anshar_gambler_owner",
			VISUAL = "anshar_gambler_visual";
	/**
	 * ACTIONS holds at most one running animation per player UUID; PENDING_ACTIONS holds at most
	 * one future animation per player until tick moves it into ACTIONS at its start tick.
	 */
	private static final Map<UUID, Action> ACTIONS = new HashMap<>(), PENDING_ACTIONS = new HashMap<>();
	/**
	 * Highest sequence seen per session; insertion order lets receive evict the oldest session
	 * once more than 32 are tracked.
	 */
	private static final LinkedHashMap<UUID, Long> SEQUENCES = new LinkedHashMap<>();
	/**
	 * Fallback pose with sequence 0 and the looping flag set.
	 */
	private static final GamblerGeoItem.Pose IDLE = new GamblerGeoItem.Pose("idle", 0, true);
	private static final net.minecraft.class_2390 GOLD = new net.minecraft.class_2390(
			new Vector3f(0.72F, 0.55F, 0.24F), 0.55F);
	private static final net.minecraft.class_2390 BLUE = new net.minecraft.class_2390(new Vector3f(0.25F, 0.7F, 0.9F),
			0.55F);
	private static final net.minecraft.class_2390 RED = new net.minecraft.class_2390(new Vector3f(0.7F, 0.16F, 0.16F),
			0.5F);
	private static final net.minecraft.class_2390 VIOLET = new net.minecraft.class_2390(new Vector3f(0.4F, 0.2F, 0.6F),
			0.6F);
	private static class_638 world;
	private static GamblerPresentationS2CPacket snapshot;
	private static GamblerTableEntity previewTable;
	private static GamblerFaultDisplayEntity previewCounter;
	private static class_1113 ambience;
	/**
	 * ticks is a local counter that only tick advances and only reset zeroes, so every start,
	 * expiry and cue time here is in its units. endingAt stays -1 until beginExit marks the scene
	 * as fading out.
	 */
	private static long ticks, expires, animationSequence, endingAt = -1, instinctUntil;
	/**
	 * Per-tick budget counter for ring, cleared at the start of every tick.
	 */
	private static int particles;
	private static boolean initialized, instinctOverride;
	/**
	 * Index 0 is the gambler side and index 1 the opponent; -100 sits far enough back after a
	 * reset that faultTransition reads 1.
	 */
	private static final long[] faultChangedAt = {-100, -100};
	private static final int[] previousFaults = {0, 0};
	/**
	 * Sound and particle cues waiting for their tick; receive caps the queue at 16 entries.
	 */
	private static final List<Cue> CUES = new ArrayList<>();

	private GamblerPresentationClient() {
	}

	/**
	 * The guard stops repeat calls from registering the receivers and listeners twice. The packet
	 * handler hops onto the client thread with execute, so receive runs on the same thread as the
	 * tick and render callbacks that share this static state.
	 */
	public static void initialize() {
		if (initialized)
			return;
		initialized = true;
		GamblerGeoItem.presentation = GamblerPresentationClient::pose;
		ClientPlayNetworking.registerGlobalReceiver(GamblerPresentationS2CPacket.ID,
				(packet, context) -> context.client().execute(() -> receive(context.client(), packet)));
		ClientTickEvents.END_CLIENT_TICK.register(GamblerPresentationClient::tick);
		ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(client));
		WorldRenderEvents.AFTER_ENTITIES.register(GamblerPresentationClient::render);
		ResourceManagerHelper.get(class_3264.field_14188)
				.registerReloadListener(new SimpleSynchronousResourceReloadListener() {
					public class_2960 getFabricId() {
						return AnsharIds.id("gambler_presentation");
					}

					// A resource reload drops the whole scene, also routed through client.execute.
					@Override
					public void method_14491(class_3300 manager) {
						class_310 client = class_310.method_1551();
						client.execute(() -> GamblerPresentationClient.reset(client));
					}
				});
	}

	/**
	 * Steps run in a fixed order: dimension filter, instinct and debug events, preview end,
	 * sequence check, scene end, snapshot swap, fault effects, then animations and cues. Packets
	 * for another dimension, or arriving with no world or player loaded, are ignored.
	 */
	private static void receive(class_310 client, GamblerPresentationS2CPacket packet) {
		if (client.field_1687 == null || client.field_1724 == null
				|| !client.field_1687.method_27983().method_29177().equals(packet.dimension())) {
			return;
		}
		// A packet arriving in a new world wipes leftovers from the old one before anything is
		// stored.
		if (world != client.field_1687)
			reset(client);
		world = client.field_1687;
		// participant decides who hears sounds and gets local table copies; onlookers within range
		// still get the snapshot, animations and table items.
		boolean participant = client.field_1724.method_5667().equals(packet.gambler())
				|| client.field_1724.method_5667().equals(packet.opponent());
		// Onlookers only see tables within 48 blocks
		if (!participant && client.field_1724.method_19538().method_1025(packet.center()) > 48 * 48)
			return;
		// Relies on enum order: every event declared at or after INSTINCT_TOGGLE, except VICTORY,
		// is a private instinct or debug event handled here and never stored as the snapshot.
		if (packet.event().ordinal() >= GamblerPresentationS2CPacket.Event.INSTINCT_TOGGLE.ordinal()
				&& packet.event() != GamblerPresentationS2CPacket.Event.VICTORY) {
			if (!client.field_1724.method_5667().equals(packet.actor()))
				return;
			switch (packet.event()) {
				case INSTINCT_TOGGLE -> {
					// Toggle flips the override while its window is open but always turns it on
					// once the window has lapsed; toggle and test open a 200-tick window, reset
					// closes it, and tick also closes it when GamblerClient.canUseInstinct fails.
					instinctOverride = !instinctOverride || ticks >= instinctUntil;
					instinctUntil = ticks + 200;
				}
				case INSTINCT_RESET -> {
					instinctOverride = false;
					instinctUntil = 0;
				}
				case INSTINCT_TEST -> {
					instinctOverride = true;
					instinctUntil = ticks + 200;
				}
			}
			// Echoes the resulting instinct, invisibility and invulnerability state to the player
			// as a translatable message.
			client.field_1724.method_7353(class_2561.method_43469("anshar.gambler.debug.client_state",
					instinctPressed(false),
					GamblerWorldComponent.KEY.get(world).isTrulyInvisible(client.field_1724.method_5667()),
					GamblerWorldComponent.KEY.get(world).isInvulnerable(client.field_1724.method_5667())), false);
			return;
		}
		// Preview end is handled before the sequence check, so it clears the local copies whatever
		// its sequence number.
		if (packet.event() == GamblerPresentationS2CPacket.Event.PREVIEW_END) {
			if (previewTable != null || previewCounter != null)
				clearScene(client);
			return;
		}
		// Drop stale or duplicate packets per session
		if (packet.sequence() <= SEQUENCES.getOrDefault(packet.session(), -1L))
			return;
		// Example: with 5 stored for a session, packets numbered 5 or 4 are dropped and 6 is
		// stored. The store happens before END is checked, so END also uses up a sequence number.
		SEQUENCES.put(packet.session(), packet.sequence());
		// put on an existing key keeps its old position, so the first key is the session first
		// seen longest ago.
		while (SEQUENCES.size() > 32)
			SEQUENCES.remove(SEQUENCES.keySet().iterator().next());
		// END only matters for the session currently shown, and it starts a fade rather than
		// clearing at once.
		if (packet.event() == GamblerPresentationS2CPacket.Event.END) {
			if (snapshot != null && snapshot.session().equals(packet.session())) {
				if (participant) {
					sound(client, GamblerSounds.TABLE_REMOVE, packet.center(), .4F);
					// Flag value 2 marks that the fault counter was present and value 1 the table,
					// the same meaning used for the local entities below.
					if ((snapshot.flags() & 2) != 0)
						sound(client, GamblerSounds.COUNTER_REMOVE, packet.center(), .3F);
				}
				beginExit(client, packet);
			}
			return;
		}
		// A different session replaces the scene entirely, dropping its actions and cues.
		if (snapshot == null || !snapshot.session().equals(packet.session()))
			clearScene(client);
		GamblerPresentationS2CPacket previous = snapshot;
		snapshot = packet;
		// First snapshot of a scene: seed the previous counts and backdate the change ticks by 6,
		// so faultTransition starts at 1 with no animation.
		if (previous == null) {
			previousFaults[0] = packet.gamblerFaults();
			previousFaults[1] = packet.opponentFaults();
			Arrays.fill(faultChangedAt, ticks - 6);
		}
		// For each side whose count changed, the old value and change tick are kept so the counter
		// can animate from previousFaults to the new count over 6 ticks. A decrease gives a pale
		// ring above the table and reaching zero a red one, so dropping to zero triggers both.
		if (participant && previous != null) {
			int[] before = {previous.gamblerFaults(), previous.opponentFaults()}, after = {packet.gamblerFaults(),
					packet.opponentFaults()};
			for (int side = 0; side < 2; ++side) {
				if (before[side] == after[side])
					continue;
				previousFaults[side] = before[side];
				faultChangedAt[side] = ticks;
				if (after[side] < before[side])
					ring(packet.center().method_1031(0, 1.78, 0), new net.minecraft.class_2390(
							new Vector3f(.95F, .95F, .9F), .35F), 6);
				if (after[side] == 0)
					ring(packet.center().method_1031(0, 1.78, 0), RED, 4);
			}
		}
		// Every accepted packet pushes the scene lifetime forward: 200 ticks after the last packet
		// with flag value 4, otherwise 100, after which tick clears the scene.
		expires = ticks + ((packet.flags() & 4) != 0 ? 200 : 100);
		// Local table and counter entities are built only on participants' clients, from the
		// packet centre and yaw; the counter sits 1.4 above the centre.
		if (packet.event() == GamblerPresentationS2CPacket.Event.PREVIEW_START && participant) {
			if ((packet.flags() & 1) != 0) {
				previewTable = new GamblerTableEntity(AnEntities.GAMBLER_TABLE, world);
				previewTable.method_33574(packet.center());
				previewTable.method_36456(packet.yaw());
			}
			if ((packet.flags() & 2) != 0) {
				previewCounter = new GamblerFaultDisplayEntity(AnEntities.GAMBLER_FAULT_DISPLAY, world);
				previewCounter.method_33574(packet.center().method_1031(0, 1.4, 0));
				previewCounter.method_36456(packet.yaw());
			}
		}
		// The looping ambience starts once per scene and only with the table flag; clearScene,
		// beginExit, or tick (when effects become suppressed) stops it.
		if (participant && ambience == null && !WatheExtendedCompat.suppressClientAbilityEffects()
				&& (packet.flags() & 1) != 0) {
			ambience = new class_1109(GamblerSounds.TABLE_AMBIENCE.method_14833(), class_3419.field_15248, .1F, 1,
					class_5819.method_43047(), true, 0, class_1113.class_1114.field_5476, packet.center().field_1352,
					packet.center().field_1351, packet.center().field_1350, false);
			client.method_1483().method_4873(ambience);
		}
		// On a fault decrease, COUNTER_TICK plays while both sides still have faults and
		// FAULT_EMPTY once either side reaches zero.
		if (participant && previous != null && (packet.flags() & 2) != 0 && (packet.gamblerFaults() < previous
				.gamblerFaults() || packet.opponentFaults() < previous.opponentFaults())) {
			sound(client, packet.gamblerFaults() != 0 && packet.opponentFaults() != 0 ? GamblerSounds.COUNTER_TICK
					: GamblerSounds.FAULT_EMPTY, packet.center(), .4F);
		}
		// Magnifier and phone uses are only shown to the player who used them
		boolean privateTool = packet.event() == GamblerPresentationS2CPacket.Event.USE
				&& (packet.item() == 0 || packet.item() == 5);
		// Hidden tools return here, after the snapshot and fault updates above, so other clients
		// still track the scene but never see that use's animation or cue.
		if (privateTool && !client.field_1724.method_5667().equals(packet.actor()))
			return;
		class_3414 sound = null;
		String kind = null;
		// Picks the sound and the animation kind; a null kind means no held-item animation for the
		// actor.
		switch (packet.event()) {
			case START, PREVIEW_START -> {
				sound = GamblerSounds.TABLE_SPAWN;
				for (UUID owner : List.of(packet.gambler(), packet.opponent())) {
					// Kind 7 is the shotgun in visualStack, so both players get an equip animation
					// at once.
					scheduleAction(packet, owner, 7, "equip", false, ticks);
				}
				if (participant && (packet.flags() & 2) != 0)
					sound(client, GamblerSounds.COUNTER_START, packet.center(), .3F);
			}
			case USE -> {
				// Item kinds outside 0 to 6 get neither sound nor animation.
				if (packet.item() >= 0 && packet.item() < 7) {
					sound = itemSound(packet.item());
					kind = "use";
				}
			}
			case FIRE -> {
				sound = GamblerSounds.SHOTGUN_FIRE;
				kind = "fire";
			}
			case MISFIRE -> {
				sound = GamblerSounds.SHOTGUN_MISFIRE;
				kind = "misfire";
			}
			case RELOAD -> {
				sound = GamblerSounds.RELOAD;
				kind = "reload";
			}
			case INSPECT -> {
				sound = GamblerSounds.SHOTGUN_INSPECT;
				kind = "inspect";
			}
			case VICTORY -> {
				// Win and lose wait behind any shot recoil; the actor gets "win" and the other
				// player "lose", both marked consumed so render can draw the loser's shotgun.
				long start = GamblerAnimationTiming.startTick("win", ticks, recoilUntil());
				for (UUID owner : List.of(packet.gambler(), packet.opponent()))
					scheduleAction(packet, owner, 7, owner.equals(packet.actor()) ? "win" : "lose", true, start);
			}
			default -> {
			}
		}
		class_1657 actor = world.method_18470(packet.actor());
		// Sounds play at the actor when loaded, otherwise at the table centre.
		class_243 position = actor == null ? packet.center() : actor.method_19538();
		// With no kind the start is now; otherwise GamblerAnimationTiming.startTick receives the
		// latest running shot's end as well.
		long start = kind == null ? ticks : GamblerAnimationTiming.startTick(kind, ticks, recoilUntil());
		// Only a seated player gets an animation, and a USE marks it consumed so render draws the
		// prop beside the actor.
		if (kind != null
				&& (packet.actor().equals(packet.gambler()) || packet.actor().equals(packet.opponent()))) {
			scheduleAction(packet, packet.actor(), packet.item(), kind,
					packet.event() == GamblerPresentationS2CPacket.Event.USE, start);
		}
		if (sound != null && participant) {
			// The cue fires delay ticks after the animation start; events without a kind cue
			// immediately, labelled "start".
			int delay = kind == null ? 0 : GamblerAnimationTiming.cueTick(kind, packet.item());
			// Dust colour by item: handcuffs (3) blue, scalpel (4) red, inverter (6) violet, all
			// others gold. Handcuff particles go to the other player, 0.9 above their feet.
			net.minecraft.class_2390 dust = packet.item() == 3 ? BLUE
					: packet.item() == 4 ? RED : packet.item() == 6 ? VIOLET : GOLD;
			class_1657 target = packet.item() == 3
					? world.method_18470(
							packet.actor().equals(packet.gambler()) ? packet.opponent() : packet.gambler())
					: actor;
			Cue scheduled = new Cue(packet.session(), packet.actor(), sound, position, start + delay,
					kind == null ? "start" : kind,
					packet.event() == GamblerPresentationS2CPacket.Event.FIRE ? .7F : .4F, dust,
					target == null ? packet.center() : target.method_19538().method_1031(0, .9, 0));
			// Due cues play now; later ones queue, and once 16 are queued any further ones are
			// dropped.
			if (scheduled.at <= ticks)
				playCue(client, scheduled);
			else if (CUES.size() < 16)
				CUES.add(scheduled);
		}
	}

	/**
	 * Latest expiry among running shot animations, or the current tick if there are none. Example:
	 * a fire action expiring at 140 while ticks is 120 passes 140 to startTick.
	 */
	private static long recoilUntil() {
		return ACTIONS.values().stream().filter(action -> GamblerAnimationTiming.isShot(action.animation))
				.mapToLong(action -> action.expires).max().orElse(ticks);
	}

	/**
	 * Kinds with no item give an empty stack and schedule nothing. A new action replaces the
	 * owner's pending one and cancels their queued non-shot cues; a shot also removes every
	 * pending reload action and reload cue for both players, so those never play after it. Future
	 * starts wait in PENDING_ACTIONS; others replace the running action at once.
	 */
	private static void scheduleAction(GamblerPresentationS2CPacket packet, UUID owner, int kind,
			String animation, boolean consumed, long start) {
		class_1799 stack = visualStack(packet, owner, kind, 1);
		if (stack.method_7960())
			return;
		PENDING_ACTIONS.remove(owner);
		CUES.removeIf(cue -> cue.actor.equals(owner) && !GamblerAnimationTiming.isShot(cue.animation));
		if (GamblerAnimationTiming.isShot(animation)) {
			PENDING_ACTIONS.values().removeIf(action -> action.animation.equals("reload"));
			CUES.removeIf(cue -> cue.animation.equals("reload"));
		}
		// The sequence counter grows on every action, giving each a distinct sequence in the pose
		// handed to GamblerGeoItem.
		Action action = new Action(packet.session(), owner, stack, animation, ++animationSequence, start,
				start + actionDuration(animation), consumed);
		if (start > ticks)
			PENDING_ACTIONS.put(owner, action);
		else
			ACTIONS.put(owner, action);
	}

	private static void playCue(class_310 client, Cue cue) {
		sound(client, cue.sound, cue.position, cue.volume);
		ring(cue.particlePosition, cue.dust, 8);
	}

	/**
	 * A world change resets and then adopts the new world. While method_1493 returns true the
	 * counter does not advance, so every timer here freezes with it.
	 */
	private static void tick(class_310 client) {
		if (world != client.field_1687) {
			reset(client);
			world = client.field_1687;
		}
		if (world == null || client.field_1724 == null || client.method_1493())
			return;
		++ticks;
		particles = 0;
		if (ambience != null && WatheExtendedCompat.suppressClientAbilityEffects()) {
			client.method_1483().method_4870(ambience);
			ambience = null;
		}
		// The instinct window closes on expiry or as soon as GamblerClient.canUseInstinct rejects
		// the player.
		if (ticks >= instinctUntil || !GamblerClient.canUseInstinct(client.field_1724)) {
			instinctOverride = false;
			instinctUntil = 0;
		}
		if (snapshot != null && ticks >= expires)
			clearScene(client);
		// Actions of players no longer loaded are dropped; pending actions move into ACTIONS once
		// their start tick arrives, replacing whatever that player had running.
		ACTIONS.values().removeIf(action -> action.expires <= ticks || world.method_18470(action.actor) == null);
		PENDING_ACTIONS.values().removeIf(action -> {
			if (world.method_18470(action.actor) == null || action.expires <= ticks)
				return true;
			if (action.starts > ticks)
				return false;
			ACTIONS.put(action.actor, action);
			return true;
		});
		// Cues from a cleared or replaced session are discarded without playing.
		CUES.removeIf(cue -> {
			if (snapshot == null || !cue.session.equals(snapshot.session()))
				return true;
			if (cue.at > ticks)
				return false;
			playCue(client, cue);
			return true;
		});
		// The local entities are constructed but never added to the world in this code, so their
		// field_6012 counter is advanced here.
		if (previewTable != null)
			++previewTable.field_6012;
		if (previewCounter != null)
			++previewCounter.field_6012;
	}

	/**
	 * Ends the current scene's visuals but keeps sequences and fault timing, so late packets from
	 * a finished session are still rejected.
	 */
	private static void clearScene(class_310 client) {
		endingAt = -1;
		CUES.clear();
		if (ambience != null)
			client.method_1483().method_4870(ambience);
		ambience = null;
		previewTable = null;
		previewCounter = null;
		snapshot = null;
		ACTIONS.clear();
		PENDING_ACTIONS.clear();
	}

	/**
	 * Full wipe: also forgets sequences and instinct state and restarts the tick counter at 0,
	 * which is why the fault change times go back to -100.
	 */
	private static void reset(class_310 client) {
		clearScene(client);
		SEQUENCES.clear();
		instinctOverride = false;
		instinctUntil = 0;
		Arrays.fill(faultChangedAt, -100);
		ticks = 0;
		particles = 0;
		world = null;
	}

	/**
	 * Identity check that lets renderers tell the local table and counter copies apart from other
	 * entities.
	 */
	public static boolean isPreview(net.minecraft.class_1297 entity) {
		return entity == previewTable || entity == previewCounter;
	}

	public static boolean hasSession(UUID session) {
		// False once the scene is fading out, even though the snapshot is kept for the fade.
		return snapshot != null && snapshot.session().equals(session) && endingAt < 0;
	}

	public static int previewFaults(boolean gambler) {
		return snapshot == null ? 0 : gambler ? snapshot.gamblerFaults() : snapshot.opponentFaults();
	}

	/**
	 * True if the key is held or the override window is still open.
	 */
	public static boolean instinctPressed(boolean pressed) {
		return pressed || instinctOverride && ticks < instinctUntil;
	}

	public static int previewMaximum() {
		// Defaults to 3 when no scene is shown.
		return snapshot == null ? 3 : snapshot.maximumFaults();
	}

	/**
	 * Fraction from 0 to 1 of the 6-tick counter change animation. Example: changed at tick 100,
	 * queried at tick 103 with delta 0.5 gives 3.5/6, about 0.58.
	 */
	public static float faultTransition(boolean gambler, float delta) {
		return Math.max(0, Math.min(1, (ticks + delta - faultChangedAt[gambler ? 0 : 1]) / 6F));
	}

	public static int previousFaults(boolean gambler) {
		return previousFaults[gambler ? 0 : 1];
	}

	public static float counterClock(float delta) {
		// Sub-tick clock for the counter, built from the local tick count.
		return ticks + delta;
	}

	public static float sceneAlpha(net.minecraft.class_1297 entity, float delta) {
		// Entities other than the local copies stay fully opaque; the copies fade over 10 ticks
		// after endingAt. Example: 5 ticks in gives 0.5, and from 10 ticks on 0, at which point
		// render stops drawing them.
		return !isPreview(entity) || endingAt < 0 ? 1 : Math.max(0, 1 - (ticks + delta - endingAt) / 10F);
	}

	/**
	 * Stops the ambience and keeps only shot cues and the actions
	 * GamblerAnimationTiming.finishOnExit allows (pending ones asked with true). The scene then
	 * lives at least 24 more ticks, or until the last kept pending action ends. Table and counter
	 * are rebuilt as local entities so they can fade on every client in the session, onlookers
	 * included. Needs a non-null snapshot, which receive checks first.
	 */
	private static void beginExit(class_310 client, GamblerPresentationS2CPacket packet) {
		if (ambience != null)
			client.method_1483().method_4870(ambience);
		ambience = null;
		CUES.removeIf(cue -> !GamblerAnimationTiming.isShot(cue.animation));
		ACTIONS.values().removeIf(action -> !GamblerAnimationTiming.finishOnExit(action.animation, false));
		PENDING_ACTIONS.values().removeIf(action -> !GamblerAnimationTiming.finishOnExit(action.animation, true));
		endingAt = ticks;
		expires = Math.max(ticks + 24, PENDING_ACTIONS.values().stream().mapToLong(action -> action.expires)
				.max().orElse(ticks));
		// Local copies of the table and counter fade out while the scene ends
		if ((snapshot.flags() & 1) != 0) {
			previewTable = new GamblerTableEntity(AnEntities.GAMBLER_TABLE, world);
			previewTable.method_33574(packet.center());
			previewTable.method_36456(packet.yaw());
		}
		if ((snapshot.flags() & 2) != 0) {
			previewCounter = new GamblerFaultDisplayEntity(AnEntities.GAMBLER_FAULT_DISPLAY, world);
			previewCounter.method_33574(packet.center().method_1031(0, 1.4, 0));
			previewCounter.method_36456(packet.yaw());
		}
	}

	/**
	 * Returns "idle" when the player has no running action.
	 */
	public static String gunAnimation(UUID owner) {
		Action action = ACTIONS.get(owner);
		return action != null && action.expires > ticks ? action.animation : "idle";
	}

	/**
	 * Empty outside the tracked world; the action's stack is returned only during a running win or
	 * lose pose.
	 */
	public static class_1799 settlementStack(class_1657 player) {
		if (world == null || player.method_37908() != world)
			return class_1799.field_8037;
		Action action = ACTIONS.get(player.method_5667());
		return action != null
				&& action.expires > ticks && (action.animation.equals("win")
						|| action.animation.equals("lose"))
								? action.stack
								: class_1799.field_8037;
	}

	public static float gunActionTime(UUID owner, float delta) {
		Action action = ACTIONS.get(owner);
		// Ticks since the running action began, never negative, and 0 with no action.
		return action == null ? 0 : Math.max(0, ticks + delta - action.starts);
	}

	private static int actionDuration(String animation) {
		return GamblerAnimationTiming.duration(animation);
	}

	/**
	 * Stacks at slot 2 or higher, meaning table display stacks, always idle, so only slot 1 stacks
	 * from scheduleAction animate. A running action applies only for the same session and artwork;
	 * otherwise a moving shotgun owner gets "walk" or "run", told apart by sequences -1 and -2.
	 */
	private static GamblerGeoItem.Pose pose(class_1799 stack, String artwork) {
		net.minecraft.class_2487 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
				.method_57461();
		if (!data.method_25928(SESSION) || !data.method_25928(OWNER) || data.method_10550(VISUAL) >= 2)
			return IDLE;
		Action action = ACTIONS.get(data.method_25926(OWNER));
		if (action != null && action.expires > ticks && action.session.equals(data.method_25926(SESSION))
				&& action.stack.method_7909() instanceof GamblerGeoItem item
				&& item.artwork().equals(artwork)) {
			return new GamblerGeoItem.Pose(action.animation, action.sequence, false);
		}
		class_1657 owner = world == null ? null : world.method_18470(data.method_25926(OWNER));
		if (artwork.equals("shotgun") && owner != null && owner.method_18798().method_37268() > .0001) {
			return new GamblerGeoItem.Pose(owner.method_5624() ? "run" : "walk",
					owner.method_5624() ? -2 : -1, true);
		}
		return IDLE;
	}

	/**
	 * Mixes the owner UUID halves with the slot shifted into the high word, then clears the sign
	 * bit so the id is non-negative and one owner's slots get distinct ids. Empty stacks and
	 * stacks without an owner give 0.
	 */
	public static long instanceId(class_1799 stack) {
		if (stack == null || stack.method_7960())
			return 0L;
		net.minecraft.class_2487 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302)
				.method_57461();
		if (!data.method_25928(OWNER))
			return 0L;
		UUID owner = data.method_25926(OWNER);
		return (owner.getMostSignificantBits()
				^ Long.rotateLeft(owner.getLeastSignificantBits(), 21)
				^ (long) data.method_10550(VISUAL) << 32) & Long.MAX_VALUE;
	}

	/**
	 * Maps item kinds 0 to 7 to the gambler items; any other kind returns the empty stack, which
	 * callers treat as nothing to show. The slot is 1 for action props, index+2 for table items
	 * and 20 for the table shotgun.
	 */
	private static class_1799 visualStack(GamblerPresentationS2CPacket packet, UUID owner, int kind, int slot) {
		class_1792 item = switch (kind) {
			case 0 -> AnItems.GAMBLER_MAGNIFIER;
			case 1 -> AnItems.GAMBLER_CIGARETTE;
			case 2 -> AnItems.GAMBLER_BEER;
			case 3 -> AnItems.GAMBLER_HANDCUFF;
			case 4 -> AnItems.GAMBLER_SCALPEL;
			case 5 -> AnItems.GAMBLER_PHONE;
			case 6 -> AnItems.GAMBLER_INVERTER;
			case 7 -> AnItems.GAMBLER_SHOTGUN;
			default -> null;
		};
		if (item == null)
			return class_1799.field_8037;
		class_1799 stack = item.method_7854();
		net.minecraft.class_2487 data = new net.minecraft.class_2487();
		data.method_25927(SESSION, packet.session());
		data.method_25927(OWNER, owner);
		data.method_10569(VISUAL, slot);
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
		return stack;
	}

	/**
	 * Any kind outside 0 to 5 falls through to the inverter sound; receive only calls this for
	 * kinds 0 to 6.
	 */
	private static class_3414 itemSound(int kind) {
		return switch (kind) {
			case 0 ->
				GamblerSounds.MAGNIFIER;
			case 1 ->
				GamblerSounds.CIGARETTE;
			case 2 ->
				GamblerSounds.BEER;
			case 3 ->
				GamblerSounds.HANDCUFFS;
			case 4 ->
				GamblerSounds.SCALPEL;
			case 5 ->
				GamblerSounds.PHONE;
			default ->
				GamblerSounds.INVERTER;
		};
	}

	/**
	 * Every sound and ring is skipped while WatheExtendedCompat.suppressClientAbilityEffects is
	 * on.
	 */
	private static void sound(class_310 client, class_3414 event, class_243 position, float volume) {
		if (WatheExtendedCompat.suppressClientAbilityEffects())
			return;
		client.method_1483().method_4873(new net.minecraft.class_1109(event, net.minecraft.class_3419.field_15248,
				volume, 1, class_5819.method_43047(), position.field_1352, position.field_1351, position.field_1350));
	}

	/**
	 * The budget counts calls: in each tick the first 8 rings emit and any later ones do nothing.
	 */
	private static void ring(class_243 center, net.minecraft.class_2390 dust, int count) {
		if (WatheExtendedCompat.suppressClientAbilityEffects())
			return;
		if (WatheExtendedCompat.ultraPerformance())
			count = Math.min(count, 2);
		// At most 8 effects per tick
		if (particles++ >= 8)
			return;
		PhotonFxClient.local(null, center, "buckshot_gambler", FxPhase.HIT, 13, 18, .35F);
	}

	/**
	 * Draws only for the tracked world with a live snapshot and within 48 blocks of the table
	 * (compared squared, 2304), matching the onlooker range in receive.
	 */
	private static void render(WorldRenderContext context) {
		class_310 client = class_310.method_1551();
		if (client.field_1687 != world || world == null || client.field_1724 == null || context.matrixStack() == null
				|| context.consumers() == null || snapshot == null
				|| client.field_1724.method_19538().method_1025(snapshot.center()) > 48 * 48) {
			return;
		}
		class_243 camera = context.camera().method_19326();
		float delta = context.tickCounter().method_60637(false);
		if (previewTable != null && sceneAlpha(previewTable, delta) > 0)
			renderPreview(client, context, previewTable, camera, delta);
		if (previewCounter != null && sceneAlpha(previewCounter, delta) > 0)
			renderPreview(client, context, previewCounter, camera, delta);
		// Table items show only while the scene is not ending and the table flag is set; the
		// gambler's row goes on side -1 and the opponent's on +1.
		if (endingAt < 0 && (snapshot.flags() & 1) != 0) {
			renderItems(client, context, snapshot.gambler(), snapshot.gamblerItems(), -1, camera);
			renderItems(client, context, snapshot.opponent(), snapshot.opponentItems(), 1, camera);
		}
		for (Action action : ACTIONS.values()) {
			// Only consumed actions are drawn here, and win poses never are.
			if (!action.consumed || action.expires <= ticks || action.animation.equals("win"))
				continue;
			if (action.animation.equals("lose")) {
				// The loser's shotgun shrinks away on the table once they are gone
				class_1657 owner = world.method_18470(action.actor);
				if (owner != null && !owner.method_7325() && owner.method_5805())
					continue;
				class_4587 matrices = isolated(context.matrixStack());
				class_243 position = snapshot.center().method_1020(camera);
				matrices.method_22904(position.field_1352, position.field_1351 + 1.08, position.field_1350);
				matrices.method_22907(class_7833.field_40716.rotationDegrees(-snapshot.yaw()));
				// Offset 0.28 toward the loser's side of the table, the same depth as the first
				// item row.
				matrices.method_22904(0, 0, action.actor.equals(snapshot.gambler()) ? -.28 : .28);
				// Shrinks over the last 6 ticks of the action: with 3 ticks left the scale is 0.3
				// * 0.5 = 0.15.
				float scale = .3F * Math.max(0, Math.min(1, (action.expires - ticks - delta) / 6F));
				matrices.method_22905(scale, scale, scale);
				client.method_1480().method_23178(action.stack, class_811.field_4319, 15728880,
						class_4608.field_21444, matrices, context.consumers(), world, 0);
				continue;
			}
			class_1657 actor = world.method_18470(action.actor);
			// Skipped when the actor is unloaded, when method_5756 or method_7325 report true, or
			// when either hand already holds the same item, so the prop is not drawn twice.
			if (actor == null || actor.method_5756(client.field_1724) || actor.method_7325()
					|| actor.method_6047().method_31574(action.stack.method_7909())
					|| actor.method_6079().method_31574(action.stack.method_7909())) {
				continue;
			}
			// Places the prop 0.45 forward along the actor's yaw, 0.28 sideways perpendicular to
			// it and 1.1 up, then scales it to 0.55.
			class_243 forward = class_243.method_1030(0, actor.method_36454());
			class_243 offset = forward.method_1021(.45).method_1031(forward.field_1350 * .28, 1.1,
					-forward.field_1352 * .28);
			class_4587 matrices = isolated(context.matrixStack());
			class_243 position = actor.method_30950(delta).method_1019(offset).method_1020(camera);
			matrices.method_22904(position.field_1352, position.field_1351, position.field_1350);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(-actor.method_36454()));
			matrices.method_22905(.55F, .55F, .55F);
			client.method_1480().method_23178(action.stack, class_811.field_4319,
					client.method_1561().method_23839(actor, delta), class_4608.field_21444, matrices,
					context.consumers(), world, 0);
		}
	}

	/**
	 * Items lie in rows of four at x = -0.54 + column*0.36 and depth side*(0.28 + row*0.32).
	 * Example: index 5 is column 1, row 1, so x = -0.18 and depth 0.6 on that side. The opponent's
	 * side skips kinds above 3.
	 */
	private static void renderItems(class_310 client, WorldRenderContext context, UUID owner, List<Integer> items,
			int side, class_243 camera) {
		for (int index = 0; index < items.size(); ++index) {
			if (side > 0 && items.get(index) > 3)
				continue;
			class_4587 matrices = isolated(context.matrixStack());
			class_243 position = snapshot.center().method_1020(camera);
			matrices.method_22904(position.field_1352, position.field_1351 + 1.03, position.field_1350);
			matrices.method_22907(class_7833.field_40716.rotationDegrees(-snapshot.yaw()));
			matrices.method_22904(-.54 + (index % 4) * .36, 0, side * (.28 + index / 4 * .32));
			matrices.method_22905(.3F, .3F, .3F);
			client.method_1480().method_23178(visualStack(snapshot, owner, items.get(index), index + 2),
					class_811.field_4318, client.method_1561().method_23839(client.field_1724, 0), class_4608.field_21444,
					matrices, context.consumers(), world, index);
		}
		// After the items, the side's shotgun lies 0.12 from the centre, turned 90 degrees, scaled
		// to 0.22, with display slot 20.
		class_4587 matrices = isolated(context.matrixStack());
		class_243 position = snapshot.center().method_1020(camera);
		matrices.method_22904(position.field_1352, position.field_1351 + 1.08, position.field_1350);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(-snapshot.yaw()));
		matrices.method_22904(0, 0, side * .12);
		matrices.method_22907(class_7833.field_40716.rotationDegrees(90));
		matrices.method_22905(.22F, .22F, .22F);
		client.method_1480().method_23178(visualStack(snapshot, owner, 7, 20), class_811.field_4318,
				client.method_1561().method_23839(client.field_1724, 0), class_4608.field_21444, matrices,
				context.consumers(), world, 20);
	}

	/**
	 * Draws the entity at camera-relative coordinates on its own isolated matrix stack.
	 */
	private static void renderPreview(class_310 client, WorldRenderContext context, net.minecraft.class_1297 entity,
			class_243 camera, float delta) {
		class_243 position = entity.method_19538().method_1020(camera);
		client.method_1561().method_3954(entity, position.field_1352, position.field_1351, position.field_1350,
				entity.method_36454(), delta, isolated(context.matrixStack()), context.consumers(),
				client.method_1561().method_23839(entity, delta));
	}

	/**
	 * Fresh stack copying both matrices of the source's current entry, so the transforms here
	 * never leak into the shared render stack.
	 */
	private static class_4587 isolated(class_4587 source) {
		class_4587 result = new class_4587();
		result.method_23760().method_23761().set(source.method_23760().method_23761());
		result.method_23760().method_23762().set(source.method_23760().method_23762());
		return result;
	}

	/**
	 * starts and expires are local tick values; consumed marks props that render draws itself.
	 */
	private record Action(UUID session, UUID actor, class_1799 stack, String animation, long sequence, long starts,
			long expires,
			boolean consumed) {
	}

	/**
	 * at is the tick the cue fires; animation ties it to an action kind so scheduleAction and
	 * beginExit can cancel it.
	 */
	private record Cue(UUID session, UUID actor, class_3414 sound, class_243 position, long at, String animation,
			float volume, net.minecraft.class_2390 dust, class_243 particlePosition) {
	}
}
