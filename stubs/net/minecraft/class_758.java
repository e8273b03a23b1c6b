// Stand-in for Minecraft's class_758 (FogRenderer): works out the fog distances for the camera's medium and the view distance as the game does (clear weather, no effects) and writes them to its fog buffer; nothing renders.
package net.minecraft;

import java.nio.ByteBuffer;

import org.joml.Vector4f;

public class class_758 {
    /** The fog uniform: colour, then environmental start and end, render-distance start and end, sky end, cloud end. */
    public final ByteBuffer fogBuffer = ByteBuffer.allocate(40);

    public Vector4f method_3211(class_4184 camera, int viewDistance, class_9779 tickCounter, float skyDarkness, class_638 world) {
        Vector4f color = new Vector4f(0.0F, 0.0F, 0.0F, 1.0F); // the colour is not worked out: nothing here reads it
        float distance = viewDistance * 16;
        class_5636 submersion = camera.method_19334();
        float environmentalStart = switch (submersion) {
            case field_27886 -> -8.0F;
            case field_27885 -> 0.25F;
            case field_27888 -> 0.0F;
        };
        float environmentalEnd = switch (submersion) {
            case field_27886 -> 96.0F;
            case field_27885 -> 1.0F;
            case field_27888 -> 1024.0F;
        };
        // in water and lava the sky and clouds end where that fog does
        float skyEnd = submersion == class_5636.field_27888 ? distance : environmentalEnd;
        method_71110(fogBuffer, 0, color, environmentalStart, environmentalEnd,
                distance - Math.clamp(distance / 10.0F, 4.0F, 64.0F), distance, skyEnd, skyEnd);
        return color;
    }

    private void method_71110(ByteBuffer buffer, int offset, Vector4f color, float environmentalStart, float environmentalEnd,
            float renderDistanceStart, float renderDistanceEnd, float skyEnd, float cloudEnd) {
        color.get(offset, buffer);
        buffer.position(offset + 16);
        buffer.putFloat(environmentalStart).putFloat(environmentalEnd).putFloat(renderDistanceStart)
                .putFloat(renderDistanceEnd).putFloat(skyEnd).putFloat(cloudEnd);
        buffer.rewind();
    }
}
