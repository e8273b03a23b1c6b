// Stand-in for Minecraft's class_1934 (GameMode).
package net.minecraft;

/**
 * Only the name is kept; the game's GameMode also has an index.
 */
public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    public String method_15434() { return id; }
}
