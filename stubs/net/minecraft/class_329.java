// Stand-in for Minecraft's class_329 (InGameHud): renders the HUD parts in the game's order with plain draws, then fires HudRenderCallback as Fabric API does, so the mod's mixins cut in as in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_329 {
    private static final class_2960 CROSSHAIR = class_2960.method_60656("hud/crosshair");
    private static final class_2960 HEART_CONTAINER = class_2960.method_60656("hud/heart/container");
    private static final class_2960 HEART_FULL = class_2960.method_60656("hud/heart/full");
    private static final class_2960 HEART_HALF = class_2960.method_60656("hud/heart/half");
    private static final class_2960 FOOD_EMPTY = class_2960.method_60656("hud/food_empty");
    private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");
    private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
    private final class_310 client;
    private final class_338 chatHud;
    public int ticks;
    /** Lines of the sidebar objective (title first) that the host sets; empty means no sidebar. */
    public final List<String> sidebar = new ArrayList<>();

    public class_329(class_310 client) {
        this.client = client;
        this.chatHud = new class_338(client);
    }

    public int method_1738() {
        return ticks;
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public static class_2960 method_71644(class_6880<class_1291> effect) {
        // The translation key is "effect.<namespace>.<path>", made from the effect's id as in the game.
        String[] key = effect.comp_349().translationKey.split("\\.", 3);
        return class_2960.method_60655(key[1], "mob_effect/" + key[2]);
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842) {
            return;
        }
        method_1736(context, tickCounter);
        if (client.field_1724 != null) {
            renderStatusBars(context, client.field_1724);
        }
        method_1765(context, tickCounter);
        method_55803(context, tickCounter);
        if (!(client.field_1755 instanceof class_408)) {
            chatHud.method_1805(context, ticks, (int) client.field_1729.scaledX(), (int) client.field_1729.scaledY(), false);
        }
        net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    private void method_1736(class_332 context, class_9779 tickCounter) {
        context.method_52706(class_10799.field_56883, CROSSHAIR, (context.method_51421() - 15) / 2,
                (context.method_51443() - 15) / 2, 15, 15);
    }

    private void renderStatusBars(class_332 context, class_1657 player) {
        int health = (int) Math.ceil(player.method_6032());
        int left = context.method_51421() / 2 - 91;
        int right = context.method_51421() / 2 + 91;
        int top = context.method_51443() - 39;
        float maxHealth = Math.max(player.method_6063(), health);
        int absorption = (int) Math.ceil(player.method_6067());
        int rows = (int) Math.ceil((maxHealth + absorption) / 2.0F / 10.0F);
        int rowHeight = Math.max(10 - (rows - 2), 3);
        method_37298(context, player, left, top, rowHeight, -1, maxHealth, health, health, absorption, false);
        method_58477(context, player, top, right);
    }

    /**
     * This stub draws only containers and red full or half hearts and ignores absorption,
     * lastHealth, blinking and regeneratingHeartIndex, whereas Minecraft draws golden absorption
     * hearts, blinking outlines after damage and a raised regenerating heart.
     */
    private void method_37298(class_332 context, class_1657 player, int x, int y, int lines, int regeneratingHeartIndex,
            float maxHealth, int lastHealth, int health, int absorption, boolean blinking) {
        int hearts = (int) Math.ceil(maxHealth / 2.0);
        for (int i = 0; i < hearts; i++) {
            int heartX = x + i % 10 * 8;
            int heartY = y - i / 10 * lines;
            context.method_52706(class_10799.field_56883, HEART_CONTAINER, heartX, heartY, 9, 9);
            if (i * 2 < health) {
                context.method_52706(class_10799.field_56883, i * 2 + 1 == health ? HEART_HALF : HEART_FULL,
                        heartX, heartY, 9, 9);
            }
        }
    }

    /**
     * This stub always draws plain food icons in fixed spots, while Minecraft swaps in
     * hunger-effect icons and jiggles them once saturation runs out.
     */
    private void method_58477(class_332 context, class_1657 player, int top, int right) {
        int food = player.method_7344().method_7586();
        for (int i = 0; i < 10; i++) {
            int x = right - i * 8 - 9;
            context.method_52706(class_10799.field_56883, FOOD_EMPTY, x, top, 9, 9);
            if (i * 2 < food) {
                context.method_52706(class_10799.field_56883, i * 2 + 1 == food ? FOOD_HALF : FOOD_FULL, x, top, 9, 9);
            }
        }
    }

    private void method_1765(class_332 context, class_9779 tickCounter) {
        if (client.field_1724 == null) {
            return;
        }
        Collection<class_1293> effects = client.field_1724.method_6026();
        int x = context.method_51421();
        // This stub gives every effect an icon in one row with no background, unlike Minecraft,
        // which skips effects hidden from the icon list, puts harmful ones on a second row and
        // frames each icon.
        for (class_1293 effect : effects) {
            x -= 25;
            context.method_52706(class_10799.field_56883, method_71644(effect.method_5579()), x + 3, 4, 18, 18);
        }
    }

    private void method_55803(class_332 context, class_9779 tickCounter) {
        if (sidebar.isEmpty()) {
            return;
        }
        int width = 0;
        for (String line : sidebar) {
            width = Math.max(width, client.field_1772.method_1727(line));
        }
        int x = context.method_51421() - width - 3;
        int y = (context.method_51443() - sidebar.size() * 9) / 2;
        context.method_25294(x - 2, y, x + width + 1, y + sidebar.size() * 9, 0x4C000000);
        for (String line : sidebar) {
            context.method_25303(client.field_1772, line, x, y, 0xFFFFFFFF);
            y += 9;
        }
    }
}
