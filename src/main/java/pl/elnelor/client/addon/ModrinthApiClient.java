/*
 * Queries the Modrinth v2 HTTP API asynchronously: search builds a faceted query and parses hits
 * into a SearchPage, while resolveDownload, listCompatibleVersions and resolveVersion read version
 * listings and pick a file through parseDownload. Every request goes through fetchJson on one
 * shared HttpClient, which rejects non-2xx or oversized bodies and parses the rest with Gson.
 * Lookups are pinned to GAME_VERSION and to the fabric loader for mods or the minecraft loader for
 * resource packs. The code's own checks fail the future with an IllegalStateException cause, and
 * most missing JSON fields fall back to empty strings, zero or false.
 */
package pl.elnelor.client.addon;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

/**
 * Minimal Modrinth API v2 client.
 */
public final class ModrinthApiClient {
	/**
	 * Can be redirected with the elnelor.modrinth.url system property, read once at class load;
	 * paths such as "/search" are appended directly, so a trailing slash would produce a double
	 * slash.
	 */
	private static final String API_BASE = System.getProperty("elnelor.modrinth.url", "https://api.modrinth.com/v2");
	private static final String GAME_VERSION = "1.21.11";
	private static final String MOD_LOADER = "fabric";
	private static final String RESOURCE_PACK_LOADER = "minecraft";
	private static final int SEARCH_LIMIT = 100;
	/**
	 * 4 * 1024 * 1024 = 4,194,304, compared against the body's character count rather than its
	 * byte count.
	 */
	private static final int MAX_JSON_LENGTH = 4 * 1024 * 1024;
	private static final Gson GSON = new Gson();
	/**
	 * Shared by all requests; HttpClient.Redirect.NORMAL follows redirects except from HTTPS to
	 * HTTP.
	 */
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(8))
		.followRedirects(HttpClient.Redirect.NORMAL)
		.build();

	private ModrinthApiClient() {
	}

	/**
	 * totalHits comes from the API's total_hits and can exceed projects.size(), since each call
	 * requests only SEARCH_LIMIT hits.
	 */
	public record SearchPage(List<ModrinthProject> projects, int totalHits) {
	}

	public static CompletableFuture<SearchPage> search(String query, ModrinthSort sort, ModrinthCategory category) {
		return search(query, sort, category, "mod");
	}

	public static CompletableFuture<SearchPage> search(
		String query,
		ModrinthSort sort,
		ModrinthFacetCategory category,
		String projectType
	) {
		// Any projectType other than "resourcepack", ignoring case and including null, is searched
		// as a mod.
		boolean resourcePack = "resourcepack".equalsIgnoreCase(projectType);
		String loader = resourcePack ? RESOURCE_PACK_LOADER : MOD_LOADER;
		// Modrinth facets use an array of OR groups. Loader/game version attributes
		// live in the top-level `categories` namespace and must remain ANDed.
		List<List<String>> facets = new ArrayList<>();
		facets.add(List.of("project_type:" + (resourcePack ? "resourcepack" : "mod")));
		facets.add(List.of("categories:" + loader));
		facets.add(List.of("versions:" + GAME_VERSION));
		if (category != null && category.hasFacet()) {
			facets.add(List.of("categories:" + category.apiValue()));
		}
		// With no category the facets serialize to
		// [["project_type:mod"],["categories:fabric"],["versions:" + GAME_VERSION]] before URL
		// encoding; a null query becomes an empty one, and sort must be non-null.
		String uri = API_BASE + "/search"
			+ "?query=" + encode(query == null ? "" : query.trim())
			+ "&facets=" + encode(GSON.toJson(facets))
			+ "&index=" + encode(sort.apiValue())
			+ "&limit=" + SEARCH_LIMIT;

		return fetchJson(URI.create(uri)).thenApply(ModrinthApiClient::parseSearchPage);
	}

	/**
	 * Assumes a mod project, so it filters by the fabric loader and looks for a .jar file.
	 */
	public static CompletableFuture<ModrinthDownload> resolveDownload(String projectId) {
		return resolveDownload(projectId, false);
	}

	public static CompletableFuture<ModrinthDownload> resolveDownload(ModrinthProject project) {
		return resolveDownload(project.projectId(), project.isResourcePack());
	}

	private static CompletableFuture<ModrinthDownload> resolveDownload(String projectId, boolean resourcePack) {
		String loader = resourcePack ? RESOURCE_PACK_LOADER : MOD_LOADER;
		String uri = API_BASE + "/project/" + projectId + "/version"
			+ "?loaders=" + encode(GSON.toJson(List.of(loader)))
			+ "&game_versions=" + encode(GSON.toJson(List.of(GAME_VERSION)))
			+ "&include_changelog=false";
		// Picks the first version whose version_type is "release", in the order the API returns
		// them, falling back to the first entry when none is a release; an empty list fails the
		// future.
		return fetchJson(URI.create(uri)).thenApply(json -> {
			JsonArray versions = json.getAsJsonArray();
			if (versions.isEmpty()) {
				throw new CompletionException(new IllegalStateException("No compatible Modrinth version"));
			}

			JsonObject selected = null;
			for (JsonElement element : versions) {
				JsonObject version = element.getAsJsonObject();
				if ("release".equals(string(version, "version_type"))) {
					selected = version;
					break;
				}
			}
			if (selected == null) {
				selected = versions.get(0).getAsJsonObject();
			}
			return parseDownload(selected, resourcePack ? ".zip" : ".jar");
		});
	}

	/**
	 * Unlike resolveDownload this keeps every compatible version, dropping only those that lack a
	 * file with the expected extension, so an empty list is a normal result rather than a failure.
	 */
	public static CompletableFuture<List<ModrinthVersion>> listCompatibleVersions(ModrinthProject project) {
		String loader = project.isResourcePack() ? RESOURCE_PACK_LOADER : MOD_LOADER;
		String uri = API_BASE + "/project/" + project.projectId() + "/version"
			+ "?loaders=" + encode(GSON.toJson(List.of(loader)))
			+ "&game_versions=" + encode(GSON.toJson(List.of(GAME_VERSION)))
			+ "&include_changelog=false";
		return fetchJson(URI.create(uri)).thenApply(json -> {
			JsonArray versions = json.getAsJsonArray();
			List<ModrinthVersion> result = new ArrayList<>(versions.size());
			for (JsonElement element : versions) {
				JsonObject version = element.getAsJsonObject();
				try {
					result.add(new ModrinthVersion(
						string(version, "id"),
						string(version, "name"),
						string(version, "version_number"),
						string(version, "version_type"),
						string(version, "date_published"),
						parseDownload(version, project.isResourcePack() ? ".zip" : ".jar")
					));
				} catch (CompletionException ignored) {
					// Skip versions without a file of the expected type.
				}
			}
			return List.copyOf(result);
		});
	}

	/**
	 * Always looks for a .jar file, whatever the project type of the version.
	 */
	public static CompletableFuture<ModrinthDownload> resolveVersion(String versionId) {
		return fetchJson(URI.create(API_BASE + "/version/" + versionId))
			.thenApply(json -> parseDownload(json.getAsJsonObject(), ".jar"));
	}

	private static CompletableFuture<JsonElement> fetchJson(URI uri) {
		HttpRequest request = HttpRequest.newBuilder(uri)
			.timeout(Duration.ofSeconds(15))
			.header("Accept", "application/json")
			.header("User-Agent", "Bright-Client/1.1 (Minecraft Fabric mod browser)")
			.GET()
			.build();
		// Throwing CompletionException inside thenApply completes the future with that exception
		// as is, so callers see the IllegalStateException as its cause.
		return HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).thenApply(response -> {
			if (response.statusCode() < 200 || response.statusCode() >= 300) {
				throw new CompletionException(new IllegalStateException("Modrinth returned HTTP " + response.statusCode()));
			}
			if (response.body().length() > MAX_JSON_LENGTH) {
				throw new CompletionException(new IllegalStateException("Modrinth response is too large"));
			}
			return GSON.fromJson(response.body(), JsonElement.class);
		});
	}

	/**
	 * A missing hits array gives an empty page; missing fields become "" or 0 through the helpers,
	 * except icon_url, which stays null.
	 */
	private static SearchPage parseSearchPage(JsonElement json) {
		JsonObject root = json.getAsJsonObject();
		List<ModrinthProject> projects = new ArrayList<>();
		JsonArray hits = root.getAsJsonArray("hits");
		if (hits != null) {
			for (JsonElement element : hits) {
				JsonObject hit = element.getAsJsonObject();
				projects.add(new ModrinthProject(
					string(hit, "project_id"),
					string(hit, "project_type"),
					string(hit, "slug"),
					string(hit, "title"),
					string(hit, "description"),
					string(hit, "author"),
					nullableString(hit, "icon_url"),
					longValue(hit, "downloads"),
					longValue(hit, "follows"),
					strings(hit.getAsJsonArray("display_categories"))
				));
			}
		}
		return new SearchPage(List.copyOf(projects), intValue(root, "total_hits"));
	}

	/**
	 * Prefers the primary file whose name ends with the extension, ignoring case, then any file
	 * with that extension; e.g. files a.jar (not primary) and b.jar (primary) yield b.jar. It
	 * throws CompletionException so thenApply callers pass it through and listCompatibleVersions
	 * can catch it per version.
	 */
	private static ModrinthDownload parseDownload(JsonObject version, String extension) {
		JsonArray files = version.getAsJsonArray("files");
		JsonObject selectedFile = null;
		if (files != null) {
			for (JsonElement element : files) {
				JsonObject file = element.getAsJsonObject();
				if (string(file, "filename").toLowerCase(Locale.ROOT).endsWith(extension)
					&& booleanValue(file, "primary")) {
					selectedFile = file;
					break;
				}
			}
			if (selectedFile == null) {
				for (JsonElement element : files) {
					JsonObject file = element.getAsJsonObject();
					if (string(file, "filename").toLowerCase(Locale.ROOT).endsWith(extension)) {
						selectedFile = file;
						break;
					}
				}
			}
		}

		if (selectedFile == null) {
			// ".jar" becomes "JAR" in the message.
			throw new CompletionException(new IllegalStateException("Compatible version has no "
				+ extension.toUpperCase(Locale.ROOT).substring(1) + " file"));
		}

		// Only "required" dependencies are kept; either id may be null, and ModrinthDownloadPlan
		// skips entries where both are.
		List<ModrinthDownload.Dependency> dependencies = new ArrayList<>();
		JsonArray dependencyJson = version.getAsJsonArray("dependencies");
		if (dependencyJson != null) {
			for (JsonElement element : dependencyJson) {
				JsonObject dependency = element.getAsJsonObject();
				if ("required".equals(string(dependency, "dependency_type"))) {
					dependencies.add(new ModrinthDownload.Dependency(
						nullableString(dependency, "project_id"),
						nullableString(dependency, "version_id")
					));
				}
			}
		}

		// A file without hashes, or without a sha512 entry, yields an empty hash string.
		JsonObject hashes = selectedFile.getAsJsonObject("hashes");
		return new ModrinthDownload(
			string(version, "project_id"),
			string(version, "id"),
			string(selectedFile, "filename"),
			string(selectedFile, "url"),
			longValue(selectedFile, "size"),
			hashes == null ? "" : string(hashes, "sha512"),
			dependencies
		);
	}

	private static List<String> strings(JsonArray array) {
		if (array == null) {
			return List.of();
		}

		List<String> values = new ArrayList<>(array.size());
		for (JsonElement value : array) {
			values.add(value.getAsString());
		}
		return values;
	}

	private static String string(JsonObject object, String key) {
		String value = nullableString(object, key);
		return value == null ? "" : value;
	}

	/**
	 * Both a missing key and an explicit JSON null give null; string() then maps that to "".
	 */
	private static String nullableString(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static boolean booleanValue(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value != null && !value.isJsonNull() && value.getAsBoolean();
	}

	private static int intValue(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? 0 : value.getAsInt();
	}

	private static long longValue(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? 0L : value.getAsLong();
	}

	/**
	 * Form-style encoding, so spaces in a query become '+'.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}
}
