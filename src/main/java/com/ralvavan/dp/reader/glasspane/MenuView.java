/*
 * Builds a menu bar as a RelativeLayout: a quit icon and label on the left, and clipping, bookmark
 * and table-of-contents buttons on the right. Every button forwards its click to the
 * MenuBar.MenuBarImplementation given at construction. The bookmark button toggles an ArrowPopup
 * that holds a row for bookmarking the current page and a list of the document's bookmarks, taken
 * from the implementation's adapter. Callers push the current article and page through update(int,
 * int), which refreshes the button icon and the popup; the popup's scroll target depends on those
 * stored values. Images arrive through BitmapWrapperListener callbacks, which set them on their
 * views.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

/**
 * Menu view.
 * 
 * @deprecated
 * 
 */
@SuppressLint("ViewConstructor")
@Deprecated
public class MenuView extends RelativeLayout
{
    /**
     * Whether the popup needs a layout pass.
     */
    protected boolean _popupNeedLayout = false;
    /**
     * Anchor for the bookmarks popup; fixPopup and onConfigurationChanged position the popup
     * against this button.
     */
    protected BookmarkButton _bookmarkButton;
    /**
     * Created once in buildUI and reused; the bookmark button shows or dismisses it, and fadeOut
     * dismisses it.
     */
    protected BookmarksPopup _bookmarkPopup;

    /**
     * Current page.
     */
    protected int _currentPage = -1;

    /**
     * Current article.
     */
    protected int _currentArticle = -1;

    /**
     * The reader we shall listen to;
     */
    protected MenuBar.MenuBarImplementation _implementation;

    /**
     * Height of a bookmark row.
     */
    protected int _bookmarkItemsHeight;

    /**
     * _implementation and _bookmarkItemsHeight must be set before buildUI runs, because the
     * BookmarksPopup constructor reads the implementation's bookmark adapter and the row height.
     * The row height is 64 dips converted to pixels.
     */
    public MenuView(Context context, MenuBar.MenuBarImplementation implementation)
    {
        super(context);
        _implementation = implementation;
        _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
        buildUI();
    }

