/*
 * Person identity whose type is always PERSON. It matches and hashes on its own copy of the id,
 * and it adds a completeness test and a placeholder name that getName returns when no name was
 * given.
 */
package com.bridatro.authentication.login.user;

import com.bridatro.user.Identity;
import com.bridatro.user.IdentityType;
import com.bridatro.user.Person;
import com.bridatro.user.Role;

import java.text.MessageFormat;
import java.util.Map;
import java.util.Set;

/**
 * Concrete {@link Person} implementation
 */
public class PersonImpl extends DefaultIdentityImpl implements Person {

	private String id = null;
	
    public PersonImpl(String id, String userName, Map<String, String> props, String loginId, Set<Role> roles) {
    	super(id, userName, IdentityType.PERSON, props, loginId, roles);
    	this.id = id;
    }

    /**
	 * true if the incoming object is a Person 
	 * with the same id
	 */
	public boolean isSameIdentity(final Identity other) {
		if (!( other instanceof Person)) {
			return false;
		}
		final Person p = (Person) other;
		return (id == null ? (p.getId() == null) : id.equals(p.getId()));	
	}
	
	@Override
	public int hashCode() {
		int h = 0;
		if (id != null) {
			h = id.hashCode();
		}
		return h;
	}
	
	@Override
	public String toString() {
		return MessageFormat.format("[PersonImpl: {0}]", super.toString());
	}
	
	public boolean isComplete() {
		// Complete means a non-null id and either no "incomplete" property or one equal to "false"
		// ignoring case; for example, incomplete=FALSE counts as complete, but incomplete=yes does
		// not.
		return (id != null) &&
			(!this.getProperties().containsKey("incomplete") || "false".equalsIgnoreCase(this.getProperty("incomplete")));
	}
	
	@Override
	public String getName() {
		// The parent's equals calls getName, so two persons with null names compare equal on the
		// name through this placeholder.
		final String name = super.getName();
		return (name == null ? "[Incomplete Personal User]" : name);
	}
}
