package com.ralvavan.dp.reader.gui.quickaction;

public interface IActionButtonView
{
    /**
     * Listener for a single action button; every registered listener gets each callback.
     */
    public static interface InteractionListener
    {
        /**
         * The button has been triggered...
         */
        public void onToggle();
        /**
         * Callback with no arguments, so listeners must read any new configuration back from the
         * source themselves.
         */
        public void onConfigurationChanged();
    }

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
     * Set the checked state of the button
     */
    public void checked(boolean activated);
}
