/*
 * Holds the per-player animation state for a GeckoLib animatable and chooses which Springtrap clip
 * its single controller plays. act and preview open a timed action window (actionStart,
 * actionUntil, recoverUntil). tick, which does its work once per value of player.field_6012, reads
 * movement, swings, hurt changes and held items from the player and sets further deadlines. The
 * controller from registerControllers checks those deadlines against field_6012 in a fixed order,
 * death first and idle last. Any increment of animationSequence makes it restart the clip, and the
 * model and layers read mirrorsAction and showsAxe from the same state.
 */
package net.welbero.anshar.client.springtrap;

import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.presentation.SpringtrapAction;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class SpringtrapAnimatable implements GeoAnimatable {
    private final class_1657 player;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public boolean moving;
    private SpringtrapAction action = SpringtrapAction.INTERACT;
    private class_1268 actionHand = class_1268.field_5808;
    /**
     * Starts far in the past, so before any action the elapsed time passed to showHeldAxe is at
     * least 100 ticks.
     */
    private int actionStart = -100;
    private int actionUntil = -1;
    public long recoverUntil = -1;
    public long mountUntil = -1;
    public long hurtUntil = -1;
    public long deathUntil = -1;
    private int lastTick = -1;
    private int lastSwingTicks;
    private int lastHurtTime;
    /**
     * Bumped whenever a clip must restart from its first frame; the controller compares it with
     * lastAnimationSequence and calls forceAnimationReset once per change.
     */
    private long animationSequence;
    private long lastAnimationSequence = -1;
    private long lastTransformAge = -1;
    private class_2960 lastMainItem;
    private class_2960 lastOffItem;

    public SpringtrapAnimatable(class_1657 player) {
        this.player = player;
    }

    public class_1657 player() {
        return player;
    }

    public boolean isFor(class_1657 player) {
        return this.player == player;
    }

    public boolean isValid(class_1937 world) {
        return player.method_37908() == world && !player.method_31481() && SpringtrapPresentationClient.isSpringtrap(player);
    }

    public boolean isDashing() {
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        long age = component.dashAge();
        // A dash counts only while the player is frenzied and the world's dash age is between 0
        // and 11 inclusive, which gives a 12-tick window.
        return component.isFrenzied(player.method_5667()) && age >= 0 && age < 12;
    }

    public boolean isTransforming() {
        long age = SpringtrapPresentationClient.transformationAge(player);
        // A negative age means no transformation; otherwise the transform clip covers ages 0 to
        // 43.
        return age >= 0 && age < 44;
    }

    public void act(SpringtrapAction action, class_1268 hand) {
        // A request is dropped only while the current action is still running, began fewer than 4
        // ticks ago, and the request has no higher priority. For example, if the current action
        // started at tick 100, an equal-priority request at tick 103 is ignored but one at tick
        // 104 replaces it.
        if (player.field_6012 < actionUntil && player.field_6012 - actionStart < 4
                && action.priority() <= this.action.priority()) {
            return;
        }
        this.action = action;
        actionHand = hand;
        actionStart = player.field_6012;
        actionUntil = player.field_6012 + action.ticks();
        // Recovery always lasts 7 ticks past the end of the action window.
        recoverUntil = actionUntil + 7;
        animationSequence++;
    }

    public boolean showsAxe(class_1268 hand) {
        return SpringtrapAction.showHeldAxe(
                !player.method_5998(hand).method_7960(),
                action == SpringtrapAction.THROW && hand == actionHand,
                player.field_6012 - actionStart);
    }

    public boolean mirrorsAction() {
        // The action counts as left-sided for the main hand when method_6068 returns field_6182,
        // and for the off hand in the opposite case.
        boolean left = actionHand == class_1268.field_5808
                ? player.method_6068() == class_1306.field_6182
                : player.method_6068() != class_1306.field_6182;
        // Mirroring applies only during the action and its recovery, and never while transforming,
        // hurt or not alive, because those clips take over in the controller.
        return left
                && player.field_6012 < recoverUntil
                && !isTransforming()
                && player.field_6012 >= hurtUntil
                && player.method_5805();
    }

    public void preview(String action) {
        // Bumped here as well, so hurt and death previews, which do not go through act, also
        // restart their clip; an extra bump is harmless because only inequality is checked.
        animationSequence++;
        if (action.equals("door")) {
            act(SpringtrapAction.DOOR, class_1268.field_5808);
        } else if (action.equals("throw") || action.equals("throw_offhand")) {
            act(SpringtrapAction.THROW, action.equals("throw_offhand") ? class_1268.field_5810 : class_1268.field_5808);
        } else if (action.equals("attack")) {
            act(SpringtrapAction.ATTACK, class_1268.field_5808);
        } else if (action.equals("hurt")) {
            hurtUntil = player.field_6012 + 10;
        } else if (action.equals("death")) {
            deathUntil = player.field_6012 + 55;
        }
    }

    public void tick() {
        // Both the renderer and the client tick call this method, so a repeat call at the same
        // tick returns early and does not count swing or hurt changes twice.
        if (lastTick == player.field_6012) {
            return;
        }
        lastTick = player.field_6012;
        moving = player.field_42108.method_48566() > 0.025F || player.method_18798().method_37268() > 0.0009;
        long transformAge = SpringtrapPresentationClient.transformationAge(player);
        // A transformation counts as new when an age first appears or the age falls back below the
        // last one seen, and either case restarts the clip.
        if (transformAge >= 0 && (lastTransformAge < 0 || transformAge < lastTransformAge)) {
            animationSequence++;
        }
        lastTransformAge = transformAge;
        // A new swing is a positive field_6279 that was zero or below before, or that dropped
        // below its last value. It is ignored while an action is still running, so it cannot cut
        // short a throw or door action.
        if (player.field_6279 > 0 && (lastSwingTicks <= 0 || player.field_6279 < lastSwingTicks)
                && player.field_6012 >= actionUntil) {
            act(SpringtrapAction.ATTACK, player.field_6266 == null ? class_1268.field_5808 : player.field_6266);
        }
        lastSwingTicks = player.field_6279;
        // Any rise in field_6235 opens a 10-tick hurt window and restarts the clip.
        if (player.field_6235 > lastHurtTime) {
            hurtUntil = player.field_6012 + 10;
            animationSequence++;
        }
        lastHurtTime = player.field_6235;
        class_2960 main = class_7923.field_41178.method_10221(player.method_6047().method_7909());
        class_2960 off = class_7923.field_41178.method_10221(player.method_6079().method_7909());
        // The first tick only records the items because lastMainItem is still null. After that, a
        // change of item id in either hand plays weapon_mount for 7 ticks.
        if (lastMainItem != null && (!main.equals(lastMainItem) || !off.equals(lastOffItem))) {
            mountUntil = player.field_6012 + 7;
        }
        lastMainItem = main;
        lastOffItem = off;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        registrar.add(new AnimationController<>(this, "main", 3, event -> {
            // When the config flag is off the controller stops, leaving the model unanimated.
            if (!AnsharConfig.get().springtrap.enable_entity_skeleton_anim) {
                return PlayState.STOP;
            }
            if (lastAnimationSequence != animationSequence) {
                event.getController().forceAnimationReset();
                lastAnimationSequence = animationSequence;
            }
            String animation;
            Animation.LoopType loop = Animation.LoopType.PLAY_ONCE;
            // The order of these branches is the priority: death, transform, dash, hurt, action,
            // recover, weapon mount, then the looping idle states.
            if (!player.method_5805() || player.field_6012 < deathUntil) {
                animation = "death";
                loop = Animation.LoopType.HOLD_ON_LAST_FRAME;
            } else if (isTransforming()) {
                animation = "transform";
            } else if (isDashing()) {
                animation = "dash";
            } else if (player.field_6012 < hurtUntil) {
                animation = "hurt";
            } else if (player.field_6012 < actionUntil) {
                animation = action.animation();
            } else if (player.field_6012 < recoverUntil) {
                animation = "recover";
            } else if (player.field_6012 < mountUntil) {
                animation = "weapon_mount";
            } else {
                loop = Animation.LoopType.LOOP;
                animation = player.method_5715() ? "sit"
                        : moving ? player.method_5624() ? "aggressive" : "walk" : "idle";
            }
            // Only walk changes speed: it plays at 1.5x when frenzied and at 1.9x otherwise.
            double speed = animation.equals("walk")
                    ? SpringtrapPresentationClient.isFrenzied(player) ? 1.5D : 1.9D
                    : 1.0D;
            event.getController().setAnimationSpeed(speed);
            event.getController().setAnimation(RawAnimation.begin().then("animation.springtrap." + animation, loop));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        // Animation time follows the same field_6012 counter as every deadline above, so the clips
        // and the windows stay in step.
        return player.field_6012;
    }
}
