package com.bridatro.accesscontrol.api.util.filter;

import java.util.Map;

/**
 * A filter which always allows this resource, i.e. an unlimited licence.
 * 
 */
class UnlimitedLicenceFilter implements LicenceFilter {

    /*
     * (non-Javadoc)
     * 
     * @see com.bridatro.accesscontrol.api.util.filter.LicenceFilter#allow(java.util.Map)
     */
    @Override
    public boolean allow(Map<String, Object> propertyValues) {
        // propertyValues is not read, so even a null map is allowed.
        return true;
    }

}
