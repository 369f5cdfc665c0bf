/*
 * Turns a featured cell, a store element, a spotlight card or an id with an entity class into a
 * tracking label and hands it to an ILabelRetriever. Each public entry point picks a case from the
 * element's type. It then either answers at once with text it already holds, or calls one of the
 * retrieve methods, which ask the category, issue or title manager or the store model coordinator
 * and report the fetched name. The managers and coordinator are read from the StoreKitApplication
 * instance when the service is constructed, so that instance must exist first. Retrieval results
 * that come back null are dropped, so the listener may never be called.
 */
package com.ralvavan.storekit.util.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.callback.Callback;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.model.FeaturedItemInfo;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.manager.category.interfaces.CategoryManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;
import com.ralvavan.dp.kioskwidgets.manager.title.TitleManagerInterface;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.listener.StoreModelCoordinatorListener;
import com.ralvavan.storekit.service.interfaces.StoreModelCoordinatorInterface;

import java.util.List;

/**
 * Service to get custom analytics label for view name/element name.
 */
public class AnalyticsLabelService {

    /**
     * Interface to retrieve label for tracking.
     */
    public interface ILabelRetriever {
        /**
         * Callback when label is retrieved.
         * @param label Retrieved label.
         */
        void onLabelRetrieved(String label);
    }

    /**
     * These field initializers run on every construction, so each new service fetches the managers
     * from the application's factory again.
     */
    protected CategoryManagerInterface _categoryManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getCategoryManager();
    protected IssueManagerInterface _issueManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    protected TitleManagerInterface _titleManager = StoreKitApplication.getInstance().getKioskKitManagerFactory().getTitleManager();

    protected StoreModelCoordinatorInterface _storeModelCoordinator = StoreKitApplication.getInstance().getStoreModelCoordinator();

    public AnalyticsLabelService() {

    }

    /**
     * Category, issue and title links resolve asynchronously to the linked entity's name; any
     * other link type hands back the raw link source synchronously.
     */
    public void getFeatureItemLabel(CellViewItem cellViewItem, ILabelRetriever listener){
        if(cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.category){
            retrieveCategoryName(cellViewItem.getData().getMediaLinkSrc(), listener);
        }else if(cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.issue){
            retrieveIssueName(cellViewItem.getData().getMediaLinkSrc(), listener);
        }else if(cellViewItem.getData().getMediaLinkType() == FeaturedItemInfo.FeaturedItemLinkType.title){
            retrieveTitleName(cellViewItem.getData().getMediaLinkSrc(), listener);
        }else{
            listener.onLabelRetrieved(cellViewItem.getData().getMediaLinkSrc());
        }
    }

    /**
     * STORE_MODEL, ISSUE, TITLE and CATEGORY resolve through the matching retrieve method;
     * SUBSCRIPTION answers at once with the toString of getReferences(); any other type never
     * calls the listener.
     */
    public void getStoreElementLabel(StoreElementInterface storeElement, @NonNull ILabelRetriever listener){
        if(storeElement.getType() == StoreElementType.STORE_MODEL){
            retrieveStoreModelName(storeElement.getReference(), listener);
        }else if(storeElement.getType() == StoreElementType.ISSUE){
            retrieveIssueName(storeElement.getReference(), listener);
        }else if(storeElement.getType() == StoreElementType.TITLE){
            retrieveTitleName(storeElement.getReference(), listener);
        }else if(storeElement.getType() == StoreElementType.CATEGORY){
            retrieveCategoryName(storeElement.getReference(), listener);
        }else if(storeElement.getType() == StoreElementType.SUBSCRIPTION){
            if(storeElement != null) {
                listener.onLabelRetrieved(storeElement.getReferences().toString());
            }
        }
    }

    /**
     * A non-empty card label wins. Without one, a CATEGORY card fetches the category name and
     * every other type uses the title name of the given issueKiosk, so issueKiosk is only
     * dereferenced on that path.
     */
    public void getSpotlightLabel(StoreElementCardInterface storeElement, IssueKiosk issueKiosk, @NonNull ILabelRetriever listener){
        if(TextUtils.isEmpty(storeElement.getLabel())) {
            if (StoreElementType.CATEGORY.equals(storeElement.getType())) {
                retrieveCategoryName(storeElement.getReference(), listener);
            } else {
                listener.onLabelRetrieved(issueKiosk.getTitleName());
            }
        } else {
            listener.onLabelRetrieved(storeElement.getLabel());
        }
    }

