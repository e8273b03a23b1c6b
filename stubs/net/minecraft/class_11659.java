// Stand-in for Minecraft's class_11659 (OrderedRenderCommandQueue): records what was submitted and the pose it was submitted at.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

public class class_11659 {
    public final List<Submitted> submitted = new ArrayList<>();

    public void submit(Object what, class_4587 matrices) {
        submitted.add(new Submitted(what, new Matrix4f(matrices.method_23760().method_23761())));
    }

    public record Submitted(Object what, Matrix4f pose) {
    }
}
