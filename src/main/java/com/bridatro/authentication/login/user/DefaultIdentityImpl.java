/*
 * Holds an identity's id, name, type, properties, login id and roles, and puts empty collections
 * in place of a null map or set, so the properties and roles fields are never null. Getters hand
 * out unmodifiable views rather than copies. Equality checks the name and the roles as sets, then
 * calls isSameIdentity, which the person, institution and guest classes override to match on their
 * own type. hashCode uses only the id.
 */
package com.bridatro.authentication.login.user;

import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Role;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * The default implementation of {@link Identity}
 */
public class DefaultIdentityImpl implements Identity  {

    private String id;

	private String name;

	private IdentityType type;

	private Map<String, String> properties;
	
	private String loginId;
	
	private Set<Role> roles;
	
	public DefaultIdentityImpl(String id, String name, IdentityType type, Map<String, String> props, String loginId, Set<Role> roles) {
		this.id = id;
		// Empty defaults are set first, so a null props or roles still leaves non-null collections
		// that getProperty and getRoles can use.
		this.properties = Collections.emptyMap();
		this.roles = Collections.emptySet();
		this.name = name;
		this.type = type;
		if (props != null) {
			this.properties = props;
		}
		this.loginId = loginId;
		if (roles != null) {
			this.roles = roles;
		}
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("[DefaultIdentityImpl: id={0}, name={1}, type={2}, loginId={3}, roles={4}]",
				id, name, type, loginId, roles);
	}
	
	@Override
	public boolean equals(final Object o) {
		if (!(o instanceof Identity)) {
			return false;
		}
		final String thisName = this.getName();
		final Set<Role> thisRoles = this.getRoles();
		final Identity other = (Identity) o;
		final String otherName = other.getName();
		final Set<Role> otherRoles = other.getRoles();
		boolean b = (thisName == null ? (otherName == null) : thisName.equals(otherName));
		// Roles must be both null or both non-null; when both are present, the next step checks
		// containment both ways, so order is ignored.
		b &= (thisRoles == null ? (otherRoles == null) : otherRoles != null);
		if (b && thisRoles != null) {
			b&= thisRoles.containsAll(otherRoles) && otherRoles.containsAll(thisRoles);
		}
		// On a subclass this runs its override, so the last check depends on the runtime type of
		// this object.
		return b&= isSameIdentity(other);
	}
	
	/**
	 * Equal identities have the same id, so the id alone gives the hash.
	 */
	@Override
	public int hashCode() {
		return (id == null) ? 0 : id.hashCode();
	}
	
	/**
	 * true if the two objects represent the same identity
	 * regardless if other properties are different
	 */
	public boolean isSameIdentity(final Identity other) {
		// Type and id must both match; for example, a PERSON and an INSTITUTION that share id "7"
		// are not the same identity here.
		return ((this.getType().equals(other.getType())) &&
			    (id == null ? (other.getId() == null) : id.equals(other.getId())));
	}
	
	public String getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public Map<String, String> getProperties() {
        // This is a read-only view, not a copy, so later changes to the map passed to the
        // constructor still show through.
        return Collections.unmodifiableMap(properties);
    }

    @Override
    public String getId() {
        return id;
    }
    
	public String getName() {
		return name;
	}

	public IdentityType getType() {
		return type;
	}

	public String getLoginId() {
		return loginId;
	}
	
	public Set<Role> getRoles() {
		return Collections.unmodifiableSet(roles);
	}
}
