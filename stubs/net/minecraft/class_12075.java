// Stand-in for Minecraft's class_12075 (CameraRenderState): passed through; nothing is read from it.
package net.minecraft;

public class class_12075 {
}
