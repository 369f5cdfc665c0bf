package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnFragmentInteractionListener}
 * interface.
 */
@Deprecated
public class OldAnnotationsFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener _listener;

    /**
     * The fragment's ListView/GridView.
     */
    private AbsListView _listView;

    private AnnotationsManager _annotationsManager;

    private Page _currentPage;

    /**
     * The Adapter which will be used to populate the ListView/GridView with
     * Views.
     */
    private ArrayAdapter<IAnnotation> _adapter;

    private List<IAnnotation> _annotations;



    public static OldAnnotationsFragment newInstance() {
        OldAnnotationsFragment fragment = new OldAnnotationsFragment();
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public OldAnnotationsFragment() {
    }

    /**
     * Needs _annotationsManager and _currentPage set before onCreate; both are only set through
     * the setters, and the retained instance keeps them over a recreation such as a rotation.
     */
    private List<IAnnotation> computeNotes() {
        List<IAnnotation> annotations = _annotationsManager.getNotes(_currentPage.getLocations());
        return annotations;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept over configuration changes, so onCreate does not run again without the manager.
        setRetainInstance(true);
        _annotations = computeNotes();
        _adapter = new AnnotationsAdapter(getActivity(), R.layout.afdpreader_old_layout_notes_item, _annotations);

        _annotationsManager.addModificationListener(_modificationListener);

    }

    /**
     * Keeps the local list in step with manager changes; bookmarks are ignored because this list
     * holds notes only.
     */
    AnnotationsManager.AnnotationsModificationListener _modificationListener = new AnnotationsManager.AnnotationsModificationListener() {
        @Override
        public void onLoaded() {

        }

        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType st) {
            if (annotation.getType() != AnnotationTypeEnum.BOOKMARK) {
                if (st == AnnotationsManager.ModificationType.New) {
                    _annotations.add(annotation);
                    _adapter.notifyDataSetChanged();
                } else if (st == AnnotationsManager.ModificationType.Deleted) {
                    // Removal relies on the annotation's equals; an instance that is not in the
                    // list leaves it unchanged.
                    _annotations.remove(annotation);
                    _adapter.notifyDataSetChanged();
                } else {
                    // Other modification types only invalidate the views and keep the list as it
                    // is.
                    _adapter.notifyDataSetInvalidated();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.old_fragment_annotation, container, false);
        // Set the adapter
        _listView = (AbsListView) view.findViewById(android.R.id.list);
        _listView.setAdapter(_adapter);

        // Set OnItemClickListener so we can be notified on item clicks
        _listView.setOnItemClickListener(this);

        if (_listView instanceof ListView) {
            final ListView listView = (ListView) _listView;
            SwipeDismissListViewTouchListener touchListener =
                    new SwipeDismissListViewTouchListener(
                            listView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                                @Override
                                public boolean canDismiss(int position) {
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                    // Only the first dismissed position is used, and the row is
                                    // not removed here; it goes once the manager reports Deleted
                                    // to the listener above.
                                    final IAnnotation annot = _annotations.get(reverseSortedPositions[0]);
                                    _annotationsManager.delete(annot);

                                }
                            });
            _listView.setOnTouchListener(touchListener);
        }

        _listView.setMultiChoiceModeListener(
                new AbsListView.MultiChoiceModeListener() {

                    // Count of checked rows shown as the action mode title, reset each time the
                    // mode opens.
                    int nr = 0;

                    public void onItemCheckedStateChanged(ActionMode mode,
                                                          int position, long id, boolean checked) {
                        // Here you can do something when items are
                        // selected/de-selected,
                        // such as update the title in the CAB

                        nr = checked ? nr + 1 : nr - 1;

                        mode.setTitle(Integer.toString(nr));

                    }

                    public boolean onActionItemClicked(ActionMode mode,
                                                       MenuItem item) {
                        // Respond to clicks on the actions in the CAB
                        boolean handled = false;

                        if (item.getItemId() == R.id.action_delete) {
                            SparseBooleanArray selected = _listView.getCheckedItemPositions();

                            // Walks from high to low index so each removal does not shift
                            // positions still to be removed. Keys are in ascending order, e.g.
                            // {1,4}: index 4 goes first, then 1.
                            for (int ii = selected.size() - 1; ii >= 0; ii--) {
                                if (selected.valueAt(ii)) {
                                    // Removed here and again through the Deleted callback; the
                                    // second remove finds nothing once the first has run.
                                    IAnnotation annotation = _annotations.remove(selected.keyAt(ii));
                                    _annotationsManager.delete( annotation);

                                }
                            }

                            if (selected.size() > 0) {
                                _adapter.notifyDataSetChanged();
                            }
                            mode.finish(); // Action picked, so close the CAB
                            // Finishes the activity once the last note is deleted.
                            if (_annotations.size() == 0) {
                                getActivity().finish();
                            }
                            handled = true;

                        }

                        return handled;
                    }

                    public boolean onCreateActionMode(ActionMode mode,
                                                      Menu menu) {
                        nr = 0;
                        // Inflate the menu for the CAB
                        MenuInflater inflater = mode.getMenuInflater();
                        inflater.inflate(R.menu.context_menu_annotations_multiselection, menu);
                        return true;
                    }

                    public void onDestroyActionMode(ActionMode mode) {
                        // Here you can make any necessary updates to the
                        // activity when
                        // the CAB is removed. By default, selected items are
                        // deselected/unchecked.
                    }

                    public boolean onPrepareActionMode(ActionMode mode,
                                                       Menu menu) {
                        // Here you can perform updates to the CAB due to
                        // an invalidate() request
                        return false;
                    }
                });
        return view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast checks the contract early, so a host without the interface fails on attach
            // rather than on the first click.
            _listener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _listener = null;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != _listener) {
            _listener.onFragmentInteraction(_annotations.get(position));
        }
    }

    /**
     * The default content for this Fragment has a TextView that is shown when
     * the list is empty. If you would like to change the text, call this method
     * to supply the text it should use.
     */
    public void setEmptyText(CharSequence emptyText) {
        View emptyView = _listView.getEmptyView();

        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_annotations, menu);
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void setCurrentPage(Page currentPage) {
        _currentPage = currentPage;
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so the manager stops calling back into a destroyed fragment.
        _annotationsManager.removeModificationListener(_modificationListener);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and potentially other fragments contained in that activity.
     */
    public interface OnFragmentInteractionListener {

        public void onFragmentInteraction(IAnnotation annot);

    }

}
