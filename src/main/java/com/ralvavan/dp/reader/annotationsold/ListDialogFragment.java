/*
 * Shows a list in a dimmed popup dialog. The caller hands in an adapter through setAdapter before
 * the view is created. onCreateDialog sizes and dims the window, and onCreateView inflates the
 * list layout and attaches the stored adapter. onCreateView also installs a multi-choice listener
 * that keeps a running count of checked rows in the action mode title. getListView returns null
 * until onCreateView has run.
 */
package com.ralvavan.dp.reader.annotationsold;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;

public class ListDialogFragment extends DialogFragment {

    protected ListView _listView;
    protected ListAdapter _adpatper;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style and theme are in place before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PopupTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        getResources().getDisplayMetrics();
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before any content is set, which is why this happens
        // here, before the fragment's view is attached to the dialog.
        dialog.requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Sizes are given in dips and converted, so the window is 300 dp wide and 400 dp tall on
        // any screen density. An alpha of 1.0 keeps the window opaque, and a dimAmount of 0.5
        // half-darkens what is behind it.
        params.height = Pixels.convertDipsToPixels(400);
        params.width = Pixels.convertDipsToPixels(300);
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(params);
        dialog.setTitle("Notes");

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.afdpreader_gen_list_view,container,false);
        _listView = (ListView) v.findViewById(R.id.gen_recycler_view);
        // The adapter is read only here. If setAdapter is called after the view exists, the list
        // keeps its earlier adapter, or null if none was set.
        _listView.setAdapter(_adpatper);

        // The listener takes effect only when the list's choice mode, set in code or in the
        // layout, is CHOICE_MODE_MULTIPLE_MODAL.
        _listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            private int selectedCount = 0;

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The same listener object serves every action mode, so the count is reset
                // whenever a new mode starts.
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
                // For example, checking two rows and then unchecking one shows "1 selected", "2
                // selected", then "1 selected".
                mode.setTitle(selectedCount+ " selected");
            }
        });

        return v;
    }



    public ListView getListView(){
        return _listView;
    }

    /**
     * Must be called before onCreateView runs for the adapter to reach the list.
     */
    public void setAdapter(ListAdapter adapter) {
        _adpatper = adapter;
    }
}
