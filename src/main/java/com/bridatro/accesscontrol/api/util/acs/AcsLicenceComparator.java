/*
 * Orders licences by type: FREE before PDA before PPV, with any other type after all three. Types
 * are matched as strings against the LicenceType names. Two FREE licences are further ordered by
 * their freeType property: OpenAccess, then Free, then Subscription. A missing freeType counts as
 * Subscription, and an unrecognised value sorts after all three. Two licences with the same type
 * that is not FREE compare as equal.
 */
package com.bridatro.accesscontrol.api.util.acs;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.licencing.LicenceProperties;
import com.bridatro.licencing.LicenceType;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Compares two <code>Licence</code>s by their type.<br/>
 * A {@code FREE} licence sorts before a {@code PDA} one which sorts before a {@code PPV} one; unknown types sort last.<br/>
 * If the {@code Licence}s are both of {@code FREE} their {@code free type} is used to compare them.
 */
public class AcsLicenceComparator implements Comparator<Licence> {

    private static final String FREE = LicenceType.FREE.toString();
    private static final String PDA = LicenceType.PDA.toString();
    private static final String PPV = LicenceType.PPV.toString();

    private static final List<String> LICENCE_TYPE_ORDER = Arrays.asList(FREE, PDA, PPV);
    /**
     * Equals 3, the rank given to unknown types, one past PPV's index of 2.
     */
    private static final int LAST_LICENCE_TYPE = LICENCE_TYPE_ORDER.size();

    private static final String PROP_FREE = "freeType";
    private static final String DEFAULT_FREETYPE = LicenceProperties.FreeLicenceType.Subscription.toString();
    /**
     * Indices 0, 1 and 2 give the free-type order, and getFreeTypeIndex gives unknown values 3.
     */
    private static final List<String> FREETYPES = Arrays.asList(LicenceProperties.FreeLicenceType.OpenAccess.toString(), LicenceProperties.FreeLicenceType.Free.toString(), DEFAULT_FREETYPE);

    @Override
    public int compare(Licence lic1, Licence lic2) {
        final String t1 = lic1.getType();
        final String t2 = lic2.getType();
        int c = 0;
        // The first licence's type must not be null, because equals is called on it.
        if (t1.equals(t2)) {
            if (FREE.equals(t1)) {
                c = compareFreeTypes(lic1, lic2);
            }
        } else {
            // Two different unknown types both rank 3, so they compare as 0; for example PPV
            // against an unknown type gives 2 against 3, which is -1.
            c = compareLicenceTypes(t1, t2);
        }
        return c;
    }

    private int compareLicenceTypes(String t1, String t2) {
        int c1 = LICENCE_TYPE_ORDER.indexOf(t1);
        if (c1 == -1) {
            c1 = LAST_LICENCE_TYPE;
        }
        int c2 = LICENCE_TYPE_ORDER.indexOf(t2);
        if (c2 == -1) {
            c2 = LAST_LICENCE_TYPE;
        }
        // signum reduces the gap to -1, 0 or 1; for example FREE against PPV gives 0 - 2 = -2,
        // which becomes -1.
        return (int) Math.signum(c1 - c2);
    }

    private int compareFreeTypes(Licence lic1, Licence lic2) {
        final int fti1 = getFreeTypeIndex(lic1);
        final int fti2 = getFreeTypeIndex(lic2);
        // The raw difference is returned, ranging from -3 to 3; for example OpenAccess against
        // Subscription gives 0 - 2 = -2.
        return fti1 - fti2;
    }

    private int getFreeTypeIndex(Licence lic) {
        String ft = lic.getProperty(PROP_FREE);
        if (ft == null) {
            // With no freeType property, a licence ties with one whose freeType is explicitly
            // Subscription.
            ft = DEFAULT_FREETYPE;
        }
        int fti = FREETYPES.indexOf(ft);
        if (fti == -1) {
            fti = FREETYPES.size();
        }
        return fti;
    }

}
