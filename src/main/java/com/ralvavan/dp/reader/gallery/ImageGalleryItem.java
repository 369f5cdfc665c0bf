/*
 * Shows one gallery thumbnail sized by its gallery scale, loads it off the UI thread and reports
 * double taps. updateModel takes a shared maximum width times the model's scale relative to the
 * controller's largest scale, derives the height from the thumbnail file's aspect ratio and shows
 * a light-gray placeholder of that size. It then runs a Task that fetches the sampled bitmap from
 * BitmapCache, decoding and caching it on a miss, and displays it with a shadow. While that load
 * runs, isLayoutRequested is forced to true. Touches go through a GestureDetector, and its one
 * acting callback, onDoubleTap, records the item's position in GalleryControler and notifies the
 * registered GalleryItemListeners.
 */
package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.BitmapUtils;
import com.ralvavan.utils.adapter.AFIGenItem;
import com.ralvavan.utils.cache.BitmapCache;
import com.ralvavan.utils.os.Task;

import java.util.ArrayList;
import java.util.List;

public class ImageGalleryItem extends LinearLayout implements AFIGenItem<LEImageDescription>, OnGestureListener, OnDoubleTapListener
{
    // Shadow size around the image
    public static int ITEM_SHADOW_SIZE;

    /**
     * Shared by all items and measured once, on the first updateModel call that finds it still 0.
     */
    private static float MAX_ITEM_WIDTH;

    // Private attributes
    private LEImageDescription _model;
    /**
     * True from the moment the load task is started until its result is shown.
     */
    private boolean _requestLayoutdisable = false;

    // Layout
    private float _imageWidth;
    /**
     * Thumbnail height scaled to _imageWidth; the item's own height adds ITEM_SHADOW_SIZE on top
     * of this.
     */
    private float _imageHeight;
    private ImageView _imageView;

    // Bitmap
    public Bitmap _imageBitmap;

    // GesturesDetector
    private GestureDetector _gestureScanner;

    // Listeners
    /** GalleyItemListener */
    List<GalleryItemListener> _galleryItemListeners;

    // Postition of the item in the gallery
    private int _itemPosition;

    public ImageGalleryItem(Context context)
    {
        super(context);
        _gestureScanner = new GestureDetector(context, this);
        // Listeners
        _galleryItemListeners = new ArrayList<GalleryItemListener>();
        // Static, so each new item recomputes the same 10 dp value in pixels for every instance.
        ITEM_SHADOW_SIZE = Pixels.convertDipsToPixels(10);
        buildUI();
    }

    /*
     * buildUI. Add and init all graphics elements of the layout Manager
     */
    public void buildUI()
    {
        // Views definition
        _imageView = new ImageView(getContext());

        // Component Mapping
        addView(_imageView);

        // Configuration
        setGravity(Gravity.CENTER);
    }

