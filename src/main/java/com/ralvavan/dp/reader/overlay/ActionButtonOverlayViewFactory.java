/*
 * Builds the overlay content that holds the reader's action buttons, choosing one of two layouts
 * depending on the open document. When the document carries a bookmark description, a single
 * toggle button built from that description is wrapped in a full-size RelativeLayout and driven by
 * a bookmark presenter. Otherwise an inflated action-buttons layout is driven by a presenter that
 * is registered on the event bus. onCreateView must run first, since onReaderFinish and
 * onApplyTheme act on the presenter and view it stores.
 */
package com.ralvavan.dp.reader.overlay;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.gui.quickaction.BookmarkActionButtonPresenter;
import com.ralvavan.dp.reader.gui.quickaction.IActionButtonsView;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonFactory;
import com.ralvavan.dp.reader.gui.quickaction.QuickActionButtonView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.square.BusProvider;

public class ActionButtonOverlayViewFactory implements OverlayView.OverlayController {

    ActionButtonsPresenter _actionButtonsPresenter;

    BookmarkActionButtonPresenter _bookmarkActionButtonPresenter;

    View _contents = null;

    @Override
    @NonNull
    public View onCreateView(AVEReaderContext ctx, ViewGroup root) {
        // The cast assumes the reader context is the ReaderActivity, which gives access to the
        // reader view and its document.
        ReaderActivity activity = (ReaderActivity) ctx;
        final ReaderView readerView = activity.getReaderView();
        AVEDocument doc = readerView.getAveDocument();
        // Only one of the two presenter fields is set on each call, and onReaderFinish relies on
        // that when deciding what to unregister from the bus.
        if (doc.getBookmarkDescription() != null) {
            RelativeLayout actionButtonView = new RelativeLayout(ctx);

            final QuickActionButtonView toggleButton = QuickActionButtonFactory.create(ctx, doc.getBookmarkDescription().getQuickActionButtonDescription());

            actionButtonView.addView(toggleButton);
            _bookmarkActionButtonPresenter = new BookmarkActionButtonPresenter(ctx, doc.getAnnotationsManager(), readerView, toggleButton);


            FrameLayout.LayoutParams buttonViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            actionButtonView.setLayoutParams(buttonViewLayoutParams);
            // Any touch on the full-size container shows the toggle button again; returning false
            // leaves the event unconsumed, so it carries on through normal dispatch.
            actionButtonView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    toggleButton.show();
                    return false;
                }
            });
            _contents = actionButtonView;
        }
        else {
            _contents = LayoutInflater.from(ctx).inflate(R.layout.afdpreader_layout_action_buttons, root, false);
            // The root of the inflated layout must implement IActionButtonsView for this cast to
            // succeed.
            _actionButtonsPresenter = new ActionButtonsPresenter(ctx, doc.getAnnotationsManager(), readerView, (IActionButtonsView) _contents);
            // Registering lets the presenter receive bus events; onReaderFinish undoes it.
            BusProvider.getInstance().register(_actionButtonsPresenter);
        }
        return _contents;
    }

    @Override
    public void onReaderFinish() {
        // Only the bus-registered presenter needs unregistering; the bookmark presenter was never
        // registered and is simply dropped.
        if (_actionButtonsPresenter != null) {
            BusProvider.getInstance().unregister(_actionButtonsPresenter);
            _actionButtonsPresenter.clearListeners();
        }
        _bookmarkActionButtonPresenter = null;
        _actionButtonsPresenter = null;
        // With the view cleared, a later onApplyTheme does nothing, because a null reference fails
        // the instanceof check.
        _contents = null;
    }

    /**
     * Insets are not applied to either layout.
     */
    @Override
    public void onApplyReaderInsets(Rect insets) {

    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // the bookmark layout is a plain RelativeLayout without theming support
        if (_contents instanceof IActionButtonsView) {
            ((IActionButtonsView) _contents).applyReaderTheme(theme);
        }
    }
}
