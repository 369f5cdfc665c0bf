/*
 * Empty placeholder layout element: it has a transparent background, reports itself loaded as soon
 * as preload runs, ignores lifecycle and visible-rect callbacks, reports zero memory and supplies
 * no event-well listener.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

public class LEDefault extends LayoutElement<LayoutElementDescription> {

    public LEDefault(Context context) {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Set after the super call, so the placeholder never covers elements drawn beneath it.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPreload() {
        // This LE has no file, no touch, nothing to do. set direct to loaded.
        setLoadContentState(Status.LoadState.Loaded);
    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect fixedParentRect) {

    }

    @Override
    protected long onComputeMemorySize() {
        // Zero because the element holds no content to load.
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return null;
    }
}
