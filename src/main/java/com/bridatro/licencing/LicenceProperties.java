/*
 * String keys for licence properties plus the FreeLicenceType enum. The class holds only constants
 * and has a private constructor, so callers refer to the fields statically, for example
 * LicenceProperties.OFFER_CODE.
 */
package com.bridatro.licencing;

public class LicenceProperties {

    public static final String FREE_LICENCE_TYPE = "freeType";
    public static final String RDF_TYPE = "rdfType";
    public static final String ORIGINATOR = "originator";
    public static final String ORIGINATOR_ID = "originatorId";
    public static final String SUBS_MODEL = "subsModel";
    public static final String REMAINING_DOWNLOADS = "remainingDownloads";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String OFFER_CODE = "offerCode";
    public static final String CASE_SENSITIVE_TOKEN = "caseSensitiveToken";

    public static final String PARENT_TOKEN_LICENCE = "parent.token";

    public static final String SERVICE = "service";
    public static final String DOWNLOAD_WINDOW = "downloadWindow";

    public static final String PDA_CREDIT = "pda.balance";

    // ------------- Free trial
    public static final String REQUIRES_APPROVAL = "freetrial.requiresApproval";
    /**
     * FREETRIAL_PREFIX is the leading part shared by REQUIRES_APPROVAL, NOTIFICATION_EMAIL and the
     * APPLICABLE_TO keys. A key can therefore be tested with startsWith to see whether it is a
     * free-trial setting, but INITIAL_DOWNLOADS and RENEWAL_STATE do not carry it.
     */
    public static final String FREETRIAL_PREFIX = "freetrial.";
    
    public static final String NOTIFICATION_EMAIL = "freetrial.notificationEmail";

    public static final String APPLICABLE_TO_INSTITUTIONS = "freetrial.applicableToInstitutions";
    public static final String APPLICABLE_TO_USERS = "freetrial.applicableToUsers";
    public static final String APPLICABLE_TO_PUBLIC = "freetrial.applicableToPublic";
    public static final String INITIAL_DOWNLOADS = "initialDownloads";
    public static final String RENEWAL_STATE = "renewalState";
    
    public static final String RECURRENTPAYMENT_AGREEMENT_ID = "recurrentPaymentAgreementId";

    public static enum FreeLicenceType {
        OpenAccess,
        Free,
        Grace,
        Trial,
        Pda,
        Subscription;

        /**
         * toString gives the constant name in upper case, so OpenAccess becomes OPENACCESS. That
         * text differs from name(), so valueOf cannot turn it back into the constant.
         */
        @Override
        public String toString() {
            return name().toUpperCase();
        }
    }

    /**
     * The private constructor means no instance can be created from outside.
     */
    private LicenceProperties() {}
}
