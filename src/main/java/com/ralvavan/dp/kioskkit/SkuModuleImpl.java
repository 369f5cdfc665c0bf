/*
 * Fetches Sku records for a list of product ids by handing a job to a Scheduler. The job's
 * database branch queries the local Sku table, and its web branch asks the in-app manager for item
 * data and turns each entry into a Sku carrying only its sku id and price. Both branches end in
 * cacheAndNotify, and notifyCB forwards data, flags and error to the callback it is given.
 */
package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.service.Scheduler;
import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SkuModuleImpl implements SkuModuleInterface {

    private KioskKitController _kkController;
    private InAppManager _inAppManager;
    private SuperDao<Sku, String> _dao;

    /**
     * One scheduler per module is shared by every retrieveSkuList call. Each job is scheduled
     * under its task id.
     */
    private Scheduler<Callback<List<Sku>>, List<Sku>> _retrieveSkuDetailsScheduler = new Scheduler<Callback<List<Sku>>, List<Sku>>();

    public SkuModuleImpl(Context context, InAppManager inAppManager, SuperDao<Sku, String> skuDao) {
        // The controller is used only to read the current account's crypted mail for task ids.
        _kkController = KioskKitController.getInstance(context);
        _inAppManager = inAppManager;
        _dao = skuDao;
    }

    @Override
    public void retrieveSkuList(@NonNull final List<String> productIdList, final int flags, @NonNull final Callback<List<Sku>> cb) {
        // The task id joins the method name, the product id list and the account's crypted mail
        // with spaces, so the same ids requested under another account give a different id.
        String taskId = getTaskId("retrieveSkuList", productIdList, getCryptedUserId());

        Scheduler<Callback<List<Sku>>, List<Sku>>.Job j = _retrieveSkuDetailsScheduler.new Job(taskId, flags) {
            @Override
            public void runDB(int flags) {
                // The local branch queries the productId column with the whole id list and reports
                // NO_ERROR whatever the query returns.
                List<Sku> skuList = _dao.query("productId", productIdList, null, null);
                cacheAndNotify(skuList, flags, ConnectionError.NO_ERROR);
            }

            @Override
            public void runWS(final int flags) {
                // Without a manager, or when it lacks item data support, no request is made and a
                // BadParameter error is reported with null data.
                if (_inAppManager != null && _inAppManager.isItemDataSupported()) {
                    _inAppManager.requestItemData(productIdList, new InAppManager.InAppBillingItemDatasListener() {
                        @Override
                        public void onItemDataReceived(List<ItemData> itemDatas) {
                            if (itemDatas != null) {
                                List<Sku> skuList = new ArrayList<Sku>(itemDatas.size());

                                for (ItemData itemData : itemDatas) {
                                    // Null entries are skipped. An empty item list yields an empty
                                    // Sku list with NO_ERROR, while a null list yields the No data
                                    // error.
                                    if (itemData != null) {
                                        Sku.Builder skuBuilder = new Sku.Builder(itemData.getSku());
                                        skuBuilder.setPrice(itemData.getPrice());
                                        skuList.add(skuBuilder.build());
                                    }
                                }
                                cacheAndNotify(skuList, flags, ConnectionError.NO_ERROR);
                            } else {
                                cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "No data"));
                            }
                        }
                    });
                } else {
                    cacheAndNotify(null, flags, new ConnectionError(ConnectionError.ConnectionErrorType.BadParameter, "inAppManager not initialized"));
                }
            }

            @Override
            public void notifyCB(Callback<List<Sku>> cb1, List<Sku> data, int flags, @NonNull ConnectionError error) {
                cb1.callback(data, flags, error);
            }
        };

        _retrieveSkuDetailsScheduler.schedule(taskId, flags, j, cb);
    }

    private String getTaskId(Object... objItems) {
        return StringUtils.join(objItems, " ");
    }

    public String getCryptedUserId() {
        return _kkController.getUserData().getAccount().getCryptedMail();
    }

}
