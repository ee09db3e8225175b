/*
 * Checks the SPARQL text that the generator builds. The default query has prefixes and a WHERE
 * that starts with the type pattern, then adds one UNION branch per licensable path. The select
 * list names one variable per branch. Setters replace the namespaces and the path sets, and
 * reverse paths add further branches after the forward ones.
 */
package com.bridatro.accesscontrol.api.util.metastore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class LicensablePropertyPathsQueryGeneratorTest {

    @Test
    void theDefaultQueryFollowsEveryLicensablePath() {
        // A fresh generator with no setters called gives the default query.
        String q = new LicensablePropertyPathsQueryGenerator().getQueryString();
        assertTrue(q.startsWith("PREFIX "));
        assertTrue(q.contains("PREFIX dcterms: <http://purl.org/dc/terms/>\n"));
        // The type pattern comes first, so an item with no licensable path still matches; each
        // path is a further UNION branch.
        assertTrue(q.contains("\nWHERE {\n{?item rdf:type ?itemtype . }"));
        assertTrue(q.contains("?item dcterms:isPartOf+ ?dcterms_isPartOf . } UNION { ?item dcterms:isPartOf+/("));
        assertTrue(q.contains(")+ ?x_dcterms_isPartOf_c . "));
        assertFalse(q.contains("?dcterms_isPartOf_c"));
        assertTrue(q.contains("?item pub:collection+ ?x_pub_collection . } UNION { ?item pub:collection+/("));
        // The text between SELECT and WHERE is cut out because the same variable names also appear
        // in the patterns below it.
        String select = q.substring(q.indexOf("SELECT"), q.indexOf("\nWHERE"));
        assertTrue(select.contains(" ?dcterms_isPartOf  ?x_dcterms_isPartOf_c "));
        assertTrue(select.contains(" ?x_pub_collection  ?x_pub_collection_c "));
    }

    @Test
    void setPathsReplaceTheDefaults() {
        LicensablePropertyPathsQueryGenerator gen = new LicensablePropertyPathsQueryGenerator();
        gen.setNamespaces(Collections.singletonMap("pub", "http://example.org/ns/"));
        gen.setLicensablePropertyPaths(Collections.singleton("pub:partOf"));
        gen.setContainerPropertyPaths(Collections.<String>emptySet());
        // With no container paths, a path gives only its direct branch and no _c variable, and the
        // prefixes are just the namespaces that were set.
        assertEquals("PREFIX pub: <http://example.org/ns/>\nSELECT  ?item  ?x_pub_partOf "
                + "\nWHERE {\n{?item rdf:type ?itemtype . }\n UNION { ?item pub:partOf+ ?x_pub_partOf .  } \n}", gen.getQueryString());
        // A reverse path is written with ^ and a _r suffix, and it gets its own container branch
        // that ends in _r_c.
        gen.setReverseLicensablePropertyPaths(Collections.singleton("pub:hasPart"));
        String q = gen.getQueryString();
        assertTrue(q.contains(" UNION { ?item ^pub:hasPart+ ?x_pub_hasPart_r . } UNION { ?item ^pub:hasPart+/("));
        assertTrue(q.contains(" ?x_pub_hasPart_r  ?x_pub_hasPart_r_c "));
    }
}
