// Stand-in for Minecraft's class_761 (WorldRenderer): chunk counts and chunk builder set by the host; nothing renders.
package net.minecraft;

public class class_761 {
    public int completedChunkCount;
    public double chunkCount;
    public class_846 chunkBuilder;

    public int method_3246() {
        return completedChunkCount;
    }

    public double method_34811() {
        return chunkCount;
    }

    public class_846 method_34810() {
        return chunkBuilder;
    }

    // The host fills renderState; there are no block entities to extract here.
    public void method_74314(class_4184 camera, float tickProgress, class_11658 renderState) {
    }
}
