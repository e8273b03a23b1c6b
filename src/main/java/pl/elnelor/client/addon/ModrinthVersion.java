/*
 * Holds one version and its download; displayName shows the version number when the name is blank.
 */
package pl.elnelor.client.addon;

public record ModrinthVersion(
	String id,
	String name,
	String versionNumber,
	String versionType,
	String datePublished,
	ModrinthDownload download
) {
	public String displayName() {
		return this.name.isBlank() ? this.versionNumber : this.name;
	}
}
