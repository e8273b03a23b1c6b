// Stand-in for Minecraft's class_11658 (WorldRenderState): the entity and block-entity render states of a frame, filled by the host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_11658 {
    public final List<class_10017> field_61735 = new ArrayList<>();
    public final List<Object> field_62646 = new ArrayList<>();
}
