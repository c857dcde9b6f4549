/*
 * A held-use item bound to a ReZeroRole, animated with GeckoLib. Starting a use checks
 * ReZeroService.canUseItem on the server, triggers the "use" animation on that stack and begins a
 * 24-tick use. When the use finishes, ReZeroService.useItem applies the effect, and only on
 * success is one item consumed. The role's item name builds both the animation names and the
 * tooltip key.
 */
package net.welbero.anshar.item;

import java.util.List;
import java.util.function.Consumer;

import net.welbero.anshar.ReZeroRole;
import net.welbero.anshar.ReZeroService;
import net.welbero.anshar.client.renderer.ReZeroItemRenderer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_756;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class ReZeroItem extends class_1792 implements GeoItem {
    /**
     * Also the source of the animation prefix and the tooltip key, through role.item.
     */
    private final ReZeroRole role;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ReZeroItem(ReZeroRole role, class_1792.class_1793 settings) {
        super(settings);
        this.role = role;
        // Registering as a synced animatable is what lets the server-side triggerAnim in the use
        // handler reach clients.
        GeoItem.registerSyncedAnimatable(this);
    }

    public ReZeroRole role() {
        return role;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public boolean isPerspectiveAware() {
        return true;
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 user) {
        // Using the item lasts 24 ticks before the finish handler runs.
        return 24;
    }

    @Override
    public boolean method_31568() {
        return false;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (!world.field_9236) {
            // A failed server check returns fail before the use starts, so the finish handler
            // never runs for it.
            if (!(user instanceof class_3222 player) || !ReZeroService.canUseItem(player, role)) {
                return class_1271.method_22431(stack);
            }
            // Gives the stack an animatable id if it has none, so the "use" trigger plays only for
            // this stack on controller "re0".
            triggerAnim(player, GeoItem.getOrAssignId(stack, player.method_51469()), "re0", "use");
        }
        // Reached on the client without any role check, and on the server only after canUseItem
        // passed.
        user.method_6019(hand);
        return class_1271.method_22428(stack);
    }

    @Override
    public class_1799 method_7861(class_1799 stack, class_1937 world, class_1309 user) {
        // The service runs again at the end of the use, so a use that was allowed at the start can
        // still be refused here, and then nothing is consumed.
        if (user instanceof class_3222 player && ReZeroService.useItem(player, role)) {
            stack.method_7934(1);
            // Marks the inventory changed after the count drops.
            player.method_31548().method_5431();
        }
        return stack;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Built per role, for example "animation.<item>.idle" looping by default and
        // "animation.<item>.use" played once on trigger, with a 2-tick transition.
        controllers.add(new AnimationController<>(this, "re0", 2,
                state -> state.setAndContinue(RawAnimation.begin()
                        .thenLoop("animation." + role.item + ".idle")))
                .triggerableAnim("use", RawAnimation.begin()
                        .thenPlay("animation." + role.item + ".use")));
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context,
                               List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43471("tooltip.anshar." + role.item));
    }

    @Environment(EnvType.CLIENT)
    @Override
    public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        // The renderer is created lazily on the first request and reused afterwards.
        consumer.accept(new GeoRenderProvider() {
            private ReZeroItemRenderer renderer;

            @Override
            public class_756 getGeoItemRenderer() {
                if (renderer == null) renderer = new ReZeroItemRenderer();
                return renderer;
            }
        });
    }
}
