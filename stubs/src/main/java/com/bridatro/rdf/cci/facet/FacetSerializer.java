package com.bridatro.rdf.cci.facet;

/**
 * Stand-in for the metastore client's facet serializer, which is outside code: a lens interaction
 * with this serializer id answers with the item's ContentItem rather than a result set.
 */
public final class FacetSerializer {

	public static final String SERIALIZER_ID = "facet";

	private FacetSerializer() {
	}
}
