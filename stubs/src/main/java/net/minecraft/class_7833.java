// Stand-in for Minecraft's RotationAxis (not served by any registry): gives joml rotations about a fixed axis.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40713 = r -> new Quaternionf().rotationX(-r);
    class_7833 field_40714 = r -> new Quaternionf().rotationX(r);
    class_7833 field_40715 = r -> new Quaternionf().rotationY(-r);
    class_7833 field_40716 = r -> new Quaternionf().rotationY(r);
    class_7833 field_40717 = r -> new Quaternionf().rotationZ(-r);
    class_7833 field_40718 = r -> new Quaternionf().rotationZ(r);

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }
}
