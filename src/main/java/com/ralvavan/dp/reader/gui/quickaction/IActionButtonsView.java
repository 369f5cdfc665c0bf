package com.ralvavan.dp.reader.gui.quickaction;

import com.ralvavan.dp.reader.sdk.UserInterfaceService;

/**
 * Contract for the group of quick action buttons covering bookmark and notes on a page.
 */
public interface IActionButtonsView
{
    public static interface InteractionListener
    {
        /**
         * The user want to bookmark or unbookmark the content.
         */
        public void onToggleBookmark();

        /**
         * The user want to list the available notes on the page
         */
        public void onShowNotes();

        /**
         * The user want to create a note of the content
         */
        public void onCreateNote();

        /**
         * Called with no arguments; listeners must query the view or theme again for the new
         * state.
         */
        public void onConfigurationChanged();
    }

    /**
     * Add a {@link InteractionListener} to listen to user interaction
     * @param listener Listener to add
     */
    public void addInteractionListener(final InteractionListener listener);

    /**
     * Make the view visible
     */
    public void show();

    /**
     * Hide the view
     */
    public void hide();

    /**
     * Disable the view. It cannot be interacted. Reactivate the view using {@link #enable()}
     */
    public void disable();

    /**
     * Enable the view. It can be interacted. See {@link #disable()} to do the opposite operation
     */
    public void enable();

    /**
     * Set if the page should display a bookmark.
     * @param bookmarked true if a bookmark is already defined for the page
     */
    public void isBookmarked(final boolean bookmarked);

    /**
     * Set the number of notes to display
     * @param notesCount number of notes
     */
    public void setNumberOfNotes(int notesCount);

    /**
     * Remove a listener to the interaction
     * @param listener Listener to remove
     */
    public void removeInteractionListener(final InteractionListener listener);

    /**
     * Apply a new theme in the view
     * @param theme theme to apply
     */
    public void applyReaderTheme(final UserInterfaceService.Theme theme);
}
