package com.bridatro.acs.api.value.query;

import java.io.Serializable;

/**
 * Stand-in for the ACS client's licence query, which is outside code: the common type of the
 * queries that LicenceService.query answers.
 */
public interface LicenceQuery extends Serializable {
}
