/*
 * Wraps the spread browse bar as a glasspane bar docked at the bottom of the reader. initView
 * builds the SpreadBar once from the document's best layout, sizes it from that browse bar
 * description, and routes its browse events to the hosting ReaderActivity. Document position
 * changes pass the article index to the bar. The first fade-in forces one extra layout pass.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.browsebar.spreadbar.SpreadBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

import java.util.List;

/**
 * {@link Glasspane.GlasspaneBar} used to handle {@link SpreadBar}
 * 
 */
@Deprecated
public class OldSpreadBar extends Glasspane.GlasspaneBar
{

    protected SpreadBar _spreadBar;
    /**
     * False until the first fade-in; it then flips to true so the layout request happens only
     * once.
     */
    protected boolean _firstBoot;

    public OldSpreadBar(@NonNull Glasspane parent)
    {
        super(parent, 2, 0);
    }

    @NonNull
    @Override
    public View initView(final @NonNull Context context, @Nullable String issueID,
            @NonNull final AVEDocument doc, final List<Reader> readers, final @NonNull ReaderView readerView)
    {

        if (_spreadBar == null)
        {
            // The cast requires the best layout's browse bar to be a SpreadBarDescription, or
            // null.
            SpreadBarDescription bar = (SpreadBarDescription) doc.getBestLayout(context).getBrowseBar();
            // Built only on the first call; the description and reading direction are fixed at
            // that point.
            _spreadBar = new SpreadBar(context, doc, bar, doc.isRightToLeftMode())
            {
                @Override
                protected void onAttachedToWindow()
                {
                    // Attachment goes through superclassOnAttachedToWindow instead of SpreadBar's
                    // own onAttachedToWindow.
                    super.superclassOnAttachedToWindow();
                }
            };
            // Height in dips is 44 when there is no description, otherwise the description's
            // height, converted to pixels for an exact bottom-docked height.
            int figmaHeight = 44;
            if (bar != null)
            {
                figmaHeight = bar.getHeight();
            }
            int dpSize = Pixels.convertDipsToPixels(figmaHeight);
            GlasspaneLayout.LayoutParams atp = new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(dpSize,
                    View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.BOTTOM);
            _spreadBar.setLayoutParams(atp);
            // Browse events go to the activity, so context must be a ReaderActivity.
            _spreadBar.setBrowseBarListener((ReaderActivity) context);
        }
        return _spreadBar;

    }

    @Override
    public void onNewDocumentPosition(int articleIndex, int page, int pageIndexInSpread)
    {
        // Only the article index is forwarded; page and pageIndexInSpread are ignored.
        _spreadBar.isAtArticle(articleIndex);
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
        // Do nothing
    }

    @Override
    public @NonNull View getView()
    {
        return _spreadBar;
    }

    @Override
    public void onFadeIn(boolean start)
    {
        super.onFadeIn(start);

        // Example: on the first fade-in _firstBoot is false, so the bar requests layout and the
        // flag is set; every later fade-in skips this.
        if (!_firstBoot)
        {
            _spreadBar.requestLayout();
            _firstBoot = true;
        }
    }

}
