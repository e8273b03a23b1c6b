// Stand-in for Minecraft's class_7833 (RotationAxis): makes real JOML rotations about an axis.
package net.minecraft;

import org.joml.Quaternionf;

@FunctionalInterface
public interface class_7833 {
    class_7833 field_40714 = radians -> new Quaternionf().rotationX(radians); // POSITIVE_X
    class_7833 field_40716 = radians -> new Quaternionf().rotationY(radians); // POSITIVE_Y

    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation(degrees * (float) (Math.PI / 180.0));
    }
}
