/*
 * Checks how the user access service picks licences for items of the example catalogue, held in an
 * in-memory ACS and metastore, where the article sits in the issue and the issue in the journal. A
 * licence on any of those resources reaches the article, and the licences' windows then sort them
 * into available and rejected.
 */
package com.bridatro.accesscontrol.api;

import static com.bridatro.acs.AcsValues.ids;
import static com.bridatro.acs.AcsValues.licence;
import static com.bridatro.acs.AcsValues.unreachableAcs;
import static com.bridatro.example.LicenceExample.ARTICLE;
import static com.bridatro.example.LicenceExample.ISSUE;
import static com.bridatro.example.LicenceExample.JOURNAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.bridatro.accesscontrol.api.util.filter.LicenceFilterFactory;
import com.bridatro.accesscontrol.api.value.LicenceRuntimeException;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.example.LicenceExample;
import com.bridatro.licencing.LicenceType;
import com.bridatro.rdf.memory.InMemoryMetastore;

import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UserAccessServiceTest {

    private final InMemoryAcs acs = new InMemoryAcs();
    private UserAccessService access;

    @BeforeEach
    void setUp() {
        InMemoryMetastore metastore = new InMemoryMetastore();
        LicenceExample.catalogue(acs, metastore);
        // Four licences shared by every test: alice's windowed subscription with an end date still
        // ahead, her windowed lapsed licence with an end date passed, her unwindowed free licence,
        // and bob's pay-per-view on the article alone.
        acs.addLicence(licence("L-subscription", "alice", "R-journal", LicenceType.OFFER, "endDate", "2030-12-31"));
        acs.addLicence(licence("L-lapsed", "alice", "R-issue", LicenceType.OFFER, "endDate", "2020-12-31"));
        acs.addLicence(licence("L-free", "alice", "R-journal", LicenceType.FREE));
        acs.addLicence(licence("L-ppv", "bob", "R-article", LicenceType.PPV));
        access = LicenceExample.userAccessService(acs, metastore);
        access.setIdentityIds(Collections.singleton("alice"));
    }

    private static Set<String> set(String... values) {
        return new TreeSet<String>(Arrays.asList(values));
    }

    /**
     * The lapsed licence reaches the article through the issue, but its passed end date puts it
     * among the rejected ones, while the available and valid lists agree.
     */
    @Test
    void anIdentitysLicencesForAnItemAreAvailableOrRejectedByTheirWindows() {
        assertEquals(set("L-free", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
        assertEquals(set("L-free", "L-subscription"), ids(access.getValidLicences(ARTICLE)));
        assertEquals(set("L-lapsed"), ids(access.getRejectedLicences(ARTICLE)));
    }

    /**
     * For the issue both windowed licences are refused, leaving only the free one in the map over
     * all item ids.
     */
    @Test
    void licencesForAllItems() {
        access.setItemIds(new HashSet<URI>(Arrays.asList(ARTICLE, ISSUE)));
        Map<URI, Set<Licence>> all = access.getAvailableLicences();
        assertEquals(set("L-free", "L-subscription"), ids(all.get(ARTICLE)));
        assertEquals(set("L-free"), ids(all.get(ISSUE)));
    }

    /**
     * With both identities set, the type setting drops alice's offers and keeps her free licence
     * and bob's pay-per-view.
     */
    @Test
    void licenceTypesNarrowTheLicences() {
        access.setIdentityIds(new HashSet<String>(Arrays.asList("alice", "bob")));
        access.setLicenceTypes(new HashSet<LicenceType>(Arrays.asList(LicenceType.PPV, LicenceType.FREE)));
        assertEquals(set("L-free", "L-ppv"), ids(access.getAvailableLicences(ARTICLE)));
    }

    /**
     * Bob alone has nothing for the issue, since his licence sits on the article below it. Once
     * alice and bob are both set, the issue, looked up earlier, is still judged by its own
     * properties, so the article's result does not carry over to it.
     */
    @Test
    void anEarlierItemIsFilteredByItsOwnPropertiesWhenIdentitiesChange() {
        access.setIdentityIds(Collections.singleton("bob"));
        assertEquals(set(), ids(access.getAvailableLicences(ISSUE)));
        access.setIdentityIds(new HashSet<String>(Arrays.asList("alice", "bob")));
        assertEquals(set("L-free", "L-ppv", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
        assertEquals(set("L-free"), ids(access.getAvailableLicences().get(ISSUE)));
    }

    /**
     * The licences found for alice before the identities change are not added a second time: alice
     * plus bob gives three available and one rejected.
     */
    @Test
    void aLicenceFoundAgainIsListedOnce() {
        access.getAvailableLicences(ARTICLE);
        access.setIdentityIds(new HashSet<String>(Arrays.asList("alice", "bob")));
        assertEquals(3, access.getAvailableLicences(ARTICLE).size());
        assertEquals(1, access.getRejectedLicences(ARTICLE).size());
    }

    /**
     * An empty set of filter factories applies no window, so even the lapsed licence is available.
     */
    @Test
    void withoutFilterFactoriesEveryLicenceIsKept() {
        access.setLicenceFilterFactories(Collections.<LicenceFilterFactory>emptySet());
        assertEquals(set("L-free", "L-lapsed", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
    }

    /**
     * A query that threw is not cached: once the working ACS is back, the same call succeeds.
     */
    @Test
    void aFailedQueryIsAskedAgain() {
        access.setLicenceService(unreachableAcs());
        assertThrows(LicenceRuntimeException.class, () -> access.getAvailableLicences(ARTICLE));
        access.setLicenceService(acs);
        assertEquals(set("L-free", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
    }

    /**
     * The article resolves to its own URI, the issue's and the journal's, and to the three
     * matching ACS resource ids; the issue, outside the item ids set here, yields empty sets.
     */
    @Test
    void licensableResourcesOfAnItem() {
        access.setItemIds(Collections.singleton(ARTICLE));
        assertEquals(set(ARTICLE.toString(), ISSUE.toString(), JOURNAL.toString()),
                new TreeSet<String>(access.getLicensableURIs(ARTICLE)));
        assertEquals(set("R-article", "R-issue", "R-journal"),
                new TreeSet<String>(access.getLicensableResourceIds(ARTICLE.toString())));
        assertEquals(set(), access.getLicensableURIs(ISSUE));
        assertEquals(set(), access.getLicensableResourceIds(ISSUE.toString()));
    }

    /**
     * A licence added to the ACS after the first lookup stays unseen until reset clears the cached
     * results.
     */
    @Test
    void resultsAreCachedUntilReset() {
        access.getAvailableLicences(ARTICLE);
        acs.addLicence(licence("L-new", "alice", "R-article", LicenceType.PPV));
        assertEquals(set("L-free", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
        access.reset();
        assertEquals(set("L-free", "L-new", "L-subscription"), ids(access.getAvailableLicences(ARTICLE)));
    }
}
