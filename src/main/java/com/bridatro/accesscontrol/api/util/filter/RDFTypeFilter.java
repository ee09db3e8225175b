package com.bridatro.accesscontrol.api.util.filter;

import com.bridatro.rdf.cci.facet.ContentItem;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Allows a resource when any of its rdf:type values matches a configured type. Both sides go
 * through addType, so full URIs and relative ids compare equal.
 */
class RDFTypeFilter implements LicenceFilter {

    private static final Logger LOG = Logger.getLogger(RDFTypeFilter.class);

    private String baseURI = null;
    private Collection<String> rdfTypes = new HashSet<String>();

    void setBaseURI(String uri) {
        this.baseURI = uri;
    }

    /**
     * Adds the supplied rdf:type to the supplied collection of types
     * 
     * @param type
     *            the type to be added
     * @param types
     *            the collection to add it to
     */
    private void addType(Object type, Collection<String> types) {
        String t = null;
        if (type instanceof ContentItem) {
            t = ((ContentItem) type).getId().toString();
        } else {
            // String.valueOf turns null into "null", so a missing rdfType property is matched as
            // the type "null".
            t = String.valueOf(type);
        }
        // Strips the base URI, then one leading slash: with base "B", both "B/Article" and
        // "Article" become "Article".
        if ((baseURI != null) && t.startsWith(baseURI)) {
            t = t.substring(baseURI.length());
        }
        if (t.startsWith("/")) {
            t = t.substring(1);
        }
        types.add(t);

    }

    /** sets the rdf:type values from the supplied collection */
    @SuppressWarnings("unchecked")
    void setTypes(Collection types) {
        // Replaces the configured types rather than adding to them.
        rdfTypes.clear();
        for (Object o : types) {
            addType(o, rdfTypes);
        }
    }

    /** sets a single rdf:type value */
    void setType(String type) {
        rdfTypes.clear();
        addType(type, rdfTypes);
    }

    /** allows the resource if any of its rdf:type values is one of the configured types */
    @SuppressWarnings("unchecked")
    @Override
    public boolean allow(Map<String, Object> propertyValues) {
        Object o = propertyValues.get("rdfType");
        Collection<String> types = new HashSet<String>();
        if (o instanceof Collection) {
            for (Object i : (Collection) o) {
                addType(i, types);
            }
        } else {
            addType(o, types);
        }

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("checking types {0} against types {1}", types, rdfTypes));
        }

        // An empty rdfType collection leaves types empty, so the resource is denied.
        boolean inRange = false;

        for (String t : types) {
            inRange |= rdfTypes.contains(t);
        }

        return inRange;
    }

}
