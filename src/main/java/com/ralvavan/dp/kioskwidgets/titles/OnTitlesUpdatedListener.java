/*
 * Callback that receives the current title list once it has been retrieved.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface OnTitlesUpdatedListener {

    void onTitlesUpdated(List<Title> titles);
}
