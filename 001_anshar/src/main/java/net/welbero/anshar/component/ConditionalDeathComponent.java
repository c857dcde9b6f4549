package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

/**
 * A pending "dies after N active ticks" death of one player, advanced by AnsharConditionalDeath:
 * while active, each tick adds one, and the death fires with the stored killer and reason once the
 * threshold is reached. Server-side only, so it is saved but not synced.
 */
public final class ConditionalDeathComponent implements Component {
	public static final ComponentKey<ConditionalDeathComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("conditional_death"), ConditionalDeathComponent.class);

	private boolean active;
	private int activeTicks;
	private int thresholdTicks;
	private UUID killerUuid;
	private class_2960 deathReason;

	public boolean isActive() {
		return active;
	}

	public void advance() {
		if (active) activeTicks++;
	}

	/** Drops the pending death and its progress. */
	public void reset() {
		active = false;
		activeTicks = 0;
		thresholdTicks = 0;
		killerUuid = null;
		deathReason = null;
	}

	public int getActiveTicks() {
		return activeTicks;
	}

	public int getThresholdTicks() {
		return thresholdTicks;
	}

	/** Null when the death has no killer. */
	public UUID getKillerUuid() {
		return killerUuid;
	}

	public class_2960 getDeathReason() {
		return deathReason;
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		active = tag.method_10577("active");
		activeTicks = tag.method_10550("activeTicks");
		thresholdTicks = tag.method_10550("thresholdTicks");
		killerUuid = tag.method_25928("killer") ? tag.method_25926("killer") : null;
		deathReason = tag.method_10545("reason") ? class_2960.method_12829(tag.method_10558("reason")) : null;
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		tag.method_10556("active", active);
		tag.method_10569("activeTicks", activeTicks);
		tag.method_10569("thresholdTicks", thresholdTicks);
		if (killerUuid != null) tag.method_25927("killer", killerUuid);
		if (deathReason != null) tag.method_10582("reason", deathReason.toString());
	}
}
