/*
 * Turns store-kit tracking events into analytics events and sends them to the app's analytics
 * controller. The create*Event factory overrides hand out module subclasses of the base event
 * types, and each subclass implements EventTrackingTransformInterface. onTrackEvent lets the base
 * class handle an event first, then converts any event that implements the interface into a
 * DefaultAnalyticsEvent and sends it. Every converter resolves the event's integer type through
 * ModuleTrackingType and reports the constant's name as ACTION, then adds CATEGORY, LABEL and
 * other properties that depend on the event's references and its numeric type.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.utils.StringUtils;

import java.net.MalformedURLException;
import java.net.SocketException;

public class ModuleTrackingImpl extends SKTrackingImpl {

    /**
     * These codes start at 101, above the 0–22 codes that the enum lists directly, so reusing them
     * as enum codes does not collide; they are reported under the enum constant names, such as
     * va_login for 101.
     */
    public final static int KS_ACCOUNT_LOGIN = 101;
    public final static int KS_ACCOUNT_LOGOUT = 102;
    public final static int KS_ACCOUNT_SKIP = 103;
    public final static int KS_SIGN_UP = 104;
    public final static int KS_SIGN_UP_SUCCESS = 105;

    public final static int GN_RESTORE = 106;

    public final static int GN_PUSH_SETTINGS = 107;

    public final static int KS_LIBRARY_TITLE_CLICK = 120;
    public final static int KS_LIBRARY_ISSUE_CLICK = 121;

    /**
     * name() of each constant is sent verbatim as the ACTION property, so renaming a constant
     * changes the reported analytics value; declaration order does not follow the numeric codes
     * and is not relied on.
     */
    public enum ModuleTrackingType {
        unknown(-1),
        se_banner_click(0),
        se_list_click(6),
        se_list_seeAll(1),
        se_grid_click(7),
        se_grid_seeAll(2),
        se_nativeView_click(3),
        se_spotlight_click(4),
        se_featuredItem_click(5),
        se_videoItem_plays(8),
        ks_language_switch(9),
        ks_purchase(10),
        ks_purchase_success(11),
        ks_purchase_fail(12),
        ks_download(13),
        ks_download_fail(14),
        ks_download_success(15),
        ks_download_cancel(16),
        ks_read(17),
        ks_subscribe(18),
        gn_searchIcon_Click(19),
        vsh_search_request(20),
        vsh_searchResult_click(21),
        ks_share(22),
        va_login(KS_ACCOUNT_LOGIN),
        va_logout(KS_ACCOUNT_LOGOUT),
        va_skipLogin(KS_ACCOUNT_SKIP),
        va_signup(KS_SIGN_UP),
        va_signup_success(KS_SIGN_UP_SUCCESS),
        ks_restore(GN_RESTORE),
        gn_push_setting(GN_PUSH_SETTINGS),
        vl_title_click(KS_LIBRARY_TITLE_CLICK),
        vl_last_read_click(KS_LIBRARY_ISSUE_CLICK);


        /**
         * Code compared against the event's getType() during lookup; set once by the constructor.
         */
        int _eventType = 0;

        ModuleTrackingType(int eventType){
            _eventType = eventType;
        }

        /**
         * Linear scan over values(), returning the first constant whose code matches, so a
         * duplicated code would hide the later constant; for example 21 gives
         * vsh_searchResult_click and an unlisted code such as 50 gives unknown.
         */
        public static ModuleTrackingType getTypeFromIdType(int intType){
            for(ModuleTrackingType type : values()){
                if(type._eventType == intType){
                    return type;
                }
            }
            return unknown;
        }
    }

    /**
     * Implemented by every module event subclass; onTrackEvent only forwards events that implement
     * it, and each call builds a new analytics event.
     */
    interface EventTrackingTransformInterface{
        DefaultAnalyticsEvent getAnalyticsDataFromEvent();
    }

    //override to use custom implementation of events
    @Override
    public ISKTracking.VideoEvent createStoreVideoEvent(){
        return new ModuleVideoEvent();
    }

    @Override
    public ISKTracking.SMSearchEvent createSearchEvent(){
        return new ModuleSearchEvent();
    }

    @Override
    public ISKTracking.KioskElementEvent createKioskElementEvent(){
        return new ModuleKioskElementEvent();
    }

    @Override
    public ISKTracking.SEContainerEvent createSEContainerEvent(){
        return new ModuleSEContainerEvent();
    }

    @Override
    public ISKTracking.StoreModelEvent createStoreModelEvent(){
        return new ModuleStoreModelEvent();
    }

    @Override
    public ISKTracking.SMStoreElementEvent createSMStoreElementEvent(){
        return new ModuleStoreElementEvent();
    }

    @Override
    public ISKTracking.StoreEvent createStoreEvent(){
        return new ModuleStoreEvent();
    }

    /**
     * Events that do not implement EventTrackingTransformInterface still get the base handling but
     * are not sent to the analytics controller.
     */
    @Override
    public void onTrackEvent(@NonNull ISKTracking.StoreEvent event) {
        // The base handling runs before the conversion, so anything it does to the event happens
        // before the analytics payload is built.
        super.onTrackEvent(event);
        if(event instanceof EventTrackingTransformInterface){
            // Looks up the controller through the application singleton on every tracked event, so
            // it requires the application instance and its controller factory to exist by then.
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(((EventTrackingTransformInterface) event).getAnalyticsDataFromEvent());
        }
    }

    /**
     * Reports only the ACTION name and adds no other properties.
     */
    public class ModuleStoreEvent extends SKStoreEvent implements EventTrackingTransformInterface{

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name());
            return event;
        }
    }

    public class ModuleSEContainerEvent extends SKSEContainerEvent implements EventTrackingTransformInterface {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            // LABEL is "se_" plus the item name, or "" when the name is null or empty; for item
            // "Hero" it is "se_Hero".
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, TextUtils.isEmpty(getItemName())?"":"se_"+getItemName());
            // Runs after the base properties are set, so it can overwrite LABEL for spotlight
            // clicks.
            return putCustomDimensions(event);
        }

        public String buildCategoryValue(){
            // Plain string concatenation, so a null reference becomes "se_null".
            return "se_"+getReference();
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            if(getStoreModelRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStoreModelRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStoreModelRef().getLocal());
            }
            // Type 4 is se_spotlight_click; for it LABEL is replaced by "ti_<title>_<issue>", e.g.
            // title "Daily" and issue "May" give "ti_Daily_May".
            if(getType() == 4 && getIssueRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef().getName());
                // TITLE prefers the title reference's name and falls back to the title name
                // carried by the issue.
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getTitleRef()!= null ? getTitleRef().getName() :  getIssueRef().getTitleName());

                String categoryName = "ti_" + getIssueRef().getTitleName();
                categoryName = categoryName + "_" + getIssueRef().getName();
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, categoryName);
            }
            return event;
        }
    }

    public class ModuleStoreModelEvent extends SKStoreModelEvent implements EventTrackingTransformInterface{


        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, getStoreModelRef() != null ? getStoreModelRef().getDisplayName() : "");
                 return putCustomDimensions(event);
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            if(getStoreModelRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStoreModelRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStoreModelRef().getLocal());
            }
            // Type 9 is ks_language_switch; CATEGORY is replaced by a locale-tagged value, e.g.
            // locale "fr" gives "ks_language_switch__event_fr" with the double underscore as
            // written.
            if(getType() == 9 && getStoreModelRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ks_language_switch__event_"+getStoreModelRef().getLocal());
            }
            return event;
        }
    }
    public class ModuleStoreElementEvent extends SKSMStoreElementEvent implements EventTrackingTransformInterface{

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            // Same CATEGORY scheme as the container event ("se_" plus reference), but no LABEL is
            // set.
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue());
            return putCustomDimensions(event);
        }

        public String buildCategoryValue(){
            return "se_"+getReference();
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            if(getStoreModelRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStoreModelRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStoreModelRef().getLocal());
            }
            return event;
        }
    }

    /**
     * Derives every property except ACTION from the video URL, parsing it again for each property.
     */
    public class ModuleVideoEvent extends SKVideoEvent implements EventTrackingTransformInterface{

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            String scheme = Uri.parse(getVideoUrl()).getScheme();

            // For a URL whose path ends in "intro.mp4", CATEGORY is "se_intro.mp4", NAME is
            // "intro.mp4" and LABEL is "se_video_" followed by the whole URL.
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "se_"+Uri.parse(getVideoUrl()).getLastPathSegment())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "se_video_"+getVideoUrl())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, Uri.parse(getVideoUrl()).getLastPathSegment());
            return event;
        }
    }

    public class ModuleSearchEvent extends SKSearchEvent implements EventTrackingTransformInterface{

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            // The result count is stored under the literal key "%played" as a decimal string, e.g.
            // 7 becomes "7".
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildSearchCategory())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, getTerms())
                    .putProperty("%played", ""+getResultCount());
            return putCustomDimensions(event);
        }

        public String buildSearchCategory(){
            // Type 21 (vsh_searchResult_click) takes its category from the clicked issue or title;
            // every other search type gets the fixed "vsh_search_event".
            return getType() == 21 ? buildCategoryValue() : "vsh_search_event";
        }

        /**
         * An issue reference wins over a title reference: "ti_<title>_<issue>" for an issue,
         * "tt_<title>" for a title, and "" when neither is set.
         */
        public String buildCategoryValue(){
            String categoryName = "";
            if(getIssueRef() != null){
                categoryName = "ti_" + getIssueRef().getTitleName();
                categoryName = categoryName + "_" + getIssueRef().getName();
            }else if(getTitleRef() != null){
                categoryName = "tt_" + getTitleRef().getName();
            }
            return categoryName;
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            // ISSUE and TITLE are only added when an issue is referenced; a title-only result adds
            // neither.
            if(getIssueRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef().getName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getIssueRef().getTitleName());
            }
            return event;
        }
    }

    public class ModuleKioskElementEvent extends SKKioskElementEvent implements EventTrackingTransformInterface{

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent() {
            ModuleTrackingType type = ModuleTrackingType.getTypeFromIdType(getType());
            DefaultAnalyticsEvent event =  new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, type.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategoryValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabelValue());
            return putCustomDimensions(event);
        }

        /**
         * Precedence is issue, then product, then title, then "ks_appShare"; the product branch
         * reads getSkuRef(), so a product reference is expected to come with a SKU reference.
         */
        public String buildCategoryValue(){
            String categoryName = "";
            if(getIssueRef() != null){
                categoryName = "ti_" + getIssueRef().getTitleName();
                categoryName = categoryName + "_" + getIssueRef().getName();
            }else if(getProductRef() != null){
                // With a title list, each name is followed by "_" and the product id comes last,
                // e.g. titles A and B with id "p1" give "tp_A_B_p1"; an empty product id leaves
                // the category "".
                if(_titles != null){
                    if(!TextUtils.isEmpty(getSkuRef().getProductId())){
                        categoryName = "tp_";
                        for(Title t : _titles){
                            categoryName = categoryName + t.getName()+"_";
                        }
                        categoryName = categoryName + getSkuRef().getProductId();
                    }
                }else if(getTitleRef() != null){
                    // Here the product id is appended with no separator, e.g. title "News" and id
                    // "p1" give "tp_Newsp1".
                    categoryName = "tp_" + getTitleRef().getName();
                    if(!TextUtils.isEmpty(getSkuRef().getProductId())){
                        categoryName = categoryName + getSkuRef().getProductId();
                    }
                }
            }else if(getTitleRef() != null){
                categoryName = "tt_"+getTitleRef().getName();
            }else{
                categoryName = "ks_appShare";
            }
            return categoryName;
        }

        public String buildLabelValue(){
            // Falls back to the name of the base class's unknown view type when the current view
            // name is null or empty.
            return TextUtils.isEmpty(getCurrentViewName()) ? SKStoreEvent.SKTrackingFromViewType.unknown.name() : getCurrentViewName();
        }

        public DefaultAnalyticsEvent putCustomDimensions(DefaultAnalyticsEvent event){
            if(getSourceRef() != null){
                // VALUE is "fullIssue" for a CONTENT source and "preview" for any other type;
                // purchase events overwrite it with the price below.
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, getSourceRef().getType() == SourceInfo.SourceType.CONTENT ? "fullIssue" : "preview");
            }
            if(getStoreModelRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, getStoreModelRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STORE_MODEL, getStoreModelRef().getDisplayName());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LOCALE, getStoreModelRef().getLocal());
            }
            // Type 14 is ks_download_fail; only then is the exception mapped to a readable
            // message.
            if(getType() == 14 && getException() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.EXCEPTION, getExceptionName(getException()));
            }
            // Types 10, 11 and 12 are ks_purchase, ks_purchase_success and ks_purchase_fail; they
            // read getSkuRef() without a null check, so purchase events are expected to carry a
            // SKU.
            if(getType() == 10 || getType() == 12 || getType() == 11){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU, getSkuRef().getProductId());
                // An empty price is reported as "0"; otherwise the price text goes through
                // StringUtils.trimNonDigit, and the same value is written to both SKU_PRICE and
                // VALUE.
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.SKU_PRICE, TextUtils.isEmpty(getSkuRef().getPrice()) ? "0" : StringUtils.trimNonDigit(getSkuRef().getPrice()));
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, TextUtils.isEmpty(getSkuRef().getPrice()) ? "0" : StringUtils.trimNonDigit(getSkuRef().getPrice()));
                // A purchase that references an issue counts as "unit_sale"; any other purchase
                // counts as "subscription".
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, getIssueRef() != null ? "unit_sale" : "subscription");
                // Only marks purchases made outside a store model; otherwise STAT_IDENTIFIER
                // already holds the store model's display name.
                if(getStoreModelRef() == null){
                    event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, "outOfStoreModel");
                }
            }
            // ISSUE is always set: the issue name, else the SKU product id, else "".
            event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, getIssueRef() != null ? getIssueRef().getName() : getSkuRef()!= null ? getSkuRef().getProductId() : "");
            if(getIssueRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getIssueRef().getTitleName());
            }else if(getTitleRef() != null){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, getTitleRef().getName());
            }else if(getTitlesRef() != null){
                String titleName = "";
                // Joins the title names with "_" between them and none before the first, detected
                // by identity with element 0, so A, B and C give "A_B_C".
                for(Title t : _titles){
                    titleName = titleName + (_titles.get(0) == t ? "" : "_")+t.getName();
                }
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, titleName);
            }
            // Type 22 is ks_share; NAME becomes the metadata and LABEL is cleared, overriding the
            // view-name label and any earlier NAME.
            if(getType() == 22){
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, getMetadata());
                event.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, "");
            }
            return event;
        }

        /**
         * Checks run in order, so a subclass matching an earlier instanceof gets that message; a
         * SocketException sets the name and falls through to the final return, and an
         * HttpException with a status other than 401, 404 or 500 returns "Unknown error".
         */
        public String getExceptionName(Exception e){
            String name = "Unknown error";

            if(e instanceof SocketException){
                name = "The network connection was lost";
            }else if(e instanceof HttpException){
                if(((HttpException)e).getStatusCode() == 401){
                    return "Unauthorized Account";
                }else if(((HttpException)e).getStatusCode() == 404){
                    return "File Not Found";
                }else if(((HttpException)e).getStatusCode() == 500){
                    return "Internal Error";
                }
            }else if(e instanceof MalformedURLException){
                return "Unzip failed";
            }else if(e instanceof IHttpDownloadUtils.NotEnoughSpaceDiskException){
                return "Not enough free space";
            }

            return name;
        }
    }
}
