/*
 * Tracks one player's progress as a Tattletail caretaker: a care counter toward a fixed goal of
 * three, plus flags for disqualification and for the mom being eliminated. canWin combines those
 * with the player's alive and eliminated status. The transient fields are scratch memory carried
 * between ticks: last feed and groom needs, last x/z position and the placed-form flag. Only the
 * three progress values are written to NBT, and readFromNbt resets all the transient fields. Sync
 * goes to the owning player alone.
 */
package net.welbero.anshar.component;

import dev.doctor4t.wathe.game.GameFunctions;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class TattletailCaretakerComponent implements AutoSyncedComponent {
	public static final ComponentKey<TattletailCaretakerComponent> KEY = 
		ComponentRegistry.getOrCreate(AnsharIds.id("tattletail_caretaker"), TattletailCaretakerComponent.class);

	private final class_1657 player;
	private int careCount = 0;
	private boolean momEliminated = false;
	private boolean disqualified = false;
	/**
	 * NaN means no previous reading yet; reset and readFromNbt both set it.
	 */
	private transient float lastFeedNeeds = Float.NaN;
	private transient float lastGroomNeeds = Float.NaN;
	private transient double lastX;
	private transient double lastZ;
	/**
	 * reset and readFromNbt clear this flag without touching lastX and lastZ, so those two are
	 * meaningful only while it is true.
	 */
	private transient boolean lastPositionValid;
	private transient boolean placedFormLastTick;

	public TattletailCaretakerComponent(class_1657 player) {
		this.player = player;
	}

	public void reset() {
		this.careCount = 0;
		this.momEliminated = false;
		this.disqualified = false;
		this.lastFeedNeeds = Float.NaN;
		this.lastGroomNeeds = Float.NaN;
		this.lastPositionValid = false;
		this.sync();
	}

	public int getCareCount() {
		return this.careCount;
	}

	public int getCareGoal() {
		// Fixed at 3; canWin compares against the same literal rather than calling this method.
		return 3;
	}

	public void addCare() {
		this.careCount++;
		this.sync();
	}

	public boolean isMomEliminated() {
		return this.momEliminated;
	}

	public void markMomEliminated() {
		this.momEliminated = true;
		// Eliminating the mom also sets disqualified.
		this.disqualified = true;
		this.sync();
	}

	public void markDisqualified() {
		this.disqualified = true;
		this.sync();
	}

	public boolean canWin() {
		// Example: careCount 3, not disqualified, mom not eliminated, and a player who is alive,
		// has a world and is not eliminated gives true. Extra care beyond 3 changes nothing, and
		// any single failed check gives false.
		return !this.disqualified && !this.momEliminated && this.careCount >= 3 && this.player.method_5805() && this.player.method_37908() != null && !GameFunctions.isPlayerEliminated(this.player);
	}

	public float getLastFeedNeeds() {
		return this.lastFeedNeeds;
	}

	public void setLastFeedNeeds(float value) {
		this.lastFeedNeeds = value;
	}

	public float getLastGroomNeeds() {
		return this.lastGroomNeeds;
	}

	public void setLastGroomNeeds(float value) {
		this.lastGroomNeeds = value;
	}

	public double getLastX() {
		return this.lastX;
	}

	public double getLastZ() {
		return this.lastZ;
	}

	public boolean isLastPositionValid() {
		return this.lastPositionValid;
	}

	public void recordPosition(double x, double z) {
		this.lastX = x;
		this.lastZ = z;
		this.lastPositionValid = true;
	}

	public boolean isPlacedFormLastTick() {
		return this.placedFormLastTick;
	}

	public void setPlacedFormLastTick(boolean placed) {
		this.placedFormLastTick = placed;
	}

	public void sync() {
		KEY.sync(this.player);
	}

	@Override
	public boolean shouldSyncWith(class_3222 player) {
		return player == this.player;
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		this.careCount = tag.method_10550("careCount");
		this.momEliminated = tag.method_10577("momEliminated");
		this.disqualified = tag.method_10577("disqualified");
		this.lastFeedNeeds = Float.NaN;
		this.lastGroomNeeds = Float.NaN;
		this.lastPositionValid = false;
		this.placedFormLastTick = false;
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		tag.method_10569("careCount", this.careCount);
		tag.method_10556("momEliminated", this.momEliminated);
		tag.method_10556("disqualified", this.disqualified);
	}
}
