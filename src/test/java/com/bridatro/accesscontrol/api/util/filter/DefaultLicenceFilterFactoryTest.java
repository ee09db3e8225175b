/*
 * Checks the windows the default licence filter factory reads from licence properties, by building
 * each licence's filter and asking it about an item made from property pairs. Dates, years,
 * volumes and issues, days relative to now, RDF types and tandem licence types are each covered,
 * and a licence with several windows allows an item only when all of them do.
 */
package com.bridatro.accesscontrol.api.util.filter;

import static com.bridatro.example.LicenceExample.item;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.acs.AcsValues;
import com.bridatro.acs.api.value.Licence;
import com.bridatro.licencing.LicenceType;
import com.bridatro.rdf.cci.facet.ContentItem;

import java.net.URI;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class DefaultLicenceFilterFactoryTest {

    private final DefaultLicenceFilterFactory factory = new DefaultLicenceFilterFactory();

    private static Licence licence(String... properties) {
        return AcsValues.licence("L1", "p1", "R1", LicenceType.OFFER, properties);
    }

    /**
     * The second argument of getFilter is left null throughout; item turns the name and value
     * pairs into the content item tested.
     */
    private boolean allows(Licence licence, Object... properties) {
        return factory.getFilter(licence, null).allow(item(properties));
    }

    private static ContentItem type(String uri) {
        return new ContentItem(URI.create(uri), Collections.<String, Object>emptyMap());
    }

    /**
     * Both ends of a date window are allowed and the day after the end is not; an item with no
     * publication date is refused, and a Date value works as well as a date string.
     */
    @Test
    void dateWindowsAreInclusive() {
        Licence l = licence("startDate", "2020-01-01", "endDate", "2020-12-31");
        assertTrue(allows(l, "publicationDate", "2020-01-01"));
        assertTrue(allows(l, "publicationDate", "2020-12-31"));
        assertFalse(allows(l, "publicationDate", "2021-01-01"));
        assertFalse(allows(l));
        assertTrue(allows(licence("startDate", "2020-01-01"), "publicationDate", new Date()));
        assertFalse(allows(licence("endDate", "2020-01-01"), "publicationDate", "2020-01-02"));
    }

    /**
     * Years stretch from the first day of the start year to the last day of the end year. A start
     * date overrides a start year, and a start volume takes over from a start year, so volume 4
     * passes from a start of volume 3 though its date lies before the start year.
     */
    @Test
    void yearWindowsYieldToDatesAndVolumes() {
        Licence l = licence("startYear", "2019", "endYear", "2020");
        assertTrue(allows(l, "publicationDate", "2019-01-01"));
        assertTrue(allows(l, "publicationDate", "2020-12-31"));
        assertFalse(allows(l, "publicationDate", "2021-01-01"));
        assertFalse(allows(licence("startDate", "2021-01-01", "startYear", "2019"), "publicationDate", "2020-06-01"));
        assertTrue(allows(licence("startYear", "2030", "startVolume", "3"), "publicationDate", "2020-06-01", "volumeName", 4));
    }

    @Test
    void anEndYearRunsToItsLastMillisecond() {
        Licence l = licence("startYear", "2005", "endYear", "2007");
        Calendar last = new GregorianCalendar(2007, Calendar.DECEMBER, 31, 23, 59, 59);
        last.set(Calendar.MILLISECOND, 999);
        assertTrue(allows(l, "publicationDate", last.getTime()));
        assertFalse(allows(l, "publicationDate", "2008-01-01"));
    }

    /**
     * From volume 3 issue 2 through volume 5: issue 1 of volume 3 is refused, issue 9 of volume 5
     * passes, volume 6 is refused, and an item without a volume is refused; numbers may be strings
     * or ints.
     */
    @Test
    void volumeIssueWindows() {
        Licence l = licence("startVolume", "3", "startIssue", "2", "endVolume", "5");
        assertFalse(allows(l, "volumeName", "3", "name", "1"));
        assertTrue(allows(l, "volumeName", "3", "name", "2"));
        assertTrue(allows(l, "volumeName", 5, "name", 9));
        assertFalse(allows(l, "volumeName", "6"));
        assertFalse(allows(l, "name", "2"));
    }

    /**
     * A relative start of -30 counts days back from now, so a publication 10 days old passes and
     * one 40 days old does not.
     */
    @Test
    void relativeDayWindows() {
        Licence l = licence("relativeStart", "-30");
        long now = System.currentTimeMillis();
        assertTrue(allows(l, "publicationDate", new Date(now - TimeUnit.DAYS.toMillis(10))));
        assertFalse(allows(l, "publicationDate", new Date(now - TimeUnit.DAYS.toMillis(40))));
    }

    /**
     * The licence's Article type matches ResearchArticle under the base URI through the synonym
     * set, while Book is refused; a list passes when any value matches, and an item with no type
     * is refused.
     */
    @Test
    void rdfTypeWindowsTakeSynonymsAndTheBaseUri() {
        factory.setBaseURI("http://example.org/types/");
        Set<URI> articles = new HashSet<URI>(Arrays.asList(URI.create("Article"), URI.create("ResearchArticle")));
        factory.setSynonymTypes(Collections.singleton(articles));
        Licence l = licence("rdfType", "Article");
        assertTrue(allows(l, "rdfType", type("http://example.org/types/ResearchArticle")));
        assertFalse(allows(l, "rdfType", type("http://example.org/types/Book")));
        assertTrue(allows(l, "rdfType", Arrays.asList(type("http://example.org/types/Book"), "Article")));
        assertFalse(allows(l));
    }

    /**
     * The tandem window needs a licence of the PDA type among those set on the factory; the OFFER
     * licence itself does not satisfy it.
     */
    @Test
    void tandemWindowsNeedALicenceOfTheTandemType() {
        Licence l = licence("tandem.licenceType", "PDA");
        factory.setLicences(Collections.singleton(l));
        assertFalse(allows(l));
        factory.setLicences(Arrays.asList(l, AcsValues.licence("L2", "p1", "R1", LicenceType.PDA)));
        assertTrue(allows(l));
    }

    @Test
    void combinedWindowsMustAllAllow() {
        Licence l = licence("rdfType", "Article", "endDate", "2020-12-31");
        assertTrue(allows(l, "rdfType", "Article", "publicationDate", "2020-06-01"));
        assertFalse(allows(l, "rdfType", "Article", "publicationDate", "2021-06-01"));
        assertFalse(allows(l, "rdfType", "Book", "publicationDate", "2020-06-01"));
    }

    @Test
    void aLicenceWithoutWindowsIsUnlimited() {
        // With no window the filter allows even a null item.
        assertTrue(factory.getFilter(licence(), null).allow(null));
    }

    @Test
    void aMalformedDateIsRefused() {
        // A date not in year-month-day form fails when the filter is built, not when it is used.
        assertThrows(IllegalArgumentException.class, () -> factory.getFilter(licence("startDate", "01/02/2020"), null));
    }
}
