package com.ralvavan.analyticsmanagerlibrary;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fans each call out to every registered controller, in registration order; a controller that
 * throws stops delivery to those after it.
 */
public class AnalyticsDispatcherImpl implements AnalyticsDispatcherInterface {

    /**
     * Not synchronized; adding controllers while an event is being dispatched throws
     * ConcurrentModificationException from the loops below.
     */
    protected List<AnalyticsControllerInterface> _analyticsControllerInterfaces = new ArrayList<AnalyticsControllerInterface>();

    /**
     * Global switch shared by all dispatchers; when false every send and track method returns
     * without building or dispatching anything.
     */
    public static boolean sAppTrackingEnable = true;

    /**
     * Starts with no controllers; they must be added through addAnalyticsController(s).
     */
    public AnalyticsDispatcherImpl() {
    }

    /**
     * Constructor using default R.array.analytics_dispatcher_classes configured for all needed analytics controllers
     * @param context : needed by each controller for initializing their trackers
     */
    public AnalyticsDispatcherImpl(final Context context) {
        this(context, R.array.analytics_dispatcher_classes);
    }

    /**
     * Constructor using a specific configured array of analytics controllers classes names
     * @param context : needed by each controller for initializing their trackers
     * @param analyticsDispatcherArrayResourceId : the resource id of the string array containing all the controllers classes names
     */
    public AnalyticsDispatcherImpl(final Context context, final int analyticsDispatcherArrayResourceId) {
        // Throws Resources.NotFoundException if the id is not a string array resource.
        this(context, context.getResources().getStringArray(analyticsDispatcherArrayResourceId));
    }

    /**
     * Constructor using driven array of analytics controllers classes names
     * @param context : needed by each controller for initializing their trackers
     * @param analyticsDispatcherClassNames : the array of all the controllers classes names
     */
    public AnalyticsDispatcherImpl(final Context context, String[] analyticsDispatcherClassNames) {
        // Each name needs a public constructor taking a Context, and its class must implement
        // AnalyticsControllerInterface.
        for (String currentClass : analyticsDispatcherClassNames) {
            try {
                // Any failure (unknown class, no such constructor, wrong type, constructor
                // throwing) skips only that entry, so the dispatcher may end up with fewer
                // controllers, or none.
                Class<?> analyticsEventTransformerImplementation = Class.forName(currentClass);
                Constructor<?> constructor = analyticsEventTransformerImplementation.getConstructor(Context.class);
                _analyticsControllerInterfaces.add((AnalyticsControllerInterface) constructor.newInstance(context));
            } catch (Exception e) {
                Log.e("AnalyticsDispatcherImpl", "Couldn't used the specified Analytics controller (" + currentClass + ")");
                e.printStackTrace();
            }
        }
    }


    /**
     * @return the analytics controllers associated to this dispatcher.
     */
    @SuppressWarnings("unused")
    public List<AnalyticsControllerInterface> getAnalyticsControllerInterfaces() {
        // Returns the live list, so callers' changes alter who receives events.
        return _analyticsControllerInterfaces;
    }

    /**
     * Add dynamically some analytics controllers implementation to the dispatcher.
     */
    @Override
    public void addAnalyticsControllers(List<AnalyticsControllerInterface> analyticsControllerInterfaces) {
        // Duplicates are kept, so a controller added twice receives each event twice.
        _analyticsControllerInterfaces.addAll(analyticsControllerInterfaces);
    }

    /**
     * Add dynamically an analytics controller implementation to the dispatcher.
     */
    @Override
    public void addAnalyticsController(AnalyticsControllerInterface analyticsControllerInterfaces) {
        this._analyticsControllerInterfaces.add(analyticsControllerInterfaces);
    }

    /**
     * Use this method to send an analytic after users authentication. For anonymous users, use sendEvent()
     * instead.
     *
     * @param analyticsEvent representing the event
     */
    @Override
    public void trackLogin(DefaultAnalyticsEvent analyticsEvent) {
        // Unlike sendEvent, a null event is passed through to the controllers.
        if (sAppTrackingEnable) {
            for (AnalyticsControllerInterface currentImpl : _analyticsControllerInterfaces) {
                currentImpl.trackLogin(analyticsEvent);
            }
        }
    }

    /**
     * Use this method to send an analytic after users un-authentication. For anonymous users, use sendEvent()
     * instead.
     *
     * @param analyticsEvent representing the event
     */
    @Override
    public void trackLogOut(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable) {
            for (AnalyticsControllerInterface currentImpl : _analyticsControllerInterfaces) {
                currentImpl.trackLogOut(analyticsEvent);
            }
        }
    }

    /**
     * Use this method to send an analytic. This analytic will be dispatched to all the @AnalyticsControllerInterface
     * by calling @AnalyticsControllerInterface.sendEvent(DefaultAnalyticsEvent). Null events are ignored.
     *
     * @param analyticsEvent representing the event
     */
    @Override
    public void sendEvent(DefaultAnalyticsEvent analyticsEvent) {
        if (sAppTrackingEnable && analyticsEvent != null) {
            for (AnalyticsControllerInterface currentImpl : _analyticsControllerInterfaces) {
                currentImpl.sendEvent(analyticsEvent);
            }
        }
    }

    /**
     * The category is stored under ACTION, not CATEGORY; entries in map with the key "ACTION"
     * overwrite it because putProperties runs after.
     */
    @Override
    public void sendEvent(String category, Map<String, String> map) {
        if (sAppTrackingEnable) {
            DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();
            defaultAnalyticsEvent.putProperty(
                    DefaultAnalyticsEvent.AnalyticsPropertyKeys.ACTION.name(),
                    category);
            defaultAnalyticsEvent.putProperties(map);

            // Goes through sendEvent(DefaultAnalyticsEvent), so the tracking flag is checked a
            // second time there.
            sendEvent(defaultAnalyticsEvent);
        }
    }

    /**
     * Use this method to send a view/screen event.
     */
    @Override
    public void sendView(String viewName) {
        if (sAppTrackingEnable) {
            final DefaultAnalyticsEvent defaultAnalyticsEvent = new DefaultAnalyticsEvent();
            // A null viewName is still stored and dispatched; only a null event is dropped.
            defaultAnalyticsEvent.putProperty(DefaultAnalyticsEvent.AnalyticsPropertyKeys.VIEW_NAME
                    .name(), viewName);

            sendView(defaultAnalyticsEvent);
        }
    }

    /**
     * Use this method to send a view/screen event.
     * @param defaultAnalyticsEvent the view event; null events are ignored
     */
    @Override
    public void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent) {
        if (sAppTrackingEnable) {
            if (defaultAnalyticsEvent != null) {
                for (AnalyticsControllerInterface currentImpl : _analyticsControllerInterfaces) {
                    currentImpl.sendView(defaultAnalyticsEvent);
                }
            }
        }
    }

}
