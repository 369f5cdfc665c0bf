/*
 * Builds and manages the guided-navigation bar that the glasspane docks at the bottom of the
 * reader. The RMNavigationBar is created on the first initView call, gets the activity's guided
 * navigation manager as its listener, and takes the document's menu bar height or 44 dips.
 * Visibility is not set on the view. It is driven by selecting glasspane group 11, or -1 to hide,
 * and checked by reading that group back.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.guidednavigation.GuidedNavigationManager;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.readingmotion.INavigationBarListener;
import com.ralvavan.dp.reader.readingmotion.INavigationManager;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * {@link Glasspane.GlasspaneBar} responsible to handle {@link RMNavigationBar}.
 * 
 */
@Deprecated
public class OldReadingMotionNavBar extends Glasspane.GlasspaneBar implements GuidedNavigationManager.IBarManager
{

    /**
     * Guided navigation manager from the hosting ReaderActivity; the navigation bar reports to it
     * until setBarListener replaces it.
     */
    protected INavigationManager _controller;

    /**
     * Null until initView runs; getBar and getView both return this same instance.
     */
    protected RMNavigationBar _navBar;
    protected AVEDocument _document;
    protected boolean _RTL = false;

    public OldReadingMotionNavBar(@NonNull Glasspane parent)
    {
        // 11 here matches the group that setBarVisibility selects and isBarVisible compares
        // against.
        super(parent, 11, 11);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, @Nullable String issueID, @NonNull AVEDocument doc,
            List<Reader> readers, @NonNull ReaderView readerView)
    {

        // Lazy one-time construction; repeated calls ignore their arguments and return the bar
        // built the first time.
        if (_navBar == null)
        {
            // Reading Order
            _RTL = doc.isRightToLeftMode();
            // _controller must be assigned before the anonymous bar below is created, because its
            // initializer reads it. The cast needs context to be a ReaderActivity.
            _document = doc;

            // Creating Controller
            _controller = ((ReaderActivity) context).getGuidedNavigationManager();

            // Navigation bar
            _navBar = new RMNavigationBar(context, doc.isRightToLeftMode())
            {
                {
                    // Runs right after the RMNavigationBar constructor and attaches the outer
                    // object's controller.
                    setNavigationBarListener(OldReadingMotionNavBar.this._controller);
                }

                @Override
                protected void onAttachedToWindow()
                {
                    // Attachment is routed to superclassOnAttachedToWindow rather than
                    // RMNavigationBar's own onAttachedToWindow.
                    super.superclassOnAttachedToWindow();
                }

            };
            // Height in dips is 44 unless the document defines a menu bar, whose height then wins.
            int figmaHeight = 44;
            if (doc.getMenuBar() != null)
            {
                figmaHeight = doc.getMenuBar().getHeight();
            }
            int dpSize = Pixels.convertDipsToPixels(figmaHeight);
            // Converted to pixels, the height becomes an exact measure spec; width matches the
            // parent and the bar sits at the bottom.
            GlasspaneLayout.LayoutParams atp = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(dpSize,
                    View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);
            _navBar.setLayoutParams(atp);
        }
        return _navBar;

    }

    @Override
    public View getBar()
    {
        return _navBar;
    }

    @Override
    public void reset()
    {

    }

    @Override
    public void setBarVisibility(boolean visibility)
    {
        // Showing selects this bar's own group id 11; hiding selects -1.
        getGlasspane().setDesiredGroup(visibility ? 11 : -1);
    }

    @Override
    public boolean isBarVisible()
    {
        // True only while the glasspane's desired group is 11; any other group, including -1 after
        // hiding, reads as hidden.
        return getGlasspane().getDesiredGroupID() == 11;
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // Do nothing
    }

    @Override
    public void setBarListener(INavigationBarListener listener)
    {
        // Overrides the controller listener installed at construction; calling this before
        // initView fails because _navBar is still null.
        _navBar.setNavigationBarListener(listener);
    }

    @Override
    public void setButtonEnabled(int buttonCode, boolean enabled)
    {

    }

    @Override
    public @NonNull View getView()
    {
        return _navBar;
    }

}
