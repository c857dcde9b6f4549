/*
 * Draws the gambler table entity as a GeckoLib model, or with a text display from
 * GamblerDebugRenderer when the model can't be used. The render method first checks the client's
 * world, the world component and the preview state, then chooses the model path through the nested
 * TableGeometry or the fallback. A failure flag keeps the fallback in use. It is tied to the baked
 * model, baked animations and resource manager last seen, and stays set until one of those objects
 * is replaced.
 */
package net.welbero.anshar.client.renderer;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.entity.GamblerTableEntity;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4604;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.util.Color;

public final class GamblerTableRenderer extends class_897<GamblerTableEntity> {
    public static final class_2960 MODEL = AnsharIds.id("geo/gambler_table.geo.json");
    public static final class_2960 TEXTURE = AnsharIds.id("textures/entity/gambler/table.png");
    public static final class_2960 ANIMATION = AnsharIds.id("animations/gambler_table.animation.json");
    private final TableGeometry geometry = new TableGeometry();
    private final GamblerDebugRenderer<GamblerTableEntity> fallback;
    /**
     * These hold the cache entries and resource manager seen on the last frame, and are compared
     * by reference. A resource reload that swaps any of them clears the failure flag.
     */
    private Object observedModel;
    private Object observedAnimations;
    private Object observedResources;
    private boolean failed;

    public GamblerTableRenderer(class_5617.class_5618 context) {
        super(context);
        this.fallback = new GamblerDebugRenderer<>(context);
        // Zeroes the inherited shadow radius, so the table casts no entity shadow.
        this.field_4673 = 0;
    }

    public class_2960 method_3931(GamblerTableEntity entity) {
        return TEXTURE;
    }

    /**
     * Culls with a fixed box instead of the entity's own bounds: 1.2 out on each horizontal side,
     * from 0.08 below to 1.25 above the position. 2304 is 48 squared, so tables more than 48
     * blocks from the camera are never drawn.
     */
    public boolean method_3933(GamblerTableEntity entity, class_4604 frustum, double cameraX, double cameraY, double cameraZ) {
        return entity.method_5649(cameraX, cameraY, cameraZ) <= 2304.0 && frustum.method_23093(new class_238(entity.method_23317() - 1.2, entity.method_23318() - 0.08, entity.method_23321() - 1.2, entity.method_23317() + 1.2, entity.method_23318() + 1.25, entity.method_23321() + 1.2));
    }

    public void method_3936(GamblerTableEntity entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light) {
        class_310 client = class_310.method_1551();
        // Skips entities from a world other than the one the client is showing, and skips when
        // there is no local player.
        if (client.field_1687 != entity.method_37908() || client.field_1724 == null) return;
        if (!GamblerWorldComponent.KEY.get(entity.method_37908()).isActive() && !GamblerPresentationClient.isPreview(entity)) return;
        Object baked = GeckoLibCache.getBakedModels().get(MODEL);
        Object animations = GeckoLibCache.getBakedAnimations().get(ANIMATION);
        Object resources = client.method_1478();
        // A new object in any of the three slots clears the failure flag, so the model gets
        // another try after a reload.
        if (baked != this.observedModel || animations != this.observedAnimations || resources != this.observedResources) {
            this.observedModel = baked;
            this.observedAnimations = animations;
            this.observedResources = resources;
            this.failed = false;
        }
        // A missing baked model or animation set uses the fallback without setting the failure
        // flag, so the model is used as soon as both are baked.
        if (this.failed || baked == null || animations == null) {
            this.fallback.method_3936(entity, yaw, tickDelta, matrices, buffers, light);
            return;
        }
        // Copies only the top pose and normal matrices into a fresh stack. The yaw rotation and
        // whatever the GeckoLib pass pushes never touch the caller's stack, and the fallback in
        // the catch block still gets the untouched one.
        class_4587 renderMatrices = new class_4587();
        renderMatrices.method_23760().method_23761().set(matrices.method_23760().method_23761());
        renderMatrices.method_23760().method_23762().set(matrices.method_23760().method_23762());
        try {
            // Turns a missing texture into an exception, so it takes the same failure path as a
            // broken model.
            if (client.method_1478().method_14486(TEXTURE).isEmpty()) throw new IllegalStateException("Missing gambler table texture");
            renderMatrices.method_22907(class_7833.field_40716.rotationDegrees(-yaw));
            class_1921 layer = class_1921.method_23580(TEXTURE);
            this.geometry.render(renderMatrices, entity, buffers, layer, buffers.getBuffer(layer), light, tickDelta);
        } catch (RuntimeException exception) {
            // Stays set until the reference check above sees a changed model, animation set or
            // resource manager.
            this.failed = true;
            LoggerFactory.getLogger("anshar-gambler").warn("Table artwork unavailable; retaining the text display until resource reload", exception);
            this.fallback.method_3936(entity, yaw, tickDelta, matrices, buffers, light);
        }
    }

    private static final class TableGeometry extends GeoObjectRenderer<GamblerTableEntity> {
        /**
         * Only alpha varies, taken from the scene alpha, so the table fades along with the rest of
         * the presentation.
         */
        public Color getRenderColor(GamblerTableEntity entity, float delta, int light) {
            return Color.ofRGBA(1.0f, 1.0f, 1.0f, GamblerPresentationClient.sceneAlpha(entity, delta));
        }

        private TableGeometry() {
            super(new GeoModel<>() {
                public class_2960 getModelResource(GamblerTableEntity entity) {
                    return MODEL;
                }

                public class_2960 getTextureResource(GamblerTableEntity entity) {
                    return TEXTURE;
                }

                public class_2960 getAnimationResource(GamblerTableEntity entity) {
                    return ANIMATION;
                }
            });
        }

        /**
         * Empty override, so the base pre-render step does not run and the model is placed only by
         * the matrices passed in.
         */
        public void preRender(class_4587 matrices, GamblerTableEntity entity, BakedGeoModel model, class_4597 buffers, class_4588 buffer, boolean reRender, float tickDelta, int light, int overlay, int colour) {}

        /**
         * Keys GeckoLib's animation state by entity id, so each table animates on its own.
         */
        public long getInstanceId(GamblerTableEntity entity) {
            return entity.method_5628();
        }
    }
}
