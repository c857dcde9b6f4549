package net.welbero.anshar.component;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.gambler.GamblerVictory;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * The public side of the Buckshot Gambler: the running duel's table state (participants, turn,
 * faults and shell counts) and each player's win progress, opening cooldown and victory
 * protection. GamblerService keeps the secret parts (shell order, items) to itself. Synced to every
 * client, which draws the table, the HUD and the stealth from it.
 */
public final class GamblerWorldComponent implements AutoSyncedComponent {
	public static final ComponentKey<GamblerWorldComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("gambler"), GamblerWorldComponent.class);

	private final class_1937 world;
	/** The duel is active while gambler is set. */
	private UUID gambler;
	private UUID opponent;
	private UUID turn;
	private int gamblerFaults;
	private int opponentFaults;
	private int maximumFaults;
	private int liveShells;
	private int blankShells;
	private int specialShells;
	private int requiredWins = 1;
	private final Map<UUID, PlayerState> players = new HashMap<>();

	/**
	 * Per player: wins toward the goal, successful openings (which lengthen the cooldown), the world
	 * tick the opening cooldown ends and the victory protection bounds (exclusive world ticks).
	 */
	private static final class PlayerState {
		private int progress;
		private int openings;
		private long cooldownUntil;
		private long invisibleUntil;
		private long invulnerableUntil;
		private boolean stealth;

		private boolean isEmpty() {
			return progress == 0 && openings == 0 && cooldownUntil == 0L && invisibleUntil == 0L && invulnerableUntil == 0L && !stealth;
		}
	}

	public GamblerWorldComponent(class_1937 world) {
		this.world = world;
	}

	private long now() {
		return world.method_8510();
	}

	private PlayerState state(UUID player) {
		return players.computeIfAbsent(player, ignored -> new PlayerState());
	}

	private PlayerState peek(UUID player) {
		PlayerState state = player == null ? null : players.get(player);
		return state == null ? new PlayerState() : state;
	}

	public boolean isActive() {
		return gambler != null;
	}

	public boolean isParticipant(UUID player) {
		return player != null && isActive() && (player.equals(gambler) || player.equals(opponent));
	}

	/** True while a won duel still hides the player (GamblerVictory), or a test stealth is on. */
	public boolean isTrulyInvisible(UUID player) {
		PlayerState state = peek(player);
		return state.stealth || new GamblerVictory(state.invisibleUntil, state.invulnerableUntil).invisible(now());
	}

	public boolean isInvulnerable(UUID player) {
		PlayerState state = peek(player);
		return new GamblerVictory(state.invisibleUntil, state.invulnerableUntil).invulnerable(now());
	}

	public int progress(UUID player) {
		return peek(player).progress;
	}

	public int requiredWins() {
		return requiredWins;
	}

	public int successfulOpenings(UUID player) {
		return peek(player).openings;
	}

	/** Ticks left on the player's opening cooldown, 0 when none is running. */
	public long cooldownRemaining(UUID player) {
		return Math.max(0L, peek(player).cooldownUntil - now());
	}

	public UUID turn() {
		return turn;
	}

	public UUID gambler() {
		return gambler;
	}

	public UUID opponent() {
		return opponent;
	}

	public int gamblerFaults() {
		return gamblerFaults;
	}

	public int opponentFaults() {
		return opponentFaults;
	}

	public int maximumFaults() {
		return maximumFaults;
	}

	public int liveShells() {
		return liveShells;
	}

	public int blankShells() {
		return blankShells;
	}

	public int specialShells() {
		return specialShells;
	}

	/** A fresh gambler starts with no progress, openings, cooldown or protection. */
	public void initializeRole(UUID player) {
		players.remove(player);
		requiredWins = Math.max(1, AnsharConfig.get().buckshot_gambler.need_win_round);
		sync();
	}

	/**
	 * Opens a duel: the gambler moves first, both sides start at maxFaults, and the opening counts
	 * toward the gambler's escalation with its cooldown running from now.
	 */
	public void begin(UUID gambler, UUID opponent, int maxFaults, int cooldownTicks) {
		this.gambler = gambler;
		this.opponent = opponent;
		this.turn = gambler;
		this.maximumFaults = maxFaults;
		this.gamblerFaults = maxFaults;
		this.opponentFaults = maxFaults;
		this.liveShells = 0;
		this.blankShells = 0;
		this.specialShells = 0;
		PlayerState state = state(gambler);
		state.openings++;
		state.cooldownUntil = now() + cooldownTicks;
		sync();
	}

	/** Forgets everything kept for the player (a dead, disconnected or role-less player). */
	public void clearPlayer(UUID player) {
		if (players.remove(player) != null) sync();
	}

	/** The survivor of a duel is hidden and protected for GamblerVictory's spans from now. */
	public void rewardVictory(UUID player) {
		GamblerVictory victory = GamblerVictory.wonAt(now());
		PlayerState state = state(player);
		state.invisibleUntil = victory.invisibleUntil();
		state.invulnerableUntil = victory.invulnerableUntil();
		sync();
	}

	/** Adds one win, capped at required, and returns the new count. */
	public int addProgress(UUID player, int required) {
		requiredWins = Math.max(1, required);
		PlayerState state = state(player);
		state.progress = Math.min(requiredWins, state.progress + 1);
		sync();
		return state.progress;
	}

	/** Drops victory protections that have run out; syncs only when one did. */
	public void tickVictories() {
		long now = now();
		boolean changed = false;
		for (PlayerState state : players.values()) {
			if (state.invisibleUntil != 0L && now >= state.invisibleUntil) {
				state.invisibleUntil = 0L;
				changed = true;
			}
			if (state.invulnerableUntil != 0L && now >= state.invulnerableUntil) {
				state.invulnerableUntil = 0L;
				changed = true;
			}
		}
		if (changed) {
			players.values().removeIf(PlayerState::isEmpty);
			sync();
		}
	}

	/** Ends the duel's public table state; per-player progress and cooldowns stay. */
	public void clearSession() {
		gambler = null;
		opponent = null;
		turn = null;
		gamblerFaults = 0;
		opponentFaults = 0;
		maximumFaults = 0;
		liveShells = 0;
		blankShells = 0;
		specialShells = 0;
		sync();
	}

	public void resetRound() {
		players.clear();
		clearSession();
	}

	/** An aborted duel takes back the escalation: openings and the cooldown start over. */
	public void resetEscalation(UUID player) {
		PlayerState state = players.get(player);
		if (state == null) return;
		state.openings = 0;
		state.cooldownUntil = 0L;
		sync();
	}

	public void updatePublicState(UUID turn, int gamblerFaults, int opponentFaults, int live, int blank, int special) {
		this.turn = turn;
		this.gamblerFaults = gamblerFaults;
		this.opponentFaults = opponentFaults;
		this.liveShells = live;
		this.blankShells = blank;
		this.specialShells = special;
		sync();
	}

	public void clearProgress(UUID player) {
		PlayerState state = players.get(player);
		if (state == null) return;
		state.progress = 0;
		sync();
	}

	public void clearVictory(UUID player) {
		PlayerState state = players.get(player);
		if (state == null) return;
		state.invisibleUntil = 0L;
		state.invulnerableUntil = 0L;
		state.stealth = false;
		sync();
	}

	public void setStealthForTesting(UUID player, boolean stealth) {
		state(player).stealth = stealth;
		sync();
	}

	public void sync() {
		KEY.sync(world);
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		gambler = tag.method_25928("gambler") ? tag.method_25926("gambler") : null;
		opponent = tag.method_25928("opponent") ? tag.method_25926("opponent") : null;
		turn = tag.method_25928("turn") ? tag.method_25926("turn") : null;
		gamblerFaults = tag.method_10550("gamblerFaults");
		opponentFaults = tag.method_10550("opponentFaults");
		maximumFaults = tag.method_10550("maximumFaults");
		liveShells = tag.method_10550("liveShells");
		blankShells = tag.method_10550("blankShells");
		specialShells = tag.method_10550("specialShells");
		requiredWins = Math.max(1, tag.method_10550("requiredWins"));
		players.clear();
		class_2499 list = tag.method_10554("players", 10);
		for (int i = 0; i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			// Entries without a player UUID are skipped.
			if (!entry.method_25928("uuid")) continue;
			PlayerState state = new PlayerState();
			state.progress = entry.method_10550("progress");
			state.openings = entry.method_10550("openings");
			state.cooldownUntil = entry.method_10537("cooldownUntil");
			state.invisibleUntil = entry.method_10537("invisibleUntil");
			state.invulnerableUntil = entry.method_10537("invulnerableUntil");
			state.stealth = entry.method_10577("stealth");
			players.put(entry.method_25926("uuid"), state);
		}
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		if (gambler != null) tag.method_25927("gambler", gambler);
		if (opponent != null) tag.method_25927("opponent", opponent);
		if (turn != null) tag.method_25927("turn", turn);
		tag.method_10569("gamblerFaults", gamblerFaults);
		tag.method_10569("opponentFaults", opponentFaults);
		tag.method_10569("maximumFaults", maximumFaults);
		tag.method_10569("liveShells", liveShells);
		tag.method_10569("blankShells", blankShells);
		tag.method_10569("specialShells", specialShells);
		tag.method_10569("requiredWins", requiredWins);
		class_2499 list = new class_2499();
		for (Map.Entry<UUID, PlayerState> entry : players.entrySet()) {
			PlayerState state = entry.getValue();
			class_2487 compound = new class_2487();
			compound.method_25927("uuid", entry.getKey());
			compound.method_10569("progress", state.progress);
			compound.method_10569("openings", state.openings);
			compound.method_10544("cooldownUntil", state.cooldownUntil);
			compound.method_10544("invisibleUntil", state.invisibleUntil);
			compound.method_10544("invulnerableUntil", state.invulnerableUntil);
			compound.method_10556("stealth", state.stealth);
			list.add(compound);
		}
		tag.method_10566("players", list);
	}
}
