/*
 * Builds and manages a guided-navigation detector bar that the glasspane docks at the bottom of
 * the reader. initView creates the RMDetectorBar once, wires it to the hosting activity's guided
 * navigation manager as its listener, and sizes it from the document's menu bar height. Later
 * calls reuse that view. Showing or hiding the bar does not touch the view. It asks the glasspane
 * to select group 10 or -1, and visibility checks read the glasspane's desired group back.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * {@link Glasspane.GlasspaneBar} responsible to handle {@link RMDetectorBar}.
 * 
 */
@Deprecated
public class OldReadingMotionDetectorBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{

    /**
     * Guided navigation manager taken from the hosting ReaderActivity; it becomes the detector
     * bar's first navigation listener.
     */
    protected INavigationManager _controller;

    /**
     * Created lazily by initView; getBar and getView return null until then.
     */
    protected RMDetectorBar _detectorBar;
    protected AVEDocument _document;
    protected boolean _RTL = false;

    public OldReadingMotionDetectorBar(@NonNull Glasspane parent)
    {
        // The same number 10 is what setBarVisibility selects and what isBarVisible tests for.
        super(parent, 10, 10);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc,
            List<Reader> readers, @NonNull ReaderView readerView)
    {

        // Built only on the first call; later calls return the existing bar unchanged, even if a
        // different document is passed.
        if (_detectorBar == null)
        {
            // Reading Order
            _RTL = doc.isRightToLeftMode();
            // The next statement casts context to ReaderActivity, so any other context fails.
            // _controller must be set before the bar is built because the bar's initializer reads
            // it.
            _document = doc;

            // Creating Controller
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();

            // Detector
            _detectorBar = new RMDetectorBar(context, doc.isRightToLeftMode())
            {
                {
                    // This initializer runs after the RMDetectorBar constructor, so it sees the
                    // controller already stored on the outer object.
                    setNavigationBarListener(OldReadingMotionDetectorBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow()
                {
                    // Attach handling goes through superclassOnAttachedToWindow instead of
                    // RMDetectorBar's own onAttachedToWindow.
                    super.superclassOnAttachedToWindow();
                }

            };
            // Height in dips: 44 by default, replaced by the menu bar's height when the document
            // has a menu bar.
            int figmaHeight = 44;
            if (doc.getMenuBar() != null)
            {
                figmaHeight = doc.getMenuBar().getHeight();
            }
            int dpSize = Pixels.convertDipsToPixels(figmaHeight);
            // Full width, exactly dpSize pixels tall through an EXACTLY measure spec, docked at
            // the bottom of the glasspane layout.
            GlasspaneLayout.LayoutParams atp = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(dpSize,
                    View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);
            _detectorBar.setLayoutParams(atp);
        }
        return _detectorBar;

    }

    @Override
    public View getBar()
    {
        return _detectorBar;
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void setBarVisibility(boolean visibility)
    {
        // Hiding selects group -1, which never equals 10, so isBarVisible then returns false.
        getGlasspane().setDesiredGroup(visibility ? 10 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        return getGlasspane().getDesiredGroupID() == 10;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // Do nothing
    }

    @Override
    public void setBarListener(INavigationBarListener listener)
    {
        // Replaces the controller listener set at creation. initView must have run first, since
        // _detectorBar is null before that.
        _detectorBar.setNavigationBarListener(listener);
    }

    @Override
    public void setButtonEnabled(int buttonCode, boolean enabled)
    {

    }

    @Override
    public @NonNull View getView()
    {
        return _detectorBar;
    }

}
