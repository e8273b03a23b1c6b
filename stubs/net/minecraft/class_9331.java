// Stand-in for Minecraft's class_9331 (ComponentType): a typed key of an item stack's component map.
package net.minecraft;

public final class class_9331<T> {
    public final String id;

    public class_9331(String id) {
        this.id = id;
    }

    @Override
    public String toString() { return id; }
}
