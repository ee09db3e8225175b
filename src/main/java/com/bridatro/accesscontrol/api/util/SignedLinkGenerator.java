/*
 * Collects link parameters through setters and returns a signed link string built with the
 * inherited helpers. Fields that were never set are passed on as null.
 */
package com.bridatro.accesscontrol.api.util;

import com.bridatro.authentication.link.AuthenticatedLink;
import com.bridatro.authentication.link.AuthenticatedLinkGenerator;

public class SignedLinkGenerator extends AuthenticatedLinkGenerator {

	private String id;
	private String path;
	private String originator;
	private String token;
	private String timestampFormat;
	private String username;

	public SignedLinkGenerator() {
		super();
	}
	
	public void setUserId(String id) {
		this.id=id;
	}
	
	public void setPath(String path) {
		this.path=path;
	}
	
	public void setOriginator(String originator) {
		this.originator=originator;
	}
	
	public void setToken(String token) {
		this.token=token;
	}
	
	public void setTimestampFormat(String format) {
		this.timestampFormat=format;
	}
	
	public void setUsername(String username) {
		this.username=username;
	}


	public String getSignedLink() {
		// A fresh timestamp is taken on each call, so two calls can give different links; the
		// token goes only into the unsigned URL, not into signUrl.
		String timestamp=getTimestamp(timestampFormat);

		String unsignedUrl=constructUnsignedUrl(
				id, path, originator, token, timestamp, username);
		
		AuthenticatedLink signed=signUrl(
				id, path, originator, timestamp, username, unsignedUrl);
				
		return signed.getAsString();
	}



}
