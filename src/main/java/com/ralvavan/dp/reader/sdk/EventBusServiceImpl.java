/*
 * Turns callbacks from the reader's annotation, clipping, search, navigation, reader-switch and
 * interactivity services into event objects and hands each one to every registered BusListener.
 * Most callbacks go through dispatchWithLocation, which puts the navigator's current location in
 * front of their arguments. dispatch then picks an event class from the event type, finds its
 * constructor by reflection from the arguments' runtime classes, builds the event and loops over
 * the listeners. The nested event classes form one hierarchy in which each level stores its extra
 * fields and appends them to the ordered debug map used by toString. The last reported location
 * with its timestamp, and the time of the last engine switch, are kept between callbacks to
 * compute elapsed times; the constructor subscribes to the services and onReaderContextFinish
 * undoes that.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.RectF;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderExtraOptions;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.IssueData;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.framework.utils.datetime.DateTimeUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance receives the callbacks of every service interface it implements and translates each
 * of them into a bus event.
 */
public class EventBusServiceImpl implements EventBusService, AnnotationService.AnnotationListener, SearchService.SearchListener, ClippingService.ClippingListener, NavigatorService.NavigationListener, ReaderManagerService.ReaderSwitchListener, UserInterfaceService.InteractivityListener {

    /**
     * Context that owns the services; it is passed to every listener with each event and is used
     * again in onReaderContextFinish to look up the same services for unsubscribing.
     */
    AVEReaderContext _container = null;
    /**
     * Kept from construction so dispatchWithLocation can read the current location; if the context
     * had no navigator it stays null, the call in dispatchWithLocation throws, and that method's
     * catch prints the exception and drops the event.
     */
    NavigatorService _navigator = null;
    /**
     * Listeners in registration order, which is also delivery order; nothing stops the same
     * listener being added twice, in which case it receives each event twice and one
     * removeListener call removes only one entry.
     */
    Collection<BusListener> _listeners = new ArrayList<BusListener>();

    /*package*/ static class ReaderEventImpl implements ReaderEvent {
        /**
         * Root of every event: it stores the type, creation time, the location it was dispatched
         * with and the issue data current at creation. The type must be one of the cases in
         * getTextForEventType, or dumpDebugMap and toString throw.
         */
        int _type;
        long _timestamp;
        Location _location;
        IssueData _issueData;

        ReaderEventImpl(int type, @NonNull Location loc) {
            this._type = type;
            // Taken when dispatch constructs the event, so every listener sees the same timestamp
            // for one dispatch.
            this._timestamp = DateTimeUtils.getUTCTime();
            this._location = loc;
            // Read from the shared options singleton at construction, so the event holds the
            // reference returned at that moment rather than looking it up on each getIssue call.
            this._issueData = ReaderExtraOptions.getInstance().getIssueData();
        }

        @Override
        public int getType() {
            return _type;
        }

        @Override
        @Nullable
        public Location getLocation() {
            return _location;
        }

        @Override
        public long getTimestamp() {
            return _timestamp;
        }

        /**
         * Returns a new LinkedHashMap on each call, so keys print in insertion order: type, time
         * and cloc first, then whatever each subclass appends after calling super. Because the map
         * is fresh, subclasses can put into it freely.
         */
        public Map<String, Object> dumpDebugMap() {
            return new LinkedHashMap<String, Object>() {{
                put("type", getTextForEventType(_type));
                put("time", DateTimeUtils.debugFormat(_timestamp));
                put("cloc", _location);
            }};
        }

        @Override
        public String toString() {

            // For example, a launch event prints as Event{type=ReaderLaunched, time=..., cloc=...,
            // docID=...}, with the extra keys coming from the subclass overrides.
            return "Event" + dumpDebugMap().toString();
        }

        @Override
        public IssueData getIssue() {
            return _issueData;
        }
    }

    /*package*/ static class ContainerEventImpl extends ReaderEventImpl implements ContainerEvent {

        /**
         * Adds no state; it only gives its subclasses the ContainerEvent interface, separating
         * them from the engine branch below.
         */
        ContainerEventImpl(int type, @NonNull Location loc) {
            super(type, loc);
        }
    }

    /*package*/ static class ReaderLifecycleEventImpl extends ContainerEventImpl implements ReaderLifecycleEvent {

        /**
         * Adds no state; it groups the launch and finishing events under ReaderLifecycleEvent.
         */
        ReaderLifecycleEventImpl(int type, @NonNull Location loc) {
            super(type, loc);
        }
    }

    /*package*/ static class ReaderLaunchedEventImpl extends ReaderLifecycleEventImpl implements ReaderLaunchedEvent {

        /**
         * May be null; it is stored as given and shown under docID in the debug map.
         */
        @Nullable
        String _docID;

        /**
         * Reflective lookup needs arguments of classes Location and String in that order; a null
         * document ID passed through dispatch throws NullPointerException while the argument
         * classes are read, so no event is built.
         */
        ReaderLaunchedEventImpl(@NonNull Location loc, @Nullable String docID) {
            super(ReaderEvent.TYPE_READER_LAUNCHED, loc);

            this._docID = docID;
        }

        @Override
        @Nullable
        public String getUniqueDocumentID() {
            return _docID;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("docID", _docID);

            return parent;
        }
    }

