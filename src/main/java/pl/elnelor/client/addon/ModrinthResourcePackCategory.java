/*
 * Lists the resource-pack filters for Modrinth searches, each pairing the value sent to the API
 * with the translation key for its label. Constants keep the order shown, which is also their
 * ordinal and values() order.
 */
package pl.elnelor.client.addon;

public enum ModrinthResourcePackCategory implements ModrinthFacetCategory {
	/**
	 * ALL is the only constant with an empty API value.
	 */
	ALL("", "elnelor.modrinth.pack_category.all"),
	COMBAT("combat", "elnelor.modrinth.pack_category.combat"),
	CURSED("cursed", "elnelor.modrinth.pack_category.cursed"),
	DECORATION("decoration", "elnelor.modrinth.pack_category.decoration"),
	MODDED("modded", "elnelor.modrinth.pack_category.modded"),
	REALISTIC("realistic", "elnelor.modrinth.pack_category.realistic"),
	SIMPLISTIC("simplistic", "elnelor.modrinth.pack_category.simplistic"),
	THEMED("themed", "elnelor.modrinth.pack_category.themed"),
	TWEAKS("tweaks", "elnelor.modrinth.pack_category.tweaks"),
	UTILITY("utility", "elnelor.modrinth.pack_category.utility"),
	/**
	 * API values use hyphens where translation keys use underscores, for example "vanilla-like"
	 * against vanilla_like, so one cannot be derived from the other.
	 */
	VANILLA_LIKE("vanilla-like", "elnelor.modrinth.pack_category.vanilla_like"),
	AUDIO("audio", "elnelor.modrinth.pack_category.audio"),
	BLOCKS("blocks", "elnelor.modrinth.pack_category.blocks"),
	CORE_SHADERS("core-shaders", "elnelor.modrinth.pack_category.core_shaders"),
	ENTITIES("entities", "elnelor.modrinth.pack_category.entities"),
	ENVIRONMENT("environment", "elnelor.modrinth.pack_category.environment"),
	EQUIPMENT("equipment", "elnelor.modrinth.pack_category.equipment"),
	FONTS("fonts", "elnelor.modrinth.pack_category.fonts"),
	GUI("gui", "elnelor.modrinth.pack_category.gui"),
	ITEMS("items", "elnelor.modrinth.pack_category.items"),
	LOCALE("locale", "elnelor.modrinth.pack_category.locale"),
	MODELS("models", "elnelor.modrinth.pack_category.models"),
	/**
	 * The resolution values are not uniform: the smallest ends in "-", the largest ends in "+",
	 * and the rest are plain, such as "16x".
	 */
	RES_8X("8x-", "elnelor.modrinth.pack_category.res_8x"),
	RES_16X("16x", "elnelor.modrinth.pack_category.res_16x"),
	RES_32X("32x", "elnelor.modrinth.pack_category.res_32x"),
	RES_48X("48x", "elnelor.modrinth.pack_category.res_48x"),
	RES_64X("64x", "elnelor.modrinth.pack_category.res_64x"),
	RES_128X("128x", "elnelor.modrinth.pack_category.res_128x"),
	RES_256X("256x", "elnelor.modrinth.pack_category.res_256x"),
	RES_512X("512x+", "elnelor.modrinth.pack_category.res_512x");

	/**
	 * Both fields are fixed per constant and returned unchanged by the interface methods below.
	 */
	private final String apiValue;
	private final String translationKey;

	ModrinthResourcePackCategory(String apiValue, String translationKey) {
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
