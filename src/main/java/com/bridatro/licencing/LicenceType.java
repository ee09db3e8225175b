/*
 * Enumerates licence kinds, each carrying two fixed flags read through isChargeLicence and
 * isGenericChargeLicence. Among the listed constants only PPV sets the first flag, only CARNET,
 * DELIVERY, DISCOUNT and OFFCODE set the second, and none sets both.
 */
package com.bridatro.licencing;

public enum LicenceType {

    ACCESS_RULE              (false, false),
    ALERTING                  (false, false),
    BRANDING                  (false, false),
    CARNET                   (false, true),
    CLAIM              (false, false),
    CONTRACT                  (false, false),
    DELIVERY              (false, true),
    DISCOUNT                  (false, true),
    DOWNLOAD                   (false, false),
    FREE            (false, false),
    OFFCODE                   (false, true),
    OFFER                  (false, false),
    PDA                  (false, false),
    DEPOSIT                  (false, false),
    TRIAL          (false, false),
    PPV            (true, false),
    STATISTICS              (false, false),
    ACCTOKEN            (false, false);

    /**
     * Both flags are assigned once, in the constructor, and no method here changes them.
     */
    private boolean isChargeLicence;
    private boolean isGenericChargeLicence;

    /**
     * Argument order matters: the first boolean is the charge flag and the second is the generic
     * charge flag, so PPV(true, false) is a charge licence but not a generic one.
     */
    private LicenceType(boolean isChargeLicence,
            boolean isGenericChargeLicence) {
        this.isChargeLicence = isChargeLicence;
        this.isGenericChargeLicence = isGenericChargeLicence;
    }

    public boolean isChargeLicence() {
        return isChargeLicence;
    }

    public boolean isGenericChargeLicence() {
        return isGenericChargeLicence;
    }

}
