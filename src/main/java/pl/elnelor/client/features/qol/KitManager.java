/*
 * Stores named snapshots of the player inventory as one line-based text value in the module
 * config, and replays a chosen snapshot by switching to creative mode and writing its slots back
 * one tick at a time. kits() parses the stored text and saveKits() rewrites all of it, so
 * saveCurrentInventory and deleteKit both read the full list, change it and write it back. loadKit
 * only sends the gamemode command and records a PendingLoad. tick must then be called repeatedly
 * to step that load through waiting, clearing, applying, syncing and restoring the previous mode.
 * pendingLoad is the only mutable state, and a new loadKit replaces any load still in progress.
 */
package pl.elnelor.client.features.qol;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2522;
import net.minecraft.class_310;
import net.minecraft.class_6903;

import pl.elnelor.client.config.ElneLorConfig;
import pl.elnelor.client.config.ElneLorConfigManager;

public final class KitManager {
    private static final String KITS_KEY = "kits";
    private static final int MAX_KITS = 32;
    private static final int MAX_NAME_LENGTH = 32;
    /**
     * Number of tick calls to wait for creative mode to appear; after that the load is dropped
     * without touching the inventory.
     */
    private static final int CREATIVE_WAIT_TIMEOUT_TICKS = 80;
    private static final int AFTER_CREATIVE_DELAY_TICKS = 10;
    private static final int RESTORE_DELAY_TICKS = 30;

    private final ElneLorConfig.ModuleConfig config;
    /**
     * Null when no load is running; tick does nothing until loadKit sets it.
     */
    private PendingLoad pendingLoad;

    public KitManager(ElneLorConfig.ModuleConfig config) {
        this.config = config;
    }

    public ElneLorConfig.ModuleConfig config() {
        return config;
    }

    /**
     * A "kit" line starts a kit, "slot TAB stack TAB count" lines add entries, and "end" closes
     * it. A new "kit" line also closes the previous kit. Kits whose decoded name is blank are
     * dropped together with their entries.
     */
    public List<Kit> kits() {
        List<Kit> result = new ArrayList<>();
        String stored = config.text(KITS_KEY, "");
        if (stored.isBlank()) return result;

        String currentName = "";
        List<KitEntry> currentEntries = new ArrayList<>();

        // \R matches any line break, so text saved with CRLF endings parses the same way.
        for (String line : stored.split("\\R")) {
            if (line.isBlank()) continue;
            if (line.startsWith("kit\t")) {
                if (!currentName.isBlank()) result.add(new Kit(currentName, List.copyOf(currentEntries)));
                currentName = decode(line.substring(4));
                currentEntries.clear();
                continue;
            }
            if (line.equals("end")) {
                if (!currentName.isBlank()) result.add(new Kit(currentName, List.copyOf(currentEntries)));
                currentName = "";
                currentEntries.clear();
                continue;
            }

            // The limit of 4 keeps any extra tab fields together in parts[3], which is ignored.
            String[] parts = line.split("\t", 4);
            // Entry lines that come before any kit header, or after "end", are skipped.
            if (parts.length >= 3 && !currentName.isBlank()) {
                try {
                    int slot = Integer.parseInt(parts[0]);
                    String encodedStack = decode(parts[1]);
                    int count = Integer.parseInt(parts[2]);
                    // A stack field that is not valid Base64 decodes to "" and is dropped here.
                    if (!encodedStack.isBlank() && count > 0) {
                        currentEntries.add(new KitEntry(slot, encodedStack, count));
                    }
                } catch (NumberFormatException ignored) {
                    // Corrupt entries are skipped; the remaining kit stays usable.
                }
            }
        }

        if (!currentName.isBlank()) result.add(new Kit(currentName, List.copyOf(currentEntries)));

        // Caps the list at MAX_KITS after parsing, so extra stored kits are never shown.
        return result.stream()
                .limit(MAX_KITS)
                .toList();
    }

