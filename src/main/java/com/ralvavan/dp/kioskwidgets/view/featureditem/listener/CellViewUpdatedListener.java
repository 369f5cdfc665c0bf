package com.ralvavan.dp.kioskwidgets.view.featureditem.listener;

import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.CellViewModel;

/**
 * A cell that shows a featured item: cellViewUpdated binds the item, cellViewUpdatedTemp shows it
 * while the page is only being scrolled through.
 */
public interface CellViewUpdatedListener<T extends CellViewModel> {

    /**
     * VideoCellView accepts a null item or one without data, and then shows no image.
     */
    void cellViewUpdated(CellViewItem<T> cellViewItem);

    void cellViewUpdatedTemp(CellViewItem<T> cellViewItem);
}
