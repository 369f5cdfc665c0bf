/*
 * Provides a glasspane bar listing a document's annotations and notes in a swipeable list, plus
 * its bookmarks in a separate adapter-backed list. AnnotationBar builds its view and an
 * AnnotationBarImpl once, on the first initView. The impl's bindView wires the list's swipe
 * controller, builds the bookmark adapter and registers listeners on the annotations manager. When
 * the manager reports onLoaded, both lists are filled by background tasks; after that, single
 * modification events update them in place, and bookmarks are re-sorted by page position. Tapping
 * an item notifies the UI service, jumps the reader view and opens the editor for non-bookmarks.
 * Fading out pauses the lists and detaches the bookmark adapter; fading in reattaches it.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationItemView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.AnnotationService;
import com.ralvavan.dp.reader.sdk.AnnotationUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnotationBar extends Glasspane.GlasspaneBar{

    /**
     * Callbacks the annotation view makes into its bar: searching, opening an annotation, the
     * quick action setting and sync.
     */
    public interface AnnotationBarImplementation {
        void search(String param);
        void process(IAnnotation annot);
        void displayQuickActionButtons(boolean forceDisplay);
        boolean isQuickActionButtonsActivated();
        void synchronize();
    }

    /**
     * Holds the list state behind the view. bindView must run before pause, resume or any manager
     * callback, because they all dereference _annotationView or _bookmarksAdapter. Subclasses only
     * decide how to navigate in onGoToLocation.
     */
    public static abstract class AnnotationBarImpl implements AnnotationBarImplementation, SwipeUndoControllerInterface {

        protected AnnotationView _annotationView;
        protected Context _context;
        protected AVEDocument _doc;

        /**
         * The same list object backs _bookmarksAdapter, so it is changed in place and then
         * followed by notifyDataSetChanged rather than replaced.
         */
        protected List<AnnotationItem> _bookmarksItem = new ArrayList<>();
        protected AFGenAdapter<AnnotationItem> _bookmarksAdapter;

        /**
         * Item whose deletion is already underway, set by a swipe or by an incoming Deleted event,
         * so the matching second notification clears it instead of deleting or removing again.
         * Example: swiping item A sets A and calls delete; the manager's Deleted event for A then
         * finds a match, clears the field and skips removeItem. The match uses
         * AnnotationItem.equals, because events carry a fresh item built by the factory.
         */
        protected AnnotationItem _removalInProgress;

        protected UserInterfaceService.Theme _theme;

        public AnnotationBarImpl(Context ctx, AVEDocument doc, UserInterfaceService.Theme theme) {
            _context = ctx;
            _doc = doc;
            _theme = theme;
        }

        abstract public void onGoToLocation(ReaderLocation loc);

        //activity state
        void pause(){
            _annotationView._annotationListView.pause();
            // Detaching the adapter while hidden is undone in resume, which reattaches it only
            // once bindBookmarkView has built it.
            _annotationView._bookmarksListView.setAdapter(null);
        }

        void  resume(){
            _annotationView._annotationListView.resume();
            if(_bookmarksAdapter != null){
                _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
            }
        }

        private void loadAnnotations() {
            AsyncTask<Object, Object, List<AnnotationItem>> task = new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    // Runs off the UI thread. Annotations the factory returns null for are
                    // skipped, so the list can be shorter than the manager's.
                    List<IAnnotation> annotationsAndNotes = _doc.getAnnotationsManager().getBookmarksAndNotes();

                    List<AnnotationItem> dataset = new ArrayList<>();

                    for(IAnnotation annotation : annotationsAndNotes) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                        if (item != null) {
                            dataset.add(item);
                        }
                    }

                    return dataset;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> annotations) {
                    super.onPostExecute(annotations);
                    if (annotations != null) {
                        List<GenericItem> annotationsItem = new ArrayList<>();
                        for(AnnotationItem annotation : annotations){
                            // Back on the UI thread, each item is wrapped with its annotation id
                            // as key and the current theme.
                            annotationsItem.add(new GenericItem(annotation.getAnnotation().getId(), annotation, 100, _theme));
                        }
                        _annotationView._annotationListView.addAllItems(annotationsItem);
                    }else {
                        _annotationView._annotationListView.checkAndSetEmptyList();
                    }
                }
            };
            task.execute();
        }
        
        private void loadBookmarks(){
            AsyncTask<Object, Object, List<AnnotationItem>> taskBookmarks = new AsyncTask<Object, Object, List<AnnotationItem>>(){
                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    // Only bookmarks are fetched here; notes and annotations come from
                    // loadAnnotations.
                    List<IAnnotation> bookmarks = _doc.getAnnotationsManager().getBookmarks();
                    List<AnnotationItem> items = new ArrayList<>();
                    for (IAnnotation annotation : bookmarks) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> annotations) {
                    super.onPostExecute(annotations);
                    // An empty result leaves the current bookmark list untouched. Unlike the
                    // update path, the loaded list is not sorted here, so it keeps the manager's
                    // order.
                    if (annotations != null && annotations.size() > 0) {
                        _bookmarksItem.clear();
                        _bookmarksItem.addAll(annotations);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            };
            taskBookmarks.execute();
        }

        public void bindView(AnnotationView annotationView){
            // The view is stored first, because both bind helpers read _annotationView. Each call
            // registers new listeners, and initView calls it once because of its null guard.
            _annotationView = annotationView;

            bindAnnotationView();
            bindBookmarkView();

            DispatchListenersManager.getInstance().addListener(BookmarkItemView.OnAnnotationOperationRequest.class, new BookmarkItemView.OnAnnotationOperationRequest() {

                @Override
                public void onDeleteAnnotation(IAnnotation annotation) {
                    // Delete requests from bookmark rows go straight to the manager; the Deleted
                    // event that follows is what updates the list.
                    _doc.getAnnotationsManager().delete(annotation);
                }
            });

            _doc.getAnnotationsManager().addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

                @Override
                public void onLoaded() {
                    loadAnnotations();
                    loadBookmarks();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    // The item is rebuilt from the changed annotation; if the factory returns
                    // null, the event is ignored.
                    AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);

                    if(item != null) {
                        GenericItem<AnnotationItem> annotItem = new GenericItem<>(item.getAnnotation().getId(), item, 100, _theme);

                        // Non-bookmarks are routed to the swipe list's add, update or remove.
                        // Bookmarks change _bookmarksItem directly, and an Updated bookmark only
                        // triggers a re-sort.
                        if(annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                            if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                                if (_removalInProgress != null && item.equals(_removalInProgress)) {
                                    _removalInProgress = null;
                                } else {
                                    _removalInProgress = item;
                                    _annotationView._annotationListView.removeItem(annotItem);
                                }
                            } else if (modificationType == AnnotationsManager.ModificationType.New) {
                                _annotationView._annotationListView.addItem(annotItem);
                            } else if (modificationType == AnnotationsManager.ModificationType.Updated) {
                                _annotationView._annotationListView.updateItem(annotItem);
                            }
                        }else{
                            if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                                // Removal relies on AnnotationItem.equals to find the existing
                                // entry, since item is a new instance.
                                _bookmarksItem.remove(item);
                            } else if (modificationType == AnnotationsManager.ModificationType.New){
                                _bookmarksItem.add(item);
                            }

                            //sort by location
                            Collections.sort(_bookmarksItem, _annotationItemComparator);
                            _bookmarksAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        private void bindAnnotationView(){
            _annotationView._annotationListView.setSwipeUndoController(this);
        }

        private void bindBookmarkView(){
            _bookmarksAdapter = new AFGenAdapter<AnnotationItem>(_context, _bookmarksItem, BookmarkItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Colors are applied on every getView because rows are recycled and may come
                    // from another theme's pass.
                    View result = super.getView(position, convertView, parent);

                    ((BookmarkItemView) result).setColors(_theme.getTextPrimaryColor(), _theme.getAccentColor());
                    return result;
                }
            };
            _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
        }

        @Override
        public boolean canSwipeLeft(int position) {
            // Every row can be swiped in both directions, and both directions delete.
            return true;
        }

        @Override
        public boolean canSwipeRight(int position) {
            return true;
        }

        @Override
        public void onDismissedBySwipeLeft(RecyclerView recyclerView, View viewToRemove) {
            if (viewToRemove instanceof AnnotationItemView) {
                AnnotationItemView annotItemView = (AnnotationItemView) viewToRemove;
                AnnotationItem annotItem = annotItemView.getData();

                // A second dismissal of the item already being removed only clears the marker.
                // Otherwise the marker is set and the annotation is deleted through the manager.
                if(_removalInProgress != null && annotItem.equals(_removalInProgress)){
                    _removalInProgress = null;
                }else {
                    _removalInProgress = annotItem;
                    _doc.getAnnotationsManager().delete(annotItem.getAnnotation());
                }
            }
        }

        @Override
        public void onDismissedBySwipeRight(RecyclerView recyclerView, View viewToRemove) {
            if (viewToRemove instanceof AnnotationItemView) {
                AnnotationItemView annotItemView = (AnnotationItemView) viewToRemove;
                AnnotationItem annotItem = annotItemView.getData();

                if(_removalInProgress != null && annotItem.equals(_removalInProgress)){
                    _removalInProgress = null;
                }else {
                    _removalInProgress = annotItem;
                    _doc.getAnnotationsManager().delete(annotItem.getAnnotation());
                }
            }
        }

        /**
         * Nothing extra happens on final removal or undo; deletion was already requested in the
         * swipe callbacks.
         */
        @Override
        public void deleteView(View removedView) {}

        @Override
        public void undoView(View undoView) {}

        @Override
        public void onContentClick(View view) {
             // The clicked view is assumed to be an AnnotationItemView. Processing goes through
             // the view's implementation, which here is this same impl.
             IAnnotation result = ((AnnotationItemView)view).getData().getAnnotation();
            _annotationView.getAnnotationBarImplementation().process(result);
        }

        @Override
        public void search(String search) {
            _annotationView._annotationListView.onAnnotationSearch(search);
        }

        @Override
        public void displayQuickActionButtons(final boolean activated) {
            DispatchListenersManager.getInstance().perform(new DispatchEvent<ActionButtonsPresenter.OnQuickActionActivatedResquest>(ActionButtonsPresenter.OnQuickActionActivatedResquest.class) {
                @Override
                public void dispatch(ActionButtonsPresenter.OnQuickActionActivatedResquest listener) {
                    // The setting is stored inside the dispatch callback, together with notifying
                    // the listener.
                    ReaderPersistance.getInstance().setQuickActionButton(activated);
                    listener.onQuickActionActivated(activated);
                }
            });
        }

        @Override
        public boolean isQuickActionButtonsActivated() {
            return ReaderPersistance.getInstance().isQuickActionButtonActivated();
        }

        @Override
        public void process(IAnnotation result) {
            // A null annotation does nothing. Otherwise the steps run in order: notify the SDK,
            // jump to the location, then open the editor for anything that is not a bookmark.
            if(result != null){
                // notify the SDK via Service
                UserInterfaceService uiService = (UserInterfaceService) ((AVEReaderContext)_context).getReaderService(9);
                if (uiService != null) {
                    AnnotationService.Annotation annot = AnnotationUtils.fromReaderAnnotation(((AVEReaderContext)_context), result);
                    uiService.dispatchAnnotationJump(annot,annot.getLocation());
                }

                // Jump
                onGoToLocation(result.getLocation());

                if (result.getType().equals(AnnotationTypeEnum.BOOKMARK) == false) {
                    ((ReaderActivity)_context).getBookmarkController().editAnnotation(result);
                }
            }
        }

        @Override
        public void synchronize() {
            _doc.getAnnotationsManager().synchronize();
        }

        // Comparator permitting to order bookmarks.
        final Comparator<AnnotationItem> _annotationItemComparator = new Comparator<AnnotationItem>() {

            @Override
            public int compare(AnnotationItem lhs, AnnotationItem rhs) {
                int res = 0;

                if(lhs.getAnnotation() != null && rhs.getAnnotation() != null) {

                    if(rhs.getAnnotation().getLocation() != null) {
                        if(lhs.getAnnotation().getLocation() instanceof PagePositionLocation && rhs.getAnnotation().getLocation() instanceof PagePositionLocation){
                            PagePositionLocation lhsLocation = (PagePositionLocation) lhs.getAnnotation().getLocation();
                            PagePositionLocation rhsLocation = (PagePositionLocation) rhs.getAnnotation().getLocation();
                            res = lhsLocation.getNumSection() - rhsLocation.getNumSection();
                            if(res == 0) {
                                res = lhsLocation.getNumSpread() - rhsLocation.getNumSpread();
                            }
                            if(res == 0) {
                                res = lhsLocation.getNumPage() - rhsLocation.getNumPage();
                                if (_doc.isRightToLeftMode()) {
                                    res *= -1;
                                }
                            }
                        }
                    }
                }

                return res;
            }
        };
    }

    /**
     * Both are created together in the first initView and reused for the bar's lifetime.
     */
    private AnnotationView _annotationView;
    private AnnotationBarImpl _impl;

    private AnnotationBarImpl buildImpl(Context context, String issueID, AVEDocument doc, final ReaderView readerView) {
        // Navigation is delegated to the reader view; the context must be a ReaderActivity to
        // supply the theme.
        return new AnnotationBarImpl(context, doc, ((ReaderActivity)context).getReaderTheme()) {
            @Override
            public void onGoToLocation(ReaderLocation loc) {
                readerView.goToLocation(loc, true);
            }
        };
    }

    public AnnotationBar(Glasspane glasspane) {
        super(glasspane, 6, 0);
    }

    @NonNull
    @Override
    public View initView(@NonNull Context context, String issueID, @NonNull AVEDocument doc, List<Reader> readers, @NonNull ReaderView readerView) {
        // The null guard makes later calls return the existing view and ignore their new
        // arguments. The impl is built before the view, because the view takes it, and bound after
        // the view exists.
        if (_annotationView == null) {
            _impl = buildImpl(context, issueID, doc, readerView);
            _annotationView = new AnnotationView(context, _impl);
            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));
            _impl.bindView(_annotationView);
            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            _annotationView.addStateChangedListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean showing) {
                    // When the sliding panel opens or closes, the glasspane is asked to give or
                    // release extra space.
                    getGlasspane().dispatchExtraSpaceRequest(showing);
                }
            });
        }
        return _annotationView;
    }

    @NonNull
    @Override
    public View getView() {
        return _annotationView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // The guards cover fade events arriving before initView has built the view.
        if(_annotationView != null) {
            _annotationView.setState(false);
            _impl.pause();
        }
    }

    @Override
    public void onFadeIn(boolean animated) {
        if(_annotationView != null) {
            _impl.resume();
        }
    }

    @Override
    public void setFeatureState(boolean state, boolean forced, Object data) {
        super.setFeatureState(state, forced, data);
        // Unlike the fade handlers, this has no null guard, so initView must have run first; the
        // same holds for getBarState and onApplyTheme.
        _annotationView.setState(state, forced);
    }

    @Override
    public boolean getBarState() {
        // Uses View.isShown, which is true only if this view and all its ancestors are visible.
        return _annotationView.isShown();
    }

    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        _annotationView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
        _annotationView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor(), theme.getIconColor());
    }
}
