package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Service to manage reader information.<br/>
 * Allow to get and switch a reader.
 * It also offers a location adapter for each reader.
 */
public interface ReaderManagerService extends Service {

    /**
     * Get the readers in the reader view.
     * Note: this method could return a different result before or after the magazine is finished loading,
     * depending if the manifest contains nested readers.
     *
     * @return the readers, indexed by their {@code reader_id} or an empty {@link Map} if no reader exists.
     */
    @NonNull
    Map<String, Reader> getReaders();

    /**
     * Retrieve the readers which match the requested reader types.
     *
     * @param readerTypes reader types that the returned readers should match
     * @return the readers matching the reader types, indexed by their {@code reader_id} or an empty {@link Map} if there are no matching readers.
     */
    @NonNull
    Map<String, Reader> getReadersByTypes(int[] readerTypes);

    /**
     * Get the current reader of the reader view.
     * @return the reader the user is currently on.
     */
    @NonNull
    Reader getCurrentReader();


    /**
     * add a {@link ReaderSwitchListener}.
     *
     * @param readerSwitchListener listener that must be added to the list of listeners
     */
    void addReaderSwitchListener(@NonNull ReaderSwitchListener readerSwitchListener);

    /**
     * Remove a {@link ReaderSwitchListener}.
     *
     * @param readerSwitchListener listener that must be removed from the list of listeners
     */
    void removeReaderSwitchListener(@NonNull ReaderSwitchListener readerSwitchListener);

    /**
     * Adapt the location to the reader identified by the reader ID.
     *
     * @param readerId the reader ID we want to adapt the location.
     * @param location the location to adapt.
     * @return a list of SDK location adapted to the reader identified by {@code readerId}.
     */
    @NonNull
    List<Location> adaptLocationForReader(String readerId, Location location);

    /**
     * Dispatch event to indicate that reader is switching.
     *
     * @param oldLocation The location we are coming from.
     * @param newLocation The location we are going to.
     */
    void dispatchReaderSwitch(Location oldLocation, Location newLocation);

    /**
     * Handles generification, adaption and dispatch of reader switch for this location.
     *
     * @param sourceLocation the location to broadcast.
     * @return the version of the location adapted for this reader that has been broadcast.
     */
    @NonNull
    List<Location> generifyLocation(Location sourceLocation);

    /**
     * Get the list of nested reader description {@link File}.
     *
     * @return the list of nested reader description {@link File}, or an empty {@link List}.
     */
    @NonNull
    List<File> getNestedReadersStack();

    /**
     * Quit an AVE reader.
     */
    void quitAVEReader();

    /**
     * Close the current AVE reader.
     */
    void closeCurrentAVEReader();

    /**
     * Close all the AVE readers opened.
     */
    void closeNestedAVEReaders();

    /**
     * Declare the reader types an ralvavan reader can have.
     */
    interface Reader {

        /**
         * Magazine type reader.
         */
        int TYPE_MAGAZINE = 1;
        /**
         * PDF type reader.
         */
        int TYPE_PDF = 0;
        /**
         * Reader of reflow extension.
         */
        int TYPE_REFLOW = 2;

        /**
         * Orientation vertical (portrait).
         */
        int ORIENTATION_VERTICAL = 1;

        /**
         * Orientation horizontal (landscape).
         */
        int ORIENTATION_HORIZONTAL = 2;

        /**
         * Orientation both.
         */
        int ORIENTATION_BOTH = ORIENTATION_VERTICAL | ORIENTATION_HORIZONTAL;

        /**
         * Get the type of reader, see the constants defined by the different reader types.
         * @see #TYPE_PDF
         * @see #TYPE_MAGAZINE
         * @see #TYPE_REFLOW
         * @return the type of the reader.
         */
        int getType();

        /**
         * Get the orientation of the reader.
         * @return {@link #ORIENTATION_HORIZONTAL}, {@link #ORIENTATION_VERTICAL} or {@link #ORIENTATION_BOTH}.
         */
        int getOrientation();

        /**
         * Get the ralvavan engine reader ID.
         * @return the engine reader ID.
         */
        @NonNull
        String getID();

    }

    /**
     * Interface to be notified upon reader switch.
     */
    interface ReaderSwitchListener {

        /**
         * Dispatch a reader switch from one location to another.
         *
         * @param previousLocation location open before the reader switch
         * @param nextLocation location opened at the end of the reader switch
         */
        void onReaderSwitch(Location previousLocation, Location nextLocation);
    }
}
