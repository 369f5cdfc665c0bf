package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.io.File;
import java.util.Collection;

/**
 * Provides annotation management callbacks.
 */
public interface AnnotationService extends EngineService
{
    // -- Nested Types ----------------------------------------------------------------------- //

    interface Annotation
    {
        // -- Annotation-related Constants ------------------------------------------------- //
        
        /** Marks an undefined annotation type. */
        int TYPE_NONE = 0;
        /** Marks a text highlight annotation type. */
        int TYPE_HIGHLIGHT = 1;
        /** Marks a text underline annotation type. */
        int TYPE_UNDERLINE = 2;
        /** Marks a text cross-out annotation type. */
        int TYPE_CROSS_OUT = 3;
        /** Bookmark */
        int TYPE_BOOKMARK = 4;
        /** Note */
        int TYPE_NOTE = 5;
        /** Rect */
        int TYPE_RECT = 6;
        
        // -- Core fields ------------------------------------------------------------------ //

        /** Get the ID of this annotation. */
        @NonNull String getID();
        /** Get the Type of this annotation, one of the TYPE_* constants. */
        int getType();

        // -- Properties ------------------------------------------------------------------- //

        /** Get the title associated with this annotation. */
        @NonNull String getTitle();
        /** Set the title associated with this annotation. */
        void setTitle(@Nullable String title);

        /** Get the text comment associated with this annotation. */
        @Nullable String getText();
        /** Set the text comment associated with this annotation. */
        void setText(@Nullable String text);

        /** Retrieve the color associated with this annotation. */
        @ColorInt int getColor();
        /** Set the color associated with this annotation. */
        void setColor(@ColorInt int color);

        // -- Rich data-related calls ------------------------------------------------------ //

        /**
         * Returns the bounding area of this annotation.
         *
         * @return a rectangle, or null if not available
         */
        @Nullable Rect getCoords();

        // -- Association-related calls ---------------------------------------------------- //
        
        /** Retrieves the location associated with this annotation. */
        @NonNull Location getLocation();
        /** Retrieves the thumbnail file associated with this annotation. */
        @Nullable File getThumbnail();

        // -- Auditing calls --------------------------------------------------------------- //
        
        /** Retrieves the timestamp at which this annotation was created. */
        long getCreationTimestamp();
        /** Retrieves the timestamp at which this annotation was last updated. */
        long getModificationTimestamp();
        
        // -- System calls ----------------------------------------------------------------- //

        /** Check if this annotation is equal to another annotation. */
        @Override
        boolean equals(Object o);
    }

    // -- Synchronous calls ------------------------------------------------------------------ //

    /**
     * Returns an unmodifiable collection of all available Annotations.
     *
     * @return
     */
    @NonNull Collection<Annotation> getAnnotations();

    /**
     * Returns a subset of available Annotations, based on annotation type.
     *
     * @param annotationType
     * @see AnnotationService.Annotation
     * @return
     */
    @NonNull Collection<Annotation> getAnnotationsByTypes(int[] annotationType);

    /**
     * Returns a subset of available Annotations, based on their location. Use this to fetch all annotations present
     * on a specific article or page.
     *
     * @param loc
     * @return
     */
    @NonNull Collection<Annotation> getAnnotationsByLocation(@NonNull final Location loc);

    /**
     * Returns a subset of available Annotations, bound to a specific reader. Use this for example to fetch all
     * bookmarks on the entire Document. Global reader identifiers can be found in the ReaderManager Service.
     *
     * @param readerID
     * @return
     */
    @NonNull Collection<Annotation> getAnnotationsByReader(@NonNull String readerID);

    /**
     * Returns a subset of available Annotations, based on their location types. Use this for example to get all the annotations
     * relative to a page.
     *
     * @param locationType 
     * @see Location
     * @return
     */
    @NonNull Collection<Annotation> getAnnotationsByLocationTypes(int[] locationType);

    // -- Asynchronous calls ----------------------------------------------------------------- //

    /**
     * Creates a new Annotation on the passed location.
     */
    @Nullable Annotation createAnnotation(int type, @NonNull Location loc, @Nullable String title, @Nullable String note, @ColorInt int color, @Nullable Rect coords);

    /**
     * Updates an existing Annotation.
     */
    void updateAnnotation(@NonNull Annotation newData);

    /**
     * Deletes an existing Annotation.
     */
    void deleteAnnotation(@NonNull String annotID);

    /**
     * Returns true if the passed Location holds a bookmark, false otherwise.
     */
    boolean isBookmarked(Location loc);

    /**
     * Creates a Bookmark on the passed location.
     *
     * @return a set of annotations to display
     */
    @Nullable Collection<Annotation> bookmark(@NonNull Location loc);

    // -- Display Calls ---------------------------------------------------------------------- //

    /**
     * Enables or disables Annotation display.
     *
     * @param visible
     * @param animated
     */
    void setAnnotationVisibility(boolean visible, boolean animated);

    // -- Listener-related calls ------------------------------------------------------------- //

    /**
     * Register an AnnotationListener.
     *
     * @param listener
     */
    void addListener(@NonNull AnnotationListener listener);
    /**
     * Remove a previously added AnnotationListener.
     *
     * @param listener
     */
    void removeListener(@NonNull AnnotationListener listener);

    /**
     * Dispatch an 'annotationsLoaded' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param annots
     */
    void dispatchAnnotationsLoaded(Collection<Annotation> annots);
    /**
     * Dispatch an 'annotationCreated' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param annot
     */
    void dispatchAnnotationCreated(Annotation annot);
    /**
     * Dispatch an 'annotationUpdated' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param annot
     */
    void dispatchAnnotationUpdated(Annotation annot);
    /**
     * Dispatch an 'annotationDeleted' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param annot
     */
    void dispatchAnnotationDeleted(Annotation annot);

    // -- Callback Interface ----------------------------------------------------------------- //

    /**
     * Manages callbacks for annotations updates.
     */
    interface AnnotationListener
    {
        /**
         * Performed when a set of Annotations has been loaded.
         *
         * @param annots the set of loaded Annotations. This set is not filtered.
         */
        @UiThread
        void onAnnotationsLoaded(@NonNull Collection<Annotation> annots);

        /**
         * Performed when a new Annotation is added.
         *
         * @param annot the added Annotation value
         */
        @UiThread
        void onAnnotationCreated(@NonNull Annotation annot);

        /**
         * Performed when an existing Annotation is updated.
         *
         * @param annot the updated Annotation value
         */
        @UiThread
        void onAnnotationUpdated(@NonNull Annotation annot);
        
        /**
         * Performed when an existing Annotation is deleted.
         *
         * @param annot the deleted Annotation value
         */
        @UiThread
        void onAnnotationDeleted(@NonNull Annotation annot);
    }
}
