/*
 * Downloads addon files into a folder under the game directory and reports a status for each
 * addon. download asks for consent first, and only the approval callback starts the transfer. A
 * concurrent map keyed by entry id holds the status; the background task writes to it and status
 * reads it. When no status is recorded, status scans the target folder for a matching file name
 * instead.
 */
package pl.elnelor.client.addon;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import pl.elnelor.client.gui.DownloadConsentScreen;

public final class AddonInstaller {
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(8))
		.followRedirects(HttpClient.Redirect.NORMAL)
		.build();
	/**
	 * Written from the async download task and read by status, so it must be concurrent. The shown
	 * code only ever adds or replaces entries.
	 */
	private static final Map<String, AddonStatus> STATUSES = new ConcurrentHashMap<>();

	private AddonInstaller() {
	}

	public static AddonStatus status(AddonEntry entry) {
		// A recorded status takes priority over the disk scan, so DOWNLOADING or ERROR is still
		// reported even if a matching file exists.
		AddonStatus status = STATUSES.get(entry.id());
		if (status != null) {
			return status;
		}

		return isInstalled(entry) ? AddonStatus.INSTALLED : AddonStatus.NOT_INSTALLED;
	}

	public static void download(AddonEntry entry) {
		DownloadConsentScreen.request(
			class_2561.method_43471("elnelor.download.title"),
			() -> CompletableFuture.completedFuture(new DownloadConsentScreen.Offer(
				List.of(
					class_2561.method_43470(entry.name()),
					class_2561.method_43469(
						"elnelor.download.legacy",
						safeFileName(entry),
						targetFolderName(entry),
						String.valueOf(entry.downloadUrl())
					),
					class_2561.method_43471(entry.isResourcePack()
						? "elnelor.download.pack_notice"
						: "elnelor.download.mod_notice")
				),
				() -> downloadApproved(entry)
			))
		);
	}

	private static void downloadApproved(AddonEntry entry) {
		if (entry.downloadUrl() == null || entry.downloadUrl().isBlank()) {
			STATUSES.put(entry.id(), AddonStatus.DOWNLOAD_LINK_MISSING);
			return;
		}

		// Set before the task starts, so status reports progress right away.
		STATUSES.put(entry.id(), AddonStatus.DOWNLOADING);
		CompletableFuture.runAsync(() -> {
			try {
				Path targetFolder = targetFolder(entry);
				Files.createDirectories(targetFolder);
				String safeFileName = safeFileName(entry);
				Path target = targetFolder.resolve(safeFileName);
				// An existing file with the same safe name counts as installed; nothing is fetched
				// or overwritten.
				if (Files.exists(target)) {
					STATUSES.put(entry.id(), AddonStatus.INSTALLED);
					return;
				}

				// The body is written to a sibling temp file, so a partial download never appears
				// under the final name.
				Path tmp = targetFolder.resolve(safeFileName + ".tmp");
				HttpRequest request = HttpRequest.newBuilder(URI.create(entry.downloadUrl()))
					.timeout(Duration.ofSeconds(20))
					.GET()
					.build();
				HttpResponse<Path> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofFile(tmp));
				// Only 2xx responses are kept; a 404, for example, deletes the temp file and
				// records ERROR.
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					Files.deleteIfExists(tmp);
					STATUSES.put(entry.id(), AddonStatus.ERROR);
					return;
				}

				Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
				STATUSES.put(entry.id(), entry.requiresRestart() ? AddonStatus.RESTART_REQUIRED : AddonStatus.DOWNLOADED);
			} catch (IOException | InterruptedException | IllegalArgumentException exception) {
				if (exception instanceof InterruptedException) {
					// Restores the interrupt flag that the caught exception cleared.
					Thread.currentThread().interrupt();
				}
				STATUSES.put(entry.id(), AddonStatus.ERROR);
			}
		});
	}

	private static boolean isInstalled(AddonEntry entry) {
		Path targetFolder = targetFolder(entry);
		if (!Files.isDirectory(targetFolder)) {
			return false;
		}

		try (Stream<Path> files = Files.list(targetFolder)) {
			String entryId = normalize(entry.id());
			String entryName = normalize(entry.name());
			return files.anyMatch(path -> {
				// Applies the same transform as normalize, then checks it against the normalized
				// id. For example, "Sodium-Extra 1.0.jar" becomes "sodium_extra_1.0.jar", which
				// contains the id "sodium_extra".
				String fileName = path.getFileName().toString().toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
				return fileName.contains(entryId) || normalize(path.getFileName().toString()).contains(entryName);
			});
		} catch (IOException exception) {
			return false;
		}
	}

	public static Path targetFolder(AddonEntry entry) {
		// A null or blank folder defaults to "mods".
		String folder = entry.targetFolder() == null || entry.targetFolder().isBlank()
			? "mods"
			: entry.targetFolder();
		return FabricLoader.getInstance().getGameDir().resolve(folder);
	}

	public static String targetFolderName(AddonEntry entry) {
		// Returns only the last path segment, so a folder "a/b" yields "b".
		return targetFolder(entry).getFileName().toString();
	}

	public static boolean hasDownloadLink(AddonEntry entry) {
		return entry.downloadUrl() != null && !entry.downloadUrl().isBlank();
	}

	private static String safeFileName(AddonEntry entry) {
		String extension = entry.isResourcePack() ? ".zip" : ".jar";
		// Built from the id alone; for example, "my mod:v2" becomes "my_mod_v2.jar".
		return entry.id().replaceAll("[^A-Za-z0-9_.-]", "_") + extension;
	}

	private static String normalize(String value) {
		// Lowercases the value and turns spaces and hyphens into underscores; null maps to "".
		return value == null ? "" : value.toLowerCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
	}
}
