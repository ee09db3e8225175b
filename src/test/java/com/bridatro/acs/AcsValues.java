package com.bridatro.acs;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.acs.api.value.LicenceState;
import com.bridatro.acs.api.value.Resource;
import com.bridatro.acs.api.value.ResourceState;
import com.bridatro.acs.api.value.query.LicenceQuery;
import com.bridatro.acs.memory.InMemoryAcs;
import com.bridatro.licencing.LicenceType;

import java.net.URI;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * ACS values as a caller fills them.
 */
public final class AcsValues {

    private AcsValues() {
    }

    /** An ENABLED licence with the properties given as name, value pairs. */
    public static Licence licence(String id, String identityId, String resourceId, LicenceType type, String... properties) {
        Licence l = new Licence();
        l.setId(id);
        l.setIdentityId(identityId);
        l.setResourceId(resourceId);
        l.setType(type.toString());
        l.setState(LicenceState.ENABLED);
        for (int i = 0; i < properties.length; i += 2) {
            l.addProperty(properties[i], properties[i + 1]);
        }
        return l;
    }

    /** A resource; an id-less one is known only by its URI. */
    public static Resource resource(String id, String uri, ResourceState state) {
        Resource r = new Resource();
        r.setId(id);
        r.setURI(URI.create(uri));
        r.setState(state);
        return r;
    }

    /** An ACS whose licence queries fail as an unreachable server's do. */
    public static InMemoryAcs unreachableAcs() {
        return new InMemoryAcs() {
            @Override
            public Set<Licence> query(LicenceQuery query) throws RemoteException {
                throw new RemoteException("ACS is down");
            }
        };
    }

    /** The ids of the licences, in order. */
    public static Set<String> ids(Collection<Licence> licences) {
        Set<String> ids = new TreeSet<String>();
        for (Licence l : licences) {
            ids.add(l.getId());
        }
        return ids;
    }
}
