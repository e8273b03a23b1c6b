// Stand-in for Minecraft's class_1060 (TextureManager): keeps the textures registered under each identifier.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1060 {
    public final Map<class_2960, class_1043> textures = new ConcurrentHashMap<>();

    public void method_4616(class_2960 identifier, class_1043 texture) {
        this.textures.put(identifier, texture);
    }
}
