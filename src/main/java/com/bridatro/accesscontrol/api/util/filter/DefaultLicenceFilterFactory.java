package com.bridatro.accesscontrol.api.util.filter;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.user.AuthenticatedSubject;

import java.net.URI;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Generates {@link LicenceFilter}s for {@link Licence}s based on each licence's properties.
 * <p/>
 * Note that no durability is guaranteed for any state of an instance of this implementation after a JVM
 * shut down.
 *
 */
public class DefaultLicenceFilterFactory implements LicenceFilterFactory {

    private static final Logger LOG = Logger.getLogger(DefaultLicenceFilterFactory.class);
    /**
     * Used only as the December day in getEndOfYear.
     */
    private static final int LAST_DAY_OF_MONTH = 31;
    private static final int FIRST_DAY_OF_MONTH = 1;
    /**
     * Refilled by each setLicences call and passed by reference to every TandemLicenceFilter this
     * factory creates.
     */
    private Collection<Licence> licences = new HashSet<Licence>();
    private String baseURI = null;
    /**
     * Each inner set is a group of interchangeable type URIs; a type found in several groups
     * resolves to whichever group iteration reaches first.
     */
    private Set<Set<URI>> synonymTypes = new HashSet<Set<URI>>();

    /**
     * Assigns the entire set of licences that a licensee may hold to the specified value.
     *
     * @param licences the licences that a licensee may hold
     */
    @Override
    public void setLicences(Collection<Licence> licences) {
        // Replaces the held licences rather than adding to them; null leaves the set empty.
        this.licences.clear();
        if (licences != null) {
            this.licences.addAll(licences);
        }
    }

    /**
     * Provides for assignment of a {@code Locale} to be used for factory and filter methods that may be
     * sensitive to the {@code Locale}.
     * <p/>
     * Note that this implementation does not use the specified {@code Locale} and so takes {@code null}.
     *
     * @param loc the {@code Locale}
     */
    @Override
    public void setLocale(Locale loc) {
        // This does nothing
    }

    /**
     * Provides for assignment of an {@code Subject} representing the actor for which the {@code Licence}s are to be
     * evaluated for access.
     * <p/>
     * Note that this implementation does not use the specified {@code Subject} and so takes {@code null}.
     *
     * @param subj the {@code Subject}
     */
    @Override
    public void setSubject(AuthenticatedSubject subj) {
        // This does nothing
    }

    /**
     * Retrieves an <code>LicenceFilter</code> that represents the window(s) of access permitted by the properties
     * of the specified licence.
     *
     * @param licence a Licence, with {@link Licence#getProperties()} not null
     * @param itemId not used by this implementation
     * @return a filter that allows access of content described by items that match the item of content to which
     *         the specified licence permits at least partial access
     */
    @Override
    public LicenceFilter getFilter(Licence licence, URI itemId) {
        // itemId is ignored; the licence's properties must not be null.
        return getFilter(licence.getProperties());
    }

    /**
     * Sets the base URI that each RDF Type URI is relative to.
     *
     * @param uri The base URI that all RDF Type URIs are relative to.
     */
    public void setBaseURI(String uri) {
        this.baseURI = uri;
    }

    /**
     * Specifies the sets of synonymous rdf Types to be encountered by the instance in the course of its service.
     *
     * @param synonyms the sets of synonymous rdf Types
     */
    public void setSynonymTypes(Set<Set<URI>> synonyms) {
        synonymTypes.clear();
        // A null argument throws after the existing groups have already been cleared.
        synonymTypes.addAll(synonyms);
    }

    /**
     * Returns the set of type URIs that are synonymous with the specified type URI as specified by calling
     * {@link #setSynonymTypes(Set)}.<br />
     * A <code>Set</code> with one element (the specified <code>type</code>) is returned if the specified is not
     * known to be synonymous with another.
     *
     * @param type the type whose synonyms to retrieve
     * @return the set of synonymous types; never empty
     */
    private Set<URI> getSynonymTypes(URI type) {
        for (Set<URI> synonyms : synonymTypes) {
            if (synonyms.contains(type)) {
                return synonyms;
            }
        }
        // An unknown type forms a group of one, so the RDF filter always has at least the
        // requested type.
        return Collections.singleton(type);
    }

