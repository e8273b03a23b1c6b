// Stand-in for Minecraft's class_757 (GameRenderer): owns the camera and the fog renderer, and projects world positions with the game's perspective; draws nothing.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_757 {
    private static final float DEGREES = (float) (Math.PI / 180.0);
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    public final class_758 fogRenderer = new class_758();
    /**
     * Projection uses this fixed value, where the real renderer takes it from the FOV option and
     * changes it with dynamic effects such as sprinting.
     */
    public float fov = 70.0F;

    public class_757(class_310 client) {
        this.client = client;
    }

    public class_4184 method_19418() {
        return camera;
    }

    public class_243 method_70778(class_243 pos) {
        class_1041 window = client.method_22683();
        Matrix4f matrix = new Matrix4f().perspective(fov * DEGREES,
                (float) window.framebufferWidth / window.framebufferHeight, 0.05F,
                client.field_1690.method_42503().method_41753() * 64.0F);
        Quaternionf rotation = new Quaternionf().rotationYXZ((float) Math.PI - camera.yaw * DEGREES,
                -camera.pitch * DEGREES, 0.0F);
        matrix.mul(new Matrix4f().rotation(rotation.conjugate()));
        class_243 cameraPos = camera.method_71156();
        Vector3f projected = matrix.transformProject(new Vector3f((float) (pos.field_1352 - cameraPos.field_1352),
                (float) (pos.field_1351 - cameraPos.field_1351), (float) (pos.field_1350 - cameraPos.field_1350)));
        return new class_243(projected.x, projected.y, projected.z);
    }
}
