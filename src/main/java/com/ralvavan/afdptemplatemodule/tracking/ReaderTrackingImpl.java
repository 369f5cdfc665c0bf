/*
 * Converts reader events from the event bus into analytics events and hands them to the kiosk
 * application's analytics controller. onBusEvent picks a fresh transformer for the event's class
 * and gives it the reader context. It then asks the transformer for a DefaultAnalyticsEvent built
 * from the event's issue, location and element details. The transformers share the category and
 * label helpers of AbsEventTrackingTransformer, and the label helper needs the context to be set
 * first because it reads the reader type and document from it. Events with no matching transformer
 * are ignored, and any exception while building or sending is logged and the event dropped.
 */
package com.ralvavan.afdptemplatemodule.tracking;

import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.MalformedJsonException;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.analyticsmanagerlibrary.DefaultAnalyticsEvent;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionGoToWeb;
import com.ralvavan.dp.reader.model.layoutelements.LEImageCollectionDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESoundDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.EventBusService;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationUtils;
import com.ralvavan.dp.reader.sdk.ReaderManagerService;
import com.ralvavan.storekit.StoreKitApplication;

/**
 * Default implem for reader tracking
 */

public class ReaderTrackingImpl implements EventBusService.BusListener {


    /**
     * Called by the event bus for each reader event. A new transformer is created on every call,
     * so the reader context stored in it never carries over between events.
     */
    @Override
    public void onBusEvent(AVEReaderContext readerContext, @NonNull EventBusService.ReaderEvent event) {
        // Returns null for event classes not listed in getTransformer, and in that case nothing is
        // tracked.
        EventTrackingTransformInterface eventTransformer = getTransformer(event);
        if (eventTransformer != null) {
            eventTransformer.setAveReaderContext(readerContext);
        } else {
            return;
        }
        try {
            // Building and sending both sit inside the try, so several failures all end here: a
            // NumberFormatException from a page index, a ClassCastException on the context, or the
            // MalformedJsonException thrown by getActionName for unmapped types. A null returned
            // by the transformer, as for a media event that is neither stopped nor paused, is
            // passed on to sendEvent as is.
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendEvent(eventTransformer.getAnalyticsDataFromEvent(event));
        } catch (Exception e) {
            // The failure is only logged at verbose level; the event is not retried or reported in
            // any other way.
            Log.v("Analytics reader", "Malformed analytics...");
        }
    }

    /**
     * Maps the runtime class of the event to a transformer through an instanceof chain. The first
     * matching branch wins, so an event that is an instance of two listed types gets the earlier
     * one. The transformer is returned as a raw type, which lets onBusEvent pass the base
     * ReaderEvent to a method declared for a narrower event type.
     */
    public EventTrackingTransformInterface getTransformer(EventBusService.ReaderEvent event) {

        EventTrackingTransformInterface eventTransformer = null;
        if (event instanceof EventBusService.LEMediaEvent) {
            eventTransformer = new MediaEventTransformer();
        } else if (event instanceof EventBusService.AveActionEvent) {
            eventTransformer = new AveActionEventTransformer();
        } else if (event instanceof EventBusService.ClippingCreatedEvent) {
            eventTransformer = new ClippingEventTransformer();
        } else if (event instanceof EventBusService.SearchedEvent) {
            eventTransformer = new SearchEventTransformer();
        } else if (event instanceof EventBusService.FeatureStateChangedEvent) {
            eventTransformer = new FeatureEventTransformer();
        } else if (event instanceof EventBusService.MenuItemClickedEvent) {
            eventTransformer = new MenuItemEventTransformer();
        } else if (event instanceof EventBusService.AnnotationEvent) {
            eventTransformer = new AnnotationEventTransformer();
        } else if (event instanceof EventBusService.LocationSwitchedEvent) {
            eventTransformer = new LocationEventTransformer();
        } else if (event instanceof EventBusService.LEFullscreenedEvent) {
            eventTransformer = new FullscreenedEventTransformer();
        }

        return eventTransformer;
    }

    /**
     * Contract for every transformer: the context must be set before getAnalyticsDataFromEvent is
     * called, and that method may throw to reject an event it cannot map.
     */
    interface EventTrackingTransformInterface<T extends EventBusService.ReaderEvent> {

        DefaultAnalyticsEvent getAnalyticsDataFromEvent(T event) throws Exception;

        void setAveReaderContext(AVEReaderContext aveReaderContext);

    }

    /**
     * Shared helpers for the transformers. It does not implement the interface itself; each
     * subclass adds the interface with its own event type.
     */
    public abstract class AbsEventTrackingTransformer {

