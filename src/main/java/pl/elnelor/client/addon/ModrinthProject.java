/*
 * Holds one Modrinth search result as plain data; isResourcePack ignores case, so "ResourcePack"
 * counts too.
 */
package pl.elnelor.client.addon;

import java.util.List;

public record ModrinthProject(
	String projectId,
	String projectType,
	String slug,
	String title,
	String description,
	String author,
	String iconUrl,
	long downloads,
	long follows,
	List<String> displayCategories
) {
	public boolean isResourcePack() {
		return "resourcepack".equalsIgnoreCase(this.projectType);
	}

	public String categoryLabel() {
		return String.join(", ", this.displayCategories);
	}
}
