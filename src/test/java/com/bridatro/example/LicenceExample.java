package com.bridatro.example;

import static com.bridatro.acs.AcsValues.ids;
import static com.bridatro.acs.AcsValues.licence;
import static com.bridatro.acs.AcsValues.resource;

import com.bridatro.accesscontrol.api.ResourceDiscoveryService;
import com.bridatro.accesscontrol.api.UserAccessService;
import com.bridatro.accesscontrol.api.util.CompoundResourceDiscoveryService;
import com.bridatro.accesscontrol.api.util.acs.AcsLicensableResourceDiscoveryService;
import com.bridatro.accesscontrol.api.util.filter.DefaultLicenceFilterFactory;
import com.bridatro.accesscontrol.api.util.filter.LicenceFilterFactory;
import com.bridatro.accesscontrol.api.util.metastore.MetastoreLicensableResourceDiscoveryService;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.licencing.LicenceType;
import com.bridatro.rdf.memory.InMemoryMetastore;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Runnable example: a journal, an issue in it and an article in the issue, known to the ACS and to
 * the metastore (both in-memory stand-ins), two identities with licences, and the licences that
 * each identity has for the article, found through UserAccessService wired as the web application
 * wires it.
 */
public final class LicenceExample {

    /** The lens that the metastore discovery service runs when no other is set. */
    public static final URI LICENSABLE_LENS = URI.create("http://bridatro.metastore.ingenta.com/views/accesscontrol/licensableitems");
    public static final URI JOURNAL = URI.create("http://example.org/journal");
    public static final URI ISSUE = URI.create("http://example.org/journal/12/3");
    public static final URI ARTICLE = URI.create("http://example.org/journal/12/3/1");

    private LicenceExample() {
    }

    public static void main(String[] args) {
        InMemoryAcs acs = new InMemoryAcs();
        InMemoryMetastore metastore = new InMemoryMetastore();
        catalogue(acs, metastore);
        acs.addLicence(licence("L-subscription", "alice", "R-journal", LicenceType.OFFER, "endDate", "2030-12-31"));
        acs.addLicence(licence("L-lapsed", "alice", "R-issue", LicenceType.OFFER, "endDate", "2020-12-31"));
        acs.addLicence(licence("L-ppv", "bob", "R-article", LicenceType.PPV));
        for (String identity : Arrays.asList("alice", "bob")) {
            UserAccessService access = userAccessService(acs, metastore);
            access.setIdentityIds(Collections.singleton(identity));
            System.out.println(identity + " may read " + ARTICLE + " under " + ids(access.getAvailableLicences(ARTICLE))
                    + "; rejected " + ids(access.getRejectedLicences(ARTICLE)));
        }
    }

    /**
     * Fills both stores: the article, published on 2021-06-15, is part of issue 3 of volume 12,
     * which is part of the journal.
     */
    public static void catalogue(InMemoryAcs acs, InMemoryMetastore metastore) {
        acs.addResource(resource("R-journal", JOURNAL.toString(), ResourceState.ENABLED), null);
        acs.addResource(resource("R-issue", ISSUE.toString(), ResourceState.ENABLED), "R-journal");
        acs.addResource(resource("R-article", ARTICLE.toString(), ResourceState.ENABLED), "R-issue");
        metastore.addLens(LICENSABLE_LENS, Collections.singleton("isPartOf"));
        metastore.addItem(JOURNAL, item("title", "The Journal"));
        metastore.addItem(ISSUE, item("isPartOf", JOURNAL, "volumeName", "12", "name", "3"));
        metastore.addItem(ARTICLE, item("isPartOf", ISSUE, "publicationDate", "2021-06-15"));
    }

    /** A metastore item's properties, given as name, value pairs. */
    public static Map<String, Object> item(Object... properties) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < properties.length; i += 2) {
            map.put((String) properties[i], properties[i + 1]);
        }
        return map;
    }

    /**
     * Resources come from the metastore, then from the ACS; licensing properties from the
     * metastore; licences from the ACS, filtered by their windows.
     */
    public static UserAccessService userAccessService(InMemoryAcs acs, InMemoryMetastore metastore) {
        MetastoreLicensableResourceDiscoveryService items = new MetastoreLicensableResourceDiscoveryService();
        items.setMetastoreConnectionFactory(metastore);
        Map<String, Set<String>> mapping = new HashMap<String, Set<String>>();
        for (String name : Arrays.asList("publicationDate", "volumeName", "name")) {
            mapping.put(name, Collections.singleton(name));
        }
        items.setLicencePropertyMapping(mapping);
        AcsLicensableResourceDiscoveryService resources = new AcsLicensableResourceDiscoveryService();
        resources.setResourceService(acs);
        CompoundResourceDiscoveryService discovery = new CompoundResourceDiscoveryService();
        discovery.setDelegates(Arrays.<ResourceDiscoveryService>asList(items, resources));

        UserAccessService access = new UserAccessService();
        access.setResourceDiscoveryService(discovery);
        access.setLicencingPropertiesDiscoveryService(items);
        access.setLicenceService(acs);
        access.setLicenceFilterFactories(Collections.<LicenceFilterFactory>singleton(new DefaultLicenceFilterFactory()));
        return access;
    }
}
