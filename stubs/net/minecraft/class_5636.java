// Stand-in for Minecraft's class_5636 (CameraSubmersionType): what the camera is in.
package net.minecraft;

public enum class_5636 {
    field_27885, // LAVA
    field_27886, // WATER
    field_27888 // NONE
}