    @Override
    public void updateModel(LEImageDescription model)
    {
        // Bounds are read first so the height can be fixed before any pixels are decoded.
        _model = model;

        // Update Graphics

        MAX_ITEM_WIDTH = MAX_ITEM_WIDTH == 0 ? GalleryControler.measureMaxItemWidth(getContext()) : MAX_ITEM_WIDTH;

        // Resize images
        // Set image size and position of image
        _imageWidth = MAX_ITEM_WIDTH * (_model.getGalleryScale() / GalleryControler.getInstance().getMaxGalleryScale());

        // Set Height propotional to ratio
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(_model.getThumbSource().getAbsoluteFilePath(), options);
        // Keeps the file's aspect ratio: for an 800 x 600 thumbnail and a width of 200, 600 / (800
        // / 200) gives a height of 150.
        _imageHeight = options.outHeight / (options.outWidth / _imageWidth);

        try
        {
            // The thumbnail path is handed to the task and comes back as _data; it serves as both
            // the cache key and the file to decode.
            Task<String, Bitmap> bitmapLoadTask = new Task<String, Bitmap>(_model.getThumbSource().getAbsoluteFilePath())
            {
                @Override
                public void postExecute(Bitmap result)
                {
                    // The result is the shadowed copy; _imageBitmap keeps the cached bitmap
                    // without the shadow.
                    _imageView.setImageBitmap(result);
                    // Clears the light-gray placeholder set before the load started.
                    _imageView.setBackgroundColor(Color.TRANSPARENT);
                    // The new bitmap is set before the flag is cleared, so the image view's layout
                    // request still stops at this item.
                    _requestLayoutdisable = false;
                    _imageView.invalidate();
                    ImageGalleryItem.this.invalidate();
                }

                @Override
                public Bitmap doInBackground()
                {
                    String id = _data;

                    // The cache is checked first so that rebinding the same thumbnail skips
                    // decoding.
                    _imageBitmap = BitmapCache.getInstance(ImageGalleryItem.this.getContext()).get(id);
                    if (_imageBitmap == null)
                    {
                        // Decodes at the displayed size rather than the file's full size, then
                        // stores the result under the path for later binds.
                        _imageBitmap = BitmapUtils.getSampledBitmap(_data, (int) _imageWidth, (int) _imageHeight);
                        BitmapCache.getInstance(ImageGalleryItem.this.getContext()).put(id, _imageBitmap, null);
                    }

                    // A new shadowed bitmap is built on every load, including cache hits, because
                    // only the plain bitmap is cached.
                    return BitmapUtils.addAllAroundShadow(_imageBitmap, new Rect(ITEM_SHADOW_SIZE, ITEM_SHADOW_SIZE, ITEM_SHADOW_SIZE, ITEM_SHADOW_SIZE), Color.BLACK);
                }
            };
            // The light-gray fill marks the reserved area until the bitmap arrives.
            _imageView.setBackgroundColor(Color.LTGRAY);

            _imageView.setLayoutParams(new LinearLayout.LayoutParams((int) _imageWidth, (int) _imageHeight + ITEM_SHADOW_SIZE));
            // The item is 30 pixels wider than the image; centre gravity leaves 15 on each side,
            // which getImageMarginLeft adds back.
            setLayoutParams(new ViewGroup.LayoutParams((int) _imageWidth + 30, (int) _imageHeight + ITEM_SHADOW_SIZE));
            // Set only after the sizes above are applied, so those sizes still lay out normally.
            _requestLayoutdisable = true;

            bitmapLoadTask.execute();

        }
        catch (Exception e)
        {
            // On failure the item keeps its gray placeholder and the computed size.
            e.printStackTrace();
        }

    }

