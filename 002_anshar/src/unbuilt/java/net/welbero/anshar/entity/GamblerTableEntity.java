/*
 * Runs a fixed gambler table entity that exists only while the gambler game is active. It passes
 * through blocks and ignores gravity, and each tick sets its velocity to zero. On the server it
 * discards itself once the world's gambler component reports the game inactive. It tracks and
 * saves nothing, and it shows a single looping idle animation.
 */
package net.welbero.anshar.entity;

import net.welbero.anshar.component.GamblerWorldComponent;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2945;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class GamblerTableEntity extends class_1297 implements GeoEntity {

	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.gambler_table.idle");

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public GamblerTableEntity(class_1299<? extends GamblerTableEntity> type, class_1937 world) {
		super(type, world);
		// Setting no-clip and turning off gravity keeps the table from falling or being blocked by
		// blocks.
		this.field_5960 = true;
		this.method_5875(true);
	}

	@Override
	public void method_5773() {
		super.method_5773();
		// Velocity is reset after the parent tick, so the table never drifts.
		this.method_18800(0.0, 0.0, 0.0);
		// Only the server checks the game state and removes the table.
		if (!this.method_37908().field_9236 && !GamblerWorldComponent.KEY.get(this.method_37908()).isActive()) {
			this.method_31472();
		}
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
	}

	@Override
	protected void method_5749(class_2487 nbt) {
	}

	@Override
	protected void method_5652(class_2487 nbt) {
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
		// The idle animation is set once and then keeps looping, with a transition length of 4.
		registrar.add(new AnimationController<>(this, "idle", 4, state -> state.setAndContinue(IDLE)));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache() {
		return this.cache;
	}
}
