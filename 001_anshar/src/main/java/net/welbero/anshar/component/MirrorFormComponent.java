/*
 * Holds a player's mirror-form flags, shield count, remaining ticks and tick deadlines as a synced
 * component. Writers set the public fields directly, then call sync() so clients receive the new
 * values. The same eight fields are saved and loaded under matching NBT keys.
 */
package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * The Entity's mirror form as every client sees it. IdentityService writes the fields (copies of
 * its session) and calls sync(); the time fields are world ticks.
 */
public final class MirrorFormComponent implements AutoSyncedComponent {
	public static final ComponentKey<MirrorFormComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("mirror_form"), MirrorFormComponent.class);

	/**
	 * The player this component belongs to; sync() pushes the fields through this entity.
	 */
	private final class_1657 player;
	public boolean transformed;
	public boolean earlyTransformation;
	public int shields;
	public int remainingTicks;
	/** When the form appeared; the entrance runs for 45 ticks from here. */
	public long appeared;
	public long attackUntil;
	public long castUntil;
	public long hurtUntil;

	public MirrorFormComponent(class_1657 player) {
		this.player = player;
	}

	/**
	 * Sets every field to the value a fresh component has and syncs at once, so clients drop the
	 * form in the same step. A direct field write needs its own sync() call.
	 */
	public void reset() {
		transformed = false;
		earlyTransformation = false;
		shields = 0;
		remainingTicks = 0;
		appeared = 0L;
		attackUntil = 0L;
		castUntil = 0L;
		hurtUntil = 0L;
		sync();
	}

	public void sync() {
		KEY.sync(player);
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		// A missing key reads as false, 0 or 0L, the values reset() uses, so an empty tag restores
		// the untransformed state.
		transformed = tag.method_10577("transformed");
		earlyTransformation = tag.method_10577("earlyTransformation");
		shields = tag.method_10550("shields");
		remainingTicks = tag.method_10550("remainingTicks");
		appeared = tag.method_10537("appeared");
		attackUntil = tag.method_10537("attackUntil");
		castUntil = tag.method_10537("castUntil");
		hurtUntil = tag.method_10537("hurtUntil");
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		// Every field is written unconditionally, so a write and read round trip keeps all eight
		// values.
		tag.method_10556("transformed", transformed);
		tag.method_10556("earlyTransformation", earlyTransformation);
		tag.method_10569("shields", shields);
		tag.method_10569("remainingTicks", remainingTicks);
		tag.method_10544("appeared", appeared);
		tag.method_10544("attackUntil", attackUntil);
		tag.method_10544("castUntil", castUntil);
		tag.method_10544("hurtUntil", hurtUntil);
	}
}
