/*
 * Declares a factory and a sink for store tracking events. Each create method returns a new event
 * of one interface in a layered hierarchy: StoreEvent holds type, view name, timestamp, metadata
 * and exception; StoreModelEvent adds a store model; SMStoreElementEvent adds a store element and
 * reference; VideoEvent and KioskElementEvent build on those; SEContainerEvent and SMSearchEvent
 * build on KioskElementEvent. Callers fill an event through setters that return the event itself,
 * then pass it to onTrackEvent.
 */
package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

public interface ISKTracking {
    VideoEvent createStoreVideoEvent();

    SMSearchEvent createSearchEvent();

    KioskElementEvent createKioskElementEvent();

    SEContainerEvent createSEContainerEvent();

    SMStoreElementEvent createSMStoreElementEvent();

    StoreModelEvent createStoreModelEvent();

    StoreEvent createStoreEvent();

    /**
     * Takes the filled event typed as the base StoreEvent, so an implementation that needs subtype
     * fields must check the runtime type.
     */
    void onTrackEvent(@NonNull StoreEvent event);

    /**
     * Adds the url, name and id of a video to a store model event.
     */
    interface VideoEvent extends StoreModelEvent {
        @Nullable
        String getVideoUrl();

        @Nullable
        String getVideoName();

        @Nullable
        String getVideoId();

        @NonNull
        VideoEvent setVideoUrl(String url);

        @NonNull
        VideoEvent setVideoName(String name);

        @NonNull
        VideoEvent setVideoId(String id);
    }

    /**
     * Links an event to kiosk catalog objects: one issue, title, source, product and sku, or a
     * list of titles, plus a push flag. Any of these references may be left null.
     */
    interface KioskElementEvent extends SMStoreElementEvent {
        @Nullable
        Issue getIssueRef();

        @Nullable
        Title getTitleRef();

        @Nullable
        List<Title> getTitlesRef();

        @Nullable
        Source getSourceRef();

        @Nullable
        Product getProductRef();

        @Nullable
        Sku getSkuRef();

        boolean isPush();

        @NonNull
        KioskElementEvent setIssueRef(Issue target);

        @NonNull
        KioskElementEvent setTitleRef(Title target);

        @NonNull
        KioskElementEvent setTitlesRef(List<Title> target);

        @NonNull
        KioskElementEvent setSourceRef(Source target);

        @NonNull
        KioskElementEvent setProductRef(Product target);

        @NonNull
        KioskElementEvent setSkuRef(Sku target);

        @NonNull
        KioskElementEvent setIsPush(boolean isPush);
    }

    /**
     * Container event that also names the data source item it concerns.
     */
    interface SEContainerEvent extends KioskElementEvent {
        /**
         * @return current dataSourceItem name
         */
        @Nullable
        String getItemName();

        @NonNull
        SEContainerEvent setItemName(String itemName);
    }

    /**
     * Ties an event to one store element and a reference string; the implementing class resolves
     * the reference from that element when no explicit one is set.
     */
    interface SMStoreElementEvent extends StoreModelEvent {
        /**
         * Override the store element reference
         *
         * @return current element reference
         */
        @Nullable
        String getReference();

        @Nullable
        StoreElementInterface getElementRef();

        @NonNull
        SMStoreElementEvent setReference(String ref);

        @NonNull
        SMStoreElementEvent setElementRef(StoreElementInterface storeElement);
    }

    /**
     * Search event that carries the requested terms and the number of results returned.
     */
    interface SMSearchEvent extends KioskElementEvent {
        int getResultCount();

        @Nullable
        String getTerms();

        @NonNull
        SMSearchEvent setTerms(String terms);

        @NonNull
        SMSearchEvent setResultCount(int resultCount);
    }

    /**
     * Attaches the store model in which the event happened.
     */
    interface StoreModelEvent extends StoreEvent {
        @Nullable
        StoreModel getStoreModelRef();

        @NonNull
        StoreModelEvent setStoreModelRef(StoreModel storeModel);
    }

    /**
     * Event type codes passed to setType and read back by getType. The 23 codes run from 0 to 22
     * without gaps, and nothing in these interfaces rejects a value outside that range.
     */
    interface StoreEvent {
        int TYPE_SM_BANNER_CLICK                = 0;
        int TYPE_SM_LIST_MORE                   = 1;
        int TYPE_SM_GRID_MORE                   = 2;
        int TYPE_SM_NATIVEVIEW_CLICK            = 3;
        int TYPE_SM_SPOTLIGHT_CLICK             = 4;
        int TYPE_SM_FEATURE_ITEM_CLICK          = 5;
        int TYPE_SM_LIST_ITEM_CLICK             = 6;
        int TYPE_SM_GRID_ITEM_CLICK             = 7;
        int TYPE_SM_VIDEO_START                 = 8;
        int TYPE_SM_LANGUAGE_SWITCH             = 9;
        int TYPE_ISSUE_PURCHASE                 = 10;
        int TYPE_ISSUE_PURCHASE_SUCCESS         = 11;
        int TYPE_ISSUE_PURCHASE_FAIL            = 12;
        int TYPE_ISSUE_DOWNLOAD                 = 13;
        int TYPE_ISSUE_DOWNLOAD_FAIL            = 14;
        int TYPE_ISSUE_DOWNLOAD_SUCCESS         = 15;
        int TYPE_ISSUE_DOWNLOAD_CANCEL          = 16;
        int TYPE_ISSUE_READ                     = 17;
        int TYPE_TITLE_SUBSCRIBE                = 18;
        int TYPE_SEARCH_ICON_CLICK              = 19;
        int TYPE_SEARCH_REQUEST                 = 20;
        int TYPE_SEARCH_RESULT_CLICK            = 21;
        int TYPE_SHARE                          = 22;


        int getType();

        @NonNull
        String getCurrentViewName();

        long getTimestamp();

        @Nullable
        String getMetadata();

        @Nullable
        Exception getException();

        /**
         * Setters declared here return StoreEvent, so in a chain call the subtype setters first;
         * after setType only the base setters are reachable without a cast.
         */
        @NonNull
        StoreEvent setType(int eventType);

        @NonNull
        StoreEvent setCurrentViewName(String viewName);

        @NonNull
        StoreEvent setTimestamp(long timestamp);

        @NonNull
        StoreEvent setMetadata(String metadata);

        /**
         * Unlike the other base setters, setException is declared to return the implementation
         * type SKTrackingImpl.SKStoreEvent, so this interface depends on that class.
         */
        @NonNull
        SKTrackingImpl.SKStoreEvent setException(Exception exception);
    }
}
