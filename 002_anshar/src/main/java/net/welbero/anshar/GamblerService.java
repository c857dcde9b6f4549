/*
 * Runs a two-player shotgun duel with the server as the only authority over its rules. start
 * checks the gambler's role, the target, the cooldowns and the station placement. It then
 * registers a per-world Session, gives each side tagged session items and moves both players to
 * facing stations. shoot and useItem act only for the player whose turn it is; they change the
 * shell queue, fault counters and handcuff and scalpel sets, then push state through syncPublic to
 * the world component and through present as packets. tickServer removes stray items, aborts
 * sessions that become invalid, keeps players at their stations and emits snapshots. Running out
 * of faults kills the victim through the bridge under a temporary authorization, adds progress and
 * may end the round with an independent win.
 */
package net.welbero.anshar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeDeathReason;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.entity.GamblerFaultDisplayEntity;
import net.welbero.anshar.entity.GamblerTableEntity;
import net.welbero.anshar.gambler.GamblerRules;
import net.welbero.anshar.item.GamblerItem;
import net.welbero.anshar.network.GamblerItemResultS2CPacket;
import net.welbero.anshar.network.GamblerPresentationS2CPacket;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** Server-authoritative Buckshot Gambler rules and presentation authority. */
public final class GamblerService {
	/**
	 * One duel per world, and the presence of an entry is what marks a duel as running. Weak keys
	 * let a world object that is no longer referenced be collected without removing its entry
	 * here.
	 */
	private static final Map<class_3218, Session> SESSIONS = new WeakHashMap<>();
	/**
	 * Worlds currently in a meeting. While a world is in this set, start refuses, and both
	 * sessionUsable and tickServer abort any session on that world.
	 */
	private static final Set<class_3218> MEETINGS = Collections.newSetFromMap(new WeakHashMap<>());
	/**
	 * Victim and killer pairs whose death may bypass the damage and death blocking below. shoot
	 * adds a pair just before calling killPlayer and removes it in a finally block, so a pair is
	 * only present while that call runs.
	 */
	private static final Set<Elimination> AUTHORIZED_ELIMINATIONS = new HashSet<>();
	/**
	 * Holds the deciding shot only while killPlayer runs on this thread, and only when that kill
	 * would bring the gambler to the required win count. evaluateFinalShot reads it from inside
	 * that call.
	 */
	private static final ThreadLocal<FinalShot> FINAL_SHOT = new ThreadLocal<>();
	/**
	 * Keys written into each session item's custom data by sessionStack and checked together by
	 * ownsSessionItem.
	 */
	private static final String SESSION_TAG = "anshar_gambler_session";
	private static final String OWNER_TAG = "anshar_gambler_owner";
	private static final String PERMIT_TAG = "anshar_gambler_permit";

	/**
	 * The translation key is the label that MAGNIFIER and PHONE reveal and that syncPublic counts
	 * by. The kind alone does not decide damage.
	 */
	private enum ShellKind {
		LIVE("anshar.gambler.shell.live"), BLANK("anshar.gambler.shell.blank"), SPECIAL("anshar.gambler.shell.special");

		private final String translationKey;

		ShellKind(String translationKey) {
			this.translationKey = translationKey;
		}
	}

	/**
	 * live alone decides whether a shot deals fault damage. reload sets it true for LIVE, false
	 * for BLANK and a random value for SPECIAL. INVERTER can later flip it.
	 */
	private record Shell(ShellKind kind, boolean live) {
	}

	/**
	 * Record equality over both UUIDs lets isAuthorizedElimination build a fresh instance and
	 * still match the pair stored by shoot.
	 */
	private record Elimination(UUID victim, UUID killer) {
	}

	/**
	 * Captured so that evaluateFinalShot can confirm that this world matches, that the victim is
	 * eliminated and that the gambler is still alive.
	 */
	private record FinalShot(class_3218 world, class_3222 victim, class_3222 gambler) {
	}

	/**
	 * Mutable state of one duel. The random id is stamped on every session item and packet, so
	 * items left over from an earlier session fail ownership once a new session exists.
	 */
	private static final class Session {
		private final UUID id = UUID.randomUUID();
		/**
		 * Each session item gets its own permit when it is created. useItem consumes the permit on
		 * use, and ownsSessionItem rejects any stack whose permit is no longer valid for that
		 * player and item.
		 */
		private final GamblerRules.Permits<class_1792> permits = new GamblerRules.Permits<>();
		private final UUID gambler;
		private final UUID opponent;
		private final BridgeRole gamblerRole;
		private final BridgeRole opponentRole;
		/**
		 * Both stations are fixed at start. tickServer pulls each player back to their station
		 * whenever they drift too far from it.
		 */
		private final class_243 gamblerStation;
		private final class_243 opponentStation;
		private final List<Shell> shells = new ArrayList<>();
		/**
		 * Players whose next action is skipped. An entry is removed when it takes effect, either
		 * at the start of that player's own shoot or useItem, or in passTurn when the turn would
		 * pass to them.
		 */
		private final Set<UUID> handcuffed = new HashSet<>();
		/**
		 * Players whose next shot applies the scalpel multiplier. The entry is removed on any
		 * shot, live or blank, and the whole set is cleared on reload.
		 */
		private final Set<UUID> scalpel = new HashSet<>();
		/**
		 * Earliest world tick at which the next action is accepted. shoot sets it 6 ticks ahead
		 * and a successful item use sets it 2 ticks ahead; earlier attempts return false without a
		 * message.
		 */
		private long nextActionTick;
		/**
		 * Incremented before each packet in present, so the first packet of a session carries 1
		 * and later ones rise by one.
		 */
		private long presentationSequence;
		/**
		 * Tracks who is holding the gun right now, so that inspectHeldGun reacts only when a
		 * player starts holding it.
		 */
		private final Set<UUID> heldGuns = new HashSet<>();
		/**
		 * World tick of each player's last INSPECT presentation, used to limit those to one per 20
		 * ticks.
		 */
		private final Map<UUID, Long> lastInspect = new HashMap<>();
		/**
		 * UUIDs of the table and the display, recorded only when they spawn.
		 */
		private final List<UUID> visuals = new ArrayList<>();
		private UUID turn;
		/**
		 * Fault counters count down from max_fault_chances. A value of zero or less means that
		 * player is exhausted.
		 */
		private int gamblerFaults;
		private int opponentFaults;

		private Session(UUID gambler, UUID opponent, class_243 gamblerStation, class_243 opponentStation,
				BridgeRole gamblerRole, BridgeRole opponentRole) {
			this.gambler = gambler;
			this.opponent = opponent;
			this.gamblerRole = gamblerRole;
			this.opponentRole = opponentRole;
			this.gamblerStation = gamblerStation;
			this.opponentStation = opponentStation;
			// The gambler always acts first, and both sides start at the configured maximum number
			// of faults.
			this.turn = gambler;
			int faults = AnsharConfig.get().buckshot_gambler.max_fault_chances;
			this.gamblerFaults = faults;
			this.opponentFaults = faults;
		}

		private boolean isParticipant(UUID player) {
			return gambler.equals(player) || opponent.equals(player);
		}

		/**
		 * Any UUID other than the gambler's maps to the gambler, so callers must pass a
		 * participant to get a meaningful result.
		 */
		private UUID other(UUID player) {
			return gambler.equals(player) ? opponent : gambler;
		}

		/**
		 * Any UUID other than the gambler's reads and writes the opponent's counter, so the two
		 * methods below share the same rule.
		 */
		private int faults(UUID player) {
			return gambler.equals(player) ? gamblerFaults : opponentFaults;
		}

		private void setFaults(UUID player, int value) {
			if (gambler.equals(player)) {
				gamblerFaults = value;
			} else {
				opponentFaults = value;
			}
		}

		/**
		 * The result is clamped at zero. For example, 1 fault minus 2 damage gives 0 rather than
		 * -1, which is why exhaustion is tested with <= 0.
		 */
		private void damageFaults(UUID player, int amount) {
			setFaults(player, Math.max(0, faults(player) - amount));
		}

		/**
		 * Averages the two stations. They are placed symmetrically around the point chosen at
		 * start, so this returns that same point.
		 */
		private class_243 midpoint() {
			return gamblerStation.method_1019(opponentStation).method_1021(0.5D);
		}
	}

	private GamblerService() {
	}

	/**
	 * Records the role in the world component and removes any session items left over from an
	 * earlier duel.
	 */
	public static void initializeRole(class_3222 gambler) {
		GamblerWorldComponent.KEY.get(gambler.method_37908()).initializeRole(gambler.method_5667());
		removeSessionItems(gambler);
	}

