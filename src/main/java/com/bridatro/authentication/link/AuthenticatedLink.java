package com.bridatro.authentication.link;

/**
 * A signed link to a resource, as made by {@link AuthenticatedLinkGenerator}. It carries the
 * signature and never the secret token that went into it.
 */
public class AuthenticatedLink {

	private final String resourcePath;
	private final String originator;
	private final String identityId;
	private final String timestamp;
	private final String username;
	private final String signature;

	/**
	 * Holds the parts of the link; the signature is the hex digest of the unsigned URL, token
	 * included, and username may be null.
	 */
	public AuthenticatedLink(String resourcePath, String originator, String identityId, String timestamp,
			String username, String signature) {
		this.resourcePath = resourcePath;
		this.originator = originator;
		this.identityId = identityId;
		this.timestamp = timestamp;
		this.username = username;
		this.signature = signature;
	}

	/**
	 * @return the link: the resource path with <code>originator</code>, <code>identity</code>,
	 * <code>timestamp</code>, <code>username</code> (only when set) and <code>signature</code>
	 * as query parameters.
	 */
	public String getAsString() {
		StringBuilder url = new StringBuilder(resourcePath);
		url.append("?originator=").append(originator);
		url.append("&identity=").append(identityId);
		url.append("&timestamp=").append(timestamp);
		if (username != null) {
			url.append("&username=").append(username);
		}
		url.append("&signature=").append(signature);
		return url.toString();
	}
}
