/*
 * Wraps one SeekBar in a centered LinearLayout that fills its parent, and skins the bar from a
 * Drawable style or from image files on disk. Each constructor stores its inputs and then calls
 * buildUI, which takes the SeekBar's progress LayerDrawable and applies whichever style and paths
 * were given. The path setters decode a file into a BitmapDrawable and put it into a layer of that
 * LayerDrawable by its android.R.id layer id. The cursor image replaces the thumb instead.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.ralvavan.framework.utils.view.Pixels;

public class SeekBarView extends LinearLayout
{
    private SeekBar _seekBar;

    /**
     * Layer set whose background, progress and secondaryProgress layers the path setters replace;
     * setSeekBarStyle re-reads it each time it installs a new progress drawable.
     */
    private LayerDrawable _seekBarLayer;

    private Drawable _seekBarStyle;

    private String _cursorPath;

    private String _progressPath;

    private String _secondaryProgressPath;

    private String _background;

    private int _width;

    private int _height;

    public SeekBarView(Context context)
    {
        super(context);
        _seekBar = new SeekBar(context);
        buildUI();
    }

    public SeekBarView(Context context, Drawable style)
    {
        super(context);
        _seekBar = new SeekBar(context);
        _seekBarStyle = style;
        buildUI();
    }

    public SeekBarView(Context context, String cursorPath, String progressPath, String secondaryProgressPath, String background)
    {
        super(context);
        _seekBar = new SeekBar(context);
        _cursorPath = cursorPath;
        _progressPath = progressPath;
        _secondaryProgressPath = secondaryProgressPath;
        _background = background;
        _seekBarStyle = null;
        buildUI();
    }

    private void buildUI()
    {

        // If the progress drawable is not a LayerDrawable, an empty LayerDrawable stands in, so
        // _seekBarLayer is never null when the path setters use it.
        Drawable progressDrawable = _seekBar.getProgressDrawable();
        if(progressDrawable instanceof LayerDrawable) {
            _seekBarLayer = (LayerDrawable) progressDrawable;
        } else {
            _seekBarLayer = new LayerDrawable(new Drawable[0]);
        }

        // The style goes first because setSeekBarStyle replaces _seekBarLayer; the paths applied
        // afterwards then change layers of the styled drawable.
        if (_seekBarStyle != null)
             setSeekBarStyle(_seekBarStyle);
        if (_background != null)
            setSeekBarBackgroundPath(_background);
        if (_cursorPath != null)
            setSeekBarCursorPath(_cursorPath);
        if (_progressPath != null)
            setSeekBarProgressPath(_progressPath);
        if (_secondaryProgressPath != null)
            setSeekBarSecondaryProgressPath(_secondaryProgressPath);

        _seekBar.setThumbOffset(4);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        this.addView(_seekBar);
    }

    public void setSeekBarCursorPath(String path)
    {
        _cursorPath = path;
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
        // each call decodes the file again and replaces the previous thumb.
        Bitmap cursorBitmap = BitmapFactory.decodeFile(_cursorPath);
        Drawable thumb = new BitmapDrawable(getResources(), cursorBitmap);
        _seekBar.setThumb(thumb);
        invalidate();
    }

    public void setSeekBarBackgroundPath(String path)
    {
        _background = path;
        Bitmap imageRight = BitmapFactory.decodeFile(_background);
        Drawable background = new BitmapDrawable(getResources(), imageRight);
        _seekBarLayer.setDrawableByLayerId(android.R.id.background, background);
        invalidate();
    }

    public void setSeekBarProgressPath(String path)
    {
        _progressPath = path;
        Bitmap imageLeft = BitmapFactory.decodeFile(_progressPath);
        Drawable drawableLeft = new BitmapDrawable(getResources(), imageLeft);
        // The ClipDrawable shows its image horizontally in proportion to its level, which the
        // SeekBar sets from the progress, so only the filled part of the track shows the image.
        Drawable progress = new ClipDrawable(drawableLeft, 2, ClipDrawable.HORIZONTAL);
        _seekBarLayer.setDrawableByLayerId(android.R.id.progress, progress);
        invalidate();
    }

    public void setSeekBarSecondaryProgressPath(String path)
    {
        _secondaryProgressPath = path;
        Bitmap secondaryImage = BitmapFactory.decodeFile(_secondaryProgressPath);
        Drawable secondaryImageDrawable = new BitmapDrawable(getResources(), secondaryImage);
        Drawable secondary = new ClipDrawable(secondaryImageDrawable, 2, ClipDrawable.HORIZONTAL);
        _seekBarLayer.setDrawableByLayerId(android.R.id.secondaryProgress, secondary);
        invalidate();
    }

    public void setSeekBarStyle(Drawable d)
    {
        _seekBarStyle = d;
        _seekBar.setProgressDrawable(_seekBarStyle);
        // The SeekBar's progress drawable must be a LayerDrawable after the change, otherwise this
        // cast throws ClassCastException; layers set earlier by the path setters belong to the
        // replaced drawable.
        _seekBarLayer = (LayerDrawable) _seekBar.getProgressDrawable();
        invalidate();
    }

    public void setSeekBarSize(int width, int height)
    {
        // Sizes are given in dips; a converted size of 0 or less falls back to WRAP_CONTENT, so
        // setSeekBarSize(200, 0) gives a fixed-width bar whose height wraps its content.
        _height = Pixels.convertDipsToPixels(height);
        _width = Pixels.convertDipsToPixels(width);
        _seekBar.setLayoutParams(new LinearLayout.LayoutParams(_width > 0 ? _width: LayoutParams.WRAP_CONTENT, _height > 0 ? _height: LayoutParams.WRAP_CONTENT));
        invalidate();
    }

    public void setSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener)
    {
        _seekBar.setOnSeekBarChangeListener(listener);
    }

    public void setSeekBarProgress(int progress)
    {
        _seekBar.setProgress(progress);
        invalidate();
    }

    public void setSeekBarSecondaryProgress(int progress)
    {
        _seekBar.setSecondaryProgress(progress);
        invalidate();
    }
}
