// Stand-in for Minecraft's class_11905 (CharInput): a typed character as the host passes it to charTyped.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
    public boolean method_74227() {
        return comp_4793 != '\u00a7' && comp_4793 >= ' ' && comp_4793 != 127;
    }

    public String method_74226() {
        return Character.toString(comp_4793);
    }
}
