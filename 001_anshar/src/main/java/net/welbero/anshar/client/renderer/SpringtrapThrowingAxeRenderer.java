/*
 * Draws the thrown springtrap axe as a spinning GeckoLib model, or falls back to the class_953
 * renderer, which the log refers to as the item sprite. The render method uses the fallback when
 * the config switch is off or an earlier model pass threw. Otherwise it rotates and scales the
 * shared AxeGeometry and draws it for its single AxeDisplay object. After a failure, the fallback
 * stays in use until the model cache holds a different object than the one recorded at that
 * failure.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.entity.SpringtrapThrowingAxeEntity;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;
import net.minecraft.class_953;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class SpringtrapThrowingAxeRenderer extends class_897<SpringtrapThrowingAxeEntity> {
    private static final class_2960 MODEL = AnsharIds.id("geo/springtrap_throwing_axe.geo.json");
    private static final class_2960 TEXTURE = AnsharIds.id("textures/entity/springtrap.png");
    private final AxeGeometry geometry = new AxeGeometry();
    private final class_953<SpringtrapThrowingAxeEntity> fallback;
    private boolean failed;
    /**
     * This is the baked model entry at the time of failure. A different entry in the cache, as
     * after a reload, clears the failed flag.
     */
    private Object failedModel;

    public SpringtrapThrowingAxeRenderer(class_5617.class_5618 context) {
        super(context);
        this.fallback = new class_953<>(context);
        // No entity shadow for the axe.
        this.field_4673 = 0f;
    }

    public class_2960 method_3931(SpringtrapThrowingAxeEntity entity) {
        return TEXTURE;
    }

    public void method_3936(SpringtrapThrowingAxeEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
        // When method_5740 is true, nothing is drawn, not even the fallback.
        if (entity.method_5740()) return;
        if (this.failed && this.failedModel != GeckoLibCache.getBakedModels().get(MODEL)) this.failed = false;
        if (this.failed || !AnsharConfig.get().springtrap.optimizedModelEnabled()) {
            this.fallback.method_3936(entity, yaw, tickDelta, matrices, buffers, light);
            return;
        }
        // This push is matched by the pop in finally, which runs on success, on failure, and
        // before the early return.
        matrices.method_22903();
        try {
            // The spin starts 6 ticks after spawn. For example, at age 10 with tickDelta 0.5 the
            // flight age is 4.5, which adds 162 degrees of pitch. At 36 degrees per tick, one full
            // turn takes 10 ticks.
            float flightAge = Math.max(0.0f, entity.field_6012 - 6 + tickDelta);
            // Yaw and pitch are both interpolated by tickDelta between the last and the current
            // tick, and the yaw is taken as 180 minus the interpolated value.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f - class_3532.method_17821(tickDelta, entity.field_5982, entity.method_36454())));
            matrices.method_22907(class_7833.field_40714.rotationDegrees(class_3532.method_17821(tickDelta, entity.field_6004, entity.method_36455()) + flightAge * 36.0f));
            matrices.method_22905(0.7f, 0.7f, 0.7f);
            class_1921 layer = class_1921.method_23578(TEXTURE);
            // Draws the one shared display object rather than the entity, so every axe shares the
            // same GeckoLib instance state. The yaw argument is 0 because the rotation is already
            // in the matrices.
            this.geometry.defaultRender(matrices, this.geometry.display, buffers, layer, buffers.getBuffer(layer), 0f, tickDelta, light);
            return;
        } catch (RuntimeException exception) {
            this.failed = true;
            this.failedModel = GeckoLibCache.getBakedModels().get(MODEL);
            LoggerFactory.getLogger("anshar-springtrap").warn("Throwing axe geometry unavailable; using the item sprite until resource reload", exception);
        } finally {
            matrices.method_22909();
        }
        // Reached only after a failure, and by then finally has already popped the matrices back
        // to the caller's state.
        this.fallback.method_3936(entity, yaw, tickDelta, matrices, buffers, light);
    }

    /**
     * This is the animatable the axe model is drawn for. It registers no controllers, and getTick
     * always returns 0, so the animation time never advances.
     */
    private static final class AxeDisplay implements GeoAnimatable {
        private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

        public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {}

        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.cache;
        }

        public double getTick(Object entity) {
            return 0.0;
        }
    }

    private static final class AxeGeometry extends GeoObjectRenderer<AxeDisplay> {
        private final AxeDisplay display = new AxeDisplay();

        private AxeGeometry() {
            super(new GeoModel<>() {
                public class_2960 getModelResource(AxeDisplay display) {
                    return MODEL;
                }

                public class_2960 getTextureResource(AxeDisplay display) {
                    return TEXTURE;
                }

                public class_2960 getAnimationResource(AxeDisplay display) {
                    return AnsharIds.id("animations/springtrap_support.animation.json");
                }
            });
        }

        /**
         * Empty override, so the base pre-render step does not run and the transforms in the outer
         * render method alone place the model.
         */
        public void preRender(class_4587 matrices, AxeDisplay display, BakedGeoModel model, class_4597 buffers, class_4588 buffer, boolean reRender, float tickDelta, int light, int overlay, int colour) {}
    }
}
