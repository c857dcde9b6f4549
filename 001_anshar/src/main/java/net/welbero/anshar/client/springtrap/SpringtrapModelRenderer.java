/*
 * Keeps a SpringtrapAnimatable per player UUID, advances them from client ticks and from each
 * render, and draws a Springtrap player as the GeckoLib model. render returns false when the
 * config is off, a resource is missing, or an earlier render threw, so the caller can draw the
 * standard player model. The first RuntimeException sets renderFailed, which blocks all later
 * rendering until clear runs. bound holds an animatable only while renderInternal runs, and
 * getAnimatable hands it to GeckoLib.
 */
package net.welbero.anshar.client.springtrap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.presentation.SpringtrapAction;
import net.minecraft.class_1268;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

public final class SpringtrapModelRenderer extends GeoObjectRenderer<SpringtrapAnimatable> {
    public static final SpringtrapModelRenderer INSTANCE = new SpringtrapModelRenderer();
    private static final Logger LOGGER = LoggerFactory.getLogger("anshar-springtrap");
    private static final class_2960 SPRINGTRAP_MODEL = AnsharIds.id("geo/springtrap.geo.json");
    private final Map<UUID, SpringtrapAnimatable> animatables = new HashMap<>();
    private SpringtrapAnimatable bound;
    private static boolean debugLogged;
    private boolean renderFailed;

    private SpringtrapModelRenderer() {
        super(new SpringtrapGeoModel());
        addRenderLayer(new SpringtrapEyesLayer(this));
        addRenderLayer(new SpringtrapHeldItemLayer(this));
    }

    public void onAction(class_742 player, SpringtrapAction action, class_1268 hand) {
        if (SpringtrapPresentationClient.isSpringtrap(player)) {
            animatable(player).act(action, hand);
        }
    }

    private SpringtrapAnimatable animatable(class_742 player) {
        // An entry is replaced when the stored animatable belongs to a different player object
        // with the same UUID, so state is never carried across player objects.
        return animatables.compute(player.method_5667(), (id, existing) ->
                existing == null || !existing.isFor(player) ? new SpringtrapAnimatable(player) : existing);
    }

    public void tick(class_310 client) {
        // Entries whose player left this world, was removed or is no longer a Springtrap are
        // pruned before the remaining ones tick.
        animatables.entrySet().removeIf(entry -> !entry.getValue().isValid(client.field_1687));
        for (class_742 player : client.field_1687.method_18456()) {
            if (SpringtrapPresentationClient.isSpringtrap(player)) {
                animatable(player).tick();
            }
        }
    }

    public void preview(class_742 player, String action) {
        animatable(player).preview(action);
    }

    public static boolean canRender() {
        // All four resources are checked on every call, so a missing file turns the model off
        // without a restart.
        if (INSTANCE.renderFailed || !AnsharConfig.get().springtrap.optimizedModelEnabled()) {
            return false;
        }
        class_3300 resourceManager = class_310.method_1551().method_1478();
        return resourceManager.method_14486(SPRINGTRAP_MODEL).isPresent()
                && resourceManager.method_14486(AnsharIds.id("textures/entity/springtrap.png")).isPresent()
                && resourceManager.method_14486(AnsharIds.id("animations/springtrap.animation.json")).isPresent()
                && resourceManager.method_14486(AnsharIds.id("animations/springtrap_support.animation.json")).isPresent();
    }

    public void clear() {
        animatables.clear();
        bound = null;
        renderFailed = false;
    }

    @Override
    public SpringtrapAnimatable getAnimatable() {
        return bound;
    }

    public boolean render(class_4587 stack, class_4597 bufferSource, int packedLight, class_742 player, float yaw, float tickDelta) {
        if (!canRender()) {
            return false;
        }
        try {
            renderInternal(stack, bufferSource, packedLight, player, yaw, tickDelta);
            return true;
        } catch (RuntimeException exception) {
            // The renderer clears bound and latches renderFailed, so every later call returns
            // false before doing any work.
            LOGGER.error("Springtrap model render failed; falling back to the vanilla player model", exception);
            bound = null;
            renderFailed = true;
            return false;
        }
    }

    private void renderInternal(class_4587 stack, class_4597 bufferSource, int packedLight, class_742 player, float yaw, float tickDelta) {
        animatables.entrySet().removeIf(entry -> !entry.getValue().isValid(player.method_37908()));
        SpringtrapAnimatable animatable = animatable(player);
        // Ticked here as well; the same-tick guard in tick makes this a no-op when the client tick
        // already ran.
        animatable.tick();
        bound = animatable;
        class_2960 texture = getTextureLocation(animatable);
        class_1921 renderLayer = getRenderType(animatable, texture, bufferSource, tickDelta);
        // The flag is static, so this line is logged once per run, not once per player.
        if (!debugLogged) {
            debugLogged = true;
            boolean resourcePresent = class_310.method_1551().method_1478().method_14486(texture).isPresent();
            LOGGER.info("[springtrap-render] model={} texture={} texturePngPresent={} renderLayer={} scale={}",
                    SPRINGTRAP_MODEL, texture, resourcePresent, renderLayer,
                    AnsharConfig.get().springtrap.springtrap_model_scale);
        }
        class_4588 buffer = bufferSource.getBuffer(renderLayer);
        BakedGeoModel baked = getGeoModel().getBakedModel(SPRINGTRAP_MODEL);
        // The weapon is hidden for the main pass; SpringtrapHeldItemLayer shows it briefly under a
        // hand bone.
        baked.getBone("weapon").ifPresent(bone -> bone.setHidden(true));
        float scale = (float) AnsharConfig.get().springtrap.springtrap_model_scale;
        stack.method_22903();
        try {
            // Body yaw is interpolated from field_6220 to field_6283 by tickDelta, and the model
            // is turned by 180 minus that yaw before scaling.
            float bodyYaw = class_3532.method_17821(tickDelta, player.field_6220, player.field_6283);
            stack.method_22907(class_7833.field_40716.rotationDegrees(180.0F - bodyYaw));
            stack.method_22905(scale, scale, scale);
            defaultRender(stack, animatable, bufferSource, renderLayer, buffer, yaw, tickDelta, packedLight);
        } finally {
            stack.method_22909();
            // bound is cleared in finally, so getAnimatable returns null outside a render even
            // after an exception.
            bound = null;
        }
    }

    /**
     * Left empty so the base class's preRender step does not run here; placement is done in
     * renderInternal instead.
     */
    @Override
    public void preRender(class_4587 poseStack, SpringtrapAnimatable animatable, BakedGeoModel model,
            class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick,
            int packedLight, int packedOverlay, int colour) {
    }
}
