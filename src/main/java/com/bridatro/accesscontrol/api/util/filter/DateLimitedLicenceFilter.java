package com.bridatro.accesscontrol.api.util.filter;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

/**
 * Permits access to content between two tangible date objects each supplied at
 * instantiation.
 */
class DateLimitedLicenceFilter extends AbstractPublicationDateLicenceFilter {

    private Date start;
    private Date end;

    /**
     * Instantiates an instance for an access range between the two supplied
     * date objects.
     *
     * @param startDate the date from which access is permitted (inclusive)
     * @param endDate the date until which access is permitted (inclusive)
     */
    DateLimitedLicenceFilter(Date startDate, Date endDate) {
        // Both bounds are required; half-open ranges use EndlessLicenceFilter or
        // NoStartLicenceFilter. If start is after end, allow always returns false.
        if (startDate == null || endDate == null) {
            throw new IllegalArgumentException("null parameters not permitted!"); // NOI18N
        }
        this.end = endDate;
        this.start = startDate;
    }

    /**
     * Checks to see if the filter permits the item of content represented by
     * the supplied metadata to be accessed.
     *
     * @param attributes Attributes for an item of content to which the filter
     * applies, mapped by property name.
     * @return <code>true</code> if access is allowed, otherwise
     * <code>false</code>.
     */
    @Override
    public boolean allow(Map<String, Object> attributes) {
        boolean inRange = false;
        final Date publicationDate = getPublicationDate(attributes);
        if (publicationDate != null) {
            // Both ends are inclusive, so content dated exactly on start or end is allowed; a
            // missing or unparseable date is denied.
            inRange = (publicationDate.compareTo(start) >= 0) && (publicationDate.compareTo(end) <= 0);
        }
        return inRange;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0}[startDate={1},endDate={2}]", getClass().getName(), start, end); // NOI18N
    }

}
