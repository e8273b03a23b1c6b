// Stand-in for Minecraft's class_303 (ChatHudLine): a chat message with the HUD tick it arrived on (component names unverified); class_7590 is one wrapped visible line.
package net.minecraft;

public record class_303(int comp_892, class_2561 comp_893) {
    public record class_7590(int comp_895, class_5481 comp_896, boolean comp_898) {
        public int method_75758(class_327 textRenderer) {
            return textRenderer.method_30880(comp_896);
        }
    }
}
