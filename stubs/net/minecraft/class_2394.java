// Stand-in for Minecraft's class_2394 (ParticleEffect): names its particle type.
package net.minecraft;

public interface class_2394 {
    class_2396<?> method_10295();
}
