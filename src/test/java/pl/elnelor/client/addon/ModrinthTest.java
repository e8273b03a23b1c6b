/*
 * End-to-end tests of the addon browser and both installers against a local ModrinthServer seeded
 * with seven projects and their versions. Each screen test opens ElneLorScreen through GameHost
 * and types and clicks by locating drawn text or widgets in rendered frames. They poll with await,
 * because searches, icon loads and downloads finish on other threads. Assertions read drawn text,
 * the order of card titles, files written under the game directory, and the URIs recorded in
 * class_156.method_668().opened. Every installing test first empties its target folder, and after
 * each test the open screen is closed.
 */
package pl.elnelor.client.addon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpServer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_156;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.server.ModrinthServer;
import standin.server.ModrinthServer.Dependency;
import standin.server.ModrinthServer.Project;
import standin.server.ModrinthServer.Version;

import pl.elnelor.GameHost;
import pl.elnelor.client.gui.ElneLorScreen;

/** J48–J52 through ElneLorScreen, and the installer's hash check, against the Modrinth stand-in. */
class ModrinthTest {
    /**
     * Shared by all tests; started once in serve and stopped once in stop.
     */
    private static final ModrinthServer SERVER = new ModrinthServer();
    /**
     * Every seeded project title. titles() keeps only these from a frame's texts, so awaitTitles
     * compares the cards in drawn order while ignoring all other labels.
     */
    private static final List<String> TITLES = List.of("Fabric Lib", "Map Atlas", "Fast Map", "Map Decor", "Old Map", "Map Textures", "Clean GUI");
    /**
     * Installed files are checked under this directory's mods and resourcepacks folders.
     */
    private static final Path GAME = FabricLoader.getInstance().getGameDir();

    @BeforeAll
    static void serve() throws IOException {
        // The pom's argLine points ModrinthApiClient at this port before any class can load it.
        String base = System.getProperty("elnelor.modrinth.url");
        // The server is started on the port of the configured base URL and must report that same
        // base, so the client under test and the server agree on the address.
        assertEquals(base, SERVER.start(URI.create(base).getPort()));
        // Arguments: id, slug, project type, title, categories, downloads, follows and icon bytes;
        // null means no icon.
        project("lib", "fabric-lib", "mod", "Fabric Lib", List.of("library"), 9000, 5, null);
        project("atlas", "map-atlas", "mod", "Map Atlas", List.of("utility"), 900, 10, png());
        // Bytes that do not decode as an image, so this card keeps its fallback letter.
        project("fast", "fast-map", "mod", "Fast Map", List.of("utility"), 500, 90, "not an image".getBytes(StandardCharsets.UTF_8));
        // A slug containing a space, used by the page-button test to show the fallback to the
        // project id.
        project("decor", "map decor", "mod", "Map Decor", List.of("decoration"), 2000, 50, null);
        project("old", "old-map", "mod", "Old Map", List.of("utility"), 5000, 1, null);
        project("textures", "map-textures", "resourcepack", "Map Textures", List.of("16x"), 700, 7, null);
        project("clean", "clean-gui", "resourcepack", "Clean GUI", List.of("gui", "simplistic"), 300, 3, null);
        // Arguments: id, project, name, type, date, game version, file name and dependencies.
        version("lib-1", "lib", "Fabric Lib 1.0", "release", "2025-03-01", "1.21.11", "fabric-lib-1.0.jar", List.of());
        // Atlas requires lib and lists decor as optional, so installing atlas must also fetch lib
        // but not decor.
        version("atlas-1", "atlas", "Map Atlas 1.0", "release", "2025-03-01", "1.21.11", "map-atlas-1.0.jar",
                List.of(new Dependency("lib", null, "required"), new Dependency("decor", null, "optional")));
        version("fast-1", "fast", "Fast Map 1.0", "release", "2025-03-01", "1.21.11", "fast-map-1.0.jar", List.of());
        version("decor-1", "decor", "Map Decor 1.0", "release", "2025-03-01", "1.21.11", "map-decor-1.0.jar", List.of());
        // Old Map's only version is for another game version, and Old Map is absent from every
        // expected Mods listing.
        version("old-1", "old", "Old Map 1.0", "release", "2024-03-01", "1.20.1", "old-map-1.0.jar", List.of());
        version("textures-1", "textures", "Map Textures 1.0", "release", "2025-01-01", "1.21.11", "map-textures-1.0.zip", List.of());
        version("textures-2", "textures", "Map Textures 2.0", "release", "2025-06-01", "1.21.11", "map-textures-2.0.zip", List.of());
        // Also for the other game version; the version list must not show Clean GUI 1.0.
        version("clean-0", "clean", "Clean GUI 1.0", "release", "2024-01-01", "1.20.1", "clean-gui-1.0.zip", List.of());
        version("clean-1", "clean", "Clean GUI 2.0", "release", "2025-05-01", "1.21.11", "clean-gui-2.0.zip", List.of());
        // A beta dated after clean-1; the version list must show it above the 2.0 release.
        version("clean-2", "clean", "Clean GUI 2.1", "beta", "2025-09-01", "1.21.11", "clean-gui-2.1.zip", List.of());
    }

