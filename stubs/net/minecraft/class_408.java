// Stand-in for Minecraft's class_408 (ChatScreen): a chat input line; renders the focused chat, Enter sends the text through the network handler.
package net.minecraft;

public class class_408 extends class_437 {
    private final String originalChatText;
    protected class_342 field_2382;

    /**
     * The draft flag is ignored here.
     */
    public class_408(String text, boolean draft) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalChatText = text;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1852(originalChatText);
        method_37063(field_2382);
        method_48265(field_2382);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() == 257 || input.comp_4795() == 335) {
            String text = field_2382.method_1882().trim();
            if (!text.isEmpty()) {
                // The sent text is not added to the chat history, unlike the real chat screen.
                if (text.startsWith("/")) {
                    field_22787.method_1562().method_45730(text.substring(1));
                } else {
                    field_22787.method_1562().method_45729(text);
                }
            }
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(input);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return super.method_25402(click, doubled);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each notch always scrolls seven lines, where the real screen scrolls one line while
        // Shift is held.
        field_22787.field_1705.method_1743().scroll((int) (Math.clamp(verticalAmount, -1.0, 1.0) * 7));
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        field_22787.field_1705.method_1743().method_1805(context, field_22787.field_1705.method_1738(), mouseX, mouseY, true);
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25432() {
        field_22787.field_1705.method_1743().resetScroll();
    }
}
