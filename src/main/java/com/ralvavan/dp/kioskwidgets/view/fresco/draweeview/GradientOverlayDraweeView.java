package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public class GradientOverlayDraweeView extends BorderRoundedDraweeView{
	
	/**
	 * The gradient is built 50 px wide and rescaled to the view width by the local matrix.
	 */
	private final static int SHADER_BASE_WIDTH = 50;
	private final static int[] DEFAULT_GRADIENT_COLORS = {Color.TRANSPARENT, Color.WHITE};
	
	protected LinearGradient _shader;
	protected Matrix _localMatrix;
	
	private Paint _overlayPaint;
	
	public GradientOverlayDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	public GradientOverlayDraweeView(Context context) {
		super(context);
	}

	public GradientOverlayDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GradientOverlayDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void init() {
		super.init();
		
		// Matrix and paint must exist before setGradientColors, which writes the shader into the
		// paint.
		_localMatrix = new Matrix();
		_overlayPaint = new Paint();
		
		// init gradient
		setGradientColors(DEFAULT_GRADIENT_COLORS);
		
		_overlayPaint.setShader(_shader); // default background
	}
	
	/**
     * Set the gradient pattern as a horizontal (from left to right) linear gradient between colors in
     * <code>colors</code>.
     *
     * @param colors the colors to be distributed along the gradient line. 
     */
    public void setGradientColors(int[] colors) {
    	// create the shader 
    	updateShader(colors, null);
    
    	// don't forget to redraw to avoid ugly display
    	postInvalidate();
    }
    
    /**
     * Set the gradient pattern as a horizontal (from left to right) linear gradient between colors in
     * <code>colors</code>, at locations pointed by <code>positions</code>
     *
     * @param colors the colors to be distributed along the gradient line. 
     * @param positions The relative position of each corresponding color in the colors array, beginning
     * with 0 and ending with 1.0. 
     */
    public void setGradientColors(int[] colors, float[] positions) {
    	// create the shader 
    	updateShader(colors, positions);
    
    	// don't forget to redraw to avoid ugly display
    	postInvalidate();
    }
    
    /**
     * Set the alpha channel of the gradient. Doesn't redraw if called outside a <code>onDraw</code> call.
     * 
     * @param alpha value in the range 0..255
     */          
    public void setOverlayAlpha(int alpha) {
         // Only the paint changes; the view is not invalidated here.
         _overlayPaint.setAlpha(alpha);
    }
    
    /**
     * Return the current alpha value of the gradient instance
     */
    public int getOverlayAlpha() {
         return _overlayPaint.getAlpha();
    }
    
    /**
     * Update the shader when colors have changed.
     */
    private void updateShader(int[] colors, float[] positions) {
    	// CLAMP extends the end colors past the gradient, so pixels beyond the scaled width keep
    	// the last color.
    	_shader = new LinearGradient(0, 0, SHADER_BASE_WIDTH, 0, colors, positions, Shader.TileMode.CLAMP);
    	_shader.setLocalMatrix(_localMatrix);
    	_overlayPaint.setShader(_shader);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	// The gradient is drawn after the base content, so it overlays the image.
    	super.onDraw(canvas);
        // Draw the shader
    	if (_overlayPaint != null) {  
    		// drawPaint fills the whole canvas with the gradient shader.
    		canvas.drawPaint(_overlayPaint);
    	}
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	
    	 // expand or reduce gradient width to have the same widget width
        _localMatrix.setScale(w / (float) SHADER_BASE_WIDTH, 1);
        // A view 200 px wide gives a scale of 200 / 50 = 4, so the gradient spans the full width.
        _shader.setLocalMatrix(_localMatrix);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);

         // The scale is also refreshed on every measure pass, so it follows the measured width
         // before onSizeChanged runs.
         _localMatrix.setScale(getMeasuredWidth() / (float) SHADER_BASE_WIDTH, 1);
         // The current matrix is also applied to any shader created later, in updateShader.
         _shader.setLocalMatrix(_localMatrix);
    }

}
