/*
 * Holds one catalog entry as read from JSON; isMod and isResourcePack compare type ignoring case,
 * so a null type makes both false.
 */
package pl.elnelor.client.addon;

public record AddonEntry(
	String id,
	String name,
	String type,
	String category,
	String description,
	String source,
	String modrinthSlug,
	String downloadUrl,
	String targetFolder,
	boolean requiresRestart,
	boolean requiresManualActivation
) {
	public boolean isMod() {
		return "mod".equalsIgnoreCase(this.type);
	}

	public boolean isResourcePack() {
		return "resourcepack".equalsIgnoreCase(this.type);
	}
}
