/*
 * Builds a SPARQL SELECT query that finds, for each ?item with an rdf:type, the resources
 * reachable from it along configurable forward and reverse property paths. Setters replace the
 * namespace map and the path sets, which start from the static defaults. getQueryString reads all
 * of them at call time, so configuration must be finished before the query is built. The WHERE
 * text is assembled first, with one UNION branch per path, and the SELECT list then keeps only the
 * variables that actually occur in it.
 */
package com.bridatro.accesscontrol.api.util.metastore;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LicensablePropertyPathsQueryGenerator {

    private static final Logger LOG = Logger.getLogger(LicensablePropertyPathsQueryGenerator.class);

    private static final Map<String, String> DEFAULT_NAMESPACES;
    private static final Set<String> DEFAULT_PROPERTIES;

    /**
     * Container paths start as just dcterms:isPartOf. Together with the equivalent-content paths
     * they form the licensing set, whose variables are selected without the x_ prefix.
     */
    private static final Set<String> DEFAULT_CONTAINERS = Collections.singleton("dcterms:isPartOf");

    /**
     * Each instance copies the unmodifiable defaults into its own mutable collections, so the
     * setters' clear calls never touch the shared statics.
     */
    private Map<String, String> namespaces = new HashMap<String, String>(DEFAULT_NAMESPACES);
    private Set<String> licensablePropertyPaths = new HashSet<String>(DEFAULT_PROPERTIES);

    private Set<String> containerPropertyPaths = new HashSet<String>(DEFAULT_CONTAINERS);
    private Set<String> equivalentContentPropertyPaths = new HashSet<String>();
    private Set<String> reverseLicensablePropertyPaths = new HashSet<String>();

    static {
        Map<String, String> m = new HashMap<String, String>();
        m.put("dcterms", "http://purl.org/dc/terms/");
        m.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        m.put("pub",
                "http://bridatro.metastore.ingenta.com/ns/");
        DEFAULT_NAMESPACES = Collections.unmodifiableMap(m);

        Set<String> properties = new HashSet<String>();
        properties.add("rdf:type");
        properties.add("dcterms:isPartOf");
        properties.add("dcterms:subject");
        properties.add("pub:collection");
        DEFAULT_PROPERTIES = Collections.unmodifiableSet(properties);
    }

    public void setNamespaces(Map<String, String> namespaces) {
        // The identity hash prefix tells apart log lines written by different generator instances.
        LOG.log(Level.DEBUG, System.identityHashCode(this) + MessageFormat.format("setNamespaces({0})", namespaces));
        this.namespaces.clear();
        this.namespaces.putAll(namespaces);
    }

    /**
     * The read-only view wraps the live field, so it reflects later setter calls.
     */
    public Map<String, String> getNamespaces() {
        return Collections.unmodifiableMap(namespaces);
    }

    public void setLicensablePropertyPaths(Set<String> paths) {
        LOG.log(Level.DEBUG, System.identityHashCode(this) + MessageFormat.format("setLicensablePropertyPaths({0})", paths));
        this.licensablePropertyPaths.clear();
        this.licensablePropertyPaths.addAll(paths);
    }

    public Set<String> getLicensablePropertyPaths() {
        return Collections.unmodifiableSet(licensablePropertyPaths);
    }

    public void setReverseLicensablePropertyPaths(Set<String> paths) {
        LOG.log(Level.DEBUG, MessageFormat.format("setReverseLicensablePropertyPaths({0})", paths));
        this.reverseLicensablePropertyPaths.clear();
        this.reverseLicensablePropertyPaths.addAll(paths);
    }

    public Set<String> getReverseLicensablePropertyPaths() {
        return Collections.unmodifiableSet(reverseLicensablePropertyPaths);
    }

    public void setContainerPropertyPaths(Set<String> paths) {
        LOG.log(Level.DEBUG, MessageFormat.format("setContainerPropertyPaths({0})", paths));
        this.containerPropertyPaths.clear();
        this.containerPropertyPaths.addAll(paths);
    }

    public Set<String> getContainerPropertyPaths() {
        return Collections.unmodifiableSet(containerPropertyPaths);
    }

    public void setEquivalentContentPropertyPaths(Set<String> paths) {
        LOG.log(Level.DEBUG, MessageFormat.format("setEquivalentContentPropertyPaths({0})", paths));
        this.equivalentContentPropertyPaths.clear();
        this.equivalentContentPropertyPaths.addAll(paths);
    }

    public Set<String> getEquivalentContentPropertyPaths() {
        return Collections.unmodifiableSet(equivalentContentPropertyPaths);
    }

    /**
     * A path in this set gets both a bare variable and an extra UNION branch that follows only
     * licensing paths.
     */
    private Set<String> getLicencingPropertyPropertyPaths() {
        Set<String> propertyPaths = new HashSet<String>();
        propertyPaths.addAll(getContainerPropertyPaths());
        propertyPaths.addAll(getEquivalentContentPropertyPaths());
        return Collections.unmodifiableSet(propertyPaths);
    }

    /**
     * Constructs the SPARQL query that will retrieve all the licensable property paths
     * 
     * @return the SPARQL query that will retrieve all the licensing information for the resources
     */
    public String getQueryString() {
        LOG.log(Level.DEBUG, "getQueryString()");
        // Computed once and passed down, so the WHERE and SELECT loops agree on which paths are
        // licensing ones.
        Set<String> licensingPropertiesPropertyPaths = getLicencingPropertyPropertyPaths();
        StringBuilder sb = new StringBuilder();
        // Example with the defaults: rdf:type is not a licensing path. Its branch is "?item
        // rdf:type+ ?x_rdf_type . ", followed by "} UNION { ?item rdf:type+/(...)+ ?x_rdf_type_c .
        // ", which lists the four default paths joined by '|' in HashSet order.
        sb.append("\nWHERE {");
        sb.append("\n{?item rdf:type ?itemtype . }");
        // one UNION branch per property, so that matching any one of them is enough
        for (String col : getLicensablePropertyPaths()) {
            sb.append("\n UNION { ");
            addWhereClause(sb, col, false, licensingPropertiesPropertyPaths.contains(col));
            sb.append(" } ");
        }
        // Reverse paths use the same clause builder, which prefixes ^ to the path and appends _r
        // to its variable names.
        for (String col : getReverseLicensablePropertyPaths()) {
            sb.append("\n UNION { ");
            addWhereClause(sb, col, true, licensingPropertiesPropertyPaths.contains(col));
            sb.append(" } ");
        }
        sb.append("\n}"); // end WHERE
        String where = sb.toString();

        // The WHERE text must be complete at this point, because addColumn picks each SELECT
        // variable by searching that text.
        StringBuilder queryStr = new StringBuilder();
        // One PREFIX line is written per namespace entry, in the map's iteration order.
        for (Map.Entry<String, String> en : getNamespaces().entrySet()) {
            queryStr.append("PREFIX ").append(en.getKey()).append(": <").append(en.getValue()).append(">\n");
        }
        queryStr.append("SELECT  ?item ");
        for (String col : getLicensablePropertyPaths()) {
            String name = getColumnName(col);
            addSelectColumns(queryStr, where, name, licensingPropertiesPropertyPaths.contains(col));
        }
        for (String col : getReverseLicensablePropertyPaths()) {
            // The _r suffix must match the variable names that addWhereClause builds for reverse
            // paths, or the column lookup in the WHERE text finds nothing.
            String name = getColumnName(col) + "_r";
            addSelectColumns(queryStr, where, name, licensingPropertiesPropertyPaths.contains(col));
        }

        queryStr.append(where);

        if (LOG.isDebugEnabled()) {
            LOG.log(Level.DEBUG, MessageFormat.format("query: {0}", queryStr));
        }
        return queryStr.toString();
    }

    /**
     * A licensing path selects ?name and ?name_c, and any other path selects ?x_name; both kinds
     * also try ?x_name_c. With the defaults, dcterms:isPartOf yields ?dcterms_isPartOf and
     * ?x_dcterms_isPartOf_c. ?dcterms_isPartOf_c is left out because its licensing branch was
     * skipped.
     */
    private StringBuilder addSelectColumns(StringBuilder sb, String where, String columnName, boolean licensingProperty) {
        if (licensingProperty) {
            addColumn(sb, where, " ?" + columnName + " ");
            addColumn(sb, where, " ?" + columnName + "_c ");
        } else {
            addColumn(sb, where, " ?x_" + columnName + " ");
        }
        addColumn(sb, where, " ?x_" + columnName + "_c ");
        return sb;
    }

    /**
     * The spaces around varName match those written by the clause builders, and they stop " ?x_a "
     * from being found inside "?x_a_c".
     */
    private void addColumn(StringBuilder sb, String where, String varName) {
        // only select variables that actually occur in the WHERE clause
        if (where.contains(varName)) {
            sb.append(varName);
        }
    }

    /**
     * Writes the mandatory one-or-more path pattern for one property, then its extra branches. The
     * caller has already opened "UNION { " and closes it afterwards, so each "} UNION {" emitted
     * by addOptionalClause splits that branch in two.
     */
    private StringBuilder addWhereClause(StringBuilder sb, String propertyName, boolean reverseProperty,
            boolean licensingProperty) {
        String name = (reverseProperty ? "^" : "") + propertyName;
        String columnName = getColumnName(propertyName) + (reverseProperty ? "_r" : "");
        String singlePropertyPathName = (licensingProperty ? "" : "x_") + columnName;
        sb.append("?item ").append(name).append("+ ?").append(singlePropertyPathName).append(" . ");
        if (licensingProperty) {
            addOptionalClause(sb, propertyName, reverseProperty, true);
        }
        addOptionalClause(sb, propertyName, reverseProperty, false);
        return sb;
    }

    /**
     * propertyPaths is never empty here. With licensingProperty true, the caller passes only
     * properties in the licensing set; otherwise the set holds every forward and reverse path,
     * this one included. That keeps the deleteCharAt below removing only the trailing '|'.
     */
    private StringBuilder addOptionalClause(StringBuilder sb, String propertyName, boolean reverseProperty,
            boolean licensingProperty) {
        String name = (reverseProperty ? "^" : "") + propertyName;
        Set<String> propertyPaths = new HashSet<String>();
        Set<String> reversePaths = getReverseLicensablePropertyPaths();
        if (licensingProperty) {
            for (String p : getLicencingPropertyPropertyPaths()) {
                // A licensing path that is also configured as reverse is followed backwards here.
                propertyPaths.add((reversePaths.contains(p) ? "^" : "") + p);
            }
        } else {
            propertyPaths.addAll(getLicensablePropertyPaths());
            for (String p : reversePaths) {
                propertyPaths.add("^" + p);
            }
        }
        // if the only path is the property itself, there is nothing to add
        if ((propertyPaths.size() == 1) && propertyPaths.iterator().next().equals(name)) {
            return sb;
        }
        // Uses the same naming as addWhereClause, so this _c variable pairs with its base column
        // in addSelectColumns.
        String columnName = (licensingProperty ? "" : "x_") + getColumnName(propertyName) + (reverseProperty ? "_r" : "");
        sb.append("} UNION { ").append("?item ").append(name).append("+/(");
        for (String pathElement : propertyPaths) {
            sb.append(pathElement).append('|');
        }
        // Drops the '|' left after the last alternative.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")+ ?").append(columnName).append("_c . ");
        return sb;
    }

    /**
     * Example: "pub:collection" becomes "pub_collection", and "^dcterms:isPartOf" becomes
     * "dcterms_isPartOf_r". replaceAll treats ":" as a regex, which matches it literally.
     */
    private String getColumnName(String propertyName) {
        propertyName = propertyName.replaceAll(":", "_");
        if (propertyName.startsWith("^")) {
            propertyName = propertyName.substring(1) + "_r";
        }
        return propertyName;
    }
}
