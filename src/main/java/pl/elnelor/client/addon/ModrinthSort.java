/*
 * Lists the sort orders for Modrinth searches with their API values and label keys; next cycles
 * through them in declaration order.
 */
package pl.elnelor.client.addon;

public enum ModrinthSort {
	RELEVANCE("relevance", "elnelor.modrinth.sort.relevance"),
	DOWNLOADS("downloads", "elnelor.modrinth.sort.downloads"),
	FOLLOWS("follows", "elnelor.modrinth.sort.follows"),
	NEWEST("newest", "elnelor.modrinth.sort.newest"),
	UPDATED("updated", "elnelor.modrinth.sort.updated");

	private final String apiValue;
	private final String translationKey;

	ModrinthSort(String apiValue, String translationKey) {
		this.apiValue = apiValue;
		this.translationKey = translationKey;
	}

	public String apiValue() {
		return this.apiValue;
	}

	public String translationKey() {
		return this.translationKey;
	}

	public ModrinthSort next() {
		ModrinthSort[] values = values();
		// Wraps around: UPDATED has ordinal 4, and (4 + 1) % 5 = 0, so it returns RELEVANCE.
		return values[(this.ordinal() + 1) % values.length];
	}
}