    @AfterAll
    static void stop() {
        SERVER.stop();
    }

    @AfterEach
    void closeScreens() {
        // Closing the screen after each test keeps input meant for the next test from reaching a
        // leftover screen.
        GameHost.client().method_1507(null);
    }

    @Test
    void j48ModsSectionSearchesWithQueryCategoryAndSortAndShowsIcons() {
        openSection("Mods");
        // The initial order matches downloads from highest to lowest: 9000, 2000, 900, 500.
        awaitTitles("Fabric Lib", "Map Decor", "Map Atlas", "Fast Map");
        // Typing "map" drops Fabric Lib, leaving three results.
        search("Search mods...", "map");
        awaitTitles("Map Decor", "Map Atlas", "Fast Map");
        assertTrue(GameHost.drewText(GameHost.frame(), "3 results"));
        clickText("Category: All");
        // Utility keeps atlas and fast; decor is in decoration.
        clickText("Utility");
        awaitTitles("Map Atlas", "Fast Map");
        // After this click, Fast Map (500 downloads, 90 follows) must come before Map Atlas (900
        // downloads, 10 follows).
        clickText("Sort: Downloads");
        awaitTitles("Fast Map", "Map Atlas");
        // The decodable icon is drawn from its texture; the undecodable one leaves the title's initial.
        class_2960 icon = class_2960.method_60655("elnelor", "modrinth_icon/" + HexFormat.of().formatHex("atlas".getBytes(StandardCharsets.UTF_8)));
        await(() -> GameHost.frame().drawn.stream().anyMatch(drawn -> icon.equals(drawn.texture())), "the Map Atlas icon");
        assertTrue(GameHost.texts(GameHost.frame()).contains("F"));
    }

    @Test
    void j49PacksSectionListsPacksByCategoryAndAPacksVersions() {
        openSection("Resource Packs");
        // Only the two resource packs are listed; no mods appear in this section.
        awaitTitles("Map Textures", "Clean GUI");
        clickText("Category: All");
        clickText("GUI");
        awaitTitles("Clean GUI");
        // For a pack, Download leads to a list of versions, which must appear before any consent
        // screen.
        clickText("Download");
        await(() -> GameHost.drewText(GameHost.frame(), "Clean GUI 2.0 [release]"), "the version list");
        List<String> texts = GameHost.texts(GameHost.frame());
        // Compares positions in the drawn order: the newer beta must be drawn first.
        assertTrue(texts.indexOf("Clean GUI 2.1 [beta]") < texts.indexOf("Clean GUI 2.0 [release]"));
        assertFalse(GameHost.drewText(GameHost.frame(), "Clean GUI 1.0"));
    }

