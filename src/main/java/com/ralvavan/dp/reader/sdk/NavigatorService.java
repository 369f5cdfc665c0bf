package com.ralvavan.dp.reader.sdk;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import java.util.List;

/**
 * Service for the navigation part of the reader.<br/>
 *     This part will give information about where the user is currently in reader.<br/>
 *     Then, it allows the user to go to a location.
 */
public interface NavigatorService extends EngineService {

    /**
     * Go to the given location.
     * @param loc the location to go to.
     * @param animated defines if the reader will scroll to the given page with an animation,
     *                 or with no animation.
     */
    void goTo(@NonNull Location loc, boolean animated);


    /**
     * Go to the given location.
     * @param loc the location to go to.
     * @param animated defines if the reader will scroll to the given page with an animation,
     *                 or with no animation.
     * @param fromPosition the position the navigation starts from.
     */
    void goTo(@NonNull Location loc, boolean animated, Point fromPosition);

    /**
     * Go to next page if it exists.
     */
    void goToNextPage();

    /**
     * Go to previous page if it exists.
     */
    void goToPreviousPage();

    /**
     * Go to next article if it exists.
     */
    void goToNextArticle();

    /**
     * Go to previous article if it exists.
     */
    void goToPreviousArticle();

    /**
     * Get the current location of the user in the {@code Reader}.
     * @return the current location the user is on.
     */
    @NonNull
    Location getCurrentLocation();

    /**
     * Get the list of locations of the user. <br/>
     *     They represent the locations that are visible on screen for this reader. <br/>
     * @return the list of locations of the user in the current reader.
     */
    @NonNull
    List<Location> getCurrentLocations();

    /**
     * Register a NavigationListener to the {@code Reader}.
     * This listener will be called when the user is moving in {@code Reader}.
     * @param listener the NavigationListener to register.
     * @see #removeNavigationListener(NavigationListener)
     */
    void addNavigationListener(@NonNull NavigationListener listener);

    /**
     * Unregister a NavigationListener from the {@code Reader}.<br>
     * @param listener the listener that was previously registered.
     * @see #addNavigationListener(NavigationListener)
     */
    void removeNavigationListener(@NonNull NavigationListener listener);

    /**
     * Dispatch manually new locations to listeners.
     *
     * @param locations locations to use in order to create locations dispatch.
     */
    void dispatchNewLocations(@NonNull List<Location> locations);

    /**
     * Add a {@link GestureListener} to be called by engine to dispatch gestures.
     *
     * @param listener the gesture listener to add.
     */
    void addGestureListener(@NonNull GestureListener listener);

    /**
     * Remove a {@link GestureListener}.
     *
     * @param listener the gesture listener to remove.
     */
    void removeGestureListener(@NonNull GestureListener listener);

    /**
     * The NavigationListener will be called when the user is moved in the Reader.
     */
    interface NavigationListener {

        /**
         * Called with the new locations visible in the reader.
         * @param locations the new locations sent to listener.
         * @param isAnimated a boolean when navigating, telling if animation is applied or not.
         */
        @UiThread
        void onNewLocations(@NonNull List<Location> locations, boolean isAnimated);
    }
}
