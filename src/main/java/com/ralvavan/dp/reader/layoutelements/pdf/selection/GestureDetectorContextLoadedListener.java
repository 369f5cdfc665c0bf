/*
 * Callback interface that receives a loaded display context together with a touch motion event.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

import android.view.MotionEvent;

public interface GestureDetectorContextLoadedListener extends ContextLoadedListener {
    void onContextLoaded(DisplayContext dc, MotionEvent event);
}
