package com.bridatro.acs.api.value.query;

import java.io.Serializable;

/**
 * Stand-in for the ACS client's resource query, which is outside code: the common type of the
 * queries that ResourceService.query answers.
 */
public interface ResourceQuery extends Serializable {
}
