package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.pdf.annotation.PDFTextAnnotation;

import java.security.InvalidParameterException;

/**
 * A cursor manager implements all basic cursors behaviours
 *
 */
public class SimpleCursorManager implements View.OnTouchListener, CursorManager {
    /**
     * Id for the backward cursor
     *
     */
    private static final int BACWARD_CURSOR_ID = 1;
    /**
     * ID of the forward cursor
     *
     */
    private static final int FORWARD_CURSOR_ID = 2;
    /**
     * Current expanding direction
     *
     */
    private PDFTextSelector.SelectionDirection _currentDirection = PDFTextSelector.SelectionDirection.FORWARD;
    /**
     * cursor listener for touch events
     *
     */
    private CursorListener _cursorListener;
    /**
     * The two managed cursors
     *
     */
    private SelectionCursor[] _cursors;
    /**
     * Fade out of the cursors
     *
     */
    private boolean _fadeOut;
    /**
     * whether the selection is currently being expanded
     *
     */
    private boolean _expanding;
    /**
     * absolute start and end indexes of the managed excerpt
     *
     */
    private int[] indexes;
    private boolean _managed;

    private boolean activated;

    /**
     * Element used as a cursor
     *
     */
    public static class SelectionCursor extends FrameLayout {
        /**
         * Handle (the visible part)
         *
         */
        private View _handle;
        /**
         * The size ratio of the handle compared to the whole cursor
         *
         */
        private float _handleRatio;
        /**
         * The ratios of the cursor size used to place it around the reference point
         *
         */
        private float _surfaceXMarginRatio;
        private float _surfaceYMarginRatio;
        /**
         * The place of the cursor compared to the text rect
         *
         */
        private Point _reference;
        /**
         * the maximum size of the cursor (pixels)
         *
         */
        private int _max;
        /**
         * the minimum size of the cursor (pixels)
         *
         */
        private int _min;
        /**
         * The scale that corresponds to the current page scale
         *
         */
        private float _scale = 0;
        /**
         * the current size of the cursor (pixels), this is a square
         *
         */
        private int _size;
        /**
         * the normal size (without scale)
         *
         */
        private int _naturalSize;
        private int _cursorGravity;

        /**
         * New cursor
         *
         * @param context linked context
         */
        public SelectionCursor(Context context, int min, int max, int wanted, int naturalSize) {
            super(context);
            this._max = max;
            this._min = min;
            this._size = wanted;
            this._naturalSize = naturalSize;
            // The wanted size is clamped to [min, max]; the assignment above is overwritten here.
            this._size = getWanted(this._min, this._max, wanted);
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(this._size, this._size);
            this.setLayoutParams(ll);
        }