    /*package*/ static class ReaderFinishingEventImpl extends ReaderLifecycleEventImpl implements ReaderQuittingEvent {
        /**
         * Session length as passed in; the constructor declares Long because dispatch receives a
         * boxed value and getDeclaredConstructor must match the boxed class exactly.
         */
        long _sessionTime;

        ReaderFinishingEventImpl(@NonNull Location loc, Long sessionTime) {
            super(ReaderEvent.TYPE_READER_FINISHING, loc);

            this._sessionTime = sessionTime;
        }

        @Override
        public long getSessionTime() {
            return _sessionTime;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("elapsed", _sessionTime);

            return parent;
        }
    }

    /*package*/ static class EngineSwitchedEventImpl extends ContainerEventImpl implements EngineSwitchedEvent {

        Location _newLocation;
        long _elapsedOnCurrentReader;

        /**
         * onReaderSwitch supplies the old reader's location as the event location, the new one as
         * target and the elapsed time, giving argument classes Location, Location, Long.
         */
        EngineSwitchedEventImpl(@NonNull Location currentLoc, @NonNull Location target, Long elapsedOnCurrentReader) {
            super(ReaderEvent.TYPE_READER_ENGINE_SWITCHING, currentLoc);
            this._newLocation = target;
            this._elapsedOnCurrentReader = elapsedOnCurrentReader;
        }

        @Override
        @NonNull
        public Location getNewLocation() {
            return _newLocation;
        }

        @Override
        public long getElapsedOnCurrentReader() {
            return _elapsedOnCurrentReader;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("target", _newLocation);
            parent.put("elapsed", _elapsedOnCurrentReader);

            return parent;
        }
    }

    /*package*/ static class UserInterfaceEventImpl extends ContainerEventImpl implements UserInterfaceEvent {

        /**
         * Code each subclass fixes in its super call, except FeatureStateChangedEventImpl, which
         * takes it from the caller; the debug map shows it through UserInterfaceUtils rather than
         * as a raw number.
         */
        int _uiFeatureCode;

        /**
         * Only leaf classes are resolved by reflection, so intermediate constructors like this one
         * can take the type as a primitive; the Integer here is filled from the int literals the
         * subclasses pass.
         */
        UserInterfaceEventImpl(int type, @NonNull Location loc, Integer uiFeatureCode) {
            super(type, loc);
            _uiFeatureCode = uiFeatureCode;
        }

        @Override
        public int getUIFeatureCode() {
            return _uiFeatureCode;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("uiFeatureCode", UserInterfaceUtils.getStringFromSDKFeatureCode(_uiFeatureCode));

            return parent;
        }
    }

    /*package*/ static class AnnotationEventImpl extends UserInterfaceEventImpl implements AnnotationEvent {

        /**
         * Annotation type as reported by the caller; every annotation event also carries the fixed
         * feature code given to super in the constructor below.
         */
        int _annotationType;

        AnnotationEventImpl(int type, @NonNull Location loc, Integer annotationType) {
            super(type, loc, 7);
            _annotationType = annotationType;
        }

        @Override
        public int getAnnotationType() {
            return _annotationType;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("annotType", AnnotationUtils.getStringFromSDKAnnotationType(_annotationType));

            return parent;
        }
    }

    /*package*/ static class AnnotationToggledEventImpl extends AnnotationEventImpl implements AnnotationToggledEvent {

        /**
         * Visibility the annotations were switched to, as received from onAnnotationsToggled.
         */
        boolean _isVisible;

        /**
         * Resolved from argument classes Location and Boolean, the visible flag being boxed by
         * dispatchWithLocation.
         */
        AnnotationToggledEventImpl(@NonNull Location loc, Boolean isVisible) {
            super(ReaderEvent.TYPE_READER_ANNOTATION_TOGGLED, loc, 0); // 0 annotation type on toggling
            _isVisible = isVisible;
        }

        @Override
        public boolean isVisible() {
            return _isVisible;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("visible", _isVisible);

            return parent;
        }
    }

    /*package*/ static class AnnotationCreatedEventImpl extends AnnotationEventImpl implements AnnotationCreatedEvent {

        /**
         * Created, updated and deleted events share the signature Location, Integer and differ
         * only in the type constant they pass up.
         */
        AnnotationCreatedEventImpl(@NonNull Location loc, Integer annotationType) {
            super(ReaderEvent.TYPE_READER_ANNOTATION_CREATED, loc, annotationType);
        }
    }

    /*package*/ static class AnnotationDeletedEventImpl extends AnnotationEventImpl implements AnnotationDeletedEvent {

        AnnotationDeletedEventImpl(@NonNull Location loc, Integer annotationType) {
            super(ReaderEvent.TYPE_READER_ANNOTATION_DELETED, loc, annotationType);
        }
    }

    /*package*/ static class AnnotationUpdatedEventImpl extends AnnotationEventImpl implements AnnotationUpdatedEvent {

        AnnotationUpdatedEventImpl(@NonNull Location loc, Integer annotationType) {
            super(ReaderEvent.TYPE_READER_ANNOTATION_UPDATED, loc, annotationType);
        }
    }

    /*package*/ static class AnnotationJumpingEventImpl extends AnnotationEventImpl implements AnnotationJumpingEvent {

        /**
         * Target of the jump, shown under target in the debug map. Reflection expects Location,
         * Integer, Location in this order, which is how onAnnotationJump lays out the annotation
         * type and target after the current location.
         */
        Location _newLocation;

        AnnotationJumpingEventImpl(@NonNull Location loc, Integer annotationType, @NonNull Location target) {
            super(ReaderEvent.TYPE_READER_ANNOTATION_JUMPING, loc, annotationType);
            _newLocation = target;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("target", _newLocation);

            return parent;
        }
    }

