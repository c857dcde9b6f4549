/*
 * Renders ReZero items with a GeckoLib model chosen by the item's role, and draws a vanilla item
 * in their place when the model can't be used. The anonymous GeoModel builds the geometry, texture
 * and animation paths from the role's item string. method_3166 checks all three resources before
 * handing off to the GeckoLib renderer. A failure records the baked model and resource manager, so
 * the same pair is not tried again.
 */
package net.welbero.anshar.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;

import net.welbero.anshar.item.ReZeroItem;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1087;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_308;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;
import net.minecraft.class_918;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoItemRenderer;

@Environment(EnvType.CLIENT)
public final class ReZeroItemRenderer extends GeoItemRenderer<ReZeroItem> {
    /**
     * These hold the baked model and resource manager in use when rendering last threw. The model
     * is tried again only once either reference changes.
     */
    private Object failedModel;
    private Object failedResources;

    public ReZeroItemRenderer() {
        super(new GeoModel<>() {
            public class_2960 getModelResource(ReZeroItem item) {
                // A role item string of "x" gives geo/re0/x.geo.json, with matching texture and
                // animation paths under the same re0 folders.
                return class_2960.method_60655("anshar", "geo/re0/" + item.role().item + ".geo.json");
            }

            public class_2960 getTextureResource(ReZeroItem item) {
                return class_2960.method_60655("anshar", "textures/item/re0/" + item.role().item + ".png");
            }

            public class_2960 getAnimationResource(ReZeroItem item) {
                return class_2960.method_60655("anshar", "animations/re0/" + item.role().item + ".animation.json");
            }

            public class_1921 getRenderType(ReZeroItem item, class_2960 texture) {
                return class_1921.method_23580(texture);
            }
        });
    }

    public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 buffers, int light, int overlay) {
        // A stack of any other item draws nothing.
        if (!(stack.method_7909() instanceof ReZeroItem item)) return;
        class_310 client = class_310.method_1551();
        Object baked = GeckoLibCache.getBakedModels().get(this.model.getModelResource(item));
        Object resources = client.method_1478();
        // A fresh stack is seeded from the caller's top matrices, so whatever the GeckoLib pass
        // leaves pushed or transformed stays off the caller's stack.
        class_4587 isolated = new class_4587();
        isolated.method_23760().method_23761().set(matrices.method_23760().method_23761());
        isolated.method_23760().method_23762().set(matrices.method_23760().method_23762());
        // All of these must hold: a baked model exists, it is not the model-and-resources pair
        // that failed before, the animation file is baked, and the resource manager can find the
        // texture.
        boolean renderable = baked != null && (baked != this.failedModel || resources != this.failedResources) && GeckoLibCache.getBakedAnimations().containsKey(this.model.getAnimationResource(item)) && client.method_1478().method_14486(this.model.getTextureResource(item)).isPresent();
        if (renderable) {
            try {
                super.method_3166(stack, mode, isolated, buffers, light, overlay);
                return;
            } catch (RuntimeException failure) {
                this.failedModel = baked;
                this.failedResources = resources;
                LoggerFactory.getLogger("anshar").warn("Re0 item {} model failed; using a placeholder until reload", item.role().item, failure);
            } finally {
                // Runs on success and failure alike, and drops the per-call item references the
                // base renderer keeps between calls.
                this.animatable = null;
                this.currentItemStack = null;
                // In display mode field_4317, depth testing and the lighting from
                // class_308.method_24211 are restored after the model pass.
                if (mode == class_811.field_4317) {
                    RenderSystem.enableDepthTest();
                    class_308.method_24211();
                }
            }
        }
        // Reached when the stack isn't renderable or the model threw; a stack of
        // class_1802.field_27063 is drawn instead.
        class_1799 placeholder = class_1802.field_27063.method_7854();
        class_918 renderer = client.method_1480();
        class_1087 fallback = renderer.method_4012().method_3308(placeholder);
        // If the placeholder's model reports method_4713, the model from
        // method_3303().method_4744() is drawn instead.
        if (fallback.method_4713()) fallback = renderer.method_4012().method_3303().method_4744();
        class_4587 safe = new class_4587();
        safe.method_23760().method_23761().set(matrices.method_23760().method_23761());
        safe.method_23760().method_23762().set(matrices.method_23760().method_23762());
        // Shifts half a unit on each axis from the caller's origin. The placeholder is always
        // drawn in display mode field_4315, whatever mode was requested.
        safe.method_22904(0.5, 0.5, 0.5);
        renderer.method_23179(placeholder, class_811.field_4315, false, safe, buffers, light, overlay, fallback);
    }
}
