package com.bridatro.rdf.memory;

import com.bridatro.rdf.cci.RdfStoreLensInteractionSpec;
import com.bridatro.rdf.cci.facet.ContentItem;
import com.bridatro.rdf.cci.facet.FacetSerializer;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.IndexedRecord;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.cci.ResourceWarning;
import javax.resource.cci.ResultSet;
import javax.resource.cci.ResultSetInfo;

/**
 * Stand-in for the metastore, the RDF store reached through JCA, which is outside code. It keeps
 * items (a URI with named properties, each value a literal, the URI of another item, or a
 * collection of these) and lenses (a lens id with the property names it follows) in memory, and
 * answers lens interactions whose input record holds the item's URI under "item":
 * <ul>
 * <li>without a serializer id, a result set of the item and every item reached from it along the
 * lens's properties, one URI a row in column 1;</li>
 * <li>with {@link FacetSerializer#SERIALIZER_ID}, a record mapping the item's URI to its
 * ContentItem, or no entry for an item it does not hold.</li>
 * </ul>
 */
public class InMemoryMetastore implements ConnectionFactory, RecordFactory {

	private static final long serialVersionUID = 1L;

	private final Map<URI, Map<String, Object>> items = new HashMap<URI, Map<String, Object>>();
	private final Map<URI, Set<String>> lenses = new HashMap<URI, Set<String>>();
	private Reference reference;

	/** Adds an item with its properties. */
	public void addItem(URI id, Map<String, Object> properties) {
		items.put(id, properties);
	}

	/** Adds a lens that follows the named properties. */
	public void addLens(URI lensId, Set<String> propertyNames) {
		lenses.put(lensId, propertyNames);
	}

	private Record execute(RdfStoreLensInteractionSpec spec, URI item) throws ResourceException {
		if (FacetSerializer.SERIALIZER_ID.equals(spec.getSerializerId())) {
			MappedRecord r = createMappedRecord(spec.getLensId().toString());
			Map<String, Object> properties = items.get(item);
			if (properties != null) {
				r.put(item, contentItem(item, properties));
			}
			return r;
		}
		Set<String> path = lenses.get(spec.getLensId());
		if (path == null) {
			throw new ResourceException("no lens " + spec.getLensId());
		}
		Set<URI> reached = new LinkedHashSet<URI>(Collections.singleton(item));
		Deque<URI> todo = new ArrayDeque<URI>(reached);
		while (!todo.isEmpty()) {
			Map<String, Object> properties = items.getOrDefault(todo.pop(), Collections.emptyMap());
			for (String name : path) {
				for (URI u : references(properties.get(name))) {
					if (reached.add(u)) {
						todo.add(u);
					}
				}
			}
		}
		return rows(new ArrayList<URI>(reached));
	}

	private static Collection<URI> references(Object value) {
		Collection<URI> uris = new ArrayList<URI>();
		if (value instanceof URI) {
			uris.add((URI) value);
		} else if (value instanceof Collection) {
			for (Object o : (Collection<?>) value) {
				uris.addAll(references(o));
			}
		}
		return uris;
	}

	private static ContentItem contentItem(URI id, Map<String, Object> properties) {
		Map<String, Object> facet = new HashMap<String, Object>();
		for (Map.Entry<String, Object> en : properties.entrySet()) {
			facet.put(en.getKey(), facetValue(en.getValue()));
		}
		return new ContentItem(id, facet);
	}

	private static Object facetValue(Object value) {
		if (value instanceof URI) {
			return new ContentItem((URI) value, Collections.<String, Object>emptyMap());
		}
		if (value instanceof Collection) {
			List<Object> values = new ArrayList<Object>();
			for (Object o : (Collection<?>) value) {
				values.add(facetValue(o));
			}
			return values;
		}
		return value;
	}

	/** A forward-only result set of one column. */
	private static ResultSet rows(List<URI> rows) {
		int[] cursor = {-1};
		return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class<?>[] {ResultSet.class},
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "next":
						return ++cursor[0] < rows.size();
					case "getObject":
						if (!Integer.valueOf(1).equals(args[0])) {
							throw new SQLException("no column " + args[0]);
						}
						return rows.get(cursor[0]);
					case "close":
						return null;
					case "toString":
						return "ResultSet" + rows;
					default:
						throw new SQLException("not supported: " + method.getName());
					}
				});
	}

	@Override
	public Connection getConnection() {
		return new MetastoreConnection();
	}

	@Override
	public Connection getConnection(ConnectionSpec spec) {
		return getConnection();
	}

	@Override
	public RecordFactory getRecordFactory() {
		return this;
	}

	@Override
	public ResourceAdapterMetaData getMetaData() throws ResourceException {
		throw new NotSupportedException("no metadata");
	}

	@Override
	public void setReference(Reference reference) {
		this.reference = reference;
	}

	@Override
	public Reference getReference() {
		return reference;
	}

	@Override
	public MappedRecord createMappedRecord(String name) {
		MapRecord r = new MapRecord();
		r.setRecordName(name);
		return r;
	}

	@Override
	public IndexedRecord createIndexedRecord(String name) throws ResourceException {
		throw new NotSupportedException("no indexed records");
	}

	/** A mapped record over a HashMap. */
	@SuppressWarnings("rawtypes")
	private static class MapRecord extends HashMap implements MappedRecord {

		private static final long serialVersionUID = 1L;

		private String name;
		private String description;

		@Override
		public String getRecordName() {
			return name;
		}

		@Override
		public void setRecordName(String name) {
			this.name = name;
		}

		@Override
		public String getRecordShortDescription() {
			return description;
		}

		@Override
		public void setRecordShortDescription(String description) {
			this.description = description;
		}
	}

	/** A connection that is its own interaction: neither holds state to release. */
	private class MetastoreConnection implements Connection, Interaction {

		@Override
		public Interaction createInteraction() {
			return this;
		}

		@Override
		public Connection getConnection() {
			return this;
		}

		@Override
		public Record execute(InteractionSpec spec, Record in) throws ResourceException {
			return InMemoryMetastore.this.execute((RdfStoreLensInteractionSpec) spec, (URI) ((MappedRecord) in).get("item"));
		}

		@Override
		public boolean execute(InteractionSpec spec, Record in, Record out) throws ResourceException {
			throw new NotSupportedException("no output records");
		}

		@Override
		public LocalTransaction getLocalTransaction() throws ResourceException {
			throw new NotSupportedException("no transactions");
		}

		@Override
		public ConnectionMetaData getMetaData() throws ResourceException {
			throw new NotSupportedException("no metadata");
		}

		@Override
		public ResultSetInfo getResultSetInfo() throws ResourceException {
			throw new NotSupportedException("no result set info");
		}

		@Override
		public ResourceWarning getWarnings() {
			return null;
		}

		@Override
		public void clearWarnings() {
		}

		@Override
		public void close() {
		}
	}
}
