/*
 * Holds what a list header view needs for one render: the element id, its title, whether see-all
 * is shown, the cell items and the connection error. StoreElementListView creates one for each
 * load result and passes it to its header list view.
 */
package com.ralvavan.storekit.view.listview;

import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;

import java.util.List;

public class StoreKitGenericListHeaderModel {

    private String _id;
    private String _title;
    /**
     * Null when built after a failed container load.
     */
    private List<StoreKitCellViewDTO> _dataset;
    private boolean _hasSeeAll;
    /**
     * The constructor replaces this default with its required error argument.
     */
    private ConnectionError _error = ConnectionError.NO_ERROR;


    public StoreKitGenericListHeaderModel(String id, String title, boolean hasSeeAll, List<StoreKitCellViewDTO> dataset, @NonNull ConnectionError error) {
        _id = id;
        _title = title;
        _dataset = dataset;
        _hasSeeAll = hasSeeAll;
        _error = error;
    }


    public List<StoreKitCellViewDTO> getDataset() {
        return _dataset;
    }

    public void setDataset(List<StoreKitCellViewDTO> dataset) {
        _dataset = dataset;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public boolean hasSeeAll() {
        return _hasSeeAll;
    }

    public void setHasSeeAll(boolean hasSeeAll) {
        _hasSeeAll = hasSeeAll;
    }

    public ConnectionError getError() {
        return _error;
    }

    public void setError(ConnectionError error) {
        _error = error;
    }
}
