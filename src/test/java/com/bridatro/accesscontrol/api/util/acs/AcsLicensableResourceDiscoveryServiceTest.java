/*
 * Checks ACS discovery of licensable resources over a journal, issue and article chain, where a
 * disabled resource shares the article's URI. A resource with no id and no state is resolved by
 * URI, and each input maps to its matching enabled resource plus all its ancestors.
 */
package com.bridatro.accesscontrol.api.util.acs;

import static com.bridatro.acs.AcsValues.resource;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.memory.InMemoryAcs;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AcsLicensableResourceDiscoveryServiceTest {

    private static final Resource JOURNAL = resource("R-j", "urn:j", ResourceState.ENABLED);
    private static final Resource ISSUE = resource("R-i", "urn:i", ResourceState.ENABLED);
    private static final Resource ARTICLE = resource("R-a", "urn:a", ResourceState.ENABLED);
    /**
     * Carries only the article's URI, with neither id nor state.
     */
    private static final Resource BY_URI = resource(null, "urn:a", null);

    private final InMemoryAcs acs = new InMemoryAcs();
    private final AcsLicensableResourceDiscoveryService discovery = new AcsLicensableResourceDiscoveryService();

    @BeforeEach
    void setUp() {
        acs.addResource(JOURNAL, null);
        acs.addResource(ISSUE, "R-j");
        acs.addResource(ARTICLE, "R-i");
        // Disabled resource with the article's URI, which lookups by that URI must pass over.
        acs.addResource(resource("R-old", "urn:a", ResourceState.DISABLED), "R-i");
        discovery.setResourceService(acs);
    }

    private static Set<Resource> set(Resource... resources) {
        Set<Resource> set = new HashSet<Resource>();
        Collections.addAll(set, resources);
        return set;
    }

    @Test
    void aUriIsResolvedToTheEnabledResourceAndItsAncestors() throws Exception {
        // The issue, given with its id, maps to itself and the journal.
        Map<Resource, Set<Resource>> map = discovery.getResources(set(BY_URI, ISSUE));
        assertEquals(set(ARTICLE, ISSUE, JOURNAL), map.get(BY_URI));
        assertEquals(set(ISSUE, JOURNAL), map.get(ISSUE));
    }

    @Test
    void anUnknownUriMapsToNothing() throws Exception {
        Resource unknown = resource(null, "urn:none", null);
        // Unlike the compound service, this one leaves an unknown URI out of the map, while the
        // single-resource call returns an empty set.
        assertFalse(discovery.getResources(set(unknown)).containsKey(unknown));
        assertTrue(discovery.getResources(unknown).isEmpty());
    }

    @Test
    void mappingsAreKeptUntilReset() throws Exception {
        discovery.getResources(BY_URI);
        Resource another = resource("R-a2", "urn:a", ResourceState.ENABLED);
        // A second enabled resource with the same URI and no parent goes unseen until reset clears
        // the kept mappings.
        acs.addResource(another, null);
        assertEquals(set(ARTICLE, ISSUE, JOURNAL), discovery.getResources(BY_URI));
        discovery.reset();
        assertEquals(set(ARTICLE, ISSUE, JOURNAL, another), discovery.getResources(BY_URI));
    }
}
