/*
 * Shows the document's annotations and notes in one list and its bookmarks in another, inside a
 * sliding panel on the reader's glasspane. initView builds the view and its AnnotationBarImpl
 * once, then binds them together. Fading out detaches the list adapters and fading in reattaches
 * them. The impl reloads both lists on background tasks when the annotations manager finishes
 * loading or the panel opens. It keeps them sorted as manager modification events arrive, and
 * hands navigation to the subclass that buildImpl supplies, which moves the ReaderView.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemAdapter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Deprecated
public class OldAnnotationBar extends Glasspane.GlasspaneBar {

    /**
     * Created once by initView and null until then; the fade handlers check it, but
     * setFeatureState, getBarState and onApplyTheme expect initView to have run.
     */
    private OldAnnotationView _annotationView;
    /**
     * Built together with the view; it owns the item lists and adapters that the view's two
     * ListViews display.
     */
    private AnnotationBarImpl _impl;

    private AnnotationBarImpl buildImpl(final Context context, final String issueID, final AVEDocument doc, final ReaderView readerView) {
        // Colors come from the glasspane's reader theme, and the only behavior this subclass adds
        // is navigation: a chosen annotation moves readerView with true as the second argument.
        return new AnnotationBarImpl(context, doc, getGlasspane().getReaderTheme()) {

            @Override
            public void onGoToLocation(ReaderLocation loc) {
                readerView.goToLocation(loc, true);
            }
        };
    }

    /**
     * Constructor
     *
     * @param parent - Parent Glasspane
     */
    public OldAnnotationBar(Glasspane parent) {
        super(parent, 6, 0);
    }

    @Override
    public
    @NonNull
    View initView(
            @NonNull
            final Context context,
            final String issueID,
            final @NonNull
            AVEDocument doc,
            final @Nullable
            List<Reader> readers,
            final @NonNull
            ReaderView readerView) {

        // Later calls skip construction and return the same view, so arguments passed after the
        // first call have no effect.
        if (_annotationView == null) {
            _impl = buildImpl(context, issueID, doc, readerView);

            _annotationView = new OldAnnotationView(context, _impl);
            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));

            // Must follow the view's construction, because bindView reads the view's _listView and
            // _bookmarksListView to attach adapters and touch handling.
            _impl.bindView(_annotationView);

            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
        }

        return _annotationView;
    }

    @Override
    public
    @NonNull
    View getView() {
        return _annotationView;
    }

    @Override
    public void onFadeOut(boolean start) {
        // Closes the panel through the single-argument setState, then detaches the adapters so the
        // lists hold no adapter while hidden.
        if (_annotationView != null) {
            _annotationView.setState(false);
            _impl.pause();
        }
    }

    @Override
    public void onFadeIn(boolean start) {
        if (_annotationView != null) {
            // Reattaches adapters only if the view exists; resume itself also skips when bindView
            // has not created them.
            _impl.resume();
        }
    }

    @Override
    public void setFeatureState(boolean state, boolean animated, Object data) {
        super.setFeatureState(state, animated, data);
        _annotationView.setState(state, animated);
    }

    @Override
    public boolean getBarState() {
        // Uses View.isShown, so the bar reports closed whenever the view or any ancestor is not
        // visible.
        return _annotationView.isShown();
    }


    @Override
    public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
        // The theme's background color is applied both to the content view and as the first color
        // handed to the view.
        _annotationView.getContentView().setBackgroundColor(theme.getUIBackgroundColor());
        _annotationView.setColors(theme.getUIBackgroundColor(), theme.getAccentColor());
    }


    public interface AnnotationBarImplementation {
        void search(String search);

        void displayQuickActionButtons(boolean isActivated);

        boolean isQuickActionButtonsActivated();

        void process(IAnnotation result);

        void synchronize();
    }


    public abstract static class AnnotationBarImpl implements AnnotationBarImplementation {

        /**
         * Set by bindView; pause and resume dereference it, so they require bindView to have run.
         */
        protected OldAnnotationView _annotationView;
        /**
         * Created once in the constructor and only mutated in place, because _adapter is built
         * over this same list object; replacing it would disconnect the adapter.
         */
        protected List<AnnotationItem> _annotationsAndNotesItem;
        /**
         * Same in-place rule as above, backing _bookmarksAdapter.
         */
        protected List<AnnotationItem> _bookmarksItem;
        protected AnnotationItemAdapter _adapter;
        protected AFGenAdapter<AnnotationItem> _bookmarksAdapter;
        protected Context _context;
        protected AVEDocument _doc;

        /**
         * The theme constructor fills this with the UI background color; both adapters pass it,
         * with _accentColor, to every row view.
         */
        protected int _vibrantColor;
        protected int _accentColor;

        /**
         * @param vibrantColor - Vibrant color
         * @param accentColor  - Accent color
         */
        public AnnotationBarImpl(Context ctx, AVEDocument doc, @ColorInt int vibrantColor, @ColorInt int accentColor) {
            _annotationsAndNotesItem = new ArrayList<>();
            _bookmarksItem = new ArrayList<>();

            _context = ctx;
            _doc = doc;
            _vibrantColor = vibrantColor;
            _accentColor = accentColor;
        }

        void pause() {
            _annotationView._listView.setAdapter(null);
            _annotationView._bookmarksListView.setAdapter(null);
        }

        void resume() {
            // _adapter and _bookmarksAdapter are created together in bindView, so testing one is
            // enough to know both exist.
            if (_adapter != null) {
                _annotationView._listView.setAdapter(_adapter);
                _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
            }
        }

        private void loadAnnotationsAndBookmarks() {
            // Runs two independent AsyncTasks, one for the combined bookmarks-and-notes query and
            // one for bookmarks only. Manager queries and item creation happen in doInBackground;
            // the shared lists are changed only in onPostExecute on the main thread. Loaded lists
            // keep the manager's order; the comparator is applied only on modification events.
            AsyncTask<Object, Object, List<AnnotationItem>> task = new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    List<IAnnotation> annotationsAndNotes = _doc.getAnnotationsManager().getBookmarksAndNotes();

                    List<AnnotationItem> items = new ArrayList<>();

                    for (IAnnotation annotation : annotationsAndNotes) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                        // The factory can return null for an annotation; such annotations are left
                        // out of the list.
                        if (item != null) {
                            items.add(item);
                        }
                    }

                    return items;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> annotations) {
                    super.onPostExecute(annotations);
                    // A null or empty result leaves the previous items in place, so a list is
                    // cleared only when new items arrive to replace them.
                    if (annotations != null && annotations.size() > 0) {
                        _annotationsAndNotesItem.clear();

                        _annotationsAndNotesItem.addAll(annotations);

                        _adapter.notifyDataSetChanged();
                    }
                }
            };
            task.execute();

            AsyncTask<Object, Object, List<AnnotationItem>> taskBookmarks = new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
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
                    // Same rule for bookmarks: an empty result does not clear the bookmark list.
                    if (annotations != null && annotations.size() > 0) {
                        _bookmarksItem.clear();

                        _bookmarksItem.addAll(annotations);

                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            };
            taskBookmarks.execute();
        }

        /**
         * @param context - Context
         * @param theme   - Theme
         */
        public AnnotationBarImpl(Context context, AVEDocument doc, @NonNull
        UserInterfaceService.Theme theme) {
            // The theme's UI background color becomes the vibrant color, and its accent color
            // becomes the accent.
            this(context, doc, theme.getUIBackgroundColor(), theme.getAccentColor());
        }

        /**
         * @param annotationBarView - The annotationBarView
         */
        public void bindView(OldAnnotationView annotationBarView) {
            _annotationView = annotationBarView;

            // Subclassed so each row is recolored every time it is bound, recycled convertViews
            // included, so rows pick up the current colors.
            _adapter = new AnnotationItemAdapter(_context, _annotationsAndNotesItem, AnnotationItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    ((AnnotationItemView) result).setColors(_vibrantColor, _accentColor);
                    return result;
                }
            };

            _bookmarksAdapter = new AFGenAdapter<AnnotationItem>(_context, _bookmarksItem, BookmarkItemView.class) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    ((BookmarkItemView) result).setColors(_vibrantColor, _accentColor);
                    return result;
                }
            };

            // Attaches the adapters right away so both lists show the (initially empty) shared
            // lists before the first load completes.
            _annotationView._listView.setAdapter(_adapter);
            _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);

            // Registers a process-wide handler: a delete request from a bookmark row goes to the
            // annotations manager, and the list itself changes only when the manager's Deleted
            // event reaches the modification listener below.
            DispatchListenersManager.getInstance().addListener(BookmarkItemView.OnAnnotationOperationRequest.class, new BookmarkItemView.OnAnnotationOperationRequest() {
                @Override
                public void onDeleteAnnotation(IAnnotation annotation) {
                    _doc.getAnnotationsManager().delete(annotation);
                }
            });

            // Orders by section, then spread, then page (page order reversed in right-to-left mode)
            final Comparator<AnnotationItem> annotationItemComparator = new Comparator<AnnotationItem>() {
                @Override
                public int compare(AnnotationItem lhs, AnnotationItem rhs) {
                    int res = 0;
                    // Items whose annotation or right-hand location is null, or whose locations
                    // are not both PagePositionLocation, compare as equal (0) and keep their
                    // relative order, since Collections.sort is stable.
                    if (lhs.getAnnotation() != null && rhs.getAnnotation() != null && rhs.getAnnotation().getLocation() != null) {
                        if (lhs.getAnnotation().getLocation() instanceof PagePositionLocation && rhs.getAnnotation().getLocation() instanceof PagePositionLocation) {
                            PagePositionLocation lhsLocation = (PagePositionLocation) lhs.getAnnotation().getLocation();
                            PagePositionLocation rhsLocation = (PagePositionLocation) rhs.getAnnotation().getLocation();

                            // Example: sections 1 and 2 give -1, so lhs sorts first. Same section
                            // and spread with pages 3 and 5 gives -2, which becomes 2 in
                            // right-to-left mode, putting page 5 first.
                            res = lhsLocation.getNumSection() - rhsLocation.getNumSection();

                            if (res == 0) {
                                res = lhsLocation.getNumSpread() - rhsLocation.getNumSpread();
                            }

                            if (res == 0) {
                                res = lhsLocation.getNumPage() - rhsLocation.getNumPage();

                                if (_doc.isRightToLeftMode()) {
                                    res *= -1;
                                }
                            }
                        }
                    }
                    return res;
                }
            };

            _doc.getAnnotationsManager().addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {

                @Override
                public void onLoaded() {
                    // A finished manager load triggers a full reload of both lists.
                    loadAnnotationsAndBookmarks();
                }

                @Override
                public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {

                    // A fresh item is built for every event, so List.remove finds an existing
                    // entry only through AnnotationItem's equality with this new instance.
                    AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);

                    // For bookmarks only New and Deleted change the list; other modification types
                    // still re-sort and refresh.
                    if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                        if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                            _bookmarksItem.remove(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.New) {
                            _bookmarksItem.add(item);
                        }

                        Collections.sort(_bookmarksItem, annotationItemComparator);

                        _bookmarksAdapter.notifyDataSetChanged();
                    } else {
                        if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                            _annotationsAndNotesItem.remove(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.New) {
                            _annotationsAndNotesItem.add(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.Updated) {
                            // An update is handled as removal followed by re-adding the rebuilt
                            // item, and the sort that follows puts it back in place.
                            _annotationsAndNotesItem.remove(item);
                            _annotationsAndNotesItem.add(item);
                        }
                        Collections.sort(_annotationsAndNotesItem, annotationItemComparator);

                        _adapter.notifyDataSetChanged();
                    }
                }
            });

            _annotationView._listView.setOnTouchListener(
                    new SwipeDismissListViewTouchListener(
                            _annotationView._listView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Only the first dismissed position is used. Deletion goes
                                    // through the manager, whose Deleted event then removes the
                                    // row from _annotationsAndNotesItem.
                                    AnnotationItem item = _annotationsAndNotesItem.get(reverseSortedPositions[0]);
                                    _doc.getAnnotationsManager().delete(item.getAnnotation());
                                    _adapter.notifyDataSetChanged();
                                }
                            }
                    )
            );

            // Each time the panel opens, both lists are reloaded from the manager.
            _annotationView.addStateChangedListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean opened) {
                    if (opened) {
                        loadAnnotationsAndBookmarks();
                    }
                }
            });
        }

        @Override
        public void displayQuickActionButtons(final boolean isActivated) {
            // The preference is written inside dispatch, so it is saved once for each listener the
            // manager calls, and each listener is then told the new state.
            DispatchListenersManager.getInstance().perform(new DispatchEvent<ActionButtonsPresenter.OnQuickActionActivatedResquest>(ActionButtonsPresenter.OnQuickActionActivatedResquest.class) {
                @Override
                public void dispatch(ActionButtonsPresenter.OnQuickActionActivatedResquest listener) {
                    ReaderPersistance.getInstance().setQuickActionButton(isActivated);
                    listener.onQuickActionActivated(isActivated);
                }
            });
        }

        @Override
        public boolean isQuickActionButtonsActivated() {
            // Reads the stored preference rather than asking any listener.
            return ReaderPersistance.getInstance().isQuickActionButtonActivated();
        }

        @Override
        public void process(IAnnotation result) {
            // A null result is ignored. Otherwise the reader moves to the annotation's location,
            // and anything other than a bookmark is then opened for editing. The cast requires
            // _context to be a ReaderActivity.
            if (result != null) {
                onGoToLocation(result.getLocation());
                if (!result.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                    ((ReaderActivity) _context).getBookmarkController().editAnnotation(result);
                }
            }
        }

        @Override
        public void synchronize() {
            // Delegates to the manager; any list changes it causes arrive through the modification
            // listener.
            _doc.getAnnotationsManager().synchronize();
        }

        @Override
        public void search(String search) {
            // Filters only the annotations-and-notes adapter, leaving the bookmark list
            // unfiltered; _adapter exists only after bindView.
            _adapter.getFilter().filter(search);
        }

        /**
         * @param location - Location to go
         */
        public abstract void onGoToLocation(ReaderLocation location);
    }
}
