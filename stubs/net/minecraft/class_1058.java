// Stand-in for Minecraft's class_1058 (Sprite): a texture atlas sprite, passed through.
package net.minecraft;

public class class_1058 {
}
