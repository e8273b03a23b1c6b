/*
 * Installs a Modrinth project, plus the extra files its download plan adds, into the game's mods
 * or resourcepacks folder once the player approves. The consent screen builds an offer from the
 * resolved file list, and approval runs downloadApproved, which installs each file on a background
 * thread. Per-project progress and the last error live in two shared maps keyed by project id,
 * which status and error read.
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import pl.elnelor.client.gui.DownloadConsentScreen;

public final class ModrinthInstaller {
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(8))
		.followRedirects(HttpClient.Redirect.NORMAL)
		.build();
	/**
	 * Holds only projects touched since start; a missing entry means NOT_INSTALLED, even if the
	 * files already sit on disk.
	 */
	private static final Map<String, AddonStatus> STATUSES = new ConcurrentHashMap<>();
	/**
	 * Cleared when a new download is approved and set only on failure; otherwise error gives its
	 * default.
	 */
	private static final Map<String, String> ERRORS = new ConcurrentHashMap<>();

	private ModrinthInstaller() {
	}

	public static AddonStatus status(ModrinthProject project) {
		return STATUSES.getOrDefault(project.projectId(), AddonStatus.NOT_INSTALLED);
	}

	public static String error(ModrinthProject project) {
		return ERRORS.getOrDefault(project.projectId(), "");
	}

	public static void download(ModrinthProject project) {
		request(project, () -> ModrinthApiClient.resolveDownload(project));
	}

	public static void download(ModrinthProject project, ModrinthDownload download) {
		request(project, () -> CompletableFuture.completedFuture(download));
	}

	private static void request(ModrinthProject project, Supplier<CompletableFuture<ModrinthDownload>> root) {
		// Nothing is fetched until the consent screen runs the supplier. The root lookup,
		// dependency resolution and file list all happen inside it, and files are written only if
		// the offer's callback runs.
		DownloadConsentScreen.request(
			class_2561.method_43471("elnelor.download.title"),
			() -> root.get()
				.thenCompose(file -> ModrinthDownloadPlan.resolve(file, project.isResourcePack(), ModrinthInstaller::resolveDependency))
				.thenApply(files -> new DownloadConsentScreen.Offer(details(project, files), () -> downloadApproved(project, files)))
		);
	}

	private static CompletableFuture<ModrinthDownload> resolveDependency(ModrinthDownload.Dependency dependency) {
		return dependency.versionId() != null
			? ModrinthApiClient.resolveVersion(dependency.versionId())
			: ModrinthApiClient.resolveDownload(dependency.projectId());
	}

	private static List<class_2561> details(ModrinthProject project, List<ModrinthDownload> files) {
		List<class_2561> details = new ArrayList<>();
		details.add(class_2561.method_43470(project.title()));
		for (ModrinthDownload file : files) {
			details.add(class_2561.method_43469(
				"elnelor.download.legacy",
				safeFileName(file),
				targetFolder(project).getFileName().toString(),
				file.downloadUrl()
			));
		}
		details.add(class_2561.method_43471(project.isResourcePack()
			? "elnelor.download.pack_notice"
			: "elnelor.download.mod_notice"));
		return details;
	}

	private static void downloadApproved(ModrinthProject project, List<ModrinthDownload> files) {
		String id = project.projectId();
		ERRORS.remove(id);
		STATUSES.put(id, AddonStatus.DOWNLOADING);
		CompletableFuture.runAsync(() -> {
			try {
				Path targetFolder = targetFolder(project);
				Files.createDirectories(targetFolder);
				boolean written = false;
				for (ModrinthDownload file : files) {
					// The |= operator always evaluates install, so every file is tried; written
					// ends true if at least one file was newly written.
					written |= install(id, targetFolder, file);
				}
				// For example, a mod whose files all exist already ends INSTALLED. A resource pack
				// with one new file ends DOWNLOADED, and a mod with one new file ends
				// RESTART_REQUIRED.
				STATUSES.put(id, !written ? AddonStatus.INSTALLED
					: project.isResourcePack() ? AddonStatus.DOWNLOADED : AddonStatus.RESTART_REQUIRED);
			} catch (IOException | InterruptedException | RuntimeException exception) {
				// A failure stops the loop, and files already moved into place stay there. The
				// interrupt flag is restored so the running thread still sees it.
				if (exception instanceof InterruptedException) {
					Thread.currentThread().interrupt();
				}
				ERRORS.put(id, exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage());
				STATUSES.put(id, AddonStatus.ERROR);
			}
		});
	}

	private static boolean install(String id, Path targetFolder, ModrinthDownload file) throws IOException, InterruptedException {
		String safeFileName = safeFileName(file);
		Path target = targetFolder.resolve(safeFileName);
		// An existing file with that name counts as installed and is never downloaded again or
		// checked.
		if (Files.exists(target)) {
			return false;
		}

		STATUSES.put(id, AddonStatus.DOWNLOADING);
		// Downloading to a .tmp file beside the target keeps a partial or rejected file from ever
		// appearing under the real name.
		Path tmp = targetFolder.resolve(safeFileName + ".tmp");
		HttpRequest request = HttpRequest.newBuilder(URI.create(file.downloadUrl()))
			.timeout(Duration.ofSeconds(20))
			.GET()
			.build();
		HttpResponse<Path> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofFile(tmp));
		if (response.statusCode() < 200 || response.statusCode() >= 300) {
			Files.deleteIfExists(tmp);
			throw new IOException("Download of " + safeFileName + " returned HTTP " + response.statusCode());
		}

		STATUSES.put(id, AddonStatus.VERIFYING);
		if (Files.size(tmp) != file.size()) {
			Files.deleteIfExists(tmp);
			throw new IOException("Size of " + safeFileName + " does not match");
		}
		// HexFormat gives lowercase hex, so the comparison ignores case in case the expected hash
		// is uppercase.
		if (!sha512(tmp).equalsIgnoreCase(file.sha512())) {
			Files.deleteIfExists(tmp);
			throw new IOException("SHA-512 of " + safeFileName + " does not match");
		}

		// If the file system cannot move atomically, Files.move throws an IOException, and the
		// project ends in ERROR.
		Files.move(tmp, target, StandardCopyOption.ATOMIC_MOVE);
		return true;
	}

	private static String sha512(Path path) throws IOException {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(path)));
		} catch (NoSuchAlgorithmException exception) {
			throw new IllegalStateException(exception);
		}
	}

	private static Path targetFolder(ModrinthProject project) {
		return FabricLoader.getInstance().getGameDir().resolve(project.isResourcePack() ? "resourcepacks" : "mods");
	}

	private static String safeFileName(ModrinthDownload file) {
		// Replaces each of \ / : * ? " < > | with an underscore; for example, "a/b:c.jar" becomes
		// "a_b_c.jar".
		return file.fileName().replaceAll("[\\\\/:*?\"<>|]", "_");
	}
}
