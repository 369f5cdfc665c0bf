package com.ralvavan.utils.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;

import java.io.InputStream;

/**
 * A BitmapDrawable replacement whose bitmap can be changed or removed after creation.
 */
public class ReusableBitmapDrawable extends Drawable
{
    private static final int DEFAULT_PAINT_FLAGS =
    	Paint.FILTER_BITMAP_FLAG |
        Paint.DITHER_FLAG;

    /**
     * Shared with every drawable created from getConstantState() until mutate() gives this
     * instance its own copy.
     */
    private AFBitmapState _bitmapState;
    private final Rect mDstRect = new Rect();   // applyGravity() or copyBounds() sets this
    private int mBitmapWidth;
    private int mBitmapHeight;
    /**
     * This drawable's own reference, which can differ from _bitmapState.mBitmap, so changeBitmap()
     * and removeBitmap() update both.
     */
    private Bitmap mBitmap;
    private int mTargetDensity;
    /**
     * Stored and returned only; nothing in this class reads these values for drawing.
     */
    private int _lastBmpHeight, _lastBmpWidth, _lastBmpScale;

    private boolean mApplyGravity;
    private boolean mMutated;

    /**
     * Create an empty drawable, not dealing with density.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, Bitmap)} instead.
     */
    @Deprecated
    public ReusableBitmapDrawable()
    {
        _bitmapState = new AFBitmapState((Bitmap) null);
    }

    /**
     * Create an empty drawable.
     */
    @Deprecated
    public ReusableBitmapDrawable(Resources res)
    {
        this(new AFBitmapState((Bitmap) null), res);
        _bitmapState.mTargetDensity = mTargetDensity;
    }

    private ReusableBitmapDrawable(AFBitmapState state, Resources res)
    {
        _bitmapState = state;

        // A non-null Resources wins over the density saved in the state.
        if (res != null)
        {
            mTargetDensity = res.getDisplayMetrics().densityDpi;
        }
        else
        {
            mTargetDensity = state.mTargetDensity;
        }

        setBitmap(state != null ? state.mBitmap : null);
    }

    /**
     * Create drawable from a bitmap, not dealing with density.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, Bitmap)} to ensure
     * that the drawable has correctly set its target density.
     */
    @Deprecated
    public ReusableBitmapDrawable(Bitmap bitmap)
    {
        this(new AFBitmapState(bitmap), null);
    }

    public ReusableBitmapDrawable(Resources res, Bitmap bitmap)
    {
        this(new AFBitmapState(bitmap), res);
        // Writes the resolved density back into the shared state so drawables made later from it
        // without Resources use the same density.
        _bitmapState.mTargetDensity = mTargetDensity;
    }

