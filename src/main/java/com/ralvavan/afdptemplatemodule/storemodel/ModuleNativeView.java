/*
 * Shows a store element as a centered "Native-View" label on the app's primary color. The view
 * reports its type code from the bound store element. It also opts out of horizontal scrolling and
 * does nothing when the recycler view scrolls.
 */
package com.ralvavan.afdptemplatemodule.storemodel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.storekit.entity.interfaces.StoreElementNativeInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;

public class ModuleNativeView extends AbsStoreElementView<StoreElementNativeInterface> {


    TextView nativeTextView;

    public ModuleNativeView(Context context) {
        super(context);
    }

    public ModuleNativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModuleNativeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ModuleNativeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        // The base UI is built first, so the label is added after whatever the parent view
        // creates.
        super.buildUI();

        nativeTextView = new TextView(getContext());
        nativeTextView.setText("Native-View");
        nativeTextView.setGravity(Gravity.CENTER);
        addView(nativeTextView);
        setBackgroundColor(getResources().getColor(R.color.app_solid_primary_color));

    }

    @Override
    public int getType() {
        // Dereferences _storeElement, so the element must be bound before the type is asked for.
        return _storeElement.getType().getTypeCode();
    }

    /**
     * Left empty, so the view stays still while the recycler view scrolls.
     */
    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {

    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }
}
