/*
 * Runs a thrown axe that first hangs at its owner's eyes for six ticks and is then launched along
 * the owner's view. Its range is capped by config. The no-gravity flag marks the waiting phase,
 * turning it off marks the launch, and the field below totals the distance flown after launch. A
 * hit on an eligible player deals configured damage and adds a 60-tick status effect. Any non-miss
 * hit plays a sound and removes the axe.
 */
package net.welbero.anshar.entity;

import net.welbero.anshar.AnItems;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.item.SpringtrapThrowingAxe;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3857;
import net.minecraft.class_3966;

public final class SpringtrapThrowingAxeEntity extends class_3857 {

	/**
	 * Distance moved since launch, added after each parent tick and compared against the
	 * configured maximum range.
	 */
	private double flightDistance;

	public SpringtrapThrowingAxeEntity(class_1299<? extends SpringtrapThrowingAxeEntity> type, class_1937 world) {
		super(type, world);
		this.method_5875(true);
	}

	@Override
	protected class_1792 method_16942() {
		return AnItems.SPRINGTRAP_THROWING_AXE;
	}

	@Override
	public void method_5773() {
		if (!this.method_37908().field_9236) {
			// On the server the axe vanishes if the owner is not a server player, is in another
			// world, is dead, is a spectator, or can no longer throw. It also vanishes at age 46
			// ticks or once the range is used up.
			if (!(this.method_24921() instanceof class_3222 owner)
					|| owner.method_37908() != this.method_37908()
					|| !owner.method_5805()
					|| owner.method_7325()
					|| !SpringtrapThrowingAxe.canThrow(owner)
					|| this.field_6012 >= 46
					|| this.flightDistance >= AnsharConfig.get().springtrap.throwing_axe_max_range) {
				this.method_31472();
				return;
			}
			// For the first six ticks the axe follows the owner at eye height minus 0.1 with zero
			// velocity.
			if (this.field_6012 < 6) {
				this.method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
				this.method_18799(class_243.field_1353);
			} else if (this.method_5740()) {
				this.method_5875(false);
				this.method_24919(owner, owner.method_36455(), owner.method_36454(), 0.0F, 1.5F, 0.0F);
				this.field_6007 = true;
				this.method_37908().method_8396(null, this.method_24515(), AnsharSounds.SPRINGTRAP_THROW, class_3419.field_15248, 0.9F, 1.0F);
			}
		}
		if (!this.method_37908().field_9236 && !this.method_5740()) {
			double remainingDistance = AnsharConfig.get().springtrap.throwing_axe_max_range - this.flightDistance;
			double deltaLength = this.method_18798().method_1033();
			// A step longer than the remaining range is shortened to end exactly at the limit. For
			// example, with range 20, 19.2 already flown and speed 1.5, the remaining 0.8 scales
			// velocity by 0.8/1.5.
			if (deltaLength > remainingDistance && deltaLength > 0.0) {
				this.method_18799(this.method_18798().method_1021(remainingDistance / deltaLength));
				this.field_6007 = true;
			}
		}

		var previousPosition = this.method_19538();
		super.method_5773();
		// Distance is counted only after launch, so the held phase uses none of the range.
		if (!this.method_5740()) {
			this.flightDistance += previousPosition.method_1022(this.method_19538());
		}
	}

	@Override
	protected boolean method_26958(class_1297 entity) {
		// Nothing can be hit during the held phase, and the owner is never hit.
		return !this.method_5740() && entity != this.method_24921() && super.method_26958(entity);
	}

	@Override
	protected void method_7488(class_239 hitResult) {
		// Only launched axes on the server react to hits, and misses are ignored.
		if (!this.method_37908().field_9236 && !this.method_5740() && hitResult.method_17783() != class_239.class_240.field_1333) {
			// Damage needs a server player victim other than the owner, whom the owner may hurt
			// and who is not a teammate. The victim must be alive and in survival. The flown
			// distance plus the gap to the hit point must also be within range.
			if (hitResult instanceof class_3966 entityHitResult
					&& entityHitResult.method_17782() instanceof class_3222 victim
					&& this.method_24921() instanceof class_3222 owner
					&& SpringtrapThrowingAxe.canThrow(owner)
					&& victim != owner
					&& owner.method_7256(victim)
					&& !owner.method_5722(victim)
					&& this.flightDistance + this.method_19538().method_1022(hitResult.method_17784()) <= AnsharConfig.get().springtrap.throwing_axe_max_range
					&& AnsharBridge.require().isPlayerAliveAndSurvival(victim)) {
				// The effect is applied only if the damage landed and the victim survived it, and
				// it lasts 60 ticks at amplifier 1.
				boolean damaged = victim.method_5643(this.method_48923().method_48811(this, owner), (float) AnsharConfig.get().springtrap.throwing_axe_damage);
				if (damaged && victim.method_5805()) {
					victim.method_6092(new class_1293(class_1294.field_5909, 60, 1, false, false, true));
				}
			}
			// The sound and removal happen on any non-miss hit, including blocks and players that
			// did not qualify for damage.
			this.method_37908().method_8396(null, this.method_24515(), AnsharSounds.SPRINGTRAP_ATTACK, class_3419.field_15248, 0.8F, 1.0F);
			this.method_31472();
			return;
		}
	}

	/**
	 * Returns false for every argument.
	 */
	@Override
	public boolean method_5822(boolean allowVehicles) {
		return false;
	}
}
