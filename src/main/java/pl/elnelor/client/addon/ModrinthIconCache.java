/*
 * Loads each Modrinth project's icon once in the background and turns it into a client texture.
 * getOrRequest starts the pipeline on first use per project id and afterwards only reads the
 * stored future. The pipeline downloads the bytes, decodes them into an image, queues texture
 * registration on the client thread through execute, and completes with the identifier and the
 * image size.
 */
package pl.elnelor.client.addon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class ModrinthIconCache {
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(8))
		.followRedirects(HttpClient.Redirect.NORMAL)
		.build();
	/**
	 * Keyed by project id. A future that ends in null, whether from a missing URL, a non-2xx
	 * status or any other failure, stays here, so that project is never requested again.
	 */
	private static final Map<String, CompletableFuture<IconTexture>> ICONS = new ConcurrentHashMap<>();

	private ModrinthIconCache() {
	}

	public record IconTexture(class_2960 identifier, int width, int height) {
	}

	public static IconTexture getOrRequest(ModrinthProject project) {
		// getNow(null) never blocks: callers get null while the icon is loading, and the texture
		// once it has been registered.
		return ICONS.computeIfAbsent(project.projectId(), id -> request(project)).getNow(null);
	}

	private static CompletableFuture<IconTexture> request(ModrinthProject project) {
		String iconUrl = project.iconUrl();
		if (iconUrl == null || iconUrl.isBlank()) {
			return CompletableFuture.completedFuture(null);
		}

		return CompletableFuture.completedFuture(iconUrl)
			.thenCompose(url -> HTTP_CLIENT.sendAsync(
				HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(15)).GET().build(),
				HttpResponse.BodyHandlers.ofByteArray()
			))
			.thenApply(response -> {
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					throw new IllegalStateException("Icon returned HTTP " + response.statusCode());
				}
				try {
					return class_1011.method_4309(new ByteArrayInputStream(response.body()));
				} catch (IOException exception) {
					throw new UncheckedIOException(exception);
				}
			})
			.thenCompose(image -> {
				CompletableFuture<IconTexture> registered = new CompletableFuture<>();
				class_310 client = class_310.method_1551();
				client.execute(() -> {
					// The project id is hex-encoded so that any characters fit an identifier path;
					// for example, id "AB" gives "modrinth_icon/4142".
					class_2960 identifier = class_2960.method_60655("elnelor",
						"modrinth_icon/" + HexFormat.of().formatHex(project.projectId().getBytes(StandardCharsets.UTF_8)));
					client.method_1531().method_4616(identifier, new class_1043(identifier::toString, image));
					registered.complete(new IconTexture(identifier, image.method_4307(), image.method_4323()));
				});
				return registered;
			})
			.exceptionally(throwable -> null);
	}
}
