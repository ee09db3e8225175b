/*
 * Runs the metastore discovery service against the in-memory journal, issue and article catalogue.
 * Resources come from the default lens, or from the one that was set, and each answer is cached
 * per resource until reset. A lens the metastore does not know makes getResources throw
 * LicenceRuntimeException. Licence properties are read under their mapped metastore names, first
 * from the item itself and else from its containers, and a value is kept only when those
 * containers agree.
 */
package com.bridatro.accesscontrol.api.util.metastore;

import static com.bridatro.example.LicenceExample.ARTICLE;
import static com.bridatro.example.LicenceExample.ISSUE;
import static com.bridatro.example.LicenceExample.JOURNAL;
import static com.bridatro.example.LicenceExample.LICENSABLE_LENS;
import static com.bridatro.example.LicenceExample.item;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridatro.accesscontrol.api.value.LicenceRuntimeException;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.example.LicenceExample;
import com.bridatro.rdf.memory.InMemoryMetastore;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MetastoreLicensableResourceDiscoveryServiceTest {

    /**
     * A second container, which is absent from the catalogue until a test adds it.
     */
    private static final URI SERIES = URI.create("http://example.org/series");

    private final InMemoryMetastore metastore = new InMemoryMetastore();
    private final MetastoreLicensableResourceDiscoveryService service = new MetastoreLicensableResourceDiscoveryService();

    @BeforeEach
    void setUp() {
        // JUnit makes a new test instance per method, so each test starts from a freshly filled
        // store; the ACS here is built only because catalogue needs one.
        LicenceExample.catalogue(new InMemoryAcs(), metastore);
        service.setMetastoreConnectionFactory(metastore);
        // Keys are licence property names and values are the metastore names read for them. For
        // example, "volume" is read from volumeName, which only the issue carries.
        Map<String, Set<String>> mapping = new HashMap<String, Set<String>>();
        mapping.put("publicationDate", Collections.singleton("publicationDate"));
        mapping.put("volume", Collections.singleton("volumeName"));
        service.setLicencePropertyMapping(mapping);
    }

    /**
     * The service is asked by URI alone; no id or state is set.
     */
    private static Resource resource(URI uri) {
        Resource r = new Resource();
        r.setURI(uri);
        return r;
    }

    private static Set<Resource> resources(URI... uris) {
        Set<Resource> set = new HashSet<Resource>();
        for (URI u : uris) {
            set.add(resource(u));
        }
        return set;
    }

    @Test
    void licensableItemsComeFromTheDefaultLensOrTheOneSet() throws Exception {
        // The default lens follows isPartOf, so the article reaches the issue and then the
        // journal, and the article itself is in the result.
        assertEquals(resources(ARTICLE, ISSUE, JOURNAL), service.getResources(resource(ARTICLE)));
        URI own = URI.create("urn:lens:self");
        // A lens with nothing to follow replaces the default once set, so only the resource asked
        // about comes back.
        metastore.addLens(own, Collections.<String>emptySet());
        service.setLensId(own);
        assertEquals(resources(ISSUE), service.getResources(resource(ISSUE)));
    }

    @Test
    void eachResourceIsAskedForOnceUntilReset() throws Exception {
        // This first call caches the issue's answer {issue, journal}. The second container added
        // next stays unseen until reset clears that cache.
        service.getResources(resource(ISSUE));
        metastore.addItem(ISSUE, item("isPartOf", Arrays.asList(JOURNAL, SERIES)));
        assertEquals(resources(ISSUE, JOURNAL), service.getResources(resource(ISSUE)));
        service.reset();
        assertEquals(resources(ISSUE, JOURNAL, SERIES), service.getResources(resource(ISSUE)));
    }

    @Test
    void anUnknownLensFails() {
        service.setLensId(URI.create("urn:lens:none"));
        // The failure comes from getResources, not from setLensId, so the lens is looked up only
        // when a query runs.
        assertThrows(LicenceRuntimeException.class, () -> service.getResources(resource(ARTICLE)));
    }

    @Test
    void propertiesComeFromTheItemElseFromItsContainers() throws Exception {
        // publicationDate is on the article itself. volume is not, so it comes from the issue's
        // volumeName, "12". The journal has no container with volumeName, so its volume is null.
        Map<String, Object> properties = service.getProperties(ARTICLE);
        assertEquals("2021-06-15", properties.get("publicationDate"));
        assertEquals("12", properties.get("volume"));
        assertNull(service.getProperties(JOURNAL).get("volume"));
    }

    @Test
    void containersThatDisagreeGiveNoValue() throws Exception {
        // The default lens is redefined to follow two properties, so the replaced article has two
        // containers. The issue says volume 12 and the series says 7, so volume is dropped. Only
        // the series has a publicationDate, so its 2020-01-01 is kept.
        metastore.addLens(LICENSABLE_LENS, new HashSet<String>(Arrays.asList("isPartOf", "inSeries")));
        metastore.addItem(ARTICLE, item("isPartOf", ISSUE, "inSeries", SERIES));
        metastore.addItem(SERIES, item("volumeName", "7", "publicationDate", "2020-01-01"));
        Map<String, Object> properties = service.getProperties(ARTICLE);
        assertNull(properties.get("volume"));
        assertEquals("2020-01-01", properties.get("publicationDate"));
    }
}