    /*package*/ static class ClippingEventImpl extends UserInterfaceEventImpl implements ClippingEvent {

        /**
         * Clipping events carry feature code 0 and no annotation data; only the two leaf classes
         * supply the type.
         */
        ClippingEventImpl(int type, @NonNull Location loc) {
            super(type, loc, 0);
        }
    }

    /*package*/ static class ClippingCreatedEventImpl extends ClippingEventImpl implements ClippingCreatedEvent {

        /**
         * Taken from Clipping.getRelativeBounds in onClippingCreated. RectF is not among the
         * classes getConstructorForEvent widens, so this constructor matches only when the bounds
         * object's runtime class is exactly RectF.
         */
        RectF _relativeBounds;

        ClippingCreatedEventImpl(@NonNull Location loc, @NonNull RectF relativeBounds) {
            super(ReaderEvent.TYPE_READER_CLIPPING_CREATED, loc);
            this._relativeBounds = relativeBounds;
        }

        @Override
        @NonNull
        public RectF getRelativeRect() {
            return _relativeBounds;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("bounds", _relativeBounds);

            return parent;
        }
    }

    /*package*/ static class ClippingDeletedEventImpl extends ClippingEventImpl implements ClippingDeletedEvent {

        ClippingDeletedEventImpl(@NonNull Location loc) {
            super(ReaderEvent.TYPE_READER_CLIPPING_DELETED, loc);
        }
    }

    /*package*/ static class MenuItemClickedEventImpl extends UserInterfaceEventImpl implements MenuItemClickedEvent {

        int _menuItemType;

        /**
         * Resolved from Location and Integer, the int code from onMenuItemClicked having been
         * boxed.
         */
        MenuItemClickedEventImpl(@NonNull Location loc, Integer menuItemType) {
            super(ReaderEvent.TYPE_READER_MENUITEM_CLICKED, loc, 1);
            _menuItemType = menuItemType;
        }

        @Override
        public int getMenuItemType() {
            return _menuItemType;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("menuItemType", UserInterfaceUtils.getStringFromSDKMenuItemCode(_menuItemType));

            return parent;
        }
    }

    /*package*/ static class SearchedEventImpl extends UserInterfaceEventImpl implements SearchedEvent {

        /**
         * Search terms exactly as passed by onSearchDone, which dispatches only terms longer than
         * three characters.
         */
        String _searchTerms;
        /**
         * Number of results; onSearchDone passes 0 when the search returned a null list.
         */
        int _occurrencesCount;

        SearchedEventImpl(@NonNull Location loc, @NonNull String terms, Integer count) {
            super(ReaderEvent.TYPE_READER_SEARCHED, loc, 6);

            _searchTerms = terms;
            _occurrencesCount = count;
        }

        @Override
        @NonNull
        public String getSearchTerms() {
            return _searchTerms;
        }

        @Override
        public int getOccurrencesCount() {
            return _occurrencesCount;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("terms", _searchTerms);
            parent.put("count", _occurrencesCount);

            return parent;
        }
    }

    /*package*/ static class TocJumpingEventImpl extends UserInterfaceEventImpl implements TocJumpingEvent {

        Location _newLocation;

        /**
         * Argument classes are Location, Location: the current location added by
         * dispatchWithLocation, then the jump target.
         */
        TocJumpingEventImpl(@NonNull Location currentLoc, @NonNull Location target) {
            super(ReaderEvent.TYPE_READER_TOC_JUMPING, currentLoc, 5);
            _newLocation = target;
        }

        @Override
        @NonNull
        public Location getNewLocation() {
            return _newLocation;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("target", _newLocation);

            return parent;
        }
    }

    /*package*/ static class BrowseBarJumpingEventImpl extends UserInterfaceEventImpl implements BrowseBarJumpingEvent {

        Location _newLocation;

        /**
         * Same shape as the table-of-contents jump: current location, then target, both Location.
         */
        BrowseBarJumpingEventImpl(@NonNull Location currentLoc, @NonNull Location target) {
            super(ReaderEvent.TYPE_READER_BROWSEBAR_JUMPING, currentLoc, 2);
            _newLocation = target;
        }

        @Override
        @NonNull
        public Location getNewLocation() {
            return _newLocation;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("target", _newLocation);

            return parent;
        }
    }

    /*package*/ static class FeatureStateChangedEventImpl extends UserInterfaceEventImpl implements FeatureStateChangedEvent {

        boolean _visible;

        /**
         * Takes its feature code from the caller instead of fixing it; onFeatureStateChanged
         * passes code and visibility, boxed to Integer and Boolean.
         */
        FeatureStateChangedEventImpl(@NonNull Location currentLoc, Integer featureCode, Boolean visible) {
            super(ReaderEvent.TYPE_READER_FEATURE_STATE_CHANGED, currentLoc, featureCode);
            _visible = visible;
        }

        @Override
        public boolean isVisible() {
            return _visible;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("visible", _visible);

            return parent;
        }
    }

