/*
 * Turns a country code into a Locale. The code is matched case-insensitively against the 2-letter
 * and ISO 3-letter country of each locale the JVM has available. If nothing matches, a 2-letter
 * code becomes an English locale for that country. Otherwise the caller's default is used, or UK
 * when none is given. A locale whose country can't be read is logged and counts as no match.
 */
package com.bridatro.user;

import java.util.Locale;
import java.util.MissingResourceException;

import org.apache.log4j.Logger;

/**
 * Class to create a Locale instance using the country code supplied.
 * 
 */
public final class LocaleFactory {
    
    public static final Locale DEFAULT_LOCALE = Locale.UK;
    
    private static final String ISO_639_LANG_ENGLISH = "en"; 
    
    private static final Logger LOG = Logger.getLogger(LocaleFactory.class);

    
    public static final Locale getLocaleForCountryCode(final String countryCode) {
        return getLocaleForCountryCode(countryCode, DEFAULT_LOCALE);
    }
    
    /**
     * A null or empty code skips the lookup and returns defaultLocale. A 3-letter code that no
     * available locale has also returns defaultLocale, because only 2-letter codes get the English
     * fallback.
     */
    public static final Locale getLocaleForCountryCode(final String countryCode, final Locale defaultLocale) {
        /* An out-of-range code is only logged; the lookup still goes ahead. */
        if ((countryCode == null) || (countryCode.length() < 2) || (countryCode.length() > 3)) {
            LOG.debug("Illegal country code: " + countryCode);
        }
        Locale locale = null;
        if ((countryCode != null) && (!countryCode.isEmpty())) {
            locale = LocaleFactory.getLocale(countryCode);
        }
        if (locale == null) {
            LOG.debug("returning default locale");
            locale = defaultLocale;
        }
        return locale;
    }
    
    private static final Locale getLocale(final String countryCode) {
        if ((countryCode == null) || (countryCode.isEmpty())) {
            throw new IllegalArgumentException("Illegal country code value: " + countryCode);
        }
        Locale locale = null;
        final Locale[] locales = Locale.getAvailableLocales();
        final boolean is2LetterISOCode = (countryCode.length() == 2);
        // The first match in getAvailableLocales order wins. For "DE" that is whichever locale
        // with country DE the JVM lists first, so its language may vary.
        for (final Locale nextLocale : locales) {
            if (countryCode.equalsIgnoreCase(getCountry(nextLocale)) 
                    || countryCode.equalsIgnoreCase(getISO3Country(nextLocale))) {
                locale = nextLocale;
                break;
            }
        }
        /* No available locale matched: only a 2-letter code is turned into an
         * English locale for that country. */
        if ((locale == null) && is2LetterISOCode) {
            // An unmatched 2-letter code such as "zz" gives new Locale("en", "zz"), so a 2-letter
            // code never yields null.
            locale = makeLocale(countryCode);
        }
        return locale;
    }

    /**
     * Returning null on MissingResourceException lets one locale without an ISO3 country be
     * skipped without stopping the scan.
     */
    private static String getISO3Country(final Locale nextLocale) {
        try {
            return nextLocale.getISO3Country();
        } catch (MissingResourceException e) {
            LOG.warn("Problem locating country for locale", e);
        }
        return null;
    }

    private static String getCountry(final Locale nextLocale) {
        try {
            return nextLocale.getCountry();
        } catch (MissingResourceException e) {
            LOG.warn("Problem locating country for locale", e);
        }
        return null;
    }

    private static final Locale makeLocale(final String countryCode) {
        return new Locale(ISO_639_LANG_ENGLISH, countryCode);
    }

    private LocaleFactory() {
    }
    
}
