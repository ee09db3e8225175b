package com.bridatro.accesscontrol.api.util.filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Allows access only when every contained filter allows it; an empty collection allows everything.
 */
public class CompoundLicenceFilter implements LicenceFilter {

    private Collection<LicenceFilter> filters = new ArrayList<LicenceFilter>();

    public CompoundLicenceFilter(Collection<LicenceFilter> filters) {
        // Copies the given filters, so later changes to the caller's collection have no effect
        // here; a null collection throws.
        this.filters.addAll(filters);
    }

    /**
     * Checks to see if the filter permits the item of content represented by the supplied metadata to be accessed.
     *
     * @param attributes Attributes for an item of content to which the filter applies, mapped by property name.
     * @return <code>true</code> if access is allowed, otherwise <code>false</code>.
     */
    @Override
    public boolean allow(Map<String, Object> attributes) {
        boolean b = true;
        for (LicenceFilter f : filters) {
            b &= f.allow(attributes);
            if (!b) {
                // Stops at the first denial, so later filters are not evaluated.
                break;
            }
        }
        return b;
    }

    @Override
    public String toString() {
        return getClass().getName() + filters.toString();
    }
}
