/*
 * Builds the ordered list of files to download for a root file by walking required dependencies
 * depth-first, resolving each through the caller's resolver one after another and appending a file
 * only after its dependencies, so the root comes last. Projects are deduplicated by project id,
 * and resource packs skip the walk and return only the root.
 */
package pl.elnelor.client.addon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

/**
 * Depth-first dependency planner. Required mod dependencies are listed before
 * the file that needs them.
 */
final class ModrinthDownloadPlan {
	static CompletableFuture<List<ModrinthDownload>> resolve(
		ModrinthDownload root,
		boolean resourcePack,
		Function<ModrinthDownload.Dependency, CompletableFuture<ModrinthDownload>> resolver
	) {
		List<ModrinthDownload> files = new ArrayList<>();
		return visit(root, resourcePack, resolver, new HashSet<>(), files)
			.thenApply(ignored -> List.copyOf(files));
	}

	private static CompletableFuture<Void> visit(
		ModrinthDownload file,
		boolean resourcePack,
		Function<ModrinthDownload.Dependency, CompletableFuture<ModrinthDownload>> resolver,
		Set<String> visited,
		List<ModrinthDownload> files
	) {
		// An already planned project is skipped without being added again; its dependency entry
		// was still resolved before this check.
		if (!visited.add(file.projectId())) {
			return CompletableFuture.completedFuture(null);
		}
		// The root counts, so the 33rd distinct project fails the whole plan.
		if (visited.size() > 32) {
			return CompletableFuture.failedFuture(new IllegalStateException("Too many required dependencies"));
		}

		CompletableFuture<Void> chain = CompletableFuture.completedFuture(null);
		if (!resourcePack) {
			for (ModrinthDownload.Dependency dependency : file.dependencies()) {
				if (dependency.projectId() == null && dependency.versionId() == null) {
					continue;
				}
				chain = chain
					.thenCompose(ignored -> resolver.apply(dependency))
					.thenCompose(resolved -> visit(resolved, false, resolver, visited, files));
			}
		}

		return chain.thenRun(() -> files.add(file));
	}
}
