package com.bridatro.rdf.cci.facet;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the metastore client's content item, which is outside code: an item's URI and its
 * properties, where a property that refers to another item holds that item as a ContentItem. Two
 * content items with the same URI are equal.
 */
public class ContentItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private final URI id;
	private final Map<String, Object> properties;

	public ContentItem(URI id, Map<String, Object> properties) {
		this.id = id;
		this.properties = Collections.unmodifiableMap(properties);
	}

	public URI getId() {
		return id;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof ContentItem) && id.equals(((ContentItem) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "ContentItem[" + id + "]";
	}
}
