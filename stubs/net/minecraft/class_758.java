// Stand-in for Minecraft's class_758 (FogRenderer): works out the fog start and end for the camera's submersion and the view distance as the game does; nothing renders.
package net.minecraft;

import org.joml.Vector2f;

public class class_758 {
    public static Vector2f method_3211(class_5636 submersion, float viewDistance) {
        return switch (submersion) {
            case field_27886 -> new Vector2f(-8.0F, 96.0F);
            case field_27885 -> new Vector2f(0.25F, 1.0F);
            case field_27888 -> new Vector2f(viewDistance - Math.clamp(viewDistance / 10.0F, 4.0F, 64.0F), viewDistance);
        };
    }
}