	/**
	 * Returns the cooldown in ticks on success and -1 on any refusal. Checks, station placement
	 * and inventory room all run before any session state is committed, so a refusal leaves the
	 * world unchanged apart from removed leftover items.
	 */
	public static int start(class_3222 gambler, UUID targetUuid) {
		// A missing player or target, a self-target or an unregistered role is rejected before the
		// world or bridge is touched.
		if (gambler == null || targetUuid == null || gambler.method_5667().equals(targetUuid)
				|| AnsharRolesBridge.BUCKSHOT_GAMBLER == null) {
			return -1;
		}
		class_3218 world = gambler.method_51469();
		GameBridge bridge = AnsharBridge.require();
		BridgeWorld game = bridge.world(world);
		GamblerWorldComponent publicState = GamblerWorldComponent.KEY.get(world);
		class_3222 opponent = gambler.method_5682().method_3760().method_14602(targetUuid);
		// publicState.isActive and SESSIONS.containsKey together ensure there is at most one duel
		// per world. The ability cooldown and the per-player cooldown must both be zero.
		if (!AnsharConfig.get().buckshot_gambler.enable || game.gameStatus() != BridgeGameStatus.ACTIVE || MEETINGS.contains(world)
				|| !game.isRole(gambler, AnsharRolesBridge.BUCKSHOT_GAMBLER) || !bridge.isPlayerAliveAndSurvival(gambler) || opponent == null
				|| opponent.method_37908() != world || !bridge.isPlayerAliveAndSurvival(opponent)
				|| gambler.method_5858(opponent) > 64.0D || publicState.isActive() || SESSIONS.containsKey(world)
				|| bridge.ability(gambler).cooldown() > 0 || publicState.cooldownRemaining(gambler.method_5667()) > 0L) {
			gambler.method_7353(class_2561.method_43471("anshar.gambler.tip.start_unavailable"), true);
			return -1;
		}
		AnsharConfig.BuckshotGambler config = AnsharConfig.get().buckshot_gambler;
		// The count of earlier successful openings feeds the escalating cooldown rule in
		// GamblerRules. The result is later given to both the public state and the ability.
		int openings = publicState.successfulOpenings(gambler.method_5667());
		int cooldownTicks = GamblerRules.cooldownTicks(config.gamble_cooldown,
				config.gamble_cooldown_increase, config.gamble_cooldown_max, openings);
		// The two stations sit 1.35 either side of the players' midpoint along the horizontal line
		// between them. For example, players 4 apart along x give the axis (1,0,0) and stations
		// 2.7 apart, centred where the players stood.
		class_243 midpoint = gambler.method_19538().method_1019(opponent.method_19538()).method_1021(0.5D);
		class_243 axis = opponent.method_19538().method_1020(gambler.method_19538()).method_38499(class_2350.class_2351.field_11052, 0.0D);
		// If the two players stand almost on top of each other, the gambler's look direction is
		// used as the axis instead.
		if (axis.method_1027() < 0.01D) axis = gambler.method_5720().method_38499(class_2350.class_2351.field_11052, 0.0D);
		// The vertical part is dropped and the vector normalised, so the 1.35 offsets are measured
		// in horizontal distance.
		axis = new class_243(axis.field_1352, 0.0D, axis.field_1350).method_1029();
		// Looking straight up or down can still leave a zero vector, so a fixed x axis is used as
		// the last fallback.
		if (axis.method_1027() < 0.01D) axis = new class_243(1.0D, 0.0D, 0.0D);
		class_243 gamblerStation = midpoint.method_1020(axis.method_1021(1.35D));
		class_243 opponentStation = midpoint.method_1019(axis.method_1021(1.35D));
		// Both stations must pass safeStation; otherwise the start is refused before anything is
		// moved or given.
		if (!safeStation(world, gambler, gamblerStation) || !safeStation(world, opponent, opponentStation)) {
			gambler.method_7353(class_2561.method_43471("anshar.gambler.tip.start_unavailable"), true);
			return -1;
		}
		gambler.method_7346();
		opponent.method_7346();
		// Leftover session items are removed before counting free slots, so items from an old duel
		// do not block the new one.
		removeSessionItems(gambler);
		removeSessionItems(opponent);
		// One slot is needed for the shotgun plus up to eight for items. For example,
		// max_item_stack 5 needs 6 free slots, while 20 is capped at 9.
		int requiredSlots = 1 + Math.min(8, config.max_item_stack);
		if (!hasInventoryRoom(gambler, requiredSlots) || !hasInventoryRoom(opponent, requiredSlots)) {
			gambler.method_7353(class_2561.method_43471("anshar.gambler.tip.inventory_full"), true);
			opponent.method_7353(class_2561.method_43471("anshar.gambler.tip.inventory_full"), true);
			return -1;
		}

		// The current roles are stored so that later checks can abort the duel if either player's
		// role changes part-way through.
		Session session = new Session(gambler.method_5667(), opponent.method_5667(), gamblerStation, opponentStation,
				game.getRole(gambler), game.getRole(opponent));
		// If either shotgun cannot be added, both inventories are stripped, so neither side keeps
		// a gun from a session that never gets registered.
		if (!gambler.method_31548().method_7394(sessionStack(session, gambler, AnItems.GAMBLER_SHOTGUN))
				|| !opponent.method_31548().method_7394(sessionStack(session, opponent, AnItems.GAMBLER_SHOTGUN))) {
			removeSessionItems(gambler);
			removeSessionItems(opponent);
			gambler.method_7353(class_2561.method_43471("anshar.gambler.tip.inventory_full"), true);
			return -1;
		}
		float gamblerYaw = yawToward(gamblerStation, opponentStation);
		float opponentYaw = yawToward(opponentStation, gamblerStation);
		gambler.method_5859(gamblerStation.field_1352, gamblerStation.field_1351, gamblerStation.field_1350);
		opponent.method_5859(opponentStation.field_1352, opponentStation.field_1351, opponentStation.field_1350);
		gambler.method_36456(gamblerYaw);
		gambler.method_5847(gamblerYaw);
		opponent.method_36456(opponentYaw);
		opponent.method_5847(opponentYaw);
		// The session becomes visible to shoot, useItem, tickServer and ownership checks only from
		// this point.
		SESSIONS.put(world, session);
		// The same cooldownTicks goes to the public state and to the ability, keeping the two
		// displays consistent.
		publicState.begin(gambler.method_5667(), opponent.method_5667(), config.max_fault_chances, cooldownTicks);
		bridge.ability(gambler).setCooldown(cooldownTicks);
		bridge.ability(gambler).sync();
		// The first reload fills the queue and gives out items without a RELOAD presentation,
		// because START is sent just afterwards.
		reload(world, session, true);
		spawnVisuals(world, midpoint, session);
		announceStart(gambler, opponent, config.max_fault_chances);
		present(world, session, gambler.method_5667(), GamblerPresentationS2CPacket.Event.START, -1, false);
		return cooldownTicks;
	}

