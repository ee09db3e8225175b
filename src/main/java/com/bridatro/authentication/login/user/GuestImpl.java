package com.bridatro.authentication.login.user;

import com.bridatro.user.Guest;
import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Role;

import java.io.ObjectStreamException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The guest user.
 * Must be final and have a single private constructor so no
 * additional instances can be created.
 * This class is immutable.
 */
public final class GuestImpl extends DefaultIdentityImpl implements Guest {

	private static final Set<Role> GUEST_ROLE_SET = Collections.singleton(Role.Guest);
	private static final Map<String, String> GUEST_PROPERTIES;

	static {
		Map<String, String> m = new HashMap<String, String>();
		m.put("hidden", "true");
		GUEST_PROPERTIES = Collections.unmodifiableMap(m);
	}
	
	private static final GuestImpl _instance = new GuestImpl();
	
	public static GuestImpl getInstance() {
		return _instance;
	}
	
	
	private GuestImpl() {
		super("guest", "Guest", IdentityType.GUEST, GUEST_PROPERTIES, null, GUEST_ROLE_SET);
	}
	
	/**
	 * prevent additional instances of Guest being created during deserialization
	 */
	private Object readResolve() throws ObjectStreamException {
        return GuestImpl.getInstance();
    }

	/**
	 * true if the incoming object is a Guest
	 */
	public boolean isSameIdentity(final Identity other) {
		return (other instanceof Guest);	
	}

}
