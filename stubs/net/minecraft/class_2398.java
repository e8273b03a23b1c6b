// Stand-in for Minecraft's class_2398 (ParticleTypes): the explosion types, distinct instances.
package net.minecraft;

public class class_2398 {
    public static final class_2400 field_11221 = new class_2400(); // EXPLOSION_EMITTER
    public static final class_2400 field_11236 = new class_2400(); // EXPLOSION
}
