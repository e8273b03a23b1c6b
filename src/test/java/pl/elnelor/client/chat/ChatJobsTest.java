/*
 * Exercises the chat translator and quick messages end to end through GameHost. Each test sets the
 * shared translator config with translator(...), adds a line to chat, draws a frame, finds a drawn
 * text or the translate button texture among its recorded draws, and clicks the middle of it.
 * Results are read back from the chat HUD's visible messages, from the network handler's recorded
 * chatMessages and commands, from the text field of the screen left open, or from the config files
 * written on Done. The config managers are singletons shared by all tests, so translator sets
 * every option a test relies on and the after-each hook empties the key again. clickOn works from
 * the draws of the frame it is given, so each click follows a fresh GameHost.frame().
 */
package pl.elnelor.client.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_303;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_634;
import org.joml.Vector2f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.server.MyMemoryServer;

import pl.elnelor.GameHost;
import pl.elnelor.client.config.BrightnessTranslatorConfig;
import pl.elnelor.client.config.BrightnessTranslatorConfigManager;
import pl.elnelor.client.config.BrightnessTranslatorConfigScreen;
import pl.elnelor.client.config.ElneLorConfigManager;
import pl.elnelor.client.config.TargetLanguage;
import pl.elnelor.client.config.TranslateButtonTheme;
import pl.elnelor.client.config.TranslationColor;
import pl.elnelor.client.config.TranslationEngine;
import pl.elnelor.mixin.client.ChatHudAccessor;

class ChatJobsTest {
    /**
     * Runs after each test and saves the emptied key, so the key typed in j28 does not stay in the
     * shared config for later tests.
     */
    @AfterEach
    void closeScreenAndForgetKey() {
        GameHost.client().method_1507(null);
        BrightnessTranslatorConfigManager.getInstance().getConfig().setOpenAIApiKey("");
        BrightnessTranslatorConfigManager.getInstance().save();
    }

    @Test
    void j25TranslateButtonAddsTheEnginesTranslationInTheChosenColour() throws Exception {
        // onlyPlayerMessages is on and the server notice has no <sender> prefix, so the test
        // expects no TRANSLATE text next to it.
        translator(TranslationEngine.MY_MEMORY, TargetLanguage.POLISH, false).setTranslationColor(TranslationColor.GREEN);
        assertFalse(GameHost.drewText(hoverNewLine("Server restarts in 5 minutes"), "TRANSLATE"));
        // The expected line [<Alex> dobry wieczór] keeps the sender, because includeSender is on,
        // and puts the translation in brackets; its words are the answers this server is given.
        MyMemoryServer myMemory = new MyMemoryServer(Map.of("good", "dobry", "evening", "wieczór"));
        myMemory.start(18081);
        try {
            // onScreen with null picks the last drawn translate_button.png texture. Both boxes are
            // mapped through their pose into screen pixels, and 6 is the buttonGap that translator
            // sets.
            class_332 frame = hoverNewLine("<Alex> good evening");
            // Drawn in the chat's own transform: the button starts the configured gap after the line's drawn end
            assertEquals(onScreen(frame, "<Alex> good evening").x2() + 6, onScreen(frame, null).x1());
            GameHost.client().method_1507(null); // the HUD's chat, with the cursor still on the line: no buttons to click
            assertFalse(GameHost.drewText(GameHost.frame(), "TRANSLATE"));
            // The mouse stays where hoverNewLine put it, so once the chat screen is back the fresh
            // frame draws TRANSLATE again for clickOn to hit.
            GameHost.client().method_1507(new class_408("", false));
            clickOn(GameHost.frame(), "TRANSLATE");
            // Polls because the answer may arrive after the click returns. field_1060 is the
            // colour the test pairs with TranslationColor.GREEN, and it is checked on every
            // character, brackets included.
            awaitNewestLine("[<Alex> dobry wieczór]", class_124.field_1060);
        } finally {
            // Stopped in finally so that a failed assertion does not leave port 18081 taken.
            myMemory.stop();
        }
    }

