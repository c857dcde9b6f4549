// Stand-in for Minecraft's PlayerEntityModel (not served by any registry): the player model's head, body, arms, legs and overlay parts, posed each frame.
package net.minecraft;

import java.util.List;

public class class_591<T extends class_1309> extends class_583<T> {
    public final class_630 field_3398, field_3391, field_3401, field_27433, field_3392, field_3397;
    public final class_630 field_3484, field_3486, field_3482, field_3479, field_3483;
    private final boolean field_3480;

    public class_591(class_630 root, boolean thinArms) {
        super(class_1921::method_23580);
        this.field_3480 = thinArms;
        field_3398 = root.method_32086("head"); field_3391 = root.method_32086("body");
        field_3401 = root.method_32086("right_arm"); field_27433 = root.method_32086("left_arm");
        field_3392 = root.method_32086("right_leg"); field_3397 = root.method_32086("left_leg");
        field_3484 = root.method_32086("left_sleeve"); field_3486 = root.method_32086("right_sleeve");
        field_3482 = root.method_32086("left_pants"); field_3479 = root.method_32086("right_pants");
        field_3483 = root.method_32086("jacket");
    }

    /** The player model's part tree. */
    public static class_5609 method_32028(class_5605 dilation, boolean slim) {
        class_5609 data = new class_5609();
        class_5610 root = data.method_32111();
        // Every part gets one 4x12x4 box at zero pivot, and only the two arms narrow to 3 when
        // slim (the sleeves don't); Minecraft gives each part its own size and pivot.
        for (String name : List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg", "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"))
            root.method_32117(name, class_5606.method_32108().method_32098(-2, -2, -2, slim && name.contains("arm") ? 3 : 4, 12, 4, dilation), class_5603.field_27701);
        return data;
    }

    /** Poses head and limbs: legs and arms swing with the walk, the head follows the look. */
    public void method_17087(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        // Only the walking swing and head look are posed here, while Minecraft's pose also covers
        // sneaking, riding, attacks and held items.
        field_3398.field_3675 = headYaw * ((float) Math.PI / 180f);
        field_3398.field_3654 = headPitch * ((float) Math.PI / 180f);
        field_3401.field_3654 = (float) Math.cos(limbAngle * 0.6662f + Math.PI) * 2f * limbDistance * 0.5f;
        field_27433.field_3654 = (float) Math.cos(limbAngle * 0.6662f) * 2f * limbDistance * 0.5f;
        field_3392.field_3654 = (float) Math.cos(limbAngle * 0.6662f) * 1.4f * limbDistance;
        field_3397.field_3654 = (float) Math.cos(limbAngle * 0.6662f + Math.PI) * 1.4f * limbDistance;
        field_3484.method_17138(field_27433); field_3486.method_17138(field_3401);
        field_3482.method_17138(field_3397); field_3479.method_17138(field_3392);
        field_3483.method_17138(field_3391);
    }

    @Override
    public void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
        method_17087(entity, limbAngle, limbDistance, animationProgress, headYaw, headPitch);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // The sleeve, pants and jacket overlays are not drawn here, unlike in Minecraft's player
        // model.
        for (class_630 part : List.of(field_3398, field_3391, field_3401, field_27433, field_3392, field_3397))
            part.method_22699(matrices, vertices, light, overlay, color);
    }
}
