package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Helper interface allowing the cursors to retrieve the necessary info to understand the context they are.
 */
public interface ContextHelper {

    /**
     * Return a view matching the given id, or null if none.
     *
     * @param viewId - a view id.
     * @return A View or null.
     */
    View getViewById(String viewId);

    /**
     * Return the DisplayContext of the given view, or null if none.
     *
     * @param layout A view to be searched in.
     */
    DisplayContext getContextFor(View layout);


    /**
     * Retrieve the Context at the referent point. If there is no view in
     * the referent at the referent coordinates, or if this view doesn't own a DisplayContext,
     * return null. In the case of the view being a PDFViewpager, this is calculated in the view
     * if displayed at 1:1 scale.
     *
     * Convenience for {@see isViewPDFAt(coordinates)} + {@see getContextFor(viewAt(coordinates))}
     *
     * @param coordinates - a Point.
     * @return A DisplayContext or null.
     */
    DisplayContext getContextFor(Point coordinates);

    /**
     * Check if there is a PDFViewPager at referent point, and that it is currently displayed, in particular check
     * its zoom level.
     *
     * @param deviceCoordinates A point in the coordinates system of the view.
     * @return True if a PDF view is displayed at the given point. Returns false if the associated
     * PDFViewPager is zoomed.
     */
    boolean isViewPDFAt(Point deviceCoordinates);

    /**
     * Convenience for {@see view.getGlobalVisibleRect(point)}
     * @param localCoordinates A point in the coordinates system of the view.
     * @return A View or null
     */
    View getViewAt(Point localCoordinates);

    /**
     * @return The Android Context for operations that need it.
     */
    Context getApplicationContext();

    /**
     * Convenience, when the user expects Activity type.
     * @return The Context cast to an Activity, or null if it isn't of type Activity
     */
    AppCompatActivity getActivity();

}