        /**
         * Per-instance reader context used by buildLabel. It stays null until setAveReaderContext
         * is called, and buildLabel would then fail with a NullPointerException.
         */
        AVEReaderContext _aveReaderContext;

        public void setAveReaderContext(AVEReaderContext aveReaderContext) {
            _aveReaderContext = aveReaderContext;
        }

        /**
         * Joins a fixed prefix with the title and issue names, so title "Daily" and issue "N12"
         * give "ti_Daily_N12". A null name is written as "null" by string concatenation.
         */
        public String buildCategory(EventBusService.ReaderEvent readerEvent) {
            EventBusService.ReaderEvent event = readerEvent;
            return "ti_" + event.getIssue().getTitleName() + "_" + event.getIssue().getIssueName();
        }

        /**
         * Builds the page label. A non-empty page stat tag wins; otherwise reader type 0 gives a
         * one-based page number, and reader type 1 with a PagePositionLocation gives a one-based
         * article and page pair. Any other case, or no page found, yields the empty string.
         */
        public String buildLabel(Location location) {
            String label = "";

            // service 1 is the reader manager
            int readerType = ((ReaderManagerService) _aveReaderContext.getReaderService(1)).getCurrentReader().getType();

            // Casts the context to ReaderActivity to reach the document, so the context must be
            // that activity or this throws ClassCastException.
            final Page currentPage = LocationUtils.getPageFromLocation(location, ((ReaderActivity) _aveReaderContext).getAveDocument(), _aveReaderContext);

            if (currentPage != null) {
                if (!TextUtils.isEmpty(currentPage.getStatTag())) {
                    label = currentPage.getStatTag();
                } else if (readerType == 0) {
                    // The page index is a zero-based string, so "4" becomes "page_5". A
                    // non-numeric index throws NumberFormatException, which onBusEvent catches.
                    label = "page_" + (Integer.parseInt(currentPage.getPageIndex()) + 1);
                } else if (readerType == 1 && location instanceof Location.PagePositionLocation) {
                    // Section and page are zero-based, so section 2, page 0 gives
                    // "article_3/page_1".
                    label = "article_" + (((Location.PagePositionLocation) location).getSection() + 1) + "/page_" + (((Location.PagePositionLocation) location).getPage() + 1);
                }
            }
            return label;
        }
    }

