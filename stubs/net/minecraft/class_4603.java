// Stand-in for Minecraft's class_4603 (InGameOverlayRenderer): submits the floating item (the totem) the host set, at the current pose, and records the two fire quads it would draw.
package net.minecraft;

public class class_4603 {
    public class_1799 floatingItem;
    /** One entry a flame drawn by method_23070: bottom y, top y, width, alpha. */
    public static final java.util.List<float[]> fireQuads = new java.util.ArrayList<>();

    public void method_70939(class_4587 matrices, float tickProgress, class_11659 queue) {
        if (floatingItem == null) {
            return;
        }
        matrices.method_22903();
        queue.submit(floatingItem, matrices);
        matrices.method_22909();
    }

    public static void method_23070(class_4587 matrices, class_4597 vertexConsumers, class_1058 sprite) {
        for (int i = 0; i < 2; i++) {
            matrices.method_22903();
            matrices.method_46416(-(i * 2 - 1) * 0.24F, -0.3F, 0.0F);
            org.joml.Matrix4f pose = matrices.method_23760().method_23761();
            org.joml.Vector3f low = pose.transformPosition(new org.joml.Vector3f(-0.5F, -0.5F, -0.5F));
            org.joml.Vector3f high = pose.transformPosition(new org.joml.Vector3f(0.5F, 0.5F, -0.5F));
            fireQuads.add(new float[]{low.y, high.y, high.x - low.x, 0.9F});
            matrices.method_22909();
        }
    }
}
