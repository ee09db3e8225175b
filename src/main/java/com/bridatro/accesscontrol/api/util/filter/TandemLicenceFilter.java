package com.bridatro.accesscontrol.api.util.filter;

import com.bridatro.acs.api.value.Licence;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * A filter which, if a tandem licence type is configured, requires a licence of that type to access a licenced
 * item.
 * 
 */
class TandemLicenceFilter implements LicenceFilter {

    /**
     * A property "tandem.licenceType" is stored under "licenceType" with the prefix removed; keys
     * without the prefix are ignored.
     */
    static final String TANDEM_PREFIX = "tandem.";
    private static final String TANDEM_LICENCE_TYPE = "licenceType";
    private Collection<Licence> licences = new HashSet<Licence>();
    private Map<String, String> tandemProperties = new HashMap<String, String>();

    /**
     * Constructs a new filter
     * 
     * @param licences
     *            licences to filter on
     * @param properties
     *            properties from which to find tandem licence requirements
     */
    TandemLicenceFilter(Collection<Licence> licences, Map<String, String> properties) {
        // The licences are copied into this filter's own set, so later changes to the passed
        // collection are not seen.
        this.licences.addAll(licences);
        for (Map.Entry<String, String> en : properties.entrySet()) {
            String key = en.getKey();
            if (key.startsWith(TANDEM_PREFIX)) {
                tandemProperties.put(key.substring(TANDEM_PREFIX.length()), en.getValue());
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bridatro.accesscontrol.api.util.filter.LicenceFilter#allow(java.util.Map)
     */
    @Override
    public boolean allow(Map<String, Object> propertyValues) {
        // The decision ignores propertyValues and depends only on state set at construction.
        String tandemType = tandemProperties.get(TANDEM_LICENCE_TYPE);

        // if we have no tandem requirement, then we are fine
        if (tandemType == null) {
            return true;
        }
        // if we have a tandem requirement, and we have a licence of the
        // correct type, we are also happy
        return hasTandemLicenceOfType(tandemType);
    }

    private boolean hasTandemLicenceOfType(String type) {
        for (Licence lic : licences) {
            // A licence with a null type never matches.
            if (type.equals(lic.getType())) {
                return true;
            }
        }
        return false;
    }
}
