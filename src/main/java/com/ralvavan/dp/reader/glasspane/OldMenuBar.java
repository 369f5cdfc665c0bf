/*
 * Builds the reader's top menu bar inside the glasspane and adds a bookmark button whose arrow
 * popup lets the user toggle a bookmark on the current page and pick, or swipe away, saved
 * bookmarks. initView must run first, and it runs only once: it creates the MenuBarImplementation
 * bridge to the reader view, document and annotations manager, then the adapter, the popup, the
 * button and the bar, in that order. The adapter reloads bookmarks on a worker thread whenever the
 * manager reports bookmark changes. It swaps in the new list on the UI thread and refreshes the
 * popup and button. onNewDocumentPosition records the current article and page so the popup can
 * mark and scroll to the matching bookmark.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.BookmarkController;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.LayoutType;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.util.BookmarkUtil;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchEvent2;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;
import com.github.garlatro.dwiinaar.bitmapmanager.AsyncImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Glasspane bar placed at the top that both receives menu actions from MenuBar and supplies views
 * for its items; all fields below stay null until initView has run.
 */
@SuppressWarnings("deprecation")
@Deprecated
public class OldMenuBar extends Glasspane.GlasspaneBar
        implements MenuBar.MenuBarListener, MenuBar.CreateMenuItemListener {

    /**
     * Bridge through which the bookmark widgets reach the reader; it is assigned in initView
     * before any of those widgets is created, because their constructors call into it.
     */
    protected MenuBarImplementation _implementation;

    /**
     * A non-null value marks initView as done, so later initView calls just return this bar.
     */
    protected MenuBar _menuBar;

    protected BookmarkAdapter _bookmarkAdapter;
    protected BookmarkButton _bookmarkButton;
    protected BookmarksPopup _bookmarkPopup;

    protected AnnotationsManager _bookmarkManager;
    /**
     * Held weakly, so the bar does not keep the document alive; getLayoutToUse and
     * onNewDocumentPosition dereference it directly.
     */
    protected WeakReference<AVEDocument> _document;

    /**
     * Both stay -1 until the first onNewDocumentPosition; fixPopup uses them to find the current
     * page's row in the bookmark list.
     */
    protected int _currentArticle = -1, _currentPage = -1;

    /**
     * Read by BookmarkView and BookmarksPopup to mirror child order, padding and gravity; it is
     * set in initView before either of them is built.
     */
    protected boolean _RTL = false;

    public interface MenuBarImplementation {
        int getNumPagesInArticle(final int numSection);
        BookmarkAdapter getDocumentBookmarks();
        boolean isCurrentPageBookmarked();
        boolean isSinglePagebyArticle();
        void gotoLocation(ReaderLocation location);
        void toggleBookmarkForCurrentPage();
        void showTOC(boolean visible, boolean withAnimation);
        void toggleTOC();
        void quitReader();

        void startClippingTool();
    }

    /**
     * Returns an anonymous implementation that closes over the given arguments; most methods
     * delegate straight to the reader view, the document, the annotations manager or the event
     * dispatcher.
     */
    private MenuBarImplementation buildImpl(
                                           final Context context,
                                           final String issueID,
                                           final AVEDocument doc,
                                           final ReaderView readerView,
                                           final AnnotationsManager bookmarkManager,
                                           final boolean isSinglePageArticles) {
        return new MenuBarImplementation() {
            // Computed once in initView from the article screen counts and never recomputed
            // afterwards.
            boolean _cacheSinglePagebyArticle = isSinglePageArticles;

            @Override
            public void toggleBookmarkForCurrentPage() {
                // Toggles bookmarks for all locations of the current page; the cast requires the
                // context passed to initView to implement AVEReaderContext.
                BookmarkUtil.toogleBookmarks(bookmarkManager, readerView.getCurrentPage().getLocationList(), (AVEReaderContext)context, readerView);
            }

            @Override
            public boolean isCurrentPageBookmarked() {
                // A page counts as bookmarked according to the manager's check over the page's
                // locations.
                return bookmarkManager.isBookmarkedLocations(readerView.getCurrentPage().getLocations());
            }

            @Override
            public void quitReader() {
                // Quitting is broadcast to every registered OnReaderQuitRequest listener instead
                // of being handled here.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class) {

                    @Override
                    public void dispatch(OnReaderQuitRequest listener) {
                        listener.onQuitCurrentReaderRequest();
                    }
                });
            }

            @Override
            public void startClippingTool() {
                // Does nothing without a reader view; the glasspane is hidden before the clipping
                // tool starts, so the pane is not left over the page.
                if(readerView != null){
                    getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.start(context,readerView,null);
                }
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks() {
                // Returns the outer field, which initView assigns right after buildImpl returns,
                // so this is non-null only once initialisation has finished.
                return _bookmarkAdapter;
            }

            @Override
            public void gotoLocation(ReaderLocation location) {
                // Navigates first and then hides the glasspane, so choosing a bookmark also closes
                // the menu.
                readerView.goToLocation(location);
                getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public int getNumPagesInArticle(int article) {
                // Uses the article's total screen count; BookmarkView uses it only to pick a
                // plural form.
                return doc.getArticle(article).getNbrTotalScreen();
            }

            @Override
            public boolean isSinglePagebyArticle() {
                return _cacheSinglePagebyArticle;
            }

            @Override
            public void showTOC(final boolean visible, final boolean withAnimation) {
                // The two flags are handed to perform as extra arguments and come back in dispatch
                // as Booleans, which shadow the method parameters of the same names.
                DispatchListenersManager.getInstance().perform(new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class) {

                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim) {
                        listener.requestFeatureVisibility(3, visible, withAnim, null);
                    }
                }, visible, withAnimation);

            }

            @Override
            public void toggleTOC() {
                // Unlike showTOC, this asks each listener to flip the current state with
                // animation.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class) {
                    @Override
                    public void dispatch(OnGlasspaneChangeRequest listener) {
                        listener.requestToggleFeatureWithAnimation(3, null);
                    }
                });
            }
        };
    }


    public OldMenuBar(@NonNull Glasspane parent) {
        super(parent, 1, 0);
    }

    /**
     * Tablets keep the default layout and phones get PHONE_LAYOUT; a phone switches to
     * PHONE_DROPDOWN only when the document has a V layout and more than four items. For example,
     * a phone with 5 items and a V layout gets the dropdown, while one with 4 items keeps
     * PHONE_LAYOUT.
     */
    private LayoutType getLayoutToUse(int numberOfItems) {
        LayoutType result = MenuBar.LayoutType.DEFAULT_LAYOUT;

        if (DeviceUtils.getDeviceType(getGlasspane().getContext()) == DeviceUtils.DeviceType.PHONE) {
            result = LayoutType.PHONE_LAYOUT;

            if (_document.get().isAvailableVLayout() && numberOfItems > 4) {
                result = LayoutType.PHONE_DROPDOWN;
            }
        }

        return result;
    }


    @SuppressWarnings("WrongThread")
    @Override
    public @NonNull View initView(@NonNull final Context context,
                                  @Nullable final String issueID,
                                  @NonNull AVEDocument doc,
                                  List<Reader> readers,
                                  @NonNull ReaderView readerView) {

        // Everything is built only on the first call; later calls ignore their arguments and
        // return the existing bar.
        if (_menuBar == null) {
            _RTL = doc.isRightToLeftMode();
            _bookmarkManager = doc.getAnnotationsManager();

            // True only if every article has fewer than 2 screens. Screen counts 1, 1 and 3 yield
            // false, and an empty article list leaves it true.
            boolean singlePageArticles = true;
            for (final Article art : doc.getArticles()) {
                singlePageArticles &= art.getNbrTotalScreen() < 2;
            }

            // take a weak reference
            _document = new WeakReference<AVEDocument>(doc);
            // Order matters. The popup's buildUI calls _implementation.getDocumentBookmarks(),
            // which returns _bookmarkAdapter, so both must exist before the popup. The button must
            // exist before MenuBar receives this class as its CreateMenuItemListener, because
            // createView hands it out.
            _implementation = buildImpl(context, issueID, doc, readerView, _bookmarkManager, singlePageArticles);
            _bookmarkAdapter = new BookmarkAdapter(context, _bookmarkManager, issueID, doc);
            // The popup is tinted from the menu bar's background colour.
            _bookmarkPopup = new BookmarksPopup(context, doc.getMenuBar().getBackgroundColor());
            _bookmarkButton = new BookmarkButton(context);
            _menuBar = new MenuBar(context, getLayoutToUse(doc.getMenuBar().getItems().size()), doc.getMenuBar(), this, this, doc.isRightToLeftMode()){
                @Override
                protected void onConfigurationChanged(Configuration newConfig) {
                    super.onConfigurationChanged(newConfig);
                    // Row views are rebuilt after a configuration change instead of being reused
                    // with their old layout.
                    _bookmarkAdapter.notifyDataSetInvalidated();
                }

                @Override
                protected void onAttachedToWindow() {
                    // Calls superclassOnAttachedToWindow in place of MenuBar's own
                    // onAttachedToWindow body.
                    super.superclassOnAttachedToWindow();
                }
            };
            // Falls back to 44 dips when the document has no menu bar description; otherwise it
            // uses the configured height, converted to pixels below.
            int size = 44;
            if(doc.getMenuBar() != null) {
                size = doc.getMenuBar().getHeight();
            }
            int dpSize = Pixels.convertDipsToPixels(size);
            _menuBar.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(dpSize, View.MeasureSpec.EXACTLY), GlasspaneLayout.LayoutParams.Position.TOP));

            // updating it on new bookmarks
            _bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener(){

                @Override
                public void onLoaded() {
                    _bookmarkAdapter.update();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    if(annotation.getType() == AnnotationTypeEnum.BOOKMARK){
                        _bookmarkAdapter.update();
                    }
                }
            });

            // Initial fill. update does nothing until the manager reports it is initialized, so
            // before that the list stays empty until onLoaded fires.
            _bookmarkAdapter.update();
        }

        return _menuBar;
    }

    @NonNull
    @Override
    public View getView() {
        return _menuBar;
    }

    /**
     * Image button whose drawable is loaded through a BitmapWrapper; the bitmap is shown once
     * valid, and a failed load leaves the button without an image.
     */
    protected class MenuButton extends ImageView implements BitmapWrapper.BitmapWrapperListener {
        protected BitmapWrapper _bitmapWrapper;

        public MenuButton(Context context, @DrawableRes int drawable) {
            super(context);
            _bitmapWrapper = new BitmapWrapper(context, drawable, this);
            _bitmapWrapper.load();
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Tints the icon while the finger is down and removes the tint on release.
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    setColorFilter(0x99999999);
                    break;

                case MotionEvent.ACTION_UP:
                    setColorFilter(null);
                    break;

                default:
                    break;
            }
            // Passes the event on so that click listeners still fire.
            return super.onTouchEvent(event);
        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
            setImageBitmap(result);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable problem) {

        }

    }

    @Override
    public void onNewDocumentPosition(final int article, final int page, final int pageIndexInSpread) {
        // remember current position to scroll to it in the list
        _currentArticle = article;
        _currentPage = page;

        final Article mainArt = _document.get().getArticle(article);
        mainArt.getPage(getGlasspane().getContext(), page);

        // update bookmark button and popup
        _bookmarkButton.update();
        _bookmarkPopup.update();
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data) {
        // Hiding the glasspane also closes the popup; a request to show it changes nothing here.
        if(!visible) {
            _bookmarkPopup.dismiss();
        }
    }

    /**
     * Adapter over the document's bookmarks. The list it shows is a snapshot copied from the
     * manager, not a live view of it.
     */
    public class BookmarkAdapter extends BaseAdapter {

        AnnotationsManager _manager;
        String _issueID;
        AVEDocument _doc;
        Context _context;
        /**
         * Mutated only on the UI thread: in update's posted runnable and in remove, which the
         * swipe callback calls.
         */
        List<IAnnotation> _bookmarks = new ArrayList<IAnnotation>();

        public BookmarkAdapter(Context context, AnnotationsManager manager,
                              String issueID, AVEDocument doc) {
            _context = context;
            _manager = manager;
            _issueID = issueID;
            _doc = doc;
        }

        /**
         * Falls back to the preview file when the page has no thumbnail path, whether empty or
         * null.
         */
        public String getPageThumbPath(int article, int page) {

            final Page pageModel = _doc.getPage(_context, article, page);
            String thumb = pageModel.getThumbnailFilePath();
            if (TextUtils.isEmpty(thumb)) {
                thumb = pageModel.getPreviewFilePath();
            }

            return thumb;
        }

        /**
         * Copies the manager's bookmarks on a new thread, then applies the copy on the UI thread.
         * Calls made before the manager is initialized are skipped.
         */
        private void update() {
            if (_manager != null && _manager.isInitialized()) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The bookmarks are fetched on a worker thread into a separate list; the
                        // adapter's list is replaced on the UI thread together with
                        // notifyDataSetChanged.
                        final List<IAnnotation> bookmarks = new ArrayList<IAnnotation>(_manager.getBookmarks());

                        // update views on the UI thread
                        _menuBar.post(new Runnable() {

                            @Override
                            public void run() {
                                _bookmarks.clear();
                                _bookmarks.addAll(bookmarks);
                                notifyDataSetChanged();
                                // The popup is refreshed after notifyDataSetChanged, so fixPopup
                                // sizes the list from the new count.
                                _bookmarkPopup.update();
                                _bookmarkButton.update();
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; reuse overwrites both the thumbnail and the label, so no old
            // content remains.
            if (convertView == null) {
                convertView = new BookmarkView(_context);
            }

            IAnnotation bookmark = _bookmarks.get(position);
            // Assumes the document maps every bookmark location to an
            // InternalPagePositionLocation.
            InternalPagePositionLocation loc = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());

            // Section and spread are zero-based; the label shows them plus one.
            final int article = loc.getNumSection();
            final int page = loc.getNumSpread();
            String thumb = getPageThumbPath(article, page);
            ((BookmarkView)convertView).reuse(thumb, article, page);
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            // Ids come from each bookmark's document position rather than its list index, so they
            // stay the same while the list is reordered.
            return true;
        }

        @Override
        public long getItemId(int position) {
            IAnnotation bookmark = _bookmarks.get(position);
            InternalPagePositionLocation loc = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());

            // Section times 1000 plus spread, so section 2, spread 5 gives 2005; two positions get
            // different ids only while spreads stay below 1000.
            final long result = loc.getNumSection() * 1000 + loc.getNumSpread();
            return result;
        }

        @Override
        public Object getItem(int position) {
            return _bookmarks.get(position);
        }

        @Override
        public int getCount() {
            return _bookmarks.size();
        }

        /**
         * remove bookmarks
         * @param positions matching bookmark in adapter and listview
         */
        public void remove(int[] positions) {
            // Removes rows one by one from the highest index down, so earlier removals do not
            // shift the indices still to come. For example, with [5, 2] row 5 goes first and index
            // 2 still names the same bookmark.
            for (int i : positions) {
                IAnnotation bk = _bookmarks.get(i);
                if (bk != null) {
                    _manager.delete(bk);
                    _bookmarks.remove(i);
                }
            }
        }

        /**
         * convert document position to adapter position
         */
        public int getAdapterPositionForDocumentPosition(final int article, final int page) {
            // Linear scan that returns the first bookmark on the given article and page, or -1 if
            // none matches.
            int result = -1;
            for (int i = 0; i < _bookmarks.size(); i++) {
                IAnnotation bookmark = _bookmarks.get(i);
                InternalPagePositionLocation loc = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());

                final int bookArticle = loc.getNumSection();
                final int bookPage = loc.getNumSpread();
                if (bookArticle == article && bookPage == page) {
                    result = i;
                    break; //stop recherche
                }
            }
            return result;
        }
    }

    /**
     * One bookmark row: a square thumbnail 64 dips high and a text label, with their order swapped
     * in right-to-left mode.
     */
    class BookmarkView extends LinearLayout {

        protected AsyncImageView _thumbView;
        protected TextView _positionView;

        public BookmarkView(Context context) {
            super(context);
            // The row is 64 dips high, the same height that BookmarksPopup uses to size its list.
            final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, View.MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);

            _positionView = new TextView(context);
            _positionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            // Eight pixels of padding go on the side next to the thumbnail; the other side gets
            // none.
            _positionView.setPadding(_RTL ? 0 : 8, 0, !_RTL ? 0 : 8, 0);
            _positionView.setTextColor(Color.WHITE);
            _positionView.setGravity(_RTL ? Gravity.RIGHT : Gravity.LEFT);

            _thumbView = new AsyncImageView(context, R.drawable.afdpreader_default_cover);
            _thumbView.setLayoutParams(new LinearLayout.LayoutParams(View.MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(_bookmarkItemsHeight, View.MeasureSpec.EXACTLY)));
            _thumbView.setMinimumWidth(_bookmarkItemsHeight);
            _thumbView.setMinimumHeight(_bookmarkItemsHeight);

            // In right-to-left mode the label comes first and the thumbnail second.
            addView(_RTL ? _positionView : _thumbView);
            addView(_RTL ? _thumbView : _positionView);
        }

        public void reuse(String thumbPath, int article, int page) {
            _thumbView.setImageFile(new File(thumbPath));
            // qty only selects the plural form of the label. An article with 3 screens gives 4 in
            // a multi-page document, and a single-screen article in a single-page document gives
            // 1. The shown numbers are article + 1 and page + 1.
            final int qty = _implementation.getNumPagesInArticle(article) + (_implementation.isSinglePagebyArticle()? 0 : 1);
            _positionView.setText(getContext().getResources().getQuantityString(R.plurals.afdpreader_article, qty, article + 1, page + 1));
        }
    }

    /**
     * Arrow popup anchored to the bookmark button, holding a toggle row above a list of bookmarks;
     * its size and scroll position are recomputed in fixPopup whenever it updates or shows.
     */
    protected class BookmarksPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener {

        protected ListView _bookmarks;
        protected ImageView _bookmarkCheck;
        protected TextView _bookmarkText;
        protected BitmapWrapper _wrapper;

        public BookmarksPopup(Context context, final int bgColor) {
            super(context);
            buildUI(context, bgColor);
        }

        protected void buildUI(Context context, final int bgColor) {
            final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
            useOpaqueDrawables();
            // A pure white menu bar background is replaced by a fixed tint colour; any other
            // background colour tints the popup directly.
            setColorFilter(bgColor == Color.WHITE ? 0xff202020 : bgColor, PorterDuff.Mode.SRC_IN);

            // initialize view
            LinearLayout contentView = new LinearLayout(context);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setPadding(1, 1, 1, 1);

            // initialize bookmark toggler
            LinearLayout checkbox = new LinearLayout(context);
            checkbox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            checkbox.setGravity(Gravity.CENTER_VERTICAL);

            // common toggler method call for ImageView and TextView
            final View.OnClickListener toggleListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _implementation.toggleBookmarkForCurrentPage();
                }
            };

            _bookmarkCheck = new ImageView(context);
            _bookmarkCheck.setOnClickListener(toggleListener);
            _bookmarkCheck.setMinimumWidth(_bookmarkItemsHeight);

            _bookmarkText = new TextView(context);
            _bookmarkText.setLayoutParams(new LinearLayout.LayoutParams(Pixels.convertDipsToPixels(192), LinearLayout.LayoutParams.WRAP_CONTENT));
            _bookmarkText.setText(R.string.afdpreader_bookmark_this_page);
            _bookmarkText.setTextColor(Color.WHITE);
            _bookmarkText.setOnClickListener(toggleListener);
            _bookmarkText.setGravity((_RTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            _bookmarkText.setPadding(16, Pixels.convertDipsToPixels(16), 0, Pixels.convertDipsToPixels(16));

            // The check icon loads asynchronously; onValidBitmap puts the result on
            // _bookmarkCheck.
            _wrapper = new BitmapWrapper(context, this);

            checkbox.addView(_RTL ? _bookmarkText : _bookmarkCheck);
            checkbox.addView(_RTL ? _bookmarkCheck : _bookmarkText);

            // initialize list of bookmarks
            _bookmarks = new ListView(context);

            final StateListDrawable selector = new StateListDrawable();
            // The pressed state must be added before the wildcard, because a StateListDrawable
            // uses the first state that matches; all other states stay transparent.
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffcb384c));
            selector.addState(StateSet.WILD_CARD, new ColorDrawable(0x00000000));

            _bookmarks.setSelector(selector);
            _bookmarks.setOverScrollMode(View.OVER_SCROLL_NEVER);
            _bookmarks.setScrollbarFadingEnabled(false);
            _bookmarks.setFadingEdgeLength(Pixels.convertDipsToPixels(16));
            _bookmarks.setVerticalFadingEdgeEnabled(true);
            _bookmarks.setAdapter(_implementation.getDocumentBookmarks());
            // The starting height fits every row; fixPopup later caps it at three rows.
            _bookmarks.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (_bookmarks.getDividerHeight() + _bookmarkItemsHeight) * _bookmarks.getAdapter().getCount()));
            _bookmarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Adapter items are the annotations themselves. A tap navigates to the
                    // bookmark's location, and the glasspane and the popup close.
                    IAnnotation bookmark = (IAnnotation) parent.getAdapter().getItem(position);
                    _implementation.gotoLocation(bookmark.getLocation());
                    dismiss();
                }
            });

            // Swiping a row deletes its bookmark; every row can be dismissed.
            _bookmarks.setOnTouchListener(new SwipeDismissListViewTouchListener(_bookmarks, new SwipeDismissListViewTouchListener.DismissCallbacks() {

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    _implementation.getDocumentBookmarks().remove(reverseSortedPositions);
                }

                @Override
                public boolean canDismiss(int position) {
                    return true;
                }
            }));

            contentView.addView(checkbox);
            contentView.addView(_bookmarks);
            setContentView(contentView);

        }

        @Override
        public void update() {
            super.update();

            final boolean bookmarked = _implementation.isCurrentPageBookmarked();
            _wrapper.reuse(bookmarked ? R.drawable.afdpreader_check_on : R.drawable.afdpreader_check_off);
            _wrapper.load();
            _bookmarkText.setText(bookmarked ? R.string.afdpreader_unbookmark_this_page : R.string.afdpreader_bookmark_this_page);
            fixPopup();
        }

        @Override
        public void show(View anchor) {
            super.show(anchor);
            fixPopup();
        }

        public void fixPopup() {
            final int _bookmarkItemsHeight = Pixels.convertDipsToPixels(64);
            // The list shows at most three rows. With 5 bookmarks it is three rows high, including
            // dividers, and with none its height is 0.
            _bookmarks.getLayoutParams().height = (_bookmarks.getDividerHeight() + _bookmarkItemsHeight) * Math.min(3, _bookmarks.getAdapter().getCount());
            // Measuring with unspecified sizes gives the content's natural size, and the popup is
            // then resized to it against the bookmark button.
            getContentView().measure(0, 0);
            update(_bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());
            if (_implementation.isCurrentPageBookmarked()) {
                // Scrolls to the current page's bookmark row, using the position recorded by
                // onNewDocumentPosition; otherwise it returns to the top.
                _bookmarks.smoothScrollToPosition(((BookmarkAdapter)_bookmarks.getAdapter()).getAdapterPositionForDocumentPosition(_currentArticle, _currentPage));
            } else {
                _bookmarks.smoothScrollToPosition(0);
            }
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable problem) {

        }

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap result) {
            _bookmarkCheck.setImageBitmap(result);
        }
    }

    /**
     * Menu button that opens or closes the bookmarks popup; its icon shows whether the current
     * page is bookmarked.
     */
    protected class BookmarkButton extends MenuButton {

        public BookmarkButton(Context context) {
            super(context, R.drawable.afdpreader_bookmark);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!_bookmarkPopup.isShowing()) {
                        _bookmarkPopup.show(_bookmarkButton);
                    } else {
                        _bookmarkPopup.dismiss();
                    }
                }
            });
        }

        /**
         * Swaps the wrapper's drawable and reloads it; onValidBitmap from MenuButton then shows
         * the new icon.
         */
        protected void updateDrawable(boolean status) {
            _bitmapWrapper.reuse(status ? R.drawable.afdpreader_bookmark_on : R.drawable.afdpreader_bookmark);
            _bitmapWrapper.load();
        }

        public void update() {
            updateDrawable(_implementation.isCurrentPageBookmarked());
        }
    }


    /**
     * Forwards the action to the hosting activity; the glasspane's context must be a
     * ReaderActivity, or the cast fails.
     */
    @Override
    public void onMenuAction(View sender, int action, Collection<AveActionDescription> aveActions) {
        ((ReaderActivity)getGlasspane().getContext()).onMenuAction(sender, action, aveActions);
    }

    @Override
    public void onApplyTheme(@NonNull final UserInterfaceService.Theme theme) {
    }

    @Override
    public String getPageLabelDisplay() {
        // Asks the hosting ReaderActivity for the label; the same cast rule applies.
        return ((ReaderActivity)getGlasspane().getContext()).getPageLabelDisplay();
    }

    /**
     * Every item other than 11 is delegated to the activity's bookmark controller; the result is
     * null when there is no controller.
     */
    @Override
    public View createView(int menuButton) {
        View result = null;
        // 11 is the bookmark menu item
        if (menuButton == 11) {
            result = _bookmarkButton;
        } else {
            BookmarkController bookmarkController = ((ReaderActivity)getGlasspane().getContext()).getBookmarkController();
            result = (bookmarkController != null) ? bookmarkController.createView(menuButton) : null;
        }

        return result;
    }
}
