package com.ralvavan.analyticsmanagerlibrary;

import java.util.List;
import java.util.Map;

public interface AnalyticsDispatcherInterface {

    /**
     * Implementations loaded by AnalyticsDispatcherImpl from class names must also declare a
     * public constructor taking a Context.
     */
    interface AnalyticsControllerInterface<T extends AnalyticsEventTransformerInterface> {

        /**
         * Use this method to build the event transformer used by this controller.
         *
         * @return an instance of the event transformer for the current service implementation
         */
        T buildEventTransformer();

        /**
         * Use this method in the implementations to send an analytic.
         *
         * @param transformedAnalyticsTypeEvent : the event to send for the current service implementation
         */
        void sendEvent(DefaultAnalyticsEvent transformedAnalyticsTypeEvent);

        /**
         * Receives the untransformed event; converting it for the service is left to the
         * implementation.
         */
        void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent);

        /**
         * Called only after authentication; anonymous tracking goes through sendEvent.
         */
        void trackLogin(DefaultAnalyticsEvent transformedAnalyticsTypeEvent);

        /**
         * Receives the same event type as trackLogin, so the pair can share one transformer.
         */
        void trackLogOut(DefaultAnalyticsEvent transformedAnalyticsTypeEvent);
    }

    /**
     * T is the view model and E the event model, matching transformViewEvent and transformEvent
     * respectively.
     */
    interface AnalyticsEventTransformerInterface<T, E> {

        /**
         * Use this method to transform an analytic parameters to the model needed for the service implementation and
         * return a POJO representing this model
         *
         * @param defaultAnalyticsEvent : the default analytics parameters
         * @return E Event predefined by developer to send event
         */
        E transformEvent(DefaultAnalyticsEvent defaultAnalyticsEvent);

        /**
         * Use this method to transform an analytic parameters to the model needed for the service implementation and
         * return a POJO representing this model for view tracking
         *
         * @param defaultAnalyticsEvent : the default analytics parameters
         * @return T View Event predefined by developer to send view
         */
        T transformViewEvent(DefaultAnalyticsEvent defaultAnalyticsEvent);

    }

    /**
     * Use this method to send an analytic. This analytic will be dispatched to all the @AnalyticsControllerInterface
     * by calling @AnalyticsControllerInterface.sendEvent(DefaultAnalyticsEvent).
     *
     * @param defaultAnalyticsEvent representing the event
     */
    void sendEvent(DefaultAnalyticsEvent defaultAnalyticsEvent);

    /**
     * Shortcut method used to track an event. Uses internally sendEvent(DefaultAnalyticsEvent).
     * @param category the event action
     * @param map additional event properties
     */
    void sendEvent(String category, Map<String, String> map);

    /**
     * Use this method to send a view/screen event.
     */
    void sendView(String viewName);

    /**
     * Use this method to send a view/screen event.
     */
    void sendView(DefaultAnalyticsEvent defaultAnalyticsEvent);

    /**
     * Use this method to send an analytic after users authentication. For anonymous users, use sendEvent()
     * instead.
     *
     * @param analyticsEvent representing the event
     */
    void trackLogin(DefaultAnalyticsEvent analyticsEvent);

    /**
     * Use this method to send an analytic after user un-authentication. For anonymous users, use sendEvent()
     * instead.
     *
     * @param analyticsEvent representing the event
     */
    void trackLogOut(DefaultAnalyticsEvent analyticsEvent);

    /**
     * Method used to dynamically add some @AnalyticsControllerInterface implementations in the dispatcher.
     */
    void addAnalyticsControllers(List<AnalyticsControllerInterface> analyticsControllerInterfaces);

    /**
     * Method used to dynamically add an @AnalyticsControllerInterface implementation to the dispatcher.
     */
    void addAnalyticsController(AnalyticsControllerInterface analyticsControllerInterfaces);

}
