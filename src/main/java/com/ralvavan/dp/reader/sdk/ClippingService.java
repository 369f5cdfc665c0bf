package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;

import java.io.File;
import java.util.Collection;

/**
 * Provides Clipping management callbacks.
 */
public interface ClippingService extends EngineService
{
    // -- Nested Types ----------------------------------------------------------------------- //

    interface Clipping
    {
        // -- Core fields ------------------------------------------------------------------ //
        
        /** Get the ID to this clipping. */
        @NonNull String getID();
        /** Get the clipping's image. */ 
        @NonNull File getImage();
        
        // -- Properties ------------------------------------------------------------------- //

        /** Get the title associated with this Clipping. */
        @NonNull String getTitle();
        /** Set a title associated with this Clipping. */
        void setTitle(@Nullable String title);
        
        /** Get the text comment associated with this Clipping. */
        @Nullable String getText();
        /** Set the text comment associated with this Clipping. */
        void setText(@Nullable String text);
        
        // -- Association calls ------------------------------------------------------------ //

        /** Retrieves the location associated with this Clipping. */
        @NonNull Location getLocation();
        /** Retrieves the relative bounding rectangle of this Clipping. */
        @NonNull RectF getRelativeBounds();
        
        // -- Auditing calls --------------------------------------------------------------- //
        
        /** Retrieves the timestamp at which this clipping was created. */
        long getCreationTimestamp();
        /** Retrieves the timestamp at which this clipping was last updated. */
        long getModificationTimestamp();
    }
    
    // -- Asynchronous calls ----------------------------------------------------------------- //

    /**
     * Requests the creation of a Clipping from the currently displayed page. This is an
     * asynchronous call which will require listeners to be on the alert.
     */
    void requestClipping();
    
    /**
     * Creates a clipping from the passed parameters. Optional values may be null, permitting partial
     * clipping creation, provided that the 'image' argument is valid.
     *
     * @param location
     * @param title
     * @param text
     * @param image
     * @return
     */
    @Nullable Clipping createClipping(@NonNull final Location location, @Nullable final String title,
                                      @Nullable final String text, @NonNull final File image);

    /**
     * Updates an existing Clipping.
     *
     * @param newData
     */
    void updateClipping(@NonNull final Clipping newData);

    /**
     * Deletes an existing Clipping.
     *
     * @param clipID
     */
    void deleteClipping(@NonNull String clipID);

    // -- Listener-related calls ------------------------------------------------------------- //

    /**
     * Returns a collection of all available Clippings.
     *
     * @return
     */
    @NonNull Collection<Clipping> getClippings();

    /**
     * Register a ClippingListener.
     *
     * @param listener
     */
    void addListener(@NonNull ClippingListener listener);
    /**
     * Remove a previously added ClippingListener.
     *
     * @param listener
     */
    void removeListener(@NonNull ClippingListener listener);

    /**
     * Dispatch a 'clippingCreated' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param clip
     */
    void dispatchClippingCreated(Clipping clip);
    /**
     * Dispatch a 'clippingUpdated' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param clip
     */
    void dispatchClippingUpdated(Clipping clip);
    /**
     * Dispatch a 'clippingDeleted' callback to all registered listeners. Note that this call is not annotated
     * with @UiThread as it is required to be an internal UI-enabled facility to the Reader service.
     *
     * @param clip
     */
    void dispatchClippingDeleted(Clipping clip);

    // -- Callback Interface ----------------------------------------------------------------- //

    /**
     * Manages callbacks for Clipping changes.
     */
    interface ClippingListener
    {
        /**
         * Performed when a new Clipping is added.
         *
         * @param clip
         */
        @UiThread
        void onClippingCreated(@NonNull Clipping clip);

        /**
         * Performed when an existing Clipping is updated.
         *
         * @param clip
         */
        @UiThread
        void onClippingUpdated(@NonNull Clipping clip);

        /**
         * Performed when an existing Clipping is deleted.
         *
         * @param clip
         */
        @UiThread
        void onClippingDeleted(@NonNull Clipping clip);
    }
}
