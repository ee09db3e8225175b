/*
 * Collects the string keys for identity core data and profile properties, together with the PERSON
 * and GROUP type names, text forms of true and false, and one shared date-time format. The class
 * cannot be instantiated, so every member is reached statically.
 */
package com.bridatro.user;

import java.text.DateFormat;

public class IdentityProperties
{

    // Core data
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ROLES = "roles";
    public static final String LOGIN_ID = "loginId";
    public static final String PROPERTIES = "properties";

	public static final String INCOMPLETE = "incomplete";

	// Properties common to each identity type
    public static final String TITLE = "title";
    public static final String FIRST_NAME = "firstName";
    public static final String LAST_NAME = "lastName";
    public static final String ORGANISATION_NAME = "organisationName";
    public static final String ADDRESS_1 = "addressLine1";
    public static final String ADDRESS_2 = "addressLine2";
    public static final String CITY = "city";
    public static final String REGION = "region";
    public static final String POSTCODE = "postcode";
    /**
     * The stored key is country. AuthenticatedSubject.getLocale reads this property to pick a
     * Locale for the identity.
     */
    public static final String COUNTRY_CODE = "country";
    public static final String TELEPHONE_NUMBER = "telephone";
    public static final String EMAIL_ADDRESS = "email";

    // Generic account properties
    public static final String ORIGINATOR = "originator";
    public static final String CUSTOMER_ID = "customerId";
    public static final String ROLE = "role";
    public static final String LAST_USED_ON = "lastUsedOn";

    public static final String ADMIN_LAST_USED_ON = "adminLastUsedOn";

    /**
     * Identity type constants, these are used exclusively to classify identities into
     * broad, mutually exclusive, classes.
     */
    public class IdentityTypeConstants
    {
        /**
         * IdentityTypeConstants is an inner class rather than a static one, but these compile-time
         * constants are still reached as IdentityProperties.IdentityTypeConstants.PERSON without
         * any instance.
         */
        public static final String PERSON = "PERSON";
        public static final String GROUP = "GROUP";
    }
    
    public static final String HIDDEN = "hidden";

	/**
	 * One static instance is shared by every caller and built as a SynchronizedDateFormat. The
	 * pattern gives a four-digit year, month and day, then hours on a 24-hour clock, minutes and
	 * seconds, with no milliseconds or time zone.
	 */
	public static final DateFormat FMT_DATE_TIME = new SynchronizedDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * TRUE and FALSE equal the strings produced by Boolean.toString, for properties that store
	 * flags as text.
	 */
	public static final String TRUE="true";
	public static final String FALSE="false";

	public static final String SIGNED_LINK_ORIGINATOR = "signedLinkOriginator";
	public static final String SIGNED_LINK_TOKEN = "signedLinkToken";
	public static final String SIGNED_LINK_TIMESTAMP_FORMAT = "signedLinkTimestampFormat";
	public static final String SIGNED_LINK_TIMESTAMP_VALID = "signedLinkTimestampValid";
	
	public static final String AUTO_REGISTRATION = "autoRegistration";
	/**
	 * LINK_IDENTITY maps to toBeLinkedWith, while TO_BE_LINKED maps to toBeLinked. The names are
	 * close, so check which key a caller means.
	 */
	public static final String LINK_IDENTITY = "toBeLinkedWith";
	public static final String TO_BE_LINKED = "toBeLinked";
	
	public static final String IS_MASTER = "master";
	public static final String IS_SUBORDINATE = "subordinate";
	
	public static final String THIRD_PARTY_ID = "thirdPartyId";
	
	public static final String LANGUAGE = "preferredLanguage";

    /**
     * The private constructor allows no instances; the class only holds constants.
     */
    private IdentityProperties()
    {
        // do nothing
    }
}
