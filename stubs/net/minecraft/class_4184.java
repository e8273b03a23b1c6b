// Stand-in for Minecraft's class_4184 (Camera): a position, rotation and medium that the host sets.
package net.minecraft;

public class class_4184 {
    public class_243 pos = new class_243(0.0, 0.0, 0.0);
    public float yaw;
    public float pitch;
    public boolean thirdPerson;
    public class_5636 submersion = class_5636.field_27888;

    public class_243 method_71156() {
        return pos;
    }

    public boolean method_19333() {
        return thirdPerson;
    }

    public class_5636 method_19334() {
        return submersion;
    }
}
