/*
 * Paints a frame layout element's background from its description. onPreload reads the frame type,
 * applies either a solid color or a two-color gradient, and then reports the content as loaded.
 * The other lifecycle hooks do nothing. The element reports zero memory use and supplies no
 * event-well listener, so the frame only decorates.
 */
package com.ralvavan.dp.reader.layoutelements.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.Toast;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEFrameDescription;

/**
 * Frame Layout Element.
 *
 */
public class LEFrame extends LayoutElement<LEFrameDescription> {

    /**
     * Constructor of this class.
     * 
     * @param context the context where this LEFrame is.
     */
    public LEFrame(Context context) {
        super(context);
    }

    @Override
    public void onPreload() {
        // The description is read only here, so a description changed after preload leaves the
        // background as it was set.
        int _frameType = _layoutElementDescription.getFrameType();
        // 0: plain color, 1: gradient, 2: complex shape
        if (_frameType == LEFrameDescription.FRAME_TYPE_SIMPLE) {
            setBackgroundColor(_layoutElementDescription.getColor());
        } else if (_frameType == LEFrameDescription.FRAME_TYPE_GRADIANT) {
            // The gradient always runs from color1 to color2 along the chosen orientation.
            int[] colors = new int[2];
            colors[0] = _layoutElementDescription.getColor1();
            colors[1] = _layoutElementDescription.getColor2();
            // Left to right is the default; only the exact string "top" switches to top to bottom.
            // A null or any other direction keeps the default, because equals is called on the
            // literal.
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.LEFT_RIGHT;
            String gradientDirection = _layoutElementDescription.getGradientDirection();
            if ("top".equals(gradientDirection)) {
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            }
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            setBackgroundDrawable(gradientDrawable);
        } else if (_frameType == LEFrameDescription.FRAME_TYPE_COMPLEX) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // TODO Real implementation on complex frame shapes
                    Toast.makeText(getContext(), "complex frame shapes not implemented yet !", Toast.LENGTH_LONG).show();
                }
            });
        }
        
        // Reached for every frame type, including one that matches none of the branches, so the
        // element is always reported as loaded after preload.
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onLoad() unimplemented
     */
    @Override
    public void onLoad() {
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onStart() unimplemented
     */
    @Override
    public void onStart() {
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onPause() unimplemented
     */
    @Override
    public void onPause() {
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onUnload() unimplemented
     */
    @Override
    public void onUnload() {
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onDestroy() unimplemented
     */
    @Override
    public void onDestroy() {
    }

    /**
     * @see com.ralvavan.dp.reader.layoutelements.LayoutElement#onComputeMemorySize()
     */
    @Override
    protected long onComputeMemorySize() {
        // Reports zero bytes whatever the frame type.
        return 0;
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        // No touch handling: the frame hands no listener to an event well.
        return null;
    }

    @Override
    public void onParentVisibleRectChange(Constants.Rect visibleParentRect, Constants.Rect parentRect) {
        // Nothing to do
    }
}
