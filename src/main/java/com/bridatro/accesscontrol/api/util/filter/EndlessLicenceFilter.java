package com.bridatro.accesscontrol.api.util.filter;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

/**
 * Permits access to content from the date object supplied in this instance's constructor onwards,
 * without an end.
 */
class EndlessLicenceFilter extends AbstractPublicationDateLicenceFilter {

    private Date start;

    /**
     * Instantiates an instance for an open-ended access range from a tangible date (inclusive) until forever.
     *
     * @param start the date from which access is permitted (inclusive)
     */
    EndlessLicenceFilter(Date start) {
        // A start is required; with no start, getDateFilter builds a NoStartLicenceFilter or no
        // filter at all.
        if (start == null) {
            throw new IllegalArgumentException("Null start date not permitted!"); // NOI18N
        }
        this.start = start;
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
        // Inclusive, so content dated exactly on start is allowed. A missing or unparseable
        // publication date is denied rather than treated as open.
        return publicationDate != null && start.compareTo(publicationDate) <= 0;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0}[startDate={1}]", getClass().getName(), start); // NOI18N
    }

}
