/*
 * Shows a scrolling strip of page thumbnails as a glasspane bar and lets the user jump to a page
 * from it. initView inflates a DocumentThumbnailsBrowserView once and hands it an anonymous
 * DocumentThumbnailsBrowserImplementation, which answers page counts, thumbnail paths and bookmark
 * state from the AVEDocument and carries out jumps through the ReaderView. Reader positions
 * arriving in onNewDocumentPosition are stored, then used to scroll the strip right away if the
 * glasspane is visible, or at the start of the next fade-in. A listener on the document's
 * AnnotationsManager refreshes the adapter when annotations load and when bookmarks change.
 * initView must run before setFeatureState, getBarState, onExtraSpaceRequest or onApplyTheme,
 * because these use the view directly.
 */
package com.ralvavan.dp.reader.glasspane;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.gui.BrowseBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.LocationUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.LayoutDirectionCompat;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.List;

/**
 * Document browser bar implementation.<br/>
 * Display thumbnails through a linear view
 */
public class DocumentThumbnailsBrowserBar extends Glasspane.GlasspaneBar {
    /**
     * Taken from the document in initView. isBookmarked reads it.
     */
    AnnotationsManager _annotsManager;
    /**
     * The adapter is rebuilt when annotations load and when a bookmark changes. Changes to any
     * other annotation type are ignored.
     */
    AnnotationsManager.AnnotationsModificationListener _annotsListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onLoaded() {
            _browserBarView.invalidateAdapter();
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
            if (annotation.getType().equals(AnnotationTypeEnum.BOOKMARK))
                _browserBarView.invalidateAdapter();
        }
    };

    /**
     * Set only when the context is a ReaderActivity. Otherwise it stays null, and jump and
     * bookmark locations are built with a null reader id.
     */
    String _currentReaderID;

    DocumentThumbnailsBrowserView _browserBarView;

    /**
     * The last article and page index reported by onNewDocumentPosition, both 0 until the first
     * report. onFadeIn scrolls the strip to this position.
     */
    private int _currentArticle;
    private int _currentPage;

    /**
     * True when the document's menu bar has a browser item. A hideable bar starts hidden and
     * follows setFeatureState; any other bar is shown, and hides only while extra space is
     * requested.
     */
    boolean _canHide = false;

    /**
     * Interface to implement to perform the communication between the doc & the widget
     */
    public static interface DocumentThumbnailsBrowserImplementation {
        /**
         * Perform a jump action
         *
         * @param articleIndex
         * @param pageIndex
         */
        void goToPageInArticle(int articleIndex, int pageIndex);

        void goToPageInSpreadInArticle(int articleIndex, int spreadIndex, int pageIndexInSpread);

        /**
         * Get the number of article in the document
         *
         * @return Article count
         */
        int getArticleCount();

        /**
         * Get the number of page in the given article
         *
         * @param articleIndex
         * @return Page count in the given article
         */
        int getArticlePageCount(int articleIndex);

        /**
         * Get the number of page in the given spread
         *
         * @param articleIndex
         * @param spreadIndex
         * @return Page count in the given spread in article
         */
        int getSpreadPageCount(int articleIndex, int spreadIndex);

        /**
         * Check if the document contains a spread at given pager's indexes
         *
         * @param articleIndex
         * @param pageIndex
         * @return true if the page contains a double pages spread
         */
        boolean isSpread(int articleIndex, int pageIndex);

        /**
         * Get the thumbnail of a page (or spread)
         *
         * @param articleIndex
         * @param pageIndex
         * @return the filepath of the thumbnail
         */
        String getPageThumbPath(int articleIndex, int pageIndex);

        /**
         * Get the page/spread object
         *
         * @param articleIndex
         * @param pageIndex
         * @return An {@link com.ralvavan.dp.reader.model.Page} (or {@link com.ralvavan.dp.reader.model.Spread} object)
         */
        Page getPage(int articleIndex, int pageIndex);

        /**
         * Count the number of "vertical" pages in the document
         *
         * @return
         */
        int countVerticalPages();

        /**
         * Check if the element is in paged mode
         *
         * @return true if the browse bar needs page arrows
         */
        boolean needsPageArrows();

        /**
         * Get an article top title
         *
         * @param articleIndex
         * @return The article title
         */
        String getArticleName(int articleIndex);

        int[] getPagerIndexOfLinearPageIndex(int linearPageIndex);

        /**
         * Ask if the doc is "linear"
         * a linear document has only one article & n spreads
         *
         * @return true if linear
         */
        boolean isDocumentInLinearPagingMode();

        /**
         * Get displayed page
         *
         * @return Displayed page
         */
        Page getDisplayPage();

        UserInterfaceService.Theme getTheme();

        boolean isBookmarked(int articleIndex, int pageIndex, int pageIndexInSpread);

        File getBookmarkIcon();

        boolean isEnable();
    }

    /**
     * Default constructor
     *
     * @param glasspane
     */
    public DocumentThumbnailsBrowserBar(final Glasspane glasspane) {
        super(glasspane, 2, 0);
    }

    /**
     * Create the DocumentThumbnailsBrowserImplementation instance to pass to the browser bar view<br/>
     * It is called only when constructing the view to this glasspaneobject is attached
     *
     * @param documentID
     * @param doc
     * @param readerView
     * @return A DocumentThumbnailsBrowserImplementation
     */
    private DocumentThumbnailsBrowserImplementation buildImpl(final Context context, String documentID, final AVEDocument doc, final ReaderView readerView) {
        // The bookmark icon is looked up lazily and cached in these two fields. A null result is
        // cached as well.
        return new DocumentThumbnailsBrowserImplementation() {
            boolean _bookIconCached = false;
            File _bookIconCache = null;

            @Override
            public void goToPageInArticle(int articleIndex, int pageIndex) {
                // The context must be an AVEReaderContext, or the cast throws ClassCastException.
                // When reader service 9 is available, the jump is announced before the reader view
                // moves.
                UserInterfaceService ui = (UserInterfaceService) ((AVEReaderContext) context).getReaderService(9);
                if (ui != null) {
                    ui.dispatchBrowserJump(LocationUtils.fromReaderLocation(new InternalPagePositionLocation(_currentReaderID, articleIndex, pageIndex, 0)));
                }
                readerView.goToPageInArticle(articleIndex, pageIndex);

                // Each jump ends by toggling the glasspane with an animation.
                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public void goToPageInSpreadInArticle(int articleIndex, int spreadIndex, int pageIndexInSpread) {
                UserInterfaceService ui = (UserInterfaceService) ((AVEReaderContext) context).getReaderService(9);
                if (ui != null) {
                    // The location built for the dispatch uses spreadIndex as its page index and
                    // pageIndexInSpread as the index within the spread.
                    ui.dispatchBrowserJump(LocationUtils.fromReaderLocation(new InternalPagePositionLocation(_currentReaderID, articleIndex, spreadIndex, pageIndexInSpread)));
                }

                readerView.goToPageInSpreadInArticle(articleIndex, spreadIndex, pageIndexInSpread, null, true);

                getGlasspane().toggleVisibilityWithAnimation();
            }

            @Override
            public int getArticleCount() {
                return doc.getArticles().size();
            }

            @Override
            public int getArticlePageCount(int articleIndex) {
                // An article's page count is its total number of screens.
                return doc.getArticle(articleIndex).getNbrTotalScreen();
            }

            @Override
            public int getSpreadPageCount(int articleIndex, int spreadIndex) {
                // The page at this index must be a Spread, or the cast throws ClassCastException.
                // Callers can check with isSpread first.
                Spread spread = (Spread) doc.getPage(context, articleIndex, spreadIndex);
                return spread.getPages().size();
            }

            @Override
            public boolean isSpread(int articleIndex, int pageIndex) {
                return doc.getPage(context, articleIndex, pageIndex) instanceof Spread;
            }

            @Override
            public String getPageThumbPath(int articleIndex, int pageIndex) {
                // Falls back to the preview path when the thumbnail path is null or empty. Returns
                // null when the page does not exist.
                Page p = doc.getPage(context, articleIndex, pageIndex);
                String thumbnailFilePath = null;
                if (p != null) {
                    thumbnailFilePath = p.getThumbnailFilePath();
                    if (TextUtils.isEmpty(thumbnailFilePath))
                        thumbnailFilePath = p.getPreviewFilePath();
                }
                return thumbnailFilePath;
            }

            @Override
            public Page getPage(int articleIndex, int pageIndex) {
                return doc.getPage(context, articleIndex, pageIndex);
            }

            @Override
            public int countVerticalPages() {
                // Adds up each article's screen count minus one. For example, articles with 3 and
                // 1 screens give 2 + 0 = 2.
                int res = 0;
                for (int i = 0; i < doc.getArticles().size(); i++) {
                    res += doc.getArticle(i).getNbrTotalScreen() - 1;
                }
                return res;
            }

            @Override
            public boolean needsPageArrows() {
                BrowseBarDescription descr = getGlasspane().getBrowseBarDescription();
                return (descr != null && descr instanceof SpreadBarDescription && ((SpreadBarDescription) descr).useArrows());
            }

            @Override
            public String getArticleName(int articleIndex) {
                Article a = doc.getArticle(articleIndex);
                return (a != null) ? a.getTitle() : null;
            }

            @Override
            public int[] getPagerIndexOfLinearPageIndex(int linearPageIndex) {
                // Turns an index that counts every screen of every article in a row into a pair of
                // article and page. nbrVerticalPage + i equals the number of screens in the
                // articles before i, so the test checks whether the index lies past article i's
                // last screen. With articles of 3 and 2 screens, index 4 passes article 0 (4 > 2),
                // giving nbrVerticalPage = 2. It stops at article 1 (4 > 4 is false), giving [1, 4
                // - 2 - 1] = [1, 1]. An index past the end returns the article count as the first
                // value.
                int[] indexArray = new int[2];
                int nbrVerticalPage = 0;
                int i;
                for (i = 0; i < doc.getArticles().size(); i++) {
                    if (linearPageIndex > nbrVerticalPage + i + doc.getArticle(i).getNbrTotalScreen() - 1) {
                        nbrVerticalPage += doc.getArticle(i).getNbrTotalScreen() - 1;
                    } else {
                        break;
                    }
                }
                indexArray[0] = i;
                indexArray[1] = linearPageIndex - nbrVerticalPage - i;

                return indexArray;
            }

            @Override
            public boolean isDocumentInLinearPagingMode() {
                // Linear only when the paging mode is linear and the document has at most two
                // articles.
                return doc.getPagingMode() == AVEDocument.PAGING_MODE_LINEAR && doc.getArticles().size() <= 2;
            }

            @Override
            public Page getDisplayPage() {
                // Recomputes the probable location first, so the current page matches the present
                // scroll position.
                readerView.computeCurrentProbableLocation();
                return readerView.getCurrentPage();
            }

            @Override
            public UserInterfaceService.Theme getTheme() {
                return getGlasspane().getReaderTheme();
            }

            @Override
            public boolean isBookmarked(int articleIndex, int pageIndex, int pageIndexInSpread) {
                // A pageIndexInSpread of -1 is mapped to 0, so a page that is not in a spread is
                // checked at its first position.
                PagePositionLocation pl = doc.getPagePositionLocation(context, new InternalPagePositionLocation(_currentReaderID, articleIndex, pageIndex, (pageIndexInSpread == -1) ? 0 : pageIndexInSpread));
                return _annotsManager.isBookmarkedLocations(pl);
            }

            @Override
            public File getBookmarkIcon() {
                // Runs once. It prefers the selected image of menu bar item 11 and falls back to
                // its normal image. It leaves null when the item or both paths are missing.
                if (!_bookIconCached) {
                    MenuBarItemDescription descr = getGlasspane().getMenuBarDescription().getItem(11);
                    if (descr != null) {
                        String bookFilename = descr.getSelectImageFilePath();
                        if (!TextUtils.isEmpty(bookFilename))
                            _bookIconCache = new File(bookFilename);
                        else if (!TextUtils.isEmpty(bookFilename = descr.getImageFilePath()))
                            _bookIconCache = new File(bookFilename);
                    }

                    _bookIconCached = true;
                }
                return _bookIconCache;
            }

            @Override
            public boolean isEnable() {
                // Enabled when a glasspane exists and either has no browse bar description or its
                // description is enabled.
                return (getGlasspane() != null && (getGlasspane().getBrowseBarDescription() == null ||
                        getGlasspane().getBrowseBarDescription().isEnable()));
            }
        };
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, String documentID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView readerView) {
        // Only the first call builds the view and registers the annotations listener. Later calls
        // return the same view.
        if (_browserBarView == null) {
            _annotsManager = doc.getAnnotationsManager();

            if (context instanceof ReaderActivity)
                _currentReaderID = ((ReaderActivity) context).getCurrentReader().getId();

            BrowseBarDescription descr = getGlasspane().getBrowseBarDescription();
            // Browse bar position 1 puts the bar at the top and sets the reverse flag passed to
            // initialize. Any other position, or no description, puts it at the bottom.
            boolean reverse = (descr != null && descr.getPosition() == 1);
            // Build the right position depending on if the bar is TOP or BOTTOM
            GlasspaneLayout.LayoutParams.Position position = (reverse) ?
                    GlasspaneLayout.LayoutParams.Position.TOP : GlasspaneLayout.LayoutParams.Position.BOTTOM;
            _browserBarView = inflateContentView(context);
            _browserBarView.initialize(buildImpl(context, documentID, doc, readerView), reverse, doc.isRightToLeftMode() ? LayoutDirectionCompat.Directions.RTL : LayoutDirectionCompat.Directions.LTR);

            // Create layout params
            _browserBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));

            // Apply additional config if is a stackbar
            if (descr != null && descr instanceof StackBarDescription) {
                // A scroll deceleration of 0 gives a maximum scroll of 800. Any other value gives
                // 500.
                int maxScroll = (((StackBarDescription) descr).getScrollDeceleration() == 0 ? 800 : 500);
                _browserBarView.configure(((StackBarDescription) descr).getArticleGap(), ((StackBarDescription) descr).getPageGap(), maxScroll);
            }
            getGlasspane().getReaderTheme();

            MenuBarDescription mb = doc.getMenuBar();
            if (mb != null) {
                List<MenuBarItemDescription> items = mb.getItems();
                // A single browser-type item is enough to make the bar hideable.
                for (MenuBarItemDescription menuBarItemDescription : items) {
                    if (menuBarItemDescription.getType() == MenuBarItemDescription.TYPE_BROWSER) {
                        _canHide = true;
                    }
                }
            }
            // Without animation, a bar that cannot be hidden starts visible and a hideable one
            // starts hidden.
            _browserBarView.setState(!_canHide, false);

            _annotsManager.addModificationListener(_annotsListener);
        }
        return _browserBarView;
    }

    /**
     * Inflate the thumbnails browser
     *
     * @param context
     * @return
     */
    public DocumentThumbnailsBrowserView inflateContentView(final Context context) {
        // attachToRoot is false, so the view is not added to the glasspane here. initView sets its
        // layout params afterward.
        DocumentThumbnailsBrowserView view = (DocumentThumbnailsBrowserView) LayoutInflater.from(context).inflate(R.layout.documentthumbnailsbrowser_with_fadingedge, getGlasspane(), false);
        return view;
    }

    @NonNull
    @Override
    public View getView() {
        return _browserBarView;
    }

    @Override
    public void onFadeIn(boolean isStart) {
        super.onFadeIn(isStart);
        // The view is told about the fade-in at both its start and end. Only at the start does the
        // strip scroll to the stored position, animated when the glasspane is visible.
        if (_browserBarView != null) {
            _browserBarView.onBarFadeIn(isStart);
        }
        if (isStart) {
            if (_browserBarView != null) {
                _browserBarView.scrollToPageInArticle(_currentArticle, _currentPage, (getGlasspane().getVisibility() == View.VISIBLE));
            }
        }
    }

    @Override
    public void onFadeOut(boolean isFadeOutStart) {
        super.onFadeOut(isFadeOutStart);
        // Clears Fresco's in-memory image caches on every fade-out call.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onNewDocumentPosition(int articleIndex, int pageIndex, int unusedPageIndexInSpread) {
        _currentArticle = articleIndex;
        _currentPage = pageIndex;

        // While the glasspane is hidden, the position is only stored, and the scroll happens at
        // the next fade-in.
        if (_browserBarView != null && getGlasspane().getVisibility() == View.VISIBLE) {
            _browserBarView.scrollToPageInArticle(articleIndex, pageIndex, (getGlasspane().getVisibility() == View.VISIBLE));
        }
    }

    @Override
    public void setFeatureState(boolean state, boolean withAnimation, Object extra) {
        super.setFeatureState(state, withAnimation, extra);
        // Only a hideable bar follows the feature state. For other bars, only the superclass
        // records the change.
        if (_canHide) {
            _browserBarView.setState(state, withAnimation);
        }
    }

    @Override
    public boolean getBarState() {
        // isShown is true only when the view and all of its ancestors are visible and the view is
        // attached to a window.
        return _browserBarView.isShown();
    }

    @Override
    public void onExtraSpaceRequest(boolean needSpace) {
        // A request for space hides the bar with an animation. When the request ends, only a bar
        // that cannot be hidden comes back; a hideable bar waits for setFeatureState.
        if (needSpace) {
            _browserBarView.setState(false, true);
        } else {
            if (!_canHide)
                _browserBarView.setState(true, true);
        }
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        _browserBarView.onApplyTheme(theme);

        // Window bar colours need API 21 or later and an Activity context. A top bar (position 1)
        // tints the status bar, any other position tints the navigation bar, and nothing is tinted
        // without a description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Context context = getGlasspane().getContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;

                BrowseBarDescription descr = getGlasspane().getBrowseBarDescription();
                if (descr != null) {
                    if (descr.getPosition() == 1) {
                        activity.getWindow().setStatusBarColor(theme.getDarkPrimaryColor());
                    } else {
                        activity.getWindow().setNavigationBarColor(theme.getDarkPrimaryColor());
                    }
                }
            }
        }
    }
}
