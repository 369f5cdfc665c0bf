/*
 * Drives a menu bar shown at the top of the glasspane, whose MenuView gets its actions through a
 * MenuBarImplementation built here. That implementation routes bookmarking to the document's
 * annotations manager, and navigation and clipping to the ReaderView. Quitting, and opening the
 * table of contents, annotations and search panels, go to listeners reached through
 * DispatchListenersManager events. BookmarkAdapter keeps a copy of the document's bookmarks that
 * is refreshed whenever the manager reports a load or a bookmark change, and the menu view is
 * updated after each refresh. Page changes in the reader are forwarded to the menu view as article
 * and page numbers. initView builds all of this once; getView and setFeatureState expect it to
 * have run.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.dp.reader.engine.OnGlasspaneChangeRequest;
import com.ralvavan.dp.reader.engine.OnReaderQuitRequest;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.Reader;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Class managing the menu bar glasspane
 */
@Deprecated
public class MenuBar extends Glasspane.GlasspaneBar
{
    /**
     * Actions the menu view calls; buildImpl supplies the implementation, each method forwarding
     * to the reader, the annotations manager or a dispatched event.
     */
    public interface MenuBarImplementation
    {
        public BookmarkAdapter getDocumentBookmarks();

        public int getNumPagesInArticle(int article);

        public void goToLocation(ReaderLocation readerLocation);

        public boolean isCurrentPageBookmarked();

        public void toggleBookmarkForCurrentPage();
        public void quitReader();
        public void startClippingTool();

        public void showTOC(boolean visible, boolean withAnimation);
        public void toggleTOC();

        public void showAnnotation(boolean visible, boolean withAnimation);
        public void toggleAnnotation();

        public void showSearch(boolean visible, boolean withAnimation);
        public void toggleSearch();
    }
    /**
     * Created once by initView; null before that.
     */
    MenuView _menuBarView;
    /**
     * Shared between initView, which triggers its refreshes, and the implementation, which hands
     * it to the menu view.
     */
    BookmarkAdapter _bookmarkAdapter;

    /**
     * Adapter listing the document bookmarks.
     */
    public class BookmarkAdapter extends BaseAdapter
    {
        /**
         * Copy shown by the adapter; update replaces its contents only on the UI thread.
         */
        List<IAnnotation> _bookmarks = new ArrayList<>();
        Context _context;
        AnnotationsManager _manager;
        String _issueID;
        AVEDocument _doc;

        public BookmarkAdapter(Context context, AnnotationsManager manager, String issueID, AVEDocument doc)
        {
            _context = context;
            _manager = manager;
            _issueID = issueID;
            _doc = doc;
        }

        /**
         * Returns the thumbnail path of the page holding the location, falling back to the preview
         * file path when the thumbnail path is null or empty.
         */
        public String getPageThumbPath (ReaderLocation location)
        {
            Page pageModel = _doc.getPageForLocation(_context, location);
            String thumb = pageModel.getThumbnailFilePath();
            if (TextUtils.isEmpty(thumb))
                thumb = pageModel.getPreviewFilePath();
            return thumb;
        }

        private void update()
        {
            // Nothing is loaded while the manager is missing or not yet initialized; the onLoaded
            // callback registered in initView triggers a later refresh.
            if (_manager != null && _manager.isInitialized())
            {
                // Bookmarks are loaded on a worker thread; the list is replaced and the adapter is
                // told about the change on the UI thread, through post.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Copied on the worker thread so the UI-thread step works with a snapshot
                        // of the manager's bookmarks.
                        final List<IAnnotation> loaded = new ArrayList<>(_manager.getBookmarks());
                        // Needs _menuBarView to be set already; initView assigns it before its
                        // first call to update.
                        _menuBarView.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _bookmarks.clear();
                                _bookmarks.addAll(loaded);
                                BookmarkAdapter.this.notifyDataSetChanged();
                                _menuBarView.update();
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A new row view is made only when no recycled one is given; a recycled one is
            // expected to be a BookmarkView built here, given the cast below.
            if (view == null)
            {
                view = _menuBarView.new BookmarkView(_context);
            }
            IAnnotation bookmark = _bookmarks.get(i);
            // The bookmark's location is mapped to an internal page position to get its section
            // number, used as the article, and its spread number, used as the page.
            InternalPagePositionLocation  bookmarkPos = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());
            int article = bookmarkPos.getNumSection();
            int page = bookmarkPos.getNumSpread();
            String pageThumb = getPageThumbPath(bookmarkPos);
            MenuView.BookmarkView bv = (MenuView.BookmarkView)view;
            bv.reuse(pageThumb, article, page);
            return view;
        }