    /**
     * Create drawable from a path, not dealing with density.
     * @param filepath A full path to the bitmap file.
     * @deprecated use {@link #ReusableBitmapDrawable(Resources, String)} instead.
     */
    @Deprecated
    public ReusableBitmapDrawable(String filepath)
    {
        this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), null);

        // decodeFile returns null when the file cannot be decoded; the drawable then draws nothing
        // and reports -1 for both intrinsic sizes.
        if (mBitmap == null)
        {
            Log.w("BitmapDrawable", "BitmapDrawable cannot decode " + filepath);
        }
    }

    /**
     * Create drawable from a path.
     * 
     * @param filepath A full path to the bitmap file.
     */
    public ReusableBitmapDrawable(Resources res, String filepath)
    {
        this(new AFBitmapState(BitmapFactory.decodeFile(filepath)), res);
        _bitmapState.mTargetDensity = mTargetDensity;

        if (mBitmap == null)
        {
            Log.w("BitmapDrawable", "BitmapDrawable cannot decode " + filepath);
        }
    }

    /**
     * Create drawable from an inputstream, not dealing with density.
     * @deprecated Use {@link #ReusableBitmapDrawable(Resources, InputStream)} instead.
     */
    @Deprecated
    public ReusableBitmapDrawable(InputStream is)
    {
        this(new AFBitmapState(BitmapFactory.decodeStream(is)), null);

        if (mBitmap == null)
        {
            Log.w("BitmapDrawable", "BitmapDrawable cannot decode " + is);
        }
    }

    /**
     * Create drawable from an inputstream.
     */
    public ReusableBitmapDrawable(Resources res, InputStream is)
    {
        this(new AFBitmapState(BitmapFactory.decodeStream(is)), res);
        _bitmapState.mTargetDensity = mTargetDensity;

        if (mBitmap == null)
        {
            Log.w("BitmapDrawable", "BitmapDrawable cannot decode " + is);
        }
    }

    /**
     * Returns the paint used to render this drawable.
     */
    public final Paint getPaint()
    {
        return _bitmapState.mPaint;
    }

    /**
     * Returns the bitmap used by this drawable to render. May be null.
     */
    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    /**
     * Precondition: mBitmap is not null. Sizes are scaled from the bitmap's own density to the
     * target, e.g. 100 px at 160 dpi with a 320 dpi target gives 200.
     */
    private void computeBitmapSize()
    {
        mBitmapWidth = mBitmap.getScaledWidth(mTargetDensity);
        mBitmapHeight = mBitmap.getScaledHeight(mTargetDensity);
    }

    private void setBitmap(Bitmap bitmap)
    {
        // Compares references, so passing the current bitmap again neither recomputes the size nor
        // invalidates. With no bitmap the intrinsic sizes become -1.
        if (bitmap != mBitmap)
        {
            mBitmap = bitmap;
            if (bitmap != null)
            {
                computeBitmapSize();
            }
            else
            {
                mBitmapWidth = mBitmapHeight = -1;
            }
            invalidateSelf();
        }
    }

    /**
     * Set the density at which this drawable's bitmap was specified.
     *
     * @param canvas The Canvas from which the density scale must be obtained.
     *
     * @see android.util.DisplayMetrics#densityDpi
     */
    public void setTargetDensity(Canvas canvas)
    {
        setTargetDensity(canvas.getDensity());
    }

    /**
     * Set the density at which this drawable's bitmap was specified.
     *
     * @param metrics The DisplayMetrics indicating the density scale for this drawable.
     *
     * @see android.util.DisplayMetrics#densityDpi
     */
    public void setTargetDensity(DisplayMetrics metrics)
    {
        setTargetDensity(metrics.densityDpi);
    }

    /**
     * Set the density scale at which this drawable's bitmap was specified.
     * A density of 0 falls back to the default density.
     *
     * @param density The density scale for this drawable.
     *
     * @see android.util.DisplayMetrics#DENSITY_DEFAULT
     * @see android.util.DisplayMetrics#DENSITY_DEVICE
     */
    public void setTargetDensity(int density)
    {
        // The comparison uses the raw argument, so passing 0 while already at DENSITY_DEFAULT
        // still recomputes and invalidates.
        if (mTargetDensity != density)
        {
            mTargetDensity = density == 0 ? DisplayMetrics.DENSITY_DEFAULT : density;
            if (mBitmap != null)
            {
                computeBitmapSize();
            }
            invalidateSelf();
        }
    }

    /**
     * Enables or disables the mipmap hint. See {@link Bitmap#setHasMipMap(boolean)} for more
     * information.
     *
     * @param mipMap True to enable mipmaping, false to disable it.
     *
     * @see #hasMipMap()
     */
    @SuppressLint("NewApi")
    public void setMipMap(boolean mipMap)
    {
        // Acts on the bitmap held by the shared state; without one this does nothing.
        if (_bitmapState.mBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            _bitmapState.mBitmap.setHasMipMap(mipMap);
            invalidateSelf();
        }
    }

    /**
     * Indicates whether the mipmap hint is enabled on this drawable's bitmap.
     *
     * @return True if the mipmap hint is set, false otherwise.
     *
     * @see #setMipMap(boolean)
     */
    public boolean hasMipMap()
    {
        return _bitmapState.mBitmap != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && _bitmapState.mBitmap.hasMipMap();
    }

    /**
     * Enables or disables anti-aliasing for this drawable. Anti-aliasing affects
     * the edges of the bitmap, if the bitmap is scaled or rotated, and has no
     * impact on bitmaps drawn with no transformation.
     *
     * @param aa True if the bitmap should be anti-aliased, false otherwise.
     *
     * @see #hasAntiAlias()
     */
    public void setAntiAlias(boolean aa)
    {
        _bitmapState.mPaint.setAntiAlias(aa);
        invalidateSelf();
    }

    /**
     * Indicates whether anti-aliasing is enabled for this drawable.
     *
     * @return True if anti-aliasing is enabled, false otherwise.
     *
     * @see #setAntiAlias(boolean)
     */
    public boolean hasAntiAlias()
    {
        return _bitmapState.mPaint.isAntiAlias();
    }

    @Override public void setFilterBitmap(boolean filter)
    {
    	_bitmapState.mPaint.setFilterBitmap(filter);
        invalidateSelf();
    }

    @Override public void setDither(boolean dither)
    {
    	_bitmapState.mPaint.setDither(dither);
        invalidateSelf();
    }

    /**
     * Indicates the gravity used to position or stretch the bitmap in its container.
     *
     * @return The gravity applied to the bitmap.
     *
     * @see Gravity
     * @see #setGravity(int)
     */
    public int getGravity()
    {
        return _bitmapState.mGravity;
    }

    /**
     * Specify the gravity used to position or stretch the bitmap in its container.
     *
     * By default, the gravity is {@link Gravity#FILL}.
     *
     * @param gravity The gravity to apply
     *
     * @see Gravity
     * @see #getGravity()
     */
    public void setGravity(int gravity)
    {
    	// Only a real change forces the destination rectangle to be recomputed on the next draw.
    	if (_bitmapState.mGravity != gravity)
    	{
        _bitmapState.mGravity = gravity;
        mApplyGravity = true;
        invalidateSelf();
    	}
    }

    /**
     * Returns the tile mode used to draw the bitmap in the X axis.
     * 
     * Null if the X mode has not been explicitly set.
     *
     * @return The Shader.TileMode applied to the bitmap
     *
     * @see android.graphics.Shader.TileMode
     */
    public Shader.TileMode getTileModeX()
    {
        return _bitmapState.mTileModeX;
    }

    /**
     * Returns the tile mode used to draw the bitmap in the Y axis.
     * 
     * Null if the Y mode has not been explicitly set.
     *
     * @return The Shader.TileMode applied to the bitmap
     *
     * @see android.graphics.Shader.TileMode
     */
    public Shader.TileMode getTileModeY()
    {
        return _bitmapState.mTileModeY;
    }

    /**
     * Set the tile mode to use in the X dimension, keeping the current Y mode.
     *
     * @param mode The Shader.TileMode applied to the bitmap in the X axis
     *
     * @see android.graphics.Shader.TileMode
     */
    public void setTileModeX(Shader.TileMode mode)
    {
        setTileModeXY(mode, _bitmapState.mTileModeY);
    }

    /**
     * Set the tile mode to use in the Y dimension, keeping the current X mode.
     *
     * @param mode The Shader.TileMode applied to the bitmap in the Y axis
     *
     * @see android.graphics.Shader.TileMode
     */
    public final void setTileModeY(Shader.TileMode mode)
    {
        setTileModeXY(_bitmapState.mTileModeX, mode);
    }

    /**
     * Set the tile modes to use in both dimensions.
     *
     * @param xmode The Shader.TileMode applied to the bitmap in the X axis
     * @param ymode The Shader.TileMode applied to the bitmap in the Y axis
     *
     * @see android.graphics.Shader.TileMode
     */
    public void setTileModeXY(Shader.TileMode xmode, Shader.TileMode ymode)
    {
        AFBitmapState state = _bitmapState;
        if (state.mTileModeX != xmode || state.mTileModeY != ymode)
        {
            state.mTileModeX = xmode;
            state.mTileModeY = ymode;
            // The shader is rebuilt lazily in draw(), since it is bound to the bitmap current at
            // that time.
            state.mRebuildShader = true;
            invalidateSelf();
        }
    }

    @Override public int getChangingConfigurations()
    {
	    return super.getChangingConfigurations() | _bitmapState.mChangingConfigurations;
    }

    @Override protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        // New bounds make mDstRect stale; it is recomputed on the next draw.
        mApplyGravity = true;
    }

    @Override public void draw(Canvas canvas)
    {
        Bitmap bitmap = mBitmap;
        if (bitmap != null)
        {
            AFBitmapState state = _bitmapState;
            if (state.mRebuildShader)
            {
                Shader.TileMode tmx = state.mTileModeX;
                Shader.TileMode tmy = state.mTileModeY;

                // With no tile mode on either axis the bitmap is drawn directly with gravity; a
                // single unset axis falls back to CLAMP.
                if (tmx == null && tmy == null)
                {
                	state.mPaint.setShader(null);
                }
                else
                {
                	state.mPaint.setShader(new BitmapShader(bitmap,
                        	tmx == null ? Shader.TileMode.CLAMP : tmx,
                        	tmy == null ? Shader.TileMode.CLAMP : tmy));
                }
                state.mRebuildShader = false;
                // A rebuild resets the destination to the full bounds; gravity is reapplied only
                // if mApplyGravity is also set.
                copyBounds(mDstRect);
            }

            Shader shader = state.mPaint.getShader();
            if (shader == null)
            {
                if (mApplyGravity)
                {
                    applyGravity(state.mGravity, mBitmapWidth, mBitmapHeight, getBounds(), mDstRect);
                    mApplyGravity = false;
                }
                canvas.drawBitmap(bitmap, null, mDstRect, state.mPaint);
            }
            else
            {
                // Tiled drawing fills the whole bounds; gravity is not used here.
                if (mApplyGravity)
                {
                    copyBounds(mDstRect);
                    mApplyGravity = false;
                }
                canvas.drawRect(mDstRect, state.mPaint);
            }
        }
    }

    @Override public void setAlpha(int alpha)
    {
        int oldAlpha = _bitmapState.mPaint.getAlpha();
        if (alpha != oldAlpha)
        {
        	_bitmapState.mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override public void setColorFilter(ColorFilter cf)
    {
        _bitmapState.mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    /**
     * Makes this drawable use its own copy of the state, so that later changes
     * do not affect other drawables sharing the same state.
     *
     * @return This drawable.
     */
    @Override public Drawable mutate()
    {
        // Copies only when the superclass mutate() returns this instance; later calls do nothing
        // more.
        if (!mMutated && super.mutate() == this)
        {
    		// the internal bitmap remains the same
            _bitmapState = new AFBitmapState(_bitmapState);
            mMutated = true;
        }
        return this;
    }

    @Override public int getIntrinsicWidth()
    {
        return mBitmapWidth;
    }

    @Override public int getIntrinsicHeight()
    {
        return mBitmapHeight;
    }

    @Override public int getOpacity()
    {
    	// Opaque only when the bitmap covers all bounds (FILL), has no alpha channel and the paint
    	// alpha is 255; anything else is reported translucent.
    	return _bitmapState.mGravity == Gravity.FILL 
        	&& mBitmap != null && !mBitmap.hasAlpha()
        			&& _bitmapState.mPaint.getAlpha() >= 255
        	? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override public final Drawable.ConstantState getConstantState()
    {
        // Refreshed before handing out the state so drawables built from it keep the configuration
        // flags. The returned object is shared, not copied.
        _bitmapState.mChangingConfigurations = getChangingConfigurations();
        return _bitmapState;
    }

    final static class AFBitmapState extends Drawable.ConstantState
    {
        Bitmap mBitmap;
        int mChangingConfigurations;
        int mGravity = Gravity.FILL;
        Paint mPaint = new Paint(DEFAULT_PAINT_FLAGS);
        Shader.TileMode mTileModeX = null;
        Shader.TileMode mTileModeY = null;
        int mTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        boolean mRebuildShader;

        AFBitmapState(Bitmap bitmap)
        {
            mBitmap = bitmap;
        }

        /**
         * Copy used by mutate(): the bitmap is shared, the Paint is copied so alpha, filter and
         * shader changes stay local.
         */
        AFBitmapState(AFBitmapState bitmapState)
        {
            this(bitmapState.mBitmap);
            mChangingConfigurations = bitmapState.mChangingConfigurations;
            mGravity = bitmapState.mGravity;
            mTileModeX = bitmapState.mTileModeX;
            mTileModeY = bitmapState.mTileModeY;
            mTargetDensity = bitmapState.mTargetDensity;
            mPaint = new Paint(bitmapState.mPaint);
            mRebuildShader = bitmapState.mRebuildShader;
        }

        @Override public Drawable newDrawable()
        {
            return new ReusableBitmapDrawable(this, null);
        }

        @Override public Drawable newDrawable(Resources res)
        {
            return new ReusableBitmapDrawable(this, res);
        }

        @Override public int getChangingConfigurations()
        {
            return mChangingConfigurations;
        }

		/**
		 * A BitmapShader is bound to one bitmap, so a new bitmap forces the shader to be rebuilt
		 * on the next draw.
		 */
		public void setBitmap(Bitmap bitmap)
		{
			this.mBitmap = bitmap;
			this.mRebuildShader = true;
		}
    }

    public void changeBitmap(Bitmap bitmap)
	{
		// Order matters: the shared state is updated first, then this drawable's reference and
		// size are taken from it. Gravity is flagged even when the same bitmap is passed again.
		this._bitmapState.setBitmap(bitmap);
		mApplyGravity = true;

		setBitmap(_bitmapState != null ? _bitmapState.mBitmap : null);
	}

    public void removeBitmap()
	{
		// Clears both references; draw() then does nothing and the intrinsic sizes become -1.
		this._bitmapState.setBitmap(null);
		this.setBitmap(null);
	}
    
    public void setLastBitmapHeight(int height)
    {
    	this._lastBmpHeight = height;
    }
    
    public void setLastBitmapWidth(int width)
    {
    	this._lastBmpWidth = width;
    }
    
    public void setLastBitmapScale(int scale)
    {
    	this._lastBmpScale = scale;
    }
    
    public int getLastBmpHeight()
	{
		return _lastBmpHeight;
	}

	public int getLastBmpWidth()
	{
		return _lastBmpWidth;
	}

	public int getLastBmpScale()
	{
		return _lastBmpScale;
	}

	/**
	 * On API levels below 11, CENTER gravity scales the bitmap to fit the container
	 * while keeping its ratio; otherwise {@link Gravity#apply} is used.
	 */
	public void applyGravity(int gravity, int w, int h, Rect container, Rect outRect)
    {
		// The container's right and bottom serve as its width and height, so this branch assumes
		// the container starts at 0,0.
		if(gravity == Gravity.CENTER && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			float ratio = (float)container.right/container.bottom;
			float diaporamaRatio = (float)(w)/(h);
			
			// E.g. container 400x300 (ratio 1.33) and bitmap 200x100 (ratio 2): fit = 400/200 = 2,
			// top = (300-200)/2 = 50, bottom = 200+50 = 250, full width.
			if(ratio < diaporamaRatio)
			{
				float fit = (float)container.right/(w);

				outRect.right = container.right;
				// The cast applies before the division by 2, so the halving is integer division.
				outRect.top = (int) (container.bottom - fit * h)/2;
				outRect.bottom = (int) (h * fit) + outRect.top;
				outRect.left = container.left;
			}
			else
			{
				// Equal or wider container ratio: fill the height and center horizontally.
				float fit = (float)container.bottom/(h);

				outRect.top = container.top;
				outRect.left = (int) (container.right - fit * w)/2;
				outRect.right = (int) (w * fit) + outRect.left;
				outRect.bottom = container.bottom;
			}
		}
		else
		{
			Gravity.apply(gravity, w, h, container, outRect);
		}
    }
}
