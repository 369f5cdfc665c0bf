/*
 * Implements the tracking factory with one concrete class per event interface, each subclassing
 * the level below it so that fields and setters accumulate: SKStoreEvent, SKStoreModelEvent,
 * SKSMStoreElementEvent, then SKKioskElementEvent and SKVideoEvent, and finally SKSEContainerEvent
 * and SKSearchEvent. Each create method returns a fresh instance with every field at its default
 * except the timestamp, which is taken when the object is built. Events hold plain references set
 * by callers and keep no shared state. onTrackEvent has an empty body, so tracking here records
 * nothing; a subclass that overrides it receives each finished event.
 */
package com.ralvavan.storekit.tracking;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Sku;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;

import java.util.List;

public class SKTrackingImpl implements ISKTracking {

    /**
     * Base event with mutable fields; every setter assigns one field and returns this, so calls
     * can be chained.
     */
    public static class SKStoreEvent implements StoreEvent {
        protected int _type;
        protected String _viewName;
        /**
         * Defaults to the wall-clock time in milliseconds at construction. An event created early
         * and sent later therefore keeps its creation time unless setTimestamp replaces it.
         */
        protected long _timestamp = System.currentTimeMillis();
        protected String _metadata;
        /**
         * Stays null unless setException is called; nothing here checks it against the event type.
         */
        protected Exception _exception;

        @Override
        public int getType() {
            return _type;
        }

        @NonNull
        @Override
        public String getCurrentViewName() {
            return _viewName;
        }

        @Override
        public long getTimestamp() {
            return _timestamp;
        }

        @Nullable
        @Override
        public String getMetadata() {
            return _metadata;
        }

        @Nullable
        @Override
        public Exception getException() {
            return _exception;
        }

        @NonNull
        @Override
        public StoreEvent setType(int value) {
            _type = value;
            return this;
        }

        @NonNull
        @Override
        public StoreEvent setCurrentViewName(String value) {
            _viewName = value;
            return this;
        }

        @NonNull
        @Override
        public StoreEvent setTimestamp(long value) {
            _timestamp = value;
            return this;
        }


        @NonNull
        @Override
        public StoreEvent setMetadata(String value) {
            _metadata = value;
            return this;
        }

        /**
         * Narrows the return type to SKStoreEvent, as the interface declares, so a chain can
         * continue on the concrete class.
         */
        @NonNull
        @Override
        public SKStoreEvent setException(Exception value) {
            _exception = value;
            return this;
        }

        /**
         * Possible origins of a tracked event.
         */
        public enum SKTrackingFromViewType {
            /**
             * When we come from a deeplink.
             */
            deeplink,
            /**
             * When we come from a detail view
             */
            detailview,
            /**
             * When we come from a spotlight reference
             */
            se_spotlightReference,
            /**
             * When we come from the store container
             */
            se_subscription,
            /**
             * When we come from a push notification
             */
            push,
            /**
             * When it is unknown
             */
            unknown
        }
    }

    /**
     * Adds a store model reference, which stays null until setStoreModelRef is called.
     */
    public static class SKStoreModelEvent extends SKStoreEvent implements
            StoreModelEvent {
        protected StoreModel _storeModel;

        @Nullable
        @Override
        public StoreModel getStoreModelRef() {
            return _storeModel;
        }

        @NonNull
        @Override
        public StoreModelEvent setStoreModelRef(StoreModel storeModel) {
            _storeModel = storeModel;
            return this;
        }
    }

    /**
     * Adds a store element and an explicit reference name, which getReference combines.
     */
    public static class SKSMStoreElementEvent extends SKStoreModelEvent implements SMStoreElementEvent {
        protected String _referenceName;
        protected StoreElementInterface _storeElement;

        @Nullable
        @Override
        public String getReference() {
            // Resolution order: an explicit reference that is neither null nor empty wins, then
            // the element's own reference, then an empty string. For example, setReference("")
            // with an element whose reference is "home" yields "home", because TextUtils.isEmpty
            // treats "" as unset.
            if (!TextUtils.isEmpty(_referenceName)) {
                return _referenceName;
            }
            else if (_storeElement != null) {
                // The null check reads the field, but the value comes through getElementRef, so a
                // subclass that overrides getElementRef changes what is returned here.
                return getElementRef().getReference();
            }

            // Returns an empty string rather than null when neither source is present.
            return "";
        }

        @NonNull
        @Override
        public SMStoreElementEvent setReference(String ref) {
            _referenceName = ref;
            return this;
        }

        @Nullable
        @Override
        public StoreElementInterface getElementRef() {
            return _storeElement;
        }

        @NonNull
        @Override
        public SKSMStoreElementEvent setElementRef(StoreElementInterface storeElement) {
            _storeElement = storeElement;
            return this;
        }
    }

