package com.ralvavan.dp.reader.engine;

import android.content.Intent;

/**
 * Builds what opens a document in the reader: the document is looked at to find which reader it
 * needs, and the result (for an activity, its Intent with the extras put here) is given to the
 * {@link EventsListener}.
 */
public interface IReaderFactory {

    /**
     * Told of the result of {@link #start}, on the main thread.
     *
     * @param <T> what opens the document
     */
    interface EventsListener<T> {

        /**
         * Gets what opens the document, for an activity the Intent with the extras given before
         * start.
         */
        void onDocTypeDetermined(T result);

        /**
         * Gets the failure when the document's reader could not be found.
         */
        void onDocTypeDeterminationException(Exception e);
    }

    /**
     * Adds an option of the reader. The value is a String, a String array, a boolean, a class, a
     * Parcelable or a Serializable; a null value is dropped.
     */
    void putExtra(String key, Object value);

    /**
     * The hash the document's files must match for the issue (the integrity check of the
     * reader); a null or empty hash asks for no check.
     */
    void putExtraIntegrityInfo(String hash, String issueId);

    /**
     * The reader shows its glasspane (with its default bars).
     */
    void enableGlasspane();

    /**
     * Looks at the document in the background and tells the listener.
     */
    void start(EventsListener<Intent> listener);
}
