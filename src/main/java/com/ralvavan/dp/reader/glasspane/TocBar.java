/*
 * Shows the document's table of contents in a sliding TocView whose tree list is fed by
 * TocContentAdapter, with one adapter per nested level. initView builds the view and the adapter
 * once. When a leaf entry is tapped, TocView calls the TocBarImplementation built here, which
 * moves the reader to the entry's location and toggles the glasspane. While the glasspane is faded
 * out, the list's adapter is detached, and onFadeIn reattaches the saved one.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.treelist.BaseTreeAdapter;
import com.ralvavan.framework.utils.widgets.treelist.TreeGlueAdapter;

import java.util.List;

/**
 * Glasspane bar showing the document's table of contents.
 * Its actual implementation resides in a TocView.
 */
public class TocBar extends Glasspane.GlasspaneBar {

    /**
     * Created by initView; onFadeOut and onFadeIn check it for null, while the other methods
     * assume it exists.
     */
    protected TocView _view;

    /**
     * The list's wrapping adapter, kept so that onFadeIn can restore it after onFadeOut has
     * cleared it.
     */
    protected TreeGlueAdapter _adapter;

    /**
     * Builds the callback TocView uses for leaf entries: a non-null location makes the reader go
     * there with the flag true and then toggles the glasspane's visibility, and a null location is
     * ignored.
     */
    private TocBarImplementation buildImpl(final Context context, final String issueId, final AVEDocument document, final ReaderView readerView) {
        return new TocBarImplementation() {
            @Override
            public void goToLocation(ReaderLocation location) {
                if (location != null) {
                    readerView.goToLocation(location, true);
                    TocBar.this._associatedGlasspane.toggleVisibilityWithAnimation();
                }
            }
        };
    }

    public TocBar(Glasspane frame) {
        // Passes 3 as the feature code and 0 as the group code.
        super(frame, 3, 0);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, String issueId, @NonNull AVEDocument document, List<Reader> readerList, @NonNull ReaderView readerView) {
        if (_view == null) {
            _view = new TocView(context, buildImpl(context, issueId, document, readerView));
            // The top-level adapter receives the root's children, so the root entry itself is not
            // listed.
            _view._listView.setTreeAdapter(new TocContentAdapter(context, _view, document.getTocContent().getChildren()));
            // setTreeAdapter leaves the list with a TreeGlueAdapter, which is read back and cast
            // for later reattachment.
            _adapter = (TreeGlueAdapter) _view._listView.getAdapter();

            _view.setLayoutParams(new GlasspaneLayout.LayoutParams(GlasspaneLayout.LayoutParams.MATCH_PARENT, 42, GlasspaneLayout.LayoutParams.Position.CONTENT));
            // The panel content is at least 320 dp wide, converted to pixels.
            _view.setContentViewMinimumWidth(Pixels.convertDipsToPixels(320));
        }

        return _view;
    }

    @NonNull
    @Override
    public View getView() {
        return _view;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // Hides the panel and detaches the adapter while faded out; onFadeIn restores it.
        if (_view != null) {
            _view.setState(false);
            _view._listView.setAdapter(null);
        }
    }

    @Override
    public void onFadeIn(boolean animated) {
        if (_view != null) {
            _view._listView.setAdapter(_adapter);
        }
    }

    @Override
    public void setFeatureState(boolean isShown, boolean animated, Object extra) {
        super.setFeatureState(isShown, animated, extra);
        // Applies the shown flag directly, with no content check.
        _view.setState(isShown, animated);
    }

    @Override
    public boolean getBarState() {
        return _view.isShown();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {

    }


    /**
     * Callback through which TocView passes the location of a tapped leaf entry back to the bar.
     */
    public interface TocBarImplementation {
        void goToLocation(ReaderLocation location);
    }

    /**
     * Tree adapter over TocContent entries; for an expandable row it creates a child adapter of
     * the same type over that entry's children, using the padding the tree list supplies.
     */
    public static class TocContentAdapter extends BaseTreeAdapter<TocContent> {

        protected Context _ctx;
        protected TocView _parent;

        /**
         * leftpadding goes to BaseTreeAdapter; the public constructor uses 0 for the top level.
         */
        TocContentAdapter(Context ctx, TocView parent, List<TocContent> list, int leftpadding) {
            super(ctx, list, leftpadding);
            _ctx = ctx;
            _parent = parent;
        }

        public TocContentAdapter(Context ctx, TocView parent, List<TocContent> list) {
            this(ctx, parent, list, 0);
        }

        @Override
        public BaseTreeAdapter<TocContent> abstractGetChildAdapter(int position, int padding) {
            // The child adapter shares the context and parent view, so nested rows use the same
            // TocEntryView rows and colors.
            return new TocContentAdapter(_ctx, _parent, _boundItems.get(position).getChildren(), padding);
        }

        @Override
        public View abstractGetView(int absolutePosition, int adapterPosition, View reusedView, ViewGroup parent) {
            // New rows are created as inner TocEntryView instances of the parent view, so they can
            // read its list and colors; recycled rows are simply rebound.
            if (reusedView == null) {
                reusedView = _parent.new TocEntryView(_ctx);
            }

            ((TocView.TocEntryView) reusedView).reuse(_boundItems.get(adapterPosition), absolutePosition);

            return reusedView;
        }
    }
}
