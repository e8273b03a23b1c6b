// Stand-in for Minecraft's class_916 (ItemEntityRenderer): bobs and spins a dropped item as the game does, then submits it to the queue at that pose.
package net.minecraft;

public class class_916 {
    private final class_5819 random = new class_5819();

    public void method_3996(class_10039 state, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        matrices.method_22903();
        matrices.method_46416(0.0F, (float) Math.sin(state.field_53328 / 10.0F + state.field_53435) * 0.1F + 0.1F, 0.0F);
        matrices.method_22907(class_7833.field_40716.rotation(state.field_53328 / 20.0F + state.field_53435));
        method_72986(matrices, queue, 0, state, random, null);
        matrices.method_22909();
    }

    // The stand-in draws no model, so light, random and the model box go unused.
    public static void method_72986(class_4587 matrices, class_11659 queue, int light, class_10428 state, class_5819 random, class_238 box) {
        queue.submit(state, matrices);
    }
}
