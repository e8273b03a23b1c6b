package pl.elnelor.client.addon;

/** Category that can be used as a Modrinth search facet. */
public interface ModrinthFacetCategory {
	String apiValue();
	String translationKey();

	default boolean hasFacet() {
		return !apiValue().isBlank();
	}
}
