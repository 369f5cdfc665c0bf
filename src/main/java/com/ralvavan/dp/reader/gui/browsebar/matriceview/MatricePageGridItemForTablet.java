/*
 * Grid item variant that enlarges the page label to 16sp after the base constructor has built the
 * views.
 */
package com.ralvavan.dp.reader.gui.browsebar.matriceview;

import android.content.Context;

public class MatricePageGridItemForTablet extends MatricePageGridItem
{

    public MatricePageGridItemForTablet(Context context)
    {
        super(context);
        optimizedUIForTablet();
    }

    private void optimizedUIForTablet()
    {
        _numPagesTextView.setTextSize(16);
    }

}
