/*
 * Shows the user's saved clippings as a browsable grid of folders and clips. A
 * ClippingBrowserController is built for the folder where ClippingToolActivity writes its output,
 * and a ClippingBrowserLayout displays it and calls back into this fragment. Tapping a clip opens
 * ClipDetailActivity for a result. If that activity returns RESULTCODE_GOTOREADER, the clip's
 * issue is opened in the reader through the IssueController supplied by the host activity. The
 * add-folder action-bar item is shown only at the main directory, and the back key climbs out of a
 * subfolder. The controller's data is saved in onStop and the controller is destroyed with the
 * view.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskwidgets.clippings.ClipDetailActivity;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingAdapter;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserLayout;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDirectory;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFileItem;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingGridLayout;
import com.ralvavan.dp.kioskwidgets.issues.IssueController;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;

/**
 * The layout calls onShowFolder, onShowClipping and onCreateClippingMenu through this listener
 * interface.
 */
public class ClippingFragment extends Fragment implements ClippingGridLayout.OnClippingGridLayoutListener {

    public static final String CLIPPING_FRAGMENT_TAG = "ClippingFragmentTag";
    /**
     * This is set only when the host context implements IClippingListener. Otherwise it stays
     * null, and a "go to reader" result is ignored.
     */
    private IClippingListener _iClippingListener;
    /**
     * Both the layout and the controller are created in onCreateView. onOptionsItemSelected,
     * onBackPressed, onStop and onDestroyView use them without a null check, so those must only
     * run once the view exists.
     */
    protected ClippingBrowserLayout _clippingLayout;
    protected ClippingBrowserController _clippingController;

    public interface IClippingListener {
        public IssueController getIssueController();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IClippingListener) {
            _iClippingListener = (IClippingListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are never called for
        // this fragment, and the add-folder item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The controller is keyed by a path: the parent folder of the file that
        // ClippingToolActivity reports as its clipping output.
        _clippingController = ClippingBrowserController.getControlerFormPath(getActivity(),
                ClippingToolActivity.getOutputClippingMediaFile(getActivity()).getParent());

        _clippingLayout = new ClippingBrowserLayout(getActivity(), _clippingController, this);
        _clippingLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Grid cells are the cover height divided by 1.7, truncated to an int. The vertical or
        // default cover height is chosen by KioskParams. For example, a 340 px cover gives 200 px
        // cells.
        _clippingLayout.setGridItemHeight((int) ((float) getResources().getDimensionPixelSize(KioskParams.isIssueViewCoverVertical(getActivity()) ? R.dimen.grid_issue_layout_height_vertical_cover : R.dimen.grid_issue_layout_height_default_cover) / 1.7f));
        _clippingLayout.setBestGridItemWidth(getResources().getDimensionPixelSize(R.dimen.grid_issue_layout_width));
        // Runs for each clipping item the adapter creates, applying the kiosk's text colours,
        // checked icon and background.
        _clippingLayout.setOnInitClippingItemListener(new ClippingAdapter.OnInitClippingItemListener() {
            @Override
            public void onInitClippingItem(ClippingFileItem clippingFileItem) {
                clippingFileItem.setFileNameTextColor(getResources().getColor(R.color.clipping_item_text_color));
                clippingFileItem.setFileDateTextColor(getResources().getColor(R.color.clipping_item_text_color));
                clippingFileItem.setCheckedViewDrawable(KioskParams.getClippingItemCheckedIcon(getActivity()));
                clippingFileItem.setBackgroundItemDrawable(KioskParams.getClippingItemBackground(getActivity()));
            }
        });
        _clippingLayout.setHeaderTextColor(getResources().getColor(R.color.clipping_item_text_color));
        // There are two empty-state helper texts: one for the main directory and one for any other
        // directory.
        _clippingLayout.setMainDirectoryTextHelperResource(R.string.afdptek_clipping_had_not_created_clip);
        _clippingLayout.setDirectoryTextHelperResource(R.string.afdptek_clipping_had_no_clip);
        _clippingLayout.setMainDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));
        _clippingLayout.setDirectoryTextHelperColor(getResources().getColor(R.color.clipping_main_directory_helper_text_color));

        _clippingLayout.setBackgroundResource(R.drawable.afdptek_app_background_repeat);

        return _clippingLayout;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the one used in onShowClipping. The clip is read from the
        // "GoToReader" extra only when the detail screen asked to go to the reader.
        if (requestCode == 2 && resultCode == ClipDetailActivity.RESULTCODE_GOTOREADER) {
            ClippingClip clippingResult = (ClippingClip) data.getSerializableExtra("GoToReader");
            startReaderFromClipping(clippingResult);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // If the menu already holds an item with this id, no second one is added.
        if (menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder) == null) {
            Drawable addFolderIcon = KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal);

