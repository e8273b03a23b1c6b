// Stand-in for Minecraft's class_1132 (IntegratedServer): the save properties of the world being played.
package net.minecraft;

public class class_1132 {
    public class_5219 saveProperties;

    public class_1132(class_5219 saveProperties) {
        this.saveProperties = saveProperties;
    }

    public class_5219 method_27728() { return saveProperties; }
}
