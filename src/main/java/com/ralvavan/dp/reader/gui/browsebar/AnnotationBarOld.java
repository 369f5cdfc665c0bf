/*
 * Old-style annotation panel that builds an OldAnnotationBar.AnnotationBarImpl, binds it to itself
 * and sends chosen annotations to the browse bar listener without a thumbnail. It also lets
 * outside code watch every touch that passes through it before child views get it.
 */
package com.ralvavan.dp.reader.gui.browsebar;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.glasspane.OldAnnotationBar;
import com.ralvavan.dp.reader.glasspane.OldAnnotationView;
import com.ralvavan.dp.reader.glasspane.TocBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.view.AQViewUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public class AnnotationBarOld
        extends OldAnnotationView {
    protected TocBar.TocContentAdapter _adapter;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Every listener sees each event, its return value is ignored, and the base class alone
        // decides whether to intercept.
        for (View.OnTouchListener onTouchListener : _onTouchListeners) {
            onTouchListener.onTouch(this, event);
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Copy-on-write lets listeners be added while an event is being dispatched. Null listeners are
     * skipped, but duplicates are kept and called twice.
     */
    protected CopyOnWriteArrayList<View.OnTouchListener> _onTouchListeners = new CopyOnWriteArrayList<View.OnTouchListener>();

    public void addOnInterceptTouchListener(View.OnTouchListener onTouchListener) {
        if (onTouchListener != null) {
            _onTouchListeners.add(onTouchListener);
        }
    }

    public AnnotationBarOld(Context ctx, AVEDocument doc,
            final BrowseBar.BrowseBarListener browseBarListener) {
        super(ctx);

        OldAnnotationBar.AnnotationBarImpl annotationBarImpl = new OldAnnotationBar.AnnotationBarImpl(ctx, doc, Color.WHITE, AQViewUtils.getColor(ctx, android.R.color.holo_blue_light)) {
            @Override
            public void onGoToLocation(ReaderLocation loc) {
                browseBarListener.goToLocation(loc, false);
            }
        };

        setAnnotationImpl(annotationBarImpl);

        annotationBarImpl.bindView(this);

        // 0xCC000000 is black at alpha 0xCC, about 80% opaque.
        _contentView.setBackgroundColor(0xCC000000);

        // The second value passed is resolved from its resource id, as in the constructor
        // call above.
        setColors(Color.WHITE, AQViewUtils.getColor(ctx, android.R.color.holo_blue_light));
    }
}
