package com.bridatro.accesscontrol.api.util.filter;

import com.bridatro.acs.api.value.Licence;
import com.bridatro.user.AuthenticatedSubject;

import java.net.URI;
import java.util.Collection;
import java.util.Locale;

/**
 * Generates and returns a <code>LicenceFilter</code> that satisfies the intent of each <code>Licence</code> as a
 * method for restricting access to some content.
 *
 */
public interface LicenceFilterFactory {

    /**
     * Allows assignment of the entire set of licences that a licensee may hold.
     *
     * @param licences the licences that a licensee may hold
     */
    public void setLicences(Collection<Licence> licences);

    /**
     * Provides for assignment of a {@code Locale} to be used for factory and filter methods that may be
     * sensitive to the {@code Locale}.
     *
     * @param locale the {@code Locale}
     */
    public void setLocale(Locale locale);

    /**
     * Provides for assignment of an {@code Subject} representing the actor for which the {@code Licence}s are to be
     * evaluated for access.
     *
     * @param subj the {@code Subject}
     */
    public void setSubject(AuthenticatedSubject subj);

    /**
     * Retrieves a <code>LicenceFilter</code> that represents the window(s) of access permitted by the definition(s)
     * of the specified licence.
     *
     * @param licence the Licence for which to generate the filter
     * @param itemId the identifier of a Resource item to which the supplied licence permits access
     * @return a filter that allows access of content described by items that match the item of content to which
     *         the Licence permits access
     */
    public LicenceFilter getFilter(Licence licence, URI itemId);
}
