package com.bridatro.accesscontrol.api;

import com.bridatro.accesscontrol.api.util.filter.LicenceFilter;
import com.bridatro.accesscontrol.api.util.filter.LicenceFilterFactory;
import com.bridatro.accesscontrol.api.value.LicenceRuntimeException;
import com.bridatro.acs.api.LicenceService;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.api.value.query.CombinationLicenceQuery;
import com.bridatro.acs.api.value.query.LicenceQuery;
import com.bridatro.licencing.LicenceType;
import com.bridatro.user.AuthenticatedSubject;

import java.net.URI;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * <code>UserAccessService</code> examines and provides access to a user's
 * <code>Licence</code>s. It provides a top-level API by which Licence
 * information can be provided to clients, caching licensable resources,
 * licencing properties and licences per item.
 */
public class UserAccessService {
	public static final String DEFAULT_BEAN_NAME = "accesscontrol.userAccessService";

	/**
	 * Key for one cached licence lookup. A null licence type stands for all types and is used when
	 * no types are configured.
	 */
	private static class CacheKey {
		
		private URI itemId = null; 
		private String identityId = null;
		private LicenceType licenceType = null;
		
		/**
		 * Item id and identity id are required; only the licence type may be null.
		 */
		private CacheKey(URI itemId, String identityId, LicenceType licenceType) {
			if (itemId != null && identityId != null) {
				this.itemId = itemId;
				this.identityId = identityId;
				this.licenceType = licenceType;
			} else {
				throw new NullPointerException("null key values are not allowed");
			}
		}
		
		public boolean equals(Object o) {
			// Exact class match, so an instance of a subclass is never equal.
			if (o != null && o.getClass() == CacheKey.class) {
				CacheKey other = (CacheKey) o;
				return itemId.equals(other.itemId) && identityId.equals(other.identityId) && equals(licenceType,other.licenceType);
			}
			
			return false;
		}
		
		/**
		 * Null-safe comparison in which two nulls are equal.
		 */
		private boolean equals(Object o1, Object o2) {
			if (o1 == null && o2 == null) {
				return true;
			} else if (o1 == null || o2 == null) {
				return false;
			} else {
				return o1.equals(o2);
			}
		}
		
		/**
		 * Agrees with equals: the same three fields, with a null type adding 0.
		 */
		public int hashCode() {
			int h = 17;
			
			h = (h*31) + itemId.hashCode();
			h = (h*31) + identityId.hashCode();
			h = (h*31) + (licenceType == null ? 0 : licenceType.hashCode());
			
			return h;
		}
		
		private URI getItemId() {
			return itemId;
		}
		
		private String getIdentityId() {
			return identityId;
		}
		
		private LicenceType getLicenceType() {
			return licenceType;
		}
		
	}

	private static final Logger LOG = Logger.getLogger(UserAccessService.class);

	private Set<URI> itemIds = new HashSet<URI>();
	private AuthenticatedSubject subject = null;
	private Set<String> identityIds = new HashSet<String>();
	private Locale locale = null;
	private Set<LicenceType> licenceTypes = new HashSet<LicenceType>();
	private ResourceDiscoveryService resourceFinder = null;
	private LicencingPropertiesDiscoveryService propFinder = null;
	private LicenceService lsrv = null;

	private Map<URI,Set<Resource>> licensableResources = new HashMap<URI,Set<Resource>>(); // ITEM_ID -> SET<LICENSABLE RESOURCE>
	private Map<URI,Map<String,Object>> licencingProperties = new HashMap<URI,Map<String,Object>>(); // ITEM_ID -> LICENCING PROPERTIES (NAME,VALUE)
	/**
	 * Any entry, even an empty set, marks that key as already queried, so it is not asked for
	 * again until reset.
	 */
	private Map<CacheKey,Set<Licence>> licences = new HashMap<CacheKey,Set<Licence>>(); // (ITEM_ID,IDENTITY_ID,LICENCE_TYPE) -> SET<LICENCE>
	/**
	 * Holds a copy, so later changes to the caller's set have no effect here.
	 */
	private Set<LicenceFilterFactory> filterFactories = new HashSet<LicenceFilterFactory>();
	/**
	 * Grows across all items and calls, and reset does not clear it.
	 */
	private Set<Licence> rejected = new HashSet<Licence>();
	
