package net.welbero.anshar.component;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * Whether a player has killed with a gun this round. The arms dealer's instinct highlights such
 * players, so the flag is synced to every client.
 */
public final class ArmsDealerComponent implements AutoSyncedComponent {
	public static final ComponentKey<ArmsDealerComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("arms_dealer"), ArmsDealerComponent.class);

	private final class_1657 player;
	public boolean useGun;

	public ArmsDealerComponent(class_1657 player) {
		this.player = player;
	}

	/** Marks a gun kill. */
	public void useGun() {
		this.useGun = true;
		this.sync();
	}

	public void reset() {
		this.useGun = false;
		this.sync();
	}

	public void sync() {
		KEY.sync(this.player);
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		this.useGun = tag.method_10577("useGun");
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		tag.method_10556("useGun", this.useGun);
	}
}
