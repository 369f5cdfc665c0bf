/*
 * Holds the metadata string and the creation and modification timestamps shared by annotation
 * results. It also declares the three map keys under which they travel. Subclasses read these keys
 * in processSearchResult after the page-level fields and write them back in getInformations. Only
 * the metadata has a public setter here, so the dates are assigned by subclass parsing.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

/**
 * A subclass of PageSearchResult. For class which contains data of 'Annotation', like
 * Note, Highlight, Bookmark.
 * 
 */
public abstract class AnnotationSearchResult extends PageSearchResult {

    public static final String ANNOTATION_METADATA = "ralvavan.Annotation_Metadata_SearchResult";
	public static final String ANNOTATION_CREATION_DATE = "ralvavan.Annotation_CreationDate_SearchResult";
	public static final String ANNOTATION_MODIFICATION_DATE = "ralvavan.Annotation_ModificationDate_SearchResult";

	/**
	 * Boxed Longs so that null can mean no date was supplied; subclasses write such a null
	 * straight into their information maps.
	 */
	protected Long _modificationDate;
	protected Long _creationDate;
	protected String _metadata;

	public AnnotationSearchResult(Context context) {
        super(context);
    }

	public String getMetadata() {
		return _metadata;
	}

	public void setMetadata(String metadata) {
		this._metadata = metadata;
	}

	public Long getCreationDate() {
		return _creationDate;
	}

}
