/*
 * Drops every registered transition name from the shared-element map after the base mapping has
 * run, so those views are not treated as shared. The names live in a list that the caller manages
 * through add, remove and clear.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.transition;

import android.support.v4.app.SharedElementCallback;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SharedElementCallback to allow rejecting SharedElements by its transition name
 */
public class RejectSharedElementCallback extends SharedElementCallback {

    /**
     * Duplicates are allowed, and removeRejectedName removes only the first matching entry.
     */
    private List<String> _rejectedNames;

    public RejectSharedElementCallback() {
        _rejectedNames = new ArrayList<>();
    }

    @Override
    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
        super.onMapSharedElements(names, sharedElements);
        // Removing a name that is not in the map does nothing.
        for (String rejectedName : _rejectedNames) {
            sharedElements.remove(rejectedName);
        }
    }

    public void addRejectedName(String rejectedName) {
        _rejectedNames.add(rejectedName);
    }

    public void removeRejectedName(String rejectedName) {
        _rejectedNames.remove(rejectedName);
    }

    public void clearRejectedNames() {
        _rejectedNames.clear();
    }
}