    @Test
    void j50DownloadingAModAsksConsentAndInstallsItWithItsRequiredDependency() throws IOException {
        // Empties mods first, so files left by another test cannot satisfy or disturb the checks.
        clean("mods");
        openSection("Mods");
        search("Search mods...", "atlas");
        awaitTitles("Map Atlas");
        clickText("Download");
        // Download on a mod goes straight to a consent screen that names each file it will save.
        await(() -> GameHost.drewText(GameHost.frame(), "Saves map-atlas-1.0.jar to the mods folder"), "the consent screen");
        List<String> texts = GameHost.texts(GameHost.frame());
        // The required dependency's line must come before the mod's own. indexOf matches by
        // substring because the lines carry more text than the file name.
        assertTrue(indexOf(texts, "Saves fabric-lib-1.0.jar to the mods folder") < indexOf(texts, "Saves map-atlas-1.0.jar"));
        // Unlike clickText, this waits until a class_339 with this label has field_22763 set
        // before clicking it.
        clickButton("Download");
        await(() -> GameHost.drewText(GameHost.frame(), "Restart needed"), "the installed mod");
        // Served content is the UTF-8 bytes of the content string, which defaults to the file name
        // in version, so bytes(name) is the expected file.
        assertArrayEquals(bytes("map-atlas-1.0.jar"), Files.readAllBytes(GAME.resolve("mods/map-atlas-1.0.jar")));
        assertArrayEquals(bytes("fabric-lib-1.0.jar"), Files.readAllBytes(GAME.resolve("mods/fabric-lib-1.0.jar")));
        // The optional dependency must not be installed.
        assertFalse(Files.exists(GAME.resolve("mods/map-decor-1.0.jar")));
    }

    @Test
    void j51AChosenPackVersionLandsInResourcepacks() throws IOException {
        clean("resourcepacks");
        openSection("Resource Packs");
        search("Search resource packs...", "textures");
        awaitTitles("Map Textures");
        clickText("Download");
        await(() -> GameHost.drewText(GameHost.frame(), "Map Textures 1.0 [release]"), "the version list");
        // Choosing the older 1.0 must install that version instead of the newer 2.0.
        clickText("Map Textures 1.0 [release]");
        await(() -> GameHost.drewText(GameHost.frame(), "Saves map-textures-1.0.zip to the resourcepacks folder"), "the consent screen");
        clickButton("Download");
        await(() -> GameHost.drewText(GameHost.frame(), "Downloaded"), "the downloaded pack");
        assertArrayEquals(bytes("map-textures-1.0.zip"), Files.readAllBytes(GAME.resolve("resourcepacks/map-textures-1.0.zip")));
        assertFalse(Files.exists(GAME.resolve("resourcepacks/map-textures-2.0.zip")));
    }

    @Test
    void j52ThePageButtonOpensTheProjectPageByItsSafeSlugOrItsId() {
        // Clears recorded URIs, so only this test's two openings are compared.
        class_156.method_668().opened.clear();
        openSection("Mods");
        search("Search mods...", "fabric");
        awaitTitles("Fabric Lib");
        openPageOfOnlyCard();
        openSection("Mods");
        search("Search mods...", "decor");
        awaitTitles("Map Decor");
        openPageOfOnlyCard();
        // The hyphenated slug is used as is, while the slug containing a space gives way to the
        // project id "decor".
        assertEquals(List.of(URI.create("https://modrinth.com/mod/fabric-lib"), URI.create("https://modrinth.com/mod/decor")),
                class_156.method_668().opened);
    }

