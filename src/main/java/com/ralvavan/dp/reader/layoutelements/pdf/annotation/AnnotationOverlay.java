/*
 * An Android View registered as a CursorListener, whose cursor callbacks both do nothing.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.view.View;

import com.ralvavan.dp.reader.layoutelements.pdf.selection.CursorListener;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.DisplayContext;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SelectionManager;
import com.ralvavan.dp.reader.layoutelements.pdf.selection.SimpleCursorManager;

public class AnnotationOverlay extends View implements CursorListener
{
    /**
     * Only the context is passed to View; the display context, selection manager, user, issue,
     * path and metadata arguments are not stored.
     */
    public AnnotationOverlay(final Context aContext,
                             final DisplayContext aDisplayContext,
                             final SelectionManager aSelectionManager,
                             final String userId,
                             final String issueId,
                             final String path,
                             final String metadata)
    {
        super(aContext);
    }

    @Override
    public void onCursorSelected(final SimpleCursorManager simpleCursorManager)
    {

    }

    @Override
    public void onCursorLostFocus(final SimpleCursorManager simpleCursorManager)
    {

    }
}
