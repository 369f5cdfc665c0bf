/*
 * Shows a floating button that opens a bottom sheet with the articles handed over by setArticles,
 * plus a count badge when there is more than one article. Child views are looked up in
 * onFinishInflate, and the click listener set there opens the sheet. The sheet fragment is found
 * by a fixed tag in the activity's support fragment manager, or created if absent, and given the
 * stored list once shown. resetView and configuration changes close the sheet, and a configuration
 * change reopens it. Reader insets become layout margins padded by a dimension resource.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.reflownextgen.dto.ReflowArticleDTO;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Overlay Button to display list of articles
 */
public class ReflowNextgenOverlayView extends FrameLayout
{
    //region Local Properties
    private SimpleDraweeView _background;
    private TextView _articleCountTV;
    private ImageView _overlayIcon;
    private UserInterfaceService.Theme _theme;

    /**
     * -1 marks a dimension not yet read from resources; each getter loads and caches its value on
     * first use.
     */
    private int _reflowNextgenOverlayMargin = -1, _reflowNextgenOverlaySize = -1;
    /**
     * Null until the first setArticles call; whatever is stored here is what the bottom sheet
     * receives when opened.
     */
    private List<ReflowArticleDTO> _reflowArticleDTOList = null;
    //endregion


    //region Constructor
    public ReflowNextgenOverlayView(Context context)
    {
        super(context);
        initialize();
    }

    public ReflowNextgenOverlayView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    public ReflowNextgenOverlayView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize()
    {
    }
    //endregion

    //region Android methods
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // The children only exist after inflation, so these fields are null before this point;
        // setArticles guards on _articleCountTV for that reason.
        _background = (SimpleDraweeView) findViewById(R.id.reflownextgen_overlay_background);
        _articleCountTV = (TextView) findViewById(R.id.reflownextgen_overlay_tv);
        _overlayIcon = (ImageView) findViewById(R.id.reflownextgen_overlay_image);
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showArticlesBottomSheet();
            }
        });
    }

    //endregion

    //region Articles
    private void showArticlesBottomSheet()
    {
        // The context must be an AppCompatActivity or this cast throws. An existing sheet is
        // reused by its tag. After show, pending transactions are executed so the fragment is
        // attached before the article list is set on it.
        Fragment fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                .findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);

        if (fragmentManager == null)
        {
            fragmentManager = new ReflowNextgenBottomSheet();
        }

        ((AppCompatDialogFragment) fragmentManager).show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        ((AppCompatActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
        ((ReflowNextgenBottomSheet) fragmentManager).setReflowArticleDTOList(_reflowArticleDTOList);
    }

    /**
     * Called by the controller after navigating to a chosen article.
     */
    public void resetView()
    {
        hideArticlesBottomSheet();
    }

    private void hideArticlesBottomSheet()
    {
        Fragment fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                .findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        // Executing pending transactions after dismiss commits the removal at once. That is why
        // the show call right after it in onConfigurationChanged builds a fresh sheet.
        if (fragmentManager != null)
        {
            ((AppCompatDialogFragment) fragmentManager).dismiss();
            ((AppCompatActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
        }
    }

    private boolean isArticlesBottomSheetVisible()
    {
        Fragment fragmentManager = ((AppCompatActivity) getContext()).getSupportFragmentManager()
                .findFragmentByTag(ReflowNextgenBottomSheet.REFLOW_NEXTGEN_ARTICLES_LIST_FRAGMENT_ID);
        // isVisible is only true when the fragment is added, shown and its view is visible, so a
        // sheet that was created but is hidden counts as not visible.
        return fragmentManager != null && fragmentManager.isVisible();

    }


    /**
     * If the count view is not inflated yet, or the list is null, the list is only stored. An
     * empty list hides the whole button. One article hides the badge but shows the button. Three
     * articles show the badge text "3".
     */
    public void setArticles(List<ReflowArticleDTO> reflowArticleDTOList)
    {
        this._reflowArticleDTOList = reflowArticleDTOList;
        if (_articleCountTV != null && _reflowArticleDTOList != null)
        {
            if (_reflowArticleDTOList.isEmpty())
            {
                setVisibility(View.INVISIBLE);
            } else
            {
                if (_reflowArticleDTOList.size() == 1)
                {
                    _articleCountTV.setVisibility(View.INVISIBLE);
                } else
                {
                    _articleCountTV.setVisibility(View.VISIBLE);
                    _articleCountTV.setText(String.valueOf(_reflowArticleDTOList.size()));
                }
                setVisibility(View.VISIBLE);
            }
        }
    }
    //endregion

    //region Inset handling
    public void applyReaderInsets(Rect rect)
    {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        // Only left and bottom get the extra margin. For example, insets left 10 and bottom 20
        // with a 16px margin give margins of 26 left and 36 bottom; top and right use the insets
        // unchanged. The cast requires the view's layout params to be FrameLayout.LayoutParams.
        layoutParams.setMargins(rect.left + getReflowNextgenOverlayMargin(), rect.top, rect.right, rect.bottom + getReflowNextgenOverlayMargin());
        requestLayout();
    }

    public int getReflowNextgenOverlaySize()
    {
        if (_reflowNextgenOverlaySize == -1)
        {
            // getDimensionPixelSize rounds the dimension to whole pixels, and the result is cached
            // for the view's lifetime.
            _reflowNextgenOverlaySize = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_size);
        }
        return _reflowNextgenOverlaySize;
    }

    public int getReflowNextgenOverlayMargin()
    {
        if (_reflowNextgenOverlayMargin == -1)
        {
            _reflowNextgenOverlayMargin = getContext().getResources().getDimensionPixelSize(R.dimen.reflow_nextgen_overlay_margin);
        }
        return _reflowNextgenOverlayMargin;
    }


    //endregion


    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (isArticlesBottomSheetVisible())
        {
            // reopen the visible bottom sheet for the new configuration
            hideArticlesBottomSheet();
            // The reopened sheet gets the list stored by the last setArticles call.
            showArticlesBottomSheet();
        }
    }
}