    @Test
    void aFileWhoseHashDoesNotMatchIsNotInstalledAndTheProjectShowsTheError() throws IOException {
        clean("mods");
        // Starts the install through ModrinthApiClient and ModrinthInstaller directly, without the
        // search screen; join blocks until the search returns.
        ModrinthProject fast = ModrinthApiClient.search("fast", ModrinthSort.RELEVANCE, ModrinthCategory.ALL).join().projects().getFirst();
        ModrinthInstaller.download(fast);
        await(() -> GameHost.drewText(GameHost.frame(), "Saves fast-map-1.0.jar"), "the consent screen");
        // The file host now serves other bytes of the same size than the API announced.
        version("fast-1", "fast", "Fast Map 1.0", "release", "2025-03-01", "1.21.11", "fast-map-1.0.jar", List.of(), "fast-map-1.0.jaR");
        clickButton("Download");
        // Waits until the installer's status for this project is ERROR.
        await(() -> ModrinthInstaller.status(fast) == AddonStatus.ERROR, "the error");
        assertEquals("SHA-512 of fast-map-1.0.jar does not match", ModrinthInstaller.error(fast));
        assertFalse(Files.exists(GAME.resolve("mods/fast-map-1.0.jar")));
        // After a failed check, neither the final file nor its .tmp may remain.
        assertFalse(Files.exists(GAME.resolve("mods/fast-map-1.0.jar.tmp")));
        // Restores the matching content for later tests that download fast-1, such as the redirect
        // test.
        version("fast-1", "fast", "Fast Map 1.0", "release", "2025-03-01", "1.21.11", "fast-map-1.0.jar", List.of());
    }

    @Test
    void aCatalogAddonWhoseAddressRedirectsIsSavedFromWhereTheRedirectLeads() throws IOException {
        clean("mods");
        // The direct file address on the local server, built from the configured base URL.
        String file = URI.create(System.getProperty("elnelor.modrinth.url")).resolve("/data/fast/versions/fast-1/fast-map-1.0.jar").toString();
        // Port 0 lets the system choose a free loopback port. Every path answers with a 302 to the
        // file address and no body, since the length is -1.
        HttpServer redirect = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        redirect.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Location", file);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirect.start();
        try {
            // A catalog entry whose address is the redirecting server and whose folder is mods.
            AddonEntry entry = new AddonEntry("fast_map", "Fast Map", "mod", "utility", "", "catalog", "fast-map",
                    "http://127.0.0.1:" + redirect.getAddress().getPort() + "/fast-map", "mods", true, false);
            AddonInstaller.download(entry);
            clickButton("Download");
            // Waits until the status leaves DOWNLOADING, then requires RESTART_REQUIRED and no
            // other outcome.
            await(() -> AddonInstaller.status(entry) != AddonStatus.DOWNLOADING, "the download");
            assertEquals(AddonStatus.RESTART_REQUIRED, AddonInstaller.status(entry));
            // Saved as fast_map.jar, named after the entry id and not the served file name, with
            // the bytes from where the redirect leads.
            assertArrayEquals(bytes("fast-map-1.0.jar"), Files.readAllBytes(GAME.resolve("mods/fast_map.jar")));
        } finally {
            // In finally, so the redirect server stops and frees its port even when an assertion
            // fails.
            redirect.stop(0);
        }
    }

    private static void project(String id, String slug, String type, String title, List<String> categories, long downloads, long follows, byte[] icon) {
        // Each description is "About " followed by the title, and the author is fixed.
        SERVER.addProject(new Project(id, slug, type, title, "About " + title, "standin", downloads, follows, categories, icon));
    }

    private static void version(String id, String project, String name, String type, String date, String game, String file, List<Dependency> dependencies) {
        // Uses the file name as the served content, so bytes(file) reproduces it.
        version(id, project, name, type, date, game, file, dependencies, file);
    }

    private static void version(String id, String project, String name, String type, String date, String game, String file, List<Dependency> dependencies, String content) {
        // The version number is the last word of the name: "Map Textures 2.0" gives "2.0". The
        // date gets a noon UTC time, and .zip files are tagged with loader minecraft while all
        // others get fabric.
        SERVER.addVersion(new Version(id, project, name, name.substring(name.lastIndexOf(' ') + 1), type, date + "T12:00:00Z",
                List.of(file.endsWith(".zip") ? "minecraft" : "fabric"), List.of(game), file, content.getBytes(StandardCharsets.UTF_8), dependencies));
    }

