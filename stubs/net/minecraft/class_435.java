// Stand-in for Minecraft's class_435 (ProgressScreen): a progress screen; the mod only checks for it.
package net.minecraft;

public class class_435 extends class_437 {
    public class_435() {
        super(class_2561.method_43473());
    }
}