    /**
     * Tracks audio, video and read-aloud elements only when playback stops or pauses, including
     * the share of the media that was played.
     */
    public class MediaEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LEMediaEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LEMediaEvent event) throws Exception {

            DefaultAnalyticsEvent analyticsEvent = null;

            // Other media event types leave analyticsEvent null, and that null is what the method
            // returns.
            if (event.getType() == EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED || event.getType() == EventBusService.ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED) {
            // getActionName runs first in the chain, so an element of an unmapped type throws
            // before any property is set. Progress is scaled to a percentage as text, so 0.25
            // becomes "25.0".
            analyticsEvent = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty("%played", "" + event.getProgress() * 100f);

                // Name and URL are added only for sound elements; for any other element only the
                // stat identifier follows.
                if (event.getLETrackingID() != null) {

                    if (event.getLETrackingID() instanceof LESoundDescription) {
                        String fileName = ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath();

                        if (TextUtils.isEmpty(fileName)) {
                            // return null if no media info
                            return null;
                        }

                        // The dot is escaped because split takes a regex, so "intro.mp3" gives
                        // "intro" as NAME. A name made only of dots, such as "...", splits into an
                        // empty array, which the length check below guards against.
                        String[] split = fileName.split("\\.");

                        if (split != null && split.length > 0) {
                            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, split[0]);
                        }

                        if (event.getLETrackingID() instanceof LESoundDescription) {
                            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                        }

                        if (event.getLETrackingID() instanceof LEVideoDescription) {
                            analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEVideoDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                        }
                    }

                    // Uses the element's stat tag when it is non-empty and its ID otherwise, the
                    // same rule the fullscreen and action transformers use.
                    analyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID());
                }
            }
            return analyticsEvent;
        }

        /**
         * Maps the element class to an action, and the first matching instanceof wins. A null or
         * other element throws MalformedJsonException, so onBusEvent drops the event.
         */
        public String getActionName(EventBusService.LEMediaEvent event) throws Exception {
            if (event.getLETrackingID() != null) {

                if (event.getLETrackingID() instanceof LEVideoDescription)
                    return TrackingType.rd_watchVideo.name();
                if (event.getLETrackingID() instanceof LESoundDescription)
                    return TrackingType.rd_listenAudio.name();
                if (event.getLETrackingID() instanceof LEKaraokeDescription)
                    return TrackingType.rd_playReadAloud.name();
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Tracks an element shown fullscreen, sending the element's relative file path as URL for
     * video, sound and image elements.
     */
    public class FullscreenedEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LEFullscreenedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LEFullscreenedEvent event) throws Exception {

            DefaultAnalyticsEvent eventAnalytics = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));


            // An image collection gets an action but no URL, since none of these checks covers it.
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LEVideoDescription) {
                    eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEVideoDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                if (event.getLETrackingID() instanceof LESoundDescription) {
                    eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LESoundDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                if (event.getLETrackingID() instanceof LEImageDescription) {
                    eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((LEImageDescription) event.getLETrackingID()).getFileSource().getRelativePath());
                }

                eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID());
            }
            return eventAnalytics;
        }

        /**
         * Only image, image collection and video elements have an action. A sound element or a
         * null element throws here, and the event is dropped.
         */
        public String getActionName(EventBusService.LEFullscreenedEvent event) throws Exception {
            if (event.getLETrackingID() != null) {
                if (event.getLETrackingID() instanceof LEImageDescription)
                    return TrackingType.rd_imageFullscreen.name();
                if (event.getLETrackingID() instanceof LEImageCollectionDescription)
                    return TrackingType.rd_slideShowFullscreen.name();
                if (event.getLETrackingID() instanceof LEVideoDescription)
                    return TrackingType.rd_watchVideo.name();
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Records a page read whenever the reader switches location, labelled by the new location.
     */
    public class LocationEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.LocationSwitchedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.LocationSwitchedEvent event) {
            // The category repeats the buildCategory format inline, and VALUE records the screen
            // orientation at the moment of the switch.
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_pageRead.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, "ti_" + event.getIssue().getTitleName() + "_" + event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, buildValue())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getNewLocation()));
        }

        /**
         * Reads the current application configuration, so any orientation other than landscape,
         * including an undefined one, is reported as "portrait".
         */
        public String buildValue() {
            return StoreKitApplication.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
        }

    }

    /**
     * Tracks menu clicks by item code; only three codes are mapped.
     */
    public class MenuItemEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.MenuItemClickedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.MenuItemClickedEvent event) throws Exception {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        /**
         * Codes 1001, 3 and 5 map to the summary, help and table of contents actions. Any other
         * code throws, and the click is not tracked.
         */
        public String getActionName(EventBusService.MenuItemClickedEvent event) throws Exception {
            if (event.getMenuItemType() == 1001) {
                return TrackingType.rd_goToSummary.name();
            } else if (event.getMenuItemType() == 3) {
                return TrackingType.rd_showHelp.name();
            } else if (event.getMenuItemType() == 5) {
                return TrackingType.rd_toc.name();
            }
            throw new MalformedJsonException("");
        }
    }

    /**
     * Tracks bookmarks and notes being added, removed or toggled.
     */
    public class AnnotationEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.AnnotationEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.AnnotationEvent event) throws Exception {

            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        /**
         * Created and deleted events map directly by annotation type. A toggle counts as an add
         * when the annotation becomes visible and as a remove when it is hidden. Any other
         * annotation type or event type throws.
         */
        public String getActionName(EventBusService.AnnotationEvent event) throws MalformedJsonException {
            // annotation type 4 is a bookmark, 5 is a note
            if (event.getAnnotationType() == 4 && event.getType() == EventBusService.ReaderEvent.TYPE_READER_ANNOTATION_CREATED) {
                return TrackingType.rd_addBookmark.name();
            } else if (event.getAnnotationType() == 5 && event.getType() == EventBusService.ReaderEvent.TYPE_READER_ANNOTATION_CREATED) {
                return TrackingType.rd_addNote.name();
            } else if (event.getAnnotationType() == 4 && event.getType() == EventBusService.ReaderEvent.TYPE_READER_ANNOTATION_DELETED) {
                return TrackingType.rd_removeBookmark.name();
            } else if (event.getAnnotationType() == 5 && event.getType() == EventBusService.ReaderEvent.TYPE_READER_ANNOTATION_DELETED) {
                return TrackingType.rd_removeNote.name();
            } else if (event.getType() == EventBusService.ReaderEvent.TYPE_READER_ANNOTATION_TOGGLED) {
                // This cast requires toggled events to be AnnotationToggledEvent instances;
                // otherwise the ClassCastException is caught by onBusEvent.
                if(event.getAnnotationType() == 4) {
                    return (((EventBusService.AnnotationToggledEvent)event).isVisible() ? TrackingType.rd_addBookmark.name() : TrackingType.rd_removeBookmark.name() );
                }
                // note
                else if(event.getAnnotationType() == 5) {
                    return (((EventBusService.AnnotationToggledEvent)event).isVisible() ? TrackingType.rd_addNote.name(): TrackingType.rd_removeNote.name() );
                }
            }
            throw new MalformedJsonException("");
        }
    }


    /**
     * Tracks UI feature state changes; only the page matrix action is mapped.
     */
    public class FeatureEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.FeatureStateChangedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.FeatureStateChangedEvent event) throws Exception {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));
        }

        /**
         * Feature codes 2 and -1 both report rd_showPageMatrix. Every other code throws, so the
         * change is not tracked.
         */
        public String getActionName( EventBusService.FeatureStateChangedEvent event) throws Exception {
            if (event.getUIFeatureCode() == 2 || event.getUIFeatureCode() == -1)
                return TrackingType.rd_showPageMatrix.name();

            throw new MalformedJsonException("");
        }
    }

    /**
     * Tracks a content search, sending the search terms as VALUE.
     */
    public class SearchEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.SearchedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.SearchedEvent event) {

            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_contentSearch.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, event.getSearchTerms());
        }
    }

    /**
     * Tracks a newly created clipping, sending the clipping's relative rectangle in short string
     * form as VALUE.
     */
    public class ClippingEventTransformer extends AbsEventTrackingTransformer implements
            EventTrackingTransformInterface<EventBusService.ClippingCreatedEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.ClippingCreatedEvent event) {
            return new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, TrackingType.rd_addClipping.name())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VALUE, event.getRelativeRect().toShortString());
        }
    }

    /**
     * Tracks actions run from the reader. Web links get rd_clickOnLink plus their URL, and every
     * other action gets rd_action.
     */
    public class AveActionEventTransformer extends AbsEventTrackingTransformer implements EventTrackingTransformInterface<EventBusService.AveActionEvent> {

        @Override
        public DefaultAnalyticsEvent getAnalyticsDataFromEvent(EventBusService.AveActionEvent event) {

            DefaultAnalyticsEvent eventAnalytics = new DefaultAnalyticsEvent()
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION, getActionName(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.CATEGORY, buildCategory(event))
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.TITLE, event.getIssue().getTitleName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.ISSUE, event.getIssue().getIssueName())
                    .putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.LABEL, buildLabel(event.getLocation()));


            // For a web link, the stat identifier comes from the action's own stat tag.
            if(event.getAveActionDescription() instanceof AveActionGoToWeb){
                eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, event.getAveActionDescription().getStatTag());
                eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.URL, ((AveActionGoToWeb) event.getAveActionDescription()).getUrl());
            }

            // When the event also carries a layout element, its stat tag or ID is put under the
            // same STAT_IDENTIFIER key after the link's. The action's name is also added as NAME.
            if (event.getLETrackingID() != null) {
                eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.STAT_IDENTIFIER, !TextUtils.isEmpty(event.getLETrackingID().getStatTag()) ? event.getLETrackingID().getStatTag() : event.getLETrackingID().getID());
                eventAnalytics.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.NAME, event.getAveActionDescription().getActionName());
            }
            return eventAnalytics;
        }


        /**
         * Never throws. A null action description falls into rd_action because instanceof is false
         * for null.
         */
        public String getActionName( EventBusService.AveActionEvent event ){
            return event.getAveActionDescription() instanceof AveActionGoToWeb ? TrackingType.rd_clickOnLink.name() : TrackingType.rd_action.name();
        }
    }

    /**
     * Tracking type
     */
    public enum TrackingType {
        /**
         * Each constant's name() is the ACTION string sent to analytics, so renaming a constant
         * changes the reported value.
         */
        unknown,
        rd_pageRead,
        rd_addNote,
        rd_addBookmark,
        rd_removeNote,
        rd_removeBookmark,
        rd_showHelp,
        rd_showPageMatrix,
        rd_goToSummary,
        rd_contentSearch,
        rd_addClipping,
        rd_toc,
        rd_clickOnLink,
        rd_action,
        rd_imageFullscreen,
        rd_slideShowFullscreen,
        rd_watchVideo,
        rd_listenAudio,
        rd_playReadAloud,
        rd_launchGuidedReading,
        rd_performQuiz,
        rd_submitQuizResult

    }
}