	/**
	 * Returns true only when a shot was actually resolved. Failed turn checks, the action delay, a
	 * missing gun or a handcuff skip all return false.
	 */
	public static boolean shoot(class_3222 shooter, boolean selfShot) {
		if (shooter == null) {
			return false;
		}
		Session session = SESSIONS.get(shooter.method_51469());
		if (session == null || !session.isParticipant(shooter.method_5667()) || !shooter.method_5667().equals(session.turn)
				|| session.shells.isEmpty()) {
			shooter.method_7353(class_2561.method_43471("anshar.gambler.tip.not_your_turn"), true);
			return false;
		}
		// sessionUsable aborts the session when it fails, so a failed check here ends the duel
		// rather than only refusing the shot.
		if (!sessionUsable(shooter.method_51469(), session) || shooter.method_51469().method_8510() < session.nextActionTick) {
			return false;
		}
		if (!hasHeldItem(shooter, AnItems.GAMBLER_SHOTGUN)) {
			return false;
		}
		// A handcuffed shooter loses this action, and the handcuff is used up. If the other player
		// is also handcuffed, passTurn removes their handcuff too and the turn stays with this
		// shooter.
		if (session.handcuffed.remove(shooter.method_5667())) {
			shooter.method_7353(class_2561.method_43471("anshar.gambler.tip.handcuffed"), true);
			passTurn(shooter.method_51469(), session, shooter.method_5667());
			return false;
		}

		class_3218 world = shooter.method_51469();
		// A self-shot targets the shooter; otherwise the other participant is the victim.
		UUID victimId = selfShot ? shooter.method_5667() : session.other(shooter.method_5667());
		class_3222 victim = shooter.method_5682().method_3760().method_14602(victimId);
		// A victim who has gone offline or is no longer alive and in survival ends the duel and
		// resets escalation.
		if (victim == null || !AnsharBridge.require().isPlayerAliveAndSurvival(victim)) {
			abort(world, true, "missing_target");
			return false;
		}

		// The front shell is the one MAGNIFIER, PHONE and INVERTER act on, so it is always
		// consumed from index 0.
		Shell shell = session.shells.remove(0);
		session.nextActionTick = world.method_8510() + 6L;
		boolean live = shell.live;
		// The scalpel is used up by this shot whether or not the shell turns out to be live.
		boolean scalpelActive = session.scalpel.remove(shooter.method_5667());
		// Damage comes from GamblerRules, but it is applied only when the shell is live.
		int faultDamage = GamblerRules.faultDamage(selfShot, live, scalpelActive,
				AnsharConfig.get().buckshot_gambler.scalpel_damage_multiplier);
		if (live) {
			session.damageFaults(victimId, faultDamage);
			shooter.method_7353(class_2561.method_43471("anshar.gambler.tip.live_shot"), true);
			victim.method_7353(class_2561.method_43469("anshar.gambler.tip.self_live_shot",
					Math.max(0, session.faults(victimId))), true);
		} else if (selfShot) {
			shooter.method_7353(class_2561.method_43471("anshar.gambler.tip.empty_shot"), true);
		} else {
			shooter.method_7353(class_2561.method_43471("anshar.gambler.tip.enemy_empty_shot"), true);
		}

		// Exhaustion is checked after every shot, using the clamped counter.
		boolean exhausted = session.faults(victimId) <= 0;
		present(world, session, shooter.method_5667(),
				live ? GamblerPresentationS2CPacket.Event.FIRE : GamblerPresentationS2CPacket.Event.MISFIRE, 7, false);
		// Items are stripped from both players before the kill, so the death cannot drop session
		// items into the world.
		if (exhausted) {
			syncPublic(world, session);
			removeSessionItems(shooter.method_5682().method_3760().method_14602(session.gambler));
			removeSessionItems(shooter.method_5682().method_3760().method_14602(session.opponent));
			Elimination authorization = new Elimination(victimId, shooter.method_5667());
			// The authorization lets this exact victim and killer pair pass shouldBlockDeath while
			// killPlayer runs.
			AUTHORIZED_ELIMINATIONS.add(authorization);
			// Any outer value is saved so that it can be restored after this kill instead of being
			// lost.
			FinalShot previousShot = FINAL_SHOT.get();
			// A final shot is recorded only when the opponent dies and this win reaches the
			// target. For example, with need_win_round 3 and progress 2, the check 2 + 1 >= 3
			// passes.
			if (victimId.equals(session.opponent)
					&& GamblerWorldComponent.KEY.get(world).progress(session.gambler) + 1
							>= AnsharConfig.get().buckshot_gambler.need_win_round
					&& world.method_18470(session.gambler) instanceof class_3222 gambler) {
				FINAL_SHOT.set(new FinalShot(world, victim, gambler));
			}
			// The finally block guarantees the authorization and the thread-local value are
			// restored even if killPlayer throws.
			try {
				AnsharBridge.require().killPlayer(victim, true, shooter, AnsharBridge.require().deathReason(BridgeDeathReason.GUN));
			} finally {
				AUTHORIZED_ELIMINATIONS.remove(authorization);
				if (previousShot == null) {
					FINAL_SHOT.remove();
				} else {
					FINAL_SHOT.set(previousShot);
				}
			}
			// Callbacks during the kill may already have ended or replaced the session; returning
			// here avoids a second cleanup.
			if (SESSIONS.get(world) != session) {
				return true;
			}
			// If the kill ended the game, the duel is torn down and escalation is reset.
			if (AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
				cleanup(world, session, true);
				return true;
			}
			// If the victim is still alive, the death was blocked somewhere else, so the duel is
			// torn down as an abort.
			if (AnsharBridge.require().isPlayerAliveAndSurvival(victim)) {
				cleanup(world, session, true);
				return true;
			}
			GamblerWorldComponent.KEY.get(world).clearPlayer(victimId);
			// The survivor gets victory protection only while they are still online, in this world
			// and alive.
			class_3222 survivor = world.method_8503().method_3760().method_14602(session.other(victimId));
			if (survivor != null && survivor.method_37908() == world && AnsharBridge.require().isPlayerAliveAndSurvival(survivor)) {
				GamblerWorldComponent.KEY.get(world).rewardVictory(survivor.method_5667());
				present(world, session, survivor.method_5667(), GamblerPresentationS2CPacket.Event.VICTORY, 7, false);
				survivor.method_7353(class_2561.method_43471("anshar.gambler.tip.victory_protection"), false);
			}
			boolean opponentDefeated = victimId.equals(session.opponent);
			// Progress rises only when the gambler defeats the opponent; the gambler's own defeat
			// adds nothing.
			if (opponentDefeated) {
				int progress = GamblerWorldComponent.KEY.get(world)
						.addProgress(session.gambler, AnsharConfig.get().buckshot_gambler.need_win_round);
				class_3222 winner = world.method_8503().method_3760().method_14602(session.gambler);
				if (winner != null) {
					winner.method_7353(class_2561.method_43471("anshar.gambler.tip.enemy_fault_exhausted"), false);
					winner.method_7353(class_2561.method_43469("anshar.gambler.tip.gamble_progress",
							progress, AnsharConfig.get().buckshot_gambler.need_win_round), false);
				}
				// Cleanup runs before the win, so items and visuals are gone before the
				// announcement. completeIndependentWin checks the game and winner again on its
				// own.
				if (progress >= AnsharConfig.get().buckshot_gambler.need_win_round) {
					cleanup(world, session, false);
					completeIndependentWin(world, session.gambler);
					return true;
				}
			} else {
				victim.method_7353(class_2561.method_43471("anshar.gambler.tip.fault_exhausted"), false);
			}
			// A normal finish keeps the escalated cooldown, because escalation is not reset here.
			cleanup(world, session, false);
			return true;
		}
		// GamblerRules decides whether the shooter keeps the turn, based on whether it was a
		// self-shot and whether the shell was live.
		if (GamblerRules.passesTurn(selfShot, live)) {
			passTurn(world, session, shooter.method_5667());
		}
		// reload syncs public state itself, so only the branch that does not reload needs an
		// explicit sync.
		if (session.shells.isEmpty()) {
			reload(world, session, false);
		} else {
			syncPublic(world, session);
		}
		return true;
	}