    /*package*/ static class EngineEventImpl extends ReaderEventImpl implements EngineEvent {

        /**
         * Adds no state; parent of location-change and layout-element events, which extend
         * ReaderEventImpl directly rather than the container branch and so carry no UI feature
         * code.
         */
        EngineEventImpl(int type, @NonNull Location loc) {
            super(type, loc);
        }
    }

    /*package*/ static class LocationChangingEventImpl extends EngineEventImpl implements LocationChangingEvent {

        /**
         * Only onNewLocations creates this event, using the remembered last location as the event
         * location and the first newly reported location as target; argument classes are Location,
         * Location, Long, Boolean.
         */
        Location _newLocation;
        /**
         * Time spent on the previous location, computed in onNewLocations as now minus the time
         * that location was recorded.
         */
        long _elapsedOnCurrentLocation;
        boolean _isUserInitiated;

        LocationChangingEventImpl(@NonNull Location loc, @NonNull Location newLoc, Long elapsedOnCurrentLocation, Boolean isUserInitiated) {
            super(ReaderEvent.TYPE_READER_LOCATION_CHANGING, loc);
            this._newLocation = newLoc;
            this._elapsedOnCurrentLocation = elapsedOnCurrentLocation;
            this._isUserInitiated = isUserInitiated;
        }

        @Override
        @NonNull
        public Location getNewLocation() {
            return _newLocation;
        }

        @Override
        public long getCurrentLocationElapsedTime() {
            return _elapsedOnCurrentLocation;
        }

        @Override
        public boolean isUserInitiated() {
            return _isUserInitiated;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("target", _newLocation);
            parent.put("elapsed", _elapsedOnCurrentLocation);
            parent.put("user", _isUserInitiated);

            return parent;
        }
    }

    /*package*/ static class LayoutElementEventImpl extends EngineEventImpl implements LayoutElementEvent {

        /**
         * Element the event refers to; dumpDebugMap calls getID on it, so debug output needs it
         * non-null.
         */
        LayoutElementDescription _le;

        LayoutElementEventImpl(int type, @NonNull Location loc, @NonNull LayoutElementDescription trackingElement) {
            super(type, loc);

            this._le = trackingElement;
        }

        @Override
        @NonNull
        public LayoutElementDescription getLETrackingID() {
            return _le;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("leID", _le.getID());

            return parent;
        }
    }

    /*package*/ static class AveActionEventImpl extends LayoutElementEventImpl implements AveActionEvent {

        AveActionDescription _action;

        /**
         * Matched from Location, LayoutElementDescription, AveActionDescription; the two
         * description classes are among those getConstructorForEvent widens, so instances of their
         * subclasses still match these parameters.
         */
        AveActionEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, AveActionDescription aveAction) {
            super(ReaderEvent.TYPE_READER_AVEACTION_EXECUTED, loc, trackingElement);
            this._action = aveAction;
        }