    @Override
    public boolean isLayoutRequested()
    {
        // View.requestLayout only forwards a child's request to a parent that does not already
        // report one, so while loading, requests from the image view stop at this item.
        return _requestLayoutdisable ? true : super.isLayoutRequested();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every touch goes to the detector, and its return value decides whether this view keeps
        // receiving the rest of the gesture.
        return _gestureScanner.onTouchEvent(event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // The position is looked up by display name at tap time rather than cached, so it follows
        // the controller's current ordering.
        _itemPosition = GalleryControler.getInstance().getPositionOf(_model.getDisplayName());

        // Update GalleryControler
        GalleryControler.getInstance().setItemPosition(_itemPosition);

        // Notify GalleryItemListeners
        for (GalleryItemListener listener : _galleryItemListeners)
            listener.onGalleryItemDoubleTapPressed(this);

        // The double tap is reported as consumed.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        // Returning true on the down event keeps the gesture's later events coming to this view,
        // which double-tap detection needs.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
     */
    @Override
    public void onLongPress(MotionEvent e)
    {

    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Scroll moves are reported as handled even though nothing is done with them.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
     */
    @Override
    public void onShowPress(MotionEvent e)
    {

    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        return false;
    }

    /**
     * Sums getLeft up the parent chain, stopping at the child of the root view: an item at 40
     * inside a row at 100 gives 140.
     */
    private static int getRelativeLeft(View myView)
    {
        if (myView.getParent() == myView.getRootView())
            return myView.getLeft();
        else
            return myView.getLeft() + getRelativeLeft((View) myView.getParent());
    }

    /**
     * Same walk as getRelativeLeft, summing getTop values.
     */
    private static int getRelativeTop(View myView)
    {
        if (myView.getParent() == myView.getRootView())
            return myView.getTop();
        else
            return myView.getTop() + getRelativeTop((View) myView.getParent());
    }

    /**
     * Description : Add the shadow effect on the bottom of the bitmap
     * 
     * @param bitmap
     */
    public static Bitmap addBottomShadow(Bitmap bitmap, int paddingShadow, int colorShadow)
    {
        Bitmap localBitmap = null;
        // A null or recycled bitmap yields null, not an exception.
        if (bitmap != null && !bitmap.isRecycled())
        {
            int height = bitmap.getHeight();
            int width = bitmap.getWidth();
            // The copy is paddingShadow pixels taller so that the shadow has a band below the
            // image.
            localBitmap = Bitmap.createBitmap(width, height + paddingShadow, Config.ARGB_8888);
            Canvas localCanvas = new Canvas();
            localCanvas.setBitmap(localBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShadowLayer(paddingShadow, 0, 0, colorShadow);
            // The shadow rectangle is inset by the padding on the left, top and right and ends at
            // the image's bottom edge. For a 100 x 80 image with padding 10, it spans 10,10 to
            // 90,80 in a 100 x 90 bitmap.
            localCanvas.drawRect(new Rect(paddingShadow, paddingShadow, width - paddingShadow, height), paint);
            // The image is drawn over the rectangle, so the shadow shows only in the added bottom
            // band and through any transparent pixels.
            localCanvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        }
        return localBitmap;
    }

    /**
     * addGalleryItemListeners.
     * Add a list of GallaryItemListeners
     * 
     * @param tabListener
     *            : List of GallaryItemListeners to add
     */
    public void addGalleryItemListeners(List<GalleryItemListener> tabListener)
    {
        // Listeners already registered are skipped, so each one is notified at most once per
        // double tap.
        for (GalleryItemListener galleryItemListener : tabListener)
        {
            if (!_galleryItemListeners.contains(galleryItemListener))
                _galleryItemListeners.add(galleryItemListener);
        }
    }

    /**
     * addGalleryItemListener.
     * Add one GalleryItemListener
     * 
     * @param galleryItemListener
     *            : Listener to add
     */
    public void addGalleryItemListener(GalleryItemListener galleryItemListener)
    {
        if (!_galleryItemListeners.contains(galleryItemListener))
            _galleryItemListeners.add(galleryItemListener);
    }

    /**
     * removeGalleryItemListeners.
     * remove list of GalleyItemListener
     * 
     * @param tabListener
     *            : list of GalleryItemListener to remove
     */
    public void removeGalleryItemListeners(List<GalleryItemListener> tabListener)
    {
        // A null list is ignored; removeAll drops every listed listener that is present.
        if (tabListener != null)
            _galleryItemListeners.removeAll(tabListener);

    }

    /**
     * removeGalleryItemListener.
     * remove one GalleyItemListener
     * 
     * @param galleryItemListener
     *            : GalleryItemListener to remove
     */
    public void removeGalleryItemListener(GalleryItemListener galleryItemListener)
    {
        // Because adds skip duplicates, removing one occurrence removes the listener entirely.
        _galleryItemListeners.remove(galleryItemListener);
    }

    // ---------------------> GETTER <----------------------//

    /**
     * Returns the _imageWidth
     * 
     * @return the _imageWidth
     */
    public float getImageWidth()
    {
        return _imageWidth;
    }

    /**
     * Returns the _imageHeight
     * 
     * @return the _imageHeight
     */
    public float getImageHeight()
    {
        // Excludes the ITEM_SHADOW_SIZE that the layout adds below the image.
        return _imageHeight;
    }

    /**
     * Returns the left margin of the image
     * 
     * @return the left margin of the image
     */
    public float getImageMarginLeft()
    {
        // The item is 30 pixels wider than the centered image
        return getRelativeLeft(this) + 15;
    }

    /**
     * Returns the top margin of the image
     * 
     * @return the top margin of the image
     */
    public float getImageMarginTop()
    {
        // Unlike the left margin, no offset is added, because the image is laid out from the
        // item's top.
        return getRelativeTop(this);
    }

    /**
     * Get the _imageBitmap
     * 
     * @return bitmap.
     */
    public Bitmap getImageBitmap()
    {
        // Returns the plain cached bitmap without the shadow; it is null until the background load
        // has run, and it is assigned on the task's background side.
        return _imageBitmap;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnDoubleTapListener#onDoubleTapEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Single taps are left unhandled.
        return false;
    }

}