    /**
     * Writes the format that kits() reads. Blank names are skipped and do not count toward
     * MAX_KITS, and counts below 1 are written as 1.
     */
    public void saveKits(List<Kit> kits) {
        StringBuilder builder = new StringBuilder();
        int savedKits = 0;
        for (Kit kit : kits) {
            if (savedKits >= MAX_KITS) break;
            String name = sanitizeName(kit.name());
            if (name.isBlank()) continue;
            if (!builder.isEmpty()) builder.append('\n');
            // URL-safe Base64 without padding contains no tab or newline, so encoded names and
            // stacks cannot break the line format.
            builder.append("kit\t").append(encode(name));
            for (KitEntry entry : kit.entries()) {
                builder.append('\n')
                        .append(entry.slot()).append('\t')
                        .append(encode(entry.encodedStack())).append('\t')
                        .append(Math.max(1, entry.count()));
            }
            builder.append('\n').append("end");
            savedKits++;
        }

        config.setText(KITS_KEY, builder.toString());
        // Persists at once, so every add or delete reaches disk.
        ElneLorConfigManager.getInstance().save();
    }

    /**
     * Returns silently when the player or the world object is missing. Stacks are encoded with the
     * same ops construction that decodeStack uses.
     */
    public void saveCurrentInventory(class_310 client, String name) {
        if (client.field_1724 == null || client.field_1687 == null) return;

        List<KitEntry> entries = new ArrayList<>();
        class_1661 inventory = client.field_1724.method_31548();
        class_6903<class_2520> ops = class_6903.method_46632(class_2509.field_11560, client.field_1687.method_30349());

        // The raw inventory slot index is stored, and creativeSlotId maps it when the kit is
        // loaded.
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960()) continue;

