package net.welbero.anshar.component;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.DemolitionService;
import net.welbero.anshar.RoleReworkRules;
import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * The Thunder King's placed charge (where, in which world, fuse left) and the kills counted toward
 * the win goal. DemolitionService runs it each server tick. Only the owner is synced.
 */
public final class DemolitionComponent implements AutoSyncedComponent, ServerTickingComponent {
	public static final ComponentKey<DemolitionComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("demolition"), DemolitionComponent.class);

	private final class_1657 player;
	private class_243 charge;
	private class_2960 chargeWorld;
	private int fuse;
	private int goal;
	/** Each victim counts once. */
	private final Set<UUID> kills = new HashSet<>();

	public DemolitionComponent(class_1657 player) {
		this.player = player;
	}

	@Override
	public void serverTick() {
		if (player instanceof class_3222 serverPlayer) DemolitionService.tick(serverPlayer, this);
	}

	public void reset() {
		charge = null;
		chargeWorld = null;
		fuse = 0;
		goal = 0;
		kills.clear();
		sync();
	}

	/** A goal of 0 (no one else to kill yet) never wins. */
	public boolean canWin() {
		return goal > 0 && kills.size() >= goal;
	}

	/** The armed charge's position, or null when none is armed. */
	public class_243 charge() {
		return charge;
	}

	/** Arms a charge at pos in the player's current world with a full fuse. */
	public void arm(class_243 pos) {
		charge = pos;
		chargeWorld = player.method_37908().method_27983().method_29177();
		fuse = RoleReworkRules.DEMOLITION_FUSE;
		sync();
	}

	public void disarm() {
		charge = null;
		chargeWorld = null;
		fuse = 0;
		sync();
	}

	public int kills() {
		return kills.size();
	}

	public int goal() {
		return goal;
	}

	/**
	 * The goal is DEMOLITION_GOAL kills, or fewer when fewer other players are left. Called every
	 * tick, so it follows the player count; it syncs only when it changes.
	 */
	public void initializeGoal(int ordinaryPlayers) {
		int next = Math.max(0, Math.min(RoleReworkRules.DEMOLITION_GOAL, ordinaryPlayers));
		if (next == goal) return;
		goal = next;
		sync();
	}

	public boolean inChargeWorld() {
		return charge != null && player.method_37908().method_27983().method_29177().equals(chargeWorld);
	}

	public int fuse() {
		return fuse;
	}

	public void tickFuse() {
		if (fuse > 0) fuse--;
	}

	public void record(UUID victim) {
		if (kills.add(victim)) sync();
	}

	public void sync() {
		KEY.sync(player);
	}

	@Override
	public boolean shouldSyncWith(class_3222 viewer) {
		return viewer == player;
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		charge = tag.method_10545("chargeX") ? new class_243(tag.method_10574("chargeX"), tag.method_10574("chargeY"), tag.method_10574("chargeZ")) : null;
		chargeWorld = tag.method_10545("chargeWorld") ? class_2960.method_12829(tag.method_10558("chargeWorld")) : null;
		fuse = tag.method_10550("fuse");
		goal = tag.method_10550("goal");
		kills.clear();
		class_2499 list = tag.method_10554("kills", 10);
		for (int i = 0; i < list.size(); i++) {
			class_2487 entry = list.method_10602(i);
			if (entry.method_25928("uuid")) kills.add(entry.method_25926("uuid"));
		}
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		if (charge != null) {
			tag.method_10549("chargeX", charge.field_1352);
			tag.method_10549("chargeY", charge.field_1351);
			tag.method_10549("chargeZ", charge.field_1350);
		}
		if (chargeWorld != null) tag.method_10582("chargeWorld", chargeWorld.toString());
		tag.method_10569("fuse", fuse);
		tag.method_10569("goal", goal);
		class_2499 list = new class_2499();
		for (UUID victim : kills) {
			class_2487 entry = new class_2487();
			entry.method_25927("uuid", victim);
			list.add(entry);
		}
		tag.method_10566("kills", list);
	}
}