    @Test
    void j25AFailingEngineFallsBackOfflineOrShowsItsErrorInRed() {
        BrightnessTranslatorConfig config = translator(TranslationEngine.OPENAI, TargetLanguage.POLISH, true);
        config.setTranslationColor(TranslationColor.BLUE);
        // With the key empty the OPENAI engine fails; fallback is on, so the offline phrase for
        // thanks appears in the BLUE colour instead of an error.
        config.setOpenAIApiKey("");
        clickOn(hoverNewLine("<Alex> thanks"), "TRANSLATE");
        awaitNewestLine("[<Alex> dzięki]", class_124.field_1078);
        // With fallback off the same failure shows as a Translation failed line in field_1061.
        // Each click goes through hoverNewLine again, so the newest line is the one just added.
        config.setFallbackTranslation(false);
        clickOn(hoverNewLine("<Alex> thanks"), "TRANSLATE");
        awaitNewestLine("Translation failed: uzupełnij klucz API OpenAI w ustawieniach", class_124.field_1061);
        config.setTranslationEngine(TranslationEngine.LIBRE_TRANSLATE);
        // The address lacks a scheme, and the expected error repeats it exactly as configured.
        config.setLibreTranslateUrl("127.0.0.1:5000/translate");
        clickOn(hoverNewLine("<Alex> good game"), "TRANSLATE");
        awaitNewestLine("Translation failed: nieprawidłowy adres LibreTranslate: 127.0.0.1:5000/translate", class_124.field_1061);
    }

    @Test
    void j26ReplyButtonPutsTheTranslatedReplyIntoTheChatAsADraft() {
        // Nothing answers on the MyMemory port: only the offline phrase for the detected language can translate
        translator(TranslationEngine.MY_MEMORY, TargetLanguage.GERMAN, false);
        clickOn(hoverNewLine("<Alex> Guten Abend"), "\u21a9");
        class_437 reply = assertInstanceOf(ReplyComposeScreen.class, GameHost.client().field_1755);
        type(reply, "Dzięki!");
        // Translate leaves a chat screen (class_408) current, and that screen holds the translated
        // draft.
        clickButton(reply, "Translate");
        class_437 chat = assertInstanceOf(class_408.class, GameHost.client().field_1755);
        class_634 handler = GameHost.client().method_1562();
        // Nothing is sent yet: the draft reaches handler.chatMessages only after the chat screen
        // handles a key event with code 257.
        assertEquals(List.of(), handler.chatMessages);
        chat.method_25404(new class_11908(257, 0, 0));
        assertEquals(List.of("thanks"), handler.chatMessages);
    }

    @Test
    void j27ComposeButtonWritesANewMessageInTheChosenOutputLanguage() {
        translator(TranslationEngine.MY_MEMORY, TargetLanguage.ENGLISH, false);
        // No chat line is added here, because Compose is drawn by the chat screen itself.
        GameHost.joinWorld();
        GameHost.client().method_1507(new class_408("", false));
        clickOn(GameHost.frame(), "Compose");
        class_437 compose = assertInstanceOf(ReplyComposeScreen.class, GameHost.client().field_1755);
        // After one click on the output-language button, thanks comes back as danke instead of
        // staying in English.
        clickButton(compose, "Output language: English");
        type(compose, "thanks");
        clickButton(compose, "Translate");
        class_437 chat = assertInstanceOf(class_408.class, GameHost.client().field_1755);
        // The result waits unsent in the chat screen's first text field.
        assertEquals("danke", firstTextField(chat).method_1882());
    }

    @Test
    void j28SettingsScreenSavesEngineLanguageThemeAndKeepsTheKeyOutOfTheJson() throws Exception {
        // reset returns the config to its defaults, and the button labels below start from those
        // defaults.
        BrightnessTranslatorConfigManager.getInstance().reset();
        GameHost.client().method_1507(new BrightnessTranslatorConfigScreen(null));
        // These buttons show their current value and a click moves it on; after the clicks the
        // saved JSON holds ENGLISH, OPENAI and COMPACT_ICON, not the labels' values.
        clickButton(GameHost.client().field_1755, "Language: Polski");
        GameHost.tick();
        // Read again after the tick, so the later clicks go to whatever screen is current after
        // the language click and not to the one built before it.
        class_437 screen = GameHost.client().field_1755;
        clickButton(screen, "Engine: MyMemory");
        clickButton(screen, "Button style: Classic");
        // type writes into the first text field, which here is the API key field.
        type(screen, "sk-secret");
        List<String> drawn = GameHost.texts(GameHost.frame());
        // The field shows nine asterisks, one per character of the nine-character key, and the key
        // itself appears in no drawn text.
        assertTrue(drawn.contains("*********"));
        assertFalse(drawn.stream().anyMatch(text -> text.contains("sk-secret")));
        // Done writes both files read below.
        clickButton(screen, "Done");

        Path dir = FabricLoader.getInstance().getConfigDir();
        String json = Files.readString(dir.resolve("elnelor-translator.json"));
        JsonObject saved = JsonParser.parseString(json).getAsJsonObject();
        assertEquals("OPENAI", saved.get("translationEngine").getAsString());
        assertEquals("ENGLISH", saved.get("targetLanguage").getAsString());
        assertEquals("COMPACT_ICON", saved.get("buttonTheme").getAsString());
        // The key is kept out of elnelor-translator.json and written alone, with nothing added, to
        // elnelor-openai.key.
        assertFalse(json.contains("sk-secret"));
        assertEquals("sk-secret", Files.readString(dir.resolve("elnelor-openai.key")));
    }

