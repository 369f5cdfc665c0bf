/*
 * Defines the reader's event bus: listeners subscribe with addListener, events are fired by an
 * integer type with loose parameters through dispatch, and listeners receive the sender context
 * together with a typed ReaderEvent. The nested interfaces form the event hierarchy, which splits
 * into container events (lifecycle, location switches, user interface actions) and engine events
 * (location changes and layout element activity). Type codes are shared constants grouped by tens.
 * Some interfaces join both branches; a location changing event, for example, is both an engine
 * event and a location switch.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public interface EventBusService extends ContainerService {

    /**
     * Registered listeners receive events through BusListener.onBusEvent.
     */
    void addListener(@NonNull BusListener listener);

    void dispatch(int eventId, Object... parameters);

    void removeListener(@NonNull BusListener listener);

    public interface ReaderEvent {

        /**
         * Codes are grouped by tens: 100x lifecycle, 101x annotations, 102x clippings, 103x menu,
         * search and navigation features, 104x location, 105x layout elements and actions, 106x
         * media.
         */
        public final static int TYPE_READER_LAUNCHED = 1001;
        public final static int TYPE_READER_ENGINE_SWITCHING = 1002;
        public final static int TYPE_READER_FINISHING = 1003;

        public final static int TYPE_READER_ANNOTATION_TOGGLED = 1011;
        public final static int TYPE_READER_ANNOTATION_CREATED = 1012;
        public final static int TYPE_READER_ANNOTATION_DELETED = 1013;
        public final static int TYPE_READER_ANNOTATION_UPDATED = 1014;
        public final static int TYPE_READER_ANNOTATION_JUMPING = 1015;

        public final static int TYPE_READER_CLIPPING_CREATED = 1021;
        public final static int TYPE_READER_CLIPPING_DELETED = 1022;

        public final static int TYPE_READER_MENUITEM_CLICKED = 1031;
        public final static int TYPE_READER_SEARCHED = 1032;
        public final static int TYPE_READER_TOC_JUMPING = 1033;
        public final static int TYPE_READER_BROWSEBAR_JUMPING = 1034;
        public final static int TYPE_READER_FEATURE_STATE_CHANGED = 1035;

        public final static int TYPE_READER_LOCATION_CHANGING = 1041;


        //Layout in the PageView
        public final static int TYPE_READER_LE_FULLSCREENED = 1051;
        public final static int TYPE_READER_LE_GESTURE_DETECTED = 1052;
        public final static int TYPE_READER_LE_INDEX_CHANGED = 1053;
        public final static int TYPE_READER_LE_VISIBILITY_CHANGED = 1054;


        public final static int TYPE_READER_AVEACTION_EXECUTED = 1055;


        public final static int TYPE_READER_LE_MEDIA_STARTED = 1061;
        public final static int TYPE_READER_LE_MEDIA_PAUSED = 1062;
        public final static int TYPE_READER_LE_MEDIA_STOPPED = 1063;

        public int getType();

        public long getTimestamp();

        public IssueData getIssue();

        @Nullable
        public Location getLocation();
    }


    /**
     * Root of the events raised around the reader as a whole, as opposed to EngineEvent.
     */
    public interface ContainerEvent extends ReaderEvent{
    }

    public interface ReaderLifecycleEvent extends ContainerEvent{

    }

    public interface ReaderLaunchedEvent extends ReaderLifecycleEvent{
        /*
         *  Returns a unique document ID that can be used to identify this document based on its content only
         *  (not its name or adam ID)
         *  Can be null in case of user content
         */
        @Nullable
        public String getUniqueDocumentID();
    }


    public interface ReaderQuittingEvent extends ReaderLifecycleEvent{

        public long getSessionTime();
    }

    public interface LocationSwitchedEvent extends ContainerEvent{

        @NonNull
        public Location getNewLocation();
    }

    /**
     * Also a LocationSwitchedEvent, so it carries a non-null new location.
     */
    public interface EngineSwitchedEvent extends ContainerEvent, LocationSwitchedEvent{

        /**
         * Time date on the current reader used
         */
        public long getElapsedOnCurrentReader();
    }

    /**
     * Base for events raised by reader UI features, which are identified by getUIFeatureCode.
     */
    public interface UserInterfaceEvent extends ContainerEvent {
        public int getUIFeatureCode();
    }

    /**
     * Each annotation event adds the annotation type on top of the UI feature code.
     */
    public interface AnnotationEvent extends UserInterfaceEvent {
        public int getAnnotationType();
    }


    public interface AnnotationToggledEvent extends AnnotationEvent {
        public boolean isVisible();
    }

    public interface AnnotationCreatedEvent extends AnnotationEvent {}

    public interface AnnotationDeletedEvent extends AnnotationEvent {}

    public interface AnnotationUpdatedEvent extends AnnotationEvent {}

    public interface AnnotationJumpingEvent extends AnnotationEvent {}

    public interface ClippingEvent extends UserInterfaceEvent {
    }

    public interface ClippingCreatedEvent extends ClippingEvent {

        /**
         * Bounds of the clipping. Y-reversed as in Android platform and relative to the page width.
         */
        @NonNull
        public RectF getRelativeRect();
    }

    public interface ClippingDeletedEvent extends ClippingEvent {}

    public interface MenuItemClickedEvent extends UserInterfaceEvent {
        public int getMenuItemType();
    }

    public interface SearchedEvent extends UserInterfaceEvent {
        @NonNull
        public String getSearchTerms();

        public int getOccurrencesCount();
    }


    public interface FeatureStateChangedEvent extends UserInterfaceEvent{

        public boolean isVisible();
    }

    /**
     * Table of contents jumps and browse bar jumps are both user interface events and location
     * switches, so they expose the new location.
     */
    public interface TocJumpingEvent extends UserInterfaceEvent, LocationSwitchedEvent {
    }

    public interface BrowseBarJumpingEvent extends UserInterfaceEvent, LocationSwitchedEvent {
    }


    /**
     * Layout element events belong to the engine branch, and their tracking ID may be null.
     */
    public interface LayoutElementEvent extends EngineEvent {
        @Nullable
        public LayoutElementDescription getLETrackingID();
    }

    public interface AveActionEvent extends LayoutElementEvent {
        @NonNull
        public AveActionDescription getAveActionDescription();
    }

    public interface LEFullscreenedEvent extends LayoutElementEvent {
    }

    public interface LEUserGestureDetectedEvent extends LayoutElementEvent {
    }

    /**
     * Reports the content index before and after the change.
     */
    public interface LEIndexChangedEvent extends LayoutElementEvent {
        public int getPreviousContentIndex();

        public int getNewContentIndex();
    }

    public interface LEVisibilityChangedEvent extends LayoutElementEvent {
        //if the visibility has effectively change.
        // Goal: unfold an HTML doesn't trigger this method (for example)
        boolean isVisible();
    }

    /**
     * Media progress is a fraction from 0 to 1.
     */
    public interface LEMediaEvent extends LayoutElementEvent {
        @FloatRange(from = 0, to = 1)
        float getProgress();
    }

    public interface LEMediaStartedEvent extends LEMediaEvent {
    }

    public interface LEMediaPausedEvent extends LEMediaEvent {
    }

    public interface LEMediaStoppedEvent extends LEMediaEvent {
    }


    /**
     * Root of the events raised by an engine rather than by the reader container.
     */
    public interface EngineEvent extends ReaderEvent {}

    /**
     * An engine-side location change that is also a LocationSwitchedEvent; isUserInitiated
     * separates user navigation from other changes.
     */
    public interface LocationChangingEvent extends EngineEvent, LocationSwitchedEvent {

        public boolean isUserInitiated();

        /**
         * Time date on current Location in this engine
         * Negative value if too short to be considered as watched (aka < 1sec)
         */
        long getCurrentLocationElapsedTime();
    }


    /**
     * Receives the sending reader context along with each event.
     */
    interface BusListener {
        /**
         * Called for every event dispatched on the bus
         */
        public void onBusEvent(@NonNull AVEReaderContext sender, @NonNull ReaderEvent event);
    }
}
