/*
 * Resolves a screen point to the layout element under it, and builds a display context that gives
 * a view's size and position. For PDF elements the context also carries the page index, file path
 * and name, and scale. The reader view and the activity are held weakly, so lookups that need them
 * return null once those objects are gone. getContextFor(View) reads only the view it is given.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.AbsLEPDF;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectionContextHelper implements ContextHelper {
    /**
     * Weak references do not keep the reader view or activity alive, so get() can return null
     * after they are collected.
     */
    private WeakReference<ReaderView> _readerViewRef;
    private WeakReference<AppCompatActivity> _readerActivity;

    public SelectionContextHelper(final ReaderView rv, AppCompatActivity activity) {
        _readerViewRef = new WeakReference<ReaderView>(rv);
        _readerActivity = new WeakReference<AppCompatActivity>(activity);
    }
    @Override
    public View getViewById(String id) {
        // Always returns null; no lookup by id is done.
        return null;
    }

    @Override
    public View getViewAt(Point pos) {
        ReaderView rv = _readerViewRef.get();
        if (rv != null) {
            rv.getCurrentLayoutContainer().getLayoutElements();
            List<LayoutElement<?>> les = rv.getCurrentLayoutContainer().getLayoutElements();
            // Walks the current container's elements in list order and returns the first whose
            // on-screen box contains the point, edges included, so when elements overlap the
            // earliest one in the list wins.
            for (LayoutElement element: les) {
                int[] location = new int[2];
                element.getLocationOnScreen(location);
                // Converts the screen point to element-local coordinates. Example: point (150,
                // 300) with the element at screen (100, 200) gives (50, 100), which hits if the
                // bounds are at least 50 wide and 100 tall.
                Point posInElement = new Point(pos.x - location[0], pos.y - location[1]);
                if (posInElement.x >= 0 && posInElement.x <= element.getBounds().size.width && posInElement.y >= 0 && posInElement.y <= element.getBounds().size.height) {
                    return element;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isViewPDFAt(Point pos) {
        View v = getViewAt(pos);
        return isViewPDF(v);
    }

    @Override
    public DisplayContext getContextFor(Point pos) {
        return getContextFor(getViewAt(pos));
    }

    private boolean isViewPDF(View v) {
        return (v != null && v instanceof AbsLEPDF);
    }

    @Override
    public DisplayContext getContextFor(View v) {
        DisplayContext context;
        // A null view, such as a point over no element, gives a null context.
        if (v == null) {
            context = null;
        }
        else if (isViewPDF(v)) {
            AbsLEPDF vPDF = (AbsLEPDF)v;
            // Only a PDF element whose description is an LEPDFDescription gets the page index,
            // file path, name and the parent scale on both axes. Other views get page index -1 and
            // false as the final argument.
            if (vPDF.getLayoutElementDescription() instanceof LEPDFDescription) {
                LEPDFDescription desc = (LEPDFDescription)vPDF.getLayoutElementDescription();
                context = new DisplayContext(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, desc.getPageIndex(), true);
                context.setPdfPath(desc.getFileSource().getAbsoluteFilePath());
                context.setPdfName(desc.getFileSource().getRelativePath());
                context.setScaleX((float)vPDF.getParentScale());
                context.setScaleY((float)vPDF.getParentScale());
            }
            else {
                context = new DisplayContext(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, -1, false);
            }
        }
        else {
            context = new DisplayContext(v.getWidth(), v.getHeight(), v.getLeft(), v.getTop(), 0, -1, false);
        }

        return context;
    }

    @Override
    public Context getApplicationContext() {
        ReaderView rv = _readerViewRef.get();
        // Returns null when the reader view has been collected.
        return rv == null ? null : rv.getContext().getApplicationContext();
    }

    @Override
    public AppCompatActivity getActivity() {
        return _readerActivity.get();
    }
}