	/**
	 * Returns true only when the item took effect and was consumed. Every refusal leaves both the
	 * item and the turn in place.
	 */
	public static boolean useItem(class_3222 player, GamblerItem.Kind kind) {
		if (player == null || kind == null) {
			return false;
		}
		Session session = SESSIONS.get(player.method_51469());
		if (session == null || !session.isParticipant(player.method_5667()) || !player.method_5667().equals(session.turn)) {
			player.method_7353(class_2561.method_43471("anshar.gambler.tip.not_your_turn"), true);
			return false;
		}
		if (!sessionUsable(player.method_51469(), session) || player.method_51469().method_8510() < session.nextActionTick) {
			return false;
		}
		// The matching item must be held in either hand and pass the ownership check; a stack that
		// is not owned counts as empty.
		class_1792 expected = itemFor(kind);
		class_1799 consumed = heldItem(player, expected);
		if (consumed.method_7960()) {
			return false;
		}
		// The handcuff check comes after confirming a held item but before consuming it, so a
		// handcuffed player keeps the item and loses the turn.
		if (session.handcuffed.remove(player.method_5667())) {
			player.method_7353(class_2561.method_43471("anshar.gambler.tip.handcuffed"), true);
			passTurn(player.method_51469(), session, player.method_5667());
			return false;
		}
		boolean gambler = player.method_5667().equals(session.gambler);
		// Advanced kinds are reserved for the gambler. The opponent is refused without consuming
		// the item or passing the turn.
		if (kind.advanced() && !gambler) {
			player.method_7353(class_2561.method_43471("anshar.gambler.tip.advanced_denied"), true);
			return false;
		}

		// Every case either sets result or returns before the permit and stack are consumed, so
		// failed uses cost nothing.
		class_2561 result;
		switch (kind) {
			case MAGNIFIER -> {
				// The revealed label is the kind, not the live flag, so a SPECIAL shell shows only
				// as special.
				if (session.shells.isEmpty()) return false;
				result = class_2561.method_43469("anshar.gambler.tip.next_round",
						class_2561.method_43471(session.shells.get(0).kind.translationKey));
			}
			case CIGARETTE -> {
				int current = session.faults(player.method_5667());
				int maximum = AnsharConfig.get().buckshot_gambler.max_fault_chances;
				// Faults are raised by one up to max_fault_chances. For example, with a maximum of
				// 3, 2 becomes 3, and a player already at 3 is refused.
				if (current >= maximum) {
					player.method_7353(class_2561.method_43471("anshar.gambler.tip.fault_full"), true);
					return false;
				}
				session.setFaults(player.method_5667(), current + 1);
				result = class_2561.method_43469("anshar.gambler.tip.fault_restored", current + 1);
			}
			case BEER -> {
				// The front shell is discarded without any damage. If this empties the queue, a
				// reload follows after consumption below.
				if (session.shells.isEmpty()) return false;
				session.shells.remove(0);
				result = class_2561.method_43471("anshar.gambler.tip.bullet_skipped");
			}
			case HANDCUFF -> {
				UUID other = session.other(player.method_5667());
				// The handcuff is refused when the other player is already handcuffed, since the
				// set insert then returns false.
				if (!session.handcuffed.add(other)) return false;
				result = class_2561.method_43471("anshar.gambler.tip.handcuff_applied");
			}
			case SCALPEL -> {
				// Only one scalpel can be pending per player; a second use before the next shot is
				// refused.
				if (!session.scalpel.add(player.method_5667())) return false;
				result = class_2561.method_43471("anshar.gambler.tip.scalpel_active");
			}
			case PHONE -> {
				int min = AnsharConfig.get().buckshot_gambler.phone_predict_min;
				int max = Math.min(AnsharConfig.get().buckshot_gambler.phone_predict_max, session.shells.size());
				if (max <= 0) return false;
				// Reveals the first count shells, with max capped by the queue size. For example,
				// min 1, configured max 3 and 2 shells left give max 2 and a count of 1 +
				// nextInt(2), so 1 or 2. When min >= max, count is max.
				int count = min >= max ? max : min + player.method_59922().method_43048(max - min + 1);
				List<class_2561> labels = new ArrayList<>();
				for (int i = 0; i < count; i++) {
					labels.add(class_2561.method_43471(session.shells.get(i).kind.translationKey));
				}
				result = class_2561.method_43469("anshar.gambler.tip.phone_result", Texts.join(labels, class_2561.method_43470(" / ")));
			}
			case INVERTER -> {
				if (session.shells.isEmpty()) return false;
				Shell first = session.shells.get(0);
				// The front shell goes through GamblerRules and back by constant name, so both
				// shell enums must share constant names or valueOf throws.
				GamblerRules.Shell inverted = new GamblerRules.Shell(GamblerRules.ShellKind.valueOf(first.kind.name()), first.live).inverted();
				session.shells.set(0, new Shell(ShellKind.valueOf(inverted.kind().name()), inverted.live()));
				result = class_2561.method_43471("anshar.gambler.tip.bullet_inverted");
			}
			default -> {
				return false;
			}
		}
		// The permit read from the stack's custom data is consumed only after the effect succeeds,
		// so the same permit cannot be reused.
		class_2487 permit = ((class_9279) consumed.method_57825(class_9334.field_49628, class_9279.field_49302)).method_57461();
		session.permits.consume(permit.method_25926(PERMIT_TAG), player.method_5667(), expected);
		// Owned stacks always hold exactly one item, so this shrink empties the stack.
		consumed.method_7934(1);
		player.method_31548().method_5431();
		session.nextActionTick = player.method_51469().method_8510() + 2L;
		// BEER can empty the queue, so a reload is needed before syncing.
		if (session.shells.isEmpty()) {
			reload(player.method_51469(), session, false);
		}
		syncPublic(player.method_51469(), session);
		// MAGNIFIER and PHONE reveal shells, so their USE presentation goes only to the actor.
		present(player.method_51469(), session, player.method_5667(), GamblerPresentationS2CPacket.Event.USE,
				kind.ordinal(), kind == GamblerItem.Kind.MAGNIFIER || kind == GamblerItem.Kind.PHONE);
		GamblerItemResultS2CPacket feedback = new GamblerItemResultS2CPacket(
				player.method_37908().method_27983().method_29177(), session.id, result);
		// The result goes through its own packet when the client can receive it, and falls back to
		// an action-bar-free chat message otherwise.
		if (ServerPlayNetworking.canSend(player, feedback.method_56479())) {
			ServerPlayNetworking.send(player, feedback);
		} else {
			player.method_7353(result, false);
		}
		return true;
	}

	/**
	 * Checks the same conditions as the per-tick check in tickServer and aborts the session on
	 * failure. A missing bridge counts as invalid rather than throwing.
	 */
	private static boolean sessionUsable(class_3218 world, Session session) {
		GameBridge bridge = AnsharBridge.get();
		class_3222 gambler = world.method_8503().method_3760().method_14602(session.gambler);
		class_3222 opponent = world.method_8503().method_3760().method_14602(session.opponent);
		boolean valid = bridge != null && !MEETINGS.contains(world)
				&& AnsharConfig.get().buckshot_gambler.enable
				&& bridge.world(world).gameStatus() == BridgeGameStatus.ACTIVE && gambler != null && opponent != null
				&& gambler.method_37908() == world && opponent.method_37908() == world
				&& bridge.world(world).isRole(gambler, AnsharRolesBridge.BUCKSHOT_GAMBLER)
				&& bridge.world(world).getRole(gambler) == session.gamblerRole
				&& bridge.world(world).getRole(opponent) == session.opponentRole
				&& bridge.isPlayerAliveAndSurvival(gambler) && bridge.isPlayerAliveAndSurvival(opponent);
		if (!valid) {
			abort(world, true, "session_unavailable");
		}
		return valid;
	}

	/**
	 * The main hand is checked first, then the offhand. An empty stack is returned when neither
	 * hand holds an owned stack of this item.
	 */
	private static class_1799 heldItem(class_3222 player, class_1792 item) {
		if (player.method_6047().method_31574(item) && ownsSessionItem(player, player.method_6047())) return player.method_6047();
		if (player.method_6079().method_31574(item) && ownsSessionItem(player, player.method_6079())) return player.method_6079();
		return class_1799.field_8037;
	}

	private static boolean hasHeldItem(class_3222 player, class_1792 item) {
		return !heldItem(player, item).method_7960();
	}

	/**
	 * Runs for every world on every tick. Victory timers advance even in worlds without a duel.
	 */
	public static void tickServer(MinecraftServer server) {
		for (class_3218 world : server.method_3738()) {
			GamblerWorldComponent.KEY.get(world).tickVictories();
			// Every 20 ticks, items that are no longer owned are stripped from players and session
			// items lying in the world are discarded.
			if (world.method_8510() % 20L == 0L) {
				for (class_3222 player : world.method_18456()) {
					removeInvalidSessionItems(player);
				}
				discardDroppedSessionItems(world);
			}
			Session session = SESSIONS.get(world);
			if (session == null) {
				// Public state that is still active without a registered session is cleared, so
				// clients do not keep showing a duel that is over.
				if (GamblerWorldComponent.KEY.get(world).isActive()) {
					GamblerWorldComponent.KEY.get(world).clearSession();
				}
				continue;
			}
			GameBridge bridge = AnsharBridge.get();
			class_3222 gambler = server.method_3760().method_14602(session.gambler);
			class_3222 opponent = server.method_3760().method_14602(session.opponent);
			// Same conditions as sessionUsable, checked inline each tick, so a duel ends promptly
			// even when nobody acts.
			if (bridge == null || bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE
					|| MEETINGS.contains(world) || !AnsharConfig.get().buckshot_gambler.enable
					|| gambler == null
					|| opponent == null || gambler.method_37908() != world || opponent.method_37908() != world
					|| !bridge.world(world).isRole(gambler, AnsharRolesBridge.BUCKSHOT_GAMBLER)
					|| bridge.world(world).getRole(gambler) != session.gamblerRole
					|| bridge.world(world).getRole(opponent) != session.opponentRole
					|| !bridge.isPlayerAliveAndSurvival(gambler) || !bridge.isPlayerAliveAndSurvival(opponent)) {
				abort(world, true, "participant_or_round_unavailable");
				continue;
			}
			holdNearStation(gambler, session.gamblerStation);
			holdNearStation(opponent, session.opponentStation);
			// A SNAPSHOT goes out once every 20 ticks, attributed to whoever has the turn.
			if (world.method_8510() % 20L == 0L) {
				present(world, session, session.turn, GamblerPresentationS2CPacket.Event.SNAPSHOT, -1, false);
			}
			inspectHeldGun(world, session, gambler);
			inspectHeldGun(world, session, opponent);
		}
	}

	/**
	 * A participant leaving ends the duel and resets escalation. Items and per-player state are
	 * cleared for anyone who disconnects.
	 */
	public static void onDisconnect(class_3222 player) {
		Session session = SESSIONS.get(player.method_51469());
		if (session != null && session.isParticipant(player.method_5667())) {
			cleanup(player.method_51469(), session, true);
		}
		removeSessionItems(player);
		GamblerWorldComponent.KEY.get(player.method_37908()).clearPlayer(player.method_5667());
	}

	public static void onJoin(class_3222 player) {
		removeInvalidSessionItems(player);
	}

	/**
	 * The world is marked before the abort, so no new duel can start until onMeetingEnd.
	 */
	public static void onMeeting(class_3218 world) {
		MEETINGS.add(world);
		FinalAgentService.clear(world);
		abort(world, true, "meeting");
	}

	public static void onMeetingEnd(class_3218 world) {
		MEETINGS.remove(world);
	}

	public static void stopServer(MinecraftServer server) {
		// Every world is reset and any leftover authorizations are dropped, so no kill permission
		// survives a restart.
		for (class_3218 world : server.method_3738()) resetRound(world);
		AUTHORIZED_ELIMINATIONS.clear();
	}