    /**
     * Called by the constructor to build the user interface.
     */
    @SuppressLint("DefaultLocale")
    protected void buildUI()
    {

        // One listener is shared so that tapping either the home icon or the label quits the
        // reader.
        final OnClickListener quitListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _implementation.quitReader();
            }

        };

        // Quit
        MenuButton quit = new MenuButton(getContext(), R.drawable.afdpreader_home);
        quit.setId(R.id.afdpreader_menubar_quit);
        ((LayoutParams)quit.getLayoutParams()).addRule(ALIGN_PARENT_LEFT);
        // Raises the left padding to 16 raw pixels, in place of the 8 set by the MenuButton
        // constructor, and keeps the other three sides.
        quit.setPadding(16, quit.getPaddingTop(), quit.getPaddingRight(), quit.getPaddingBottom());
        quit.setOnClickListener(quitListener);

        // Back to kiosk label
        final TextView quitHelp = new TextView(getContext());
        quitHelp.setId(R.id.afdpreader_menubar_quit_help);
        quitHelp.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ((LayoutParams)quitHelp.getLayoutParams()).addRule(CENTER_VERTICAL);
        ((LayoutParams)quitHelp.getLayoutParams()).addRule(RIGHT_OF, quit.getId());
        // The label text is upper-cased with the default locale, which is why the method
        // suppresses the DefaultLocale lint warning.
        quitHelp.setText(getContext().getString(R.string.afdpreader_back_to_kiosk).toUpperCase());
        quitHelp.setPadding(0, 16, 0, 16);
        quitHelp.setTextColor(Color.WHITE);
        quitHelp.setTypeface(null, Typeface.BOLD);
        quitHelp.setOnClickListener(quitListener);

        // Quit help touch listener to darken / lighten on pressed
        quitHelp.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only down and up change the colour. Returning false leaves the event unconsumed,
                // so the shared click listener still fires.
                switch (event.getActionMasked())
                {
                    case MotionEvent.ACTION_DOWN:
                        quitHelp.setTextColor(0x99999999);
                        break;
                    case MotionEvent.ACTION_UP:
                        quitHelp.setTextColor(Color.WHITE);
                        break;
                }
                return false;
            }
        });

        // Clipping tool button
        MenuButton clip = new MenuButton(getContext(), R.drawable.afdpreader_clipping);
        clip.setId(R.id.afdpreader_menubar_clip);
        ((LayoutParams)clip.getLayoutParams()).addRule(ALIGN_PARENT_RIGHT);
        // Mirrors the quit button: the outer (right) padding becomes 16 pixels, and the bottom
        // padding is copied from the quit button.
        clip.setPadding(clip.getPaddingLeft(), clip.getPaddingTop(), 16, quit.getPaddingBottom());
        clip.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _implementation.startClippingTool();
            }

        });

        // Bookmark popup
        _bookmarkPopup = new BookmarksPopup(getContext());

        // Bookmark button
        _bookmarkButton = new BookmarkButton(getContext());
        _bookmarkButton.setId(R.id.afdpreader_menubar_bookmark);
        ((LayoutParams)_bookmarkButton.getLayoutParams()).addRule(LEFT_OF, clip.getId());
        _bookmarkButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Repeated taps alternate between showing the popup anchored to this button and
                // dismissing it.
                if (!_bookmarkPopup.isShowing())
                    _bookmarkPopup.show(_bookmarkButton);
                else
                    _bookmarkPopup.dismiss();
            }
        });

        // TOC button
        MenuButton toc = new MenuButton(getContext(), R.drawable.afdpreader_clipping);
        toc.setId(R.id.afdpreader_menubar_show_toc);
        ((LayoutParams)toc.getLayoutParams()).addRule(CENTER_VERTICAL);
        ((LayoutParams)toc.getLayoutParams()).addRule(LEFT_OF, _bookmarkButton.getId());
        toc.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _implementation.toggleTOC();
            }

        });
        addView(toc);

        addView(quit);
        addView(quitHelp);
        addView(_bookmarkButton);
        addView(clip);
    }

    /**
     * Stores the current position and refreshes the view.
     * 
     * @param currentArticle
     * @param currentPage
     */
    public void update(int currentArticle, int currentPage)
    {
        // The stored position is what fixPopup later uses to find the current page's bookmark row
        // to scroll to.
        _currentArticle = currentArticle;
        _currentPage = currentPage;
        update();
    }

    /**
     * Call this to refresh the view.
     */
    public void update()
    {
        // The button icon and the popup both query the implementation for the bookmark state. The
        // popup's update also resizes it and scrolls its list.
        _bookmarkButton.update();
        _bookmarkPopup.update();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Make sure popup is well located.
        _bookmarkPopup.onConfigurationChanged(newConfig);
        // The popup is first asked to invalidate its adapter. It is then repositioned using the
        // sizes measured in the last pass, and update() then remeasures it through fixPopup.
        _bookmarkPopup.update(_bookmarkButton, _bookmarkPopup.getContentView().getMeasuredWidth(),
                _bookmarkPopup.getContentView().getMeasuredHeight());

        update();
    }

    /**
     * Dismisses the bookmarks popup.
     */
    public void fadeOut()
    {
        // Dismiss the popup now.
        _bookmarkPopup.dismiss();

        // Dismiss it again after a short delay.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                _bookmarkPopup.dismiss();
            }

        }, 250);
    }

    /**
     * Button showing whether the current page is bookmarked.
     * 
     */
    protected class BookmarkButton extends MenuButton
    {

        /**
         * Initializes the button
         * 
         * @param context
         */
        public BookmarkButton(Context context)
        {
            // Starts with the unbookmarked icon. update() swaps it once the state is known.
            super(context, R.drawable.afdpreader_bookmark);
        }

        /**
         * Update the drawable.
         * 
         * @param isBookmarked
         */
        protected void updateDrawable(boolean isBookmarked)
        {
            // Bookmark button
            _bitmapWrapper.reuse(isBookmarked ? R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
            _bitmapWrapper.load();
        }

        /**
         * Ensure the bookmark button is up to date.
         */
        public void update()
        {
            // The state comes from the implementation, not from the _currentArticle and
            // _currentPage fields stored in the outer view.
            updateDrawable(_implementation.isCurrentPageBookmarked());
        }
    }

    /**
     * Class to wrap up buttons with the desired settings.
     * 
     */
    protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener
    {
        protected BitmapWrapper _bitmapWrapper;

        /**
         * The button to show is lazily loaded.
         * 
         * @param context
         * @param drawableID
         */
        public MenuButton(Context context, int drawableID)
        {
            super(context);
            // Loading starts in the constructor, so the image is set whenever onValidBitmap is
            // called, possibly after the view is added.
            _bitmapWrapper = new BitmapWrapper(MenuView.this.getContext(), drawableID, this);
            _bitmapWrapper.load();
            // Padding here is in raw pixels, not dips. Callers then override single sides.
            setPadding(8, 16, 8, 16);
            setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            // On press the icon is tinted with a semi-transparent grey, and the tint is cleared on
            // release. super.onTouchEvent still runs so click listeners fire.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                    break;
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(0x99999999);
                    break;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
        {
            setImageBitmap(result);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error)
        {
        }
    }

    /**
     * Summary view for a bookmark.
     */
    class BookmarkView extends LinearLayout implements BitmapWrapper.BitmapWrapperListener
    {
        protected TextView _positionView;
        protected ImageView _thumbView;
        protected BitmapWrapper _thumbWrapper;

        /**
         * Initializes the view from a context.
         */
        public BookmarkView(Context context)
        {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);

            // Thumbnail wrapper
            _thumbWrapper = new BitmapWrapper(context, this);

            // Page position
            _positionView = new TextView(context);
            _positionView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            _positionView.setPadding(8, 0, 0, 0);
            _positionView.setTextColor(0xffffffff);

            // Thumbnail view
            _thumbView = new ImageView(context);
            _thumbView.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY), MeasureSpec
                    .makeMeasureSpec(_bookmarkItemsHeight, MeasureSpec.EXACTLY)));
            _thumbView.setMinimumWidth(_bookmarkItemsHeight);
            _thumbView.setMinimumHeight(_bookmarkItemsHeight);

            // Populate the view
            addView(_thumbView);
            addView(_positionView);
        }

        /**
         * Reuses the object with another data set.
         * 
         * @param thumbPath
         * @param article, page
         */
        public void reuse(String thumbPath, int article, int page)
        {
            _thumbWrapper.reuse(thumbPath);
            _thumbWrapper.load();
            // Article and page are stored zero-based and shown one-based. For example, article 0
            // and page 2 are passed as 1 and 3. The plural form is chosen from the article's page
            // count.
            _positionView.setText(getContext().getResources().getQuantityString(R.plurals.afdpreader_article, _implementation.getNumPagesInArticle(article), article + 1, page + 1));
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
        {
            _thumbView.setImageBitmap(result);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable problem)
        {
        }
    }

    /**
     * Bookmarks popup;
     */
    protected class BookmarksPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener
    {
        protected ListView _bookmarks;
        protected ImageView _bookmarkCheck;
        protected BitmapWrapper _wrapper;
        protected TextView _bookmarkText;

        public BookmarksPopup(Context context)
        {
            super(context);
            buildUI(context);
        }

        protected void buildUI(Context context)
        {
            // Opaque popup backgrounds are tinted to a dark grey with SRC_IN, which keeps their
            // shape and replaces their colour.
            useOpaqueDrawables();
            setColorFilter(0xff202020, PorterDuff.Mode.SRC_IN);
            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setPadding(1, 1, 1, 1);

            LinearLayout checkbox = new LinearLayout(context);
            checkbox.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            checkbox.setGravity(Gravity.CENTER_VERTICAL);

            // Both the check icon and the text toggle the bookmark for the current page. The new
            // state shows up when update() is next called.
            OnClickListener toggleListener = new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    _implementation.toggleBookmarkForCurrentPage();
                }
            };

            // Checkbox button.
            _bookmarkCheck = new ImageView(context);
            _bookmarkCheck.setOnClickListener(toggleListener);
            _bookmarkCheck.setMinimumWidth(_bookmarkItemsHeight);

            // The text
            _bookmarkText = new TextView(context);
            _bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(192), LayoutParams.WRAP_CONTENT));
            _bookmarkText.setText(R.string.afdpreader_bookmark_this_page);
            _bookmarkText.setTextColor(0xffffffff);
            _bookmarkText.setOnClickListener(toggleListener);
            _bookmarkText.setGravity(Gravity.CENTER_VERTICAL);
            _bookmarkText.setPadding(16, Pixels.convertDipsToPixels(16), 0, Pixels.convertDipsToPixels(16));

            // Checkbox wrapper.
            _wrapper = new BitmapWrapper(context, this);

            // Populate the box
            checkbox.addView(_bookmarkCheck);
            checkbox.addView(_bookmarkText);

            // Bookmarks.
            _bookmarks = new ListView(context);

            // Pressed-state selector for the bookmark items.
            StateListDrawable selector = new StateListDrawable();
            // Pressed rows show a red fill. Every other state matches the wild card and is fully
            // transparent.
            selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xffcb384c));
            selector.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));
            _bookmarks.setSelector(selector);
            _bookmarks.setOverScrollMode(OVER_SCROLL_NEVER);
            _bookmarks.setScrollbarFadingEnabled(false);
            // Show the fading edge, as only the first three bookmarks are visible at once.
            _bookmarks.setFadingEdgeLength(32);
            _bookmarks.setVerticalFadingEdgeEnabled(true);
            _bookmarks.setAdapter(_implementation.getDocumentBookmarks());
            // The initial height fits every row. fixPopup later replaces it with a height for at
            // most three rows.
            _bookmarks.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (_bookmarkItemsHeight + _bookmarks.getDividerHeight())
                    * _bookmarks.getAdapter().getCount()));

            _bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Each adapter item is treated as an IAnnotation. Tapping a row navigates to
                    // its location and closes the popup.
                    IAnnotation bookmark = (IAnnotation)parent.getAdapter().getItem(position);
                    _implementation.goToLocation(bookmark.getLocation());
                    dismiss();
                }

            });

            // Swiping removes rows. canDismiss allows every position, and the removed positions
            // are passed to the bookmark adapter's remove in reverse-sorted order.
            _bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks()
            {
                @Override
                public boolean canDismiss(int position)
                {
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions)
                {
                    _implementation.getDocumentBookmarks().remove(reverseSortedPositions);
                }
            }));

            // Assemble
            contentView.addView(checkbox);
            contentView.addView(_bookmarks);
            setContentView(contentView);

        }

        @Override
        public void update()
        {
            // After the base popup update, the check icon and the label text are set from the
            // current bookmark state, and then the popup is resized.
            super.update();
            boolean isBookmarked = _implementation.isCurrentPageBookmarked();
            _wrapper.reuse(isBookmarked ? R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
            _wrapper.load();
            _bookmarkText.setText(isBookmarked ? R.string.afdpreader_unbookmark_this_page : R.string.afdpreader_bookmark_this_page);
            // Resizing here also keeps the list height in step with bookmarks added or removed by
            // the toggle.
            fixPopup();
        }

        @Override
        public void show(View anchor)
        {
            // A null anchor is ignored, so nothing is shown.
            if (anchor != null)
            {
                super.show(anchor);
                fixPopup();
            }
        }

        public void fixPopup()
        {
            // The list height is capped at three rows. For example, with 128-pixel rows and a
            // 2-pixel divider, five bookmarks give 130 * 3 = 390 pixels, two give 260, and none
            // give 0.
            _bookmarks.getLayoutParams().height = (_bookmarkItemsHeight + _bookmarks.getDividerHeight()) * Math.min(3, _bookmarks.getAdapter().getCount());
            // Measuring with two zero specs means UNSPECIFIED in both directions, so the content
            // reports its natural size with the new list height.
            getContentView().measure(0, 0);
            // The popup is re-laid out against the bookmark button with the freshly measured size.
            update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

            if (_implementation.isCurrentPageBookmarked())
            {
                // When the current page is bookmarked, the list scrolls to that bookmark's row,
                // located from the position stored by update(int, int). Otherwise it scrolls back
                // to the top.
                _bookmarks.smoothScrollToPosition(((MenuBar.BookmarkAdapter)_bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
            }
            else
                _bookmarks.smoothScrollToPosition(0);
        }

        /**
         * Invalidating the adapter makes the list rebuild its rows after a configuration change.
         */
        public void onConfigurationChanged(Configuration newConfig)
        {
            ((MenuBar.BookmarkAdapter)_bookmarks.getAdapter()).notifyDataSetInvalidated();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable problem)
        {
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result)
        {
            // Both the on and off check drawables arrive through this callback, since the popup's
            // only wrapper is the check wrapper.
            _bookmarkCheck.setImageBitmap(result);
        }
    };
}
