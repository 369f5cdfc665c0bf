/*
 * Draws a closed polygon over a layout element, with each vertex given as a fraction of the parent
 * element's bounds. setPathPoints stores the points and rebuilds the path, and factorScaleChange
 * rebuilds it from the parent's current size. draw paints the path with the Paint supplied through
 * setPaint and draws nothing until both exist. The path is built only while the parent has a
 * layout container parent.
 */
package com.ralvavan.dp.reader.layoutelements.translation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.NonNull;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

import java.util.List;

public class PolygonView extends View
{
    private static final String LOG_TAG = PolygonView.class.getSimpleName();

    private Paint _paint;
    private Path _path;
    /**
     * Relative points: x is multiplied by the parent's width and y by its height, so (0.5, 1.0) on
     * a 200 x 100 element becomes (100, 100).
     */
    private List<BorderPoint> _pathPoints;

    private LayoutElement<? extends LayoutElementDescription> _parentLayoutElement;

    public PolygonView(Context context, @NonNull LayoutElement<? extends LayoutElementDescription> parent)
    {
        super(context);
        this._parentLayoutElement = parent;
    }

    public Paint getPaint()
    {
        return this._paint;
    }

    public void setPaint(Paint paint)
    {
        this._paint = paint;
    }

    public void setPathPoints(List<BorderPoint> path)
    {
        this._pathPoints = path;
        this.updatePath();
    }

    @Override
    public void draw(Canvas canvas)
    {
        super.draw(canvas);

        if (this._paint != null && this._path != null)
        {
            canvas.drawPath(this._path, this._paint);
        }
    }

    /**
     * Rebuilds the path from the parent's current bounds.
     */
    public void factorScaleChange(double factorScale)
    {
        this.updatePath();
    }

    /**
     * One Path object is created on first use and reused; reset clears the previous contour.
     * Points that cannot be converted are skipped, and the first convertible point starts the
     * contour. Without a container parent the path stays empty and no redraw is requested.
     */
    private void updatePath()
    {
        if (this._path == null)
        {
            this._path = new Path();
        }

        this._path.reset(); // only needed when reusing this path for a new build

        if (this._pathPoints != null && this._parentLayoutElement != null && this._parentLayoutElement.getLayoutContainerParent() != null)
        {
            boolean first = true;

            for (BorderPoint borderPoint : _pathPoints)
            {
                BorderPoint absoluteBorderPoint = this.computeAbsolutePointFromRelativePoint(borderPoint);
                if (absoluteBorderPoint != null)
                {
                    if (first)
                    {
                        this._path.moveTo((float) absoluteBorderPoint.x, (float) absoluteBorderPoint.y);
                        first = false;
                    }
                    else
                    {
                        this._path.lineTo((float)absoluteBorderPoint.x, (float)absoluteBorderPoint.y);
                    }
                }
            }
            this._path.close(); // will close the line between last and first points if path is not already closed

            this.invalidate();
        }
    }

    /**
     * Returns null when the parent or its bounds are missing, which makes updatePath skip that
     * point.
     */
    private BorderPoint computeAbsolutePointFromRelativePoint(BorderPoint relativePoint)
    {
        BorderPoint absolutePoint = null;

        if (this._parentLayoutElement != null)
        {
            Constants.Rect leBounds = this._parentLayoutElement.getBounds();

            if (leBounds != null)
            {
                absolutePoint = new BorderPoint();
                absolutePoint.x = relativePoint.x * leBounds.size.width;
                absolutePoint.y = relativePoint.y * leBounds.size.height;
            }
        }

        return absolutePoint;
    }

    /**
     * The same Path and Paint objects are kept but cleared, so the caller must configure the paint
     * again and call setPathPoints before anything shows.
     */
    public void reset()
    {
        if (this._path != null)
        {
            this._path.reset();
        }

        if (this._paint != null)
        {
            this._paint.reset();
        }
    }
}
