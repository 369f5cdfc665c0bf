/*
 * Receiver of title lists that also lets the controller register itself for title selections.
 */
package com.ralvavan.dp.kioskwidgets.titles;

public interface TitlesControllerListener extends OnTitlesUpdatedListener {

    void addTitlesActionListener(TitlesActionListener titlesActionListener);

    void removeTitlesActionListener(TitlesActionListener titlesActionListener);

}