        @Override
        public boolean hasStableIds()
        {
            // Declared stable because each id is derived from the bookmark's place in the
            // document, not from its row index.
            return true;
        }

        @Override
        public long getItemId(int i)
        {
            IAnnotation bookmark = _bookmarks.get(i);
            InternalPagePositionLocation  bookmarkPos = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());
            // For example, section 2 and spread 15 give 2015; pairs map to distinct ids as long as
            // the spread number stays below 1000.
            return bookmarkPos.getNumSection() * 1000 + bookmarkPos.getNumSpread();
        }

        @Override
        public Object getItem(int i)
        {
            return _bookmarks.get(i);
        }

        @Override
        public int getCount()
        {
            return _bookmarks.size();
        }

        /**
         * Deletes each bookmark at the given adapter positions from the annotations manager and
         * then from the displayed list; null entries are skipped.
         */
        public void remove(int[] positions)
        {
            for (int position : positions)
            {
                IAnnotation bk = _bookmarks.get(position);
                if (bk != null)
                {
                    _manager.delete(bk);
                    _bookmarks.remove(position);
                }
            }
        }

        /**
         * Linear scan that returns the index of the first bookmark whose section and spread equal
         * article and page, or -1 when none does.
         */
        public int getAdapterPositionForDocumentPosition(int article, int page)
        {
            int result = -1;
            for (int i = 0; i < _bookmarks.size(); i++)
            {
                IAnnotation bookmark = _bookmarks.get(i);
                InternalPagePositionLocation  bookmarkPos = (InternalPagePositionLocation)_doc.mapToInternalLocation(bookmark.getLocation());
                int bookmarkArticle = bookmarkPos.getNumSection();
                int bookmarkScreen = bookmarkPos.getNumSpread();
                if (bookmarkArticle == article && bookmarkScreen == page)
                {
                    result = i;
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Builds the action set the menu view uses; the captured context, document, reader view and
     * manager are held by the returned object.
     */
    private MenuBarImplementation buildImpl(final Context context, String issueID, final AVEDocument doc, final ReaderView readerView, final AnnotationsManager bookmarkManager)
    {
        final MenuBarImplementation result = new MenuBarImplementation()
        {
            @Override
            public void toggleBookmarkForCurrentPage()
            {
                // The context is cast to AVEReaderContext, so it must implement that interface.
                BookmarkUtil.toogleBookmarks(bookmarkManager, readerView.getCurrentPage().getLocationList(), (AVEReaderContext)context, readerView);
            }

            @Override
            public boolean isCurrentPageBookmarked()
            {
                // Checks the same current page, through getLocations rather than the
                // getLocationList used when toggling.
                return bookmarkManager.isBookmarkedLocations(readerView.getCurrentPage().getLocations());
            }

            @Override
            public void quitReader()
            {
                // Quitting is not done here; an OnReaderQuitRequest event asks the registered
                // listeners to close the current reader.
                DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderQuitRequest>(OnReaderQuitRequest.class)
                {
                    @Override
                    public void dispatch(OnReaderQuitRequest listener)
                    {
                        listener.onQuitCurrentReaderRequest();
                    }
                });
            }

            @Override
            public void startClippingTool()
            {
                // The glasspane is hidden before the clipping tool starts, and nothing happens
                // without a reader view.
                if (readerView != null)
                {
                    MenuBar.this.getGlasspane().setVisibilityWithAnimation(false);
                    ClippingToolActivity.start(context, readerView, null);
                }
            }

            @Override
            public BookmarkAdapter getDocumentBookmarks()
            {
                return MenuBar.this._bookmarkAdapter;
            }

            @Override
            public void goToLocation(ReaderLocation readerLocation)
            {
                // Navigates first, then hides the glasspane so the reader shows the new location.
                readerView.goToLocation(readerLocation);
                MenuBar.this.getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public int getNumPagesInArticle(int article)
            {
                // Total screen count of the article at the given index.
                return doc.getArticle(article).getNbrTotalScreen();
            }

            @Override
            public void showTOC(boolean visible, boolean withAnimation)
            {
                // The visible and withAnimation arguments travel through the event as its two
                // Boolean payloads and reach the listener as visible and withAnim; feature id 3 is
                // the same one toggleTOC uses.
                DispatchListenersManager.getInstance().perform(
                    new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class)
                    {
                        @Override
                        public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim)
                        {
                            listener.requestFeatureVisibility(3, visible, withAnim, null);
                        }
                    }, visible, withAnimation
                );
            }

            @Override
            public void toggleTOC()
            {
                DispatchListenersManager.getInstance().perform(
                    new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class)
                    {
                        @Override
                        public void dispatch(OnGlasspaneChangeRequest listener)
                        {
                            // Toggle variant: no state is passed, so the listener decides the new
                            // state and animates the change.
                            listener.requestToggleFeatureWithAnimation(3, null);
                        }
                    }
                );
            }

            @Override
            public void showAnnotation(boolean visible, boolean withAnimation)
            {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class)
                        {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim)
                            {
                                // Feature id 6, the same one toggleAnnotation uses.
                                listener.requestFeatureVisibility(6, visible, withAnim, null);
                            }
                        }, visible, withAnimation
                );
            }

            @Override
            public void toggleAnnotation()
            {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class)
                        {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener)
                            {
                                listener.requestToggleFeatureWithAnimation(6, null);
                            }
                        }
                );
            }

            @Override
            public void showSearch(boolean visible, boolean withAnimation)
            {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent2<OnGlasspaneChangeRequest, Boolean, Boolean>(OnGlasspaneChangeRequest.class)
                        {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener, Boolean visible, Boolean withAnim)
                            {
                                // Feature id 4, the same one toggleSearch uses.
                                listener.requestFeatureVisibility(4, visible, withAnim, null);
                            }
                        }, visible, withAnimation
                );
            }

            @Override
            public void toggleSearch()
            {
                DispatchListenersManager.getInstance().perform(
                        new DispatchEvent<OnGlasspaneChangeRequest>(OnGlasspaneChangeRequest.class)
                        {
                            @Override
                            public void dispatch(OnGlasspaneChangeRequest listener)
                            {
                                listener.requestToggleFeatureWithAnimation(4, null);
                            }
                        }
                );
            }
        };
        return result;
    }

    public MenuBar(Glasspane parent)
    {
        super(parent, 1, 0);
    }


    @Override
    @NonNull
    public View initView(@NonNull final Context context, String issueID, @NonNull final AVEDocument doc, List<Reader> readers, @NonNull ReaderView readerView)
    {
        if (_menuBarView == null)
        {
            // The adapter and the implementation share this manager, so bookmark edits made from
            // the menu come back through the listener registered below.
            AnnotationsManager bookmarkManager = doc.getAnnotationsManager();
            _bookmarkAdapter = new BookmarkAdapter(context, bookmarkManager, issueID, doc);
            _menuBarView = new MenuView(context, buildImpl(context, issueID, doc, readerView, bookmarkManager));
            // TOP position makes GlasspaneLayout stack the bar along the upper edge at its
            // measured height, above the content area.
            _menuBarView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, GlasspaneLayout.LayoutParams.Position.TOP));
            // ARGB value: black at about half opacity.
            _menuBarView.setBackgroundColor(0x80000000);
            // Consuming every touch keeps taps on the bar from reaching the views beneath it.
            _menuBarView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            bookmarkManager.addModificationListener(new AnnotationsManager.AnnotationsModificationListener()
            {
                @Override
                public void onLoaded()
                {
                    _bookmarkAdapter.update();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
                {
                    // Only bookmark changes refresh the list; other annotation types are ignored.
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                    {
                        _bookmarkAdapter.update();
                    }
                }
            });
            readerView.getGlobalListener().addOnGoToPageInArticleListener(new ReaderGlobalListener.OnGoToPageInArticleListener()
            {
                @Override
                public void onGoToPageInArticle(LayoutContainer sender, int article, int page)
                {
                    Article articleModel = doc.getArticle(article);
                    articleModel.getPage(context, page);
                    // Keeps the menu's displayed article and page in step with reader navigation.
                    _menuBarView.update(article, page);
                }
            });
            // Initial load, for when the manager is already initialized; otherwise onLoaded
            // refreshes later.
            _bookmarkAdapter.update();
        }
        return _menuBarView;
    }


    @Override
    @NonNull
    public View getView()
    {
        return _menuBarView;
    }

    @Override
    public void onFadeOut(boolean start)
    {
        // Fades out whatever the value of start, and does nothing before initView.
        if (_menuBarView != null)
            _menuBarView.fadeOut();
    }

    @Override
    public void setFeatureState(boolean visible, boolean withAnimation, Object data)
    {
        // Only hiding acts; a visible request leaves the menu view unchanged.
        if (!visible)
            _menuBarView.fadeOut();
    }

    /**
     * Theme changes leave the bar as it is; its background keeps the fixed color set in initView.
     */
    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme)
    {
    }
}
