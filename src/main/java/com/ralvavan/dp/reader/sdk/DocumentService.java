package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import com.ralvavan.dp.reader.sdk.Location.PagePositionLocation;

import java.io.File;
import java.util.Collection;

/**
 * Document access plus multipart download and reading-flow listener registration for the active
 * reader.
 */
public interface DocumentService extends ContainerService {

    @Nullable
    public Document getActiveDocument();

    ///////////////////////////////////
    // MULTIPART
    ///////////////////////////////////

    @Nullable
    public Collection<DocPart> getParts();

    /**
     * Returns null when the location is not indexed as belonging to any part.
     */
    @Nullable
    public DocPart getPartByLocation(@NonNull PagePositionLocation location);

    /**
     * Listeners are called in registration order on each dispatched progress change.
     */
    public void addMultipartDownloadListener(@NonNull MultipartDownloadListener listener);

    /**
     * Notifies all listeners that
     * <ul>
     *     <li>a resource has been downloaded
     *     <p>OR
     *     <li>a new resource is being downloaded
     * </ul>
     *
     * @param totalProgress     Actual download progression, relative to ALL parts
     * @param downloadingPart   Part which just starter downloading OR the part which just finished downloading.
     */
    public void dispatchMultipartProgress(float totalProgress, @NonNull DocPart downloadingPart);

    public void removeMultipartDownloadListener(@NonNull MultipartDownloadListener listener);

    ///////////////////////////////////
    // FLOW
    ///////////////////////////////////

    public void addFlowChangeListener(@NonNull FlowChangeListener listener);

    /**
     * Passes the current location and the new neighbours to every registered flow listener; either
     * neighbour may be null.
     */
    public void dispatchFlowChange(@NonNull PagePositionLocation currentLocation
            , @Nullable PagePositionLocation newPrev
            , @Nullable PagePositionLocation newNext);

    public void removeFlowChangeListener(@NonNull FlowChangeListener listener);

    /**
     * Read-only view of the document shown by the current engine.
     */
    public interface Document {

        ///////////////////////////////////
        // THUMBNAILS
        ///////////////////////////////////

        @Nullable
        public File getThumbnail(Location loc);

        ///////////////////////////////////
        // PAGES
        ///////////////////////////////////

        @Nullable
        public String getSectionTitle(int sectionID);

        /**
         * Returns null when no page matches the location.
         */
        @Nullable
        public String getPageTitle(PagePositionLocation loc);

        /**
         * Each call returns a fresh iterator starting at the first page.
         */
        @NonNull
        public PageIterator createPageIterator();

        @NonNull
        public PagePositionLocation getSummaryLocation();

        @NonNull
        public PagePositionLocation getFirstLocation();

        @NonNull
        public PagePositionLocation getLastLocation();

        ///////////////////////////////////
        // MODE
        ///////////////////////////////////

        public boolean isLinearized();

        /**
         * True when the document reads right to left.
         */
        public boolean isRTL();
    }

    public interface MultipartDownloadListener{

        /**
         *
         * @param totalProgress     Actual download progression, relative to ALL parts
         * @param downloadingPart   Part which just starter downloading OR the part which just finished downloading.
         */
        public void onMultipartProgressChanged(float totalProgress, @NonNull DocPart downloadingPart);
    }

    /**
     * A downloadable part of the document, covering pages from its first to its last location.
     */
    public interface DocPart{
        /**
         * Download progress as a fraction, where 1 is complete.
         */
        public float getProgress();

        @NonNull
        public PagePositionLocation getFirstPage();

        @NonNull
        public PagePositionLocation getLastPage();
    }

    /**
     * Once next() has returned null, the document has no more pages.
     */
    public interface PageIterator {
        @Nullable
        public PagePositionLocation next();
    }

    public interface FlowChangeListener {

        @UiThread
        public void onFlowChanged(@NonNull PagePositionLocation loc
                , @Nullable PagePositionLocation newPrev
                , @Nullable PagePositionLocation newNext);
    }
}
