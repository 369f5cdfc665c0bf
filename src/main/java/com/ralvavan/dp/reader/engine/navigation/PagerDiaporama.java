/*
 * Extends Pager for a slideshow that can switch items with a cross-fade. goToArticleWithFadeAnim
 * builds a temporary copy of the outgoing item from the adapter and lays it over the pager with
 * the current image and Ken Burns frame. It then switches the pager underneath and fades the copy
 * out. onLayout keeps the copy pinned to the current scroll offset, and onAnimationEnd removes and
 * destroys it. A registered listener hears the start and the end of the fade.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.imagescollection.ImagesCollectionItem;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.widget.pager.adapter.PagerAdapter;

public class PagerDiaporama extends Pager implements Animation.AnimationListener {

    private AlphaAnimation _animFadeOut;
    private OnFadeAnimationChangeIndex _fadeAnimationChangeIndexListener;
    /**
     * Temporary copy of the outgoing item; it is set by goToArticleWithFadeAnim and nulled in
     * onAnimationEnd.
     */
    private View _viewTemp;
    /**
     * True from the start of the fade until onAnimationEnd handles it.
     */
    private boolean isRunningFadeAnimation;
    public static final String TAG_VIEW_TEMP = "ViewTemp";

    /**
     * {@link Pager} constructor.
     *
     * @param context Current Application context.
     * @param type    navigation mode of this pager.
     */
    public PagerDiaporama(Context context, AVEDocument.NavigationModeType type) {
        super(context, type);
        _showScrollBars = false;
    }

    public void setAdapter(PagerAdapter adapter, boolean followConfigState) {
        super.setAdapter(adapter, followConfigState);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = this.getChildAt(i);
            // Pins the copy at the current scroll offset so it covers the visible item; with
            // scrollX 2160 and width 1080, it spans from 2160 to 3240.
            if (v == _viewTemp) {
                final int width = v.getMeasuredWidth();
                final int height = v.getMeasuredHeight();
                v.layout(getScrollX(), 0, getScrollX() + width, height);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @SuppressLint("NewApi")
    public void goToArticleWithFadeAnim(int indexArticle, long animationTime) {
        // Asking for the index already shown does nothing, and any previous fade is cancelled
        // before a new one begins.
        if (_lastIndex != indexArticle) {
            if (_animFadeOut != null) _animFadeOut.cancel();

            // Assumes the current pager is an ImagesCollectionItem; its Ken Burns frame is
            // captured before the item is hidden.
            ImagesCollectionItem currentCell = (ImagesCollectionItem) getCurrentLayoutPager();
            RectF r = new RectF(currentCell.getKenBurnsImageView().getCurrentFrame());
            currentCell.setVisibility(View.INVISIBLE);

            // Builds a new view for the outgoing index, with no recycled view, to act as the copy.
            _viewTemp = _adapter.getView(_lastIndex, null, this);
            _viewTemp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            _viewTemp.setBackgroundColor(Color.TRANSPARENT);

            addView(_viewTemp);
            _viewTemp.setVisibility(VISIBLE);

            ((ImagesCollectionItem) _viewTemp).forcePreloadInBackground(false);
            ((ImagesCollectionItem) _viewTemp).getLEImage().setBackgroundColor(Color.TRANSPARENT);
            ((ImagesCollectionItem) _viewTemp).getLEImage().getKenBurnsImageView().setImageDrawable(currentCell.getKenBurnsImageView().getDrawable());
            // The tag marks this child as the temporary copy.
            _viewTemp.setTag(TAG_VIEW_TEMP);


            // Unloads the outgoing item, then makes the hidden item visible again before it is
            // reused.
            unload();

            ((View) getCurrentLayoutPager()).setVisibility(VISIBLE);

            // The target item is reused, preloaded, positioned without animation, loaded and
            // started in that order; the article listeners are then notified.
            prepareReuseCell(indexArticle);
            preload();
            setCurrentScreen(indexArticle, false);
            load();
            start();
            performIsAtArticle(null, _lastIndex);

            // Freezes the copy's Ken Burns view at the captured frame so the fade starts from the
            // image exactly as it was shown.
            if (_viewTemp instanceof ImagesCollectionItem) {
                ((ImagesCollectionItem) _viewTemp).getKenBurnsImageView().stopAnimationWithCurrent();
                ((ImagesCollectionItem) _viewTemp).getKenBurnsImageView().setCurrentFrame(r);
            }

            // Fades from opaque to transparent; fillAfter keeps the copy transparent until
            // onAnimationEnd removes it.
            _animFadeOut = new AlphaAnimation(1.0f, 0.0f);
            _animFadeOut.setDuration(animationTime);
            _animFadeOut.setFillAfter(true);
            _animFadeOut.setAnimationListener(this);
            // View.setAlpha exists only from Honeycomb on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                _viewTemp.setAlpha(1.0f);
            }
            isRunningFadeAnimation = true;
            _viewTemp.startAnimation(_animFadeOut);
        }
    }

    public void goToArticleWithFadeAnim(int indexArticle) {
        // Uses a default fade duration of 375 milliseconds.
        goToArticleWithFadeAnim(indexArticle, 375);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Ignores animations other than the current fade.
        if (_animFadeOut == animation) {
            performFadeAnimationChangeIndexStart(animation);
        }

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (_animFadeOut == animation) {
            isRunningFadeAnimation = false;
            // The copy is detached only if it still has a parent, then destroyed as an
            // ILayoutPager; the end listener runs after this cleanup.
            if (((ViewGroup) _viewTemp.getParent()) != null) {
                ((ViewGroup) _viewTemp.getParent()).removeView(_viewTemp);
            }

            ((ILayoutPager) _viewTemp).destroy();

            _viewTemp = null;
            performFadeAnimationChangeIndexEnded(animation);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public interface OnFadeAnimationChangeIndex {

        void onFadeAnimationChangeIndexStart();

        void onFadeAnimationChangeIndexEnded();
    }

    public void setFadeAnimationChangeIndexListener(OnFadeAnimationChangeIndex animationListener) {
        _fadeAnimationChangeIndexListener = animationListener;
    }

    public void performFadeAnimationChangeIndexStart(Animation animation) {
        if (_fadeAnimationChangeIndexListener != null) {
            _fadeAnimationChangeIndexListener.onFadeAnimationChangeIndexStart();
        }
    }

    public void performFadeAnimationChangeIndexEnded(Animation animation) {
        if (_fadeAnimationChangeIndexListener != null) {
            _fadeAnimationChangeIndexListener.onFadeAnimationChangeIndexEnded();
        }
    }

    public boolean isRunningFadeAnimation() {
        return isRunningFadeAnimation;
    }
}
