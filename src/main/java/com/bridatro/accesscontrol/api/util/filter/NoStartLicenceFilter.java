package com.bridatro.accesscontrol.api.util.filter;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

/**
 * Permits access to content up to the date object supplied in this instance's constructor, without a start.
 */
class NoStartLicenceFilter extends AbstractPublicationDateLicenceFilter {

    private Date end;

    /**
     * Instantiates an instance for an open-ended access period without a start, until a tangible date.
     *
     * @param end the date until which access is permitted (inclusive)
     */
    NoStartLicenceFilter(Date end) {
        // An end is required; with no end, getDateFilter builds an EndlessLicenceFilter or no
        // filter at all.
        if (end == null) {
            throw new IllegalArgumentException("Null end date not permitted!"); // NOI18N
        }
        this.end = end;
    }

    /**
     * Checks to see if the filter permits the item of content represented by the supplied metadata to be accessed.
     *
     * @param attributes Attributes for an item of content to which the filter applies, mapped by property name.
     * @return <code>true</code> if access is allowed, otherwise <code>false</code>.
     */
    @Override
    public boolean allow(Map<String, Object> attributes) {
        Date publicationDate = getPublicationDate(attributes);
        // Inclusive, so content dated exactly on end is allowed. A missing or unparseable
        // publication date is denied.
        return publicationDate != null && end.compareTo(publicationDate) >= 0;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0}[endDate={1}]", getClass().getName(), end); // NOI18N
    }

}
