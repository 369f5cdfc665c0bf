/*
 * Shows the files of one clipping directory as a grid of clips and folders. A centered help text
 * sits behind the grid when it is empty, and in sub-directories a translucent title strip lies
 * over its top. Every constructor runs the same five build steps in order. The constructor taking
 * a directory and a controller stores them first, so the grid is filled at once; the others need
 * setClippingDirectory before anything reads the directory. Taps are forwarded by file type to an
 * OnClippingGridLayoutListener. On Honeycomb and later, a long press opens a multi-select action
 * mode whose menu deletes, moves, selects all or creates a folder through the
 * ClippingBrowserController, then updates the ClippingAdapter and the help and header views.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both adapter-view click interfaces itself; item taps always reach onItemClick, while
 * onItemLongClick is only registered before Honeycomb.
 */
public class ClippingGridLayout extends RelativeLayout implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

    /**
     * Grid showing the adapter's items; its top padding reserves room for the header strip when a
     * sub-directory is shown.
     */
    protected GridView _documentsGridView;
    protected RelativeLayout.LayoutParams _clippingGridLayoutParams;
    /**
     * Holds the items the grid displays; its data is replaced from _clippingDirectory.getFiles(),
     * and the delete and move paths remove entries from it directly before notifying the grid.
     */
    protected ClippingAdapter _documentsAdapter;
    /**
     * Directory being shown; null until set by the controller-taking constructor or
     * setClippingDirectory, and most methods dereference it without a check.
     */
    protected ClippingDirectory _clippingDirectory;
    /**
     * Carries out the file operations (remove, move, create directory) and supplies the main
     * directory used as the Parent Directory move target.
     */
    protected ClippingBrowserController _clippingControler;
    /**
     * Optional receiver for taps and action-mode menu creation; every call site checks it for null
     * before use.
     */
    protected OnClippingGridLayoutListener _onClippingGridLayoutListener;
    protected TextView _helpView;
    protected TextView _headerView;
    protected RelativeLayout.LayoutParams _helpViewLayoutParams;
    protected RelativeLayout.LayoutParams _headerViewLayoutParams;

    /**
     * Help text resources and colors used by updateTextsVisibility: the main pair for the main
     * directory, the other pair for any sub-directory; both colors default to black.
     */
    protected int _mainDirectoryTextHelperResource = R.string.afdpkw_clipping_had_not_created_clip;
    protected int _directoryTextHelperResource = R.string.afdpkw_clipping_had_no_clip;
    protected int _mainDirectoryTextHelperColor = Color.BLACK;
    protected int _directoryTextHelperColor = Color.BLACK;

    /**
     * Like the other inflation-style constructors, this leaves directory and controller null, so
     * setClippingDirectory must be called before the grid is filled or touched.
     */
    public ClippingGridLayout(Context context) {
        super(context);
        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    public ClippingGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    public ClippingGridLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    /**
     * Forwards to the adapter, which exists only once construction has run
     * createInternalComponents.
     */
    public void setOnInitClippingItemListener(ClippingAdapter.OnInitClippingItemListener onInitClippingItemListener) {
        _documentsAdapter.setOnInitClippingItemListener(onInitClippingItemListener);
    }

    /**
     * Stores directory and controller before the build steps so initInternalComponents can fill
     * the adapter and set the header padding and texts right away.
     */
    public ClippingGridLayout(Context context, ClippingDirectory clippingDirectory, ClippingBrowserController clippingControler) {
        super(context);
        _clippingControler = clippingControler;
        _clippingDirectory = clippingDirectory;
        createInternalComponents();
        createInternalLayoutParams();
        initInternalComponents();
        addInternalListeners();
        addInternalComponents();
    }

    /**
     * First build step: creates the child views and the adapter with WRAP_CONTENT for both size
     * arguments; setGridItemWidth, setBestGridItemWidth and setGridItemHeight change them later.
     */
    public void createInternalComponents() {
        _documentsGridView = new GridView(getContext());
        _helpView = new TextView(getContext());
        _headerView = new TextView(getContext());
        _documentsAdapter = new ClippingAdapter(getContext(), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Grid and help view both fill the layout so the help text sits centered behind the grid; the
     * header is a full-width strip 40 dp tall, matching the extra top padding the grid gets in
     * sub-directories.
     */
    public void createInternalLayoutParams() {
        int headerHeight = Pixels.convertDipsToPixels(40);
        _clippingGridLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _helpViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _headerViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
    }

    private void initInternalComponents() {
        // Sides and top get 4 dp of padding and cells get twice that (8 dp) of spacing; in a
        // sub-directory the top padding grows by the 40 dp header to 44 dp, so the first row
        // starts below the strip.
        int paddinH = Pixels.convertDipsToPixels(4);
        int headerHeight = 0;
        // The one- and two-argument constructors leave the directory unset, so the header space
        // and texts are only applied here when a directory was stored.
        if(_clippingDirectory != null && !_clippingDirectory.isMainDirectory()) {
            headerHeight = Pixels.convertDipsToPixels(40);
        }
        setBackgroundColor(Color.TRANSPARENT);
        // The adapter is only filled when a directory is already known; otherwise it stays empty
        // until setClippingDirectory.
        if (_clippingDirectory != null) {
            _documentsAdapter.updateData(_clippingDirectory.getFiles());
        }
        _documentsGridView.setNumColumns(GridView.AUTO_FIT);
        _documentsGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        _documentsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        _documentsGridView.setAdapter(_documentsAdapter);
        _documentsGridView.setClipToPadding(true);
        _documentsGridView.setPadding(paddinH, paddinH+headerHeight, paddinH, 0);
        _documentsGridView.setHorizontalSpacing(paddinH*2);
        _documentsGridView.setVerticalSpacing(paddinH*2);
        _documentsGridView.setScrollBarStyle(AbsListView.SCROLLBARS_OUTSIDE_OVERLAY);
        _documentsGridView.setLongClickable(true);
        // This call comes after the earlier one and sets the final value: with clipping off, cells
        // are drawn inside the padded top area, so they scroll up beneath the translucent header
        // instead of being cut at the padding edge.
        _documentsGridView.setClipToPadding(false);
        _documentsGridView.setFadingEdgeLength(paddinH*2);
        _documentsGridView.setVerticalFadingEdgeEnabled(true);

        _helpView.setGravity(Gravity.CENTER);
        _helpView.setTextSize(16);
        _helpView.setTypeface(null, Typeface.BOLD);
        // Placeholder text only; updateTextsVisibility later picks the resource and color that
        // match the directory type.
        _helpView.setText(_directoryTextHelperResource);
        if (_clippingDirectory != null) {
            updateTextsVisibility();
        }

        _headerView.setGravity(Gravity.CENTER);
        _headerView.setTextSize(16);
        _headerView.setTextColor(getResources().getColor(R.color.afdpkw_clipping_grid_header_text_color));
        int color1 = getResources().getColor(R.color.afdpkw_clipping_grid_header_background_color);
        // Keeps the resource color's RGB but forces alpha 150 of 255, about 59 % opaque, so cells
        // scrolled under the header stay faintly visible.
        _headerView.setBackgroundColor(Color.argb(150, Color.red(color1), Color.green(color1), Color.blue(color1)));
        _headerView.setTypeface(null, Typeface.BOLD);

    }

    /**
     * Children are added in this order so the help text is drawn beneath the grid and the header
     * is drawn over the grid's top edge.
     */
    public void addInternalComponents() {
        addView(_helpView, _helpViewLayoutParams);
        addView(_documentsGridView, _clippingGridLayoutParams);
        addView(_headerView, _headerViewLayoutParams);

    }

    @SuppressLint("NewApi")
    private void addInternalListeners() {

        _documentsGridView.setOnItemClickListener(this);
        // Before Honeycomb only a long-click listener is set, and it returns false; from Honeycomb
        // on, the modal multi-choice mode starts an action mode on long press and the listener
        // below drives its menu.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            _documentsGridView.setOnItemLongClickListener(this);
        } else {
            AbsListView.MultiChoiceModeListener _multiChoiceModeListener = new AbsListView.MultiChoiceModeListener() {

                @Override
                public void onItemCheckedStateChanged(ActionMode mode,
                                                      int position, long id, boolean checked) {
                    // The subtitle uses a plural resource with the checked count, e.g. 3 checked
                    // picks the form for 3; zero, reached by unchecking the last item, has its own
                    // string.
                    int Nbr = _documentsGridView.getCheckedItemCount();
                    if(Nbr > 0) {
                        mode.setSubtitle(getContext().getResources().getQuantityString(
                                R.plurals.afdpkw_clipping_menu_selected, Nbr, Nbr));
                    } else {
                        mode.setSubtitle(getContext().getString(R.string.afdpkw_clipping_menu_selected_zero));
                    }
                    SparseBooleanArray activated = _documentsGridView.getCheckedItemPositions();
                    // Folder creation is offered only in the main directory, and both it and
                    // moving only while isFoldersSelected reports no directory among the checked
                    // items.
                    mode.getMenu().findItem(R.id.clipping_item_create_folder).setVisible(
                            isFoldersSelected(activated) && _clippingDirectory.isMainDirectory());
                    mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setVisible(isFoldersSelected(activated));
                }

                @Override
                public boolean onActionItemClicked(final ActionMode mode,
                                                   MenuItem item) {
                    SparseBooleanArray activated = _documentsGridView.getCheckedItemPositions();
                    if (item.getItemId() == R.id.clipping_item_delete) {

                        // The checked-positions array can keep entries set to false for items that
                        // were unchecked, so only keys whose value is true are collected.
                        List<Integer> mPositionCheckedList = new ArrayList<Integer>();
                        for (int i = 0; i < activated.size(); i++) {
                            if (activated.valueAt(i)){
                                mPositionCheckedList.add(activated.keyAt(i));
                            }
                        }

                        // Finishing the mode closes the contextual bar once the checked items have
                        // been removed.
                        deleteClippingFilesPosition(mPositionCheckedList);
                        mode.finish();

                    } else if (item.getItemId() == R.id.clipping_item_create_folder) {
                        createFolder();
                        mode.finish();

                    } else if (item.getItemId() == R.id.clipping_item_select) {
                        // Works as a toggle and leaves the mode open: if every item is checked all
                        // are unchecked, otherwise all are checked; e.g. 5 of 5 checked clears
                        // all, while 3 of 5 checks all.
                        if (_documentsGridView.getCheckedItemCount() == _documentsAdapter.getCount()) {

                            for (int i = 0; i < _documentsAdapter.getCount(); i++) {
                                _documentsGridView.setItemChecked(i, false);
                            }
                        } else {
                            for (int i = 0; i < _documentsAdapter.getCount(); i++) {
                                _documentsGridView.setItemChecked(i, true);
                            }
                        }

                    } else if (item.getItemId() == R.id.clipping_item_move_to_folder) {

                        // Builds parallel lists of names and directories from the current
                        // directory's sub-directories, so a row index in the dialog picks the
                        // directory at the same index.
                        List<String> _directoryNameList = new ArrayList<String>();
                        List<ClippingDirectory> _directoryList = new ArrayList<ClippingDirectory>();
                        for (int i = 0; i < _clippingDirectory.getDirectories().size(); i++) {
                            _directoryNameList.add(_clippingDirectory.getDirectories().get(i).getFileName());
                            _directoryList.add(_clippingDirectory.getDirectories().get(i));
                        }

                        List<Integer> mPositionCheckedList = new ArrayList<Integer>();
                        for (int i = 0; i < activated.size(); i++) {
                            if (activated.valueAt(i)){
                                mPositionCheckedList.add(activated.keyAt(i));
                            }
                        }

                        // Outside the main directory, the main directory is put at index 0 of both
                        // lists under the label Parent Directory, shifting every other entry by
                        // one.
                        if(!_clippingDirectory.isMainDirectory()) {
                            _directoryNameList.add(0,"Parent Directory");
                            _directoryList.add(0,_clippingControler.getMainDirectory());
                        }

                        moveFileToDirectory(_directoryNameList, _directoryList, mPositionCheckedList);
                        mode.finish();
                    }

                    // Returns true for every item id, so the click counts as handled even when no
                    // branch matched.
                    return true;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    mode.getMenuInflater().inflate(R.menu.afdpkw_clipping_menu_items, menu);

                    mode.setTitle(getContext().getString(R.string.afdpkw_clipping_menu_title));

                    // At creation, folder-creation visibility depends only on the directory;
                    // onItemCheckedStateChanged then narrows it by the current selection.
                    menu.findItem(R.id.clipping_item_create_folder).setVisible(_clippingDirectory.isMainDirectory());
                    initClippingActionBarIcons(mode);

                    return true;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return true;
                }
            };
            _documentsGridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
            _documentsGridView.setMultiChoiceModeListener(_multiChoiceModeListener);
        }
    }

    /**
     * Returns true only when none of the checked positions holds a directory, stopping at the
     * first one found; an empty selection returns true. Positions index
     * _clippingDirectory.getFiles() directly, so that list must stay in the same order as the
     * adapter.
     */
    public boolean isFoldersSelected(SparseBooleanArray activated) {
        List<ClippingFile> files = _clippingDirectory.getFiles();
        boolean result = true;
        for (int i = 0; i < activated.size(); i++) {
            if (activated.valueAt(i) && files.get(activated.keyAt(i)).getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Removes the entries at the given positions from the adapter and passes the returned files on
     * for removal through the controller.
     */
    public void deleteClippingFilesPosition(List<Integer> positions) {
        List<ClippingFile> files = _documentsAdapter.removeRange(positions, false);
        deleteClippingFiles(files);
    }

    /**
     * Calls the controller's removeFile for each file with the current directory and false, then
     * refreshes the grid and the help text, which appears if no item is left.
     */
    public void deleteClippingFiles(List<ClippingFile> files){
        for (ClippingFile currentFile : files) {
            _clippingControler.removeFile(currentFile, _clippingDirectory
                    , false);
        }
        _documentsAdapter.notifyDataSetChanged();
        updateTextsVisibility();
    }

    /**
     * Shows a dialog listing directoryName; it must match directories in length and order, because
     * the clicked row index selects the target from directories.
     */
    public void moveFileToDirectory(List<String> directoryName, List<ClippingDirectory> directories, final List<Integer> positionsFilePosition) {
        AlertDialog.Builder moveToAlert = new AlertDialog.Builder(getContext());
        moveToAlert.setTitle("Move To Folder");

        final ListView directoryListView = new ListView(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getContext(), android.R.layout.simple_list_item_1,
                directoryName);
        directoryListView.setAdapter(adapter);
        moveToAlert.setView(directoryListView);

        moveToAlert.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

        // show returns the dialog, kept so the row click handler can dismiss it, since the dialog
        // has no positive button.
        final AlertDialog moveToDialog = moveToAlert.show();

        directoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Removes the checked items from the grid first, then asks the controller to move
                // each entry of clip type from the current directory to the chosen one.
                List<ClippingFile> files = _documentsAdapter.removeRange(positionsFilePosition, false);
                _documentsAdapter.notifyDataSetChanged();
                updateTextsVisibility();
                for (ClippingFile i : files) {

                    if (i.getFileType().equals(ClippingFile.ClippingFileType.FILETYPE_CLIP)) {
                        _clippingControler.moveFileTo(i, _clippingDirectory,
                                directories.get(position));
                    }
                }

                moveToDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing outside the main directory; in the main one it asks for a name and passes the
     * text as typed to the controller's createDirectory, with the current directory as parent.
     */
    public void createFolder() {

        if(_clippingDirectory.isMainDirectory()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

            alert.setTitle("Create Folder");

            final EditText input = new EditText(getContext());
            input.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            alert.setView(input);

            alert.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = input.getText().toString();
                            // The keyboard is hidden before either outcome; a null result shows
                            // the generic error toast, otherwise the adapter is reloaded from the
                            // directory's file list so the new folder appears.
                            ClippingDirectory isCreated = _clippingControler.createDirectory(_clippingDirectory, value);
                            InputMethodManager imm = (InputMethodManager) input
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                            if (isCreated != null) {
                                _documentsAdapter.updateData(_clippingDirectory.getFiles());
                                updateTextsVisibility();
                            } else {
                                Toast.makeText(getContext(),
                                        getContext().getString(R.string.an_error_occurred), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    });

            alert.setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
                        }
                    });

            alert.show();
        }

    }

    /**
     * Called from onCreateActionMode: sets the four menu icons first, then lets the listener
     * adjust the mode so its changes apply on top of these defaults.
     */
    @SuppressLint("NewApi")
    protected void initClippingActionBarIcons(ActionMode mode) {
        mode.getMenu().findItem(R.id.clipping_item_delete).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_trash_normal);
        mode.getMenu().findItem(R.id.clipping_item_create_folder).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);
        mode.getMenu().findItem(R.id.clipping_item_move_to_folder).setIcon(R.drawable.afdptek_actionbar_ic_clipping_moveto_normal);
        mode.getMenu().findItem(R.id.clipping_item_select).setIcon(R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal);

        if (_onClippingGridLayoutListener != null) {
            _onClippingGridLayoutListener.onCreateClippingMenu(mode);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Dispatches only when a listener is set; the tapped position indexes the directory's file
        // list, clips go to onShowClipping, directories to onShowFolder, and any other type is
        // ignored.
        if (_onClippingGridLayoutListener != null) {
            ClippingFile clippingFile = _clippingDirectory.getFiles().get(position);
            if(_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_CLIP)
                _onClippingGridLayoutListener.onShowClipping((ClippingClip)_clippingDirectory.getFiles().get(position));
            else if(_clippingDirectory.getFiles().get(position).getFileType() == ClippingFile.ClippingFileType.FILETYPE_DIRECTORY)
                _onClippingGridLayoutListener.onShowFolder((ClippingDirectory)_clippingDirectory.getFiles().get(position));
        }
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

        return false;
    }
    /**
     * Callbacks for opening a tapped clip or folder and for customizing the selection action mode
     * after its icons are set.
     */
    public interface OnClippingGridLayoutListener {

        public void onShowClipping(ClippingClip clipping);

        public void onShowFolder(ClippingDirectory directory);

        public void onCreateClippingMenu(ActionMode mode);

    }

    /**
     * Switches the shown directory, which must not be null since its file list is read at once;
     * reloads the adapter and reapplies header, help text and top padding.
     */
    public void setClippingDirectory(ClippingDirectory newDirectory) {
        _clippingDirectory = newDirectory;
        _documentsAdapter.updateData(_clippingDirectory.getFiles());
        updateTextsVisibility();
    }

    public void setOnClippingGridLayoutListener(
            OnClippingGridLayoutListener onClippingGridLayoutListener) {
        _onClippingGridLayoutListener = onClippingGridLayoutListener;
    }

    /**
     * Sets the grid column width and the adapter's item width to the same value.
     */
    public void setGridItemWidth(int width) {
        _documentsGridView.setColumnWidth(width);
        _documentsAdapter.setWidth(width);
    }

    /**
     * Sets the column width that AUTO_FIT uses to work out the column count, but lets items wrap
     * their content instead of forcing that width.
     */
    public void setBestGridItemWidth(int width) {
        _documentsGridView.setColumnWidth(width);
        _documentsAdapter.setWidth(LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only the adapter's item height changes; the grid has no row-height setting of its own.
     */
    public void setGridItemHeight(int height) {
        _documentsAdapter.setHeight(height);
    }

    public void updateTextsVisibility() {
        // Needs a non-null directory. In the main directory the header is hidden and the top
        // padding is 4 dp; in a sub-directory the header shows the directory's name and the top
        // padding becomes 44 dp, matching initInternalComponents.
        int paddinH = Pixels.convertDipsToPixels(4);
        int headerHeight = 0;
        if (_clippingDirectory.isMainDirectory()) {
            _headerView.setVisibility(INVISIBLE);
            _headerView.setText("Clipping");
            _helpView.setText(_mainDirectoryTextHelperResource);
            _helpView.setTextColor(_mainDirectoryTextHelperColor);
        } else {
            headerHeight = Pixels.convertDipsToPixels(40);
            _headerView.setVisibility(VISIBLE);
            _headerView.setText(_clippingDirectory.getFileName());
            _helpView.setText(_directoryTextHelperResource);
            _helpView.setTextColor(_directoryTextHelperColor);
        }
        _documentsGridView.setPadding(paddinH, paddinH+headerHeight, paddinH, 0);

        // The help text shows only when the adapter is empty, so this must run after every change
        // to the adapter's contents.
        if (_documentsAdapter.getCount() == 0)
            _helpView.setVisibility(VISIBLE);
        else
            _helpView.setVisibility(INVISIBLE);
    }

    /**
     * Each helper-text setter reapplies the texts at once, so a directory must already be set when
     * it is called.
     */
    public void setMainDirectoryTextHelperRessource(int textResource) {
        _mainDirectoryTextHelperResource = textResource;
        updateTextsVisibility();
    }

    public void setDirectoryTextHelperRessource(int textResource) {
        _directoryTextHelperResource = textResource;
        updateTextsVisibility();
    }

    public void setMainDirectoryTextHelperColor(int color) {
        _mainDirectoryTextHelperColor = color;
        updateTextsVisibility();
    }

    public void setDirectoryTextHelperColor(int color) {
        _directoryTextHelperColor = color;
        updateTextsVisibility();
    }

    /**
     * Replaces the header text color taken from resources during initialization; nothing later
     * resets it.
     */
    public void setHeaderTextColor(int color) {
        _headerView.setTextColor(color);
    }
}
