package com.bridatro.accesscontrol.api.util.filter;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Abstract class for <code>LicenceFilter</code> implementations that use the publication date of the content item
 * to which access is sought to determine whether or not to permit access.
 *
 */
abstract class AbstractPublicationDateLicenceFilter implements LicenceFilter {

    /**
     * Attempts to retrieve the {@code publicationDate} of the content item from the specified
     * {@code contentAttributes}.
     * <p/>
     * The value may be a {@code Date} or a {@code String} in the format {@code yyyy-MM-dd}; any other value,
     * or a {@code String} that cannot be parsed, results in {@code null}.
     *
     * @param contentAttributes the attributes of the content item to which access is sought
     * @return the value of the {@code publicationDate} resource property of the content, or {@code null}
     */
    protected Date getPublicationDate(Map<String, Object> contentAttributes) {
        // Every failure path logs and returns null, and each subclass shown treats null as a
        // denial.
        Date d = null;
        Object o = contentAttributes.get("publicationDate");
        if (o instanceof Date) {
            d = (Date) o;
        } else if (o instanceof String) {
            String s = (String) o;
            // An empty String is logged on its own and yields null without a parse attempt.
            if (s.isEmpty()) {
                Logger.getLogger(getClass()).log(Level.WARN, "publicationDate resource property is an empty String"); // NOI18N
            } else {
                try {
                    // Parsed with the shared yyyy-MM-dd format into midnight of that day in the
                    // default time zone.
                    d = AccessRangeProperties.DATE_FORMAT.parse(s);
                } catch (ParseException e) {
                    Logger.getLogger(getClass()).log(Level.ERROR, MessageFormat.format("failed to parse publicationDate resource property: {0}", s), e); // NOI18N
                }
            }
        } else if (o != null) {
            // Any type other than Date or String, such as a Long or a Calendar, is not converted.
            Logger.getLogger(getClass()).log(Level.WARN, MessageFormat.format("publicationDate resource property [{0}] is of unrecognised type: {1}", o, o.getClass().getName())); // NOI18N
        } else {
            Logger.getLogger(getClass()).log(Level.WARN, "publicationDate resource property is null"); // NOI18N
        }
        return d;
    }
}
