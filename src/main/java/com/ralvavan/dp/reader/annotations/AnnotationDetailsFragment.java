/*
 * Edits the title and text of one note annotation and saves them when the fragment is destroyed.
 * Before the view is created, the host supplies the annotation (or none for a new note), the
 * annotations manager, the current page, the metadata and the reader theme. onCreateView copies
 * the annotation into the two fields and tints the title with the theme. onDestroy writes the
 * fields back unless onCancelRequested was called first. The cancel menu item is drawn as a themed
 * button that passes its click on to the activity.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;

public class AnnotationDetailsFragment extends Fragment {

    private View _detailView;
    private EditText _noteTitleView;
    private EditText _noteTextView;
    private IAnnotation _annotation;
    /**
     * Set only by onCancelRequested; once it is true, onDestroy skips saving.
     */
    private boolean _cancel = false;
    private AnnotationsManager _annotationsManager;
    private Page _currentPage;
    /**
     * Passed unchanged to createNote when a new note is made.
     */
    private String _metadata;

    /**
     * Must be set before onCreateView and onCreateOptionsMenu, which read its colors without a
     * null check.
     */
    private UserInterfaceService.Theme _readerTheme;

    public IAnnotation getAnnotation() {
        return _annotation;
    }

    public void setAnnotation(IAnnotation annotation) {
        this._annotation = annotation;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AnnotationDetailsFragment.
     */
    public static AnnotationDetailsFragment newInstance() {
        AnnotationDetailsFragment fragment = new AnnotationDetailsFragment();
        // The arguments bundle stays empty; all state arrives through the setters.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public AnnotationDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        _detailView = inflater.inflate(R.layout.afdpreader_fragment_annotation_details, container, false);

        _noteTitleView = (EditText) _detailView.findViewById(R.id.note_title);
        _noteTextView = (EditText) _detailView.findViewById(R.id.note_text);
        // Lets links in the note text respond to taps.
        _noteTextView.setMovementMethod(LinkMovementMethod.getInstance());

        if (_annotation != null && _detailView != null) {
            _noteTitleView.setText(_annotation.getTitle());
            // A null note leaves the text field empty.
            if (_annotation.getNote() != null) {
                _noteTextView.setText(_annotation.getNote());
            }
        }

        Drawable wrappedDrawable = DrawableCompat.wrap(_noteTitleView.getBackground());
        // mutate gives this drawable its own state, so the tint does not spread to other views
        // that share the same background.
        DrawableCompat.setTint(wrappedDrawable.mutate(), _readerTheme.getUIBackgroundColor());
        _noteTitleView.setBackgroundDrawable(wrappedDrawable);

        return _detailView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setCurrentPage(Page currentPage) {
        this._currentPage = currentPage;
    }

    public void setMetadata(String metadata) {
        _metadata = metadata;
    }

    public Page getCurrentPage() {
        return _currentPage;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_annotation_details, menu);

        // Padding of 8dp, converted to pixels, for the cancel button.
        final int dp8 = Pixels.convertDipsToPixels(8);

        final MenuItem item = menu.findItem(R.id.action_cancel);
        // An anonymous Button subclass, set up in its instance initializer, replaces the default
        // rendering of the cancel item.
        item.setActionView(new Button(getActivity()) {{
            setText(item.getTitle());
            setTextColor(_readerTheme.getTextPrimaryColor());
            setAllCaps(true);
            setTypeface(getTypeface(), Typeface.BOLD);
            setPadding(dp8,dp8,dp8,dp8);
            setBackgroundColor(Color.TRANSPARENT);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the click through the activity's menu handling, so the activity treats
                    // it like a normal selection of this item.
                    getActivity().onMenuItemSelected(Menu.NONE,item);
                }
            });
        }});

    }

    /**
     * The host must be an AppCompatActivity with a support action bar, on which the up arrow is
     * enabled.
     */
    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void save(){
        if (_annotationsManager != null) {
            String title = _noteTitleView.getText().toString();
            String text = _noteTextView.getText().toString();

            // Nothing is saved when both fields are empty; an existing note then keeps its stored
            // values.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(text)) {
                if (title == null) {
                    title = "";
                }
                if (_annotation == null) {
                    // A new note is anchored at the first location of the current page, so
                    // setCurrentPage must be given a page with at least one location.
                    _annotation = _annotationsManager.createNote(
                            _currentPage.getLocations()[0],
                            title,
                            text,
                            _metadata);
                } else {
                    // Edits stamp the modification date with the manager's local-offset date
                    // before the new text and title are applied.
                    _annotation.setModificationDate(_annotationsManager.getDateWithLocalOffset());
                    _annotation.setNote(text);
                    _annotation.setTitle(title);

                }
                // New and edited notes are both persisted through the same save call.
                _annotationsManager.save(_annotation);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because saving runs on destroy, leaving the screen by any route other than cancel keeps
        // the edits.
        if (!_cancel) {
            save();
        }
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        _annotationsManager = annotationsManager;
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void onCancelRequested() {
        _cancel = true;
    }

    public void setReaderTheme(UserInterfaceService.Theme readerTheme) {
        this._readerTheme = readerTheme;
    }
}
