package net.welbero.anshar.component;

import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_7225;

import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

/**
 * The Gojo/Sukuna fated showdown of one world: who fights, whether it runs, the round flags and
 * the ProjectJJK linkage flag. Synced to every client; the tick counters are only synced with the
 * next flag change, since clients do not draw them.
 */
public final class FatedShowdownWorldComponent implements AutoSyncedComponent {
	public static final ComponentKey<FatedShowdownWorldComponent> KEY =
			ComponentRegistry.getOrCreate(AnsharIds.id("fated_showdown"), FatedShowdownWorldComponent.class);

	private final class_1937 world;
	private UUID gojo;
	private UUID sukuna;
	private boolean fatedShowdownActive;
	private boolean testMode;
	private boolean jjkLinkageActive;
	private boolean fatedPairingActive;
	/** Set by begin; stop keeps it unless a retrigger is allowed, resetRound clears it. */
	private boolean triggeredThisRound;
	private boolean discRewardGranted;
	private int showdownTicks;
	/** Counts down the ProjectJJK switch transition, in ticks. */
	private int transitionTicks;

	/** Every field, for a test snapshot (FatedTestService) to put back later. */
	public record RoundState(UUID gojo, UUID sukuna, boolean fatedShowdownActive, boolean testMode,
			boolean jjkLinkageActive, boolean fatedPairingActive, boolean triggeredThisRound,
			boolean discRewardGranted, int showdownTicks, int transitionTicks) {
	}

	public FatedShowdownWorldComponent(class_1937 world) {
		this.world = world;
	}

	public UUID getGojo() { return gojo; }

	public UUID getSukuna() { return sukuna; }

	public boolean isFatedShowdownActive() { return fatedShowdownActive; }

	public boolean isTestMode() { return testMode; }

	public boolean isJjkLinkageActive() { return jjkLinkageActive; }

	public boolean isFatedPairingActive() { return fatedPairingActive; }

	public boolean isTriggeredThisRound() { return triggeredThisRound; }

	public boolean isDiscRewardGranted() { return discRewardGranted; }

	public int getShowdownTicks() { return showdownTicks; }

	public int getTransitionTicks() { return transitionTicks; }

	/** Starts the showdown between the two players; the disc can be won once per showdown. */
	public void begin(UUID gojo, UUID sukuna, int transitionTicks) {
		this.gojo = gojo;
		this.sukuna = sukuna;
		this.fatedShowdownActive = true;
		this.triggeredThisRound = true;
		this.discRewardGranted = false;
		this.showdownTicks = 0;
		this.transitionTicks = Math.max(0, transitionTicks);
		sync();
	}

	/**
	 * Ends the showdown and everything that only lives inside one: participants, test mode, the
	 * linkage and the counters. With allowRetrigger the same round may start a new showdown.
	 */
	public void stop(boolean allowRetrigger) {
		gojo = null;
		sukuna = null;
		fatedShowdownActive = false;
		testMode = false;
		jjkLinkageActive = false;
		showdownTicks = 0;
		transitionTicks = 0;
		if (allowRetrigger) triggeredThisRound = false;
		sync();
	}

	/** One showdown tick: the showdown ages and the transition counts down to 0. */
	public void tickTransition() {
		showdownTicks++;
		if (transitionTicks > 0) transitionTicks--;
	}

	public void resetRound() {
		restoreState(new RoundState(null, null, false, false, false, false, false, false, 0, 0));
	}

	public void setFatedPairingActive(boolean fatedPairingActive) {
		this.fatedPairingActive = fatedPairingActive;
		sync();
	}

	public void setJjkLinkageActive(boolean jjkLinkageActive) {
		this.jjkLinkageActive = jjkLinkageActive;
		sync();
	}

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
		sync();
	}

	public void setDiscRewardGranted(boolean discRewardGranted) {
		this.discRewardGranted = discRewardGranted;
		sync();
	}

	public RoundState captureState() {
		return new RoundState(gojo, sukuna, fatedShowdownActive, testMode, jjkLinkageActive, fatedPairingActive,
				triggeredThisRound, discRewardGranted, showdownTicks, transitionTicks);
	}

	public void restoreState(RoundState state) {
		gojo = state.gojo();
		sukuna = state.sukuna();
		fatedShowdownActive = state.fatedShowdownActive();
		testMode = state.testMode();
		jjkLinkageActive = state.jjkLinkageActive();
		fatedPairingActive = state.fatedPairingActive();
		triggeredThisRound = state.triggeredThisRound();
		discRewardGranted = state.discRewardGranted();
		showdownTicks = state.showdownTicks();
		transitionTicks = state.transitionTicks();
		sync();
	}

	public void sync() {
		KEY.sync(world);
	}

	@Override
	public void readFromNbt(class_2487 tag, class_7225.class_7874 lookup) {
		gojo = tag.method_25928("gojo") ? tag.method_25926("gojo") : null;
		sukuna = tag.method_25928("sukuna") ? tag.method_25926("sukuna") : null;
		fatedShowdownActive = tag.method_10577("fatedShowdownActive");
		testMode = tag.method_10577("testMode");
		jjkLinkageActive = tag.method_10577("jjkLinkageActive");
		fatedPairingActive = tag.method_10577("fatedPairingActive");
		triggeredThisRound = tag.method_10577("triggeredThisRound");
		discRewardGranted = tag.method_10577("discRewardGranted");
		showdownTicks = tag.method_10550("showdownTicks");
		transitionTicks = tag.method_10550("transitionTicks");
	}

	@Override
	public void writeToNbt(class_2487 tag, class_7225.class_7874 lookup) {
		if (gojo != null) tag.method_25927("gojo", gojo);
		if (sukuna != null) tag.method_25927("sukuna", sukuna);
		tag.method_10556("fatedShowdownActive", fatedShowdownActive);
		tag.method_10556("testMode", testMode);
		tag.method_10556("jjkLinkageActive", jjkLinkageActive);
		tag.method_10556("fatedPairingActive", fatedPairingActive);
		tag.method_10556("triggeredThisRound", triggeredThisRound);
		tag.method_10556("discRewardGranted", discRewardGranted);
		tag.method_10569("showdownTicks", showdownTicks);
		tag.method_10569("transitionTicks", transitionTicks);
	}
}
