/*
 * A pager page that hosts one LEImage and drives it through the pager lifecycle: updateModel binds
 * a description, preload prepares the image, load and start run it, and unload and destroy release
 * it. _componentStateType records the last of these steps. Preload runs either on the calling
 * thread or through a Task. Until the task's postExecute sets _preloaded, load and start are
 * stored in _postLoadRunnable and _postStartRunnable and replayed from there. The shadow flag,
 * cache prefix and type must be set before buildUI, which hands them to the LEImage it creates,
 * while the caption offset is only applied in updateModel.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.ITouchEventWell;
import com.ralvavan.dp.reader.engine.navigation.ILayoutPager;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.Pager;
import com.ralvavan.dp.reader.engine.navigation.SnapDirectionType;
import com.ralvavan.dp.reader.layoutelements.image.LEImage;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.os.Task;
import com.ralvavan.utils.widgets.KenBurnsImageView;

/**
 * Pager item wrapping an {@link LEImage}.
 */
@SuppressLint("ViewConstructor")
public class ImagesCollectionItem extends FrameLayout implements AFIGenItem<LayoutElementDescription>, ILayoutPager {

    /**
     * Child image view, null before buildUI and after destroy. Most methods use it without a null
     * check, so buildUI or updateModel must run first.
     */
    private LEImage _layoutElementImage;

    /**
     * Moves through WaitingModel, ModelAdded, Preloaded, Loaded, Unloaded and Destroyed as the
     * lifecycle methods run. Destroyed forces the next updateModel to rebind even the same model.
     */
    private ComponentStateType _componentStateType = ComponentStateType.WaitingModel;
    private int _pagerIndex;
    /**
     * Relative content rect applied to the Ken Burns view on the first preload and again on each
     * repeat preload. Null leaves the view's rect untouched.
     */
    private RectF _startKenburnsFrame = null;

    private LEImage.LEImageType _type = LEImage.LEImageType.PanZoom;
    /**
     * True once the LEImage preload has finished, either synchronously or in postExecute. load and
     * start run immediately only while it is true. A new model and destroy reset it.
     */
    private boolean _preloaded;
    /**
     * When false, preload runs synchronously on the caller's thread instead of through
     * LayoutElementImageAsyncPreload.
     */
    private boolean _preloadInBackground = true;
    private int _heightBottomBar;
    private boolean _isShadowDisplay;
    private String _prefixCacheName;

    public ImagesCollectionItem(Context context) {
        super(context);
    }

    public ImagesCollectionItem(Context context, LEImage.LEImageType type) {
        super(context);
        _type = type;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#setLayoutPagerLoadListener
     * (com.ralvavan.dp.reader.engine.navigation.ILayoutPager
     * .LayoutPagerLoadListener)
     */
    @Override
    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listener) {

    }

