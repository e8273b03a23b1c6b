// Stand-in for Minecraft's class_636 (ClientPlayerInteractionManager): the game mode the host sets; creative-inventory clicks made in creative mode are kept.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_636 {
    public class_1934 gameMode = class_1934.field_9215;
    public final List<CreativeClick> creativeClicks = new ArrayList<>();

    public class_1934 method_2920() { return gameMode; }

    public void method_2909(class_1799 stack, int slot) {
        if (gameMode == class_1934.field_9220) {
            creativeClicks.add(new CreativeClick(stack, slot));
        }
    }

    // What CreativeInventoryActionC2SPacket would carry.
    public record CreativeClick(class_1799 stack, int slot) {
    }
}
