/*
 * Shows a horizontally paged image slideshow with a dot indicator bar, advances it automatically
 * on a handler timer, and keeps the current image index across reader lifecycle calls. onPreload
 * copies the description's images into the list shared with the adapter and positions the pager.
 * onLoad, onStart, onPause, onUnload and onDestroy then load, start, pause, reset and tear down
 * the pager. Pager callbacks to isAtIndex record the index, update the dots, fire scroll actions
 * and re-arm the slideshow timer. changeContentIndex requests are posted to the handler and held
 * back while a scroll is still running. The companion gesture listener routes touches both to this
 * element and to the pager.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.OnPagerChangeListener;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.PagerDiaporama;
import com.ralvavan.dp.reader.layoutelements.LEPersistance;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.EventBusUtils;
import com.ralvavan.dp.reader.widget.pager.eventwell.EffectDecorator;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.widgets.pagedview.PageIndicator;

import java.util.ArrayList;

public class LEImagesCollection extends LayoutElement<LEImageCollectionDescription> implements OnPagerChangeListener, PagerDiaporama.OnFadeAnimationChangeIndex {

    /**
     * Diaporama pager in scroll mode with an elastic edge effect; its event well is also what the
     * gesture listener forwards scroll gestures to.
     */
    private PagerDiaporama _pager;
    private LinearLayout _layoutPagerIndicator;
    private PageIndicator _pagerIndicator;

    private ImagesCollectionAdapter _imageAdapter;
    /**
     * The same list instance is handed to the adapter in buildUI, so onPreload refills it in
     * place; replacing the reference would leave the adapter showing the old list.
     */
    private ArrayList<LEImageDescription> _layoutElementImageDesc = new ArrayList<LEImageDescription>();

    /**
     * Height of the indicator bar, 30 dp in pixels; it is also the caption offset applied when the
     * bar is visible.
     */
    private int _heightBottomBar;

    /**
     * Current image index, written by isAtIndex, goToIndex, changeContentIndex and the slideshow
     * runnable, and persisted under "change_content_index".
     */
    private int _indexImagesCollection = 0;
    /**
     * Index captured in onPreload and onUnload; onLoad compares against it to detect that the
     * index moved after preloading. It is -1 until the first preload.
     */
    private int _previousIndexFromState = -1;
    /**
     * True while a fade started by changeContentIndex is running; onFadeAnimationChangeIndexEnded
     * clears it.
     */
    private boolean _isRunningActionCCI = false;
    /**
     * A change request that arrived while the scroller was still moving, replayed from isAtIndex
     * once the pager settles.
     */
    public boolean _needChangeContentIndex;
    public int _changeContentIndexTmp;
    /**
     * Track one pass of a non-looping slideshow: begun is set once the start index is reached, and
     * ended when it is reached again after that. onUnload resets both.
     */
    public boolean _firstLoopBegun;
    public boolean _firstLoopEnded;
    private LEImagesCollectionEventWellListener _gestureDetector;

    public LEImagesCollection(Context context) {
        super(context);

        // The bar height must be set before buildUI, which uses it for the bar's layout. The
        // gesture listener needs _pager, so it is created after buildUI.
        _heightBottomBar = Pixels.convertDipsToPixels(30);
        buildUI();
        _gestureDetector = new LEImagesCollectionEventWellListener(this);
        _gestureDetector.setPager(_pager.getPagerLayoutEventWell());
    }

    /**
     * The adapter is built over the still-empty shared list with Ken Burns images. The pager fills
     * the frame, and the indicator bar is added second, so it draws over the pager's bottom edge.
     */
    protected void buildUI() {
        _imageAdapter = new ImagesCollectionAdapter(getContext(), _layoutElementImageDesc, LEImage.LEImageType.KenBurns, false);

        _pager = new PagerDiaporama(getContext(), AVEDocument.NavigationModeType.SCROLL);
        _pager.addEffect(EffectDecorator.EffectType.ELLASTICONCE);
        _pager.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _pager.setOrientation(Pager.HORIZONTAL);
        _pager.setAdapter(_imageAdapter, false);

        _layoutPagerIndicator = new LinearLayout(getContext());
        FrameLayout.LayoutParams paramsPagerIndicator = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, _heightBottomBar);
        paramsPagerIndicator.gravity = Gravity.BOTTOM;
        _layoutPagerIndicator.setLayoutParams(paramsPagerIndicator);
        // Semi-transparent dark grey, alpha 150 of 255.
        _layoutPagerIndicator.setBackgroundColor(Color.argb(150, 50, 50, 50));


        _pagerIndicator = new PageIndicator(getContext());
        LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        _pagerIndicator.setLayoutParams(par);
        _layoutPagerIndicator.addView(_pagerIndicator);

        this.addView(_pager);
        this.addView(_layoutPagerIndicator);
    }

    public Pager getPager() {
        return _pager;
    }

    @Override
    protected synchronized void computeMemorySize() {
    }

    /**
     * Reads the element's saved index, falling back to the description's start index. It then
     * passes that value as the default of a lookup keyed by the element's group IDs and returns
     * that lookup's result.
     */
    protected int getDPChangeContentIndex() {
        int changeContentIndex = LEPersistance.getInstance().getLEEntry(_layoutElementDescription.getID(), "change_content_index",
                _layoutElementDescription.getStartIndex());
        changeContentIndex = LEPersistance.getInstance().getGroupIDEntry(_layoutElementDescription.getGroupsIDs(), "change_content_index", changeContentIndex);
        return changeContentIndex;
    }

    @Override
    protected boolean onSaveLEState() {

        super.onSaveLEState();
        boolean isSavedLEState = super.onSaveLEState();

        // The index is stored only when the base class reports that the state was saved.
        if (isSavedLEState)
            LEPersistance.getInstance().addLEEntry(_layoutElementDescription.getID(), "change_content_index", _indexImagesCollection);

        return isSavedLEState;
    }

    @Override
    public void onRestoreLEState() {
        super.onRestoreLEState();
        // Restores the index through the same element-then-group lookup used by
        // getDPChangeContentIndex.
        _indexImagesCollection = getDPChangeContentIndex();
    }

    @Override
    public void onPreload() {
        // Snapshot taken so that onLoad can tell whether the index moved between preload and load.
        _previousIndexFromState = _indexImagesCollection;
        setBackgroundColor(_layoutElementDescription.getBackgroundColor());

        _imageAdapter.setAutomaticSlideShow(_layoutElementDescription.isSlideshowAutomatic());
        if (_layoutElementDescription.isShowPageControl()) {
            _layoutPagerIndicator.setVisibility(VISIBLE);
        } else {
            _layoutPagerIndicator.setVisibility(GONE);
        }

        // The caption is shifted up by the bar height only when it shares the bottom edge with a
        // visible indicator; -1 means no offset.
        if (_layoutElementDescription.hasCaptionShowed() && _layoutElementDescription.isShowPageControl()) {
            _imageAdapter.setOffsetForCaption(_heightBottomBar);
        } else {
            _imageAdapter.setOffsetForCaption(-1);
        }

        // Refill the shared list before setting the dot count and re-setting the adapter, so that
        // the pager and the dots see the new images.
        _layoutElementImageDesc.clear();
        _layoutElementImageDesc.addAll(_layoutElementDescription.getLayoutElementsImageDescription());
        _pagerIndicator.setDotCount(_layoutElementImageDesc.size());

        _pager.setAdapter(_imageAdapter, false);
        // Prepare the cell at the current index before preloading, then jump there without
        // animation.
        _pager.prepareReuseCell(_indexImagesCollection);
        _pager.preload();
        scrollToCurrentScreen();
    }

    @Override
    public void onLoad() {
        // If the index differs from the preload snapshot, the snapshot wins and the pager is
        // rebuilt there. Example: preloaded at 2, index now 0, so the index is reset to 2 and the
        // pager is reloaded at 2.
        if (_previousIndexFromState != _indexImagesCollection) {
            _indexImagesCollection = _previousIndexFromState;
            _pager.unload();
            _pager.prepareReuseCell(_indexImagesCollection);
            _pager.preload();
            scrollToCurrentScreen();
        }
        _pager.load();
    }

    @Override
    public void onStart() {
        _pager.start();
        // Calls isAtIndex directly for the current image, so the dots, the scroll actions and the
        // slideshow timer are set up before the pager has reported anything. The listener is added
        // afterwards for later page changes.
        isAtIndex(_pager, _indexImagesCollection, null);
        _pager.addOnPagerChangeListener(this);
    }

    @Override
    public void onPause() {
        // Signals a page transition to the pager and cancels any pending automatic step.
        _pager.onPageTransitionStart();
        stopAutomaticSlideshow();
    }

    @Override
    public void onUnload() {
        // Persistent elements keep their index; all others go back to 0. The pager is then rebuilt
        // at that index, ready for the next load.
        if (_layoutElementDescription.isPersistent())
            _previousIndexFromState = _indexImagesCollection;
        else
            _previousIndexFromState = _indexImagesCollection = 0;

        _pager.removeOnPagerChangeListener(this);
        _pager.unload();
        _pager.prepareReuseCell(_indexImagesCollection);
        _pager.preload();
        scrollToCurrentScreen();

        // Clearing the loop flags lets a non-looping slideshow run its single pass again next
        // time.
        _firstLoopBegun = false;
        _firstLoopEnded = false;
    }

    @Override
    public void onDestroy() {
        // Teardown: stop the timer, unlink the gesture listener from the pager and this element,
        // destroy each ImagesCollectionItem child, then detach the pager listener and remove all
        // views.
        stopAutomaticSlideshow();

        if (_gestureDetector != null) {
            _gestureDetector.setPager(null);
            _gestureDetector.setLayoutElement(null);
        }
        _gestureDetector = null;

        View v;
        for (int i = 0; i < _pager.getChildCount(); i++) {
            v = _pager.getChildAt(i);
            if (v instanceof ImagesCollectionItem)
                ((ImagesCollectionItem) v).destroy();
        }
        _pager.removeOnPagerChangeListener(this);
        removeAllViews();
    }

    private void scrollToCurrentScreen() {
        _pager.setCurrentScreen(_indexImagesCollection, false);
    }

    public void goToIndex(int index) {
        // Indexes outside the image list are ignored. The fade effect uses a fade transition;
        // otherwise the pager scrolls with animation.
        if (index >= 0 && index < _layoutElementImageDesc.size()) {
            _indexImagesCollection = index;
            if (_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE) {
                _pager.goToArticleWithFadeAnim(_indexImagesCollection);
            } else {
                _pager.goToArticle(_indexImagesCollection, true);
            }
        }
    }

    @Override
    public void changeContentIndex(final int index) {
        super.changeContentIndex(index);
        // Runs later on the handler. It is ignored while a previous change's fade is still
        // running, and when the index is current or out of range. With the scroller finished, it
        // fades to the image over 500 ms and registers for the fade-end callback. Otherwise the
        // request is stored for isAtIndex to replay.
        _handler.post(new Runnable() {
            @Override
            public void run() {
                if ((_isRunningActionCCI && _pager.isRunningFadeAnimation()) || index == _indexImagesCollection || index < 0 || index >= _layoutElementImageDesc.size()) {
                    return;
                }
                if (_pager.getScroller().isFinished()) {
                    _pager.getScroller().abortAnimation();
                    _indexImagesCollection = index;
                    _isRunningActionCCI = true;
                    _pager.setFadeAnimationChangeIndexListener(LEImagesCollection.this);
                    _pager.goToArticleWithFadeAnim(_indexImagesCollection, 500L);
                } else {
                    _changeContentIndexTmp = index;
                    _needChangeContentIndex = true;
                }
            }
        });
    }

    @Override
    public int getContentIndex() {
        return _indexImagesCollection;
    }

    @Override
    public void previousContentIndex() {
        // Steps by one through changeContentIndex, which rejects out-of-range targets, so there is
        // no wrap-around. Example: at index 0, previous asks for -1 and nothing happens.
        super.previousContentIndex();
        changeContentIndex(_indexImagesCollection - 1);
    }

    @Override
    public void nextContentIndex() {
        super.nextContentIndex();
        changeContentIndex(_indexImagesCollection + 1);
    }

    @Override
    public void startFullscreen() {
        runFullscreenMode();
    }

    @Override
    public LayoutElementEventWellListener< ? > getEventWellListener() {
        return _gestureDetector;
    }

    /**
     * Only when the description allows fullscreen: it notifies the listeners, passes the
     * description and current index to the fullscreen activity, and also posts a reader event when
     * the context is an AVEReaderContext. The context is then cast to Activity to start it for a
     * result with a fade-in.
     */
    public void runFullscreenMode() {
        if (_layoutElementDescription.isFullScreen()) {
            // *** EVENT ***
            DispatchListenersManager.getInstance().perform(new DispatchEvent<OnLEImagesCollectionFullScreenListener>(OnLEImagesCollectionFullScreenListener.class) {
                @Override
                public void dispatch(OnLEImagesCollectionFullScreenListener listener) {
                    listener.onLEImagesCollectionFullScreen(LEImagesCollection.this);
                }
            });

            Intent i = new Intent(getContext(), LEImagesCollectionFullScreenActivity.class);
            i.putExtra("ExtraDescription", _layoutElementDescription);
            i.putExtra("ExtraDiaporamaIndex", _indexImagesCollection);
            if (getContext() instanceof AVEReaderContext) {
                EventBusUtils.dispatchLEEvent((AVEReaderContext) getContext(), EventBusService.ReaderEvent.TYPE_READER_LE_FULLSCREENED, getLayoutElementDescription());
            }
            ((Activity) getContext()).startActivityForResult(i, LEImagesCollectionFullScreenActivity.REQUEST_CODE_LEIMAGESCOLLECTION);
            ((Activity) getContext()).overridePendingTransition(android.R.anim.fade_in, 0);
        } else
            Log.d("LEImageCollection", "FullScreen isn't allowed.");
    }

    @Override
    public void isAtIndex(Pager sender, int article, ITouchEventWell eventWell) {
        // Called when the pager settles on a page. It syncs the index and the dots, then runs the
        // current image's Scroll-triggered actions.
        _indexImagesCollection = article;
        _pagerIndicator.setActiveDot(article);

        if (getCurrentLEImageDescription() != null) {
            for (AveActionDescription action :getCurrentLEImageDescription().getAveActions(AveActionDescription.TriggerType.Scroll))
                performOnAveAction(action);
        }
        // Replays a change request that arrived mid-scroll.
        if (_needChangeContentIndex) {
            _needChangeContentIndex = false;
            changeContentIndex(_changeContentIndexTmp);
        }

        // Example with start 0, three images and looping off: at 0 the timer is armed, then begun
        // is set; 1 and 2 re-arm it. Back at 0, ended is set and the timer is not re-armed, so the
        // show stops on the first image.
        if (_firstLoopBegun && article == getLayoutElementDescription().getStartIndex()) {
            _firstLoopEnded = true;
        }
        if (getVisibility() == VISIBLE && (getLayoutElementDescription().isSlideshowLoop() || !_firstLoopBegun || !_firstLoopEnded)) {
            startAutomaticSlideshow();
        }

        if (article == getLayoutElementDescription().getStartIndex()) {
            _firstLoopBegun = true;
        }
    }

    /**
     * Returns null when the index is outside the list, for instance before onPreload fills it.
     */
    public LEImageDescription getCurrentLEImageDescription() {
        LEImageDescription currentActionImage = null;
        if (_indexImagesCollection >= 0 && _indexImagesCollection < _layoutElementImageDesc.size()) {
            currentActionImage = _layoutElementImageDesc.get(_indexImagesCollection);
        }
        return currentActionImage;
    }

    /**
     * Advances one image and wraps to 0 past the end. With the fade effect and a positive duration
     * it fades; otherwise it scrolls, but wrapping back to the start fades. The next step is
     * queued by isAtIndex when the pager reports arrival, not here.
     */
    private Runnable automaticForwardRunnable = new Runnable() {

        @Override
        public void run() {

            long transitionDuration = _layoutElementDescription.getSlideshowTransitionMsDuration();
            if ((_layoutElementDescription.getSlideshowEffect() == LEImageCollectionDescription.SLIDESHOW_EFFECT_FADE) && (transitionDuration > 0)) {
                _indexImagesCollection++;
                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;
                }
                _pager.goToArticleWithFadeAnim(_indexImagesCollection, transitionDuration);
            } else {
                _indexImagesCollection++;

                if (_indexImagesCollection >= _layoutElementImageDesc.size()) {
                    _indexImagesCollection = 0;
                    // wrapping back to the first image fades instead of sliding
                    _pager.goToArticleWithFadeAnim(_indexImagesCollection, transitionDuration);
                } else
                    _pager.goToArticle(_indexImagesCollection, transitionDuration);
            }

        }
    };



    public void startAutomaticSlideshow() {
        if (_layoutElementDescription.isSlideshowAutomatic()) {
            long transitionMs = _layoutElementDescription.getSlideshowTransitionMsDuration();
            long timeMs = _layoutElementDescription.getSlideshowImageMsDuration();
            // Guarantees at least 250 ms of still display after a positive transition. Example:
            // image 1000 ms, transition 900 ms; 750 < 900, so the delay becomes 1150 ms.
            if (transitionMs > 0 && _layoutElementDescription.getSlideshowImageMsDuration() - 250 < transitionMs) {
                timeMs = transitionMs + 250;
            }
            // Removing the pending step first keeps only one step queued.
            _handler.removeCallbacks(automaticForwardRunnable);
            _handler.postDelayed(automaticForwardRunnable, timeMs);
        }
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Becoming visible re-arms the timer; hiding the view does not stop it.
        if (visibility == VISIBLE)
            startAutomaticSlideshow();
    }

    public void stopAutomaticSlideshow() {
        _handler.removeCallbacks(automaticForwardRunnable);
    }


    @Override
    public void onFadeAnimationChangeIndexStart() {
    }

    @Override
    public void onFadeAnimationChangeIndexEnded() {
        // Detaches this listener and clears the flag, so changeContentIndex accepts new requests
        // again.
        _pager.setFadeAnimationChangeIndexListener(null);
        _isRunningActionCCI = false;
    }
}
