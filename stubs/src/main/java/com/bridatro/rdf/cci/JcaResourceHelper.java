package com.bridatro.rdf.cci;

import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.ResultSet;

/**
 * Stand-in for the metastore client's JCA helper, which is outside code.
 */
public final class JcaResourceHelper {

	private JcaResourceHelper() {
	}

	/**
	 * Closes those that are not null. It is called in finally blocks, so a failure to close is
	 * dropped rather than thrown.
	 */
	public static void close(ResultSet rs, Interaction ix, Connection conn) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
			// nothing left to release
		}
		try {
			if (ix != null) {
				ix.close();
			}
		} catch (ResourceException e) {
			// nothing left to release
		}
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (ResourceException e) {
			// nothing left to release
		}
	}
}
