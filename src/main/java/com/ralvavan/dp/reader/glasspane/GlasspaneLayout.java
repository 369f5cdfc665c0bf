package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that stacks its TOP and BOTTOM bars along the edges and gives the
 * remaining vertical space to its CONTENT children.
 */
public class GlasspaneLayout extends ViewGroup
{
    public static final boolean DEBUG = false;
    public interface InsetsListener
    {
        public void onApplyReaderInsets(Rect inset);
    }
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public enum Position
        {
            TOP,
            BOTTOM,
            CONTENT
        }

        /**
         * Params built from XML keep the default TOP position.
         */
        Position _position = Position.TOP;
        int  _shadowSize = 0;
        public LayoutParams (int width, int heigth, Position position)
        {
            super(width, heigth);
            _position = position;
        }

        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
        }
    }

    /**
     * Filled by onMeasure and read again by onLayout, so layout depends on measuring having run
     * first.
     */
    private final List<View>      _contentViewsReusable = new ArrayList<>();
    private final List<InsetsListener> _insetsListeners     = new ArrayList<>();
    protected final Rect _dispatchedRect    = new Rect();

    public GlasspaneLayout(Context ctx)
    {
        super(ctx);
    }

    /**
     * Call back once the glasspane layout is done.
     */
    protected void onBarsLayouted()
    {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int count = getChildCount();
        int parentWidth = getMeasuredWidth();
        int parentHeight = getMeasuredHeight();
        _contentViewsReusable.clear();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            if (child.getVisibility() == GONE)
                continue;
            // Children with no layout params, or marked CONTENT, share whatever height the bars
            // leave; they are measured after every bar has been measured.
            if (lp == null || lp._position == LayoutParams.Position.CONTENT)
            {
                _contentViewsReusable.add(child);
            }
            else
            {
                 measureChild(child,
                        MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.AT_MOST));
                 // A bar's height is capped at the space still left, and its shadow overlaps the
                 // next view, so only the height without the shadow is taken from the remaining
                 // space.
                 int childHeight = Math.min(child.getMeasuredHeight(), parentHeight) - lp._shadowSize;
                 parentHeight -= childHeight;
            }
        }
        // When the bars use up all the height, content children are not measured again and keep
        // their previous size.
        boolean hasChildInstantiated = _contentViewsReusable.size() > 0 && parentHeight > 0;
        if (hasChildInstantiated)
        {
            for(View content : _contentViewsReusable)
            {
                measureChild(content,
                        MeasureSpec.makeMeasureSpec(parentWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = getChildCount();
        int topY = getPaddingTop();
        int bottomY = b - t - getPaddingBottom();
        int vSpace = bottomY - topY;
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            LayoutParams lp = (LayoutParams)child.getLayoutParams();
            // This must repeat the measuring rule: the bar height without its shadow, capped at
            // the space still free, so layout matches the measured pass.
            int childHeight = Math.min(child.getMeasuredHeight(), vSpace) - lp._shadowSize;
            int childTop = 0, childBottom = 0;
            switch (lp._position)
            {
                case TOP:
                    childTop = topY;
                    childBottom = topY + childHeight;
                    topY += childHeight;
                    vSpace -= childHeight;
                    break;
                case BOTTOM:
                    childTop = bottomY - childHeight;
                    childBottom = bottomY;
                    bottomY -= childHeight;
                    vSpace -= childHeight;
                    break;
                case CONTENT:
                    // Content views are added to the list measuring filled, which is not cleared
                    // here, so a content child may be listed and laid out twice; both layouts give
                    // it the same bounds.
                    _contentViewsReusable.add(child);
                    break;
            }
            if (lp._position != LayoutParams.Position.CONTENT)
            {
                // The bar is drawn shadowSize pixels taller than the space it reserves, so its
                // shadow lies over the next view.
                child.layout(0, childTop, r - l, childBottom + lp._shadowSize);
            }
        }
        // Content is laid out only when some height is left between the top and bottom bars; if
        // none is left, it keeps its old bounds.
        boolean hasChildInstantiated = _contentViewsReusable.size() > 0 && topY < bottomY;
        if (hasChildInstantiated)
        {
            for(View content : _contentViewsReusable)
            {
                content.layout(0, topY, r - l, bottomY);
            }
        }
        // The insets sent to listeners are worked out from the final bar edges. Bars span the full
        // width, so the left and right insets are 0.
        dispatchApplyReaderInsets(0, topY, 0, (b - t) - bottomY);
        onBarsLayouted();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.Position.TOP);
    }

    /**
     * Add a bar in this layout.
     * @param myBar the bar view to add
     */
    void addConfiguredView(View myBar)
    {
        addView(myBar);
    }

    /**
     * Add inset listener to be notified of inset modification, see @InsetsListener
     * @param listener the listener to add
     */
    public void addInsetsListener(InsetsListener listener)
    {
        _insetsListeners.add(listener);
    }

    /**
     * Remove the corresponding inset listener.
     * @param listener the listener to remove
     */
    public void removeInsetsListener(InsetsListener listener)
    {
        _insetsListeners.remove(listener);
    }

    /**
     * Dispatch the insets to the registered listeners.
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     */
    protected void dispatchApplyReaderInsets(int l, int t, int r, int b)
    {
        // One Rect is reused for every dispatch, so a listener that wants to keep the values must
        // copy them.
        _dispatchedRect.set(l, t, r, b);
        for(InsetsListener listener: _insetsListeners)
        {
            listener.onApplyReaderInsets(_dispatchedRect);
        }
    }
}
