/*
 * Checks signed links. The path gets originator, identity and timestamp parameters, and the
 * signature is the hex digest of that text with a token parameter appended, so the token never
 * appears in the link. AuthenticatedLinkGenerator reads the originator, token and timestamp format
 * from the identity's properties, while SignedLinkGenerator takes them through setters and also
 * adds a username.
 */
package com.bridatro.authentication.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bridatro.accesscontrol.api.util.SignedLinkGenerator;
import com.bridatro.authentication.login.user.PersonImpl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class SignedLinkTest {

    /**
     * Splits a link into its signed part and the trailing lowercase hex signature.
     */
    private static final Pattern LINK = Pattern.compile("(.*)&signature=([0-9a-f]+)");

    /**
     * Reference digest: the hex of the algorithm's hash over the string's UTF-8 bytes.
     */
    private static String hex(String algorithm, String s) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void aLinkIsSignedWithTheIdentitysToken() throws Exception {
        Map<String, String> props = new HashMap<String, String>();
        props.put("signedLinkOriginator", "partner");
        props.put("signedLinkToken", "s3cret");
        props.put("signedLinkTimestampFormat", "yyyy");
        String link = new AuthenticatedLinkGenerator().generatelink(new PersonImpl("p1", "Pat", props, null, null), "/content/1")
                .getAsString();

        // The expected timestamp is one year ahead. If the current year is Y, the link carries
        // Y+1, so the timestamp is later than the time the link was made.
        String year = new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime());
        String next = String.valueOf(Integer.parseInt(year) + 1);
        Matcher m = LINK.matcher(link);
        assertTrue(m.matches(), link);
        assertEquals("/content/1?originator=partner&identity=p1&timestamp=" + next, m.group(1));
        // The signature covers the unsigned part plus "&token=" and the token, hashed with MD5 by
        // default.
        assertEquals(hex("MD5", m.group(1) + "&token=s3cret"), m.group(2));
        assertFalse(link.contains("s3cret"));
    }

    @Test
    void aSignedLinkCarriesTheUsername() throws Exception {
        SignedLinkGenerator gen = new SignedLinkGenerator();
        gen.setUserId("p1");
        gen.setPath("/content/2");
        gen.setOriginator("partner");
        gen.setToken("s3cret");
        // The quoted literal formats to a fixed "T" whatever the clock says, so the whole link can
        // be compared exactly.
        gen.setTimestampFormat("'T'");
        gen.setUsername("pat");
        String link = gen.getSignedLink();
        // In the link the username follows the timestamp, but in the signed text it comes after
        // the token.
        assertEquals("/content/2?originator=partner&identity=p1&timestamp=T&username=pat&signature="
                + hex("MD5", "/content/2?originator=partner&identity=p1&timestamp=T&token=s3cret&username=pat"), link);
    }

    @Test
    void eachAlgorithmGetsItsOwnDigest() throws Exception {
        AuthenticatedLinkGenerator gen = new AuthenticatedLinkGenerator();
        // MD5 is used when no algorithm is given, with or without a charset; an unknown algorithm
        // name raises AuthenticatedLinkRuntimeException.
        assertEquals(hex("MD5", "abc"), gen.generateSignature("abc"));
        assertEquals(hex("SHA-256", "abc"), gen.generateSignature("abc", "UTF-8", "SHA-256"));
        assertEquals(hex("MD5", "abc"), gen.generateSignature("abc", "UTF-8"));
        assertThrows(AuthenticatedLinkRuntimeException.class, () -> gen.generateSignature("abc", "UTF-8", "NONE"));
    }

    @Test
    void anIdentityWithoutATokenCannotSign() {
        // An identity with null properties makes generatelink throw NullPointerException.
        assertThrows(NullPointerException.class,
                () -> new AuthenticatedLinkGenerator().generatelink(new PersonImpl("p1", "Pat", null, null, null), "/content/1"));
    }
}
