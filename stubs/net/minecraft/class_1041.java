// Stand-in for Minecraft's class_1041 (Window): a window size and scale that the host sets; no real window.
package net.minecraft;

public class class_1041 {
    public int framebufferWidth = 1920;
    public int framebufferHeight = 1080;
    public double scaleFactor = 2.0;
    // LWJGL refuses a 0 handle, so the stand-in window has a fixed non-zero one.
    public long handle = 1L;
    public boolean fullscreen;

    public int method_4486() {
        return (int) Math.ceil(framebufferWidth / scaleFactor);
    }

    public int method_4502() {
        return (int) Math.ceil(framebufferHeight / scaleFactor);
    }

    public long method_4490() {
        return handle;
    }

    public boolean method_4498() {
        return fullscreen;
    }
}