    /**
     * Issue and IssueKiosk share the issue lookup; an empty id or any other class returns without
     * calling the listener.
     */
    public void getViewName(@NonNull String id, @NonNull Class entityClazz, @NonNull ILabelRetriever listener){
        if(TextUtils.isEmpty(id) || entityClazz == null){
            return;
        }
        if(entityClazz.equals(Issue.class) || entityClazz.equals(IssueKiosk.class)){
            retrieveIssueName(id, listener);
        }else if (entityClazz.equals(Title.class)){
            retrieveTitleName(id, listener);
        }else if (entityClazz.equals(Category.class)){
            retrieveCategoryName(id, listener);
        }
    }

    protected void retrieveTitleName(String titleId, ILabelRetriever listener){
        _titleManager.retrieveTitleByBundleID(titleId, 259,
                new com.ralvavan.dp.connection.callback.Callback<Title>() {

                    // The flag lives in the anonymous callback, one per request, so if the manager
                    // calls back more than once only the first non-null Title reaches the
                    // listener; null results are ignored whatever the error.
                    boolean isNotified = false;

                    @Override
                    public void callback(@Nullable Title result, int outputFlags, @NonNull ConnectionError error) {
                        if(result != null && !isNotified) {
                            isNotified = true;
                            listener.onLabelRetrieved(result.getName());
                        }
                    }
        });
    }

    protected void retrieveCategoryName(String categoryId, ILabelRetriever listener){
        _categoryManager.retrieveCategory(categoryId, 259, new com.ralvavan.dp.connection.callback.Callback<Category>() {

            // Same one-shot guard as for titles; the label is the category name.
            boolean isNotified = false;

            @Override
            public void callback(@Nullable Category result, int outputFlags, @NonNull ConnectionError error) {
                if(result != null && !isNotified) {
                    isNotified = true;
                    listener.onLabelRetrieved(result.getName());
                }
            }
        });
    }

    protected void retrieveIssueName(String issueId, ILabelRetriever listener){
        // retrieveIssueKiosk is used so the result carries the title name needed for the label.
        _issueManager.retrieveIssueKiosk(issueId, 259, new com.ralvavan.dp.connection.callback.Callback<IssueKiosk>() {

            boolean isNotified = false;

            @Override
            public void callback(@Nullable IssueKiosk result, int outputFlags, @NonNull ConnectionError error) {
                if(result != null && !isNotified) {
                    isNotified = true;
                    // Issue labels join the title name and issue name with an underscore, e.g.
                    // title "Daily" and issue "May" give "Daily_May".
                    listener.onLabelRetrieved(result.getTitleName() + "_" + result.getName());
                }
            }
        });
    }

    protected void retrieveStoreModelName(String storeModelId, ILabelRetriever listener){
        _storeModelCoordinator.getStoreModelWithKey(storeModelId, new StoreModelCoordinatorListener() {

            boolean isNotified = false;

            @Override
            public void onStoreModelRetrieved(StoreModel storeModel, ConnectionError connectionError) {
                // A store model without a display name is skipped like a null one, so the listener
                // hears only a non-empty name, at most once.
                if(storeModel != null && !TextUtils.isEmpty(storeModel.getDisplayName())){
                    if(!isNotified){
                        isNotified = true;
                        listener.onLabelRetrieved(storeModel.getDisplayName());
                    }
                }
            }

            // Only the single-model retrieval matters here; the persist and list callbacks are
            // left empty.
            @Override
            public void onStoreModelPersisted(StoreModel storeModel, ConnectionError connectionError) {

            }

            @Override
            public void onStoreModelListRetrieved(List<StoreModel> storeModels, ConnectionError connectionError) {

            }

            @Override
            public void onStoreModelListPersisted(List<StoreModel> storeModels, ConnectionError connectionError) {

            }
        });
    }
}
