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
        float environmentalStart;
        float environmentalEnd;
        float skyEnd;
        float cloudEnd;
        switch (camera.method_19334()) {
            case field_27886 -> {
                environmentalStart = -8.0F;
                environmentalEnd = 96.0F;
                skyEnd = environmentalEnd;
                cloudEnd = environmentalEnd;
            }
            case field_27885 -> {
                environmentalStart = 0.25F;
                environmentalEnd = 1.0F;
                skyEnd = environmentalEnd;
                cloudEnd = environmentalEnd;
            }
            default -> {
                environmentalStart = 0.0F;
                environmentalEnd = 1024.0F;
                skyEnd = distance;
                cloudEnd = distance;
            }
        }
        method_71110(fogBuffer, 0, color, environmentalStart, environmentalEnd,
                distance - Math.clamp(distance / 10.0F, 4.0F, 64.0F), distance, skyEnd, cloudEnd);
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
