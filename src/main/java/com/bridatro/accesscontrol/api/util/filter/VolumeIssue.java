/*
 * Holds a volume number and an optional issue number, parsed from strings or taken from integers,
 * with -1 meaning that no issue was given. It orders values by volume and then by issue, and
 * VolumeIssueLicenceFilter uses that ordering to test a resource against its start and end bounds.
 */
package com.bridatro.accesscontrol.api.util.filter;

import java.io.Serializable;

class VolumeIssue implements Comparable, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * -1 marks an unset value; issue keeps it whenever no issue is supplied.
	 */
	private int volume = -1;
    private int issue = -1;

    VolumeIssue(final String vol, final String iss) {
        if (vol == null) {
            throw new NullPointerException("volume must not be null");
        }
        // Non-numeric text throws NumberFormatException, which VolumeIssueLicenceFilter catches.
        volume = new Integer(vol);
        if (iss != null) {
            issue = new Integer(iss);
        }
    }

    VolumeIssue(final Integer vol, final Integer iss) {
        // A null vol fails here with NullPointerException on unboxing.
        this.volume = vol;
        if (iss != null) {
            issue = iss;
        }
    }

    public int getVolume() {
        return volume;
    }

    public int getIssue() {
        return issue;
    }

    @Override
    public int compareTo(Object obj) {
        VolumeIssue other = (VolumeIssue) obj;
        // Issues are compared only when both are positive, so a volume without an issue ties with
        // every issue of that volume: (5,-1) against (5,3) gives 0.
        int comparison = volume - other.volume;
        if (comparison == 0) {
            if (issue > 0 && other.issue > 0) {
                comparison = issue - other.issue;
            }
        }
        return comparison;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + issue;
        result = prime * result + volume;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Only an exact VolumeIssue class matches, not a subclass.
        if (obj.getClass() != VolumeIssue.class) {
            return false;
        }
        VolumeIssue other = (VolumeIssue) obj;
        return ((this.volume == other.volume) && (this.issue == other.issue));
    }

    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder(getClass().getName());
        buff.append("[volume: ");
        buff.append(volume);
        buff.append("|issue: ");
        buff.append(issue);
        buff.append("]");
        return buff.toString();
    }

}