    /**
     * Generates a {@link LicenceFilter} based on the RDF Type URI, tandem properties and/or Date range window
     * defined in the specified <code>licenceProperties</code>.
     *
     * @param licenceProperties the properties of a <code>Licence</code>
     * @return a single filter, a compound of several filters, or an unlimited filter if none apply;
     *         never <code>null</code>
     */
    private LicenceFilter getFilter(Map<String, String> licenceProperties) {
        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("getFilter({0})", licenceProperties)); // NOI18N
        }
        // At most one range window is chosen, with priority date, year, volume/issue, then
        // relative. It is combined with the rdfType and tandem filters, and all of them must allow
        // access.
        LicenceFilter window;
        Collection<LicenceFilter> windows = new ArrayList<LicenceFilter>();
        // rdfType filter
        if (licenceProperties.containsKey("rdfType")) {
            windows.add(getRDFTypeFilter(licenceProperties));
        }
        // tandem licence outcome evaluator
        for (String name : licenceProperties.keySet()) {
            // One TandemLicenceFilter covers all tandem.* properties, so the loop stops at the
            // first match.
            if (name.startsWith("tandem.")) {
                windows.add(new TandemLicenceFilter(licences, licenceProperties));
                break;
            }
        }
        // date filter
        window = getDateFilter(licenceProperties);
        // year filter
        if (window == null) {
            window = getYearFilter(licenceProperties);
        }
        // volume issue filter
        if (window == null) {
            window = getVolumeIssueFilter(licenceProperties);
        }
        // relative date filter
        if (window == null) {
            window = getRelativeDateFilter(licenceProperties);
        }
        // add window filter if able to determine
        if (window != null) {
            windows.add(window);
        }
        if (windows.isEmpty()) {
            // A licence with no recognised property places no restriction.
            window = new UnlimitedLicenceFilter();
        } else if (windows.size() == 1) {
            window = windows.iterator().next();
        } else {
            window = new CompoundLicenceFilter(windows);
        }
        return window;
    }

    /**
     * Generates a <code>LicenceFilter</code> for the RDF Type Property from the supplied <code>licenceProperties</code>.
     *
     * @param licenceProperties the properties of a licence
     * @return a <code>LicenceFilter</code> based on the value of the RDF Type Property; never <code>null</code>
     */
    private LicenceFilter getRDFTypeFilter(Map<String, String> licenceProperties) {
        final String t = licenceProperties.get("rdfType");
        // URI.create throws IllegalArgumentException for a malformed rdfType value.
        final Collection<URI> types = getSynonymTypes(URI.create(t));
        RDFTypeFilter rdfFilter = new RDFTypeFilter();
        rdfFilter.setBaseURI(baseURI);
        rdfFilter.setTypes(types);
        return rdfFilter;
    }

    private LicenceFilter getDateFilter(Map<String, String> licenceProperties) {
        String startDate = licenceProperties.get(AccessRangeProperties.ACCESS_START_DATE);
        String endDate = licenceProperties.get(AccessRangeProperties.ACCESS_END_DATE);
        Date start = null;
        Date end = null;
        try {
            if (startDate != null) {
                // A malformed start or end date fails the whole licence with
                // IllegalArgumentException instead of being skipped.
                start = AccessRangeProperties.DATE_FORMAT.parse(startDate);
            }

            if (endDate != null) {
                end = AccessRangeProperties.DATE_FORMAT.parse(endDate);
            }
            // Null when neither date property is present, which lets the year filter be tried
            // next.
            return getDateFilter(start, end);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse date. Start: " + startDate + ", end: " + endDate); // NOI18N
        }
    }

    private LicenceFilter getDateFilter(Date start, Date end) {
        // Stays null when both bounds are null; callers use null to mean that no window applies.
        LicenceFilter f = null;
        if (start != null && end != null) {
            f = new DateLimitedLicenceFilter(start, end);
        } else if (start != null && end == null) {
            f = new EndlessLicenceFilter(start);
        } else if (start == null && end != null) {
            f = new NoStartLicenceFilter(end);
        }
        return f;
    }

    /**
     * Based on the supplied <code>licenceProperties</code>, returns a <code>LicenceFilter</code> that restricts
     * access by year(s).
     * <p/>
     * Only applies when a start or end year is given and no start or end volume is given; the filter is
     * built via {@link #getDateFilter(Date, Date)}.
     *
     * @param licenceProperties properties for some Licence definition
     * @return a <code>LicenceFilter</code> that permits access from the start of the start year to the end of
     *         the end year; may return <code>null</code>
     */
    private LicenceFilter getYearFilter(Map<String, String> licenceProperties) {
        LicenceFilter f = null;
        String startYear = licenceProperties.get(AccessRangeProperties.ACCESS_START_YEAR);
        String endYear = licenceProperties.get(AccessRangeProperties.ACCESS_END_YEAR);
        // Year bounds are ignored when a volume bound is present, leaving the decision to the
        // volume/issue filter.
        if (startYear != null || endYear != null) {
            // check that no actually restricting property is here also
            String startVolume = licenceProperties.get(AccessRangeProperties.ACCESS_START_VOL);
            String endVolume = licenceProperties.get(AccessRangeProperties.ACCESS_END_VOL);
            // otherwise volume & issue handling is left to a volume issue filter
            if (startVolume == null && endVolume == null) {
                Date start = null;
                Date end = null;
                if (startYear != null) {
                    // Example: startYear 2005 and endYear 2007 admit content dated from 2005-01-01
                    // 00:00 through 2007-12-31 23:59:59.999.
                    start = getStartOfYear(startYear);
                }
                if (endYear != null) {
                    end = getEndOfYear(endYear);
                }
                f = getDateFilter(start, end);
            }
        }
        return f;
    }

    /**
     * Based on the supplied <code>licenceProperties</code>, returns a <code>LicenceFilter</code> that restricts
     * access by a rolling time window based on the current date.
     *
     * @param licenceProperties properties for some Licence definition
     * @return a <code>LicenceFilter</code> that permits access between today offset by the given numbers of days;
     *         may return <code>null</code>
     */
    private LicenceFilter getRelativeDateFilter(Map<String, String> licenceProperties) {
        String startOffset = licenceProperties.get(AccessRangeProperties.ACCESS_RELATIVE_START);
        String endOffset = licenceProperties.get(AccessRangeProperties.ACCESS_RELATIVE_END);
        Date start = null;
        Date end = null;
        try {
            if (startOffset != null) {
                // Offsets are whole days from today's midnight and may be negative. For example, a
                // relativeStart of -30 admits content published since midnight thirty days ago. A
                // non-integer offset fails the licence.
                final int i = Integer.parseInt(startOffset);
                Calendar cal = getToday();
                cal.add(Calendar.DATE, i);
                start = cal.getTime();
            }

            if (endOffset != null) {
                final int i = Integer.parseInt(endOffset);
                Calendar cal = getToday();
                cal.add(Calendar.DATE, i);
                end = cal.getTime();
            }
            return getDateFilter(start, end);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Cannot parse rolling access fields. Start: " + startOffset + ", end: " + endOffset); // NOI18N
        }
    }

    private LicenceFilter getVolumeIssueFilter(Map<String, String> licenceProperties) {
        LicenceFilter f = null;
        String startVolume = licenceProperties.get(AccessRangeProperties.ACCESS_START_VOL);
        String endVolume = licenceProperties.get(AccessRangeProperties.ACCESS_END_VOL);
        String startIssue = licenceProperties.get(AccessRangeProperties.ACCESS_START_ISSUE);
        String endIssue = licenceProperties.get(AccessRangeProperties.ACCESS_END_ISSUE);
        if (startVolume != null || endVolume != null) {
            // Issue bounds count only alongside a volume bound; issue properties alone produce no
            // filter.
            f = new VolumeIssueLicenceFilter(startVolume, startIssue, endVolume, endIssue);
        }
        return f;
    }

    /**
     * Retrieves today's date, time set to midnight.
     *
     * @return the current date, with time set to midnight
     */
    private Calendar getToday() {
        // Uses the JVM's default time zone and locale.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private Date getEndOfYear(String year) {
        Calendar calendar = Calendar.getInstance();
        try {
            // A non-numeric year throws NumberFormatException from new Integer, which is rethrown
            // as IllegalArgumentException.
            calendar.set(new Integer(year), Calendar.DECEMBER, LAST_DAY_OF_MONTH, 23, 59);
            // the last millisecond of the year, so content dated on its last day is included
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unable to parse year value!", e);    // NOI18N
        }
    }

    private Date getStartOfYear(String year) {
        Calendar calendar = Calendar.getInstance();
        try {
            // This set call leaves seconds and milliseconds at the current time, which is why they
            // are cleared separately below.
            calendar.set(new Integer(year), Calendar.JANUARY, FIRST_DAY_OF_MONTH, 0, 0);
            // midnight exactly, so content dated on the first day of the year is included
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return calendar.getTime();
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unable to parse year value!", e); // NOI18N
        }
    }
}
