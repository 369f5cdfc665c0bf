package com.ralvavan.dp.reader.engine;

/**
 * Requests to the glasspane, sent through the DispatchListenersManager by the bars, the reader
 * view and the layout containers. A feature is named by its code (for example 3 the table of
 * contents, 6 the bookmarks, 20 the side toolbar); data is what the feature shows, or null.
 */
public interface OnGlasspaneChangeRequest {

    /**
     * Shows or hides a feature of the glasspane.
     *
     * @param featureCode        the feature
     * @param visible            true to show it
     * @param withAnimation      true to animate the change
     * @param data               what the feature shows, or null
     */
    void requestFeatureVisibility(int featureCode, boolean visible, boolean withAnimation, Object data);

    /**
     * Shows a feature when it is hidden and hides it when it is shown, with an animation.
     */
    void requestToggleFeatureWithAnimation(int featureCode, Object data);

    /**
     * Asks the glasspane to show the group of bars with this code.
     */
    void requestDesiredGroup(int groupCode);
}
