// Stand-in for Fabric API's WorldRenderContext (not served by any registry): what a world-render listener gets; the client implements it.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_9779;
import org.joml.Quaternionf;

public interface WorldRenderContext {
    /** Minecraft's Camera (class_4184) has no stand-in yet; this carries the two members the mod reads from it. */
    Camera camera();

    class_4587 matrixStack();

    class_4597 consumers();

    class_9779 tickCounter();

    class_638 world();

    interface Camera {
        class_243 method_19326();

        Quaternionf method_23767();
    }
}