            String encoded = encodeStack(stack, ops);
            if (!encoded.isBlank()) {
                entries.add(new KitEntry(slot, encoded, stack.method_7947()));
            }
        }

        List<Kit> kits = new ArrayList<>(kits());
        // A blank name becomes "Kit N" after the existing kits, so with 3 stored it becomes "Kit
        // 4". With 32 already stored, saveKits stops before this kit and nothing is added.
        kits.add(new Kit(defaultName(name, kits.size() + 1), List.copyOf(entries)));
        saveKits(kits);
    }

    /**
     * The index follows the order returned by kits().
     */
    public void deleteKit(int index) {
        List<Kit> kits = new ArrayList<>(kits());
        if (index < 0 || index >= kits.size()) return;
        kits.remove(index);
        saveKits(kits);
    }

    /**
     * Requires field_3944 because sendCommand calls it. The previous mode is read before the
     * switch so that RESTORE can return to it.
     */
    public void loadKit(class_310 client, int index) {
        if (client.field_1724 == null || client.field_1724.field_3944 == null) return;

        List<Kit> kits = kits();
        if (index < 0 || index >= kits.size()) return;

        class_1934 previousMode = client.field_1761 == null ? null : client.field_1761.method_2920();
        sendCommand(client, "gamemode creative");

        // Loading waits until Minecraft has actually reported creative mode
        // (or the timeout expires).
        pendingLoad = new PendingLoad(List.copyOf(kits.get(index).entries()), previousMode, 0, 0, LoadStage.WAIT_CREATIVE);
    }

    /**
     * Each call advances at most one stage step. Reaching the end of a stage returns without
     * running the next stage's work until the following call.
     */
    public void tick(class_310 client) {
        if (pendingLoad == null || client.field_1724 == null || client.field_1761 == null) return;

        switch (pendingLoad.stage) {
            case WAIT_CREATIVE -> {
                // Counts ticks while creative mode is not yet reported. After 80 such ticks the
                // load is abandoned.
                if (!isCreative(client)) {
                    if (pendingLoad.waitTicks >= CREATIVE_WAIT_TIMEOUT_TICKS) {
                        pendingLoad = null;
                    } else {
                        pendingLoad = pendingLoad.withWaitTicks(pendingLoad.waitTicks + 1);
                    }
                    return;
                }

                // waitTicks is not reset when creative mode appears. If it took 4 ticks, 6 more
                // pass here; if it took 15, CLEAR follows on the next call.
                if (pendingLoad.waitTicks < AFTER_CREATIVE_DELAY_TICKS) {
                    pendingLoad = pendingLoad.withWaitTicks(pendingLoad.waitTicks + 1);
                    return;
                }

                pendingLoad = pendingLoad.withStage(LoadStage.CLEAR).withWaitTicks(0);
            }
            case CLEAR -> {
                // Clears every slot in a single tick, before any entry is applied.
                clearInventoryWithPackets(client);
                pendingLoad = pendingLoad.withStage(LoadStage.APPLY).withWaitTicks(0);
            }
            case APPLY -> {
                // A kit with 3 entries needs 3 APPLY ticks and then one more tick to move on.
                if (pendingLoad.nextIndex >= pendingLoad.entries.size()) {
                    pendingLoad = pendingLoad.withStage(LoadStage.WAIT_SYNC).withWaitTicks(0);
                    return;
                }

                KitEntry entry = pendingLoad.entries.get(pendingLoad.nextIndex);
                class_1799 stack = decodeStack(client, entry.encodedStack());
                // An entry that fails to decode is skipped, but nextIndex still advances.
                if (!stack.method_7960()) {
                    // Counts below 1 are raised to 1.
                    class_1799 creativeStack = stack.method_46651(Math.max(1, entry.count()));
                    client.field_1761.method_2909(creativeStack, creativeSlotId(entry.slot()));
                    // Keep the client inventory identical to what was just sent.
                    setLocalStack(client, entry.slot(), creativeStack);
                }

                // One entry is applied per tick.
                pendingLoad = pendingLoad.withNextIndex(pendingLoad.nextIndex + 1);
            }
            case WAIT_SYNC -> {
                // Waits 30 ticks after the last entry before changing the game mode back.
                if (pendingLoad.waitTicks < RESTORE_DELAY_TICKS) {
                    pendingLoad = pendingLoad.withWaitTicks(pendingLoad.waitTicks + 1);
                    return;
                }
                pendingLoad = pendingLoad.withStage(LoadStage.RESTORE);
            }
            case RESTORE -> {
                class_1934 previous = pendingLoad.previousMode;
                // No command is sent when the earlier mode was unknown or was field_9220, the
                // value isCreative also checks.
                if (previous != null && previous != class_1934.field_9220) {
                    sendCommand(client, "gamemode " + previous.method_15434());
                }
                pendingLoad = null;
            }
        }
    }

    /**
     * Either check is enough: the field_7477 ability flag or a field_9220 mode reported by
     * field_1761.
     */
    private static boolean isCreative(class_310 client) {
        if (client.field_1724 != null && client.field_1724.method_31549().field_7477) return true;
        return client.field_1761 != null && client.field_1761.method_2920() == class_1934.field_9220;
    }

    /**
     * Sends an empty stack for every slot and mirrors it locally. method_5431 is called once after
     * the loop.
     */
    private static void clearInventoryWithPackets(class_310 client) {
        if (client.field_1724 == null || client.field_1761 == null) return;

        class_1661 inventory = client.field_1724.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            client.field_1761.method_2909(class_1799.field_8037, creativeSlotId(slot));
            inventory.method_5447(slot, class_1799.field_8037);
        }
        inventory.method_5431();
    }

    private static void setLocalStack(class_310 client, int playerInventorySlot, class_1799 stack) {
        if (client.field_1724 == null) return;
        class_1661 inventory = client.field_1724.method_31548();
        if (playerInventorySlot < 0 || playerInventorySlot >= inventory.method_5439()) return;
        // Stores a method_7972 copy so the local slot does not share the instance that was just
        // sent.
        inventory.method_5447(playerInventorySlot, stack.method_7972());
        inventory.method_5431();
    }

    /**
     * Worked values: 0 maps to 36, 8 to 44, 20 to 20, 38 to 6 and 40 to 45. Slots above 40 pass
     * through unchanged.
     */
    private static int creativeSlotId(int playerInventorySlot) {
        // Player-inventory creative container order:
        // hotbar 36-44, main inventory 9-35, boots/legs/chest/head 8/7/6/5,
        // off-hand is the final inventory-relative slot 45.
        if (playerInventorySlot < 9) return playerInventorySlot + 36;
        if (playerInventorySlot < 36) return playerInventorySlot;
        return switch (playerInventorySlot) {
            case 36 -> 8;
            case 37 -> 7;
            case 38 -> 6;
            case 39 -> 5;
            case 40 -> 45;
            default -> playerInventorySlot;
        };
    }

    private static String encodeStack(class_1799 stack, class_6903<class_2520> ops) {
        // A failed encoding yields "", which saveCurrentInventory treats as nothing to store.
        return class_1799.field_24671.encodeStart(ops, stack).result().map(class_2520::toString).orElse("");
    }

    private static class_1799 decodeStack(class_310 client, String encoded) {
        // Any parse failure, including a thrown exception, gives the empty stack, so APPLY skips
        // that entry.
        if (client.field_1687 == null || encoded == null || encoded.isBlank()) return class_1799.field_8037;
        try {
            class_2520 nbt = class_2522.method_68662(class_2509.field_11560).method_67313(encoded);
            class_6903<class_2520> ops = class_6903.method_46632(class_2509.field_11560, client.field_1687.method_30349());
            return class_1799.field_24671.parse(ops, nbt).result().orElse(class_1799.field_8037);
        } catch (Exception ignored) {
            return class_1799.field_8037;
        }
    }

    private static void sendCommand(class_310 client, String command) {
        // A leading slash is stripped, so "/gamemode" and "gamemode" send the same text.
        client.field_1724.field_3944.method_45730(command.startsWith("/") ? command.substring(1) : command);
    }

    private static String sanitizeName(String name) {
        // Replaces tabs and line breaks, which would otherwise split the stored line format. Null
        // becomes "".
        return name == null ? "" : name.replace('\n', ' ').replace('\r', ' ').replace('\t', ' ').trim();
    }

    private static String defaultName(String name, int index) {
        String clean = sanitizeName(name);
        if (clean.isBlank()) clean = "Kit " + index;
        // Names longer than 32 characters are cut to the first 32.
        return clean.length() > MAX_NAME_LENGTH ? clean.substring(0, MAX_NAME_LENGTH) : clean;
    }

    private static String encode(String value) {
        return Base64.getUrlEncoder().withoutPadding()
                .encodeToString((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Invalid Base64 yields "", which every caller treats as blank.
     */
    private static String decode(String value) {
        try {
            return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignored) {
            return "";
        }
    }

    /**
     * Constants are listed in the order tick moves through them.
     */
    private enum LoadStage {
        WAIT_CREATIVE,
        CLEAR,
        APPLY,
        WAIT_SYNC,
        RESTORE
    }

    /**
     * Immutable snapshot of load progress. Each with method returns a copy that differs in one
     * field.
     */
    private record PendingLoad(List<KitEntry> entries, class_1934 previousMode, int waitTicks,
                               int nextIndex, LoadStage stage) {
        private PendingLoad withWaitTicks(int value) {
            return new PendingLoad(entries, previousMode, value, nextIndex, stage);
        }

        private PendingLoad withNextIndex(int value) {
            return new PendingLoad(entries, previousMode, waitTicks, value, stage);
        }

        private PendingLoad withStage(LoadStage value) {
            return new PendingLoad(entries, previousMode, waitTicks, nextIndex, value);
        }
    }
}
