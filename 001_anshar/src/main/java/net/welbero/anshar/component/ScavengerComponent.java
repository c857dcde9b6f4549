/*
 * Holds four per-player values (income, goal, a moment flag and a deadline) as a Cardinal
 * Components player component keyed "scavenger". Callers change the public fields directly and
 * must then call sync to push them to clients. reset zeroes all four and syncs on its own. The
 * same four values are written to and read from NBT under matching keys.
 */
package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public final class ScavengerComponent implements AutoSyncedComponent {
	public static final ComponentKey<ScavengerComponent> KEY = ComponentRegistry.getOrCreate(AnsharIds.id("scavenger"), ScavengerComponent.class);
	private final class_1657 player;
	public int income;
	public int goal;
	public boolean moment;
	public long deadline;

	public ScavengerComponent(class_1657 player) {
		this.player = player;
	}

	/**
	 * Sends this player's component state to clients. Call it after any direct change to the
	 * public fields, because nothing else here triggers a sync for them.
	 */
	public void sync() {
		KEY.sync(this.player);
	}

	public void reset() {
		this.income = 0;
		this.goal = 0;
		this.moment = false;
		this.deadline = 0L;
		this.sync();
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		this.income = tag.method_10550("income");
		this.goal = tag.method_10550("goal");
		this.moment = tag.method_10577("moment");
		this.deadline = tag.method_10537("deadline");
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		tag.method_10569("income", this.income);
		tag.method_10569("goal", this.goal);
		tag.method_10556("moment", this.moment);
		tag.method_10544("deadline", this.deadline);
	}
}