	/**
	 * Abilities are allowed only when neither the user nor the target is in a duel. A null target
	 * counts as not participating.
	 */
	public static boolean canUseAbility(class_1657 player, class_1297 target) {
		return player != null && !isParticipant(player) && !isParticipant(target);
	}

	public static boolean isMeeting(class_3218 world) {
		return MEETINGS.contains(world);
	}

	public static boolean canUseTargetedAbility(class_3222 player, UUID target) {
		// A null UUID or an offline target resolves to null and is treated as a non-participant.
		return player != null && canUseAbility(player, target == null ? null
				: player.method_5682().method_3760().method_14602(target));
	}

	/**
	 * Unconditional teardown for a world. It also clears the meeting flag and removes session
	 * items from every player in the world, not just participants.
	 */
	public static void resetRound(class_3218 world) {
		FinalAgentService.clear(world);
		MEETINGS.remove(world);
		Session session = SESSIONS.remove(world);
		if (session != null) {
			present(world, session, session.gambler, GamblerPresentationS2CPacket.Event.END, -1, false);
		}
		discardVisuals(world);
		discardDroppedSessionItems(world);
		for (class_3222 player : world.method_18456()) removeSessionItems(player);
		if (session != null) {
			// Participants are also stripped by UUID, which reaches them even when they are in
			// another world.
			removeSessionItems(world.method_8503().method_3760().method_14602(session.gambler));
			removeSessionItems(world.method_8503().method_3760().method_14602(session.opponent));
			class_3222 gambler = world.method_8503().method_3760().method_14602(session.gambler);
			if (gambler != null && AnsharBridge.get() != null) {
				AnsharBridge.require().ability(gambler).setCooldown(0);
				AnsharBridge.require().ability(gambler).sync();
			}
		}
		GamblerWorldComponent.KEY.get(world).resetRound();
	}

	public static void onRoleLost(class_3222 player) {
		// During an authorized kill the victim's role loss is expected, so only the items are
		// removed and shoot finishes the duel itself.
		if (AUTHORIZED_ELIMINATIONS.stream().anyMatch(value -> value.victim().equals(player.method_5667()))) {
			removeSessionItems(player);
			return;
		}
		Session session = SESSIONS.get(player.method_51469());
		if (session != null && session.isParticipant(player.method_5667())) {
			abort(player.method_51469(), true, "role_lost");
		}
		removeSessionItems(player);
		GamblerWorldComponent.KEY.get(player.method_37908()).clearPlayer(player.method_5667());
	}

	/**
	 * Reads the public world component rather than SESSIONS, so it reflects participants until
	 * clearSession runs.
	 */
	public static boolean isParticipant(class_1297 entity) {
		return entity != null
				&& GamblerWorldComponent.KEY.get(entity.method_37908()).isParticipant(entity.method_5667());
	}

	public static boolean shouldBlockDamage(class_1297 victim, class_1282 source) {
		// Damage is blocked when the victim is a participant or victory-protected, or when the
		// attacking entity is a participant.
		return isParticipant(victim) || isParticipant(source.method_5529()) || isVictoryProtected(victim);
	}

	public static boolean shouldBlockAttack(class_1297 attacker, class_1297 target) {
		return isParticipant(attacker) || isParticipant(target);
	}

	public static boolean isAuthorizedElimination(class_1297 victim, class_1297 killer) {
		return victim != null && killer != null
				&& AUTHORIZED_ELIMINATIONS.contains(new Elimination(victim.method_5667(), killer.method_5667()));
	}

	/**
	 * A participant or protected player dies only when the exact pair was authorized in shoot.
	 */
	public static boolean shouldBlockDeath(class_1297 victim, class_1297 killer) {
		return (isParticipant(victim) || isVictoryProtected(victim)) && !isAuthorizedElimination(victim, killer);
	}