    @Test
    void j29QuickMessageIsSentAfterItsStartDelayThenOnlyAfterItsCooldownAndNotWhenOff() throws Exception {
        class_634 handler = GameHost.joinWorld().field_3944;
        // The module is off while its list is replaced and is switched on just before start is
        // taken, so the delays are measured from that moment.
        GameHost.enable("chat_quick_messages", false);
        GameHost.tick();
        // As the checks below bear out, each line reads on-flag, cooldown ms, start delay ms and
        // text. The first entry waits 300 ms and then repeats every 1000 ms; the second has its
        // flag at 0 and must never be sent.
        ElneLorConfigManager.getInstance().getConfig().getChatQuickMessages()
                .setText("quickMessages", "1\t1000\t300\t/spawn\n0\t1000\t0\tnot sent");
        GameHost.enable("chat_quick_messages", true);
        long start = System.currentTimeMillis();
        GameHost.tick();
        // The tick right after enabling sends nothing, because the 300 ms start delay has not
        // passed.
        assertEquals(List.of(), handler.commands);
        // first holds the times before and after the tick that sent the first command; /spawn is
        // recorded in commands as spawn, not as a chat message.
        long[] first = ticksUntil(() -> handler.commands.size() == 1);
        assertTrue(first[1] - start >= 300);
        // An extra tick straight away must not resend within the cooldown.
        GameHost.tick();
        assertEquals(1, handler.commands.size());
        // The second send is measured from the start of the tick that sent the first, so it must
        // come at least 1000 ms later.
        assertTrue(ticksUntil(() -> handler.commands.size() == 2)[1] - first[0] >= 1000);
        assertEquals(List.of("spawn", "spawn"), handler.commands);
        assertEquals(List.of(), handler.chatMessages);

        // After switching off and waiting 1100 ms, which is past the cooldown, the next tick must
        // add no third command.
        GameHost.enable("chat_quick_messages", false);
        Thread.sleep(1100);
        GameHost.tick();
        assertEquals(2, handler.commands.size());
    }

    /**
     * Sets every option the chat tests depend on, because the config is shared and earlier tests
     * leave their values behind. The cache is off because j25A translates <Alex> thanks twice and
     * expects different results.
     */
    private static BrightnessTranslatorConfig translator(TranslationEngine engine, TargetLanguage target, boolean fallback) {
        BrightnessTranslatorConfig config = BrightnessTranslatorConfigManager.getInstance().getConfig();
        config.setEnabled(true);
        config.setShowTranslateButton(true);
        config.setShowReplyButton(true);
        config.setOnlyPlayerMessages(true);
        config.setIncludeSender(true);
        config.setCacheEnabled(false);
        config.setButtonGap(6);
        config.setButtonTheme(TranslateButtonTheme.CLASSIC);
        config.setTranslationEngine(engine);
        config.setTargetLanguage(target);
        config.setFallbackTranslation(fallback);
        return config;
    }

    /** A fresh world, this line as the newest in chat, the chat screen open and the cursor on the line. */
    private static class_332 hoverNewLine(String line) {
        GameHost.joinWorld();
        GameHost.client().field_1705.method_1743().method_1812(class_2561.method_43470(line));
        GameHost.client().method_1507(new class_408("", false));
        GameHost.moveMouse(10, GameHost.client().method_22683().method_4502() - 45);
        return GameHost.frame();
    }