        /**
         * resize surface to fit with the current cursor size
         *
         */
        public void resizeSurface() {
            FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(this._size, this._size);
            this.setLayoutParams(ll);
            final View cursor = this;
            this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass so later layouts do not
                    // keep resizing the handle and resetting the margins.
                    removeOnGlobalLayoutListener(cursor, this);
                    // Runs after layout because resizeHandle and setMargin read getWidth and
                    // getHeight, which are only valid once the new size has been applied.
                    resizeHandle();
                    setMargin();
                }
            });
        }

        /**
         * Place this Cursor to the given reference
         *
         * @param ref the referenced point (from the ltr point of view).
         */
        public void setReference(Point ref) {
            this._reference = ref;
        }

        /**
         * Set margin using the current reference
         *
         */
        private void setMargin() {
            FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) this.getLayoutParams();
            // The reference point is shifted by a fraction of the measured size, so the cursor
            // surface straddles the point instead of starting at it. For example, a 100 px cursor
            // with an X ratio of 0.5 and a reference x of 300 gets a left margin of 250.
            lp2.setMargins(this._reference.x - ((int) (this.getWidth() * _surfaceXMarginRatio)),
                    this._reference.y - ((int) (this.getHeight() * _surfaceYMarginRatio)), 0, 0);
            this.setLayoutParams(lp2);
        }

        /**
         * Change the scale
         *
         * @param scale
         */
        public void setScale(float scale) {
            // Only a changed scale triggers a resize, so repeated calls with the same scale skip
            // the layout round trip.
            if (this._scale != scale) {
                // The scaled size is clamped to [min, max], and the stored scale is recomputed to
                // match the clamp. For example, with a natural size of 40, a min of 48 and a scale
                // of 1.0, the size becomes 48 and the scale becomes 1.2, so a repeated call with
                // 1.0 still differs and resizes again.
                if (this._naturalSize * scale < this._min) {
                    this._size = this._min;
                    this._scale = (float) this._min / (float) this._naturalSize;
                    this.resizeSurface();
                } else if (this._naturalSize * scale > this._max) {
                    this._size = this._max;
                    this._scale = (float) this._max / (float) this._naturalSize;
                    this.resizeSurface();
                } else {
                    this._scale = scale;
                    this._size = (int) (this._naturalSize * this._scale);
                    this.resizeSurface();
                }
            }
        }

        /**
         * Setup the cursor part
         *
         * @param handleRessourceId the resource representing the handle
         * @param handleRatio       the ratio of the handle compared to the global size
         * @param cursorGravity     the cursor gravity
         */
        public SelectionCursor cursor(int handleRessourceId, float handleRatio, int cursorGravity) {
            this._cursorGravity = cursorGravity;
            ImageView cursor = new ImageView(this.getContext());
            cursor.setImageDrawable(cursor.getResources().getDrawable(handleRessourceId));
            this._handle = cursor;
            this._handleRatio = handleRatio;

            // The handle must be created and sized before it is added, because addView uses the
            // layout params already set on it.
            this.resizeHandle();
            this.addView(this._handle);

            return this;
        }

        /**
         * Resize the handle according to the current resources
         *
         */
        public void resizeHandle() {
            // Width and height come from the current layout, so before the first layout pass they
            // are 0 and the handle gets a 0 by 0 size until resizeSurface runs.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (this.getWidth
                    () * this._handleRatio), (int)(this.getHeight() * this._handleRatio), this._cursorGravity);
            this._handle.setLayoutParams(lp);
        }

        /**
         * Place the handle inside the surface
         *
         * @param surfaceXMarginRatio the ratio of the width used to compute left (or right) margin
         * @param surfaceYMarginRatio
         */
        public SelectionCursor positionSurface(float surfaceXMarginRatio, float
                surfaceYMarginRatio) {
            this._surfaceXMarginRatio = surfaceXMarginRatio;
            this._surfaceYMarginRatio = surfaceYMarginRatio;
            return this;
        }

        /**
         * Clamps wanted to [min, max]. A value equal to min returns min, and a value at or above
         * max returns max; if min exceeds max, any wanted above min yields max.
         */
        private int getWanted(int min, int max, int wanted) {
            if (wanted > min) {
                if (wanted >= max) {
                    return max;
                } else {
                    return wanted;
                }
            } else {
                return min;
            }
        }
    }

    /**
     * Where the cursor will be placed
     *
     */
    public static enum CursorPosition {BOTTOM_LEFT, BOTTOM_RIGHT}

    /**
     * Information for the cursor
     *
     */
    public static class CursorInfo {
        /**
         * Reference point where the cursor is placed
         *
         */
        Point _reference;
        /**
         * the ratio of the handle compared to the surface width
         *
         */
        float _ratioWidth;
        /**
         * the ration of the handle compared to the surface height
         *
         */
        float _ratioHeigh;

        public CursorInfo(Point reference, float ratioWidth, float ratioHeigh) {
            this._reference = reference;
            this._ratioWidth = ratioWidth;
            this._ratioHeigh = ratioHeigh;
        }

        public Point getReference() {
            return _reference;
        }

        public void setReference(Point reference) {
            this._reference = reference;
        }

        public float getRatioWidth() {
            return _ratioWidth;
        }

        public void setRatioWidth(float ratio) {
            this._ratioWidth = ratio;
        }

        public float getRatioHeigh() {
            return _ratioHeigh;
        }

        public void setRatioHeigh(float ratioHeigh) {
            this._ratioHeigh = ratioHeigh;
        }
    }

    /**
     * Basic cursor construct with default values adapted to use only a basic picture. Handle
     * proportion is then included inside the cursor
     *
     * @param context               linked context
     * @param min                   the minimum acceptable size of the whole cursor
     * @param max                   the maximum acceptable size of the cursor (normally it shouldn't greater than the width/height)
     * @param wanted                the wanted size for the cursor (pixel)
     * @param cursorsResourceId     the picture that should be put on the cursor
     * @param ratio                 the size ratio of the picture compared to the whole cursor
     * @param position              the position of the cursor (see CursorPosition documentation)
     * @return the generic cursor view (without any manager)
     */
    public static View getBasicCursorView(Context context, int min, int max, int wanted, int cursorsResourceId,
                                          float ratio, CursorPosition position) {
        // The container is a square of the clamped size, and the picture takes ratio times that
        // size in a bottom corner.
        int wanted1 = getWanted(min, max, wanted);
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(wanted1, wanted1);
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(ll);
        container.setBackgroundColor(Color.RED);
        ImageView cursor = new ImageView(context);
        cursor.setImageDrawable(context.getResources().getDrawable(cursorsResourceId));
        return position(container, cursor, wanted1, ratio, position);

    }

    /**
     * Place the inner cursor on the cursor container
     *
     * @param cursorContainer
     * @param cursor
     * @param wanted
     * @param margin
     * @param position
     * @return
     */
    private static View position(FrameLayout cursorContainer, ImageView cursor, int wanted, float margin, CursorPosition
            position) {
        int i;
        if (position == CursorPosition.BOTTOM_RIGHT) {
            i = Gravity.BOTTOM | Gravity.RIGHT;
        } else {
            i = Gravity.BOTTOM | Gravity.LEFT;
        }
        // Ratio 0.5 with a 120 px container gives a 60 px square picture anchored at the bottom
        // left or bottom right.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (wanted * margin), (int) (wanted * margin),
                i);

        cursor.setLayoutParams(lp);
        cursorContainer.addView(cursor);
        return cursorContainer;
    }

    /**
     * Clamp the wanted size between the minimum and the maximum size
     */
    private static int getWanted(int min, int max, int wanted) {
        if (wanted > min) {
            if (wanted >= max) {
                return max;
            } else {
                return wanted;
            }
        } else {
            return min;
        }
    }

    /**
     * Constructor that uses the entire default design of the cursor
     *
     * @param cursorListener the cursor listener to listen to touch events
     * @param cursors        the default cursor
     */
    public SimpleCursorManager(SelectionCursor[] cursors, CursorListener cursorListener) {
        _cursorListener = cursorListener;
        _cursors = cursors;
        _fadeOut = false;
        activated = true;
    }

    /**
     * Manage the cursors for the given excerpt
     *
     * @param excerpt excerpt managed
     */
    public void manage(TextExcerpt excerpt) {
        // Resetting these flags makes a new excerpt start with no drag in progress. The caller in
        // showCarets sets _managed to true after this returns.
        _expanding = false;
        _managed = false;
        // Throws before anything touches the array, so a null array or one without exactly two
        // cursors fails here rather than with an index error.
        assertValid();
        changeIndex(excerpt);
        bindCursors();
    }

    /**
     * Bind default cursor ids
     */
    private void bindCursors() {
        // Touch handling tells the cursors apart only by these ids, so index 0 must be the
        // backward cursor and index 1 the forward cursor.
        _cursors[0].setId(BACWARD_CURSOR_ID);
        _cursors[1].setId(FORWARD_CURSOR_ID);
        _cursors[0].setOnTouchListener(this);
        _cursors[1].setOnTouchListener(this);
    }

    /**
     * Ensure the presence of two cursor
     */
    private void assertValid() {
        if (_cursors == null || _cursors.length != 2) {
            throw new InvalidParameterException("Manager need two cursors");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While deactivated, touches are ignored but never consumed.
        if (activated) {
            // Any ACTION_UP ends the selection and notifies the listener, even if no drag was
            // started.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // stop selection on ACTION_UP
                stopSelection();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // move cursor : start selection
                if (v.getId() == BACWARD_CURSOR_ID && !_expanding) {
                    // and change direction if need
                    _currentDirection = PDFTextSelector.SelectionDirection.BACKWARD;
                    _expanding = true;
                    _cursorListener.onCursorSelected(this);
                } else if (v.getId() == FORWARD_CURSOR_ID && !_expanding) {
                    // and change direction if need
                    _currentDirection = PDFTextSelector.SelectionDirection.FORWARD;
                    _expanding = true;
                    _cursorListener.onCursorSelected(this);
                }
            }
        }
        // Returning false leaves the event unconsumed, so views below still receive it.
        return false;
    }

    public void setFadeOut(boolean fadeOut) {
        _fadeOut = fadeOut;
    }

    /**
     * Change the index to be relative to the given excerpt
     *
     * @param excerpt
     */
    public void changeIndex(TextExcerpt excerpt) {
        indexes = new int[]{
                excerpt.getAbsoluteStartIndex(),
                excerpt.getAbsoluteEndIndex()
        };
    }

    /**
     * Stop selection, from the cursor point of view
     */
    public void stopSelection() {
        _expanding = false;
        _cursorListener.onCursorLostFocus(this);
    }

    /**
     * Expanding state
     *
     * @return is expanding or not
     */
    public boolean isExpanding() {
        return _expanding;
    }

    /**
     * Get current expanding direction
     *
     * @return the current direction
     */
    public PDFTextSelector.SelectionDirection getExpandingDirection() {
        return _currentDirection;
    }

    @Override
    public PDFTextSelector.SelectionDirection getDirection() {
        return getExpandingDirection();
    }

    @Override
    public void setCursorListener(CursorListener listener) {
        this._cursorListener = listener;
    }

    @Override
    public View[] showCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper helper, DisplayContext dc) {
        RectF r = getFirstRect(annotation);
        // A null annotation or one with no rects shows nothing and returns null.
        if (r == null) {
            return null;
        } else {
            // The backward cursor is anchored at the bottom left of the first enclosing rect, and
            // the forward cursor at the bottom right of the last one.
            _cursors[0].setReference(new Point((int) r.left, (int) r.bottom));
            _cursors[0].setScale(dc.getScaleX());
            // Margins are applied now using the current size; resizeSurface reapplies them after
            // layout if the scale changed the size.
            _cursors[0].setMargin();
            if (_cursors[0].getParent() == null) {
                parent.addView(_cursors[0]);
            }
            r = getLastRect(annotation);
            // If the first rect exists the last one does too, since both read the same array, so
            // this branch only guards a changed result between the two reads.
            if (r == null) {
                return _cursors;
            } else {
                _cursors[1].setReference(new Point((int) r.right, (int) r.bottom));
                _cursors[1].setScale(dc.getScaleX());

                if (_cursors[1].getParent() == null) {
                    parent.addView(_cursors[1]);
                }
                // The excerpt is bound once; later calls only refresh the absolute indexes and
                // keep the current drag state.
                if (!_managed) {
                    manage(annotation.getExcerpt());
                    _managed = true;
                } else {
                    changeIndex(annotation.getExcerpt());
                }
                _cursors[1].setMargin();
                // A running fade-out is dropped without being ended (clearAnimation would end it),
                // so its end listener does not hide the cursors shown here.
                _cursors[0].setAnimation(null);
                _cursors[1].setAnimation(null);
                _cursors[0].setVisibility(View.VISIBLE);
                _cursors[1].setVisibility(View.VISIBLE);
                // Both cursors are raised above sibling views added since the previous call, so
                // they stay touchable.
                _cursors[0].bringToFront();
                _cursors[1].bringToFront();
                return _cursors;
            }
        }

    }

    /**
     * shortcut to get to first rect (left)
     *
     * @param annotation
     */
    private RectF getFirstRect(PDFTextAnnotation annotation) {
        RectF[] rs = getRectFs(annotation);
        if (rs != null && rs.length > 0) {
            return rs[0];
        } else {
            return null;
        }
    }

    private RectF[] getRectFs(PDFTextAnnotation annotation) {
        return annotation == null ? null : annotation.getEnclosingRects();
    }

    private RectF getLastRect(PDFTextAnnotation annotation) {
        RectF[] rs = getRectFs(annotation);
        if (rs != null && rs.length > 0) {
            return rs[rs.length - 1];
        } else {
            return null;
        }
    }

    @Override
    public void hideCarets(PDFTextAnnotation annotation, ViewGroup parent, PDFTextHelper helper) {
        for (int i = 0; i < _cursors.length; i++) {
            // With fade out enabled, views become GONE only when the 300 ms animation ends, so
            // they stay touchable until then.
            if (_fadeOut) {
                fadeOut(_cursors[i]);
            } else {
                _cursors[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void desactivate() {
        this.activated = false;
    }

    public void activate() {
        this.activated = true;
    }

    /**
     * fade out helper for a given view
     *
     * @param cursor view that should be transparent
     */
    private void fadeOut(final View cursor) {
        Animation animation = AnimationUtils.loadAnimation(cursor.getContext(),
                android.R.anim.fade_out);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // nothing to do
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                cursor.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing to do
            }
        });
        cursor.startAnimation(animation);
    }

    /**
     * Fade in view
     *
     * @param cursor the cursor that should appear
     */
    private void fadeIn(View cursor) {

        Animation animation = AnimationUtils.loadAnimation(cursor.getContext(),
                android.R.anim.fade_in);
        animation.setDuration(300);
        cursor.startAnimation(animation);
    }

    /**
     * Compatibility helper to remove a global layout listener
     * @param v view
     * @param listener listener to be removed
     */
    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v,
                                                    ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeGlobalOnLayoutListener is the only variant before API 16; the newer name is used
        // from 16 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
