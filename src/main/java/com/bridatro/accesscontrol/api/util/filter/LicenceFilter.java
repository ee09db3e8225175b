package com.bridatro.accesscontrol.api.util.filter;

import java.util.Map;

/**
 * A <code>LicenceFilter</code> determines whether a single <code>Licence</code> permits access to
 * any single content item to which the Licence applies. This includes, for example, the invalidity of the
 * Licence due to its having expired or having not yet come into effect.
 *
 */
public interface LicenceFilter {

    /**
     * Checks to see if the filter permits the item of content represented by the supplied metadata
     * to be accessed.
     *
     * @param attributes Attributes for an item of content to which the filter applies, mapped by property name.
     * @return <code>true</code> if access is allowed, otherwise <code>false</code>.
     */
    public boolean allow(Map<String, Object> attributes);
}
