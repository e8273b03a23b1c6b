// Stand-in for Minecraft's class_759 (HeldItemRenderer): submits the held item to the queue at the current pose.
package net.minecraft;

public class class_759 {
    public void method_3228(class_742 player, float tickProgress, float pitch, class_1268 hand, float swingProgress,
                            class_1799 item, float equipProgress, class_4587 matrices, class_11659 queue, int light) {
        matrices.method_22903();
        queue.submit(item, matrices);
        matrices.method_22909();
    }
}
