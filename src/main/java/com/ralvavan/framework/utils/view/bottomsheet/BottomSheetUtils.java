package com.ralvavan.framework.utils.view.bottomsheet;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

public class BottomSheetUtils{

    /**
     * Display a bottom sheet if no fragment with the given tag is already shown
     *
     * @param activity the activity container
     * @param btTag the tag used to find or show the bottom sheet
     * @param bottomSheet the bottom sheet to display
     */
    public static void displayBottomSheet(final AppCompatActivity activity, String btTag, GenericBottomSheet bottomSheet){
        // A fragment already registered under this tag, whatever its type, blocks a second sheet;
        // the tag is the only duplicate check.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(btTag);
        final boolean fragmentShowing = fragment != null;

        if (!fragmentShowing){
            fragment = bottomSheet;
            ((AppCompatDialogFragment) fragment).show(activity.getSupportFragmentManager(), btTag);
            // Commits the show at once, so a second call in the same frame finds the tag and does
            // not add a duplicate sheet.
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }

    public static GenericBottomSheet createBottomSheet(@LayoutRes int layoutRes, Bundle args){
        GenericBottomSheet bottomSheet = new GenericBottomSheet();
        bottomSheet.setLayoutRes(layoutRes);

        // Null args leave the fragment's arguments unset rather than replaced by an empty bundle.
        if(args != null){
            bottomSheet.setArguments(args);
        }

        return bottomSheet;
    }
}
