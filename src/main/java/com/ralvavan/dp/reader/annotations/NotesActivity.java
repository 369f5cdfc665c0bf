/*
 * Runs a dimmed, dialog-sized screen that lists the notes of a page or edits one note.
 * startNoteActivity parks the manager, page, mode, annotation, metadata and theme in
 * ActivityExtraReference. onCreate reads them back, or closes at once if they are gone. The mode
 * picks the first fragment: the notes list, or the details editor opened directly. A list click,
 * or the create action, opens the details fragment on the back stack. Back pops to the list only
 * in listing mode and closes the screen otherwise.
 */
package com.ralvavan.dp.reader.annotations;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.glasspane.annotationview.AnnotationsFragment;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.ThemeUtils;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

public class NotesActivity extends AppCompatActivity implements AnnotationsFragment.OnFragmentInteractionListener {
    /**
     * Any mode other than LISTING_NOTES makes onCreate open the details editor directly, without
     * the list.
     */
    public static final int CREATE_NOTE = 0;
    public static final int LISTING_NOTES = 1;
    protected AnnotationsManager _manager;
    protected Page _currentPage;
    protected int _mode;
    protected UserInterfaceService.Theme _readerTheme;
    private String _metadata;
    protected AnnotationDetailsFragment _detailsFragment;

    /**
     * Arguments go through ActivityExtraReference instead of Intent extras, so they are live
     * objects, not parcels. The theme is only found when context is a ReaderActivity and is null
     * otherwise, for which onCreate builds a default one.
     */
    public static void startNoteActivity(Context context, AnnotationsManager manager, Page page, int mode, IAnnotation annot, String metadata) {
        UserInterfaceService.Theme tmpTheme = null;
        if (context instanceof ReaderActivity) {
            tmpTheme = ((ReaderActivity) context).getReaderTheme();
        }
        ActivityExtraReference.getInstance().putExtras(NotesActivity.class, manager, page, mode, annot, metadata, tmpTheme);
        Intent intent = new Intent(context, NotesActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags are set before super.onCreate; together with dimAmount below they dim the
        // screen behind to half.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = getWindow().getAttributes();


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // A 20dp margin is taken off the screen size before it is compared with the caps.
        int width = size.x - Pixels.convertDipsToPixels(20);
        int height = size.y - Pixels.convertDipsToPixels(20);

        int maxWidth = Pixels.convertDipsToPixels(480);
        int maxHeight = Pixels.convertDipsToPixels(550);

        // -1 is MATCH_PARENT, used on phones or when the cap does not fit; at density 1 on a
        // 1000x1200 screen, 980x1180 exceeds 480x550, so the window is 480x550, while a 450px-wide
        // screen gives 430 and a full-width window.
        params.height = maxHeight >= height || DeviceUtils.isPhone(this) ? -1 : maxHeight;
        params.width = maxWidth >= width || DeviceUtils.isPhone(this) ? -1 : maxWidth;


        params.alpha = 1.0f;

        params.dimAmount = 0.5f;


        // Only used when the mode is not LISTING_NOTES; in create flows it may be null for a new
        // note.
        IAnnotation annot = null;
        Object[] extras = ActivityExtraReference.getInstance().getExtras(NotesActivity.class);
        // Exactly six extras are expected. Without them (recreated after they were lost) the screen
        // closes at once, its fragments not restored, as they need the manager too.
        if (extras != null && extras.length == 6) {
            _manager = (AnnotationsManager) extras[0];
            _currentPage = (Page) extras[1];
            _mode = (int) extras[2];
            annot = (IAnnotation) extras[3];
            _metadata = (String) extras[4];
            _readerTheme = (UserInterfaceService.Theme) extras[5];
        } else {
            // super.onCreate must still run before finish, since an activity that skips it fails.
            super.onCreate(null);
            finish();
            return;
        }
        // Started from outside a reader: a default theme from a translucent black and opaque white.
        if (_readerTheme == null) {
            _readerTheme = ThemeUtils.generateThemeFromColors(0x99000000, 0xFFFFFFFF);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.afdpreader_activity_notes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));

        // On recreation the fragment manager restores the fragments itself, so they are only built
        // on first launch.
        if (savedInstanceState == null) {
            AnnotationsFragment fragment = AnnotationsFragment.newInstance();
            fragment.setReaderTheme(_readerTheme);
            fragment.setAnnotationsManager(_manager);
            fragment.setCurrentPage(_currentPage);
            if (_mode == LISTING_NOTES) {
                getFragmentManager().beginTransaction().replace(R.id.annotations_fragment_container, fragment).commit();
            } else {
                showDetailsView(annot);
            }
        }

        Log.v("Note Activity", " alpha = " + Color.alpha(_readerTheme.getUIBackgroundColor()));

        // Toolbar home icon, titles and background all follow the reader theme, or the default
        // built above.
        ToolbarBar.setUpHomeButtonColor(this,_readerTheme.getTextPrimaryColor());
        toolbar.setTitleTextColor(_readerTheme.getTextPrimaryColor());
        toolbar.setSubtitleTextColor(_readerTheme.getTextSecondaryColor());
        toolbar.setBackgroundColor(_readerTheme.getUIBackgroundColor());

    }

    @Override
    public void onFragmentInteraction(IAnnotation annot) {
        showDetailsView(annot);
    }

    /**
     * Called with null for a new note and with an existing annotation from the list; the details
     * view goes on the back stack with slide animations, and its title is reset by onBackPressed.
     */
    private void showDetailsView(IAnnotation annot){
        _detailsFragment = AnnotationDetailsFragment.newInstance();
        _detailsFragment.setReaderTheme(_readerTheme);
        _detailsFragment.setCurrentPage(_currentPage);
        _detailsFragment.setMetadata(_metadata);
        _detailsFragment.setAnnotationsManager(_manager);
        _detailsFragment.setAnnotation(annot);
        getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_edit_note));
        getFragmentManager().beginTransaction().setCustomAnimations(R.animator.fragment_slide_left_enter,
                R.animator.fragment_slide_left_exit,
                R.animator.fragment_slide_right_enter,
                R.animator.fragment_slide_right_exit)
                .addToBackStack(null).
                replace(R.id.annotations_fragment_container, _detailsFragment).commit();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.action_create) {
            showDetailsView(null);
        } else if (item.getItemId() == R.id.action_cancel) {
            // Assumes a details fragment was shown before, since _detailsFragment is only set by
            // showDetailsView.
            _detailsFragment.onCancelRequested();
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        // Without a focused view there is no window token to use, so the keyboard is left as it
        // is.
        if (view != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed(){
        hideKeyboard();
        // Only listing mode pops back to the list; in the other mode the details fragment is the
        // first screen, so back closes the activity even though it sits on the back stack.
        if (getFragmentManager().getBackStackEntryCount() > 0 && _mode == LISTING_NOTES) {
            this.getFragmentManager().popBackStackImmediate();
            getSupportActionBar().setTitle(getResources().getString(R.string.afdpreader_list_of_notes));
        } else {
            finish();
        }
    }
}
