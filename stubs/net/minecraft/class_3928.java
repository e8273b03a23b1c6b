// Stand-in for Minecraft's class_3928 (LevelLoadingScreen): the screen shown while a world loads; the mod only checks for it.
package net.minecraft;

public class class_3928 extends class_437 {
    public class_3928() {
        super(class_2561.method_43473());
    }
}
