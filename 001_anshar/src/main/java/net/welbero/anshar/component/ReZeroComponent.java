/*
 * Keeps one player's state in a single compound stored under the key "state" in the saved and
 * synced tag; callers edit data directly, and sync pushes the whole component to the client.
 */
package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Free-form per-player Re:Zero state held in one compound, written by ReZeroService and sent only
 * to its owning player (the same form as SubaruIfComponent).
 */
public final class ReZeroComponent implements AutoSyncedComponent {
	public static final ComponentKey<ReZeroComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("rezero"), ReZeroComponent.class);

	private final class_1657 player;
	/**
	 * Public and mutable: code that edits or replaces this compound must call sync() afterwards,
	 * or the owning client keeps its older copy.
	 */
	public class_2487 data = new class_2487();

	public ReZeroComponent(class_1657 player) {
		this.player = player;
	}

	public void reset() {
		this.data = new class_2487();
		// Syncing at once lets the owning client drop its old state along with the server.
		this.sync();
	}

	public void sync() {
		KEY.sync(this.player);
	}

	@Override
	public boolean shouldSyncWith(class_3222 viewer) {
		// Matches by object identity, so only this component's own player gets its data.
		return viewer == this.player;
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		this.data = tag.method_10562("state").method_10553();
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		tag.method_10566("state", this.data.method_10553());
	}
}
