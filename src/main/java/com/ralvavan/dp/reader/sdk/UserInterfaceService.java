package com.ralvavan.dp.reader.sdk;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.io.Serializable;

/**
 * Service allowing to control the UI displaying interactions of the following elements:
 * <ul>
 * <li>Focus View</li>
 * <li>Side Toolbar</li>
 * <li>Table of Contents</li>
 * <li>Notes</li>
 * <li>Search</li>
 * <li>Browser</li>
 * <li>Settings</li>
 * </ul>
 * <p>
 * This service is used to:
 * <ul>
 * <li>Provide {@link Theme} objects defining the UI color</li>
 * <li>Dispatch insets changes notifying the reader view bounds to which the reading elements will be constrained</li>
 * <li>Dispatch UI to UI interactions to other services</li>
 * </ul>
 */
public interface UserInterfaceService extends ContainerService
{
    /**
     * Feature ids passed to dispatchFeatureStateChanged, requestFeatureState and isFeatureVisible;
     * the values are not contiguous.
     */
    int FEATURE_NONE = 0;
    int FEATURE_MENU = 1;
    int FEATURE_BROWSE = 2;
    int FEATURE_HELP = 3;
    int FEATURE_SETTINGS = 4;
    int FEATURE_TOC = 5;
    int FEATURE_SEARCH = 6;
    int FEATURE_ANNOTATION = 7;
    int FEATURE_REFLOW_NEXTGEN = 8;
    int FEATURE_COMICS_ANNOTATION = 12;
    int FEATURE_SIDETOOLBAR = 20;
    /**
     * -1 stands for every feature.
     */
    int FEATURE_ALL = -1;

    /**
     * Menu item ids passed to dispatchMenuItemClicked; they start at 1000 so they do not overlap
     * the feature ids.
     */
    int MENUITEM_BACK = 1000;
    int MENUITEM_SUMMARY = 1001;
    int MENUITEM_BOOKMARK = 1002;
    int MENUITEM_SCREENSHOT = 1003;


    /**
     * Returns whether the reader UI is currently shown.
     */
    boolean isUIVisible();

    /**
     * Show the reader features.
     */
    void show();

    /**
     * Hide the reader features.
     */
    void hide();

    /**
     * Set the UI visibility state, eventually animated
     *
     * @param isVisible if {@code true}, show the UI, hide it otherwise.
     * @param animated  true to animate the state change, false otherwise.
     */
    void setUIState(boolean isVisible, boolean animated);

    /**
     * Add a listener to reader features updates, so that other services can hook into the UI.
     *
     * @param listener an {@link InsetsListener} to add.
     */
    void addInsetsListener(@NonNull InsetsListener listener);

    /**
     * Remove a listener to reader features updates.
     *
     * @param listener an {@link InsetsListener} to remove.
     */
    void removeInsetsListener(@NonNull InsetsListener listener);

    /**
     * Sets the listener for gestures on the UI.
     */
    void setUIGestureListener(GestureListener listener);

    /**
     * Gets the {@link Theme} currently applied to the UI features.
     *
     * @return the Theme currently applied to the UI features, can be null if no theme have been applied (default theme).
     */
    @Nullable Theme getTheme();

    /**
     * Sets the {@link Theme} to apply to the UI features.
     */
    void setTheme(@NonNull Theme theme);

    /**
     * The extra int controls how the theme change is broadcast.
     */
    void setTheme(@NonNull Theme theme, int broadcast);

    @NonNull Theme generateThemeFromColors(@ColorInt int vibrant, @ColorInt int accent);

    @NonNull Theme generateThemeFromAndroidTheme(@NonNull Resources.Theme theme);

    /**
     * Builds a theme from the open document's colors; this version never returns null.
     */
    @NonNull Theme generateThemeFromDocument();

    /**
     * Unlike the version without an index, this one may return null for the given reader.
     */
    @Nullable Theme generateThemeFromDocument(int readerIndex);

    void addInteractivityListener(@NonNull InteractivityListener listener);
    void removeInteractivityListener(@NonNull InteractivityListener listener);

    /**
     * Notifies the interactivity listeners that a feature was shown or hidden.
     */
    void dispatchFeatureStateChanged(int feature, boolean shown);

    void dispatchTocJump(@NonNull TableOfContentsService.TableOfContentItem item, @NonNull Location location);
    void dispatchBrowserJump(@NonNull Location location);
    void dispatchAnnotationJump(@NonNull AnnotationService.Annotation annotation, @NonNull Location location);
    void dispatchAnnotationsToggled(boolean areVisible);

    /**
     * Asks for a feature to be shown or hidden; the result is reported through
     * InteractivityListener.
     */
    void requestFeatureState(int feature, boolean shown, boolean animated);
    boolean isFeatureVisible(int item);

    void dispatchMenuItemClicked(int menuItem);

    interface InsetsListener
    {
        /**
         * Called every time the reader features (toolbar, toc, etc) state are changed,
         * so that the receiver can apply the bounds where it will operate.
         *
         * @param bounds the bounds to apply.
         */
        void onApplyReaderInsets(Rect bounds);
    }

    /**
     * Serializable, so a theme can be stored or passed between components; implementations need
     * serializable state.
     */
    interface Theme extends Serializable
    {
        @ColorInt
        int getUIBackgroundColor();
        @ColorInt
        int getDarkPrimaryColor();
        @ColorInt
        int getAccentColor();
        @ColorInt
        int getTextPrimaryColor();
        @ColorInt
        int getTextSecondaryColor();
        @ColorInt
        int getWindowBackgroundColor();
        @ColorInt
        int getIconColor();
        @ColorInt
        int getDividerColor();
        /**
         * Applies the theme's colors to the given view.
         */
        void apply(View view);
    }

    /**
     * Implemented by views or components that restyle themselves when a theme is applied.
     */
    interface Themeable
    {
        void onApplyTheme(@NonNull Theme theme);
    }

    /**
     * Receives the UI events sent by the dispatch methods of this service, one callback per
     * dispatch method.
     */
    interface InteractivityListener
    {
        void onFeatureStateChanged(int feature, boolean shown);
        void onTocJump(TableOfContentsService.TableOfContentItem item, Location location);
        void onBrowserJump(Location location);
        void onAnnotationJump(AnnotationService.Annotation annotation, Location location);
        void onAnnotationsToggled(boolean areVisible);
        void onMenuItemClicked(int menuItem);
    }
}
