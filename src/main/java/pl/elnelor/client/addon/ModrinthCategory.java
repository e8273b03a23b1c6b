/*
 * Lists the search categories offered for filtering, each pairing the value sent in a Modrinth
 * categories facet with a translation key for its label. ModrinthApiClient.search adds a facet
 * from apiValue only when hasFacet() is true for the chosen constant.
 */
package pl.elnelor.client.addon;

public enum ModrinthCategory implements ModrinthFacetCategory {
	/**
	 * The only constant whose apiValue is empty, so a facet built from it would read just
	 * "categories:".
	 */
	ALL("", "elnelor.modrinth.category.all"),
	OPTIMIZATION("optimization", "elnelor.modrinth.category.optimization"),
	UTILITY("utility", "elnelor.modrinth.category.utility"),
	TECHNOLOGY("technology", "elnelor.modrinth.category.technology"),
	ADVENTURE("adventure", "elnelor.modrinth.category.adventure"),
	CURSED("cursed", "elnelor.modrinth.category.cursed"),
	GAME_MECHANICS("game-mechanics", "elnelor.modrinth.category.game_mechanics"),
	WORLDGEN("worldgen", "elnelor.modrinth.category.worldgen"),
	MOBS("mobs", "elnelor.modrinth.category.mobs"),
	EQUIPMENT("equipment", "elnelor.modrinth.category.equipment"),
	DECORATION("decoration", "elnelor.modrinth.category.decoration"),
	STORAGE("storage", "elnelor.modrinth.category.storage"),
	MAGIC("magic", "elnelor.modrinth.category.magic"),
	SOCIAL("social", "elnelor.modrinth.category.social"),
	TRANSPORTATION("transportation", "elnelor.modrinth.category.transportation"),
	LIBRARY("library", "elnelor.modrinth.category.library"),
	FOOD("food", "elnelor.modrinth.category.food"),
	ECONOMY("economy", "elnelor.modrinth.category.economy"),
	MANAGEMENT("management", "elnelor.modrinth.category.management"),
	MINIGAME("minigame", "elnelor.modrinth.category.minigame");

	/**
	 * Sent verbatim after "categories:" in the search facet, so it must match the API's category
	 * slug, e.g. "game-mechanics" for GAME_MECHANICS.
	 */
	private final String apiValue;
	private final String translationKey;

	ModrinthCategory(String apiValue, String translationKey) {
		this.apiValue = apiValue;
		this.translationKey = translationKey;
	}

	@Override
	public String apiValue() {
		return this.apiValue;
	}

	@Override
	public String translationKey() {
		return this.translationKey;
	}
}
