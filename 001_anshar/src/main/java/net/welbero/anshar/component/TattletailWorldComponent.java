/*
 * Holds one world's Tattletail event state: a noise level clamped to 0..100, whether the event has
 * been triggered or is active, the mama's UUID and respawn countdown, and a frozen flag. It is a
 * plain component with no sync, so only the side that changes it sees the values. Callers drive
 * the event by raising noise, calling markEventTriggered and later endEvent, and resetRound does
 * exactly what endEvent does.
 */
package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.Component;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;

public class TattletailWorldComponent implements Component {
	public static final ComponentKey<TattletailWorldComponent> KEY = 
		ComponentRegistry.getOrCreate(AnsharIds.id("tattletail_event"), TattletailWorldComponent.class);

	private final class_1937 world;
	private double noiseLevel = 0.0;
	private boolean eventTriggered = false;
	private boolean eventActive = false;
	private UUID mamaUuid = null;
	private int mamaRespawnTicks = 0;
	private boolean frozen = false;

	public TattletailWorldComponent(class_1937 world) {
		this.world = world;
	}

	public double getNoiseLevel() {
		return this.noiseLevel;
	}

	/** Clamps the noise level to 0..100. */
	public void setNoiseLevel(double level) {
		// Example: at 90, addNoise(30) gives 100 and addNoise(-120) gives 0.
		this.noiseLevel = Math.max(0.0, Math.min(100.0, level));
	}

	public void addNoise(double delta) {
		this.setNoiseLevel(this.noiseLevel + delta);
	}

	public boolean isEventTriggered() {
		return this.eventTriggered;
	}

	public void markEventTriggered() {
		this.eventTriggered = true;
		this.eventActive = true;
	}

	public boolean isEventActive() {
		return this.eventActive;
	}

	public UUID getMamaUuid() {
		return this.mamaUuid;
	}

	public void setMamaUuid(UUID mamaUuid) {
		this.mamaUuid = mamaUuid;
	}

	public int getMamaRespawnTicks() {
		return this.mamaRespawnTicks;
	}

	public void setMamaRespawnTicks(int ticks) {
		this.mamaRespawnTicks = ticks;
	}

	public boolean isFrozen() {
		return this.frozen;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public void endEvent() {
		this.eventActive = false;
		this.eventTriggered = false;
		this.mamaUuid = null;
		this.mamaRespawnTicks = 0;
		this.frozen = false;
		this.noiseLevel = 0.0;
	}

	public void resetForTimelineRewind() {
		// Unlike endEvent, this keeps eventTriggered, so after a rewind the world still records
		// that the event fired.
		this.noiseLevel = 0.0;
		this.mamaUuid = null;
		this.mamaRespawnTicks = 0;
		this.frozen = false;
		this.eventActive = false;
	}

	public void resetRound() {
		this.endEvent();
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		// Only noise and the triggered flag persist. A loaded world comes back with no active
		// event, no mama, a zero countdown and frozen off.
		this.noiseLevel = tag.method_10574("noiseLevel");
		this.eventTriggered = tag.method_10577("eventTriggered");
		this.eventActive = false;
		this.mamaUuid = null;
		this.mamaRespawnTicks = 0;
		this.frozen = false;
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
		tag.method_10549("noiseLevel", this.noiseLevel);
		tag.method_10556("eventTriggered", this.eventTriggered);
	}
}
