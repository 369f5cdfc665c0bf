/*
 * Base FrameLayout for one store element in a vertical recycler list. updateModel stores the
 * element, then sizes the view to its height and applies its background color. Touch and intercept
 * events go first to a StickyHeaderGestureDispatcher when the element is sticky. getLabel resolves
 * the element's analytics label through AnalyticsLabelService and caches it until the next
 * updateModel. startDetailActivity opens the detail screen with the element's reference and mapped
 * model class.
 */
package com.ralvavan.storekit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.parallax.StoreKitItemParallaxed;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderGestureDispatcher;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

/**
 * Parent of the view for {@link StoreElementInterface}.
 */
abstract public class AbsStoreElementView<Model extends StoreElementInterface> extends FrameLayout implements StoreKitGenericItemInterface<Model>, RecyclerViewVertical.HorizontalScrollableElementInterface, StoreKitItemParallaxed {

    protected Model _storeElement;

    protected StickyHeaderGestureDispatcher _stickyHeaderGestureDispatcher;

    protected AnalyticsLabelService _analyticsLabelService;
    protected String _analyticsLabel;

    public AbsStoreElementView(Context context) {
        this(context, null);
    }

    public AbsStoreElementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Subclass overrides of buildUI run here, during super construction and before the
        // subclass's own field initializers, and must call super.buildUI() to keep the service and
        // dispatcher created.
        buildUI();
    }

    @TargetApi(21)
    public AbsStoreElementView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        buildUI();
    }

    protected void buildUI(){
        _analyticsLabelService = new AnalyticsLabelService();
        _stickyHeaderGestureDispatcher = new StickyHeaderGestureDispatcher();
    }

    @Override
    public void updateModel(Model storeElement) {

        // Reset the cached label as this view can be reused
        // for another store element.
        _analyticsLabel = null;

        _storeElement = storeElement;

        // Both steps read _storeElement, so it must be assigned first.
        updateStoreElementViewSize();
        updateBackgroundColor();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only when the bounds changed and the view has a parent does it report the parent's
        // height, with zero scroll and page offset, to animateItemInRecyclerView.
        if (getParent() != null && changed) {
            animateItemInRecyclerView(((View) getParent()).getHeight(), 0, 0);
        }
    }

    /**
     * Should be overridden to give the id of the store element view type.
     */
    public abstract int getType();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = false;
        // _storeElement must be set by updateModel before touches arrive; non-sticky elements fall
        // through to the FrameLayout handling.
        if (_storeElement.isSticky() && _stickyHeaderGestureDispatcher != null) {
            isTouched = _stickyHeaderGestureDispatcher.onTouch(this, event);
        }

        if (!isTouched) {
            isTouched = super.onTouchEvent(event);
        }

        return isTouched;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Unlike onTouchEvent there is no fallback to super, so a non-sticky element never
        // intercepts.
        boolean isIntercepted = false;
        if (_storeElement.isSticky() && _stickyHeaderGestureDispatcher != null) {
            isIntercepted = _stickyHeaderGestureDispatcher.onInterceptTouchEvent(this, ev);
        }
        return isIntercepted;
    }

    public void updateBackgroundColor() {
        // A non-empty string that Color.parseColor cannot read throws IllegalArgumentException; an
        // empty or absent color falls back to grey_fafafa.
        if (_storeElement.hasBackgroundColor() && !TextUtils.isEmpty(_storeElement.getBackgroundColor())) {
            setBackgroundColor(Color.parseColor(_storeElement.getBackgroundColor()));
        } else {
            setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        }
    }

    public void updateStoreElementViewSize() {
        resizeStoreElement(_storeElement.getHeight());
    }

    /**
     * Get the store element model used in this view.
     * Should not be overridden.
     *
     * @return Model used in the view.
     */
    public Model getModel() {
        return _storeElement;
    }

    /**
     * Resize this view with a new height.
     *
     * @param height Height in pixel
     */
    public void resizeStoreElement(int height) {
        // Writing the height into the existing params and setting them back triggers a new layout;
        // without params, the view gets the full parent width.
        if (getLayoutParams() != null) {
            getLayoutParams().height = height;
            setLayoutParams(getLayoutParams());
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Start an activity in base of the  {@link StoreElementInterface}
     * contained in the view.
     */
    public void startDetailActivity() {
        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        detailIntent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
        detailIntent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
        ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        getContext().startActivity(detailIntent);
    }

    public Class getStoreElementClassType() {
        // ISSUE, TITLE and STORE_MODEL map to their own classes; every other type, such as
        // CATEGORY or SUBSCRIPTION, falls to Category.class.
        return _storeElement.getType() == StoreElementType.ISSUE ? Issue.class : _storeElement.getType() == StoreElementType.TITLE ? Title.class : _storeElement.getType() == StoreElementType.STORE_MODEL ? StoreModel.class : Category.class;
    }

    public StickyHeaderGestureDispatcher getStickyHeaderGestureDispatcher() {
        return _stickyHeaderGestureDispatcher;
    }

    /**
     * The base view does not animate.
     */
    @Override
    public void animateItemInRecyclerView(int currentRecyclerViewHeight, int scrollY, int pageOffset, float pageOffsetSum) {

    }

    public void getLabel(StoreElementInterface storeElement, @NonNull final AnalyticsLabelService.ILabelRetriever listener) {
        // The cache belongs to the view, not to the storeElement argument, and is cleared only by
        // updateModel; an empty label is not cached, so the next call fetches again.
        if (TextUtils.isEmpty(_analyticsLabel)) {
            _analyticsLabelService.getStoreElementLabel(storeElement, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    // The label is cached before being forwarded, so a listener that calls
                    // getLabel again gets it synchronously.
                    _analyticsLabel = label;
                    listener.onLabelRetrieved(_analyticsLabel);
                }
            });
        } else {
            listener.onLabelRetrieved(_analyticsLabel);
        }
    }
}