	public void setResourceDiscoveryService(ResourceDiscoveryService f) {
		LOG.log(Level.DEBUG,MessageFormat.format("setResourceDiscoveryService({0})", f));
		this.resourceFinder = f;
	}

	public ResourceDiscoveryService getResourceDiscoveryService() {
		return resourceFinder;
	}
	
	public void setLicencingPropertiesDiscoveryService(LicencingPropertiesDiscoveryService f) {
		LOG.log(Level.DEBUG,MessageFormat.format("setLicencingPropertiesDiscoveryService({0})", f));
		this.propFinder = f;
	}

	public LicencingPropertiesDiscoveryService getLicencingPropertiesDiscoveryService() {
		return propFinder;
	}
	
	public void setLicenceService(LicenceService srv) {
		LOG.log(Level.DEBUG,MessageFormat.format("setLicenceService({0})", srv));
		this.lsrv = srv;
	}

	public LicenceService getLicenceService() {
		return lsrv;
	}
	
	/**
	 * Replaces the current factories; null leaves none.
	 */
	public void setLicenceFilterFactories(Set<LicenceFilterFactory> factories) {
		LOG.log(Level.DEBUG,MessageFormat.format("setLicenceFilterFactories({0})", factories));
		filterFactories.clear();
		if (factories != null) {
			filterFactories.addAll(factories);
		}
	}

	public Set<LicenceFilterFactory> getLicenceFilterFactories() {
		return filterFactories;
	}
	
	/**
	 * Replaces the item set. Cached data for earlier items stays until reset.
	 */
	public void setItemIds(Set<URI> uris) {
		LOG.log(Level.DEBUG,MessageFormat.format("setItemIds({0})", uris));
		itemIds.clear();
		itemIds.addAll(uris);
	}
	
	/** 
	 * Returns an unmodifiable set of the item id values contained by this
	 * <code>UserAccessService</code>.
	 * @return set of item id values.
	 */
	public Set<URI> getItemIds() {
		return Collections.unmodifiableSet(itemIds);
	}
	
	/**
	 * Sets the user identities 
	 * @param ids the set of identities.
	 */
	public void setIdentityIds(Set<String> ids) {
		LOG.log(Level.DEBUG,MessageFormat.format("setIdentityIds({0})", ids));
		identityIds.clear();
		identityIds.addAll(ids);
	}
	
	public Set<String> getIdentityIds() {
		return Collections.unmodifiableSet(identityIds);
	}
	
	/**
	 * Sets the locale in use by the user that this <code>UserAccessService</code>
	 * is concerned with.
	 * @param loc <code>Locale</code> for the user of this <code>UserAccessService</code>.
	 */
	public void setLocale(Locale loc) {
		LOG.log(Level.DEBUG,MessageFormat.format("setLocale({0})", loc));
		this.locale = loc;
	}
	
	public void setSubject(AuthenticatedSubject subj) {
		LOG.log(Level.DEBUG,MessageFormat.format("setSubject({0})", subj));
		this.subject = subj;
	}
	
	/**
	 * Sets the licence types to respect. If this method is not called, either
	 * because the set is not populated or is <code>null</code>, then this
	 * <code>UserAccessService</code> interprets all types as the set of licences
	 * to respect.
	 * @param types the set of licence types.
	 */
	public void setLicenceTypes(Set<LicenceType> types) {
		// Null and empty both mean all types. Cache keys then use a null type, so changing this
		// setting later does not reuse keys built under the other setting.
		LOG.log(Level.DEBUG,MessageFormat.format("setLicenceTypes({0})", types));
		licenceTypes.clear();
		if (types != null) {
			licenceTypes.addAll(types);
		}
	}
	
	public Set<LicenceType> getLicenceTypes() {
		return Collections.unmodifiableSet(licenceTypes);
	}
	
	/**
	 * Convenience method that delegates directly to <code>getAvailableLicences</code>,
	 * but fetches only for the item passed to this method.
	 * @param itemURI item to get licences for.
	 * @return set of available licences for the item.
	 */
	public Set<Licence> getAvailableLicences(URI itemURI) {
		// Replaces the item ids with just this one, which later calls will also see.
		setItemIds(Collections.singleton(itemURI));
		Set<Licence> licences = getAvailableLicences().get(itemURI);
		if (licences == null) {
			licences = Collections.emptySet();
		}
		return licences;
	}
	
