/*
 * Loads store element lists and containers through a controller taken from the StoreKit
 * application, and turns raw items into cell DTOs off the main thread. loadItemList asks the
 * controller for data; onItemLoadedPrivate then sets the DTO builder's ratio from Category or
 * Title metadata and starts an ItemTransformerTask, which hands the DTO list to the listener.
 * Results and containers are delivered only while their store element equals the one passed to
 * setCurrentStoreElement, so callers must set it before loading. stopLoading cancels every pending
 * task.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.util.Pair;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitListControllerInterface;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StoreElementListPresenter {

    protected Context _context;
    protected StoreKitListControllerInterface<StoreElementInterface, Object, Pair<Object, List>> _controller;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;
    protected StoreElementInterface _currentSE;
    /**
     * Holds tasks still running; it is copy-on-write, so stopLoading can iterate while finished
     * tasks remove themselves.
     */
    private CopyOnWriteArrayList<ItemTransformerTask> _taskList;

    public StoreElementListPresenter(Context context) {
        _context = context;
        _dtoBuilder = getNewDTOBuilder();
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitSEListController();
        }
        _taskList = new CopyOnWriteArrayList<>();
    }

    public StoreKitCellViewDTOBuilder getDTOBuilder() {
        return _dtoBuilder;
    }

    /**
     * Overridable factory, called from the constructor before any subclass field initializers have
     * run.
     */
    protected StoreKitCellViewDTOBuilder getNewDTOBuilder() {
        return new StoreKitCellViewDTOBuilder(_context);
    }

    public void loadItemList(final StoreElementListInterface seList, List<StoreKitCellViewDTO> listToReuse, final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // Uses the list's own limit for the load.
        loadItemList(seList, seList.getLimit(), listToReuse, storeElementListLoadedListener);
    }

    public void loadContainer(final StoreElementInterface seList, final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        _controller.loadDataContainer(seList, new StoreKitListControllerInterface.StoreKitSEListContainerControllerListener<StoreElementInterface, Object>() {
            @Override
            public void onContainerLoaded(StoreElementInterface loadedFrom, Object container, @NonNull ConnectionError error) {
                // Results for a store element other than the current one are dropped. For example,
                // after switching from A to B, a late container for A is ignored.
                if (seList.equals(_currentSE)) {
                    if (container instanceof Category) {
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Category) container).getMetaDatas()), error);
                    } else if (container instanceof Title) {
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, StoreKitViewUtil.getRatioDimensions(((Title) container).getMetaDatas()), error);
                    } else {
                        // A container that is neither a Category nor a Title gets a ratio of 0.
                        storeElementListLoadedListener.onStoreElementContainerLoaded(seList, container, 0, error);
                    }
                }
            }
        });
    }


    public void loadItemList(final StoreElementInterface seList, int limit, List<StoreKitCellViewDTO> listToReuse, final OnStoreElementListLoadedListener storeElementListLoadedListener) {
        // A null store element starts no load, and the listener is never called.
        if (seList != null) {

            _controller.loadData(seList, limit, new StoreKitListControllerInterface.StoreKitSEListControllerListener<StoreElementInterface, Pair<Object, List>>() {
                @Override
                public void onItemLoaded(StoreElementInterface loadedFrom, Pair<Object, List> itemList, @NonNull ConnectionError error) {
                    onItemLoadedPrivate(seList, itemList, storeElementListLoadedListener, error);
                }
            });
        }
    }

    protected void onItemLoadedPrivate(final StoreElementInterface seList, Pair<Object, List> itemList, OnStoreElementListLoadedListener storeElementListLoadedListener, @NonNull ConnectionError error) {
        ItemTransformerTask task = new ItemTransformerTask();
        // The task is registered before execute so stopLoading can cancel it; it is removed again
        // in onPostExecute or onCancelled.
        _taskList.add(task);
        task._elementInterface = seList;
        task._storeElementListLoadedListener = storeElementListLoadedListener;
        task._error = error;
        if (itemList.first instanceof Category) {
            // The ratio is set on the shared builder before the task starts, so the background
            // conversion uses it.
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Category) itemList.first).getMetaDatas()));
            task.execute(new Pair(((Category) itemList.first).getName(), itemList.second));
        } else if (itemList.first instanceof Title) {
            _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(((Title) itemList.first).getMetaDatas()));
            task.execute(new Pair(((Title) itemList.first).getName(), itemList.second));
        } else {
            // Any other first element yields its toString value as the title and an empty list, so
            // the listener receives no items.
            task.execute(new Pair(itemList.first != null ? itemList.first.toString() : null, new ArrayList<>()));
        }
    }

    public void setCurrentStoreElement(StoreElementInterface se) {
        _currentSE = se;
    }

    public void stopLoading() {
        for (ItemTransformerTask task : _taskList) {
            // With cancel(true) the worker may be interrupted, and the loop in doInBackground
            // stops after its current item. onPostExecute is then skipped, so the listener is not
            // called.
            task.cancel(true);
        }
    }

    private class ItemTransformerTask extends AsyncTask<Pair<String, List>, Void, Pair<String, List<StoreKitCellViewDTO>>> {

        OnStoreElementListLoadedListener _storeElementListLoadedListener;
        ConnectionError _error;
        StoreElementInterface _elementInterface;

        @Override
        protected Pair<String, List<StoreKitCellViewDTO>> doInBackground(Pair<String, List>... params) {
            // Sized to the input count; a null input list gives an empty result rather than null,
            // in line with the listener's @NonNull itemList.
            List<StoreKitCellViewDTO> baseListItemDTOList = new ArrayList<>(params[0].second != null ? params[0].second.size() : 0);

            if (!isCancelled() && params[0].second != null) {
                StoreKitCellViewDTO currentBaseItemDTO;
                for (Object currentItem : params[0].second) {
                    currentBaseItemDTO = _dtoBuilder.builStoreKitCellViewDTO(currentItem);
                    baseListItemDTOList.add(currentBaseItemDTO);
                    // Checked after each item; a cancelled task keeps the DTOs already built, but
                    // its result goes to onCancelled instead of onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            return new Pair<>(params[0].first, baseListItemDTOList);
        }

        @Override
        protected void onCancelled(Pair<String, List<StoreKitCellViewDTO>> stringListPair) {
            super.onCancelled(stringListPair);
            _taskList.remove(this);
        }

        @Override
        protected void onPostExecute(Pair<String, List<StoreKitCellViewDTO>> result) {
            _taskList.remove(this);
            // Delivered only if this element is still the current one when the task finishes on
            // the main thread.
            if (_elementInterface.equals(_currentSE)) {
                _storeElementListLoadedListener.onStoreElementListLoaded(_elementInterface, result.first, result.second, _error);
            }
        }
    }

    public interface OnStoreElementListLoadedListener<DTO extends StoreKitCellViewDTO> {
        /**
         * Provide to requester the list loaded
         *
         * @param storeElementBase
         * @param itemList
         */
        void onStoreElementListLoaded(StoreElementInterface storeElementBase, String title, @NonNull List<DTO> itemList, @NonNull ConnectionError error);

        /**
         * Provide StoreElement container loaded
         * @param storeElementBase
         * @param container
         * @param ratio
         */
        void onStoreElementContainerLoaded(StoreElementInterface storeElementBase, Object container, float ratio, @NonNull ConnectionError error);
    }
}
