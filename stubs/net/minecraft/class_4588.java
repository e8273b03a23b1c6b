// Stand-in for Minecraft's class_4588 (VertexConsumer): records the vertices it receives; color and line width belong to the last one.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4588 {
    public final List<Vertex> vertices = new ArrayList<>();

    public class_4588 method_22912(float x, float y, float z) {
        vertices.add(new Vertex(x, y, z));
        return this;
    }

    public class_4588 method_39415(int color) {
        vertices.getLast().color = color;
        return this;
    }

    public class_4588 method_75298(float lineWidth) {
        if (!vertices.isEmpty()) {
            vertices.getLast().lineWidth = lineWidth;
        }
        return this;
    }

    public static final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int color;
        public float lineWidth;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
