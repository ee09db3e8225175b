/*
 * Checks the order the ACS licence comparator gives licences, sorting them through List.sort and
 * comparing the resulting ids: licence type first, then, among free licences, the free licence
 * type property.
 */
package com.bridatro.accesscontrol.api.util.acs;

import static com.bridatro.acs.AcsValues.licence;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.licencing.LicenceProperties;
import com.bridatro.licencing.LicenceProperties.FreeLicenceType;
import com.bridatro.licencing.LicenceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AcsLicenceComparatorTest {

    private static List<String> sorted(Licence... licences) {
        List<Licence> list = new ArrayList<Licence>(Arrays.asList(licences));
        list.sort(new AcsLicenceComparator());
        List<String> ids = new ArrayList<String>();
        for (Licence l : list) {
            ids.add(l.getId());
        }
        return ids;
    }

    /**
     * A null free type builds a free licence without the property.
     */
    private static Licence free(String id, FreeLicenceType freeType) {
        return (freeType == null) ? licence(id, "p", "r", LicenceType.FREE)
                : licence(id, "p", "r", LicenceType.FREE, LicenceProperties.FREE_LICENCE_TYPE, freeType.toString());
    }

    @Test
    void freeBeforePdaBeforePpvBeforeOthers() {
        assertEquals(Arrays.asList("free", "pda", "ppv", "contract"), sorted(licence("contract", "p", "r", LicenceType.CONTRACT),
                licence("ppv", "p", "r", LicenceType.PPV), licence("pda", "p", "r", LicenceType.PDA), free("free", null)));
    }

    @Test
    void freeLicencesByFreeType() {
        // Open access, then free, then a missing type, then trial; a missing type ties with
        // subscription, and since List.sort is stable, tied licences keep their input order.
        assertEquals(Arrays.asList("open", "free", "missing", "trial"), sorted(free("trial", FreeLicenceType.Trial),
                free("missing", null), free("free", FreeLicenceType.Free), free("open", FreeLicenceType.OpenAccess)));
        assertEquals(0, new AcsLicenceComparator().compare(free("missing", null), free("sub", FreeLicenceType.Subscription)));
    }
}
