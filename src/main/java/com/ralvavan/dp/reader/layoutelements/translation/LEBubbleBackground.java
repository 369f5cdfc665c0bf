/*
 * Paints the background behind a translated bubble from its description. With a translation and a
 * polygon border, a child PolygonView fills that outline in the description's color while the
 * element stays transparent. With a translation but no usable polygon, the whole element takes the
 * color, and without a translation the polygon is cleared and the background is transparent.
 * onPreload and softRefresh post this rebuild to a handler, and onUnload clears the polygon path.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.layoutelements.LEBubbleBackgroundDescription;
import com.ralvavan.utils.SafeHandler;

import java.util.ArrayList;
import java.util.List;

public class LEBubbleBackground extends LayoutElement<LEBubbleBackgroundDescription> 
{
    private static final String LOG_TAG = "LEBubbleBackground";
    private static final int DEFAULT_BUBBLE_COLOR = Color.TRANSPARENT;
    
    private PolygonView _polygonView;
    /**
     * Rebuilds run later on this handler, not inside the lifecycle call that asks for them.
     */
    private Handler _initializeHandler = SafeHandler.getInstance().createHandler();
    
    public LEBubbleBackground(Context context)
    {
        super(context);
        initialize(context);
    }

    /**
     * ViewGroups skip drawing themselves by default, so setWillNotDraw(false) lets this element
     * draw. The polygon view is created here but becomes a child only when a polygon border is
     * built.
     */
    private void initialize(Context context)
    {
        setWillNotDraw(false);

        _polygonView = new PolygonView(context, this);
        Paint polygonPaint = new Paint();
        polygonPaint.setStyle(Paint.Style.FILL);
        // Stays transparent until buildBubbleBackground copies the description's color into this
        // paint.
        polygonPaint.setColor(DEFAULT_BUBBLE_COLOR);
        _polygonView.setPaint(polygonPaint);
        _polygonView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(DEFAULT_BUBBLE_COLOR);        
    }

    @Override
    public void onPreload() 
    {
        initializeFromDescription();
    }

    @Override
    public void onLoad() {}

    @Override
    public void onStart() {}

    @Override
    public void onPause() {}

    /**
     * Clears the polygon path but leaves the view attached and the background color set; the next
     * preload rebuilds both.
     */
    @Override
    public void onUnload() 
    {
        reset();
    }

    @Override
    public void onDestroy() {}

    @Override
    public void setFactorScale(double factorScale) 
    {
        super.setFactorScale(factorScale);
        _polygonView.factorScaleChange(factorScale);
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);
    }

    @Override
    public LayoutElementEventWellListener<?> getEventWellListener() 
    {
        return null;
    }

    @Override
    public void softRefresh()
    {
        initializeFromDescription();
    }

    /**
     * Each call posts its own rebuild, which reads the description as it stands when the rebuild
     * runs.
     */
    private void initializeFromDescription()
    {
        _initializeHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Without a translation the polygon and background color are cleared, so a stale
                // shape is not left from an earlier load.
                if (!buildBubbleBackground())
                {
                    reset();
                    setBackgroundColor(DEFAULT_BUBBLE_COLOR);
                }
                invalidate();
            }
        });
    }

    private void reset()
    {
        if(_polygonView != null)
        {
            _polygonView.reset();
        }
    }

    /**
     * Builds only for a description of kind "polygon", in any letter case, with a non-null border.
     * Its points are copied into this package's BorderPoint type and replace the old path. In
     * every other case the view is cleared and detached, and the method returns false.
     */
    private boolean buildPolygonBorder()
    {
        boolean built = false;

        if (getLayoutElementDescription() != null &&
                getLayoutElementDescription().getKind().equalsIgnoreCase("polygon") &&
                getLayoutElementDescription().getPolygonBorder() != null &&
                _polygonView != null)
        {
            _polygonView.reset();
            List<BorderPoint> pathPoints = new ArrayList<BorderPoint>();
            for(LEBubbleBackgroundDescription.BorderPoint point : getLayoutElementDescription().getPolygonBorder())
            {
                pathPoints.add(new BorderPoint(point.x, point.y));
            }
            _polygonView.setPathPoints(pathPoints);
            // A view can have only one parent, so the polygon view is added once and reused on
            // later rebuilds.
            if(_polygonView.getParent() == null)
            {
                addView(_polygonView);
            }
            built = true;
        }
        
        if(!built)
        {
            if(_polygonView != null)
            {
                _polygonView.reset();
            }
            removeView(_polygonView);
        }

        return built;
    }

    /**
     * Returns true whenever a translation exists, polygon or not. For example, a translated
     * description of kind "rect" returns true and fills the element with its color.
     */
    private boolean buildBubbleBackground()
    {
        boolean built = false;
        LEBubbleBackgroundDescription myLEDesc = getLayoutElementDescription();
        
        if (myLEDesc != null && myLEDesc.hasTranslation())
        {
            //With polygon the background is a Path and not a simple rectangle, so background transparent
            if (buildPolygonBorder())
            {
                setBackgroundColor(Color.TRANSPARENT);
                if(_polygonView.getPaint() != null)
                {
                    _polygonView.getPaint().setColor(myLEDesc.getBackgroundColor());
                }
            }
            else
            {
                setBackgroundColor(myLEDesc.getBackgroundColor());
            }
            built = true;
        }
        return built;
    }
}