        @Override
        @NonNull
        public AveActionDescription getAveActionDescription() {
            return _action;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            // The debug map shows the action by name rather than the whole description object.
            parent.put("action", _action.getActionName());

            return parent;
        }
    }

    /*package*/ static class LEFullscreenedEventImpl extends LayoutElementEventImpl implements LEFullscreenedEvent {

        LEFullscreenedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement) {
            super(ReaderEvent.TYPE_READER_LE_FULLSCREENED, loc, trackingElement);
        }
    }

    /*package*/ static class LEUserGestureDetectedEventImpl extends LayoutElementEventImpl implements LEUserGestureDetectedEvent {

        LEUserGestureDetectedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement) {
            super(ReaderEvent.TYPE_READER_LE_GESTURE_DETECTED, loc, trackingElement);
        }
    }

    /*package*/ static class LEIndexChangedEventImpl extends LayoutElementEventImpl implements LEIndexChangedEvent {

        /**
         * Previous and new content index, received as boxed Integers in that order after the
         * location and element.
         */
        int _prevIndex, _newIndex;

        LEIndexChangedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, Integer prevIndex, Integer newIndex) {
            super(ReaderEvent.TYPE_READER_LE_INDEX_CHANGED, loc, trackingElement);

            this._prevIndex = prevIndex;
            this._newIndex = newIndex;
        }

        @Override
        public int getPreviousContentIndex() {
            return _prevIndex;
        }

        @Override
        public int getNewContentIndex() {
            return _newIndex;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("prev", _prevIndex);
            parent.put("new", _newIndex);

            return parent;
        }
    }

    /*package*/ static class LEVisibilityChangedEventImpl extends LayoutElementEventImpl implements LEVisibilityChangedEvent {

        boolean _isVisible;

        LEVisibilityChangedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, Boolean isVisible) {
            super(ReaderEvent.TYPE_READER_LE_VISIBILITY_CHANGED, loc, trackingElement);
            this._isVisible = isVisible;
        }

        @Override
        public boolean isVisible() {
            return _isVisible;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("visible", _isVisible);

            return parent;
        }
    }

    /*package*/ static class LEMediaEventImpl extends LayoutElementEventImpl implements LEMediaEvent {

        /**
         * The 0 to 1 range is an annotation for lint; the stored value is whatever Float the
         * caller dispatched.
         */
        @FloatRange(from = 0.0, to = 1.0)
        float _progress;

        /**
         * Intermediate constructor; the three media leaf classes resolve from Location,
         * LayoutElementDescription, Float and only differ in the type constant they pass here.
         */
        LEMediaEventImpl(int type, @NonNull Location loc, @NonNull LayoutElementDescription trackingElement, @FloatRange(from = 0.0, to = 1.0) Float progress) {
            super(type, loc, trackingElement);
            _progress = progress;
        }

        @Override
        @FloatRange(from = 0.0, to = 1.0)
        public float getProgress() {
            return _progress;
        }

        @Override
        public Map<String, Object> dumpDebugMap() {
            Map<String, Object> parent = super.dumpDebugMap();
            parent.put("progress", _progress);

            return parent;
        }
    }

    /*package*/ static class LEMediaStartedEventImpl extends LEMediaEventImpl implements LEMediaStartedEvent {

        LEMediaStartedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, @FloatRange(from = 0.0, to = 1.0) Float progress) {
            super(ReaderEvent.TYPE_READER_LE_MEDIA_STARTED, loc, trackingElement, progress);
        }
    }

    /*package*/ static class LEMediaPausedEventImpl extends LEMediaEventImpl implements LEMediaPausedEvent {

        LEMediaPausedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, @FloatRange(from = 0.0, to = 1.0) Float progress) {
            super(ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED, loc, trackingElement, progress);
        }
    }

    /*package*/ static class LEMediaStoppedEventImpl extends LEMediaEventImpl implements LEMediaStoppedEvent {

        LEMediaStoppedEventImpl(@NonNull Location loc, @NonNull LayoutElementDescription trackingElement, @FloatRange(from = 0.0, to = 1.0) Float progress) {
            super(ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED, loc, trackingElement, progress);
        }
    }


    /**
     * Finds a constructor from the actual arguments, which arrive as Object varargs. Each
     * argument's runtime class is used, except that an instance of Location,
     * LayoutElementDescription or AveActionDescription is replaced by that declared type, since
     * the objects passed may be subclasses or implementations. Primitives arrive boxed, so
     * constructors must declare Integer, Long, Boolean or Float. Example: a location, "news" and 5
     * give [Location, String, Integer], selecting SearchedEventImpl's constructor.
     */
    private static Constructor<? extends ReaderEventImpl> getConstructorForEvent(Class<? extends ReaderEventImpl> clazz, Object... args) throws NoSuchMethodException {

        // Reading the class of a null argument throws NullPointerException, which dispatch's
        // generic catch prints, so no event is sent.
        int argCount = args.length;
        Class<?>[] argClazz = new Class[argCount];
        // Checked in this order and the first match wins, so an object that is an instance of
        // several of these gets the earliest listed type.
        Class[] superClasses = new Class[]{Location.class, LayoutElementDescription.class, AveActionDescription.class};

        for (int i = 0; i < argCount; i++) {
            argClazz[i] = args[i].getClass();
            for(Class currentClass : superClasses) {
                if(currentClass.isInstance(args[i])) {
                    argClazz[i] = currentClass;
                    break;
                }
            }

        }

        // getDeclaredConstructor needs the exact parameter classes in order and also finds the
        // package-private constructors used here; a wrong count, order or class raises
        // NoSuchMethodException.
        return clazz.getDeclaredConstructor(argClazz);
    }

    /**
     * Maps the type constant to its leaf event class and delegates the signature match; an unknown
     * type throws NoSuchMethodException, handled by the same catch as a signature mismatch. A new
     * event type needs a case here and in getTextForEventType.
     */
    private static Constructor<? extends ReaderEventImpl> getContructorForEventType(int eventType, Object ... args) throws NoSuchMethodException {

        Constructor c = null;

        switch (eventType) {
            case ReaderEvent.TYPE_READER_LAUNCHED:
                c = getConstructorForEvent(ReaderLaunchedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_FINISHING:
                c = getConstructorForEvent(ReaderFinishingEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_ENGINE_SWITCHING:
                c = getConstructorForEvent(EngineSwitchedEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_ANNOTATION_JUMPING:
                c = getConstructorForEvent(AnnotationJumpingEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_CREATED:
                c = getConstructorForEvent(AnnotationCreatedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_UPDATED:
                c = getConstructorForEvent(AnnotationUpdatedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_DELETED:
                c = getConstructorForEvent(AnnotationDeletedEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_ANNOTATION_TOGGLED:
                c = getConstructorForEvent(AnnotationToggledEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_CLIPPING_CREATED:
                c = getConstructorForEvent(ClippingCreatedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_CLIPPING_DELETED:
                c = getConstructorForEvent(ClippingDeletedEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_MENUITEM_CLICKED:
                c = getConstructorForEvent(MenuItemClickedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_SEARCHED:
                c = getConstructorForEvent(SearchedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_TOC_JUMPING:
                c = getConstructorForEvent(TocJumpingEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_BROWSEBAR_JUMPING:
                c = getConstructorForEvent(BrowseBarJumpingEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_FEATURE_STATE_CHANGED:
                c = getConstructorForEvent(FeatureStateChangedEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_LOCATION_CHANGING:
                c = getConstructorForEvent(LocationChangingEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_LE_FULLSCREENED:
                c = getConstructorForEvent(LEFullscreenedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_LE_GESTURE_DETECTED:
                c = getConstructorForEvent(LEUserGestureDetectedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_LE_INDEX_CHANGED:
                c = getConstructorForEvent(LEIndexChangedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_LE_VISIBILITY_CHANGED:
                c = getConstructorForEvent(LEVisibilityChangedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_AVEACTION_EXECUTED:
                c = getConstructorForEvent(AveActionEventImpl.class, args);
                break;

            case ReaderEvent.TYPE_READER_LE_MEDIA_STARTED:
                c = getConstructorForEvent(LEMediaStartedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED:
                c = getConstructorForEvent(LEMediaPausedEventImpl.class, args);
                break;
            case ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED:
                c = getConstructorForEvent(LEMediaStoppedEventImpl.class, args);
                break;
            default:
                throw new NoSuchMethodException("Unknown event type" + eventType);
        }

        return c;
    }

    /**
     * Labels used only by dumpDebugMap; an unknown type throws RuntimeException, so any type
     * accepted by getContructorForEventType must be listed here too or toString of that event
     * fails.
     */
    private static String getTextForEventType(int eventType) {

        String s = null;

        switch (eventType) {
            case ReaderEvent.TYPE_READER_LAUNCHED:
                s = "ReaderLaunched";
                break;
            case ReaderEvent.TYPE_READER_FINISHING:
                s = "ReaderFinishing";
                break;
            case ReaderEvent.TYPE_READER_ENGINE_SWITCHING:
                s = "EngineSwitching";
                break;

            case ReaderEvent.TYPE_READER_ANNOTATION_JUMPING:
                s = "AnnotationJumping";
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_CREATED:
                s = "AnnotationCreated";
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_UPDATED:
                s = "AnnotationUpdated";
                break;
            case ReaderEvent.TYPE_READER_ANNOTATION_DELETED:
                s = "AnnotationDeleted";
                break;

            case ReaderEvent.TYPE_READER_ANNOTATION_TOGGLED:
                s = "AnnotationToggled";
                break;

            case ReaderEvent.TYPE_READER_CLIPPING_CREATED:
                s = "ClippingCreated";
                break;
            case ReaderEvent.TYPE_READER_CLIPPING_DELETED:
                s = "ClippingDeleted";
                break;

            case ReaderEvent.TYPE_READER_MENUITEM_CLICKED:
                s = "MenuItemClicked";
                break;
            case ReaderEvent.TYPE_READER_SEARCHED:
                s = "Searched";
                break;
            case ReaderEvent.TYPE_READER_TOC_JUMPING:
                s = "TocJumping";
                break;
            case ReaderEvent.TYPE_READER_BROWSEBAR_JUMPING:
                s = "BrowseJumping";
                break;
            case ReaderEvent.TYPE_READER_FEATURE_STATE_CHANGED:
                s = "FeatureStateChanged";
                break;

            case ReaderEvent.TYPE_READER_LOCATION_CHANGING:
                s = "LocationChanging";
                break;

            case ReaderEvent.TYPE_READER_LE_FULLSCREENED:
                s = "Fullscreened";
                break;
            case ReaderEvent.TYPE_READER_LE_GESTURE_DETECTED:
                s = "GestureDetected";
                break;
            case ReaderEvent.TYPE_READER_LE_INDEX_CHANGED:
                s = "IndexChanged";
                break;
            case ReaderEvent.TYPE_READER_LE_VISIBILITY_CHANGED:
                s = "VisibilityChanged";
                break;
            case ReaderEvent.TYPE_READER_AVEACTION_EXECUTED:
                s = "AveActionExecuted";
                break;

            case ReaderEvent.TYPE_READER_LE_MEDIA_STARTED:
                s = "LEStarted";
                break;
            case ReaderEvent.TYPE_READER_LE_MEDIA_PAUSED:
                s = "LEPaused";
                break;
            case ReaderEvent.TYPE_READER_LE_MEDIA_STOPPED:
                s = "LEStopped";
                break;

            default:
                throw new RuntimeException("Unknown event type" + eventType);
        }

        return s;
    }

    public EventBusServiceImpl(AVEReaderContext container) {

        this._container = container;

        // Registered before any other listener, so in debug mode each event is logged before the
        // others receive it.
        if(ReaderEngineConstants.DEBUG_MODE) {
            addListener(new BusListener() {
                @Override
                public void onBusEvent(@NonNull AVEReaderContext context, @NonNull ReaderEvent event) {
                    Log.d("BUSEVENTS", "Got event: " + event);
                }
            });
        }

        // enable public listeners as set in the resources
        for(String currentClass : _container.getResources().getStringArray(R.array.event_bus_listener_classes)) {
            // Each class named in the resource array is loaded, built through its public
            // no-argument constructor and cast to BusListener. A missing class, no such
            // constructor, a failing constructor or a failed cast throws, is logged and skipped,
            // so later entries still load.
            try {
                Class<?> analyticsEventTransformerImplementation = Class.forName(currentClass);
                Constructor<?> constructor = analyticsEventTransformerImplementation.getConstructor();
                addListener((BusListener)constructor.newInstance());
            }
            catch (Exception e) {
                Log.e("EventBusServiceImpl", "Couldn't used the specified BusInterface (" + currentClass + ")");
                e.printStackTrace();
            }
        }

        // listen the required services events
        _navigator = (NavigatorService)container.getReaderService(0);
        // The navigator is kept in the field above and subscribed so that location changes reach
        // onNewLocations.
        if(_navigator != null) {
            _navigator.addNavigationListener(this);
        }

        // Every lookup is cast to its service interface; a null result means the service is absent
        // and only that subscription is skipped.
        AnnotationService annots = (AnnotationService)container.getReaderService(7);
        if(annots != null) {
            annots.addListener(this);
        }

        ClippingService clips = (ClippingService)container.getReaderService(4);
        if(clips != null) {
            clips.addListener(this);
        }

        SearchService search = (SearchService)container.getReaderService(2);
        if(search != null) {
            search.addGlobalSearchListener(this);
        }

        NavigatorService nav = (NavigatorService)container.getReaderService(0);
        if(nav != null) {
            nav.addNavigationListener(this);
        }

        ReaderManagerService man = (ReaderManagerService)container.getReaderService(1);
        if(man != null) {
            man.addReaderSwitchListener(this);
        }

        UserInterfaceService ui = (UserInterfaceService)container.getReaderService(9);
        if(ui != null) {
            ui.addInteractivityListener(this);
        }
    }

    /**
     * Clears the bus listeners before unsubscribing, so a service callback arriving meanwhile
     * dispatches to an empty list. Services are looked up again by the same ids the constructor
     * used and this object is removed from each one present.
     */
    @Override
    public void onReaderContextFinish() {

        _listeners.clear();

        AnnotationService annots = (AnnotationService)_container.getReaderService(7);
        if(annots != null) {
            annots.removeListener(this);
        }

        ClippingService clips = (ClippingService)_container.getReaderService(4);
        if(clips != null) {
            clips.removeListener(this);
        }

        SearchService search = (SearchService)_container.getReaderService(2);
        if(search != null) {
            search.removeGlobalSearchListener(this);
        }

        NavigatorService nav = (NavigatorService)_container.getReaderService(0);
        if(nav != null) {
            nav.removeNavigationListener(this);
        }

        ReaderManagerService man = (ReaderManagerService)_container.getReaderService(1);
        if(man != null) {
            man.removeReaderSwitchListener(this);
        }

        UserInterfaceService ui = (UserInterfaceService)_container.getReaderService(9);
        if(ui != null) {
            ui.removeInteractivityListener(this);
        }
    }

    /**
     * Appends with no duplicate check; the new listener gets events starting with the next
     * dispatch.
     */
    @Override
    public void addListener(@NonNull BusListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull BusListener listener) {
        _listeners.remove(listener);
    }

    /**
     * Builds one event per call and delivers it synchronously on the caller's thread; failures are
     * printed and the event is dropped instead of being thrown to the service that triggered it.
     */
    @Override
    public void dispatch(int eventType, Object ... args) {
        try {
            Constructor<? extends ReaderEventImpl> typeConstructor = getContructorForEventType(eventType, args);
            // The same argument array feeds the constructor, so argument order must match the
            // parameter order found by the lookup.
            ReaderEvent event = typeConstructor.newInstance(args);

            // If a listener throws, the loop stops and later listeners miss the event. Adding or
            // removing a listener from inside onBusEvent makes the ArrayList iterator throw
            // ConcurrentModificationException, which the generic catch below also swallows.
            for(BusListener currentListener : _listeners) {
                currentListener.onBusEvent(_container, event);
            }
        } catch (NoSuchMethodException e) {
            Log.d("EventBus", "Coudln't find the specified constructor, did you change the signature of a ReaderEvent without refactoring it's notifies?");
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: onMenuItemClicked with code 3 builds [currentLocation, 3] and calls dispatch, which
     * resolves MenuItemClickedEventImpl(Location, Integer).
     */
    public void dispatchWithLocation(int eventType, Object ... args) {

        try {
            Object[] argsWithLoc = new Object[args.length + 1];
            // If the navigator reports a null location, the class lookup in dispatch throws
            // NullPointerException and the event is dropped there.
            argsWithLoc[0] = _navigator.getCurrentLocation();
            System.arraycopy(args, 0, argsWithLoc, 1, args.length);

            // Seeds location tracking when no navigation callback has arrived yet, so the next
            // onNewLocations compares against this location and measures time from now.
            if(_lastLocation == null) {
                _lastLocation = (Location)argsWithLoc[0];
                _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
            }

            // An Object[] passed to an Object... parameter is used as the argument array itself,
            // not wrapped, so dispatch sees the location and the caller's values as separate
            // arguments.
            dispatch(eventType, argsWithLoc);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    // AnnotationListener
    @Override
    public void onAnnotationsLoaded(@NonNull Collection<AnnotationService.Annotation> all) {
    }

    /**
     * Whatever Annotation.getType returns is boxed and must match the Integer parameter of the
     * annotation event constructors.
     */
    @Override
    public void onAnnotationCreated(@NonNull AnnotationService.Annotation annot) {
        dispatchWithLocation(ReaderEvent.TYPE_READER_ANNOTATION_CREATED, annot.getType());
    }

    @Override
    public void onAnnotationUpdated(@NonNull AnnotationService.Annotation annot) {
        dispatchWithLocation(ReaderEvent.TYPE_READER_ANNOTATION_UPDATED, annot.getType());
    }

    @Override
    public void onAnnotationDeleted(@NonNull AnnotationService.Annotation annot) {
        dispatchWithLocation(ReaderEvent.TYPE_READER_ANNOTATION_DELETED, annot.getType());
    }

    // SearchListener
    @Override
    public void onSearchDone(@NonNull SearchService.SearchEngine engine, @NonNull String term, @Nullable List<SearchService.SearchResult> results) {

        // Only terms longer than three characters are reported: "cat" is ignored while "cats"
        // dispatches a SearchedEvent with the result count.
        if(term.length() > 3) {
            dispatchWithLocation(ReaderEvent.TYPE_READER_SEARCHED, term, results != null ? results.size() : 0);
        }
    }

    // ClippingListener
    @Override
    public void onClippingCreated(@NonNull ClippingService.Clipping clip) {
        // The event stores the clip's relative bounds object and no other clipping data.
        dispatchWithLocation(ReaderEvent.TYPE_READER_CLIPPING_CREATED, clip.getRelativeBounds());
    }

    @Override
    public void onClippingUpdated(@NonNull ClippingService.Clipping newClip) {
        // nothing for now
    }

    @Override
    public void onClippingDeleted(@NonNull ClippingService.Clipping clip) {
        // Resolves the single-parameter constructor from the location alone.
        dispatchWithLocation(ReaderEvent.TYPE_READER_CLIPPING_DELETED);
    }

    // InteractivityListener
    @Override
    public void onMenuItemClicked(int code) {
        // The int code is boxed to Integer, matching MenuItemClickedEventImpl.
        dispatchWithLocation(ReaderEvent.TYPE_READER_MENUITEM_CLICKED, code);
    }

    @Override
    public void onFeatureStateChanged(int code, boolean visible) {
        // Argument classes after the location are Integer then Boolean, matching
        // FeatureStateChangedEventImpl.
        dispatchWithLocation(ReaderEvent.TYPE_READER_FEATURE_STATE_CHANGED, code, visible);
    }

    @Override
    public void onAnnotationJump(AnnotationService.Annotation annot, Location target) {
        // Annotation type goes before the target, the order AnnotationJumpingEventImpl's
        // constructor expects.
        dispatchWithLocation(ReaderEvent.TYPE_READER_ANNOTATION_JUMPING, annot.getType(), target);
    }

    @Override
    public void onTocJump(TableOfContentsService.TableOfContentItem item, Location target) {
        // the event only carries the current and the target locations
        dispatchWithLocation(ReaderEvent.TYPE_READER_TOC_JUMPING, target);
    }

    @Override
    public void onBrowserJump(Location target) {
        // Yields a BrowseBarJumpingEvent from the current location to the target.
        dispatchWithLocation(ReaderEvent.TYPE_READER_BROWSEBAR_JUMPING, target);
    }

    @Override
    public void onAnnotationsToggled(boolean visible) {
        // The boxed flag resolves AnnotationToggledEventImpl(Location, Boolean).
        dispatchWithLocation(ReaderEvent.TYPE_READER_ANNOTATION_TOGGLED, visible);
    }


    // NavigationListener
    private Location _lastLocation;
    /**
     * Time at which the last location was recorded; stays 0 until the first location is seeded
     * here or in dispatchWithLocation.
     */
    private long _lastLocationsTimestamp = 0;

    /**
     * True when the reported locations still include the last recorded one. With several locations
     * any match counts: last page 4 and new [4, 5] gives true, new [6, 7] gives false. With one
     * location only it is compared; an empty list gives false.
     */
    private boolean isLastDispatched(List<Location> locations) {

        boolean result = false;

        if(locations.size() > 1) {
            for(Location loc : locations) {
                if(loc.equals(_lastLocation)) {
                    result = true;
                    break;
                }
            }
        }
        else {
            result = !locations.isEmpty() && locations.get(0).equals(_lastLocation);
        }

        return result;
    }

    /**
     * The first call only records a location; later calls dispatch a change when the reported set
     * no longer contains the recorded location, then record the new one.
     */
    @Override
    public void onNewLocations(@NonNull List<Location> loc, boolean userSwipe) {

        if(_lastLocation == null) {
            _lastLocation = loc.get(0);
            _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
        }
        else if(!isLastDispatched(loc) && !loc.isEmpty()) {

            // Example: location recorded at 1000 and new locations reported at 4500 give an
            // elapsed time of 3500, in the units of getUTCTime.
            long timeDiff = DateTimeUtils.getUTCTime() - _lastLocationsTimestamp;
            // Uses dispatch rather than dispatchWithLocation because the event's own location must
            // be the previous location, not the navigator's current one; the elapsed value is
            // boxed to Long and the flag to Boolean.
            dispatch(ReaderEvent.TYPE_READER_LOCATION_CHANGING, _lastLocation, loc.get(0), timeDiff, false);

            // Only the first new location is remembered, so it becomes the reference for both the
            // next comparison and the next elapsed time.
            _lastLocation = loc.get(0);
            _lastLocationsTimestamp = DateTimeUtils.getUTCTime();
        }
    }

    // ReaderSwitchListener

    private long _lastReaderTimestamp = DateTimeUtils.getUTCTime();

    /**
     * Dispatches only when the reader actually changes: a null old reader ID or an equal new ID
     * sends nothing and leaves the switch timestamp unchanged.
     */
    @Override
    public void onReaderSwitch(@NonNull Location oldLocation, @NonNull Location newLocation) {

        if(oldLocation.getReaderID() != null && !oldLocation.getReaderID().equals(newLocation.getReaderID())) {

            long now = DateTimeUtils.getUTCTime();
            // Elapsed time is measured from the previous switch, or from when this object was
            // created for the first switch: created at 10000 and switched at 70000 reports 60000,
            // then 70000 becomes the new start.
            dispatch(ReaderEvent.TYPE_READER_ENGINE_SWITCHING, oldLocation, newLocation, now - _lastReaderTimestamp);
            _lastReaderTimestamp = now;
        }
    }
}
