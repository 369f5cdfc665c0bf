/*
 * Callback reporting one selected title, which the controller forwards to its select listeners.
 */
package com.ralvavan.dp.kioskwidgets.titles;

import com.ralvavan.dp.kioskkit.model.Title;

public interface TitlesActionListener {

    void onTitlesSelected(Title title);

}
