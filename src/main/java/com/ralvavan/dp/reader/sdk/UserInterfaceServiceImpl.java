/*
 * Implements the reader's UI service on top of the hosting ReaderActivity and its Glasspane.
 * Visibility and feature calls are routed to the glasspane. Themes are built by ThemeUtils or from
 * the document's bar colors. SDK feature codes are translated through UserInterfaceUtils before
 * they reach glasspane code. Insets reported by the glasspane layout, and interactivity events
 * dispatched by other reader code, are passed on to lists of registered listeners in registration
 * order. onReaderContextFinish empties both lists and detaches the gesture listener, so no
 * registration survives the end of the reader context.
 */
package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.ColorStateListBuilder;

import java.util.ArrayList;
import java.util.List;

class UserInterfaceServiceImpl implements UserInterfaceService, GlasspaneLayout.InsetsListener {

    ReaderActivity _container;
    /**
     * Cached glasspane. It can be null until the activity has created it, so code reads it through
     * getGlasspane(), which fetches it again while it is still null.
     */
    Glasspane _glasspane;
    /**
     * Built on the first generateThemeFromDocument() call and returned unchanged after that; this
     * class never resets it.
     */
    Theme _docThemeCache = null;
    /**
     * Listeners are kept in registration order. ArrayList accepts the same listener twice, in
     * which case it is notified twice and each remove call drops only one of the entries.
     */
    final List<InsetsListener> _insetsListeners = new ArrayList<>();
    /**
     * Iterated with for-each during dispatch, so a listener that adds or removes listeners from
     * inside its callback makes the list iterator throw ConcurrentModificationException.
     */
    final List<InteractivityListener> _interactivityListeners = new ArrayList<>();


    UserInterfaceServiceImpl(Context ctx) {
        // The cast requires ctx to be the ReaderActivity; any other Context fails here with
        // ClassCastException.
        _container = (ReaderActivity) ctx;
        // May store null if the activity has not created the glasspane yet; getGlasspane() tries
        // again later.
        _glasspane = _container.getGlasspane();
    }

    // region UI Visibility Management
    private Glasspane getGlasspane() {
        if(_glasspane == null) {
            // the glasspane may not have been available at construction time, fetch it again
            _glasspane = _container.getGlasspane();
        }
        return _glasspane;
    }

    @Override
    public boolean isUIVisible() {
        // Only VISIBLE counts as shown, so a glasspane that is GONE (as setUIState sets it) or
        // INVISIBLE reports the UI as hidden.
        return getGlasspane().getVisibility() == View.VISIBLE;
    }

    @Override
    public void setUIState(boolean visible, boolean withAnimation) {
        if(withAnimation) {
            getGlasspane().setVisibilityWithAnimation(visible);
        } else {
            // Without animation the glasspane becomes GONE rather than INVISIBLE, so it also gives
            // up its layout space.
            getGlasspane().setVisibility(visible? View.VISIBLE:View.GONE);
        }
    }

    @Override
    public void show() {
        // The toggle runs only when the current state differs, so calling show() on a UI that is
        // already visible does not hide it; hide() uses the same guard the other way round.
        if(!isUIVisible()) {
            _container.getGlasspane().toggleVisibilityWithAnimation();
        }
    }

    @Override
    public void hide() {
        if(isUIVisible()) {
            _container.getGlasspane().toggleVisibilityWithAnimation();
        }
    }

