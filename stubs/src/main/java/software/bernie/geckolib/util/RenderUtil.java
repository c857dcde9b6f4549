// Stand-in for GeckoLib's RenderUtil (not served by any registry): moves a pose stack to a bone's pivot.
package software.bernie.geckolib.util;

import net.minecraft.class_4587;

import software.bernie.geckolib.cache.object.GeoBone;

public final class RenderUtil {
    private RenderUtil() {}

    /** Pivots are in model pixels, 16 to a block. */
    public static void translateToPivotPoint(class_4587 poseStack, GeoBone bone) {
        poseStack.method_46416(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
    }
}
