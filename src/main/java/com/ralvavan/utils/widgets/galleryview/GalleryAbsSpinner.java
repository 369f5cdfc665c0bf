/*
 * Extends the platform Gallery to report selections through its own listener interface: the
 * platform's selection callback feeds notifySelection, which drops repeats and reports each change
 * either as a layout-time change or a user change, then validates a touch-driven selection when no
 * confirmation is awaited. Whether a change comes from the user is held in _touched, set on touch
 * down and cleared by every programmatic setSelection. User scrolls are forwarded pixel for pixel
 * to linked strips, and when an animation class is set each item view gets its own instance, built
 * by reflection and given its distance from the centre at every draw.
 */
package com.ralvavan.utils.widgets.galleryview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Horizontal strip of items with a selected item at its centre, built on the platform Gallery,
 * with: selection listeners (a selection is "validated" when it settles, or on a tap of the item
 * when confirmation is awaited), a per-item animation class driven by the distance from the
 * centre, a fling speed factor, strips scrolled together, and scrolling by pixels.
 */
@SuppressWarnings("deprecation")
public class GalleryAbsSpinner extends Gallery {

    /** Items look like a gallery: the ones not selected are dimmed. */
    public static final int GALLERY = 0;
    /** Items look like a list: all fully opaque. */
    public static final int HORIZONTAL_LIST_VIEW = 1;

    public interface OnItemSelectedChangeListener {
        void onItemSelectedChange(int position);

        /**
         * The selection changed while the strip was laid out (not by the user).
         */
        void onItemSelectedChangeInLayout(int newItemPosition);

        void onItemValidated(int position);
    }

    /**
     * Listeners without duplicates, called in the order added.
     */
    private final List<OnItemSelectedChangeListener> _listeners = new ArrayList<OnItemSelectedChangeListener>();
    /**
     * The link is one-way: for two strips to follow each other, each must add the other.
     */
    private final List<GalleryAbsSpinner> _dispatchScrollViews = new ArrayList<GalleryAbsSpinner>();
    /**
     * Weak keys let an entry go once its item view is no longer referenced elsewhere.
     */
    private final WeakHashMap<View, AbsGalleryAnimation> _animations = new WeakHashMap<View, AbsGalleryAnimation>();
    private Class<? extends AbsGalleryAnimation> _animationClass;
    private float _velocityCoef = 1f;
    private boolean _waitForConfirmation;
    private boolean _autoScroll = true;
    private boolean _doubleTapEnabled = true;
    /**
     * True only during onLayout, so selections told then can be reported as layout changes.
     */
    private boolean _inLayout;
    private boolean _touched;
    /**
     * Last position told to listeners, so repeated callbacks for the same item report nothing.
     */
    private int _lastReported = INVALID_POSITION;
    private final GestureDetector _doubleTapDetector;

