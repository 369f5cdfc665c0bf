/*
 * Shows the notes for the current page in a swipeable list and keeps that list in step with an
 * annotation manager. The host must call setAnnotationsManager, setCurrentPage and setReaderTheme
 * before the fragment is created, because onCreate, onCreateView and menu preparation read them
 * without null checks. A swipe asks the manager to delete the note. Manager notifications add,
 * remove or update list rows. A shared _removalInProgress marker keeps one deletion from being
 * handled twice when it echoes back from the other side. Taps on a row go to the hosting activity
 * through OnFragmentInteractionListener.
 */
package com.ralvavan.dp.reader.glasspane.annotationview;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationItemView;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationListView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.GenericItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;

import java.util.ArrayList;
import java.util.List;

public class AnnotationsFragment extends Fragment implements SwipeUndoControllerInterface {

    private OnFragmentInteractionListener _listener;
    private List<IAnnotation> _annotations;

    protected QuickAnnotationListView _quickAnnotationListView;
    /**
     * Annotation whose deletion one side, swipe or manager, has already handled. When the matching
     * event arrives from the other side, the marker is cleared and nothing more is done.
     */
    private IAnnotation _removalInProgress;
    private AnnotationsManager _annotationsManager;
    private Page _currentPage;
    private UserInterfaceService.Theme _readerTheme;

    /**
     * Receives manager changes for the fragment's whole lifetime, from registration in onCreate
     * until removal in onDestroy.
     */
    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onLoaded() {
            // do nothing
        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
            // Bookmarks are never shown in this list, so changes to them are ignored.
            if (annotation.getType() == AnnotationTypeEnum.BOOKMARK) {
                return;
            }
            // Uses the same id, data and view type 100 as the rows built in onCreateView, so
            // updates and removals can match existing rows.
            GenericItem item = new GenericItem(annotation.getId(), annotation, 100);
            if (modificationType == AnnotationsManager.ModificationType.New) {
                _quickAnnotationListView.addItem(item);
            } else if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                // If the swipe already handled this annotation, the row is gone, so only the
                // marker is cleared. Otherwise the deletion came from elsewhere: the row is
                // removed here and marked so the resulting dismissal is not deleted again.
                if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
                    _removalInProgress = null;
                } else {
                    _removalInProgress = annotation;
                    _quickAnnotationListView.removeItem(item);
                }
            } else {
                // Every other modification type rebinds the existing row.
                _quickAnnotationListView.updateItem(item);
            }
        }
    };

    /**
     * Use this factory method to create a new instance.
     *
     * @return A new instance of fragment AnnotationsFragment.
     */
    public static AnnotationsFragment newInstance() {
        AnnotationsFragment fragment = new AnnotationsFragment();
        return fragment;
    }

    private List<IAnnotation> computeNotes() {
        // Returns only the notes at the current page's locations. It needs both the manager and
        // the page to be set first.
        List<IAnnotation> annotations = _annotationsManager.getNotes(_currentPage.getLocations());
        return annotations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The notes are read at creation and again each time the view is created; changes in
        // between reach the list only through the modification listener registered next.
        _annotations = computeNotes();
        // Paired with the removal in onDestroy so the manager stops calling into a destroyed
        // fragment.
        _annotationsManager.addModificationListener(_modificationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_annotation, container, false);
        // get the listview
        _quickAnnotationListView = (QuickAnnotationListView) view.findViewById(R.id.list_notes_annotations);
        // The theme must already be set; a null theme is passed straight to the list.
        _quickAnnotationListView.setReaderTheme(_readerTheme);

        // set the adapter
        _quickAnnotationListView.setSwipeUndoController(this);
        // Registered before any rows are added, so the list can switch between the empty view and
        // its rows.
        _quickAnnotationListView.setEmptyView(view.findViewById(R.id.empty_view));
        // Re-reads the notes so a recreated view shows the manager's current state.
        _annotations = computeNotes();
        if(_annotations != null && _annotations.size() > 0) {
            List<GenericItem> items = new ArrayList<GenericItem>();
            for (IAnnotation annotation : _annotations) {
                items.add(new GenericItem(annotation.getId(), annotation, 100));
            }
            _quickAnnotationListView.addAllItems(items);
        }
        else {
            // A null or empty result shows the empty view instead of an empty list.
            _quickAnnotationListView.checkAndSetEmptyList();
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the callback interface. Otherwise attachment fails
            // with a descriptive ClassCastException.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment holds no reference to the activity; onContentClick relies
        // on being attached.
        _listener = null;
    }

    /**
     * Sets the text of the empty view
     *
     * @param emptyText The desired text to feedback the user.
     */
    public void setEmptyText(CharSequence emptyText) {
        // Only valid after onCreateView, since the list view is created there; emptyText must not
        // be null.
        _quickAnnotationListView.updateTextInEmptyView(emptyText.toString());
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(IAnnotation selectedAnnotation);
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        this._annotationsManager = annotationsManager;
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void setCurrentPage(Page currentPage) {
        this._currentPage = currentPage;
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void deleteView(View removedView) {
        // nothing to do
    }

    @Override
    public void undoView(View undoView) {
        // nothing to do
    }

    @Override
    public void onContentClick(View view) {
        IAnnotation annotation = ((QuickAnnotationItemView) view).getData();
        // Hands the tapped annotation to the activity, which decides what selecting it means.
        _listener.onFragmentInteraction(annotation);
    }

    @Override
    public boolean canSwipeLeft(int positionToDismiss) {
        // Every row can be swiped in both directions.
        return true;
    }

    @Override
    public boolean canSwipeRight(int positionToDismiss) {
        return true;
    }

    @Override
    public void onDismissedBySwipeLeft(RecyclerView recyclerView, View viewToRemove) {
        QuickAnnotationItemView annotationItemView = (QuickAnnotationItemView) viewToRemove;
        IAnnotation annotation = annotationItemView.getData();
        // Same marker check as in the modification listener. A dismissal caused by the listener's
        // own removeItem only clears the marker. A user swipe marks the annotation and asks the
        // manager to delete it.
        if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
            _removalInProgress = null;
        } else {
            _removalInProgress = annotation;
            _annotationsManager.delete(annotation);
        }
    }

    @Override
    public void onDismissedBySwipeRight(RecyclerView recyclerView, View viewToRemove) {
        QuickAnnotationItemView annotationItemView = (QuickAnnotationItemView) viewToRemove;
        IAnnotation annotation = annotationItemView.getData();
        // Identical to the left-swipe handling; the direction does not change the outcome.
        if (_removalInProgress != null && annotation.equals(_removalInProgress)) {
            _removalInProgress = null;
        } else {
            _removalInProgress = annotation;
            _annotationsManager.delete(annotation);
        }
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        _readerTheme = readerTheme;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The create action's icon is tinted to the theme in onPrepareOptionsMenu, which needs the
        // theme to be set.
        inflater.inflate(R.menu.menu_annotations, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_create)
                .getIcon()
                .setColorFilter(_readerTheme.getTextPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        _annotationsManager.removeModificationListener(_modificationListener);
    }
}
