// Stand-in for Minecraft's EntityRendererFactory (not served by any registry): builds an entity renderer from the renderer context.
package net.minecraft;

import java.util.function.Function;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** What a renderer is built with: dispatcher, item and held-item renderers, resources, text renderer and the model layers. */
    class class_5618 {
        private final class_898 dispatcher;
        private final class_918 itemRenderer;
        private final class_759 heldItemRenderer;
        private final class_3300 resourceManager;
        private final class_327 textRenderer;
        private final Function<class_5601, class_630> modelLoader;

        public class_5618(class_898 dispatcher, class_918 itemRenderer, class_759 heldItemRenderer, class_3300 resourceManager, class_327 textRenderer, Function<class_5601, class_630> modelLoader) {
            this.dispatcher = dispatcher; this.itemRenderer = itemRenderer; this.heldItemRenderer = heldItemRenderer;
            this.resourceManager = resourceManager; this.textRenderer = textRenderer; this.modelLoader = modelLoader;
        }

        public class_898 method_32166() { return dispatcher; }
        public class_918 method_32168() { return itemRenderer; }
        public class_759 method_43338() { return heldItemRenderer; }
        public class_327 method_32171() { return textRenderer; }

        /** The model part tree of a registered layer; throws when the layer is unknown. */
        public class_630 method_32167(class_5601 layer) {
            class_630 part = modelLoader.apply(layer);
            if (part == null) throw new IllegalArgumentException("No model for layer " + layer);
            return part;
        }
    }
}