    /** Where this text (null: the translate button's texture) was last drawn, in screen coordinates. */
    private static class_332.Drawn onScreen(class_332 frame, String text) {
        // reduce keeps the last match, so a later draw of the same text or texture wins;
        // orElseThrow fails the test when nothing matched.
        class_332.Drawn drawn = frame.drawn.stream().filter(d -> text == null ? d.texture() != null
                && d.texture().toString().endsWith("translate_button.png") : text.equals(d.text())).reduce((a, b) -> b).orElseThrow();
        // Both corners are mapped through the draw's pose and rounded. They are returned in a
        // Drawn whose pose is null, because the coordinates are already on screen.
        Vector2f from = drawn.pose().transformPosition(drawn.x1(), drawn.y1(), new Vector2f());
        Vector2f to = drawn.pose().transformPosition(drawn.x2(), drawn.y2(), new Vector2f());
        return new class_332.Drawn(drawn.kind(), drawn.text(), Math.round(from.x), Math.round(from.y), Math.round(to.x), Math.round(to.y),
                drawn.color(), drawn.texture(), null);
    }

    /** Clicks the middle of where this text was last drawn. */
    private static void clickOn(class_332 frame, String text) {
        class_332.Drawn drawn = onScreen(frame, text);
        // The midpoint is computed in doubles, so a box from 100 to 131 is clicked at 115.5.
        GameHost.click((drawn.x1() + drawn.x2()) / 2.0, (drawn.y1() + drawn.y2()) / 2.0);
    }

    private static void clickButton(class_437 screen, String message) {
        // Matches the widget message exactly and takes the first match; the click lands half of
        // method_25368 and half of method_25364 in from the widget's corner.
        class_339 button = screen.method_25396().stream().filter(class_339.class::isInstance).map(class_339.class::cast)
                .filter(widget -> widget.method_25369().getString().equals(message)).findFirst().orElseThrow();
        GameHost.click(button.method_46426() + button.method_25368() / 2.0, button.method_46427() + button.method_25364() / 2.0);
    }

    /** Clicks the screen's first text field (the reply, or the API key) and types into it. */
    private static void type(class_437 screen, String text) {
        class_342 field = firstTextField(screen);
        // Clicks 5 px in from the field's corner before typing, then sends one class_11905 event
        // per code point to the screen rather than to the field.
        GameHost.click(field.method_46426() + 5, field.method_46427() + 5);
        text.codePoints().forEach(codePoint -> screen.method_25400(new class_11905(codePoint, 0)));
    }

    private static class_342 firstTextField(class_437 screen) {
        return screen.method_25396().stream().filter(class_342.class::isInstance).map(class_342.class::cast).findFirst().orElseThrow();
    }

    /** Waits (at most 5 s) until the newest chat message, its wrapped lines joined, reads as expected, then checks its colour. */
    private static void awaitNewestLine(String expected, class_124 colour) {
        long deadline = System.currentTimeMillis() + 5000;
        String newest = "";
        while (System.currentTimeMillis() < deadline) {
            List<class_303.class_7590> lines = ((ChatHudAccessor) GameHost.client().field_1705.method_1743()).elnelor$getVisibleMessages();
            // Moves forward from index 0 while the next entry's comp_898 is false; the first entry
            // with comp_898 true belongs to an older message. For example, comp_898 values [true,
            // false, true] give first = 1, so entries 1 and then 0 are joined.
            int first = 0;
            while (first + 1 < lines.size() && !lines.get(first + 1).comp_898()) {
                first++;
            }
            StringBuilder text = new StringBuilder();
            List<class_2583> styles = new ArrayList<>();
            // Joins from index first down to 0 with one space between entries, while styles
            // collects one style per code point.
            for (int i = first; i >= 0; i--) {
                text.append(i < first ? " " : "");
                lines.get(i).comp_896().accept((index, style, codePoint) -> {
                    text.appendCodePoint(codePoint);
                    styles.add(style);
                    return true;
                });
            }
            newest = text.toString();
            if (newest.equals(expected)) {
                // Checked only once the text matches; then every code point must carry the
                // method_532 value of colour.
                assertTrue(styles.stream().allMatch(style -> colour.method_532().equals(style.color())), newest);
                return;
            }
            // Yields instead of sleeping; on timeout, assertEquals reports the last text seen.
            Thread.yield();
        }
        assertEquals(expected, newest);
    }

    /** Ticks until the condition holds (at most 3 s); returns the times before and after the tick that made it hold. */
    private static long[] ticksUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < deadline) {
            // before is taken ahead of the tick, so callers get the earliest moment the deciding
            // tick could have acted; attempts are spaced 10 ms apart.
            long before = System.currentTimeMillis();
            GameHost.tick();
            if (condition.getAsBoolean()) {
                return new long[] {before, System.currentTimeMillis()};
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not within 3 s");
    }
}
