/*
 * Decides whether a resource lies inside a configured volume/issue range. The constructor parses
 * the optional start and end bounds into VolumeIssue values once. allow then reads the resource's
 * volume and issue from its property map, converts them with convertToInteger, and checks them
 * against each bound that is present, inclusively at both ends. If a bound fails to parse, the
 * filter denies every resource.
 */
package com.bridatro.accesscontrol.api.util.filter;

import java.text.MessageFormat;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A filter that checks for volumes/issues.
 * 
 */
class VolumeIssueLicenceFilter implements LicenceFilter {

    /**
     * Set only once both bounds parse; it stays false otherwise, and allow then denies everything.
     */
    private boolean checkAccess = false;
    private VolumeIssue start;
    private VolumeIssue end;

    VolumeIssueLicenceFilter(String startVolume, String startIssue, String endVolume, String endIssue) {
        try {
            // A null start or end volume leaves that side of the range open.
            if (startVolume != null) {
                start = new VolumeIssue(startVolume, startIssue);
            }
            if (endVolume != null) {
                end = new VolumeIssue(endVolume, endIssue);
            }
            checkAccess = true;
        } catch (NumberFormatException e) {
            Logger.getLogger(this.getClass()).log(Level.ERROR, //
                    MessageFormat.format("failed to parse volume/issue licence range properties: {0}/{1} {2}/{3}", //
                            startVolume, startIssue, endVolume, endIssue), //
                    e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bridatro.accesscontrol.api.util.filter.LicenceFilter#allow(java.util.Map)
     */
    @Override
    public boolean allow(Map<String, Object> propertyValues) {
        if (checkAccess == false) {
            return false;
        }

        boolean inRange = false;
        Object p = propertyValues.get("volumeName");
        Object q = propertyValues.get("name");
        Integer volume = null;
        Integer issue = null;

        try {
            // A missing volume denies access; a missing issue becomes -1, so the resource is
            // compared as a whole volume.
            volume = convertToInteger(p);
            inRange = (volume != null);
            if (inRange) {
                issue = convertToInteger(q);
                VolumeIssue v = new VolumeIssue(volume, issue);
                // Example: start (3,2) and end (5, no issue). Volume 5 issue 7 passes, because the
                // end's -1 issue makes the two compare equal. Volume 3 issue 1 fails, because
                // start.compareTo gives 1.
                if (start != null) {
                    inRange = (start.compareTo(v) <= 0);
                }
                if (inRange && (end != null)) {
                    inRange = (end.compareTo(v) >= 0);
                }
            }
        } catch (NumberFormatException e) {
            Logger.getLogger(this.getClass()).log(Level.ERROR,
                    MessageFormat.format("failed to parse volume/issue resource property: {0}/{1}", volume, issue), e);
            inRange = false;
        }
        return inRange;
    }

    /**
     * converts various objects to their integer values, if possible.
     * 
     * @param value
     *            the object to convert
     * @return the value, or null if it couldn't be converted
     */
    private Integer convertToInteger(Object value) {
        Integer i = null;
        if (value instanceof Number) {
            // Fractional numbers are truncated, so 4.9 becomes volume 4.
            i = ((Number) value).intValue();
        } else if (value instanceof String) {
            // A non-numeric string throws NumberFormatException, which allow catches before
            // denying.
            i = new Integer(((String) value).trim());
        } else if (value != null) {
            Logger.getLogger(this.getClass()).log(Level.WARN,
                    MessageFormat.format("volume/issue resource property [{0}] is of unrecognised type: {1}", value,
                            value.getClass().getName()));
        } else {
            Logger.getLogger(this.getClass()).log(Level.INFO, "volume/issue resource property is null");
        }
        return i;
    }

    @Override
    public String toString() {
        return MessageFormat.format("{0}[start={1},end={2}]", getClass().getName(), start, end);
    }
}
