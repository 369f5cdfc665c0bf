/*
 * Draws a translucent layer over the whole view except for a path-shaped hole, and strokes a
 * border along that hole. setRelativePathClip stores the unscaled path and a style description,
 * copies colours, widths and blur from the description into the paints, then rebuilds the clip.
 * updateClip scales a copy of the stored path by the parent container's scale and shifts it by the
 * description's shadow offset. onSizeChanged records the view size used for the mask rectangle and
 * rebuilds the clip, and onDraw paints only while a clip path exists.
 */
package com.ralvavan.dp.reader.engine.navigation;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

public class ReadingMotionMask extends RemoveableLinearLayout {


    private Paint _gradientShadowPaint;
    private Paint _borderPaint;
    private Paint _maskPaint;
    /**
     * Scaled and offset copy of _originalPathClip that onDraw cuts out of the mask; while it is
     * null nothing is drawn.
     */
    private Path _pathClip;
    /**
     * Only used for updating the mask from a new clipPath.
     */
    private Path _originalPathClip;
    private ReadingMotionDescription _readingMotionDesc;
    private Paint clearPaint = new Paint();
    private Constants.Size _size;
    private LayoutContainer _parent;

    public ReadingMotionMask(Context context, LayoutContainer parent) {
        super(context);
        this._parent = parent;
        buildUI();
    }

    protected void buildUI() {
        setBackgroundColor(Color.TRANSPARENT);
        
        _pathClip = null;
        // The size stays 0 by 0 until onSizeChanged runs, so a draw before that fills an empty
        // rectangle.
        _size = new Constants.Size(0, 0);

        clearPaint.setColor(Color.TRANSPARENT);

        _maskPaint = new Paint();
        _maskPaint.setColor(Color.argb(128, 255, 255, 255));

        _gradientShadowPaint = new Paint();
        _gradientShadowPaint.setColor(Color.BLACK);
        _gradientShadowPaint.setStyle(Paint.Style.STROKE);
        _gradientShadowPaint.setStrokeWidth(5);

        _gradientShadowPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.OUTER));
        
        _borderPaint = new Paint();
        _borderPaint.setColor(Color.BLACK);
        _borderPaint.setStyle(Paint.Style.STROKE);
        _borderPaint.setStrokeWidth(5);

    }

    public void setRelativePathClip(Path originalPathClip, ReadingMotionDescription readingMotionDesc) {
        this._originalPathClip = originalPathClip;
        // A null description falls back to the one built by createReadingMotionDescription, so
        // updateClip always has a description once this method has run.
        if(readingMotionDesc == null){
            this._readingMotionDesc = ReadingMotionDescription.createReadingMotionDescription();
        }else{
            this._readingMotionDesc = readingMotionDesc;
        }
        
        _maskPaint.setColor(this._readingMotionDesc.getBackgroundColor());
        _gradientShadowPaint.setStrokeWidth(this._readingMotionDesc.getBorderWidth());
        _gradientShadowPaint.setColor(this._readingMotionDesc.getShadowColor());
        _gradientShadowPaint.setMaskFilter(new BlurMaskFilter(this._readingMotionDesc.getShadowBlur(), BlurMaskFilter.Blur.OUTER));
        _gradientShadowPaint.setStrokeJoin(android.graphics.Paint.Join.ROUND);
        
        _borderPaint.setStrokeWidth(this._readingMotionDesc.getBorderWidth());
        _borderPaint.setColor(this._readingMotionDesc.getBorderColor());
        _borderPaint.setStrokeCap(android.graphics.Paint.Cap.ROUND);
        
        // Each new clip resets the paints to unsmoothed drawing, so enableQuality has to be called
        // again afterwards to get antialiasing back.
        disableQuality();
        
        updateClip();
        invalidate();
    }
    
    public void removeClip(){
        this._pathClip = null;
    }

    protected void updateClip() {
        
        // postScale then postTranslate applies the offset after scaling, in view pixels: with
        // scale 2 and offset (3, 4), a path point (10, 10) lands at (23, 24).
        Matrix matrixClip = new Matrix();
        matrixClip.postScale((float) _parent.getScale(), (float) _parent.getScale());
        matrixClip.postTranslate(_readingMotionDesc.getShadowOffsetX(), _readingMotionDesc.getShadowOffsetY());
        
        // Transforming a copy keeps the stored original unscaled, so each call rescales from the
        // same source instead of compounding the scale.
        this._pathClip = new Path(_originalPathClip);
        this._pathClip.transform(matrixClip);
    }

    public void enableQuality(){
        _gradientShadowPaint.setAntiAlias(true);
        _gradientShadowPaint.setFilterBitmap(true);
        _gradientShadowPaint.setDither(true);

        _borderPaint.setAntiAlias(true);
        _borderPaint.setFilterBitmap(true);
        _borderPaint.setDither(true);
    }
    
    public void disableQuality(){
        _gradientShadowPaint.setAntiAlias(false);
        _gradientShadowPaint.setFilterBitmap(false);
        _gradientShadowPaint.setDither(false);
        
        _borderPaint.setAntiAlias(false);
        _borderPaint.setFilterBitmap(false);
        _borderPaint.setDither(false);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        _size.width = w;
        _size.height = h;
        
        // Rebuilding here picks up a changed container scale; it reads the path and description
        // stored by setRelativePathClip, so that method has to run before the view is first sized.
        updateClip();
        
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if(this._pathClip != null){
            
            // With DIFFERENCE the following fill covers everything outside the path and leaves its
            // interior unpainted; the border stroke is centred on the path, so only its outer half
            // survives this clip.
            canvas.clipPath(_pathClip, Region.Op.DIFFERENCE);
            
            canvas.drawRect(0, 0, (float) _size.width, (float) _size.height, _maskPaint);
            canvas.drawPath(_pathClip, _borderPaint);
        }
    }
}