    /**
     * Add the {@link LEImage} to itself
     */
    public void buildUI() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Each call creates a new LEImage, taking the shadow flag and cache prefix as they are at
        // that moment.
        _layoutElementImage = new LEImage(getContext(), _type);
        _layoutElementImage.setIsShadowDisplay(_isShadowDisplay);
        _layoutElementImage.setPrefixCacheName(_prefixCacheName);
        _layoutElementImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(_layoutElementImage);
    }

    /**
     * Disable the preloading fade of the associated {@link LEImage}.
     */
    public void disablePreloadingFade() {
        _layoutElementImage.disablePreloadingFade();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#onPageTransitionStart()
     */
    @Override
    public void onPageTransitionStart() {
        // Pauses the image as soon as a page transition begins. onPause and onResume below do
        // nothing.
        _layoutElementImage.pause();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.engine.navigation.ILayoutPager#onPause()
     */
    @Override
    public void onPause() {

    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.engine.navigation.ILayoutPager#onResume()
     */
    @Override
    public void onResume() {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#onPagerScroll(com
     * .ralvavan.dp.reader.engine.navigation.Pager, int, int, int, int, int, int, int)
     */
    @Override
    public void onPagerScroll(Pager sender, int initialX, int initialY, int x, int y, int oldx, int oldy, int pageSize) {

    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#next(boolean)
     */
    @Override
    public boolean next(boolean optional) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#previous(boolean)
     */
    @Override
    public boolean previous(boolean optional) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#setFactorScale
     * (double)
     */
    @Override
    public void setFactorScale(double factorScale) {
        _layoutElementImage.setFactorScale(factorScale);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#getPagerIndex()
     */
    @Override
    public int getPagerIndex() {
        return _pagerIndex;
    }

    /**
     * Store pager index
     *
     * @param pagerIndex
     *            pager index
     */
    @Override
    public void setPagerIndex(int pagerIndex) {
        _pagerIndex = pagerIndex;
    }

    /**
     * Store the starting Ken Burns frame.
     *
     * @param startKenburnsFrame
     *            The frame to display
     */
    public void setStartKenburnsFrame(RectF startKenburnsFrame) {
        this._startKenburnsFrame = startKenburnsFrame;
    }

    /**
     * Set whether the best image quality is kept.
     *
     * @param isBestQualityKept
     *            isBestQualityKept
     */
    public void setBestQualityKept(boolean isBestQualityKept) {
        this._layoutElementImage.setBestQualityKept(isBestQualityKept);
    }

    public ITouchEventWell getPanZoomImageViewEventWell() {
        return _layoutElementImage.getPanZoomImageViewEventWell();
    }

    public KenBurnsImageView getKenBurnsImageView() {
        return _layoutElementImage.getKenBurnsImageView();
    }

    /**
     * @return associated {@link LEImage}
     */
    public LEImage getLEImage() {
        return _layoutElementImage;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#getComponentStateType
     * ()
     */
    @Override
    public ComponentStateType getComponentStateType() {
        return _componentStateType;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#updateModel(java.lang.Object)
     */
    @Override
    public void updateModel(LayoutElementDescription model) {
        // An item that was destroyed or never built gets a fresh LEImage here before binding.
        if (_layoutElementImage == null) {
            buildUI();
        }
        // Rebinds when the image has no description, holds a different object, or the item was
        // destroyed. The object comparison is by reference, so an equal copy still rebinds.
        // Rebinding clears _preloaded so the next preload prepares the new model.
        if (_layoutElementImage.getLayoutElementDescription() == null || _layoutElementImage.getLayoutElementDescription() != model || _componentStateType == ComponentStateType.Destroyed) {
            _preloaded = false;

            _layoutElementImage.setOffsetForCaption(_heightBottomBar);

            _layoutElementImage.setLayoutElementDescription(model);
            _layoutElementImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            // Same model on a live image: _preloaded keeps its value, so load and start run right
            // away only once the earlier preload has finished.
        }
        // The state becomes ModelAdded on both branches, even when the existing binding is kept.
        _componentStateType = ComponentStateType.ModelAdded;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#refresh()
     */
    @Override
    public void refresh() {
        // no implementation needed
    }

    /**
     * Permit force preloading in background
     *
     * @param preloadInBackground
     *            the flag to set
     */
    public void forcePreloadInBackground(boolean preloadInBackground) {
        // Only affects preloads that create their task after this call; a task that already exists
        // is not switched. The fade is disabled whatever the flag value, and is skipped if no
        // LEImage exists yet.
        this._preloadInBackground = preloadInBackground;
        if (this._layoutElementImage != null) {
            this._layoutElementImage.disablePreloadingFade();
        }
    }

    /**
     * Enable the preloading fade of the associated {@link LEImage}.
     *
     */
    public void activePreloadingFade() {
        if (this._layoutElementImage != null) {
            this._layoutElementImage.activePreloadingFade();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#preload()
     */
    @Override
    public void preload(SnapDirectionType snapDirectionType) {
        // Not preloaded yet: a task is created only if none exists, so repeated calls while the
        // task runs start nothing new.
        if (!_preloaded) {
            if (_asyncPreload == null) {
                _asyncPreload = new LayoutElementImageAsyncPreload(_layoutElementImage);

                if (_preloadInBackground) {
                    // On the main looper the task is started with execute(); on any other thread
                    // its run() is called directly.
                    if (Looper.getMainLooper() == Looper.myLooper()) {
                        _asyncPreload.execute();
                    } else {
                        _asyncPreload.run();
                    }

                } else {
                    // The synchronous path repeats the task body and marks the item preloaded at
                    // once, so a later load or start runs immediately.
                    if (_startKenburnsFrame != null) {
                        _layoutElementImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
                    }
                    _layoutElementImage.preload();
                    _layoutElementImage.setOnTouchListener(null);
                    _preloaded = true;
                }
            }
        } else {
            // Already preloaded, for example an item unloaded and shown again: pan-zoom is reset
            // and the starting Ken Burns frame reapplied instead of preloading again.
            if (_layoutElementImage.getPanZoomImageViewEventWell() != null) {
                _layoutElementImage.getPanZoomImageViewEventWell().resetPanZoom();
            }
            if (_startKenburnsFrame != null) {
                _layoutElementImage.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
            }
        }
        // The state becomes Preloaded as soon as preload is requested, even while the task is
        // still running.
        _componentStateType = ComponentStateType.Preloaded;
    }

    /**
     * Kept as a field so load can hand the same action to _postLoadRunnable for replay after
     * preload.
     */
    Runnable _loadRunnable = new Runnable() {
        @Override
        public void run() {
            _layoutElementImage.load();
        }
    };

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#load()
     */
    @Override
    public void load() {
        // The state is set to Loaded before the image load actually runs, including when the load
        // is deferred.
        _componentStateType = ComponentStateType.Loaded;
        if (_preloaded) {
            _loadRunnable.run();
        } else {
            _postLoadRunnable = _loadRunnable;
        }
    }

    Runnable _startRunnable = new Runnable() {
        @Override
        public void run() {
            _layoutElementImage.start();
        }
    };

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#start()
     */
    @Override
    public void start() {
        // start leaves _componentStateType unchanged. If preload is still pending, start is
        // deferred until postExecute, which runs it after any deferred load.
        if (_preloaded) {
            _startRunnable.run();
        } else {
            _postStartRunnable = _startRunnable;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#unload()
     */
    @Override
    public void unload(SnapDirectionType snapDirectionType) {
        // Deferred actions are cleared so a preload finishing after unload neither loads nor
        // starts the image. _preloaded stays set, so the next preload takes the reset branch.
        _componentStateType = ComponentStateType.Unloaded;
        _layoutElementImage.unload();

        _postLoadRunnable = null;
        _postStartRunnable = null;
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.utils.adapter.AFIGenItem#destroy()
     */
    @Override
    public void destroy() {
        // Cancels any preload task, clears deferred actions and the preloaded flag, then detaches
        // and destroys the LEImage, so the next updateModel builds a new one.
        if (_asyncPreload != null) {
            _asyncPreload.cancel();
        }
        _asyncPreload = null;
        _postLoadRunnable = null;
        _postStartRunnable = null;

        _preloaded = false;

        if (_layoutElementImage != null) {
            removeView(_layoutElementImage);
            _layoutElementImage.destroy();
            _layoutElementImage = null;
        }
        _componentStateType = ComponentStateType.Destroyed;
    }

    /**
     * Destroy the associated {@link LEImage}.
     */
    public void unbindDrawables() {
        // Destroys the LEImage but, unlike destroy, keeps the reference and leaves the child view
        // attached.
        _layoutElementImage.destroy();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.ralvavan.dp.reader.engine.navigation.ILayoutPager#getLayoutContainer
     * ()
     */
    @Override
    public LayoutContainer getLayoutContainer() {
        return _layoutElementImage.getLayoutContainerParent();
    }

    /*
     * (non-Javadoc)
     * @see com.ralvavan.dp.reader.engine.navigation.ILayoutPager#getPager()
     */
    @Override
    public Pager getPager() {
        return null;
    }

    /**
     * Store the bottom bar height used as caption offset.
     *
     * @param heightBottomBar
     *            The height of the bottom bar.
     */
    public void setOffsetForCaption(int heightBottomBar) {
        this._heightBottomBar = heightBottomBar;
    }

    /**
     * Set true or false to enable or disable shadow on each child item.
     *
     * @param value
     *            the flag to set.
     */
    public void setShadowDisplay(boolean value) {
        _isShadowDisplay = value;
    }

    /**
     * Gets the prefix cache name.
     *
     * @return the _prefixCacheName
     */
    public String getPrefixCacheName() {
        return _prefixCacheName;
    }

    /**
     * Sets the prefix cache name.
     *
     * @param prefixCacheName
     *            the prefixCacheName to set
     */
    public void setPrefixCacheName(String prefixCacheName) {
        this._prefixCacheName = prefixCacheName;
    }

    @Override
    public void initBounds(Constants.Rect pageRect) {
        // The pageRect argument is not passed on to the LEImage.
        _layoutElementImage.initBounds();
    }

    /**
     * Task that runs the same preload steps as the synchronous path on the LEImage it was given as
     * _data. postExecute marks the item preloaded and replays any deferred load, then any deferred
     * start.
     */
    class LayoutElementImageAsyncPreload extends Task<LEImage, Boolean> {

        public LayoutElementImageAsyncPreload(LEImage data) {
            super(data);
        }

        @Override
        public Boolean doInBackground() {
            if (_startKenburnsFrame != null) {
                _data.getKenBurnsImageView().setRelativeContentRect(_startKenburnsFrame);
            }
            _data.preload();
            _data.setOnTouchListener(null);
            // The result is unused; postExecute ignores it.
            return null;
        }

        @Override
        public void postExecute(Boolean result) {
            _preloaded = true;
            if (_postLoadRunnable != null) {
                _postLoadRunnable.run();
            }
            if (_postStartRunnable != null) {
                _postStartRunnable.run();
            }
        }

    }

    /**
     * Preload task of this item. It is kept after it finishes and reset only by destroy, which
     * also cancels it.
     */
    private LayoutElementImageAsyncPreload _asyncPreload;

    /**
     * Deferred load and start, set while preload is pending and cleared by unload and destroy.
     */
    private Runnable _postLoadRunnable;
    private Runnable _postStartRunnable;
}
