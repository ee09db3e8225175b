package com.bridatro.accesscontrol.api.util.metastore;

import com.bridatro.accesscontrol.api.LicencingPropertiesDiscoveryService;
import com.bridatro.accesscontrol.api.ResourceDiscoveryService;
import com.bridatro.accesscontrol.api.value.LicenceRuntimeException;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.rdf.cci.JcaResourceHelper;
import com.bridatro.rdf.cci.RdfStoreLensInteractionSpec;
import com.bridatro.rdf.cci.facet.ContentItem;
import com.bridatro.rdf.cci.facet.FacetSerializer;

import java.net.URI;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.MappedRecord;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Retrieves licensable resources and licence properties from the metastore.
 * <p>
 * The licensable resources are obtained via 
 * {@link ResourceDiscoveryService#getResources(Set)}.
 * </p>
 * <p>
 * The licence properties are obtained via calls to 
 * {@link LicencingPropertiesDiscoveryService#getProperties(java.net.URI)}. 
 * Licence property paths are sequences of rdf property types through the linked 
 * content graph.  Licence properties therefore must be discovered, and must be 
 * specified via 
 * {@link #setLicencePropertyMapping(java.util.Map) setLicencePropertyMapping}.
 * </p>
 */
public class MetastoreLicensableResourceDiscoveryService
	implements ResourceDiscoveryService, LicencingPropertiesDiscoveryService {

	
	private static final Logger LOG = Logger.getLogger(
		MetastoreLicensableResourceDiscoveryService.class);
	
	
	private static final URI DEFAULT_LENS_ID_LICENSABLE_PATH = 
		URI.create(
			"http://bridatro.metastore.ingenta.com/views/accesscontrol/licensableitems");
	private static final URI DEFAULT_LENS_ID_LICENCING_PROPERTIES = 
		URI.create(
			"http://bridatro.metastore.ingenta.com/views/accesscontrol/" +
			"licensingproperties");
	/**
	 * This is the content item property name under which rdf:type is held.
	 */
	private static final String RDF_TYPE = "rdf_type";

	
	private ConnectionFactory metastore = null;
	private URI lensId = DEFAULT_LENS_ID_LICENSABLE_PATH;

	// licensable resources keyed by requested resource
	private Map<Resource, Set<Resource>> resources = new HashMap<>();
	// licence properties keyed by consumer item id
	private Map<URI, Map<String, Object>> properties = new HashMap<>();
	// property item ids keyed by consumer item id
	private Map<URI, Set<URI>> propertyItemIds = new HashMap<>();
	// lens to determine the "property items" for a given consumer item
	// i.e. those items that contain the properties that we would like to merge
	// with the consumer item to produce evaluable properties
	// defaults to DEFAULT_LENS_ID_LICENSABLE_PATH, since that retrieves the 
	// resources, which are thus also the property items
	private URI			propertyItemsLensId = DEFAULT_LENS_ID_LICENSABLE_PATH;
	private URI			equivalentItemsLensId = null;
	private URI			propertiesLensId = DEFAULT_LENS_ID_LICENCING_PROPERTIES;
	// cache of content items, required to discover licensing properties
	// the content item graph is traversed when properties are obtained from it
	private Map<URI, ContentItem> contentItems = new HashMap<>();
	private Map<URI, Set<URI>> equivalentItems = new HashMap<>();
	private Map<URI, Set<URI>> containerItems = new HashMap<>();
	// used to avoid infinite recursion through the linked graph
	private Set<URI> visitedIds = new HashSet<>();
	// keys are licence property names, values are the names of the content item
	// properties that may contain them
	private Map<String, Set<String>> propertyMapping = new HashMap<>();

	
	public void setMetastoreConnectionFactory(ConnectionFactory f) { 
		LOG.log(Level.DEBUG, MessageFormat.format(
			"setMetastoreConnectionFactory({0})", f));
		this.metastore = f; 
	}
	public ConnectionFactory getMetastoreConnectionFactory() { 
		return this.metastore; 
	}

	public void setLicensablePropertyPathsQueryGenerator(
		LicensablePropertyPathsQueryGenerator gen) {
		
		LOG.log(Level.DEBUG, MessageFormat.format(
			"setLicensablePropertyPathsQueryGenerator({0})", gen));
	}
	
	/**
	 * Sets the lens to discover the licensable items for each resource.
	 * <p>
	 * The lens queries for the licensable items <em>associated</em> with
	 * the given resource.  ie the set of {@link Resource} objects that may
	 * be licensed through some agreement between a user and the resource owner.
	 * </p>
	 * <p>
	 * The lens will be invoked with the query parameter <em>item</em>, set to
	 * the resource's URI.
	 * </p>
	 * 
	 * @param lensId the licensable path lens id.
	 */
	public void setLensId(URI lensId) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"setLensId({0})", lensId));
		this.lensId = lensId; 
	}

	public void setPropertyItemsLensId(URI lensId) {
		LOG.log(Level.DEBUG, String.format("setPropertyItemsLensId(%s)", lensId));
		this.propertyItemsLensId = lensId;
	}
	
	/**
	 * The value is logged and ignored.
	 */
	public void setContainerContentItemPropertyNames(Set<String> names) {
		LOG.log(Level.WARN, String.format(
			"setContainerContentItemPropertyNames(%s) - does nothing", names));
	}
	/**
	 * This always returns an empty set.
	 */
	public Set<String> getContainerContentItemPropertyNames() {
		LOG.log(Level.WARN, "getContainerContentItemPropertyNames() - does nothing");
		return Collections.emptySet();
	}


	/**
	 * The value is logged and ignored.
	 */
	public void setEquivalentContentItemPropertyNames(Set<String> names) {
		LOG.log(Level.WARN, String.format(
			"setEquivalentContentItemPropertyNames(%s) - does nothing", names));
	}
	/**
	 * This always returns an empty set.
	 */
	public Set<String> getEquivalentContentItemPropertyNames() {
		LOG.log(Level.WARN, "getEquivalentContentItemPropertyNames() - does nothing");
		return Collections.emptySet();
	}

	/**
	 * Sets the licence evaluation mapping.
	 * <p>
	 * The mapping maps the names of properties used in the licence evaluation to
	 * the names of properties used to obtain licence properties.
	 * </p>
	 * <p>
	 * The names of the property names used by the licence property discovery are 
	 * used to obtain the values from the property items.
	 * </p>
	 * @param mapping licence evaluation property names mapped to licence 
	 * properties
	 */
	public void setLicencePropertyMapping(Map<String, Set<String>> mapping) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"setLicencePropertyMapping({0})", mapping));
		
		// The mapping and each value set are copied. Later changes to the caller's map or sets do
		// not affect this service.
		propertyMapping.clear();
		for (Map.Entry<String, Set<String>> en : mapping.entrySet()) {
			Set<String> values = new HashSet<>();
			values.addAll(en.getValue());
			propertyMapping.put(en.getKey(), values);
		}
	}
	
	
	/**
	 * Only per-discovery state is cleared. Fetched content items, visitedIds and the property
	 * mapping are kept.
	 */
	@Override
	public void reset() {
		LOG.log(Level.DEBUG, "reset()");
		
		resources.clear();
		propertyItemIds.clear();
		properties.clear();
		equivalentItems.clear();
		containerItems.clear();
	}
	
	@Override
	public Set<Resource> getResources(Resource res) throws RemoteException {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getResources({0})", res));
		
		// This returns the set for res alone, taken from the batch lookup.
		return getResources(Collections.singleton(res)).get(res);
	}

	@Override
	public Map<Resource, Set<Resource>> getResources(Set<Resource> res) 
		throws RemoteException {
		
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getResources({0})", res));
		
		Set<URI> itemIds = getUndiscoveredItemIds(res);
		if (itemIds.isEmpty()) {
			LOG.log(Level.DEBUG, "no undiscovered resources");
		} else {
			try {
				discoverResources(itemIds);
			} catch (LicenceRuntimeException e) {
				// a failed query leaves no placeholders, so the next call asks again
				resources.keySet().removeIf(r -> itemIds.contains(r.getURI()));
				throw e;
			}
		}
		
		Map<Resource, Set<Resource>> map = new HashMap<>();
		for (Resource r : res) {
			// Each entry is a read-only view of the cached set, not a copy.
			map.put(r, Collections.unmodifiableSet(resources.get(r)));
		}

		return Collections.unmodifiableMap(map);
	}



	private Set<URI> getUndiscoveredItemIds(Set<Resource> res) {
		Set<URI> itemIds = new HashSet<>();
		for (Resource r : res) {
			// A placeholder set is stored before any query, so each resource is queried at most
			// once until reset() or a failed query. This also covers a resource with no URI or no
			// results. It also keeps resources.get(r) non-null when building the result map.
			if (!resources.containsKey(r)) {
				resources.put(r, new HashSet<Resource>());
				URI u = r.getURI();
				if (u == null) {
					LOG.log(Level.WARN, MessageFormat.format(
						"resource {0} has no URI", r));
					continue;
				}
				itemIds.add(u);
			}
		}
		return itemIds;
	}

	private void discoverResources(Set<URI> itemIds) {
		if (LOG.isDebugEnabled()) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"discoverResources({0})", itemIds));
		}

		Connection conn = null;
		try {
			RecordFactory rf = metastore.getRecordFactory();
			conn = metastore.getConnection();
			
			populateLicensableResources(conn, rf, itemIds);
			
			populatePropertyResources(conn, rf, propertyItemsLensId, itemIds);
			// The equivalent-items lens is queried only when its id is non-null.
			if (equivalentItemsLensId != null) {
				populatePropertyResources(conn, rf, equivalentItemsLensId, itemIds);
			}
			
		} catch (ResourceException e) {
			LOG.log(Level.ERROR, "unable to obtain resources", e);
			throw new LicenceRuntimeException("unable to obtain resources", e);
		} catch (SQLException e) {
			LOG.log(Level.ERROR, "unable to obtain resources", e);
			throw new LicenceRuntimeException("unable to obtain resources", e);
		} finally {
			// Only the connection is opened here. The populate methods close their own
			// interactions and result sets.
			JcaResourceHelper.close(null, null, conn);
		}
	}

	private void populateLicensableResources(Connection conn, RecordFactory rf, 
		Set<URI> itemIds) throws ResourceException, SQLException {
		
		Interaction ix = null;
		ResultSet rs = null;
		try {
			ix = conn.createInteraction();

			RdfStoreLensInteractionSpec ixspec = new RdfStoreLensInteractionSpec();
			ixspec.setLensId(lensId);

			for (URI itemId : itemIds) {
				MappedRecord in = rf.createMappedRecord(lensId.toString());
				in.put("item", itemId);
				JcaResourceHelper.close(rs, null, null);
				rs = (ResultSet) ix.execute(ixspec, in);

				Set<URI> licensableItemIds = new HashSet<>();
				while (rs.next()) {
					Object uri = rs.getObject(1);
					// Only URI values are kept, and anything else is logged and dropped.
					if (uri instanceof URI) {
						licensableItemIds.add((URI) uri);
					} else {
						LOG.log(Level.WARN, String.format(
							"licensable resource query encountered an unexpected type: %s [%s]", 
							uri, 
							(uri == null ? null : uri.getClass().getName())
						));
					}
				}
				
				if (LOG.isDebugEnabled()) {
					LOG.log(Level.DEBUG, String.format(
						"for item %s, licensable items are %s", 
						itemId, 
						licensableItemIds));
				}
				
				// Results are matched back to requested resources by URI. Only the first entry
				// with an equal URI receives the licensable items.
				for (Map.Entry<Resource, Set<Resource>> en : resources.entrySet()) {
					if (itemId.equals(en.getKey().getURI())) {
						for (URI u : licensableItemIds) {
							Resource r = new Resource();
							r.setURI(u);
							en.getValue().add(r);
						}
						break;
					}
				}
			}
		} finally {
			JcaResourceHelper.close(rs, ix, null);
		}
	}
	
	private void populatePropertyResources(Connection conn, RecordFactory rf, 
		URI lensId, Set<URI> itemIds) 
		throws ResourceException, SQLException {
		
		Interaction ix = null;
		ResultSet rs = null;
		try {
			ix = conn.createInteraction();
			
			RdfStoreLensInteractionSpec ixspec = new RdfStoreLensInteractionSpec();
			ixspec.setLensId(lensId);

			for (URI itemId : itemIds) {
				MappedRecord in = rf.createMappedRecord(lensId.toString());
				in.put("item", itemId);
				JcaResourceHelper.close(rs, null, null);
				rs = (ResultSet) ix.execute(ixspec, in);

				// the item is always one of its own property items
				Set<URI> propertyItemIds = this.propertyItemIds.get(itemId);
				// Both the property-items lens and the equivalent-items lens add to the same
				// per-item set. The set is reused across calls.
				if (propertyItemIds == null) {
					propertyItemIds = new HashSet<>();
					this.propertyItemIds.put(itemId, propertyItemIds);
				}
				propertyItemIds.add(itemId);
				
				while (rs.next()) {
					Object uri = rs.getObject(1);
					// String results are converted to URIs. Any other value is cast directly.
					if (uri instanceof String) {
						uri = URI.create(uri.toString());
					}
					propertyItemIds.add((URI) uri);
				}
				
				if (LOG.isDebugEnabled()) {
					LOG.log(Level.DEBUG, String.format(
						"for item %s, licencing property items are %s",
						itemId, 
						propertyItemIds));
				}
			}
		} finally {
			JcaResourceHelper.close(rs, ix, null);
		}
	}
	
	@Override
	public Map<String, Object> getProperties(URI itemId) throws RemoteException {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getProperties({0})", itemId));

		// ensure properties to licensable item is known, to relate evaluable properties
		// back to the correct item.  the resources are persisted by this class, so
		// they will be processed when getLicencingProperties() is called, if this item
		// is not amongst them
		if (!propertyItemIds.containsKey(itemId)) {
			Resource res = new Resource();
			res.setURI(itemId);
			this.getResources(res);
		}
		
		return getLicencingProperties().get(itemId);
	}

	// this method discovers <em>all</em> licence properties for <em>all</em> resources 
	// obtained by previous calls to #getResources.
	private Map<URI, Map<String, Object>> getLicencingProperties() throws RemoteException { 
		LOG.log(Level.DEBUG, "getLicencingProperties()");
		
		
		// This collects the property item ids of every consumer item that has no properties yet.
		// Properties are then computed and stored per property item id, which includes the
		// consumer itself.
		Set<URI> itemIds = new HashSet<>();
		for (Map.Entry<URI, Set<URI>> en : propertyItemIds.entrySet()) {
			if (!properties.containsKey(en.getKey())) {
				for (URI u : en.getValue()) {
					itemIds.add(u);
				}
			}
		}
		
		if (itemIds.isEmpty()) {
			LOG.log(Level.DEBUG, "all properties have already been retrieved");
		} else {

			Connection conn = null;
			Interaction ix = null;
			MappedRecord r = null;
			try {
				RecordFactory rf = metastore.getRecordFactory();
				conn = metastore.getConnection();
		
				ix = conn.createInteraction();
		
				RdfStoreLensInteractionSpec ixspec = new RdfStoreLensInteractionSpec();
				ixspec.setLensId(propertiesLensId);
				// The facet serializer returns a record keyed by item id whose value is a
				// ContentItem.
				ixspec.setSerializerId(FacetSerializer.SERIALIZER_ID);
		
		
				for (URI itemId : itemIds) {
					MappedRecord in = rf.createMappedRecord(propertiesLensId.toString());
					in.put("item", itemId);
					r = (MappedRecord) ix.execute(ixspec, in);
					ContentItem i = (ContentItem) r.get(itemId);
					// An item the lens did not return gets no content item. All its mapped
					// properties then come out null.
					if (i != null) {
						contentItems.put(itemId, i);
					}
				}
			} catch (ResourceException e) {
				LOG.log(Level.ERROR, "unable to obtain licencing properties", e);
				throw new LicenceRuntimeException(
					"unable to obtain licencing properties", e);
			} finally {
				JcaResourceHelper.close(null, ix, conn);
			}

		
			// at this point all the content is available locally - the evaluable
			// properties can be identified, using container items to wire them
			// up to the resources
		
			constructRelatedItemMaps();
		
			for (URI itemId : itemIds) {
				Map<String, Object> itemProperties = new HashMap<>();
				for (String name : propertyMapping.keySet()) {
					itemProperties.put(name, getProperty(itemId, name));
				}
				properties.put(itemId, Collections.unmodifiableMap(itemProperties));
			}
		}
		
		// This is a read-only view over all cached properties, not just the items handled in this
		// call.
		return Collections.unmodifiableMap(properties);
	}

	private void constructRelatedItemMaps() {
		for (ContentItem item : contentItems.values()) {
			Set<URI> containerItemIds = propertyItemIds.get(item.getId());
			if (containerItemIds != null) {
				constructRelatedItems(item, containerItemIds, containerItems);
			}
		}
	}
	
	private void constructRelatedItems(ContentItem item, Set<URI> propertyItemIds, 
		Map<URI, Set<URI>> relatedItems) {
		
		Set<URI> itemIds = new HashSet<>();
		URI id = item.getId();
		Map<String, Object> properties = item.getProperties();
		LOG.log(Level.DEBUG, String.format(
			"looking for items %s in %s - %s", 
			propertyItemIds, item.getId(), properties));
		for (Map.Entry<String, Object> en : properties.entrySet()) {
			Object value = en.getValue();
			if (value instanceof ContentItem) {
				ContentItem i = (ContentItem) value;
				// An item is linked to a property value only when that value is a ContentItem
				// among the item's own property items.
				if (propertyItemIds.contains(i.getId())) {
					addRelatedItem(id, en.getKey(), itemIds, value);
				}
			}
		}
		// Links from repeated calls are merged into the existing set rather than replacing it.
		if (!itemIds.isEmpty()) {
			Set<URI> related = relatedItems.get(id);
			if (related == null) {
				relatedItems.put(id, itemIds);
			} else {
				related.addAll(itemIds);
			}
		}
	}
	
	private Object getProperty(URI itemId, String name) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getProperty({0},{1})", itemId, name));
		
		Set<String> contentItemPropertyNames = propertyMapping.get(name);
		
		// Any licence property name not in the mapping is rejected with a runtime exception.
		if (contentItemPropertyNames == null) {
			throw new LicenceRuntimeException(MessageFormat.format(
				"no content item property names for {0}", name));
		}
		
		Set<Object> values = new HashSet<>();
		ContentItem item = contentItems.get(itemId); 
		
		if (item != null) {
			for (String propertyName : contentItemPropertyNames) {
				// Each mapped name starts a fresh traversal. Otherwise items reached while
				// resolving an earlier name would be skipped as already visited.
				visitedIds.clear();
				Object v = getContentProperty(item, propertyName);
				
				if (v != null) {
					values.add(v);
				}
			}
		}

		// Distinct values from all mapped property names are pooled. Exactly one distinct value is
		// returned, and none or a disagreement gives null. For example, "a" giving 1 and "b"
		// giving 1 returns 1, but 1 and 2 returns null.
		return values.size() == 1 ? values.iterator().next() : null;
	}

	private void addRelatedItem(URI itemId, String propertyName, Set<URI> itemIds, 
		Object value) {
		
		if (value instanceof ContentItem) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"adding property {0} value {1}", propertyName, ((ContentItem) value).getId()));
			itemIds.add(((ContentItem) value).getId());
		} else if (value instanceof Collection) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"adding property {0} collection", propertyName));
			// Collections are flattened recursively, so nested collections of content items are
			// also added.
			for (Object element : ((Collection) value)) {
				addRelatedItem(itemId, propertyName, itemIds, element);
			}
		} else if (value != null) {
			LOG.log(Level.WARN, MessageFormat.format(
				"unexpected related property {0} of {1}: {2}", propertyName, itemId, value));
		}
	}

	private Object getContentProperty(ContentItem item, String propertyName) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getContentProperty({0},{1})", item.getId(), propertyName));
		
		// The item is marked before equivalent and container items are searched, so a cycle back
		// to it ends in addContentPropertyFromItem.
		visitedIds.add(item.getId());
		Object value = item.getProperties().get(propertyName);
		if (value != null) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"obtained {0} value from item {1}: {2}", propertyName, item.getId(), value));
		
		// getting the rdf:type from a different item makes no sense
		} else if (RDF_TYPE.equals(propertyName)) {
			LOG.log(Level.WARN, MessageFormat.format(
				"property {0} is null on item {1}, but cannot be drawn from another item",
				propertyName, item.getId()));
		
		} else {
			value = getEquivalentContentProperty(item, propertyName);
			
			// if no equivalent content then try the container
			// nb a single item may be in more than one collection
			// for this reason, getContainerContentProperty() checks all the collections
			// for their properties.  if they agree on the value then that value is used
			if (value == null) {
				value = getContainerContentProperty(item, propertyName);
			}
		}
		
		return value;
	}

	private Object getEquivalentContentProperty(ContentItem item, String propertyName) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getEquivalentContentProperty({0},{1})", item.getId(), propertyName));
		
		Set<URI> eq = equivalentItems.get(item.getId());
		LOG.log(Level.DEBUG, MessageFormat.format("equivalent content: {0}", eq));
		return getContentPropertyFromItems(eq, propertyName);
	}

	private Object getContainerContentProperty(ContentItem item, String propertyName) {
		LOG.log(Level.DEBUG, MessageFormat.format(
			"getContainerContentProperty({0},{1})", item.getId(), propertyName));
		
		Set<URI> parents = containerItems.get(item.getId());
		LOG.log(Level.DEBUG, MessageFormat.format("container content: {0}", parents));
		return getContentPropertyFromItems(parents, propertyName);
	}

	private Object getContentPropertyFromItems(Set<URI> itemIds, String propertyName) {
		
		if (LOG.isDebugEnabled()) {
			LOG.log(Level.DEBUG, String.format(
				"getContentPropertyFromItems(%s,%s)", itemIds, propertyName));
		}
		
		// A null set means no related items were recorded for this item.
		if (itemIds == null) {
			return null;
		}

		Set<Object> values = new HashSet<>();
		for (URI id : itemIds) {
			ContentItem item = contentItems.get(id);
			addContentPropertyFromItem(item, values, propertyName);
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"found values: {0}", values));
		}

		// The same agreement rule applies across related items. If containers give {X, X} the
		// result is X, if they give {X, Y} it is null, and if none has the property it is null.
		return values.size() == 1 ? values.iterator().next() : null;
	}

	private void addContentPropertyFromItem(ContentItem item, Collection<Object> values, 
		String propertyName) {
		
		LOG.log(Level.DEBUG, MessageFormat.format(
			"addContentPropertyFromItem({0},{1},{2})", 
			(item == null ? "null" : item.getId()), values, propertyName));
		
		// Related ids whose content was never fetched have no entry in contentItems and are
		// skipped.
		if (item == null) {
			LOG.log(Level.INFO, "skipping null item");
			return;
		}
		String itemId = item.getId().toString();
		// This check stops recursion through cyclic container or equivalence links, and stops
		// repeat visits within one lookup.
		if (visitedIds.contains(item.getId())) {
			LOG.log(Level.DEBUG, MessageFormat.format(
				"skipping already visited item {0}", itemId));
			return;
		}
		
		Object v = getContentProperty(item, propertyName);
		if (v != null) {
			values.add(v);
		}
	}
}
