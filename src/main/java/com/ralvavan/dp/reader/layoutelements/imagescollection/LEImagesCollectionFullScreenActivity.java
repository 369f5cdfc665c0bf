/*
 * Shows an image collection full screen as a pager of pan-zoom items, with a dot indicator along
 * the bottom and an event well layered on top that forwards touches. onCreate reads the serialized
 * collection description and the starting index from the intent. It copies each image's
 * full-screen caption flag onto its shown-caption flag. With no images it finishes as cancelled;
 * otherwise buildUI assembles the views. As the pager reports page changes, isAtIndex tracks the
 * current index, moves the active dot and swaps which item's pan-zoom view receives forwarded
 * touches. Back press or double tap returns the current index and the description with RESULT_OK.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LEImagesCollectionFullScreenActivity extends AQReportableActivity implements OnPagerChangeListener {

    public static final String EXTRA_DESCRIPTION = "ExtraDescription";
    public static final String EXTRA_DIAPORAMA_INDEX = "ExtraDiaporamaIndex";

    public static final int REQUEST_CODE_LEIMAGESCOLLECTION = 4900;

    private EventWellLayout _eventWell;
    private Pager _pager;
    private ImagesCollectionAdapter _pagerAdapter;
    private PageIndicator _pagerIndicator;
    private List<LEImageDescription> _layoutElementImageDesc;
    /**
     * Starting image index from the intent (default 0); the pager jumps to it after layout, and
     * _currentIndex starts from it and then follows page changes.
     */
    private int _extraImagesCollectionIndex;
    private LEImageCollectionDescription _layoutElemImageCollDesc;
    /**
     * 30 dp in pixels, reserved below the images for captions only when captions and the page
     * indicator are both shown.
     */
    private int _heightBottomBar;

    private int _currentIndex;
    /**
     * Item whose pan-zoom event well is currently registered with _eventWell, kept so it can be
     * unregistered on the next page change.
     */
    private ImagesCollectionItem _currentImagesColItem;

    private Handler _handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _layoutElementImageDesc = new ArrayList<LEImageDescription>();
        _heightBottomBar = Pixels.convertDipsToPixels(30);
        _currentIndex = 0;

        _handler = SafeHandler.getInstance().createHandler();

        Intent intent = getIntent();
        // When extras or the description are missing, the list stays empty and the check below
        // finishes the activity as cancelled.
        if (intent != null && intent.getExtras() != null) {

            _layoutElemImageCollDesc = (LEImageCollectionDescription) intent.getSerializableExtra(EXTRA_DESCRIPTION);
            if (_layoutElemImageCollDesc != null) {
                _extraImagesCollectionIndex = intent.getIntExtra(EXTRA_DIAPORAMA_INDEX, 0);
                _currentIndex = _extraImagesCollectionIndex;
                // This rewrites the description objects themselves, and the same description is
                // later returned in the result intent.
                for (LEImageDescription desc : _layoutElemImageCollDesc.getLayoutElementsImageDescription()) {
                    desc.setShowedCaption(desc.isShowedCaptionFullScreen());
                }
                _layoutElementImageDesc.addAll(_layoutElemImageCollDesc.getLayoutElementsImageDescription());
            }
        }

        // buildUI dereferences the description and needs at least one image, so it only runs on
        // this branch.
        if (_layoutElementImageDesc.size() == 0) {
            Log.e("FullScreenImageCollectionActivity", "IMAGE_PATH Parameter : load error. finishing fullscreen activity");
            setResult(RESULT_CANCELED);
            finish();
        } else {
            buildUI();
        }

    }

    protected void buildUI() {

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _eventWell = new EventWellLayout(this);
        _eventWell.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        _pager = new Pager(this, AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTIC);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _pager.setBackgroundColor(_layoutElemImageCollDesc.getCellBackgroundColor());
        _pager.addOnPagerChangeListener(this);
        // A double click ends the activity through finishActivityRunnable, which returns the
        // current index like a back press does.
        _pager.setActionOnDoubleClick(finishActivityRunnable);

        _pagerIndicator = new PageIndicator(this);
        FrameLayout.LayoutParams paramsPagerIndicator = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsPagerIndicator.gravity = Gravity.BOTTOM;
        _pagerIndicator.setLayoutParams(paramsPagerIndicator);
        // Semi-transparent dark grey (alpha 150 of 255) so images stay visible behind the dots.
        _pagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));
        int paddingTB = Pixels.convertDipsToPixels(8);
        _pagerIndicator.setPadding(0, paddingTB, 0, paddingTB);
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());

        if (_layoutElemImageCollDesc.isShowPageControlFullScreen()) {
            _pagerIndicator.setVisibility(View.VISIBLE);
        } else {
            _pagerIndicator.setVisibility(View.GONE);
        }

        _pagerAdapter = new ImagesCollectionAdapter(this, _layoutElementImageDesc, LEImage.LEImageType.PanZoom, true);
        // Both conditions must hold for the bottom bar height to be passed as the caption offset;
        // in every other case the adapter receives -1.
        if (_layoutElemImageCollDesc.hasCaptionShowed() && _layoutElemImageCollDesc.isShowPageControlFullScreen()) {
            _pagerAdapter.setOffsetForCaption(_heightBottomBar);
        } else {
            _pagerAdapter.setOffsetForCaption(-1);
        }

        _pager.setAdapter(_pagerAdapter, false);

        // The pager's event well is registered only when full-screen scrolling is allowed.
        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            _eventWell.addViewToReceiveEvents(_pager.getPagerLayoutEventWell());
        }

        rootLayout.addView(_pager);
        rootLayout.addView(_pagerIndicator);
        // Added last so it sits above the pager and indicator in the FrameLayout; the topmost
        // child is drawn last and is offered touches first.
        rootLayout.addView(_eventWell);

        setContentView(rootLayout);


        // jump to the starting image once the layout has been set
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if (_pager != null) {
                    _pager.goToArticle(_extraImagesCollectionIndex, false);
                }
            }
        });

    }

    /**
     * Result for both exit paths: the last index reported by isAtIndex plus the (caption-modified)
     * description.
     */
    private void setResult() {
        Intent i = new Intent();
        i.putExtra(EXTRA_DIAPORAMA_INDEX, _currentIndex);
        i.putExtra(EXTRA_DESCRIPTION, _layoutElemImageCollDesc);
        setResult(RESULT_OK, i);
    }

    @Override
    public void onBackPressed() {
        setResult();
        super.onBackPressed();
        // No enter animation for the revealed screen; this activity fades out.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public void isAtIndex(Pager sender, int article, ITouchEventWell eventWell) {
        _currentIndex = article;
        _pagerIndicator.setActiveDot(article);

        if (_layoutElemImageCollDesc.isCanScrollFullScreen()) {
            if (_currentImagesColItem != null) {
                _eventWell.removeViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
            }
            // The adapter's pages are expected to be ImagesCollectionItem instances for this cast.
            _currentImagesColItem = (ImagesCollectionItem) sender.getCurrentLayoutPager();
            _eventWell.addViewToReceiveEvents(_currentImagesColItem.getPanZoomImageViewEventWell());
        }
    }

    private Runnable finishActivityRunnable = new Runnable() {
        @Override
        public void run() {
            setResult();
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    };

    @Override
    protected void onDestroy() {
        // _pager is null when the activity finished in onCreate without building the UI.
        if (_pager != null) {
            for (int i = 0; i < _pager.getChildCount(); i++) {
                View child = _pager.getChildAt(i);
                if (child instanceof ImagesCollectionItem) {
                    ((ImagesCollectionItem) child).destroy();
                }
            }
        }
        super.onDestroy();
    }
}
