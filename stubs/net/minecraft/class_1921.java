// Stand-in for Minecraft's class_1921 (RenderLayer): a named layer, nothing more.
package net.minecraft;

public class class_1921 {
    private final String name;

    public class_1921(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
