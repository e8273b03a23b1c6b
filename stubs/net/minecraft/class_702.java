// Stand-in for Minecraft's class_702 (ParticleManager): keeps the particles added to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
    public final List<class_703> particles = new ArrayList<>();

    public class_703 method_3056(class_2394 effect, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        class_703 particle = new class_703(effect, x, y, z);
        particles.add(particle);
        return particle;
    }

    public String method_3052() {
        return String.valueOf(particles.size());
    }
}
