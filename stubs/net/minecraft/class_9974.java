// Stand-in for Minecraft's class_9974 (VertexRendering): emits a shape's box edges as line vertices, placed by the current pose.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class class_9974 {
    public static void method_62296(class_4587 matrices, class_4588 consumer, class_265 shape,
                                    double offsetX, double offsetY, double offsetZ, int color, float lineWidth) {
        Matrix4f pose = matrices.method_23760().method_23761();
        class_238 box = shape.box;
        // corner bits: 1 = max x, 2 = max y, 4 = max z; an edge joins two corners that differ in one bit
        for (int corner = 0; corner < 8; corner++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                if ((corner & bit) == 0) {
                    vertex(consumer, pose, box, corner, offsetX, offsetY, offsetZ, color, lineWidth);
                    vertex(consumer, pose, box, corner | bit, offsetX, offsetY, offsetZ, color, lineWidth);
                }
            }
        }
    }

    private static void vertex(class_4588 consumer, Matrix4f pose, class_238 box, int corner,
                               double offsetX, double offsetY, double offsetZ, int color, float lineWidth) {
        Vector3f position = pose.transformPosition(new Vector3f(
                (float) (((corner & 1) == 0 ? box.field_1323 : box.field_1320) + offsetX),
                (float) (((corner & 2) == 0 ? box.field_1322 : box.field_1325) + offsetY),
                (float) (((corner & 4) == 0 ? box.field_1321 : box.field_1324) + offsetZ)));
        consumer.method_22912(position.x, position.y, position.z).method_39415(color).method_75298(lineWidth);
    }
}
