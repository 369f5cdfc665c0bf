/*
 * Transparent frame element with no content of its own. It reports itself loaded at preload, and
 * its other lifecycle hooks do nothing. Taps go to an LEActionFrameEventWellListener, which
 * performs the description's click actions.
 */
package com.ralvavan.dp.reader.layoutelements.actions;

import android.content.Context;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.frame.LEFrame;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Status;

/**
 * Transparent frame that triggers its click actions when tapped.
 */
public class LEActionFrame extends LEFrame {

    /**
     * Created once per frame and returned from getEventWellListener, so every gesture for this
     * frame goes through this listener.
     */
    LEActionFrameEventWellListener _gestureDetector = new LEActionFrameEventWellListener(this);

    public LEActionFrame(Context context) {
        super(context);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDescription) {
        super.setLayoutElementDescription(layoutElementDescription);
        // Applied after the description, so the frame draws nothing of its own.
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onPreload() {
        // With nothing to load, the frame marks itself Loaded immediately.
        setLoadContentState(Status.LoadState.Loaded);
    }
    @Override
    public void onLoad() {

    }

    @Override
    public void onUnload() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleRect, Constants.Rect parentRect) {

    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _gestureDetector;
    }

}
