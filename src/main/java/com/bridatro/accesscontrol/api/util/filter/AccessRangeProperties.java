package com.bridatro.accesscontrol.api.util.filter;

import com.bridatro.user.SynchronizedDateFormat;

import java.text.SimpleDateFormat;

/**
 * Constants of the Resource Property names defined in the domain.
 * <p/>
 * Any constant with 'ACCESS_START' in its name can be thought of as the first moment
 * at which access is permitted.<br/>
 * Similarly, any constant with 'ACCESS_END' in its name can be thought of as the last
 * moment at which access is permitted.
 *
 */
public final class AccessRangeProperties {

    /**
     * {@value #ACCESS_START_DATE}
     */
    public static final String ACCESS_START_DATE = "startDate"; // NOI18N
    /**
     * {@value #ACCESS_END_DATE}
     */
    public static final String ACCESS_END_DATE = "endDate"; // NOI18N
    /**
     * {@value #ACCESS_START_YEAR}
     */
    public static final String ACCESS_START_YEAR = "startYear"; // NOI18N
    /**
     * {@value #ACCESS_END_YEAR}
     */
    public static final String ACCESS_END_YEAR = "endYear"; // NOI18N
    /**
     * {@value #ACCESS_START_VOL}
     */
    public static final String ACCESS_START_VOL = "startVolume"; // NOI18N
    /**
     * {@value #ACCESS_END_VOL}
     */
    public static final String ACCESS_END_VOL = "endVolume"; // NOI18N
    /**
     * {@value #ACCESS_START_ISSUE}
     */
    public static final String ACCESS_START_ISSUE = "startIssue"; // NOI18N
    /**
     * {@value #ACCESS_END_ISSUE}
     */
    public static final String ACCESS_END_ISSUE = "endIssue"; // NOI18N
    /**
     * {@value #ACCESS_RELATIVE_START}
     */
    public static final String ACCESS_RELATIVE_START = "relativeStart"; // NOI18N
    /**
     * {@value #ACCESS_RELATIVE_END}
     */
    public static final String ACCESS_RELATIVE_END = "relativeEnd"; // NOI18N
    /**
     * Date format {@code yyyy-MM-dd}
     */
    public static final SimpleDateFormat DATE_FORMAT = new SynchronizedDateFormat("yyyy-MM-dd"); // NOI18N
    /**
     * Year format {@code yyyy}
     */
    public static final SimpleDateFormat YEAR_FORMAT = new SynchronizedDateFormat("yyyy"); // NOI18N

    /**
     * Private so this holder of constants is never instantiated. Start and end values are
     * inclusive bounds: the date filters admit content dated exactly on either bound. DATE_FORMAT
     * is also used to parse the publicationDate of content.
     */
    private AccessRangeProperties() {
    }

}
