/*
 * Displays a card-type store element by wrapping one inflated StoreElementSpotlightView and
 * forwarding each model update to it. buildUI creates and attaches that child, so it must have run
 * before updateModel. updateModel passes the card element to the spotlight view after the base
 * class has handled it. The card always takes full width with content height and reports itself as
 * not horizontally scrollable.
 */
package com.ralvavan.storekit.view.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;

/**
 * View that display a store element card
 */
public class StoreElementCardView extends AbsStoreElementView<StoreElementCardInterface> {

    protected StoreElementSpotlightView _storeElementSpotlightView;

    public StoreElementCardView(Context context) {
        super(context);
    }

    public StoreElementCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementCardView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Runs the base setup first. It then inflates the spotlight layout with this view as parent
     * but attachToRoot false, so the XML root's layout parameters are resolved, and attaches it
     * with a single addView.
     */
    @Override
    protected void buildUI() {
        super.buildUI();

        // inflate the spotlight view
        _storeElementSpotlightView = (StoreElementSpotlightView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_spotlight, this, false);

        // adding the inflated view
        addView(_storeElementSpotlightView);
    }

    @Override
    public void updateModel(StoreElementCardInterface storeElement) {
        super.updateModel(storeElement);

        // _storeElementSpotlightView is null until buildUI has run, so this forward depends on
        // that order.
        _storeElementSpotlightView.updateStoreElement(storeElement);
    }

    @Override
    public int getType() {
        return StoreElementRender.Card.getTypeCode();
    }

    /**
     * Card elements ignore recycler scroll offsets, so no animation is applied.
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {
        // Nothing to do for now
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    /**
     * Forces width to MATCH_PARENT and height to WRAP_CONTENT. Existing layout parameters are
     * reused when present; otherwise new FrameLayout parameters are created. setLayoutParams is
     * called in both cases so the change takes effect.
     */
    @Override
    public void updateStoreElementViewSize() {
        ViewGroup.LayoutParams layoutParams;

        if (this.getLayoutParams() != null) {
            layoutParams = this.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.setLayoutParams(layoutParams);
    }

}