    @Override
    public boolean isFeatureVisible(int featureCode) {
        // ensure that we won't have null pointer exceptions
        Glasspane.GlasspaneBar bar = getGlasspane().getBarByFeatureID(UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode));
        // A feature with no matching bar reports false instead of dereferencing null. This
        // includes a code that maps to the unknown value -2.
        return bar != null ? bar.getBarState() : false;
    }

    @Override
    public void requestFeatureState(int featureCode, boolean visible, boolean withAnimation) {
        // The SDK code is mapped to the internal code first, as in isFeatureVisible and setTheme;
        // FEATURE_NONE is 0 in both.
        getGlasspane().requestFeatureVisibility(featureCode == FEATURE_NONE ? FEATURE_NONE : UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode), visible, withAnimation, null);
    }

    // endregion

    // region Insets Management

    @Override
    public void addInsetsListener(@NonNull UserInterfaceService.InsetsListener listener) {
        this._insetsListeners.add(listener);
    }

    @Override
    public void removeInsetsListener(@NonNull UserInterfaceService.InsetsListener listener) {
        this._insetsListeners.remove(listener);
    }

    @Override
    public void onApplyReaderInsets(Rect insets) {
        // The same Rect instance is handed to every listener in turn, so a listener that changes
        // it changes what later listeners receive.
        for (InsetsListener listener:_insetsListeners) {
            listener.onApplyReaderInsets(insets);
        }
    }

    // endregion

    // region Interactivity Management

    @Override
    public void addInteractivityListener(@NonNull UserInterfaceService.InteractivityListener listener) {
        this._interactivityListeners.add(listener);
    }

    @Override
    public void removeInteractivityListener(@NonNull UserInterfaceService.InteractivityListener listener) {
        this._interactivityListeners.remove(listener);
    }

    @Override
    public void dispatchMenuItemClicked(int code) {
        // Each dispatch method in this region notifies listeners synchronously, on the caller's
        // thread, in registration order. Codes and objects are passed through without any
        // SDK/internal code mapping.
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onMenuItemClicked(code);
        }
    }

    @Override
    public void dispatchFeatureStateChanged(int featureCode, boolean visible) {
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onFeatureStateChanged(featureCode, visible);
        }
    }

    @Override
    public void dispatchAnnotationJump(@NonNull AnnotationService.Annotation annot, @NonNull Location target) {
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onAnnotationJump(annot, target);
        }
    }

    @Override
    public void dispatchTocJump(@NonNull TableOfContentsService.TableOfContentItem item, @NonNull Location target) {
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onTocJump(item, target);
        }
    }

    @Override
    public void dispatchBrowserJump(@NonNull Location target) {
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onBrowserJump(target);
        }
    }

    @Override
    public void dispatchAnnotationsToggled(boolean visible) {
        for (InteractivityListener listener:_interactivityListeners) {
            listener.onAnnotationsToggled(visible);
        }
    }

    // endregion

    // region Themes

    @NonNull
    @Override
    public Theme generateThemeFromAndroidTheme(@NonNull Resources.Theme theme) {
        return ThemeUtils.generateThemeFromAndroidTheme(theme);
    }

    @NonNull
    @Override
    public Theme generateThemeFromDocument() {
        // The background is read on every call, but only the value from the first call builds the
        // cached theme, so later changes to the menu bar color are not reflected.
        int background = _container.getAveDocument().getMenuBar().getBackgroundColor();
        if(_docThemeCache == null) {// currently we support one theme per document
            // The menu bar background is passed as the vibrant color, and a color that
            // AQColorUtils derives from that background is passed as the accent.
            _docThemeCache = generateThemeFromColors(background, AQColorUtils.getVibrantColorFromBackground(background));
        }
        return _docThemeCache;
    }

    @Nullable
    @Override
    public Theme generateThemeFromDocument(int featureCode) {
        // -1 marks that no color was found; the check below returns null in that case.
        int background = -1; // color not set
        // The code is matched against the SDK constants directly, without mapping. Any feature
        // other than the menu bar and the browse bar leaves background at -1 and returns null.
        switch (featureCode) {
            case FEATURE_MENU: // menu bar
                MenuBarDescription menuDesc = _container.getAveDocument().getMenuBar();
                if(menuDesc != null) {
                    background = menuDesc.getBackgroundColor();
                }
                break;
            case FEATURE_BROWSE: // browse bar
                // The browse bar description comes from the layout that getBestLayout picks for
                // this activity, not from the document's menu bar as above.
                BrowseBarDescription browseDesc = _container.getAveDocument().getBestLayout(_container).getBrowseBar();
                if(browseDesc != null) {
                    background = browseDesc.getBackgroundColor();
                }
                break;
            default: break;
        }

        if (background == -1) {
            return null;
        } else {
            // A new theme is built on every call; this overload neither reads nor fills
            // _docThemeCache.
            return generateThemeFromColors(background,
                    AQColorUtils.getVibrantColorFromBackground(background));
        }
    }

    @NonNull
    @Override
    public Theme generateThemeFromColors(@ColorInt int vibrant, @ColorInt int accent) {
        return ThemeUtils.generateThemeFromColors(vibrant, accent);
    }

    @Override
    public Theme getTheme() {
        // The current reader theme is held by the activity; this service only reads it there and
        // writes it there.
        return _container.getReaderTheme();
    }

    @Override
    public void setTheme(@NonNull Theme readerTheme) {
        _container.setReaderTheme(readerTheme);
    }

    @Override
    public void setTheme(@NonNull Theme vibrantTheme, int featureCode) {
        // Applies the theme only to the glasspane part for the mapped feature code, without
        // changing the activity's reader theme.
        getGlasspane().dispatchApplyTheme(vibrantTheme, UserInterfaceUtils.mapFeatureCodeFromSDKToInternal(featureCode));
    }

    // endregion

    @Override
    public void onReaderContextFinish() {
        // cleanup dependencies
        _interactivityListeners.clear();
        // Both lists are emptied so that no SDK listener is called after the reader context ends;
        // _container itself is kept.
        _insetsListeners.clear();
        if(_container != null) {
            // Passing null detaches whatever gesture listener setUIGestureListener installed.
            _container.setOnGlasspaneGestureListener(null);
        }
    }

    @Override
    public void setUIGestureListener(final GestureListener listener) {
        // Replaces any earlier gesture listener; only one is held at a time. The listener is
        // notified on tap-up, which GlasspaneGesture calls only for a confirmed single tap.
        _container.setOnGlasspaneGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onSingleTapConfirmed(e);
                // Returning true reports the tap-up as handled to the gesture detector.
                return true;
            }
        });
    }

    /**
     * Simple struct class to hold all the theme color values accessible using
     * getters. Subclasses implement {@link #apply(View)} differently.
     */
    static abstract class AbsThemeImpl implements Theme {
        /**
         * Colors are ARGB ints held in package-private fields, so code in this package can fill
         * them directly; the getters below only return them.
         */
        @ColorInt int _textPrimary;
        @ColorInt int _textSecondary;
        @ColorInt int _accent;
        @ColorInt int _icon;
        @ColorInt int _divider;
        @ColorInt int _uiBackground;
        @ColorInt int _windowBackground;
        @ColorInt int _navigationBar;
        @ColorInt int _darkPrimary;

        @Override @ColorInt
        public int getUIBackgroundColor() { return _uiBackground; }
        @Override @ColorInt
        public int getDarkPrimaryColor() { return _darkPrimary; }
        @Override @ColorInt
        public int getWindowBackgroundColor() { return _windowBackground; }
        @Override @ColorInt
        public int getTextPrimaryColor() { return _textPrimary; }
        @Override @ColorInt
        public int getTextSecondaryColor() { return _textSecondary; }
        @Override @ColorInt
        public int getAccentColor() { return _accent; }
        @Override @ColorInt
        public int getIconColor() { return _icon; }
        @Override @ColorInt
        public int getDividerColor() { return _divider; }
    }

    // region Themes Application

    /**
     * Applies the theme colors recursively to a view hierarchy.
     */
    static class ThemeImplWithApply extends AbsThemeImpl {
        @Override
        public void apply(View v) {
            // Recursion only descends through ViewGroups. A ViewGroup itself is never tinted, only
            // the views beneath it that are not groups, and the recursion goes as deep as the view
            // hierarchy.
            if(v instanceof ViewGroup) {
                final ViewGroup group = (ViewGroup) v;
                final int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = group.getChildAt(i);
                    this.apply(child);
                }
            } else {

                // The checks are separate ifs rather than else-ifs, so a view that matches several
                // types gets every matching block, in this order.
                if(v instanceof TextView) {
                    final TextView text = (TextView) v;
                    text.setTextColor(this.getTextPrimaryColor());
                    text.setHintTextColor(this.getTextSecondaryColor());
                    text.setHighlightColor(this.getAccentColor());
                    text.setLinkTextColor(this.getAccentColor());
                }

                // Button is a TextView, so the primary text color set just above is replaced here
                // by an accent/secondary state list.
                if(v instanceof Button) {
                    final Button button = (Button) v;
                    // Double-brace initialization: an anonymous ColorStateListBuilder subclass
                    // whose instance initializer appends the state entries before build() is
                    // called.
                    button.setTextColor(new ColorStateListBuilder() {{
                            this.append(getAccentColor(), ENABLED);
                            this.append(getTextSecondaryColor(), DISABLED);
                        }}.build());
                    // Background tint: accent when enabled and not pressed, the primary text color
                    // when pressed, and the secondary text color when disabled.
                    ViewCompat.setBackgroundTintList(button, new ColorStateListBuilder() {{
                            this.append(getAccentColor(), UNPRESSED, ENABLED);
                            this.append(getTextPrimaryColor(), PRESSED);
                            this.append(getTextSecondaryColor(), DISABLED);
                        }}.build());
                }

                if(v instanceof ProgressBar) {
                    final ProgressBar pbar = (ProgressBar) v;
                    if(pbar.getProgressDrawable() != null) {
                        // DrawableCompat.wrap may return a different object, so the tinted wrapper
                        // is set back on the progress bar; otherwise the tint might not show.
                        Drawable progressCompat = DrawableCompat.wrap(pbar.getProgressDrawable());
                        DrawableCompat.setTint(progressCompat, this.getAccentColor());
                        pbar.setProgressDrawable(progressCompat);
                    }
                    if(pbar.getIndeterminateDrawable() != null) {
                        Drawable progressCompat = DrawableCompat.wrap(pbar.getIndeterminateDrawable());
                        DrawableCompat.setTint(progressCompat, this.getAccentColor());
                        pbar.setIndeterminateDrawable(progressCompat);
                    }
                }

                // SeekBar extends ProgressBar, so its progress drawables were already tinted by
                // the block above; this block only adds the thumb.
                if(v instanceof SeekBar) {
                    // getThumb() is only available from API 16 on
                    final SeekBar sbar = (SeekBar) v;
                    // On API 15 and lower the thumb keeps its own color.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        Drawable thumbCompat = DrawableCompat.wrap(sbar.getThumb());
                        DrawableCompat.setTint(thumbCompat, this.getAccentColor());
                        sbar.setThumb(thumbCompat);
                    }
                }
            }
        }
    }

    /**
     * This implementation does not apply any cross theming.
     */
    static class ThemeImplNoApply extends AbsThemeImpl {
        /**
         * Leaves views untouched; the colors can still be read through the getters by callers that
         * style views themselves.
         */
        @Override
        public void apply(View v) {
        }
    }

    // endregion
}