    /**
     * Adds kiosk catalog references; all of them start null and _isPush starts false.
     */
    public static class SKKioskElementEvent extends SKSMStoreElementEvent
            implements KioskElementEvent {

        protected Issue _issue;
        protected Title _title;
        protected List<Title> _titles;
        protected Source _source;
        protected Product _product;
        protected Sku _sku;
        protected boolean _isPush;

        /**
         * @return the associated Issue.
         */
        @Nullable
        @Override
        public Issue getIssueRef() {
            return _issue;
        }

        @Nullable
        @Override
        public Title getTitleRef() {
            return _title;
        }

        @Nullable
        @Override
        public List<Title> getTitlesRef() {
            return _titles;
        }

        /**
         * @return the associated Source.
         */
        @Nullable
        @Override
        public Source getSourceRef() {
            return _source;
        }

        /**
         * @return the associated Product.
         */
        @Nullable
        @Override
        public Product getProductRef() {
            return _product;
        }

        /**
         * @return the associated Sku.
         */
        @Nullable
        @Override
        public Sku getSkuRef() {
            // An explicitly set sku takes priority; setSkuRef(null) restores the fallback to the
            // issue.
            if (_sku != null) {
                return _sku;
            }
            // The fallback builds a new Sku from the issue's sku on every call, so two calls
            // return different objects. It yields null when there is no issue or the issue has no
            // sku.
            return _issue != null && _issue.getSku() != null ? new Sku.Builder(_issue.getSku()).build() : null;
        }

        @Override
        public boolean isPush() {
            return _isPush;
        }

        /**
         * @param target Issue.
         * @return KioskElementEvent This instance.
         */
        @NonNull
        @Override
        public KioskElementEvent setIssueRef(Issue target) {
            _issue = target;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setTitleRef(Title target) {
            _title = target;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setTitlesRef(List<Title> target) {
            _titles = target;
            return this;
        }

        /**
         * @param target Source.
         * @return KioskElementEvent This instance.
         */
        @NonNull
        @Override
        public KioskElementEvent setSourceRef(Source target) {
            _source = target;
            return this;
        }

        /**
         * @param target Product.
         * @return KioskElementEvent This instance.
         */
        @NonNull
        @Override
        public KioskElementEvent setProductRef(Product target) {
            _product = target;
            return this;
        }

        /**
         * @param target Sku.
         * @return KioskElementEvent This instance.
         */
        @NonNull
        @Override
        public KioskElementEvent setSkuRef(Sku target) {
            _sku = target;
            return this;
        }

        @NonNull
        @Override
        public KioskElementEvent setIsPush(boolean isPush) {
            _isPush = isPush;
            return this;
        }
    }

    /**
     * Adds the data source item name to a kiosk element event.
     */
    public static class SKSEContainerEvent extends
            SKKioskElementEvent
            implements SEContainerEvent {
        protected String _itemName;

        @Nullable
        @Override
        public String getItemName() {
            return _itemName;
        }

        @NonNull
        @Override
        public SKSEContainerEvent setItemName(String itemName) {
            _itemName = itemName;
            return this;
        }
    }

    /**
     * Adds search terms and a result count to a kiosk element event.
     */
    public static class SKSearchEvent extends SKKioskElementEvent implements SMSearchEvent {
        protected String _requestTerms;
        /**
         * Defaults to 0, so an event whose count was never set reads the same as a search with no
         * results.
         */
        protected int _resultCount;

        @Override
        public int getResultCount() {
            return _resultCount;
        }

        @Nullable
        @Override
        public String getTerms() {
            return _requestTerms;
        }

        @NonNull
        @Override
        public SMSearchEvent setTerms(String terms) {
            _requestTerms = terms;
            return this;
        }

        @NonNull
        @Override
        public SMSearchEvent setResultCount(int count) {
            _resultCount = count;
            return this;
        }
    }

    /**
     * Extends the store element level rather than the kiosk level, so a video event has model and
     * element references but no issue, title or sku.
     */
    public static class SKVideoEvent extends SKSMStoreElementEvent implements
            VideoEvent {
        protected String _videoUrl;
        protected String _videoName;
        protected String _videoId;

        @Nullable
        @Override
        public String getVideoUrl() {
            return _videoUrl;
        }

        @Nullable
        @Override
        public String getVideoName() {
            return _videoName;
        }

        @Nullable
        @Override
        public String getVideoId() {
            return _videoId;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoUrl(String value) {
            _videoUrl = value;
            return this;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoName(String value) {
            _videoName = value;
            return this;
        }

        @NonNull
        @Override
        public SKVideoEvent setVideoId(String value) {
            _videoId = value;
            return this;
        }
    }

    /**
     * Each factory returns a new, unshared instance that the caller fills before passing it to
     * onTrackEvent.
     */
    @Override
    public VideoEvent createStoreVideoEvent() {
        return new SKVideoEvent();
    }

    @Override
    public SMSearchEvent createSearchEvent() {
        return new SKSearchEvent();
    }

    @Override
    public KioskElementEvent createKioskElementEvent() {
        return new SKKioskElementEvent();
    }

    @Override
    public SEContainerEvent createSEContainerEvent() {
        return new SKSEContainerEvent();
    }

    @Override
    public SMStoreElementEvent createSMStoreElementEvent() {
        return new SKSMStoreElementEvent();
    }

    @Override
    public StoreModelEvent createStoreModelEvent() {
        return new SKStoreModelEvent();
    }

    @Override
    public StoreEvent createStoreEvent() {
        return new SKStoreEvent();
    }

    /**
     * The empty body drops every event passed here; a subclass overrides this method to forward
     * events elsewhere.
     */
    @Override
    public void onTrackEvent(@NonNull StoreEvent event) {
    }

}
