package com.bridatro.accesscontrol.api.util.acs;

import com.bridatro.accesscontrol.api.ResourceDiscoveryService;
import com.bridatro.acs.api.ResourceService;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.api.value.query.AxisResourceQuery;
import com.bridatro.acs.api.value.query.CombinationResourceQuery;
import com.bridatro.acs.api.value.query.QueryAxis;

import java.net.URI;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Maps each requested Resource to its ancestor-or-self Resources from the ResourceService and
 * keeps each mapping until reset() is called.
 */
public class AcsLicensableResourceDiscoveryService implements ResourceDiscoveryService {

    private static final Logger LOG = Logger.getLogger(AcsLicensableResourceDiscoveryService.class);
    private ResourceService srv = null;
    /**
     * Keyed by the Resource exactly as the caller supplied it, so a later lookup hits only for an
     * equal Resource.
     */
    private Map<Resource, Set<Resource>> resources = new HashMap<Resource, Set<Resource>>();

    public void setResourceService(ResourceService srv) {
        LOG.log(Level.DEBUG, MessageFormat.format("setResourceService({0})", srv)); // NOI18N
        this.srv = srv;
    }

    public ResourceService getResourceService() {
        return srv;
    }

    /**
     * Cancels any previously-retrieved items such that their mappings will be recalculated.
     */
    @Override
    public void reset() {
        LOG.log(Level.DEBUG, "reset()"); // NOI18N
        resources.clear();
    }

    /**
     * Retrieves a map of each item to the set of its ancestors (including itself).
     * <p/>
     * Any item for which the mapping has previously been retrieved will not have the mapping recalculated unless
     * {@link #reset()} has been called after it was last resolved.<br />
     * The returned map contains all mappings resolved so far, not only those for the supplied items.<br />
     * <strong>Note</strong>: items given without a Resource identifier are looked up by URI, and only those in the
     * state {@link ResourceState#ENABLED} are resolved.
     *
     * @param res the <code>Resource</code>s for which resolution is desired
     * @return an unmodifiable <code>Map</code> of the resolved items to their related items. Non-null
     * @throws RemoteException if a remote error occurs
     */
    @Override
    public Map<Resource, Set<Resource>> getResources(Set<Resource> res) throws RemoteException {
        LOG.log(Level.DEBUG, MessageFormat.format("getResources({0})", res)); // NOI18N
        Set<URI> unidentified = new HashSet<URI>();
        Set<Resource> unresolved = new HashSet<Resource>();
        for (Resource r : res) {
            if (!isResolved(r)) {
                unresolved.add(r);
                if (r.getId() == null) {
                    unidentified.add(r.getURI());
                }
            }
        }
        if (!unresolved.isEmpty()) {
            Set<Resource> toResolve = new HashSet<Resource>(unresolved);
            // Resources known only by URI are replaced by the ENABLED Resources found for those URIs
            if (!unidentified.isEmpty()) {
                // Id-less originals are dropped here, so only the ENABLED Resources found for
                // their URIs get queried. An id-less Resource whose URI matches no ENABLED
                // Resource gets no entry in the map.
                Iterator<Resource> it = toResolve.iterator();
                while (it.hasNext()) {
                    if (unidentified.contains(it.next().getURI())) {
                        it.remove();
                    }
                }
                CombinationResourceQuery cq = new CombinationResourceQuery();
                cq.setResourceURIs(unidentified);
                cq.setStates(Collections.singleton(ResourceState.ENABLED));
                toResolve.addAll(srv.query(cq));
            }
            for (Resource r : toResolve) {
                AxisResourceQuery q = new AxisResourceQuery();
                q.setOriginResources(Collections.singleton(r));
                q.setAxis(QueryAxis.ancestorOrSelf);
                // Results are stored under the caller's original Resource, matched by id or URI,
                // so a URI-only request maps to the ancestors of the Resource found for it.
                Resource rr = getUnresolvedResource(unresolved, r);
                Set<Resource> related = new HashSet<Resource>(srv.query(q));
                // True only when an earlier pass of this loop already stored this original, for
                // example when two ENABLED Resources share its URI; their ancestor sets are then
                // merged rather than replaced.
                if (resources.containsKey(rr)) {
                    related.addAll(resources.get(rr));
                }
                resources.put(rr, Collections.unmodifiableSet(related));
            }
        }
        // A read-only view of the live cache, so later calls and reset() change what an earlier
        // caller sees.
        return Collections.unmodifiableMap(resources);
    }

    private boolean isResolved(Resource res) {
        return resources.containsKey(res);
    }

    private Resource getUnresolvedResource(Set<Resource> unresolved, Resource res) {
        String id = res.getId();
        URI u = res.getURI();
        for (Resource r : unresolved) {
            // && binds tighter than ||, so this matches on equal non-null ids or on equal non-null
            // URIs.
            if (id != null && id.equals(r.getId()) || u != null && u.equals(r.getURI())) {
                return r;
            }
        }
        return res; // shouldn't get here
    }

    /**
     * Retrieves the set of items which the specified item maps to. Any such items will include the
     * specified item. If no such items are found, an empty set is returned.
     *
     * @param res an item for which to resolve the set of items which it maps to
     * @return a set of <code>Resource</code>s to which the item maps; may be empty
     * @throws RemoteException if a remote error occurs
     */
    @Override
    public Set<Resource> getResources(Resource res) throws RemoteException {
        LOG.log(Level.DEBUG, MessageFormat.format("getResources({0})", res)); // NOI18N
        // Null when res had no id and no ENABLED Resource was found for its URI.
        Set<Resource> results = getResources(Collections.singleton(res)).get(res);
        if (results == null) {
            results = Collections.emptySet();
        }
        return results;
    }
}
