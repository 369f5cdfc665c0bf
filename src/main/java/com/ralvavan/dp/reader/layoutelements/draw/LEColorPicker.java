/*
 * Shows a palette image as a layout element and turns taps on it into color-change notifications.
 * The lifecycle callbacks forward to a BitmapWrapper that onPreload creates, so onPreload must run
 * before any other lifecycle method uses it. When the wrapper delivers a valid bitmap, the view
 * shows it and the load state becomes Loaded. LEColorPickerEventWellListener passes confirmed
 * taps, in this element's coordinates, to performNotifyForCoords, which maps each tap onto a
 * bitmap pixel and dispatches that pixel's color with the description's color channel.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.OnColorChannelModified;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.LEColorPickerDescription;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.media.BitmapWrapper;

public class LEColorPicker extends LayoutElement<LEColorPickerDescription> implements BitmapWrapper.BitmapWrapperListener {
    /**
     * The bitmap for this layout element.
     */
    private BitmapWrapper _palette;

    /**
     * ImageView of this layout element.
     */
    private ImageView _view;

    /**
     * Routes confirmed single taps to performNotifyForCoords; it is created after buildUI and
     * returned by getEventWellListener.
     */
    private LEColorPickerEventWellListener _eventWell;

    public LEColorPicker(Context context) {
        super(context);
        buildUI();
        _eventWell = new LEColorPickerEventWellListener(this);
    }

    private void buildUI() {
        _view = new ImageView(getContext());
        _view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(_view);
    }

    @Override
    public void onPreload() {
        // The state stays Loading until onValidBitmap reports a bitmap; the invalid-bitmap path
        // clears the image without changing the state.
        setLoadContentState(Status.LoadState.Loading);

        // bitmap
        _palette = new BitmapWrapper(getContext(), _layoutElementDescription.getImage().getAbsoluteFilePath(), this);
        _palette.preload();
    }

    @Override
    public void onLoad() {
        _palette.load();
    }

    @Override
    public void onStart() {
        // no impl.
    }

    @Override
    public void onPause() {
        // no impl.
    }

    @Override
    public void onUnload() {
        _palette.unload();
    }

    @Override
    public void onDestroy() {
        _palette.destroy();
    }

    @Override
    public void onActivityPause() {
        _palette.pause();
    }

    @Override
    public void onActivityResume() {
        _palette.resume();
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() {
        return _eventWell;
    }

    /**
     * Fired when this bitmap wrapper become valid on {@link LEColorPicker}.
     */
    @Override
    public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
        _view.setImageBitmap(result);
        setLoadContentState(Status.LoadState.Loaded);
    }

    /**
     * Fired when this bitmap wrapper become invalid on {@link LEColorPicker}.
     */
    @Override
    public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
        _view.setImageResource(android.R.color.transparent);
    }

    /**
     * x and y are relative to this element's top-left corner; nothing happens until the palette
     * has loaded.
     */
    public void performNotifyForCoords(int x, int y) {
        if (_palette.loaded()) {
            // matrix invert
            Matrix m = new Matrix();
            // Inverting the image matrix undoes the FIT_CENTER scale and offset. Example: a
            // 200x100 bitmap in a 400x400 view is scaled by 2 and shifted down 100, so a tap at
            // (100, 150) maps to pixel (50, 25), and a tap at (100, 50) maps to y = -25 and is
            // rejected.
            _view.getImageMatrix().invert(m);

            // map touch point from ImageView to bitmap
            float[] touch = { x, y };
            m.mapPoints(touch);

            // get pixel and see if its valid
            Bitmap bitmap = _palette.get();
            int px = (int)touch[0];
            int py = (int)touch[1];
            // The float values are tested for negatives because the int cast truncates toward zero
            // and would turn -0.5 into the valid index 0.
            if (touch[0] < 0 || touch[1] < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
                return;
            }
            int colorChannel = bitmap.getPixel(px, py);
            // Pixels whose alpha is 9 or lower produce no notification.
            boolean isAlphaTransparent = Color.alpha(colorChannel) > 9;
            if (isAlphaTransparent) {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnColorChannelModified, Integer, Integer>(OnColorChannelModified.class) {
                            @Override
                            public void dispatch(OnColorChannelModified listener, Integer channel, Integer pColor) {
                                listener.onColorChannelModified(channel, pColor);
                            }

                        }, Integer.valueOf(_layoutElementDescription.getColorChannel()), Integer.valueOf(colorChannel));
            }
        }
    }
}
