/*
 * Wraps a NavigationView as a glasspane bar pinned to the bottom of the reader. initView builds it
 * once, and the bar is shown by requesting glasspane group 11. It takes the guided navigation
 * manager from the ReaderActivity context and, when that manager also implements
 * INavigationBarListener, makes it the view's listener. Callers can then enable or disable
 * individual buttons by ButtonCode. Theme changes and reset do nothing.
 */
package com.ralvavan.dp.reader.glasspane.navigationbars;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.ButtonCode;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.GlasspaneLayout;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

public class NavigationBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    private static final String LOG_TAG = "NavigationBar";

    protected NavigationView _navBar;
    protected INavigationManager _manager;
    protected AVEDocument _document;

    protected boolean _RTL = false;

    /**
     * Both ints passed to the parent are 11, the same value used as the group id for showing the
     * bar and checking its visibility.
     */
    public NavigationBar(@NonNull Glasspane parent) {
        super(parent, 11, 11);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String contextualID, @NonNull AVEDocument document,
                         List<Reader> insertReaders, @NonNull ReaderView readerView) {
        // Later calls return the existing view and ignore their arguments, including a different
        // document.
        if (_navBar == null) {
            _RTL = document.isRightToLeftMode();
            _document = document;
            // _manager must be set before the anonymous NavigationView below, whose initializer
            // reads it to attach the listener. The context must be a ReaderActivity.
            _manager = ((ReaderActivity) context).getGuidedNavigationManager();

            _navBar = new NavigationView(context, document.isRightToLeftMode()) {
                {
                    if (_manager instanceof INavigationBarListener) {
                        INavigationBarListener listener = (INavigationBarListener) _manager;
                        setBarListener(listener);
                    }
                }

                @Override
                protected void onAttachedToWindow() {
                    super.superclassOnAttachedToWindow();
                }

            };

            // Uses 44 dp unless the document defines a menu bar, in which case that bar's height
            // is used. The pixel value becomes an EXACTLY measure spec for the height.
            int barHeight = 44;
            if (document.getMenuBar() != null) {
                barHeight = document.getMenuBar().getHeight();
            }

            int barHeightInPixel = Pixels.convertDipsToPixels(barHeight);

            _navBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(barHeightInPixel, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }
        return _navBar;
    }

    @NonNull
    @Override
    public View getView() {
        return _navBar;
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        if (_navBar != null) {
            _navBar.setBarListener(listener);
        } else {
            // If this is called before initView, the listener is lost and only a warning is
            // logged.
            Log.w(LOG_TAG, "Navigation bar not initialized (null)");
        }
    }

    @Override
    public View getBar() {
        return _navBar;
    }

    @Override
    public void setBarVisibility(boolean visibility) {
        // true requests group 11; false requests -1, the same value DetectorBar uses to hide.
        getGlasspane().setDesiredGroup(visibility ? 11 : -1);
    }

    @Override
    public boolean isBarVisible() {
        // True only while group 11 is the desired group, whatever is actually drawn.
        return getGlasspane().getDesiredGroupID() == 11;
    }

    @Override
    public void setButtonEnabled(int barItemID, boolean enabled) {
        // Ignored before initView. Only the four listed codes have an effect; any other ID is
        // skipped.
        if (_navBar != null) {
            switch (barItemID) {
                case ButtonCode.PREVIOUS:
                    _navBar.enableGoToPreviousRMButton(enabled);
                    break;
                case ButtonCode.NEXT:
                    _navBar.enableGoToNextRMButton(enabled);
                    break;
                case ButtonCode.DECREASE_ZOOM:
                    _navBar.enableDecreaseZoomRMButton(enabled);
                    break;
                case ButtonCode.INCREASE_ZOOM:
                    _navBar.enableIncreaseZoomRMButton(enabled);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme newTheme) {

    }

    @Override
    public void reset() {
    }

}
