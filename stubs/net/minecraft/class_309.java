// Stand-in for Minecraft's class_309 (Keyboard): the clipboard is a string the host sets.
package net.minecraft;

public class class_309 {
    public String clipboard = "";

    public String method_1460() {
        return clipboard;
    }
}
