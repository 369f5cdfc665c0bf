package com.ralvavan.dp.kioskwidgets.view.cellview.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;

/**
 * Told when a featured item cell is tapped.
 */
public interface OnCellViewClick<T extends CellViewModel> {

    /**
     * Gets the item of the tapped cell, its model typed as T.
     */
    void onCellViewClick(CellViewItem<T> cellViewItem);
}
