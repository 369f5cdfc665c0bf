/*
 * Wraps a DetectorView as a glasspane bar pinned to the bottom of the reader. initView builds the
 * view lazily, and the bar is shown by asking the glasspane for group 10. initView takes the
 * guided navigation manager from the ReaderActivity context and, when that manager also implements
 * INavigationBarListener, attaches it as the view's listener. Theme changes, button enabling and
 * reset do nothing for this bar.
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

public class DetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager {

    private static final String LOG_TAG = "DetectorBar";

    protected DetectorView _detectorView;
    protected INavigationManager _controller;
    protected AVEDocument _document;

    protected boolean _RTL = false;

    public DetectorBar(@NonNull Glasspane parent) {
        super(parent, 10, 10);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String contextualID, @NonNull AVEDocument document,
                         List<Reader> insertReaders, @NonNull ReaderView readerView) {
        // Only the first call builds the view; later calls return the same instance and ignore
        // their document and other arguments.
        if (_detectorView == null) {
            _RTL = document.isRightToLeftMode();
            _document = document;
            // The context must be a ReaderActivity. _controller has to be assigned before the
            // anonymous view below is created, because its initializer reads it.
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();

            _detectorView = new DetectorView(context, document.isRightToLeftMode()) {
                {
                    if (_controller instanceof INavigationBarListener) {
                        INavigationBarListener listener = (INavigationBarListener) _controller;
                        setBarListener(listener);
                    }
                }

                @Override
                protected void onAttachedToWindow() {
                    super.superclassOnAttachedToWindow();
                }

            };

            // The height falls back to 44 dp when the document has no menu bar and otherwise
            // follows the menu bar's height. It is converted to pixels and wrapped in an EXACTLY
            // measure spec for the bottom-positioned layout params.
            int barHeight = 44;
            if (document.getMenuBar() != null) {
                barHeight = document.getMenuBar().getHeight();
            }

            int barHeightInPixel = Pixels.convertDipsToPixels(barHeight);

            _detectorView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(barHeightInPixel, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM));
        }
        return _detectorView;
    }

    @NonNull
    @Override
    public View getView() {
        return _detectorView;
    }

    @Override
    public void setBarListener(INavigationBarListener listener) {
        if (_detectorView != null) {
            _detectorView.setBarListener(listener);
        } else {
            // Before initView the listener is dropped and only an error is logged.
            Log.e(LOG_TAG, "Navigation bar not initialized (null)");
        }
    }

    @Override
    public View getBar() {
        return _detectorView;
    }

    @Override
    public void setBarVisibility(boolean visibility) {
        // Hiding requests group -1 rather than restoring an earlier group.
        getGlasspane().setDesiredGroup(visibility ? 10 : -1);
    }

    @Override
    public boolean isBarVisible() {
        // Reports the requested group, not whether the view is currently on screen.
        return getGlasspane().getDesiredGroupID() == 10;
    }

    @Override
    public void setButtonEnabled(int barItemID, boolean enabled) {
        //Not applicable
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme newTheme) {
        //Not applicable
    }

    @Override
    public void reset() {
    }

}
