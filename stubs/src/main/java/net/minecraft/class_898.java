// Stand-in for Minecraft's EntityRenderDispatcher (not served by any registry): the renderer for each entity type; dispatches entity renders and shadows.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import org.joml.Quaternionf;

public class class_898 {
    private final class_310 client;
    /** Renderers by entity type. */
    public final Map<class_1299<?>, class_897<?>> field_4696 = new HashMap<>();
    private final Quaternionf rotation = new Quaternionf();
    private final Map<String, class_1007> field_4687 = new HashMap<>();
    private class_5617.class_5618 context;
    private boolean field_4681 = true;

    public class_898(class_310 client) { this.client = client; }

    /**
     * Resource reload: a fresh renderer context (models from the registered layers), the two player renderers with the
     * feature layers mods add through Fabric's registration callback; other renderers are built from their factories on
     * first use.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void method_14491(class_3300 resources) {
        class_918 items = client.method_1480();
        context = new class_5617.class_5618(this, items, new class_759(client, this, items), resources, client.field_1772, layer -> {
            EntityModelLayerRegistry.TexturedModelDataProvider provider = EntityModelLayerRegistry.get(layer);
            return provider == null ? null : provider.createModelData().method_32109();
        });
        field_4696.clear();
        field_4687.clear();
        for (String model : new String[]{"default", "slim"}) {
            class_1007 renderer = new class_1007(context, model.equals("slim"));
            field_4687.put(model, renderer);
            LivingEntityFeatureRendererRegistrationCallback.EVENT.invoker().registerRenderers(class_1299.field_6097, renderer,
                    feature -> renderer.method_4046((class_3887) feature), context);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends class_1297> class_897<? super T> method_3953(T entity) {
        if (context == null) method_14491(client.method_1478());
        if (entity instanceof class_742 player)
            return (class_897<? super T>) field_4687.get(player.method_52814().comp_1629() == class_8685.class_7920.field_41122 ? "slim" : "default");
        return (class_897<? super T>) field_4696.computeIfAbsent(entity.method_5864(), type -> {
            class_5617<?> factory = EntityRendererRegistry.get(type);
            return factory == null ? null : factory.create(context);
        });
    }

    /**
     * Every entity gets full brightness here, whereas the game works the light out from the world
     * around the entity.
     */
    public int method_23839(class_1297 entity, float tickDelta) { return 0xF000F0; }

    /**
     * Nothing here points this at the camera, so it stays at its starting value; in the game it
     * follows the camera's rotation.
     */
    public Quaternionf method_24197() { return rotation; }

    public <E extends class_1297> void method_3954(E entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        class_897<? super E> renderer = method_3953(entity);
        if (renderer == null) return;
        matrices.method_22903();
        matrices.method_22904(x, y, z);
        renderer.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
        if (field_4681 && renderer.field_4673 > 0 && entity.method_37908() instanceof class_4538 world)
            method_23166(matrices, consumers, entity, 1.0F, tickDelta, world, renderer.field_4673);
        matrices.method_22909();
    }

    /**
     * Empty here, so no shadow is drawn, unlike the game, which draws one under the entity.
     */
    private static void method_23166(class_4587 matrices, class_4597 consumers, class_1297 entity, float opacity, float tickDelta, class_4538 world, float radius) {}
}