	/**
	 * A player is hidden when they are a participant, truly invisible, or hold the gambler role.
	 */
	public static boolean isHiddenFromKillerInstinct(class_1297 target) {
		return target instanceof class_1657 player
				&& (isParticipant(target) || GamblerWorldComponent.KEY.get(target.method_37908())
						.isTrulyInvisible(target.method_5667())
						|| AnsharBridge.get() != null && AnsharBridge.require().world(target.method_37908())
								.isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER));
	}

	public static boolean isVictoryProtected(class_1297 target) {
		return target instanceof class_1657 && GamblerWorldComponent.KEY.get(target.method_37908())
				.isInvulnerable(target.method_5667());
	}

	public static void endForTesting(class_3218 world) {
		abort(world, true, "operator_end");
	}

	public static void clearForTesting(class_3218 world) {
		// resetRound clears the meeting flag, so it is restored afterwards to keep an ongoing
		// meeting in force.
		boolean meeting = MEETINGS.contains(world);
		resetRound(world);
		if (meeting) MEETINGS.add(world);
	}

	public static void resetCooldownForTesting(class_3222 player) {
		GamblerWorldComponent.KEY.get(player.method_37908()).resetEscalation(player.method_5667());
		AnsharBridge.require().ability(player).setCooldown(0);
		AnsharBridge.require().ability(player).sync();
	}

	public static boolean setFaultsForTesting(class_3222 player, int faults) {
		Session session = SESSIONS.get(player.method_51469());
		// Accepts only values from 1 up to max_fault_chances for a participant of the live
		// session.
		if (session == null || !session.isParticipant(player.method_5667()) || faults < 1
				|| faults > AnsharConfig.get().buckshot_gambler.max_fault_chances) {
			return false;
		}
		session.setFaults(player.method_5667(), faults);
		syncPublic(player.method_51469(), session);
		return true;
	}

	/**
	 * Grants the configured maximum counts directly, without reshuffling shells. sessionUsable may
	 * abort the session here, in which case false is returned.
	 */
	public static boolean refillItemsForTesting(class_3218 world) {
		Session session = SESSIONS.get(world);
		if (session == null || !sessionUsable(world, session)) {
			return false;
		}
		AnsharConfig.BuckshotGambler config = AnsharConfig.get().buckshot_gambler;
		grantItems(session, world.method_8503().method_3760().method_14602(session.gambler), true, config.gambler_max_item_spawn);
		grantItems(session, world.method_8503().method_3760().method_14602(session.opponent), false, config.opponent_max_item_spawn);
		return true;
	}

	/**
	 * Does nothing when no session exists, so it is safe to call from every abort path.
	 */
	private static void abort(class_3218 world, boolean resetEscalation, String reason) {
		Session session = SESSIONS.get(world);
		if (session == null) {
			return;
		}
		cleanup(world, session, resetEscalation);
	}

	private static void cleanup(class_3218 world, Session session, boolean resetEscalation) {
		// Removal succeeds only while this exact session is still registered, so a second cleanup,
		// or one for a replaced session, does nothing.
		if (!SESSIONS.remove(world, session)) {
			return;
		}
		present(world, session, session.gambler, GamblerPresentationS2CPacket.Event.END, -1, false);
		// Resetting escalation also sets the ability cooldown to zero, so the gambler can start
		// again right away.
		if (resetEscalation) {
			GamblerWorldComponent.KEY.get(world).resetEscalation(session.gambler);
			class_3222 gambler = world.method_8503().method_3760().method_14602(session.gambler);
			if (gambler != null && AnsharBridge.get() != null) {
				AnsharBridge.require().ability(gambler).setCooldown(0);
				AnsharBridge.require().ability(gambler).sync();
			}
		}
		removeSessionItems(world.method_8503().method_3760().method_14602(session.gambler));
		removeSessionItems(world.method_8503().method_3760().method_14602(session.opponent));
		discardVisuals(world);
		discardDroppedSessionItems(world);
		GamblerWorldComponent.KEY.get(world).clearSession();
	}

	/**
	 * Builds the queue from the configured counts in order and then shuffles it with a Random
	 * seeded from the world's random source. For example, 2 live, 2 empty and 1 special give 5
	 * shells. Scalpels are cleared, but handcuffs carry over.
	 */
	private static void reload(class_3218 world, Session session, boolean initial) {
		AnsharConfig.BuckshotGambler config = AnsharConfig.get().buckshot_gambler;
		session.shells.clear();
		for (int i = 0; i < config.base_shell_live; i++) session.shells.add(new Shell(ShellKind.LIVE, true));
		for (int i = 0; i < config.base_shell_empty; i++) session.shells.add(new Shell(ShellKind.BLANK, false));
		for (int i = 0; i < config.base_shell_special; i++) session.shells.add(new Shell(ShellKind.SPECIAL, world.method_8409().method_43056()));
		Collections.shuffle(session.shells, new Random(world.method_8409().method_43055()));
		session.scalpel.clear();
		class_3222 gambler = world.method_8503().method_3760().method_14602(session.gambler);
		class_3222 opponent = world.method_8503().method_3760().method_14602(session.opponent);
		if (gambler != null) grantItems(session, gambler, true, randomCount(world, config.gambler_min_item_spawn, config.gambler_max_item_spawn));
		if (opponent != null) grantItems(session, opponent, false, randomCount(world, config.opponent_min_item_spawn, config.opponent_max_item_spawn));
		syncPublic(world, session);
		// A RELOAD presentation is sent only for reloads after the first.
		if (!initial) present(world, session, session.turn, GamblerPresentationS2CPacket.Event.RELOAD, 7, false);
	}

	private static void grantItems(Session session, class_3222 player, boolean advancedAllowed, int count) {
		removeInvalidSessionItems(player);
		// The gun is ensured first; if it cannot be added, no items are given.
		if (!hasSessionGun(player) && !player.method_31548()
				.method_7394(sessionStack(session, player, AnItems.GAMBLER_SHOTGUN))) {
			return;
		}
		// The opponent's pool holds only the four basic kinds, so advanced kinds never reach them.
		GamblerItem.Kind[] pool = advancedAllowed ? GamblerItem.Kind.values() : new GamblerItem.Kind[] {
				GamblerItem.Kind.MAGNIFIER, GamblerItem.Kind.CIGARETTE, GamblerItem.Kind.BEER, GamblerItem.Kind.HANDCUFF };
		int existing = countSessionItems(player);
		int maximum = Math.max(1, AnsharConfig.get().buckshot_gambler.max_item_stack);
		// Fills from the current item count up to max_item_stack while count remains. For example,
		// a maximum of 8, 5 existing and count 4 adds at most 3 items.
		for (int i = existing; i < maximum && count > 0; i++, count--) {
			List<GamblerItem.Kind> eligible = new ArrayList<>();
			for (GamblerItem.Kind kind : pool) {
				// A kind is eligible only while its own stack limit is not reached, counting both
				// the inventory and the cursor.
				if (countItemIncludingCursor(player, itemFor(kind)) < itemLimit(kind)) {
					eligible.add(kind);
				}
			}
			if (eligible.isEmpty()) {
				break;
			}
			// The kind is picked uniformly among the eligible ones using the player's random
			// source.
			GamblerItem.Kind kind = eligible.get(player.method_59922().method_43048(eligible.size()));
			// A full inventory stops the loop rather than skipping that kind.
			if (!player.method_31548().method_7394(sessionStack(session, player, itemFor(kind)))) {
				break;
			}
		}
		player.method_31548().method_5431();
		player.field_7512.method_7623();
	}

	/**
	 * Counts only stacks whose item is a GamblerItem, including the cursor, so the shotgun does
	 * not use up item capacity.
	 */
	private static int countSessionItems(class_3222 player) {
		int count = 0;
		class_1799 cursor = player.field_7512.method_34255();
		if (cursor.method_7909() instanceof GamblerItem) {
			count += cursor.method_7947();
		}
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_7909() instanceof GamblerItem) count += stack.method_7947();
		}
		return count;
	}

	private static int countItemIncludingCursor(class_3222 player, class_1792 item) {
		class_1799 cursor = player.field_7512.method_34255();
		return player.method_31548().method_18861(item)
				+ (cursor.method_31574(item) ? cursor.method_7947() : 0);
	}

	private static int itemLimit(GamblerItem.Kind kind) {
		AnsharConfig.BuckshotGambler config = AnsharConfig.get().buckshot_gambler;
		return switch (kind) {
			case MAGNIFIER -> config.magnifier_max_stack;
			case CIGARETTE -> config.cigarette_max_stack;
			case BEER -> config.beer_max_stack;
			case HANDCUFF -> config.handcuff_max_stack;
			case SCALPEL -> config.scalpel_max_stack;
			case PHONE -> config.phone_max_stack;
			case INVERTER -> config.inverter_max_stack;
		};
	}

	private static void removeInvalidSessionItems(class_3222 player) {
		// Strips session items, including the cursor stack, that this player no longer validly owns.
		boolean changed = false;
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (isSessionItem(stack) && !ownsSessionItem(player, stack)) {
				player.method_31548().method_5447(slot, class_1799.field_8037);
				changed = true;
			}
		}
		class_1799 cursor = player.field_7512.method_34255();
		if (isSessionItem(cursor) && !ownsSessionItem(player, cursor)) {
			player.field_7512.method_34254(class_1799.field_8037);
			changed = true;
		}
		// Inventory changes are marked and the screen is synced only when something was actually
		// removed.
		if (changed) {
			player.method_31548().method_5431();
			player.field_7512.method_7623();
		}
	}

	private static void discardDroppedSessionItems(class_3218 world) {
		// Any dropped session item in the world is discarded, whoever owned it.
		for (class_1542 entity : world.method_18198(class_1299.field_6052, item -> isSessionItem(item.method_6983()))) {
			entity.method_31472();
		}
	}

	private static class_1792 itemFor(GamblerItem.Kind kind) {
		return switch (kind) {
			case MAGNIFIER -> AnItems.GAMBLER_MAGNIFIER;
			case CIGARETTE -> AnItems.GAMBLER_CIGARETTE;
			case BEER -> AnItems.GAMBLER_BEER;
			case HANDCUFF -> AnItems.GAMBLER_HANDCUFF;
			case SCALPEL -> AnItems.GAMBLER_SCALPEL;
			case PHONE -> AnItems.GAMBLER_PHONE;
			case INVERTER -> AnItems.GAMBLER_INVERTER;
		};
	}

	/**
	 * Strips every GamblerItem and shotgun stack without checking ownership, including the cursor.
	 * A null player, such as an offline participant, is ignored.
	 */
	private static void removeSessionItems(class_3222 player) {
		if (player == null) return;
		if (isSessionItem(player.field_7512.method_34255())) {
			player.field_7512.method_34254(class_1799.field_8037);
		}
		player.method_31548().method_29280(
				stack -> stack.method_7909() instanceof GamblerItem || stack.method_31574(AnItems.GAMBLER_SHOTGUN),
				Integer.MAX_VALUE, player.method_31548());
		player.field_7512.method_7623();
	}

	public static boolean isSessionItem(class_1799 stack) {
		return !stack.method_7960() && (stack.method_7909() instanceof GamblerItem
				|| stack.method_31574(AnItems.GAMBLER_SHOTGUN));
	}

	/**
	 * Ownership needs the live session, participation, a stack size of exactly 1, and matching
	 * session id, owner and a still-valid permit. Stacks from a previous session or another player
	 * fail.
	 */
	public static boolean ownsSessionItem(class_3222 player, class_1799 stack) {
		Session session = SESSIONS.get(player.method_51469());
		if (session == null || !session.isParticipant(player.method_5667()) || !isSessionItem(stack)) {
			return false;
		}
		class_2487 data = ((class_9279) stack.method_57825(class_9334.field_49628,
				class_9279.field_49302)).method_57461();
		return data.method_25928(SESSION_TAG) && data.method_25928(OWNER_TAG) && data.method_25928(PERMIT_TAG)
				&& stack.method_7947() == 1 && session.id.equals(data.method_25926(SESSION_TAG))
				&& player.method_5667().equals(data.method_25926(OWNER_TAG))
				&& session.permits.valid(data.method_25926(PERMIT_TAG), player.method_5667(), stack.method_7909());
	}

	private static class_1799 sessionStack(Session session, class_3222 player, class_1792 item) {
		class_1799 stack = new class_1799(item);
		class_2487 data = new class_2487();
		data.method_25927(SESSION_TAG, session.id);
		data.method_25927(OWNER_TAG, player.method_5667());
		// A new permit is issued for every stack created, so every session item carries a distinct
		// permit.
		data.method_25927(PERMIT_TAG, session.permits.issue(player.method_5667(), item));
		stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
		return stack;
	}

	/**
	 * Only empty entries in the main list are counted; any other slots do not add room.
	 */
	private static boolean hasInventoryRoom(class_3222 player, int required) {
		int free = 0;
		for (class_1799 stack : player.method_31548().field_7547) {
			if (stack.method_7960()) free++;
		}
		return free >= required;
	}

	/**
	 * The cursor is checked before the inventory slots, so a gun being carried in the cursor still
	 * counts as present.
	 */
	private static boolean hasSessionGun(class_3222 player) {
		if (player.field_7512.method_34255().method_31574(AnItems.GAMBLER_SHOTGUN)
				&& ownsSessionItem(player, player.field_7512.method_34255())) {
			return true;
		}
		for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_31574(AnItems.GAMBLER_SHOTGUN) && ownsSessionItem(player, stack)) {
				return true;
			}
		}
		return false;
	}

	private static float yawToward(class_243 from, class_243 to) {
		class_243 direction = to.method_1020(from);
		// Converts the horizontal direction to a yaw with atan2(dz, dx) minus 90. For example,
		// facing +z gives atan2(1, 0) = 90, so 0; facing +x gives 0 - 90 = -90.
		return (float) (Math.toDegrees(Math.atan2(direction.field_1350, direction.field_1352)) - 90.0D);
	}

	private static boolean safeStation(class_3218 world, class_3222 player, class_243 position) {
		// The player's bounding box is moved to the candidate point. It must be inside the world
		// border, pass the collision query there and fail it when lowered by 0.2, which requires
		// standing room with something directly beneath.
		class_238 box = player.method_5829().method_997(position.method_1020(player.method_19538()));
		return world.method_8621().method_11966(box) && world.method_8587(player, box)
				&& !world.method_8587(player, box.method_989(0.0D, -0.2D, 0.0D));
	}

	private static int randomCount(class_3218 world, int min, int max) {
		// The range is inclusive. For example, 1 and 3 give 1 + nextInt(3), so 1 to 3; when min >=
		// max, min is returned.
		return min >= max ? min : min + world.method_8409().method_43048(max - min + 1);
	}

	/**
	 * The table sits at the midpoint and the display 1.4 above it; both are turned to face the
	 * gambler's station. Only entities that spawn are recorded.
	 */
	private static void spawnVisuals(class_3218 world, class_243 midpoint, Session session) {
		AnsharConfig.BuckshotGambler config = AnsharConfig.get().buckshot_gambler;
		if (config.spawn_gamble_table) {
			GamblerTableEntity table = new GamblerTableEntity(AnEntities.GAMBLER_TABLE, world);
			table.method_5814(midpoint.field_1352, midpoint.field_1351, midpoint.field_1350);
			class_243 facingGambler = session.gamblerStation.method_1020(midpoint);
			table.method_36456((float) Math.toDegrees(Math.atan2(-facingGambler.field_1352, facingGambler.field_1350)));
			if (world.method_8649(table)) session.visuals.add(table.method_5667());
		}
		if (config.spawn_fault_display) {
			GamblerFaultDisplayEntity display = new GamblerFaultDisplayEntity(AnEntities.GAMBLER_FAULT_DISPLAY, world);
			display.method_5814(midpoint.field_1352, midpoint.field_1351 + 1.4D, midpoint.field_1350);
			class_243 facingGambler = session.gamblerStation.method_1020(midpoint);
			display.method_36456((float) Math.toDegrees(Math.atan2(-facingGambler.field_1352, facingGambler.field_1350)));
			if (world.method_8649(display)) session.visuals.add(display.method_5667());
		}
	}

	/**
	 * Removes every table and display entity of these types in the world, not only this session's.
	 */
	private static void discardVisuals(class_3218 world) {
		for (GamblerTableEntity entity : world.method_18198(AnEntities.GAMBLER_TABLE, value -> true)) entity.method_31472();
		for (GamblerFaultDisplayEntity entity : world.method_18198(AnEntities.GAMBLER_FAULT_DISPLAY, value -> true)) entity.method_31472();
	}

	/**
	 * Counts by kind, so a SPECIAL shell counts as special whatever its live flag.
	 */
	private static void syncPublic(class_3218 world, Session session) {
		int live = 0;
		int blank = 0;
		int special = 0;
		for (Shell shell : session.shells) {
			switch (shell.kind) {
				case LIVE -> live++;
				case BLANK -> blank++;
				case SPECIAL -> special++;
			}
		}
		GamblerWorldComponent.KEY.get(world).updatePublicState(session.turn,
				session.gamblerFaults, session.opponentFaults, live, blank, special);
	}

	private static void passTurn(class_3218 world, Session session, UUID shooter) {
		UUID next = session.other(shooter);
		// If the next player is handcuffed, their handcuff is used up and the turn returns to the
		// shooter instead.
		if (session.handcuffed.remove(next)) {
			class_3222 skipped = world.method_8503().method_3760().method_14602(next);
			if (skipped != null) {
				skipped.method_7353(class_2561.method_43471("anshar.gambler.tip.handcuffed"), true);
			}
			session.turn = shooter;
		} else {
			session.turn = next;
		}
		syncPublic(world, session);
	}

	private static void announceStart(class_3222 gambler, class_3222 opponent, int faults) {
		class_2561 title = class_2561.method_43471("anshar.gambler.popup.title")
				.method_27695(class_124.field_1065, class_124.field_1067);
		class_2561 subtitle = class_2561.method_43469("anshar.gambler.popup.subtitle", faults)
				.method_27692(class_124.field_1080);
		for (class_3222 player : List.of(gambler, opponent)) {
			// Title timings of 5, 40 and 5 ticks are sent before the title and subtitle, followed
			// by a chat copy of the start message.
			player.field_13987.method_14364(new class_5905(5, 40, 5));
			player.field_13987.method_14364(new class_5904(title));
			player.field_13987.method_14364(new class_5903(subtitle));
			player.method_7353(class_2561.method_43469("anshar.gambler.tip.gamble_start", faults), false);
		}
	}

	private static void present(class_3218 world, Session session, UUID actor,
			GamblerPresentationS2CPacket.Event event, int item, boolean privateUse) {
		// Pre-increment means the first packet of each session carries sequence 1.
		long sequence = ++session.presentationSequence;
		class_243 direction = session.gamblerStation.method_1020(session.midpoint());
		float yaw = (float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350));
		// Flag bits: 1 for the table, 2 for the display, 8 when the gambler is handcuffed, 16 when
		// the opponent is; bit 4 is used only by the preview packet.
		int flags = (AnsharConfig.get().buckshot_gambler.spawn_gamble_table ? 1 : 0)
				| (AnsharConfig.get().buckshot_gambler.spawn_fault_display ? 2 : 0)
				| (session.handcuffed.contains(session.gambler) ? 8 : 0)
				| (session.handcuffed.contains(session.opponent) ? 16 : 0);
		List<Integer> gamblerItems = publicItems(world.method_8503().method_3760().method_14602(session.gambler), true);
		List<Integer> opponentItems = publicItems(world.method_8503().method_3760().method_14602(session.opponent), false);
		for (class_3222 viewer : world.method_18456()) {
			if (privateUse && !viewer.method_5667().equals(actor)) continue;
			boolean participant = session.isParticipant(viewer.method_5667());
			// Non-participants only receive the presentation within 48 blocks and without fault counts.
			if (!participant && viewer.method_19538().method_1025(session.midpoint()) > 48.0D * 48.0D) continue;
			// Non-participants receive zero faults, a maximum of 1 and no display bit, so nearby
			// viewers never see fault counts.
			GamblerPresentationS2CPacket packet = new GamblerPresentationS2CPacket(session.id, sequence,
					world.method_27983().method_29177(), session.gambler, session.opponent, actor, event, item,
					session.midpoint(), yaw, participant ? session.gamblerFaults : 0, participant ? session.opponentFaults : 0,
					participant ? AnsharConfig.get().buckshot_gambler.max_fault_chances : 1,
					participant ? flags : flags & ~2, gamblerItems, opponentItems);
			// Viewers whose client cannot receive the packet are skipped silently.
			if (ServerPlayNetworking.canSend(viewer, packet.method_56479())) {
				ServerPlayNetworking.send(viewer, packet);
			}
		}
	}

	/**
	 * Returns up to eight owned item ordinals, cursor included. The opponent's list leaves out
	 * advanced kinds, and a null player gives an empty list.
	 */
	private static List<Integer> publicItems(class_3222 player, boolean advanced) {
		List<Integer> items = new ArrayList<>();
		if (player == null) return items;
		for (int slot = 0; slot < player.method_31548().method_5439() && items.size() < 8; slot++) {
			class_1799 stack = player.method_31548().method_5438(slot);
			if (stack.method_7909() instanceof GamblerItem tool && ownsSessionItem(player, stack)
					&& (advanced || !tool.kind().advanced())) {
				items.add(tool.kind().ordinal());
			}
		}
		class_1799 cursor = player.field_7512.method_34255();
		if (items.size() < 8 && cursor.method_7909() instanceof GamblerItem tool && ownsSessionItem(player, cursor)
				&& (advanced || !tool.kind().advanced())) {
			items.add(tool.kind().ordinal());
		}
		return items;
	}

	private static void inspectHeldGun(class_3218 world, Session session, class_3222 player) {
		boolean held = hasHeldItem(player, AnItems.GAMBLER_SHOTGUN);
		if (!held) {
			session.heldGuns.remove(player.method_5667());
			return;
		}
		// Reacts only when a player starts holding the gun; holding it continuously adds nothing
		// after the first tick.
		if (session.heldGuns.add(player.method_5667())) {
			// The default of Long.MIN_VALUE / 2 keeps the subtraction from overflowing and lets
			// the first inspect always pass the 20-tick check.
			long previous = session.lastInspect.getOrDefault(player.method_5667(), Long.MIN_VALUE / 2L);
			if (world.method_8510() - previous >= 20L) {
				session.lastInspect.put(player.method_5667(), world.method_8510());
				present(world, session, player.method_5667(), GamblerPresentationS2CPacket.Event.INSPECT, 7, false);
			}
		}
	}

	private static final class Texts {
		/**
		 * Places the separator only between entries, so an empty list gives an empty text and a
		 * single entry has no separator.
		 */
		private static class_2561 join(List<class_2561> texts, class_2561 separator) {
			class_5250 result = class_2561.method_43473();
			for (int i = 0; i < texts.size(); i++) {
				if (i > 0) result.method_10852(separator);
				result.method_10852(texts.get(i));
			}
			return result;
		}
	}

	/**
	 * Progress can change only for a gambler who passes method_5687(2), is alive while the game is
	 * active, is not in a meeting and has no duel running.
	 */
	private static boolean canModifyProgressForTesting(class_3222 player) {
		if (player == null || AnsharBridge.get() == null || AnsharRolesBridge.BUCKSHOT_GAMBLER == null) return false;
		class_3218 world = player.method_51469();
		return player.method_5687(2) && AnsharConfig.get().buckshot_gambler.enable
				&& AnsharBridge.require().world(world).gameStatus() == BridgeGameStatus.ACTIVE
				&& AnsharBridge.require().world(world).isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER)
				&& AnsharBridge.require().isPlayerAliveAndSurvival(player)
				&& !MEETINGS.contains(world) && !SESSIONS.containsKey(world)
				&& !GamblerWorldComponent.KEY.get(world).isActive();
	}

	public static boolean addProgressForTesting(class_3222 player) {
		if (!canModifyProgressForTesting(player)) return false;
		GamblerWorldComponent state = GamblerWorldComponent.KEY.get(player.method_37908());
		int required = AnsharConfig.get().buckshot_gambler.need_win_round;
		// Refuses once the target is reached, so completeIndependentWin fires at most once through
		// this path.
		if (state.progress(player.method_5667()) >= required) return false;
		int progress = state.addProgress(player.method_5667(), required);
		player.method_7353(class_2561.method_43469("anshar.gambler.tip.gamble_progress", progress, required), false);
		if (progress >= required) {
			completeIndependentWin(player.method_51469(), player.method_5667());
		}
		return true;
	}

	public static boolean clearProgressForTesting(class_3222 player) {
		if (!canModifyProgressForTesting(player)) return false;
		GamblerWorldComponent.KEY.get(player.method_37908())
				.clearProgress(player.method_5667());
		return true;
	}

	public static boolean triggerWinForTesting(class_3222 player) {
		if (!canModifyProgressForTesting(player)) return false;
		GamblerWorldComponent state = GamblerWorldComponent.KEY.get(player.method_37908());
		int required = AnsharConfig.get().buckshot_gambler.need_win_round;
		if (state.progress(player.method_5667()) >= required) return false;
		// Relies on each addProgress call raising progress until required is reached.
		while (state.progress(player.method_5667()) < required) {
			state.addProgress(player.method_5667(), required);
		}
		completeIndependentWin(player.method_51469(), player.method_5667());
		return true;
	}

	public static boolean previewVisualsForTesting(class_3222 player, boolean table, boolean counter, boolean remove) {
		if (player == null || !player.method_5687(2)
				|| !ServerPlayNetworking.canSend(player, GamblerPresentationS2CPacket.ID)) {
			return false;
		}
		// Client-only preview packet; no session state is created.
		int flags = 4 | (table ? 1 : 0) | (counter ? 2 : 0);
		// The preview is centred 2 ahead of the player's look direction, held at the player's own
		// height, and shows every item kind for one side and the first four for the other.
		class_243 center = player.method_19538().method_1019(player.method_5720().method_1021(2.0D))
				.method_38499(class_2350.class_2351.field_11052, player.method_23318());
		ServerPlayNetworking.send(player, new GamblerPresentationS2CPacket(UUID.randomUUID(), 0L,
				player.method_37908().method_27983().method_29177(), player.method_5667(), player.method_5667(),
				player.method_5667(), remove ? GamblerPresentationS2CPacket.Event.PREVIEW_END
						: GamblerPresentationS2CPacket.Event.PREVIEW_START, -1, center,
				player.method_36454() + 180.0F, 3, 3, 3, flags,
				List.of(0, 1, 2, 3, 4, 5, 6),
				List.of(0, 1, 2, 3)));
		return true;
	}

	public static boolean previewInstinctForTesting(class_3222 player, String mode) {
		if (player == null || !player.method_5687(2) || AnsharBridge.get() == null
				|| !AnsharBridge.require().world(player.method_37908()).isRole(player, AnsharRolesBridge.BUCKSHOT_GAMBLER)
				|| !ServerPlayNetworking.canSend(player, GamblerPresentationS2CPacket.ID)) {
			return false;
		}
		// Unknown mode strings map to null and are refused.
		GamblerPresentationS2CPacket.Event event = switch (mode) {
			case "toggle" -> GamblerPresentationS2CPacket.Event.INSTINCT_TOGGLE;
			case "reset" -> GamblerPresentationS2CPacket.Event.INSTINCT_RESET;
			case "test" -> GamblerPresentationS2CPacket.Event.INSTINCT_TEST;
			case "stealth_enable" -> GamblerPresentationS2CPacket.Event.STEALTH_ENABLE;
			case "stealth_disable" -> GamblerPresentationS2CPacket.Event.STEALTH_DISABLE;
			case "stealth_reset" -> GamblerPresentationS2CPacket.Event.STEALTH_RESET;
			default -> null;
		};
		if (event == null) {
			return false;
		}
		if (event == GamblerPresentationS2CPacket.Event.STEALTH_ENABLE
				|| event == GamblerPresentationS2CPacket.Event.STEALTH_DISABLE
				|| event == GamblerPresentationS2CPacket.Event.STEALTH_RESET) {
			// Enabling stealth needs an active game and a living player; disabling or resetting
			// stealth does not.
			if (event == GamblerPresentationS2CPacket.Event.STEALTH_ENABLE
					&& (AnsharBridge.require().world(player.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE
							|| !AnsharBridge.require().isPlayerAliveAndSurvival(player))) {
				return false;
			}
			GamblerWorldComponent state = GamblerWorldComponent.KEY.get(player.method_37908());
			if (event == GamblerPresentationS2CPacket.Event.STEALTH_RESET) {
				state.clearVictory(player.method_5667());
			} else {
				state.setStealthForTesting(player.method_5667(), event == GamblerPresentationS2CPacket.Event.STEALTH_ENABLE);
			}
		}
		ServerPlayNetworking.send(player, new GamblerPresentationS2CPacket(UUID.randomUUID(), 0L,
				player.method_37908().method_27983().method_29177(), player.method_5667(), player.method_5667(),
				player.method_5667(), event, -1, player.method_19538(), player.method_36454(),
				0, 0, 1, 0, List.of(), List.of()));
		return true;
	}

	public static AnsharWinLogic.IndependentWin evaluateFinalShot(class_1937 world) {
		FinalShot shot = FINAL_SHOT.get();
		// Returns a win only during the killPlayer call in shoot, on the same thread and world,
		// with the victim eliminated and the gambler still alive; otherwise it returns null.
		if (shot == null || shot.world() != world || !AnsharBridge.require().isPlayerEliminated(shot.victim())
				|| !AnsharBridge.require().isPlayerAliveAndSurvival(shot.gambler())) {
			return null;
		}
		return new AnsharWinLogic.IndependentWin(AnsharWinLogic.Kind.BUCKSHOT_GAMBLER, shot.gambler(),
				BridgeWinStatus.LOOSE_END);
	}

	private static void completeIndependentWin(class_3218 world, UUID gamblerUuid) {
		// Does nothing unless the game is active and the gambler is present and alive in this
		// world.
		if (AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE
				|| !(world.method_18470(gamblerUuid) instanceof class_3222 winner)
				|| !AnsharBridge.require().isPlayerAliveAndSurvival(winner)) return;
		class_2561 title = class_2561.method_43471("anshar.gambler.tip.public_win_announce").method_27695(
				class_124.field_1065, class_124.field_1067);
		class_2561 subtitle = class_2561.method_43471("anshar.gambler.tip.final_win").method_27692(class_124.field_1079);
		// Every online player on the server gets the title with 8, 54 and 8 tick timings plus a
		// chat copy, not just players in this world.
		for (class_3222 player : world.method_8503().method_3760().method_14571()) {
			player.field_13987.method_14364(new class_5905(8, 54, 8));
			player.field_13987.method_14364(new class_5904(title));
			player.field_13987.method_14364(new class_5903(subtitle));
			player.method_7353(title, false);
		}
		AnsharWinLogic.finishIndependent(world, new AnsharWinLogic.IndependentWin(
				AnsharWinLogic.Kind.BUCKSHOT_GAMBLER, winner, BridgeWinStatus.LOOSE_END));
	}

	private static void holdNearStation(class_3222 player, class_243 station) {
		// 3.0625 is 1.75 squared, so a player more than 1.75 from their station is moved back and
		// their velocity is zeroed.
		if (player.method_19538().method_1025(station) > 3.0625D) {
			player.method_5859(station.field_1352, station.field_1351, station.field_1350);
			player.method_18799(class_243.field_1353);
		}
	}
}
