/*
 * Loads the bundled add-on list from a JSON classpath resource with Gson on the first entries()
 * call and keeps it in a static field for later calls; byType filters that cached list. A missing
 * resource, a null parse result or any read or parse exception yields an empty list, which is
 * cached too, so the load is never retried.
 */
package pl.elnelor.client.addon;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

public final class AddonCatalog {
	private static final Gson GSON = new Gson();
	private static final Type LIST_TYPE = new TypeToken<List<AddonEntry>>() { }.getType();
	private static List<AddonEntry> entries;

	private AddonCatalog() {
	}

	public static List<AddonEntry> entries() {
		if (entries == null) {
			entries = load();
		}

		return entries;
	}

	/**
	 * Matching ignores case; entries whose type is null never match.
	 */
	public static List<AddonEntry> byType(String type) {
		return entries().stream()
			.filter(entry -> type.equalsIgnoreCase(entry.type()))
			.toList();
	}

	private static List<AddonEntry> load() {
		try (InputStream stream = AddonCatalog.class.getResourceAsStream("/assets/elnelor/catalog/addons.json")) {
			if (stream == null) {
				return List.of();
			}

			try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				List<AddonEntry> loaded = GSON.fromJson(reader, LIST_TYPE);
				return loaded == null ? List.of() : loaded;
			}
		} catch (RuntimeException | IOException ignored) {
			return List.of();
		}
	}
}
