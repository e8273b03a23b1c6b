// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): keeps the chat messages and commands sent and the player list the host sets; nothing connects.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    public final List<String> chatMessages = new ArrayList<>();
    public final List<String> commands = new ArrayList<>();
    public final Map<UUID, class_640> playerList = new HashMap<>();
    public class_2535 connection = new class_2535();

    public void method_45729(String message) { chatMessages.add(message); }
    public void method_45730(String command) { commands.add(command); }
    public class_640 method_2871(UUID uuid) { return playerList.get(uuid); }
    public class_2535 method_48296() { return connection; }
}
