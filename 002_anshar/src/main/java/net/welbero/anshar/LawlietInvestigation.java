/*
 * Tracks players who hold killer, Kira or Wonder of U roles during an active round and builds a
 * private evidence view for players with the Lawliet role. Game events such as kills, deaths,
 * rewinds and periodic stealth checks flow into per-server round state (suspicion scores, position
 * trails and an event log). They are also copied into each online Lawliet's component archive. The
 * server tick drives scan countdowns, particle rendering every 10 ticks and threat sampling every
 * 20 ticks. The round state is kept in a weak map keyed by server and is cleared once the game
 * leaves the active status.
 */
package net.welbero.anshar;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.component.LawlietComponent;
import net.welbero.anshar.network.LawlietC2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LawlietInvestigation {
	/**
	 * Caps both each threat's stored trail length and the number of erased-trace archive records
	 * drawn per render pass.
	 */
	private static final int TRAIL_HISTORY_POINTS = 24;
	private static final int ROUTE_ARCHIVE_INTERVAL_TICKS = 100;
	private static final int STEALTH_CLUE_INTERVAL_TICKS = 120;
	/**
	 * Weak keys let a stopped server's round state be collected without an explicit reset.
	 */
	private static final Map<MinecraftServer, RoundState> ROUND_STATES = new WeakHashMap<>();

	private LawlietInvestigation() {
	}

	/**
	 * Only action 0, the risk scan, is handled; any other action value falls through and does
	 * nothing.
	 */
	public static void handleAction(class_3222 lawliet, LawlietC2SPacket payload) {
		if (!GamblerService.canUseAbility(lawliet, null)) {
			return;
		}

		BridgeWorld game = AnsharBridge.require().world(lawliet.method_37908());
		// The scan is refused while frozen, during a meeting, outside an active game, for
		// non-Lawliet roles, for dead or non-survival players, or at zero mood.
		if (payload.action() == 0) {
			if (AnsharHooks.isFrozen(lawliet) || GamblerService.isMeeting(lawliet.method_51469())
					|| game.gameStatus() != BridgeGameStatus.ACTIVE || !game.isRole(lawliet, AnsharRolesBridge.LAWLIT)
					|| !AnsharBridge.require().isPlayerAliveAndSurvival(lawliet)
					|| AnsharBridge.require().mood(lawliet).mood() <= 0.0F) {
				return;
			}

			BridgeAbility ability = AnsharBridge.require().ability(lawliet);
			if (ability.cooldown() > 0) {
				return;
			}

			// Candidates are other living players with a role who are within squared distance 100,
			// which is 10 blocks, and whom the ability may target.
			List<class_3222> candidates = lawliet.method_51469().method_18766(
					candidate -> candidate != lawliet
							&& AnsharBridge.require().isPlayerAliveAndSurvival(candidate)
							&& game.getRole(candidate) != null && lawliet.method_5858(candidate) <= 100.0
							&& GamblerService.canUseAbility(lawliet, candidate));
			if (candidates.isEmpty()) {
				lawliet.method_7353(class_2561.method_43471("wathe.role.l.skill.scan.empty"), true);
				return;
			}

			// One candidate is picked uniformly at random, so repeated scans can land on different
			// players.
			class_3222 target = candidates.get(lawliet.method_59922().method_43048(candidates.size()));
			BridgeRole role = game.getRole(target);
			boolean highRisk = RoleReworkRules.highRisk(role.isInnocent(), role.canUseKiller());
			LawlietComponent component = LawlietComponent.KEY.get(lawliet);
			// The cooldown length in seconds is derived from the scan count read before the scan
			// state is reset below.
			int seconds = RoleReworkRules.lawlietCooldown(component.getScanCount());
			// Clears the displayed suspicion scores and starts an empty scan, so earlier profile
			// data does not carry into the new result.
			component.replaceSuspicionScores(Map.of());
			component.beginScan(List.of(), null, 0);
			// Seconds are converted to ticks at 20 per second, so a 30-second result becomes 600
			// ticks.
			ability.setCooldown(seconds * 20);
			ability.sync();
			SixEyesPerceptionService.recordSkillRelease(lawliet);
			class_2561 result = class_2561
					.method_43469("tip.lawliet.risk_result",
							target.method_5476(),
							class_2561.method_43471(highRisk ? "tip.lawliet.high_risk" : "tip.lawliet.civilian"),
							seconds)
					.method_27692(highRisk ? class_124.field_1065 : class_124.field_1075);
			// The same result is sent twice, once as a chat message and once as an action-bar
			// overlay.
			lawliet.method_7353(result, false);
			lawliet.method_7353(result, true);
			WonderOfUService.markIfWonderTarget(lawliet, target);
		}
	}

	public static void tickServer(MinecraftServer server) {
		class_3218 overworld = server.method_30002();
		BridgeWorld game = AnsharBridge.require().world(overworld);
		// The state is created on first use even while the game is inactive, so the later clear
		// only runs after a round has been marked active.
		RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
		if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
			if (round.active) {
				round.clear();
			}
			return;
		}

		round.active = true;
		// Every online Lawliet's scan timer advances each tick, whether or not that player is
		// alive.
		for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
			class_3222 lawliet = server.method_3760().method_14602(uuid);
			if (lawliet != null) {
				LawlietComponent component = LawlietComponent.KEY.get(lawliet);
				component.tickScan();
			}
		}

		// Evidence particles are refreshed every 10 ticks, and only for living survival Lawliets.
		if (server.method_3780() % 10 == 0) {
			for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
				class_3222 lawliet = server.method_3760().method_14602(uuid);
				if (lawliet != null && AnsharBridge.require().isPlayerAliveAndSurvival(lawliet)) {
					renderPrivateEvidence(lawliet, round, false);
				}
			}
		}

		// Threat sampling below runs once per 20 server ticks, which is once per second.
		if (server.method_3780() % 20 != 0) {
			return;
		}

		long logicalTick = AnsharHooks.getLogicalTick(server);
		for (class_3222 player : server.method_3760().method_14571()) {
			if (!AnsharBridge.require().isPlayerAliveAndSurvival(player) || !isThreat(player, game)) {
				continue;
			}

			round.track(player, logicalTick);
			int anomalyWeight = 0;
			// Weights add up. Invisibility gives 3, sneaking gives 1, and sprinting or moving fast
			// gives 1, so an invisible sneaking player scores 4 and the maximum is 5.
			if (player.method_5767()) {
				anomalyWeight += 3;
			}
			if (player.method_5715()) {
				anomalyWeight++;
			}
			class_243 velocity = player.method_18798();
			// A horizontal speed squared above 0.09 means more than 0.3 blocks per tick.
			if (player.method_5624()
					|| velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350 > 0.09) {
				anomalyWeight++;
			}

			// Players showing no anomaly are skipped entirely, including the route archive below.
			if (anomalyWeight <= 0) {
				continue;
			}

			round.addSuspicion(player.method_5667(), anomalyWeight);
			// Default lies far enough in the past that the first clue is archived without overflowing the subtraction
			long lastClue = round.lastStealthClue.getOrDefault(player.method_5667(), -4611686018427387904L);
			// A stealth clue is archived at most once per 120 logical ticks per player, so a
			// player flagged at tick 200 next produces a clue at tick 320 or later.
			if (logicalTick - lastClue >= STEALTH_CLUE_INTERVAL_TICKS) {
				round.lastStealthClue.put(player.method_5667(), logicalTick);
				archiveForLawliets(server, game, round, "stealth", player, null, player.method_19538(),
						anomalyWeight, isKira(player, game), true);
			}
			// Route snapshots carry zero weight, so they log a position without raising suspicion.
			// They fire only on a sampled pass whose logical tick is a positive multiple of 100.
			if (logicalTick > 0L && logicalTick % ROUTE_ARCHIVE_INTERVAL_TICKS == 0L) {
				archiveForLawliets(server, game, round, "route", player, null, player.method_19538(), 0,
						isKira(player, game), false);
			}
		}

		refreshPrivateProfiles(server, game, round);
	}

	/**
	 * Killer-side hooks report an action here. A null position falls back to the actor's current
	 * position, and actions by non-threats or outside an active game are dropped.
	 */
	public static void recordKillerAction(class_3222 actor, String type, class_243 position,
			UUID target, int suspicionWeight, boolean erasedTrace) {
		if (actor == null || actor.method_5682() == null) {
			return;
		}

		BridgeWorld game = AnsharBridge.require().world(actor.method_37908());
		if (game.gameStatus() != BridgeGameStatus.ACTIVE || !isThreat(actor, game)) {
			return;
		}

		RoundState round = ROUND_STATES.computeIfAbsent(actor.method_5682(), ignored -> new RoundState());
		archiveForLawliets(actor.method_5682(), game, round, type, actor, target,
				position == null ? actor.method_19538() : position, suspicionWeight, erasedTrace, true);
		refreshPrivateProfiles(actor.method_5682(), game, round);
	}

	/**
	 * Only eliminated server-side victims during an active game are recorded. The event type is
	 * "death_" followed by the reason's path, or "death_unknown" when no reason is given.
	 */
	public static void recordDeath(class_1657 victim, class_1657 killer, class_2960 deathReason) {
		if (!(victim instanceof class_3222 serverVictim) || victim.method_5682() == null
				|| !AnsharBridge.require().isPlayerEliminated(victim)) {
			return;
		}

		BridgeWorld game = AnsharBridge.require().world(victim.method_37908());
		if (game.gameStatus() != BridgeGameStatus.ACTIVE) {
			return;
		}

		RoundState round = ROUND_STATES.computeIfAbsent(serverVictim.method_5682(), ignored -> new RoundState());
		// A killer counts only if it is a threat. Otherwise the death is logged with no actor,
		// zero weight and no notification.
		class_3222 serverKiller = killer instanceof class_3222 player && isThreat(player, game)
				? player
				: null;
		String type = deathReason == null ? "death_unknown" : "death_" + deathReason.method_12832();
		// A threat killer adds 8 suspicion, and the record is flagged as an erased trace when that
		// killer is Kira.
		archiveForLawliets(serverVictim.method_5682(), game, round, type, serverKiller, victim.method_5667(),
				victim.method_19538(), serverKiller == null ? 0 : 8,
				serverKiller != null && isKira(serverKiller, game), serverKiller != null);
		refreshPrivateProfiles(serverVictim.method_5682(), game, round);
	}

	/**
	 * Writes a rewind snapshot into every online Lawliet's archive: a marker entry, one node per
	 * recorded death with its death tick, current positions of living threats, and Kira's planted
	 * bombs.
	 */
	public static void recordRewind(MinecraftServer server, boolean bitesDust, UUID source,
			Map<UUID, Long> deathTicks) {
		if (server == null) {
			return;
		}

		BridgeWorld game = AnsharBridge.require().world(server.method_30002());
		RoundState round = ROUND_STATES.computeIfAbsent(server, ignored -> new RoundState());
		long logicalTick = AnsharHooks.getLogicalTick(server);
		for (UUID lawlietUuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
			class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
			if (lawliet == null) {
				continue;
			}

			LawlietComponent component = LawlietComponent.KEY.get(lawliet);
			// Called before any rewind entries are written so the component can prepare its
			// archive for the rewind batch.
			component.beginRewindArchive();
			component.archive(bitesDust ? "bites_dust_rewind" : "death_return_rewind", source, null,
					lawliet.method_19538(), logicalTick, bitesDust);
			for (Map.Entry<UUID, Long> death : deathTicks.entrySet()) {
				class_3222 target = server.method_3760().method_14602(death.getKey());
				// Victims who are no longer online are archived at the zero vector because their
				// position is unavailable.
				component.archive("rewind_death_node", source, death.getKey(),
						target == null ? class_243.field_1353 : target.method_19538(), death.getValue(),
						bitesDust);
			}
			for (class_3222 threat : livingThreats(server, game)) {
				component.archive("rewind_route", threat.method_5667(), null, threat.method_19538(),
						logicalTick, isKira(threat, game));
				if (isKira(threat, game)) {
					for (class_2338 bomb : KiraComponent.KEY.get(threat).getPlantedBombs()) {
						component.archive("rewind_bomb", threat.method_5667(), null,
								class_243.method_24953(bomb), logicalTick, true);
					}
				}
			}
		}
		round.rewindIndex++;
	}

	/**
	 * Only living survival Lawliets get the remember message; a Bites the Dust rewind also adds a
	 * chat line.
	 */
	public static void notifyRewind(MinecraftServer server, boolean bitesDust) {
		if (server == null) {
			return;
		}

		BridgeWorld game = AnsharBridge.require().world(server.method_30002());
		for (UUID lawlietUuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
			class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
			if (lawliet == null || !AnsharBridge.require().isPlayerAliveAndSurvival(lawliet)) {
				continue;
			}

			lawliet.method_7353(class_2561.method_43471("wathe.role.l.passive.remember")
					.method_27692(class_124.field_1075), true);
			if (bitesDust) {
				lawliet.method_7353(class_2561.method_43471("wathe.role.l.passive.remember.dust")
						.method_27692(class_124.field_1062), false);
			}
		}
	}

	/**
	 * Dropping the map entry means the next access builds a fresh empty state.
	 */
	public static void resetRound(MinecraftServer server) {
		if (server != null) {
			ROUND_STATES.remove(server);
		}
	}

	private static void recoverKiraTraces(class_3222 lawliet, BridgeWorld game, RoundState round) {
		long logicalTick = AnsharHooks.getLogicalTick(lawliet.method_5682());
		LawlietComponent component = LawlietComponent.KEY.get(lawliet);
		for (UUID kiraUuid : game.getAllWithRole(AnsharRolesBridge.KIRA)) {
			class_3222 kira = lawliet.method_5682().method_3760().method_14602(kiraUuid);
			if (kira == null) {
				continue;
			}

			round.addSuspicion(kiraUuid, 4);
			for (class_2338 bomb : KiraComponent.KEY.get(kira).getPlantedBombs()) {
				component.archive("bomb_recovered", kiraUuid, null, class_243.method_24953(bomb), logicalTick,
						true);
			}
		}

		for (EvidenceEvent event : round.events) {
			if (event.erasedTrace) {
				component.archive(event.type, event.actor, event.target, event.position, event.logicalTick,
						true);
			}
		}
	}

	private static class_3222 chooseLock(class_3222 lawliet, List<class_3222> threats,
			RoundState round) {
		if (threats.isEmpty()) {
			return null;
		}

		threats.sort(Comparator.comparingInt(
				(class_3222 player) -> round.suspicionScores.getOrDefault(player.method_5667(), 1))
				.reversed().thenComparing(player -> player.method_5667().toString()));
		UUID current = LawlietComponent.KEY.get(lawliet).getLockedTarget();
		if (current != null && threats.size() > 1 && threats.getFirst().method_5667().equals(current)) {
			return threats.get(1);
		}
		return threats.getFirst();
	}

	/**
	 * Collects online players who are alive, in survival and hold a threat role, in player-list
	 * order.
	 */
	private static List<class_3222> livingThreats(MinecraftServer server, BridgeWorld game) {
		List<class_3222> threats = new ArrayList<>();
		for (class_3222 player : server.method_3760().method_14571()) {
			if (AnsharBridge.require().isPlayerAliveAndSurvival(player) && isThreat(player, game)) {
				threats.add(player);
			}
		}
		return threats;
	}

	/**
	 * A player is a threat if the game grants killer features or the player is Kira or Wonder of
	 * U.
	 */
	private static boolean isThreat(class_1657 player, BridgeWorld game) {
		return game.canUseKillerFeatures(player) || game.isRole(player, AnsharRolesBridge.KIRA)
				|| game.isRole(player, AnsharRolesBridge.WONDER_OF_U);
	}

	private static boolean isKira(class_1657 player, BridgeWorld game) {
		return game.isRole(player, AnsharRolesBridge.KIRA);
	}

	/**
	 * Central sink for evidence. It raises the actor's suspicion, extends their trail, logs the
	 * event for the round, and copies it to every online Lawliet's archive, including dead ones.
	 */
	private static void archiveForLawliets(MinecraftServer server, BridgeWorld game, RoundState round,
			String type, class_3222 actor, UUID target, class_243 position, int suspicionWeight,
			boolean erasedTrace, boolean notify) {
		UUID actorUuid = actor == null ? null : actor.method_5667();
		long logicalTick = AnsharHooks.getLogicalTick(server);
		if (actorUuid != null) {
			round.addSuspicion(actorUuid, suspicionWeight);
			round.track(actor, logicalTick);
		}
		round.events.add(new EvidenceEvent(type, actorUuid, target, position, logicalTick, erasedTrace));

		for (UUID lawlietUuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
			class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
			if (lawliet == null) {
				continue;
			}
			LawlietComponent.KEY.get(lawliet).archive(type, actorUuid, target, position, logicalTick,
					erasedTrace);
			// Notifications need an actor and go only to living Lawliets with an active scan.
			if (notify && actor != null && LawlietComponent.KEY.get(lawliet).isScanActive()
					&& AnsharBridge.require().isPlayerAliveAndSurvival(lawliet)) {
				lawliet.method_7353(class_2561.method_43469("wathe.role.l.passive.deduce.detail",
						actor.method_5476(), evidenceLabel(type))
						.method_27692(class_124.field_1060), true);
			}
		}
	}

	/**
	 * Pushes the shared round scores into each online Lawliet whose scan is active; Lawliets
	 * without a scan keep their current scores.
	 */
	private static void refreshPrivateProfiles(MinecraftServer server, BridgeWorld game, RoundState round) {
		for (UUID lawlietUuid : game.getAllWithRole(AnsharRolesBridge.LAWLIT)) {
			class_3222 lawliet = server.method_3760().method_14602(lawlietUuid);
			if (lawliet != null && LawlietComponent.KEY.get(lawliet).isScanActive()) {
				LawlietComponent.KEY.get(lawliet).replaceSuspicionScores(round.suspicionScores);
			}
		}
	}

	private static class_2561 evidenceLabel(String type) {
		// All death types share one translation key, so "death_fall" and "death_unknown" both map
		// to the death label.
		String translationType = type != null && type.startsWith("death_") ? "death" : type;
		return class_2561.method_43471("wathe.role.l.evidence." + translationType);
	}

	/**
	 * Draws particles visible only to this Lawliet. The locked target is drawn whenever one is
	 * set, but trails and erased traces are drawn only during an active scan.
	 */
	private static void renderPrivateEvidence(class_3222 lawliet, RoundState round, boolean fullRefresh) {
		LawlietComponent component = LawlietComponent.KEY.get(lawliet);
		if (!component.isScanActive() && component.getLockedTarget() == null) {
			return;
		}

		class_3218 world = lawliet.method_51469();
		UUID lockedUuid = component.getLockedTarget();
		class_3222 locked = lockedUuid == null ? null
				: lawliet.method_5682().method_3760().method_14602(lockedUuid);
		// The locked target is marked only when that player is online and in the Lawliet's own
		// world.
		if (locked != null && locked.method_37908() == world) {
			world.method_14166(lawliet, class_2398.field_29644, true, locked.method_23317(),
					locked.method_23323(0.55), locked.method_23321(), fullRefresh ? 10 : 2, 0.25, 0.7, 0.25, 0.01);
		}
		if (!component.isScanActive()) {
			return;
		}

		for (UUID target : component.getScanTargets()) {
			Deque<TrailPoint> trail = round.trails.get(target);
			if (trail == null) {
				continue;
			}
			int index = 0;
			for (TrailPoint point : trail) {
				// Without a full refresh only every third trail point is drawn, at indices 0, 3, 6
				// and so on, which thins out the particles.
				if (fullRefresh || index++ % 3 == 0) {
					world.method_14166(lawliet, class_2398.field_11207, true, point.position.field_1352,
							point.position.field_1351 + 0.15, point.position.field_1350, 1, 0.04, 0.04, 0.04, 0);
				}
			}
		}

		List<LawlietComponent.EvidenceRecord> archive = component.getEvidenceArchive();
		int shown = 0;
		// Walks the archive from newest to oldest and stops after 24 erased-trace records; records
		// without the flag are skipped and not counted.
		for (int i = archive.size() - 1; i >= 0 && shown < TRAIL_HISTORY_POINTS; i--) {
			LawlietComponent.EvidenceRecord evidence = archive.get(i);
			if (evidence.erasedTrace()) {
				world.method_14166(lawliet, class_2398.field_22246, true, evidence.x(), evidence.y() + 0.2,
						evidence.z(), 1, 0.08, 0.08, 0.08, 0);
				shown++;
			}
		}
	}

	/**
	 * Per-server state for one round. Scores and trails are keyed by player UUID in insertion
	 * order.
	 */
	private static final class RoundState {
		private final Map<UUID, Integer> suspicionScores = new LinkedHashMap<>();
		private final Map<UUID, Deque<TrailPoint>> trails = new LinkedHashMap<>();
		private final Map<UUID, Long> lastStealthClue = new LinkedHashMap<>();
		private final List<EvidenceEvent> events = new ArrayList<>();
		private boolean active;
		private int rewindIndex;

		/**
		 * Any tracked threat starts at score 1, so trails and scores stay aligned.
		 */
		private void ensureThreat(class_3222 player) {
			suspicionScores.putIfAbsent(player.method_5667(), 1);
		}

		/**
		 * Negative amounts count as 0 and the result never drops below 1. A new player given 0
		 * gets 1, and an existing 2 plus 3 gives 5.
		 */
		private void addSuspicion(UUID player, int amount) {
			if (player == null) {
				return;
			}
			suspicionScores.compute(player,
					(ignored, current) -> Math.max(1, (current == null ? 0 : current) + Math.max(0, amount)));
		}

		private void track(class_3222 player, long logicalTick) {
			ensureThreat(player);
			Deque<TrailPoint> trail = trails.computeIfAbsent(player.method_5667(), ignored -> new ArrayDeque<>());
			TrailPoint last = trail.peekLast();
			// A second sample at the same logical tick is ignored, so multiple events in one tick
			// add only one trail point.
			if (last != null && last.logicalTick == logicalTick) {
				return;
			}
			trail.addLast(new TrailPoint(player.method_19538(), logicalTick));
			// Oldest points are dropped first, keeping at most 24 per player.
			while (trail.size() > TRAIL_HISTORY_POINTS) {
				trail.removeFirst();
			}
		}

		/**
		 * Resets everything, including the active flag, so the next active tick starts a fresh
		 * round.
		 */
		private void clear() {
			suspicionScores.clear();
			trails.clear();
			lastStealthClue.clear();
			events.clear();
			active = false;
			rewindIndex = 0;
		}
	}

	private record TrailPoint(class_243 position, long logicalTick) {
	}

	private record EvidenceEvent(String type, UUID actor, UUID target, class_243 position, long logicalTick,
			boolean erasedTrace) {
	}
}
