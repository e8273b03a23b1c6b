/*
 * Describes one downloadable file; the compact constructor turns a null dependency list into an
 * empty one and otherwise stores an unmodifiable copy.
 */
package pl.elnelor.client.addon;

import java.util.List;

public record ModrinthDownload(
	String projectId,
	String versionId,
	String fileName,
	String downloadUrl,
	long size,
	String sha512,
	List<Dependency> dependencies
) {
	public record Dependency(String projectId, String versionId) {
	}

	public ModrinthDownload {
		dependencies = dependencies == null ? List.of() : List.copyOf(dependencies);
	}
}
