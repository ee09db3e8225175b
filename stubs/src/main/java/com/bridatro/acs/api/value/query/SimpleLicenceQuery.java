package com.bridatro.acs.api.value.query;

import com.bridatro.acs.api.value.Licence;

/**
 * Stand-in for the ACS client's query by example, which is outside code: the results match every
 * field and property set on the template licence.
 */
public class SimpleLicenceQuery implements LicenceQuery {

	private static final long serialVersionUID = 1L;

	private final Licence query = new Licence();

	/** @return the template licence, to be filled by the caller */
	public Licence getQuery() {
		return query;
	}
}
