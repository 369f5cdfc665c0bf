/*
 * CQEngine attributes that read IAnnotation fields, which AnnotationsManager uses to index, filter
 * and sort its in-memory collection. Each getValue reads the annotation's current state, so an
 * index holds the values seen when the object was added, and save re-adds a replaced instance. The
 * three position attributes return 0 for a null location or one that is not a
 * PagePositionLocation, so such annotations sort with those at 0.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.googlecode.cqengine.attribute.Attribute;
import com.googlecode.cqengine.attribute.SimpleAttribute;

public abstract class IAnnotationAttributes {

    /**
     * Hash-indexed by the loader and used by getAnnotation and the bookmark lookups, whose ids
     * have the form BOOKMARK# plus the location string.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_ID = new SimpleAttribute<IAnnotation, String>("annotationId") { // Unique identifier for the attribute
        @Override
        public String getValue(IAnnotation annotation) {
            return annotation.getId();
        }
    };

    public static final Attribute<IAnnotation, String> ANNOTATION_ISSUE_ID = new SimpleAttribute<IAnnotation, String>("annotationIssueId") {
        @Override
        public String getValue(IAnnotation annotation) {
            return annotation.getIssueId();
        }
    };

    /**
     * The enum's integer value, which queries compare against
     * AnnotationTypeEnum.BOOKMARK.getValue(); it is indexed together with the reference.
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_TYPE = new SimpleAttribute<IAnnotation, Integer>("annotationType") {
        @Override
        public Integer getValue(IAnnotation annotation) {
            return annotation.getType().getValue();
        }
    };

    /**
     * The path, which createBookmark and createNote set to the location string; getNotes matches
     * it against each requested location's string.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_REFERENCE = new SimpleAttribute<IAnnotation, String>("annotationReference") {
        @Override
        public String getValue(IAnnotation annotation) {
            return annotation.getPath();
        }
    };

    /**
     * Matched in getNotes by equality with a ReaderLocation, so it depends on how that class
     * defines equals.
     */
    public static final Attribute<IAnnotation, ReaderLocation> ANNOTATION_LOCATION = new SimpleAttribute<IAnnotation, ReaderLocation>("annotationLocation") {
        @Override
        public ReaderLocation getValue(IAnnotation annotation) {
            return annotation.getLocation();
        }
    };

    /**
     * Section, spread and page are the three keys of the manager's note ordering. Example: a
     * PagePositionLocation at section 3, spread 5, page 2 sorts as (3, 5, 2), and any other
     * location sorts as (0, 0, 0).
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_ARTICLE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("articleLocation") {
        @Override
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation) {
                return ((PagePositionLocation) location).getNumSection();
            }
            return 0;
        }
    };

    public static final Attribute<IAnnotation, Integer> ANNOTATION_SPREAD_LOCATION = new SimpleAttribute<IAnnotation, Integer>("spreadLocation") {
        @Override
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation) {
                return ((PagePositionLocation) location).getNumSpread();
            }
            return 0;
        }
    };

    /**
     * Sorted in descending order by the manager when the reader is right-to-left.
     */
    public static final Attribute<IAnnotation, Integer> ANNOTATION_PAGE_LOCATION = new SimpleAttribute<IAnnotation, Integer>("pageLocation") {
        @Override
        public Integer getValue(IAnnotation annotation) {
            ReaderLocation location = annotation.getLocation();
            if (location != null && location instanceof PagePositionLocation) {
                return ((PagePositionLocation) location).getNumPage();
            }
            return 0;
        }
    };

    public static final Attribute<IAnnotation, Boolean> ANNOTATION_DELETED = new SimpleAttribute<IAnnotation, Boolean>("annotationDeleted") {
        @Override
        public Boolean getValue(IAnnotation annotation) {
            return annotation.isDeleted();
        }
    };

    /**
     * May be null; getNotes keeps only annotations where has() finds a value here.
     */
    public static final Attribute<IAnnotation, String> ANNOTATION_TITLE = new SimpleAttribute<IAnnotation, String>("annotationTitle") {
        @Override
        public String getValue(IAnnotation annotation) {
            return annotation.getTitle();
        }
    };
}