	/**
	 * Reset this <code>UserAccessService</code> by clearing all cached
	 * information, so that it is fetched again on the next request.
	 */
	public void reset() {
		// The rejected set is left as it is. A failed resource finder reset is only logged.
		licences.clear();
		licensableResources.clear();
		licencingProperties.clear();
		try {
			resourceFinder.reset();
		} catch(RemoteException e) {
			LOG.log(Level.ERROR,"unable to reset ResourceDiscoveryService",e);
		}
	}
	
	/**
	 * Obtain the set of available <code>Licence</code>s for each item contained
	 * in this <code>UserAccessService</code>.
	 */
	public Map<URI,Set<Licence>> getAvailableLicences() {
		// RemoteException from the lookup is rethrown as LicenceRuntimeException.
		LOG.log(Level.DEBUG,"getAvailableLicences()");
		
		Map<URI,Set<Licence>> allLicences = null;
		
		try {
			allLicences = getLicences();
		} catch(RemoteException e) {
			LOG.log(Level.ERROR,"unable to get licences",e);
			throw new LicenceRuntimeException("unable to get licences",e);
		}
		
		return allLicences;
	}
	
	// get the set of resources that are 'licensable'
	private Map<URI, Set<Resource>> getLicensableResources() throws RemoteException {
		LOG.log(Level.DEBUG,"getLicensableResources()");
		
		Set<Resource> res = new HashSet<Resource>();
		// Only items not yet in the cache are sent. An item missing from the reply stays uncached
		// and is asked for again on the next call.
		for (URI u : getItemIds()) {
			if (!licensableResources.containsKey(u)) {
				Resource r = new Resource();
				r.setURI(u);
				r.setState(ResourceState.ENABLED);
				res.add(r); 
			}
		}

		if (res.isEmpty()) {
			LOG.log(Level.DEBUG,"all licensable resources already discovered");
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.log(Level.DEBUG,MessageFormat.format("discover licensable resources for {0}",res));
			}
			Map<Resource,Set<Resource>> licensable = resourceFinder.getResources(res);
			for (Map.Entry<Resource,Set<Resource>> en : licensable.entrySet()) {
				licensableResources.put(en.getKey().getURI(), en.getValue());
			}
		}
		
