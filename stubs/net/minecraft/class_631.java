// Stand-in for Minecraft's class_631 (ClientChunkManager): a loaded-chunk count the host sets.
package net.minecraft;

public class class_631 {
    public int loadedChunkCount;

    public int method_14151() { return loadedChunkCount; }
}