    private static byte[] bytes(String file) {
        return file.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 16 by 8 RGB image, all zero pixels, encoded as PNG, so the atlas icon decodes.
        ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Deletes only the folder's direct entries; a non-empty subdirectory would make Files.delete
     * throw. A missing folder is left alone.
     */
    private static void clean(String folder) throws IOException {
        Path path = GAME.resolve(folder);
        if (Files.isDirectory(path)) {
            try (var files = Files.list(path)) {
                for (Path file : files.toList()) {
                    Files.delete(file);
                }
            }
        }
    }

    private static void openSection(String section) {
        // Starts from a fresh world each time, so state from earlier tests is replaced before the
        // screen opens.
        GameHost.joinWorld();
        GameHost.client().method_1507(new ElneLorScreen(null));
        clickText(section);
    }

    private static void search(String placeholder, String query) {
        // Clicking the placeholder focuses the field. Each character then goes as a class_11905 to
        // field_1755.method_25400.
        clickText(placeholder);
        query.chars().forEach(c -> GameHost.client().field_1755.method_25400(new class_11905(c, 0)));
    }

    private static void awaitTitles(String... titles) {
        // Passes only when exactly these titles from TITLES appear, in this order.
        await(() -> titles(GameHost.frame()).equals(List.of(titles)), "the titles " + List.of(titles));
    }

    private static List<String> titles(class_332 frame) {
        return GameHost.texts(frame).stream().filter(TITLES::contains).toList();
    }

    private static void clickText(String text) {
        // Clicks the centre of the first drawn text equal to the label. A missing label fails at
        // once, without waiting.
        class_332.Drawn drawn = GameHost.frame().drawn.stream().filter(d -> text.equals(d.text())).findFirst().orElseThrow(() -> new AssertionError("no " + text));
        GameHost.click((drawn.x1() + drawn.x2()) / 2.0, (drawn.y1() + drawn.y2()) / 2.0);
    }

    private static void clickButton(String label) {
        // Waits for a class_339 child whose label matches and whose field_22763 is set.
        await(() -> GameHost.client().field_1755.method_25396().stream()
                .anyMatch(child -> child instanceof class_339 button && button.method_25369().getString().equals(label) && button.field_22763), label);
        class_339 button = (class_339) GameHost.client().field_1755.method_25396().stream()
                .filter(child -> child instanceof class_339 widget && widget.method_25369().getString().equals(label)).findFirst().orElseThrow();
        // Clicks the widget's centre, computed from method_46426 and method_46427 plus half of
        // method_25368 and method_25364.
        GameHost.click(button.method_46426() + button.method_25368() / 2.0, button.method_46427() + button.method_25364() / 2.0);
    }

    /** The ↗ button sits left of the card's action button; hovering it names the page it opens. */
    private static void openPageOfOnlyCard() {
        class_332.Drawn action = GameHost.frame().drawn.stream().filter(d -> "Download".equals(d.text())).findFirst().orElseThrow();
        // 58 scaled pixels left of the Download label's centre and 4 below its top is where the
        // page button is expected.
        double x = (action.x1() + action.x2()) / 2.0 - 58;
        GameHost.moveMouse(x, action.y1() + 4);
        // The tooltip check confirms the cursor is over the page button before clicking.
        assertTrue(GameHost.frame().drawn.stream().anyMatch(d -> "tooltip".equals(d.kind()) && "Open mod page".equals(d.text())));
        GameHost.click(x, action.y1() + 4);
    }

    /**
     * Returns the first index whose text contains part, or -1 when none does.
     */
    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }

    private static void await(BooleanSupplier condition, String what) {
        // A ten-second deadline, polled every 20 ms. The timeout message lists what a freshly
        // rendered frame drew.
        long end = System.currentTimeMillis() + 10_000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; drew " + GameHost.texts(GameHost.frame()));
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException exception) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(exception);
            }
        }
    }
}
