/*
 * Shows a dimmed, fixed-size window listing bookmarks and notes. onCreate requests window features
 * and looks up an AnnotationsManager in ActivityExtraReference by this activity's class. It then
 * sizes the window and fills a ListView through AFGenAdapter, with AnnotationItemView as the row
 * view class. The same counting multi-choice listener as ListDialogFragment is installed on the
 * list.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.adapter.AFGenAdapter;

public class NotesActivity extends Activity {

    private ListView _listView;
    private AnnotationsManager _annotationsManager;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        // Inflates the same menu resource that the selection mode uses.
        inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);



        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The lookup must return an AnnotationsManager. Another type fails this cast, and null
        // makes the getBookmarksAndNotes call below throw NullPointerException.
        _annotationsManager = (AnnotationsManager)ActivityExtraReference.getInstance().getExtra(NotesActivity.class);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is 300 by 300 dp, converted to pixels for the current density.
        params.height = Pixels.convertDipsToPixels(300);
        params.width = Pixels.convertDipsToPixels(300);
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        // Relies on the action bar feature requested above being present on this window.
        getActionBar().show();
        getWindow().setAttributes(params);
        setTitle("Notes");

        View v = getLayoutInflater().inflate(R.layout.afdpreader_gen_list_view, null);

        setContentView(v);
        _listView = (ListView)v.findViewById(R.id.gen_recycler_view);

        AFGenAdapter<IAnnotation> annotAdpater = new AFGenAdapter<>(this, _annotationsManager.getBookmarksAndNotes(),
                AnnotationItemView.class);

        _listView.setAdapter(annotAdpater);
        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            private int selectedCount = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The count restarts at zero for each new selection mode, because the listener
                // outlives a single mode.
                selectedCount = 0;
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.multi_selection_contextual_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if(item.getItemId()==R.id.item_delete){
                    // finish ends the selection mode; the counter is cleared so a later mode does
                    // not start from a stale value.
                    selectedCount = 0;
                    mode.finish();
                }
                return false;
            }


            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked)
                    selectedCount++;
                else{
                    selectedCount--;
                }
                // The title is the number of currently checked rows, for example "3 selected"
                // after three rows are checked.
                mode.setTitle(selectedCount + " selected");
            }
        });

    }


}