            // SHOW_AS_ACTION_ALWAYS keeps the add-folder icon in the action bar instead of the
            // overflow menu.
            menu.add(Menu.NONE, R.id.actionbar_item_clipping_fragment_actionbar_add_folder, Menu.CATEGORY_SECONDARY, R.string.afdpkw_clipping_menu_longclick_create_directory).setIcon(addFolderIcon).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.actionbar_item_clipping_fragment_actionbar_add_folder);
        // The item is visible only if it was already visible and the fragment allows it. The
        // fragment allows it before the view exists, or while the main directory is shown. An item
        // hidden elsewhere stays hidden. findItem must find the item added in onCreateOptionsMenu.
        boolean menuIsVisibleForActivity = item.isVisible();
        boolean menuIsVisibleForFragment = _clippingLayout == null || _clippingLayout.isMainDirectoryShown();
        item.setVisible(menuIsVisibleForActivity && menuIsVisibleForFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean onOptionItemSelect = false;
        // Folder creation consumes the selection and returns true. Every other item is passed to
        // the default handling.
        if (menuItem.getItemId() == R.id.actionbar_item_clipping_fragment_actionbar_add_folder) {
            _clippingLayout.createFolder();
            onOptionItemSelect = true;
        } else {
            onOptionItemSelect = super.onOptionsItemSelected(menuItem);
        }
        return onOptionItemSelect;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Moves and new folders live only in the controller's model until saved, so they are saved
        // whenever the screen stops, as the process may be ended after that.
        _clippingController.refreshDataPersistance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is created in onCreateView, so it is destroyed together with the view.
        _clippingController.destroyController();
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreateClippingMenu(ActionMode actionMode) {
        // Replaces the icons of four action-mode items. Each id must exist in the action mode's
        // menu, or findItem returns null here.
        actionMode.getMenu().findItem(R.id.clipping_item_delete).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_trash_normal));
        actionMode.getMenu().findItem(R.id.clipping_item_select).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_selectall_normal));
        actionMode.getMenu().findItem(R.id.clipping_item_move_to_folder).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdptek_actionbar_ic_clipping_moveto_normal));
        actionMode.getMenu().findItem(R.id.clipping_item_create_folder).setIcon(KioskUtils.createDrawableIcon(getActivity(), R.drawable.afdpkw_actionbar_ic_clipping_addfolder_normal));
    }

    @Override
    public void onShowFolder(ClippingDirectory clippingDirectory) {
        _clippingLayout.showDirectory(clippingDirectory);
        // Invalidating the menu re-runs onPrepareOptionsMenu, so the add-folder item is hidden
        // inside a subfolder.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onShowClipping(ClippingClip clippingClip) {
        Intent i = new Intent(getActivity(), ClipDetailActivity.class);

        i.putExtra("ExClippingClip", clippingClip);
        // The result comes back to onActivityResult under request code 2.
        startActivityForResult(i, 2);
    }

    private void startReaderFromClipping(ClippingClip clippingResult) {
        // The screen showing the clippings gives the issues (IClippingListener); without it this does
        // nothing.
        if (_iClippingListener != null) {
            // The issue is looked up by the clip's issue id. If the IssueController returns no
            // issue, nothing happens.
            IssueKiosk issueKiosk = _iClippingListener.getIssueController().getIssueKiosk(clippingResult.getIssueId());
            if (issueKiosk != null) {
                // The reader opens the best CONTENT source of the issue at the position stored in
                // the clip's location map.
                String sourceId = IssueController.getBestSource(getActivity(), issueKiosk, SourceInfo.SourceType.CONTENT).getId();
                _iClippingListener.getIssueController().read(getActivity(), issueKiosk, sourceId, clippingResult.getLocationMap());
            }
        }
    }

    /**
     * Returns true when the back press was used to go from a subfolder up to the main directory.
     * At the main directory it returns false, so the caller can handle the back press itself.
     */
    public boolean onBackPressed() {
        boolean backPressed = false;
        if (!_clippingLayout.isMainDirectoryShown()) {
            _clippingLayout.showMainDirectory();
            getActivity().supportInvalidateOptionsMenu();
            backPressed = true;
        }
        return backPressed;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation backAnimation;
        // Enter fades from 0 to 1 and exit fades from 1 to 0, each over 500 ms. transit and
        // nextAnim are not used.
        if (enter) {
            backAnimation = new AlphaAnimation(0f, 1f);
            backAnimation.setDuration(500);
        } else {
            backAnimation = new AlphaAnimation(1f, 0f);
            backAnimation.setDuration(500);
        }
        return backAnimation;
    }
}
