// Stand-in for Fabric API's LivingEntityFeatureRendererRegistrationCallback (not served by any registry): lets listeners add feature renderers to a living-entity renderer.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_3887;
import net.minecraft.class_5617;
import net.minecraft.class_897;

/** Minecraft's LivingEntityRenderer (class_922) has no stand-in: the renderer travels as class_897. */
@FunctionalInterface
public interface LivingEntityFeatureRendererRegistrationCallback {
    Event<LivingEntityFeatureRendererRegistrationCallback> EVENT = EventFactory.createArrayBacked(LivingEntityFeatureRendererRegistrationCallback.class,
            ls -> (type, renderer, helper, context) -> {
                for (LivingEntityFeatureRendererRegistrationCallback l : ls) l.registerRenderers(type, renderer, helper, context);
            });

    void registerRenderers(class_1299<? extends class_1309> entityType, class_897<?> entityRenderer, RegistrationHelper registrationHelper, class_5617.class_5618 context);

    @FunctionalInterface
    interface RegistrationHelper {
        void register(class_3887<?, ?> featureRenderer);
    }
}
