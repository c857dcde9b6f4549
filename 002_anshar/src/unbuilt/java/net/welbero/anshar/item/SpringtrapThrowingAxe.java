/*
 * Throwing axe of the Springtrap role. canPurchase and canThrow apply the same checks: the config
 * option is on, a bridge exists, the player is Springtrap, the game is active, and the player is
 * alive, in survival and not removed. On the server a use that passes these checks and is not on
 * cooldown spawns the axe entity. It then plays the throw action, starts the cooldown, records the
 * use statistic and removes one axe.
 */
package net.welbero.anshar.item;

import java.util.List;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.entity.SpringtrapThrowingAxeEntity;
import net.welbero.anshar.presentation.PresentationEvents;
import net.welbero.anshar.presentation.SpringtrapAction;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3468;

/** Throwing axe of the Springtrap role. */
public final class SpringtrapThrowingAxe extends class_1792 {
    public static final int PRICE = 200;
    public static final int RELEASE_TICKS = 6;

    public SpringtrapThrowingAxe(class_1792.class_1793 settings) {
        super(settings);
    }

    public static boolean canPurchase(class_1657 player) {
        AnsharConfig.Springtrap config = AnsharConfig.get().springtrap;
        GameBridge bridge = AnsharBridge.get();
        // The null check on the bridge comes before bridge.world is called, so a missing bridge
        // returns false instead of failing.
        return config.throwingAxeEnabled()
            && bridge != null && SpringtrapService.isSpringtrap(player)
            && bridge.world(player.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
            && bridge.isPlayerAliveAndSurvival(player)
            && !player.method_31481();
    }

    /** Throwing has the same requirements as buying. */
    public static boolean canThrow(class_1657 player) {
        return canPurchase(player);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            // The client guesses the outcome from the world component's flag, but only the
            // server's checks decide whether the axe is thrown.
            if (!SpringtrapWorldComponent.KEY.get(world).isThrowingAxeEnabled()) return class_1271.method_22431(stack);
            return class_1271.method_29237(stack, true);
        }
        // A non-server player, failed checks or an active cooldown all show the same action-bar
        // hint and fail without using the item.
        if (!(user instanceof class_3222 player) || !canThrow(player) || player.method_7357().method_7904(this)) {
            user.method_7353(class_2561.method_43471("hint.anshar.springtrap.throwing_axe_unavailable"), true);
            return class_1271.method_22431(stack);
        }
        SpringtrapThrowingAxeEntity axe = new SpringtrapThrowingAxeEntity(AnEntities.SPRINGTRAP_THROWING_AXE, world);
        axe.method_7432(player);
        // The axe appears 0.1 below the player's eye height, and this method gives it no velocity.
        axe.method_5814(player.method_23317(), player.method_23320() - 0.1D, player.method_23321());
        // If the world refuses the entity, the use fails before the cooldown, statistic or stack
        // change, so nothing is lost.
        if (!world.method_8649(axe)) return class_1271.method_22431(stack);
        PresentationEvents.action(player, SpringtrapAction.THROW, hand);
        // The cooldown length in ticks comes from the config and is read on every throw.
        player.method_7357().method_7906(this, AnsharConfig.get().springtrap.throwing_axe_cooldown_ticks);
        player.method_7259(class_3468.field_15372.method_14956(this));
        // One axe is removed even in creative mode, since the stack is reduced directly.
        stack.method_7934(1);
        return class_1271.method_29237(stack, false);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("tooltip.anshar.springtrap.throwing_axe"));
    }
}
