package com.bridatro.authentication.link;

import com.bridatro.user.Identity;
import com.bridatro.user.SynchronizedDateFormat;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Generates signed links to a given internal resource. The signature is computed over
 * <code>resource?originator=X&identity=Y&timestamp=Z&token=[secret]</code>.
 */
public class AuthenticatedLinkGenerator {

	public static final String DEFAULT_ENCODING = "UTF-8";
	public static final String DEFAULT_ALGORITHM = "MD5";

    /**
     * Default  timestamp format {@link java.text.SimpleDateFormat#format(Date)}
     * if no format is provide in the associated
     * {@link com.bridatro.user.Identity}.
     * Used to generate AuthenticatedLinks with timestamp one year hence.
     */
    public static final SimpleDateFormat SIGNED_LINK_DEFAULT_DATE_FMT = new SynchronizedDateFormat("yyyyMMddHHmmss");

    private static final String PARAM_TOKEN = "token";
    
	private MessageDigest messageDigest;
    private static Logger log = Logger.getLogger(AuthenticatedLinkGenerator.class);

    /**
     * Generate the signed link to the resource.
     * For the resource = "uri", the signature is computed of
     * <code>uri?originator=X&identity=Y&timestamp=Z&token=[secret]</code>.
     * <p/>
     * The identity properties used are:<br/>
     * <code>signedLinkOriginator</code>,<br/> 
     * <code>signedLinkToken</code> (required),<br/> 
     * <code>signedLinkTimestampFormat</code> (optional) - see {@link SimpleDateFormat#SimpleDateFormat(String)}
     */
    public AuthenticatedLink generatelink(Identity identity, String resourcePath) 
    	throws AuthenticatedLinkRuntimeException {
        if (log.isDebugEnabled()) {
            log.debug(identity + " : "+ resourcePath);
        }

        String originator = identity.getProperty("signedLinkOriginator");
        String token = identity.getProperty("signedLinkToken");
        String timestamp = getTimestamp(identity.getProperty("signedLinkTimestampFormat"));  

		String unsignedUrl = constructUnsignedUrl(identity.getId(), resourcePath, originator, token, timestamp);
        return signUrl(identity.getId(), resourcePath, originator, timestamp, unsignedUrl);
    }

    protected final AuthenticatedLink signUrl(String identityId, String resourcePath, String originator, String timestamp,
    		String unsignedUrl) throws AuthenticatedLinkRuntimeException {
    	
    	return signUrl(identityId, resourcePath, originator, timestamp, null, unsignedUrl);
    }
    
    protected final AuthenticatedLink signUrl(String identityId, String resourcePath, String originator, String timestamp,
    		String username, String unsignedUrl) throws AuthenticatedLinkRuntimeException {
    	
				String sig = generateSignature(unsignedUrl);
            return new AuthenticatedLink(resourcePath, originator, identityId, timestamp, username, sig);
	}
    
    protected final String constructUnsignedUrl(String identityId, String resourcePath, String originator, String token, String timestamp) {
    	return constructUnsignedUrl(identityId, resourcePath, originator, token, timestamp, null);
    }
    
	protected final String constructUnsignedUrl(String identityId, String resourcePath, String originator, String token, String timestamp, String username) {
		if (token == null) {
			throw new NullPointerException("signing token cannot be null");
		}
		StringBuilder url = new StringBuilder(resourcePath);
		this.appendParam(url, '?', "originator", originator);
		this.appendParam(url, '&', "identity", identityId);
		this.appendParam(url, '&', "timestamp", timestamp);
		this.appendParam(url, '&', PARAM_TOKEN, token);
		if (username != null) {
			this.appendParam(url, '&', "username", username);
		}
		return url.toString();
	}
	
	private void appendParam(final StringBuilder url, final char c, final String name, final String value) {
		url.append(c).append(name).append('=').append(value);
	}

    /**
     * @param timestampFormat timestamp format. If null, a default one
     * given by {@link AuthenticatedLinkGenerator#SIGNED_LINK_DEFAULT_DATE_FMT}
     *  will be used instead
     * @return Timestamp formatted according to <code>timestampFormat</code> for one
     * year hence.
     */
    protected final String getTimestamp(String timestampFormat) {
        String timestamp = null;
        Date thisTimeNextYear = getOneYearHence();

        if (timestampFormat == null) {
            // no custom format
            timestamp = SIGNED_LINK_DEFAULT_DATE_FMT.format(thisTimeNextYear);
        } else {
            SimpleDateFormat customFormat =  new SimpleDateFormat(timestampFormat);

            timestamp =  customFormat.format(thisTimeNextYear);
        }
        return timestamp;
    }

	private Date getOneYearHence() {
		Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
	}

    /**
     * Hash a String with the default MessageDigest algorithm and encoding.
     *
     * @return a MessageDigest-hashed string of a source string represented in hex.
     */
    public String generateSignature(String unEncoded)
    	throws AuthenticatedLinkRuntimeException {
    	return generateSignature(unEncoded, DEFAULT_ENCODING, DEFAULT_ALGORITHM);
    }
    
    /**
     * Hash a String with the default MessageDigest algorithm and the given encoding.
     *
     * @return a MessageDigest-hashed string of a source string represented in hex.
     */
    public String generateSignature(String unEncoded, String charsetEncoding)
    	throws AuthenticatedLinkRuntimeException {
    	return generateSignature(unEncoded, charsetEncoding, DEFAULT_ALGORITHM);
    }
    
    /**
     * Hash a String according to the MessageDigest algorithm <code>digestAlgorithm</code>.
     * Calls run one at a time, as they share this generator's digest.
     *
     * @return a MessageDigest-hashed string of a source string represented in HEX.
     */
    public synchronized String generateSignature(String unEncoded, String charsetEncoding, String digestAlgorithm)
        throws AuthenticatedLinkRuntimeException {

		if (log.isDebugEnabled()) {
    		log.debug("encoding: "+charsetEncoding + ", algorithm: " + digestAlgorithm);
    	}
    	
        try {
        	MessageDigest md = getMessageDigest(digestAlgorithm);
        	byte[] unEncodedBytes = unEncoded.getBytes(charsetEncoding);
        	byte[] encodedBytes = md.digest(unEncodedBytes);
        	StringBuilder hexEncoded = new StringBuilder();
        	for (byte b : encodedBytes) {
				String s = "0"+Integer.toHexString(b);
				hexEncoded.append(s.substring(s.length()-2));
			}
            return hexEncoded.toString();
        } catch (NoSuchAlgorithmException nsae) {
        	throw new AuthenticatedLinkRuntimeException(nsae);
        } catch (UnsupportedEncodingException ue) {
        	throw new AuthenticatedLinkRuntimeException(ue);
        }
    }
    
    private MessageDigest getMessageDigest(String algorithm) throws NoSuchAlgorithmException {
    	if (messageDigest != null && messageDigest.getAlgorithm().equals(algorithm)) {
    		messageDigest.reset();
    	}
    	else {
    		messageDigest = MessageDigest.getInstance(algorithm);
    	}
    	return messageDigest;
    }
    
}
