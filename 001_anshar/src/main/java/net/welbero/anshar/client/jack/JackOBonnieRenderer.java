/*
 * Singleton GeckoLib object renderer that draws the model in place of a player. It keeps one
 * animatable per player UUID; tick() drops entries whose player left the world, was removed or is
 * no longer displayed, then ticks the rest. draw() sets current for the span of one render,
 * because getAnimatable() returns it, and returns false whenever the caller should fall back to
 * the normal player renderer. A runtime failure while drawing sets failed, which disables the
 * model until clear() runs, and an extra layer re-renders the model with the glow texture.
 */
package net.welbero.anshar.client.jack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_7833;

import org.slf4j.LoggerFactory;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class JackOBonnieRenderer extends GeoObjectRenderer<JackOBonnieAnimatable> {
    public static final JackOBonnieRenderer INSTANCE = new JackOBonnieRenderer();

    private final Map<UUID, JackOBonnieAnimatable> players = new HashMap<>();
    private JackOBonnieAnimatable current;
    private boolean failed;
    /**
     * When set, the model is shown on the local player only, on top of whoever JackOBonnieService
     * reports as transformed.
     */
    public static boolean preview;

    private JackOBonnieRenderer() {
        super(new JackOBonnieModel());
        addRenderLayer(new GeoRenderLayer<JackOBonnieAnimatable>(this) {
            @Override
            public void render(
                    class_4587 matrices,
                    JackOBonnieAnimatable animatable,
                    BakedGeoModel model,
                    class_1921 type,
                    class_4597 buffers,
                    class_4588 buffer,
                    float partialTick,
                    int light,
                    int overlay
            ) {
                class_1921 glow = class_1921.method_23026(
                        AnsharIds.id("textures/entity/jack_o_bonnie_glow.png"));
                // Full-bright light so the glow layer ignores world lighting.
                getRenderer().reRender(
                        model,
                        matrices,
                        buffers,
                        animatable,
                        glow,
                        buffers.getBuffer(glow),
                        partialTick,
                        15728880,
                        overlay,
                        -1
                );
            }
        });
    }

    public static boolean displays(class_742 player) {
        return preview && player == class_310.method_1551().field_1724
                || JackOBonnieService.isTransformed(player);
    }

    /**
     * Also resets failed, so a disconnect or preview toggle gives a previously failed model
     * another try.
     */
    public void clear() {
        JackOBonnieEffects.clear();
        players.clear();
        current = null;
        failed = false;
        preview = false;
    }

    public void tick() {
        class_310 client = class_310.method_1551();
        // Pruning runs before the null-world check, so entries from a world that was just left are
        // dropped too.
        players.entrySet().removeIf(entry ->
                entry.getValue().player.method_37908() != client.field_1687
                        || entry.getValue().player.method_31481()
                        || !displays(entry.getValue().player));
        if (client.field_1687 == null) return;
        for (class_742 player : client.field_1687.method_18456()) {
            if (displays(player) && JackOBonnieService.visible(player) && !player.method_7325()) {
                instance(player).tick();
            }
        }
    }

    public JackOBonnieAnimatable instance(class_742 player) {
        // A new player object under the same UUID gets a fresh animatable, which restarts its
        // 40-tick jumpscare window.
        return players.compute(player.method_5667(), (uuid, current) ->
                current == null || current.player != player
                        ? new JackOBonnieAnimatable(player)
                        : current);
    }

    @Override
    public JackOBonnieAnimatable getAnimatable() {
        return current;
    }

    public boolean draw(
            class_742 player,
            float entityYaw,
            float tickDelta,
            class_4587 matrices,
            class_4597 buffers,
            int light
    ) {
        if (failed || !JackOBonnieService.visible(player) || player.method_7325()
                || !displays(player)) return false;
        class_3300 resources = class_310.method_1551().method_1478();
        // All four resources must resolve on every draw; a missing one falls back to the player
        // renderer without setting failed.
        if (resources.method_14486(AnsharIds.id("geo/jack_o_bonnie.geo.json")).isEmpty()
                || resources.method_14486(AnsharIds.id("textures/entity/jack_o_bonnie.png")).isEmpty()
                || resources.method_14486(AnsharIds.id("textures/entity/jack_o_bonnie_glow.png")).isEmpty()
                || resources.method_14486(AnsharIds.id("animations/jack_o_bonnie.animation.json")).isEmpty()) {
            return false;
        }
        matrices.method_22903();
        try {
            current = instance(player);
            // Yaw is 180 minus the body yaw that method_17821 blends by tickDelta between
            // field_6220 and field_6283.
            matrices.method_22907(class_7833.field_40716.rotationDegrees(
                    180.0F - class_3532.method_17821(tickDelta, player.field_6220, player.field_6283)));
            float scale = 0.6784452F;
            matrices.method_22905(scale, scale, scale);
            class_1921 type = class_1921.method_23578(getTextureLocation(current));
            defaultRender(matrices, current, buffers, type, buffers.getBuffer(type), entityYaw, tickDelta, light);
            return true;
        } catch (RuntimeException failure) {
            failed = true;
            LoggerFactory.getLogger("anshar-jack")
                    .error("Jack-O model failed; using player renderer", failure);
            return false;
        } finally {
            // The pop and the reset of current run even after a failure, so the matrix stack stays
            // balanced and getAnimatable() is null outside draw().
            matrices.method_22909();
            current = null;
        }
    }

    @Override
    public void preRender(
            class_4587 matrices,
            JackOBonnieAnimatable animatable,
            BakedGeoModel model,
            class_4597 buffers,
            class_4588 buffer,
            boolean reRender,
            float partialTick,
            int packedLight,
            int packedOverlay,
            int colour
    ) {
    }
}