    public GalleryAbsSpinner(Context context) {
        super(context);
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As the platform does, a selection is told once the strip is laid out, never
                // from the setSelection call of the screen still being built.
                if (!isLaidOut()) {
                    // Copied into a final local for the posted runnable, which runs after the
                    // pending layout.
                    final int selected = position;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            notifySelection(selected);
                        }
                    });
                    return;
                }
                notifySelection(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on an item not yet selected only brings it to the centre through the
                // gallery; validation needs a tap on the selected one.
                if (_waitForConfirmation && position == getSelectedItemPosition()) {
                    fireValidated(position);
                }
            }
        });
        _doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap validates whether or not confirmation is awaited.
                fireValidated(getSelectedItemPosition());
                return true;
            }
        });
    }

    public void setGalleryType(int galleryType) {
        // Any type other than HORIZONTAL_LIST_VIEW gives unselected items half opacity.
        setUnselectedAlpha(galleryType == HORIZONTAL_LIST_VIEW ? 1f : 0.5f);
    }

    /**
     * Whether the selection follows the centre while a fling runs (true) or only once it stops.
     */
    public void setCenterItemSelected(boolean centerItemSelected) {
        setCallbackDuringFling(centerItemSelected);
    }

    public void setVelocityDecelerationCoeficiant(float coef) {
        // Multiplies the horizontal fling speed: 0.5 halves how far a fling carries.
        _velocityCoef = coef;
    }

    /**
     * With true, a settled selection is validated only by a tap on the selected item.
     */
    public void setWaitForConfirmation(boolean waitForConfirmation) {
        _waitForConfirmation = waitForConfirmation;
    }

    /**
     * With false, a tap on an item no longer scrolls it to the centre.
     */
    public void setAutoScrollActivate(boolean autoScroll) {
        _autoScroll = autoScroll;
    }

    /**
     * With true, a double tap validates the selected item.
     */
    public void setDoubleTapListenerEnable(boolean enable) {
        _doubleTapEnabled = enable;
    }

    public void addItemSelectedListener(OnItemSelectedChangeListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    /**
     * The user's scrolls of this strip also scroll the given one, by the same amount.
     */
    public void addViewToDispatchScroll(GalleryAbsSpinner view) {
        if (view != this && !_dispatchScrollViews.contains(view)) {
            _dispatchScrollViews.add(view);
        }
    }

    public void setAnimationClass(Class<? extends AbsGalleryAnimation> animationClass) {
        _animationClass = animationClass;
        // Instances of the previous class are dropped and new ones built lazily as items are
        // drawn; static transformations are on only while a class is set, so
        // getChildStaticTransformation is called.
        _animations.clear();
        setStaticTransformationsEnabled(animationClass != null);
        invalidate();
    }

    public View getItemSelected() {
        return getSelectedView();
    }

    /**
     * The items size themselves with plain layout params, which the platform Gallery takes only as
     * its own: they are given as such.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter == null ? null : new ItemsAdapter(adapter));
    }

    /**
     * Every method except getView forwards unchanged, so counts, ids and observers are those of
     * the caller's adapter.
     */
    private static class ItemsAdapter implements SpinnerAdapter {

        private final SpinnerAdapter _items;

        ItemsAdapter(SpinnerAdapter items) {
            _items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = _items.getView(position, convertView, parent);
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // Only width and height are carried over into the new params; items with no params are
            // left as they are.
            if (params != null && !(params instanceof Gallery.LayoutParams)) {
                item.setLayoutParams(new Gallery.LayoutParams(params.width, params.height));
            }
            return item;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return _items.getDropDownView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            _items.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            _items.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return _items.getCount();
        }

        @Override
        public Object getItem(int position) {
            return _items.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return _items.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return _items.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return _items.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return _items.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return _items.isEmpty();
        }
    }

    /**
     * Moves the items by the given pixels, positive to the right.
     */
    public void scrollByPixel(int pixels) {
        // The gallery asks its parent not to intercept the scroll, so it must be attached.
        if (getParent() != null) {
            // It calls the Gallery's onScroll, not this class's override, so a forwarded scroll is
            // not forwarded again and two strips linked to each other do not bounce it back and
            // forth; a positive gallery distance moves items left, hence the sign flip.
            super.onScroll(null, null, -pixels, 0);
        }
    }

    /**
     * Selects the item, then moves the strip by the given distance in pixels (positive to the
     * left), smoothly when animate is true.
     */
    public void setSelection(int position, int distance, boolean animate) {
        // This goes through the overridden setSelection, which clears _touched, so the change is
        // reported as programmatic.
        setSelection(position, animate);
        if (distance != 0) {
            // Negated into pixel terms: a distance of 30 moves the items 30 pixels left.
            scrollByPixel(-distance);
        }
    }

    private void notifySelection(int position) {
        if (position == _lastReported) {
            return;
        }
        _lastReported = position;
        // A copy is iterated so a listener can add another while being called.
        for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_listeners)) {
            // A change during layout that no touch started is a layout change; any other,
            // including one during layout after a touch, is a user change.
            if (_inLayout && !_touched) {
                listener.onItemSelectedChangeInLayout(position);
            } else {
                listener.onItemSelectedChange(position);
            }
        }
        if (_touched && !_waitForConfirmation) {
            fireValidated(position);
        }
    }

    private void fireValidated(int position) {
        // Nothing is validated while nothing is selected, e.g. a double tap on an empty strip.
        if (position == INVALID_POSITION) {
            return;
        }
        for (OnItemSelectedChangeListener listener : new ArrayList<OnItemSelectedChangeListener>(_listeners)) {
            listener.onItemValidated(position);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The finally clears the flag even if layout throws, so later selections are not taken for
        // layout ones.
        _inLayout = true;
        try {
            super.onLayout(changed, l, t, r, b);
        } finally {
            _inLayout = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Only the down event sets the flag; it stays set through the gesture and any fling
            // after it, until a programmatic selection clears it.
            _touched = true;
        }
        if (_doubleTapEnabled) {
            // The detector only watches the events; the gallery still gets and handles each one.
            _doubleTapDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setSelection(int position) {
        // Programmatic selections are never taken as user ones.
        _touched = false;
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        _touched = false;
        super.setSelection(position, animate);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only horizontal speed is scaled: 2000 px/s with a coefficient of 0.5 reaches the gallery
        // as 1000.
        return super.onFling(e1, e2, velocityX * _velocityCoef, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        for (GalleryAbsSpinner view : _dispatchScrollViews) {
            // Truncated to whole pixels and negated back by scrollByPixel: a 12.7 pixel scroll
            // moves linked strips by 12.
            view.scrollByPixel((int) -distanceX);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (!_autoScroll) {
            // Reports the tap without moving the strip.
            int position = pointToPosition((int) e.getX(), (int) e.getY());
            if (position != INVALID_POSITION) {
                performItemClick(getChildAt(position - getFirstVisiblePosition()), position, getItemIdAtPosition(position));
            }
            return true;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        AbsGalleryAnimation animation = animationOf(child);
        if (animation == null) {
            return super.getChildStaticTransformation(child, t);
        }
        // Centre of the content area: width 500 with paddings 20 and 40 gives 240, so a child
        // centred at 300 gets 60; negative values lie left of centre.
        float galleryCenter = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f + getPaddingLeft();
        float childCenter = child.getLeft() + child.getWidth() / 2f;
        animation.setDistanceFromCenter(childCenter - galleryCenter);
        animation.transform(t);
        // Only the matrix is applied, not the transformation's alpha.
        t.setTransformationType(Transformation.TYPE_MATRIX);
        return true;
    }

    private AbsGalleryAnimation animationOf(View child) {
        if (_animationClass == null) {
            return null;
        }
        // An instance is sized from the child and gallery sizes at that view's first draw and not
        // updated later.
        AbsGalleryAnimation animation = _animations.get(child);
        if (animation == null) {
            try {
                Constructor<? extends AbsGalleryAnimation> constructor = _animationClass.getConstructor(View.class);
                animation = constructor.newInstance(child);
                animation.initialize(child.getWidth(), child.getHeight(), getWidth(), getHeight());
                _animations.put(child, animation);
            } catch (ReflectiveOperationException e) {
                // A missing or non-public constructor taking a View, or one that throws, surfaces
                // as an unchecked exception while drawing.
                throw new IllegalStateException(_animationClass + " needs a public constructor taking the item view", e);
            }
        }
        return animation;
    }
}
