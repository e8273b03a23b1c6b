// Stand-in for Minecraft's class_4587 (MatrixStack): a real stack of JOML poses; method_23760().method_23761() reads the current one.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.addLast(new class_4665(new Matrix4f()));
    }

    public void method_46416(float x, float y, float z) {
        method_23760().pose.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        method_23760().pose.scale(x, y, z);
    }

    public void method_22907(Quaternionfc rotation) {
        method_23760().pose.rotate(rotation);
    }

    public void method_22903() {
        stack.addLast(new class_4665(new Matrix4f(method_23760().pose)));
    }

    public void method_22909() {
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    /**
     * Holds only the pose, while the real entry also carries a normal matrix that scaling and
     * rotation update.
     */
    public static final class class_4665 {
        private final Matrix4f pose;

        class_4665(Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f method_23761() {
            return pose;
        }
    }
}
