// Stand-in for Fabric Loader's FabricLoaderImpl: reads the fabric.mod.json files on the classpath and runs their entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenuStandIn;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();
    private static final Set<String> BUILTIN_MODS = Set.of("minecraft", "fabricloader", "fabric-api", "java");

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoaderImpl() {
        try {
            Enumeration<URL> files = ClassLoader.getSystemResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Path getGameDir() {
        // The game folder comes from a system property, defaulting to "run" under the working
        // directory, unlike Fabric Loader, which uses the directory it was launched with.
        return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
    }

    @Override
    public Path getConfigDir() {
        try {
            return Files.createDirectories(getGameDir().resolve("config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        // fabric-api counts as loaded here even without its fabric.mod.json, unlike Fabric Loader,
        // which reports only mods it found.
        return BUILTIN_MODS.contains(id) || mod(id).isPresent();
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mod(id).map(json -> {
            Version version = () -> json.get("version").getAsString();
            ModMetadata metadata = () -> version;
            return () -> metadata;
        });
    }

    /** The mixin configs named in the mods' "mixins". */
    public List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        mods.forEach(mod -> configs.addAll(strings(mod, "mixins")));
        return configs;
    }

    /** Runs every mod's `main` entrypoints, then `client`, and hands `modmenu` to the ModMenu stand-in; prints and rethrows any failure. */
    public static void runEntrypoints() {
        try {
            for (JsonObject mod : INSTANCE.mods) {
                for (String name : strings(mod.getAsJsonObject("entrypoints"), "main")) {
                    ((ModInitializer) create(name)).onInitialize();
                }
            }
            for (JsonObject mod : INSTANCE.mods) {
                for (String name : strings(mod.getAsJsonObject("entrypoints"), "client")) {
                    ((ClientModInitializer) create(name)).onInitializeClient();
                }
            }
            for (JsonObject mod : INSTANCE.mods) {
                for (String name : strings(mod.getAsJsonObject("entrypoints"), "modmenu")) {
                    ModMenuStandIn.register(mod.get("id").getAsString(), (ModMenuApi) create(name));
                }
            }
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            throw e;
        }
    }

    private Optional<JsonObject> mod(String id) {
        return mods.stream().filter(mod -> id.equals(mod.get("id").getAsString())).findFirst();
    }

    private static Object create(String className) {
        try {
            // Entrypoints are built only through a no-argument constructor, unlike Fabric Loader,
            // whose default adapter also accepts Class::field and Class::method references.
            return Class.forName(className, true, ClassLoader.getSystemClassLoader()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create entrypoint " + className, e);
        }
    }

    private static List<String> strings(JsonObject object, String key) {
        List<String> values = new ArrayList<>();
        if (object != null && object.has(key)) {
            object.getAsJsonArray(key).forEach(value -> values.add(value.getAsString()));
        }
        return values;
    }
}