		// Returns the whole cache, including items from earlier setItemIds calls, so getLicences
		// covers those as well.
		return Collections.unmodifiableMap(licensableResources);
	}
	
	/**
	 * Records the key as part of this request. An unseen key is marked for querying and gets an
	 * empty set now, so it counts as discovered from then on, unless the query fails.
	 */
	private void checkForUndiscoveredLicences(URI itemId, String identityId, LicenceType type, Set<CacheKey> applicable, Set<CacheKey> undiscovered, Set<Resource> relatedResources, Map<URI,Set<String>> relatedResIds, Set<String> undiscoveredResIds) {
		CacheKey key = constructLicenceCacheKey(itemId,identityId,type);
		applicable.add(key);
		if (!licences.containsKey(key)) {
			undiscovered.add(key);
			licences.put(key,new HashSet<Licence>());
			
			// Each item's resource ids are collected once per call, even when there are several
			// identities or types.
			if (!relatedResIds.containsKey(itemId)) {
				Set<String> relatedIds = new HashSet<String>();
				relatedResIds.put(itemId, relatedIds);
				for (Resource r : relatedResources) {
					String id = r.getId();
					
					relatedIds.add(id);
					undiscoveredResIds.add(id);
				}
			}
		}
	}
	
	/**
	 * For example, with no types configured, (item, "id1", SUBSCRIPTION) becomes (item, "id1",
	 * null), so one key covers all types.
	 */
	private CacheKey constructLicenceCacheKey(URI itemId, String identityId, LicenceType licenceType) {
		LicenceType t = licenceType;
		
		if (getLicenceTypes().isEmpty()) {
			t = null;
		}
		
		return new CacheKey(itemId,identityId,t);
	}
	
	private LicenceQuery constructLicenceQuery(Set<CacheKey> undiscovered, Set<String> resourceIds) {
		Set<String> identityIds = new HashSet<String>();
		Set<String> licenceTypes = new HashSet<String>();
		for (CacheKey k : undiscovered) {
			identityIds.add(k.getIdentityId());
			
			LicenceType t = k.getLicenceType();
			if (t != null) {
				licenceTypes.add(t.toString());
			}
		}

		CombinationLicenceQuery query = new CombinationLicenceQuery();
		// Validity is checked against the current time, so results depend on when the first query
		// ran.
		query.setDate(new Date());
		// Asks for all configured identities, not only the identities of undiscovered keys.
		query.setIdentityIds(getIdentityIds());
		query.setResourceIds(resourceIds);
		query.setStates(Collections.singleton(LicenceState.ENABLED));
		query.setTypes(licenceTypes);
		
		return query;
	}
	
	// read licences from acs
	private Map<URI,Set<Licence>> getLicences() throws RemoteException {
		LOG.log(Level.DEBUG,"getLicences()");
	
		// determine what set of Licences is required to be read
		Map<URI,Set<String>> relatedResIds = new HashMap<URI,Set<String>>();
		Set<CacheKey> applicable = new HashSet<CacheKey>();
		Set<CacheKey> undiscovered = new HashSet<CacheKey>();
		Set<String> undiscoveredResIds = new HashSet<String>();
		
		Map<URI,Set<Resource>> resources = getLicensableResources(); // <item id,Set<resource>>
		Set<LicenceType> types = getLicenceTypes();
		
		for(Map.Entry<URI,Set<Resource>> en : resources.entrySet()) {
			URI itemId = en.getKey();
			
			for (String i : getIdentityIds()) {
				
				if (types.isEmpty()) {
					checkForUndiscoveredLicences(itemId, i, null, applicable, undiscovered, en.getValue(), relatedResIds, undiscoveredResIds);
				} else {
					for (LicenceType t : types) {
						checkForUndiscoveredLicences(itemId, i, t, applicable, undiscovered, en.getValue(), relatedResIds, undiscoveredResIds);
					}
				}
			}
		}

		// Undiscovered keys with no resource ids keep their empty sets and are not queried again.
		if (undiscovered.isEmpty()) {
			LOG.log(Level.DEBUG,"licences have already been read for all requested resources");
		} else if (!undiscoveredResIds.isEmpty()) {
			// a query is only sent when there are resources to ask for
			LicenceQuery query = constructLicenceQuery(undiscovered,undiscoveredResIds);
			
			Set<Licence> acsLicences;
			try {
				acsLicences = lsrv.query(query);
			} catch (RemoteException e) {
				// nothing was read, so these keys are asked for again on the next call
				licences.keySet().removeAll(undiscovered);
				throw e;
			}
			
			// configure the filters
			for (LicenceFilterFactory ff : filterFactories) {
				ff.setLicences(acsLicences);
				ff.setLocale(locale);
				ff.setSubject(subject);
			}
			
			for (Licence lic : acsLicences) {
				String resId = lic.getResourceId();
				
				// 	check that this licence applies to this request
				for (Map.Entry<URI,Set<String>> en : relatedResIds.entrySet()) {
					if (en.getValue().contains(resId)) {
						CacheKey key = constructLicenceCacheKey(en.getKey(), lic.getIdentityId(), LicenceType.valueOf(lic.getType()));
						
						// filter the licences
						if (filter(key.getItemId(),lic,acsLicences)) {
							Set<Licence> valid = licences.get(key);
							valid.add(lic);
						}
					}
				}
			}
		}

		Map<URI,Set<Licence>> map = new HashMap<URI,Set<Licence>>();
		
		// Merges all identities and types into one set per item.
		for (CacheKey k : applicable) {
			URI itemId = k.getItemId();
			Set<Licence> v = map.get(itemId);
			if (v == null) {
				v = new HashSet<Licence>();
				map.put(itemId,v);
			}
			
			Set<Licence> lic = licences.get(k);
			v.addAll(lic);
		}

		
		// The result is read-only at both levels.
		return createUnmodifiableMap(map);
	}
	
	private <K,V> Map<K,Set<V>> createUnmodifiableMap(Map<K,Set<V>> in) {
		Map<K,Set<V>> out = new HashMap<K,Set<V>>();
		for (Map.Entry<K,Set<V>> en : in.entrySet()) {
			out.put(en.getKey(), Collections.unmodifiableSet(en.getValue()));
		}
		return Collections.unmodifiableMap(out);
	}
	
	/**
	 * A licence is kept only if every factory's filter allows it; a null filter allows. The first
	 * denial records the licence as rejected and stops the checks.
	 */
	private boolean filter(URI itemId, Licence lic, Set<Licence> licences) throws RemoteException {
		if (LOG.isDebugEnabled()) {
			LOG.log(Level.DEBUG,MessageFormat.format("filter({0},{1})",itemId,lic));
		}
		
		// Loads and caches properties for all current item ids and for this item, then picks this
		// item's map.
		Map<String,Object> contentAttributes = getLicencingProperties(itemId);
		boolean b = true;
		
		for (LicenceFilterFactory ff : filterFactories) {
			LicenceFilter f = ff.getFilter(lic, itemId);
			
			if(LOG.isDebugEnabled()) {
				LOG.log(Level.DEBUG,MessageFormat.format("licencing properties={0}; checking filter {1}",contentAttributes,f));
			}
			
			b = f == null || f.allow(contentAttributes);
			if (!b) {
				LOG.log(Level.DEBUG,MessageFormat.format("rejecting licence: {0}",lic));
				rejected.add(lic);
				break;
			}
		}
		
		return b;
	}
	
	/**
	 * Reads only the cache and never triggers a query. It covers every identity and type cached
	 * for the item.
	 */
	public Set<Licence> getValidLicences(URI itemId) {
		Set<Licence> lic = new HashSet<Licence>();
		for (Map.Entry<CacheKey,Set<Licence>> en : licences.entrySet()) {
			if (en.getKey().getItemId().equals(itemId)) {
				lic.addAll(en.getValue());
			}
		}
		return Collections.unmodifiableSet(lic);
	}
	
	public Set<Licence> getRejectedLicences(URI itemId) {
		//TODO implement access by ItemId
		return Collections.unmodifiableSet(rejected);
	}
	
	private Map<String,Object> getLicencingProperties(URI itemId) throws RemoteException {
		// An item from an earlier setItemIds call may be filtered too, so its properties are fetched
		// here when they are not cached yet.
		if (!getLicencingProperties().containsKey(itemId)) {
			licencingProperties.put(itemId, propFinder.getProperties(itemId));
		}
		return licencingProperties.get(itemId);
	}

	/**
	 * Fetches only current item ids that are not cached yet. Results are kept until reset.
	 */
	private Map<URI,Map<String,Object>> getLicencingProperties() throws RemoteException {
		LOG.log(Level.DEBUG,"getLicencingProperties()");

		for (URI id : itemIds) {
			if (!licencingProperties.containsKey(id)) {
				licencingProperties.put(id, propFinder.getProperties(id));
			}
		}
		return Collections.unmodifiableMap(licencingProperties);
	}

	/**
	 * May trigger discovery for uncached items. Returns the URIs of the item's licensable
	 * resources, or none for an item that is neither among the item ids nor cached.
	 */
	public Set<String> getLicensableURIs(URI itemId) {
		Set<String> ids = new HashSet<String>();
		
		try {
			Set<Resource> res = getLicensableResources().get(itemId);
			if (res != null) {
				for (Resource r : res) {
					ids.add(r.getURI().toString());
				}
			}
		} catch(RemoteException e) {
			LOG.log(Level.ERROR,"unable to obtain licensable resources",e);
			throw new LicenceRuntimeException("unable to obtain licensable resources",e);
		}
		
		return Collections.unmodifiableSet(ids);
	}
	
	/**
	 * itemId must parse as a URI; URI.create throws IllegalArgumentException otherwise. An item
	 * that is neither among the item ids nor cached has no resource ids.
	 */
	public Set<String> getLicensableResourceIds(String itemId) {
		LOG.log(Level.DEBUG,MessageFormat.format("getLicensableResourceIds({0})",itemId));
		
		Set<String> ids = new HashSet<String>();
		
		try {
			// the cache is keyed by URI
			Set<Resource> res = getLicensableResources().get(URI.create(itemId));
			if (res != null) {
				for (Resource r : res) {
					ids.add(r.getId());
				}
			}
		} catch(RemoteException e) {
			LOG.log(Level.ERROR,"unable to obtain licensable resources",e);
			throw new LicenceRuntimeException("unable to obtain licensable resources",e);
		}
		
		return Collections.unmodifiableSet(ids);
	}
	
}
