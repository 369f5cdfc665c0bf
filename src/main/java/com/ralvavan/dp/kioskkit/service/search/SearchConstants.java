/*
 * Holds search constants: a single space that separates terms, and six metadata field names.
 */
package com.ralvavan.dp.kioskkit.service.search;

public class SearchConstants {

    public static final String TERM_SEPARATOR = " ";

    public static final String[] METADATA_WANTED = {
            "keywords",
            "kind",
            "series",
            "type",
            "authors",
            "publisher"
    };
}
