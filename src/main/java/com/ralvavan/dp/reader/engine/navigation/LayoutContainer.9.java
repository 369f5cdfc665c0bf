package com.ralvavan.dp.reader.engine.navigation;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory;
import com.ralvavan.dp.reader.layoutelements.SyncLoadLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageStatus;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.os.Task;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LayoutContainer extends FrameLayout implements OnPagerScrollListener,
        SyncLoadLayoutElement.LayoutElementSyncLoadListener,
        PropertyChangeListener {

    /**
     * Layout elements added to this container.
     */
    protected List<LayoutElement<? extends LayoutElementDescription>> _layoutElements;

    /**
     * Model attached to this {@link LayoutContainer} instance.
     */
    protected Page _currentPage;

    private boolean _preloaded = false;
    private GlassPanView _glassPanView;

    protected Constants.Rect _visibleRect;
    protected Constants.Rect _parentBounds;
    private Runnable _postLoad;

    protected int _backgroundColor = Color.WHITE;

    /**
     * Snap direction of the article
     */
    protected SnapDirectionType _snapArticleDirection;

    /**
     * Background thumbnail view
     */
    protected ImageView _backGroundThumbView;

    /**
     * layout element or sub layout container children collection mapped by their model id
     */
    private HashMap<String, LayoutElement<?>> _childrenCollection;

    private final Handler _handler;

    public class LayoutContainerOnlyLoadThread extends Task<String, List<LayoutElement<?>>> {

        final Lock lock = new ReentrantLock();
        final Condition notPaused = lock.newCondition();
        boolean paused;

        private boolean _isRunning = true;

        Runnable resumeRunnable = new Runnable() {
            @Override
            public void run() {
                resume();
            }
        };

        AddElementRunnable _addElement = new AddElementRunnable();

        public boolean isRunning() {
            return _isRunning;
        }

        public void pause() {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // Only a main-thread call pauses the load; calls from other threads are ignored.
                // Each call pushes the automatic resume back, so the load resumes 500 ms after the
                // last pause.
                lock.lock();
                try {
                    paused = true;
                    _handler.removeCallbacks(resumeRunnable);
                    _handler.postDelayed(resumeRunnable, 500);
                } finally {
                    lock.unlock();
                }
            }
        }

        public void resume() {
            lock.lock();
            try {
                paused = false;
                notPaused.signal();
            } finally {
                lock.unlock();
            }
        }

        public LayoutContainerOnlyLoadThread(String data) {
            super(data);
        }

        private List<LayoutElement<?>> buildLayoutElement() {

            List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            // Replaces the id map on every build. Elements from an earlier build stay reachable
            // only through _layoutElements.
            _childrenCollection = new HashMap<>();
            for (LayoutElementDescription layoutElementDescription : _currentPage.getLayoutElements()) {
                if (isCancelled()) {
                    break;
                }
                LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, LayoutContainer.this.getContext());
                if (layoutElement != null && !isCancelled()) {
                    // Description ids are map keys, so a duplicate id keeps only the last element
                    // in the map. The list still holds all of them.
                    _childrenCollection.put(layoutElementDescription.getID(), layoutElement);
                    layoutElement.setLayoutContainerParent(LayoutContainer.this);
                    layoutElements.add(layoutElement);
                    layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
                    layoutElement.initBounds();
                }
            }
            return layoutElements;
        }


        @Override
        public List<LayoutElement<?>> doInBackground() {

            final List<LayoutElement<? extends LayoutElementDescription>> layoutElements = new ArrayList<LayoutElement<? extends LayoutElementDescription>>();

            _isRunning = true;


            if (Debug.LOGENABLED) {
                Log.i("LayoutContainer", "--LayoutContainerOnlyLoadThread (doInBackground) => " + ((LayoutContainer.this instanceof SubLayoutContainer) ? "SublayoutContainer" : "LayoutContainer") + " : parent article ID (" + _currentPage.getArticleIndex() + ")  & page index (" + _currentPage.getIndexInArticle() + ") ");
            }

            if (!isCancelled()) {
                try {
                    layoutElements.clear();
                    layoutElements.addAll(buildLayoutElement());

                } catch (Exception e) {
                    Log.e("LayoutContainer", e.toString());
                    e.printStackTrace();
                }
                try {

                    // Blocks this worker until updateBounds and the created callback have run on
                    // the UI thread. Listeners therefore see the element list before any element
                    // is preloaded or attached.
                    SafeHandler.getInstance().postAndWait(new Runnable() {
                        @Override
                        public void run() {
                            updateBounds();
                            performFinishedLECreated(layoutElements);
                        }
                    });


                    for (LayoutElement<?> le : layoutElements) {
                        if (isCancelled())
                            break;
                        try {
                            le.preload();
                            _addElement.addLayoutElement(le);
                            // A single shared AddElementRunnable is posted once per element. Each
                            // run drains only what was queued when it started, so later posts may
                            // find an empty queue.
                            if (!isCancelled())
                                _handler.post(_addElement);
                        } catch (Exception e) {
                            Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                            e.printStackTrace();
                        }
                    }


                } catch (Exception e) {
                    Log.e("LayoutContainer", "LayoutContainerOnlyLoadThread : " + e.toString());
                    e.printStackTrace();
                }
                // Stays true if the task was cancelled before loading began, because this
                // assignment sits inside the cancellation check.
                _isRunning = false;
            }
            // Unchecked cast through the raw List. It bridges the wildcard element type to the
            // Task result type without copying.
            return (List<LayoutElement<?>>) (List) layoutElements;
        }

        @Override
        public synchronized void cancel() {
            super.cancel();
            if (_addElement != null) {
                _addElement.cancel();
            }
            // Removes pending attach posts so a cancelled load adds no more views. The runnable's
            // own cancelled flag covers a post that is already running.
            _handler.removeCallbacks(_addElement);

            // force wake up
            lock.lock();
            try {
                notPaused.signal();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void postExecute(List<LayoutElement<? extends LayoutElementDescription>> result) {
            updateBounds();
            // Reports the container's _layoutElements, which the UI-thread runnables filled,
            // rather than the result list. Elements still queued when this runs are not included.
            performFinishedLEPreloading(_layoutElements);
            _preloaded = true;
            if (_postLoad != null) {
                _postLoad.run();
            }
        }

    }

    public class LoadLEBackgroundThread extends Task<String, List<LayoutElement<?>>> {

        AddElementRunnable _addElement = new AddElementRunnable();

        /**
         * The latch is sized once from the background element count when the task is created. If
         * the page's background list changes later, await() and cancel() count against a different
         * number.
         */
        private final CountDownLatch _countDownLatch = new CountDownLatch(_currentPage.getBackgroundElements().size());

        @SuppressLint("NewApi")
        private List<LayoutElement<?>> buildBackgroundElement() {
            final List<LayoutElement<?>> layoutElements = new ArrayList<LayoutElement<?>>();
            final List<LayoutElementDescription> backgroundElements = _currentPage.getBackgroundElements();

            int startIdx = 0;
            int endIdx = backgroundElements.size() - 1;
            boolean reversed = false;

            if (endIdx >= 0) {
                if (_snapArticleDirection == SnapDirectionType.RIGHT) {
                    reversed = true;
                }
                for (int i = startIdx; i <= endIdx; i += 1) {
                    int nextIndexToBuild = i;
                    if (reversed) {
                        // When the article snaps to the right, elements are built from last to
                        // first. For 4 elements, i = 0..3 builds indices 3, 2, 1, 0.
                        nextIndexToBuild = endIdx - i;
                    }
                    final LayoutElementDescription layoutElementDescription = backgroundElements.get(nextIndexToBuild);
                    final LayoutElement<?> layoutElement = LayoutElementFactory.getLayoutElement(layoutElementDescription, LayoutContainer.this.getContext());
                    if (layoutElement != null && !isCancelled()) {
                        // Background elements start hidden and fully transparent. They are
                        // revealed together by the posted runnable only after the latch opens.
                        layoutElement.setVisibility(GONE);
                        layoutElement.setLayoutContainerParent(LayoutContainer.this);
                        layoutElements.add(layoutElement);
                        layoutElement.onParentVisibleRectChange(_visibleRect, _parentBounds);
                        _addElement.addLayoutElement(layoutElement);
                        layoutElement.initBounds();
                        layoutElement.disablePreloadingFade();
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            layoutElement.setAlpha(0);
                        }
                        layoutElementDescription.getStatus().addPropertyChangeListener(LayoutElementStatus.Properties.STATE.toString(),
                                new PropertyChangeListener() {

                                    @Override
                                    public void propertyChange(final PropertyChangeEvent event) {
                                        // Only the Loaded state counts down. A listener is added
                                        // for each built element, so a repeated Loaded event for
                                        // the same element counts down twice and can release the
                                        // latch early.
                                        Status.LoadState state = (Status.LoadState) event.getNewValue();
                                        if (state.equals(Status.LoadState.Loaded)) {
                                            _countDownLatch.countDown();
                                        }
                                    }
                                });


                        layoutElement.preload();
                    }
                }
                try {
                    // Blocks the worker thread until every background element reports Loaded, or
                    // until cancel() drains the latch. An element that never reaches Loaded keeps
                    // this thread waiting forever.
                    _countDownLatch.await();

                    // The queued elements are posted for attachment before the reveal runnable.
                    // The handler runs them in order, so the elements have been added before they
                    // are made visible.
                    _handler.post(_addElement);
                    if (!isCancelled())
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Reveal the elements once all of them have loaded
                                try {
                                    for (LayoutElement<?> elt : layoutElements) {
                                        if (isCancelled())
                                            return;
                                        try {
                                            elt.setVisibility(VISIBLE);
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                                if (elt.getParent() != null) {
                                                    // Fades in only elements already attached to a
                                                    // parent. A detached element gets its alpha set
                                                    // directly, because there is nothing on screen to
                                                    // fade.
                                                    elt.animate()
                                                            .alpha(1f)
                                                            .setDuration(300);
                                                } else {
                                                    elt.setAlpha(1);
                                                }
                                            }
                                        } catch (final Exception e) {
                                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && elt != null) {
                                                elt.setAlpha(1);
                                            }
                                        }
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        });
                } catch (final InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return layoutElements;
        }

        public LoadLEBackgroundThread(String data) {
            super(data);
        }

        @Override
        public List<LayoutElement<?>> doInBackground() {
            return buildBackgroundElement();
        }

        @Override
        public void postExecute(final List<LayoutElement<?>> result) {
        }

        @Override
        public synchronized void cancel() {
            super.cancel();
            if (_addElement != null) {
                _addElement.cancel();
            }

            int nbBackElement = _currentPage.getBackgroundElements().size();
            for (int i = 0; i < nbBackElement; i += 1) {
                // Counts the latch down once per background element so a waiting
                // buildBackgroundElement() wakes up on cancel. Extra countDown calls beyond zero
                // have no effect.
                _countDownLatch.countDown();
            }
            _handler.removeCallbacks(_addElement);
        }
    }


    public interface OnLoadingListener {
        void onFinishedPreloading(LayoutContainer layoutContainer);

        void onFinishedLoading(LayoutContainer layoutContainer);

        void onFinishedUnloading(LayoutContainer layoutContainer);

        void onFinishedLELoading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLEPreloading(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLEStarting(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);

        void onFinishedLECreated(LayoutContainer layoutContainer, List<LayoutElement<? extends LayoutElementDescription>> layoutElements);
    }

    public interface OnPageSizeListener {
        void onPageSizeChanged(boolean changed, Constants.Rect bounds);
    }

    public interface OnLayoutContainerScrollPermit {
        /**
         * Method called when the container detect if it can scroll on the left
         * direction.
         *
         * @param isPermitted <code>true</code> if the container can scroll, <code>false</code> otherwise
         */
        public void onScrollToLeftPermitChanged(boolean isPermitted);

        /**
         * Method called when the container detect if it can scroll on the top
         * direction.
         *
         * @param isPermitted <code>true</code> if the container can scroll, <code>false</code> otherwise
         */
        public void onScrollToTopPermitChanged(boolean isPermitted);

        /**
         * Method called when the container detect if it can scroll on the
         * bottom direction.
         *
         * @param isPermitted <code>true</code> if the container can scroll, <code>false</code> otherwise
         */
        public void onScrollToBottomPermitChanged(boolean isPermitted);

        /**
         * Method called when the container detect if it can scroll on the right
         * direction.
         *
         * @param isPermitted <code>true</code> if the container can scroll, <code>false</code> otherwise
         */
        public void onScrollToRightPermitChanged(boolean isPermitted);
    }

    public interface OnAnimationEndedListener {
        void onAnimationEnded(LayoutContainer article);
    }

    public enum Direction {
        LEFT_TO_RIGHT,
        RIGHT_TO_LEFT,
        TOP_TO_BOTTOM,
        BOTTOM_TO_TOP
    }

    public enum ScrollOrientation {
        VERTICAL, HORIZONTAL
    }

    private class GlassPanView extends FrameLayout {

        protected Page _pageModel;


        protected ImageView _glassPanImageView;
        int _currentPageIndexInSpread = 0;

        PropertyChangeListener _changeGlassPanAlphaListenerNbEltLoaded = new PropertyChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                Page p = (Page) event.getSource();
                int nbElt = (Integer) event.getNewValue();
                // Fraction of loaded elements. A page with 0 layout elements gives a division by
                // 0f, which produces Infinity or NaN rather than an exception.
                float percent = nbElt / (p.getLayoutElements().size() * 1f);
                // Hides once more than 80% of elements have loaded, or at once if the page has a
                // preview. When shouldKeepPreview() is true, it never hides.
                if ((percent > 0.8 || p.hasPreview()) && !p.shouldKeepPreview()) {
                    GlassPanView.this.hide();
                    GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(this);
                    // Also detaches the other listener, in case both were registered on the same
                    // status.
                    GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(_changeGlassPanAlphaListener);
                }
            }
        };

        PropertyChangeListener _changeGlassPanAlphaListener = new PropertyChangeListener() {

            @SuppressLint("NewApi")
            @Override
            public void propertyChange(final PropertyChangeEvent event) {
                GlassPanView.this.hide();
                GlassPanView.this._pageModel.getStatus().removePropertyChangeListener(this);
            }

        };

        Runnable _glassPanFadeOut = new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                GlassPanView.this.hide();
            }
        };

        public GlassPanView(final Context context) {
            super(context);
            buildUI();
        }

        protected void buildUI() {
            LayoutParams layoutParamsMatch = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            _glassPanImageView = new ImageView(getContext());
            _glassPanImageView.setLayoutParams(layoutParamsMatch);
            _glassPanImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(_glassPanImageView);
        }

        void hide() {
            post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the thumbnail background change runs on the view's thread after
                    // the current frame.
                    _backGroundThumbView.setBackgroundColor(_backgroundColor);
                }
            });
            animate().setInterpolator(new AccelerateInterpolator())
                    .alpha(0f)
                    .setDuration(1000)
                    .setListener(new Animator.AnimatorListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationStart(final Animator animator) {
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            // Hides and releases the bitmap only if the fade actually reached 0. A
                            // cancel triggered by showGlassPan starting a new fade leaves the view
                            // in place.
                            if (GlassPanView.this.getAlpha() == 0) {
                                GlassPanView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlassPanView.this.setVisibility(GONE);
                                        GlassPanView.this._glassPanImageView.setImageBitmap(null);
                                    }
                                }, 250);
                            }
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationCancel(final Animator animator) {
                            if (GlassPanView.this.getAlpha() == 0) {
                                GlassPanView.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        GlassPanView.this.setVisibility(GONE);
                                        GlassPanView.this._glassPanImageView.setImageBitmap(null);
                                    }
                                }, 250);
                            }
                        }

                        @SuppressLint("NewApi")
                        @Override
                        public void onAnimationRepeat(final Animator animator) {
                        }
                    });
        }

        @SuppressLint("NewApi")
        private void cancelGlassPanAnim() {
            _handler.removeCallbacks(_glassPanFadeOut);
            animate().cancel();
            // Resets alpha to 1 so the next showGlassPan starts from an opaque container. Only the
            // image view is faded in.
            setAlpha(1f);
            setVisibility(GONE);
            _glassPanImageView.setImageBitmap(null);
        }

        @SuppressLint("NewApi")
        public void showGlassPan(final Bitmap backgroundImage, final int timeOut) {
            if (!_currentPage.getReaderSettings().ignoreGlasspanPreview()) {
                _glassPanImageView.setImageBitmap(backgroundImage);
                _glassPanImageView.setAlpha(0f);
                // Uses only the alpha channel of the glass-pan colour resource as the target
                // opacity. For example, an alpha byte of 128 gives about 0.5.
                float alpha = Color.alpha(getContext().getResources().getColor(com.ralvavan.dp.reader.R.color.afdpreaderengine_glasspan_color)) / 255f;
                _glassPanImageView.animate()
                        .alpha(alpha)
                        .setDuration(ViewConfiguration.getScrollBarFadeDuration());

                setVisibility(VISIBLE);
                _glassPanImageView.setBackgroundColor(_backgroundColor);

                // Schedules the automatic fade-out only when resources are already available and
                // the preview need not be kept. Otherwise the status listeners trigger the hide.
                if (timeOut > 0 && (_pageModel.getStatus().isResourcesAvailable() && !_pageModel.shouldKeepPreview())) {
                    _handler.postDelayed(_glassPanFadeOut, timeOut);
                }
            }
        }

        public void updateModel(final Page p) {
            _pageModel = p;
            if (_pageModel != null) {
                // Magazine documents hide the glass pan based on the number of loaded elements.
                // Other document types hide it as soon as resources become available.
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _changeGlassPanAlphaListenerNbEltLoaded);
                } else {
                    _pageModel.getStatus().addPropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }

            }
        }

        public void destroy() {
            cancelGlassPanAnim();
            // remove observers
            if (_pageModel != null && _changeGlassPanAlphaListenerNbEltLoaded != null) {
                if (_pageModel.getReaderSettings().getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag) {
                    _pageModel.getStatus().removePropertyChangeListener(PageStatus.Properties.NBLELOADED.toString(), _changeGlassPanAlphaListenerNbEltLoaded);
                } else {
                    _pageModel.getStatus().removePropertyChangeListener(PageStatus.Properties.RESOURCESAVAILABLE.toString(), _changeGlassPanAlphaListener);
                }
            }
        }
    }

    public class AddElementRunnable implements Runnable {

        protected boolean _isCancelled = false;
        protected LinkedBlockingQueue<LayoutElement<?>> _queue = new LinkedBlockingQueue<LayoutElement<?>>();

        @Override
        public void run() {
            try {

                // Snapshots the queue size so a single run drains only what was queued before it
                // started. Elements added during the loop wait for the next post.
                int queueSize = _queue.size();

                for (int i = 0; i < queueSize; i++) {
                    LayoutElement<?> le = _queue.take();
                    // Skips elements that already have a parent, so a repeated post cannot add the
                    // same view twice.
                    if (le.getParent() == null && !isCancelled()) {
                        _layoutElements.add(le);
                        addView(le);
                        if (_glassPanView != null)
                            _glassPanView.bringToFront();
                        le.initBounds();


                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        public void addLayoutElement(LayoutElement<?> l) {
            _queue.add(l);
        }


        public synchronized boolean isCancelled() {
            return _isCancelled;
        }

        public synchronized void cancel() {
            _isCancelled = true;
        }
    }
}
