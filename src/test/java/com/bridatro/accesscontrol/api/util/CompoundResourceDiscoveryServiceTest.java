/*
 * Checks the compound discovery service wired by the example user access service, which chains its
 * delegates to turn resources named only by URI into the ACS resources of the item and its
 * ancestors.
 */
package com.bridatro.accesscontrol.api.util;

import static com.bridatro.acs.AcsValues.resource;
import static com.bridatro.example.LicenceExample.ARTICLE;
import static com.bridatro.example.LicenceExample.JOURNAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridatro.accesscontrol.api.ResourceDiscoveryService;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.example.LicenceExample;
import com.bridatro.rdf.memory.InMemoryMetastore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CompoundResourceDiscoveryServiceTest {

    private final ResourceDiscoveryService discovery = discovery();

    /** Metastore, then ACS discovery, over the example's catalogue. */
    private static ResourceDiscoveryService discovery() {
        InMemoryAcs acs = new InMemoryAcs();
        InMemoryMetastore metastore = new InMemoryMetastore();
        LicenceExample.catalogue(acs, metastore);
        return LicenceExample.userAccessService(acs, metastore).getResourceDiscoveryService();
    }

    @Test
    void delegatesAreChainedAndTheCallersResourcesStayKeys() throws Exception {
        // Caller resources carry no ACS id, only a URI; one URI is in the catalogue and one is
        // not.
        Resource article = resource(null, ARTICLE.toString(), ResourceState.ENABLED);
        Resource unknown = resource(null, "http://example.org/unknown", ResourceState.ENABLED);
        Map<Resource, Set<Resource>> map = discovery.getResources(new HashSet<Resource>(Arrays.asList(article, unknown)));
        // Both of the caller's resources stay keys, the unknown one with an empty set rather than
        // being dropped, and the single-resource call returns the same set as the map entry.
        assertEquals(new HashSet<Resource>(Arrays.asList(article, unknown)), map.keySet());
        assertEquals(Collections.emptySet(), map.get(unknown));
        Set<String> ids = new HashSet<String>();
        for (Resource r : map.get(article)) {
            ids.add(r.getId());
        }
        assertEquals(new HashSet<String>(Arrays.asList("R-article", "R-issue", "R-journal")), ids);
        assertEquals(map.get(article), discovery.getResources(article));
    }

    @Test
    void aSingleResourceGetsOnlyItsOwnResources() throws Exception {
        // The article gets the article, issue and journal resources, while the journal, at the
        // top, gets only its own.
        assertEquals(3, discovery.getResources(resource(null, ARTICLE.toString(), ResourceState.ENABLED)).size());
        Set<Resource> journal = discovery.getResources(resource(null, JOURNAL.toString(), ResourceState.ENABLED));
        assertEquals(1, journal.size());
        assertEquals("R-journal", journal.iterator().next().getId());
    }

    @Test
    void noDelegatesIsAnError() {
        // A compound service with no delegates refuses even reset with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new CompoundResourceDiscoveryService().reset());
    }
}
