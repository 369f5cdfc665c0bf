package com.ralvavan.dp.kioskwidgets.utils;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TransitionUtils {

    private static final String ACTION_BAR_TRANSITION_NAME = "ralvavan:action_bar";
    private static final String ACTION_BAR_ID_NAME = "storekit_detail_appBarLayout";

    /**
     * Maximum wait in ms before a postponed enter transition is started anyway, so the screen is
     * never left waiting on a view that does not come.
     */
    private static final int SAFE_POSTPONE_DELAY = 200;

    private static String expectedTransitionName;

    public static void safePostponeEnterTransition(final AppCompatActivity activity) {
        safePostponeEnterTransition(activity, null);
    }

    /**
     * The timeout and startPostponedTransitionOnViewAvailable() can both start the transition;
     * both clear expectedTransitionName when they do.
     */
    public static void safePostponeEnterTransition(final AppCompatActivity activity, final String expectedTransitionName) {
        activity.supportPostponeEnterTransition();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.supportStartPostponedEnterTransition();
                TransitionUtils.expectedTransitionName = null;
            }
        }, SAFE_POSTPONE_DELAY);
        // A static field, so it is shared across activities; the last caller's name wins until it
        // is cleared.
        TransitionUtils.expectedTransitionName = expectedTransitionName;
    }

    /**
     * Starts the postponed enter transitions for an activity when the designated view is ready for
     * drawing. If the transition name is set, it will wait for the transition name of the view
     * parameter matching the expected transition name.
     *
     * @param view           the view on which the animation will be played.
     */
    public static void startPostponedTransitionOnViewAvailable(View view) {
        // With a name set, views whose transition name does not match are ignored, so only the
        // matching view starts the transition.
        if (expectedTransitionName == null || expectedTransitionName.equals(view.getTransitionName())) {
            MultiListener multiListener = new MultiListener(view);
            view.getViewTreeObserver().addOnPreDrawListener(multiListener);
            // The detach listener removes both listeners if the view leaves the window before it
            // is drawn.
            view.addOnAttachStateChangeListener(multiListener);
        }
    }

    /**
     * Construct an array of android.util.Pair containing the list of views and their transition
     * name. The function will return an array containing each view and its transition names
     * built using View.getTransitionName()
     *
     * @param sharedViews list of views
     * @return array of <code>android.util.Pair</code>
     */
    public static Pair<View, String>[] getSharedElementsArray(List<View> sharedViews) {

        List<Pair<View, String>> sharedElements = new ArrayList<>();

        for (View v : sharedViews) {
            sharedElements.add(new Pair<>(v, v.getTransitionName()));
        }

        // Java cannot create a generic array directly, so the array is created through reflection
        // and then filled.
        Pair<View, String>[] result = (Pair<View, String>[]) Array.newInstance(Pair.class, sharedElements.size());
        sharedElements.toArray(result);
        return result;
    }

    /**
     * Return the list of visible views of a RecyclerView.LayoutManager in an ordered list
     *
     * @param layoutManager the RecyclerView.LayoutManager on which the function is going to try to
     *                      fetch all visible children.
     * @return the list of visible views.
     */
    public static List<View> findVisibleViews(RecyclerView.LayoutManager layoutManager) {

        List<View> result;

        // Only LinearLayoutManager exposes visible positions; any other layout manager gives an
        // empty list.
        if (!(layoutManager instanceof LinearLayoutManager)) {
            result = new ArrayList<>();
        } else {
            int firstVisibleItemIndex = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            int lastVisibleItemIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();

            result = new ArrayList<>();
            for (int i = firstVisibleItemIndex; i <= lastVisibleItemIndex; i++) {
                // findViewByPosition can return null, so the list may hold null entries; a
                // position of -1 on an empty list makes the loop run zero times.
                result.add(layoutManager.findViewByPosition(i));
            }
        }
        return result;
    }

    public static void setDecorTransitionNames(AppCompatActivity activity) {
        View actionBar = activity.getWindow().getDecorView().findViewById(getActionBarId(activity));
        // An activity without the app bar (SearchableActivity) has nothing to name, as in
        // makeTransitionWithDecor.
        if (actionBar != null) {
            actionBar.setTransitionName(ACTION_BAR_TRANSITION_NAME);
        }
    }

    /**
     * Create an ActivityOptions. If the view is under the StatusBar or the AppBar, this
     * method will add the ActionBar and the StatusBar to the transition to make pretty animation.
     *
     * @param activity       the activity on which the action bar and status bar must be handled
     * @param view           the view on which the animation will be done
     * @param transitionName view unique transition name
     * @return ActivityOptions for performing a scene transition
     */
    public static ActivityOptions makeTransitionWithDecor(AppCompatActivity activity, View view, String transitionName) {

        // Making a scene transition from a destroyed activity is not valid, so null is returned
        // and callers must handle it.
        if (!isValid(activity)) {
            Log.e("TransitionUtils", "Bad context! Activity " + activity.getClass().getSimpleName() + " has been destroyed, could not create transition.");
            return null;
        }

        view.setTransitionName(transitionName);

        setDecorTransitionNames(activity);

        View decor = activity.getWindow().getDecorView();
        View statusBar = decor.findViewById(android.R.id.statusBarBackground);
        View navBar = decor.findViewById(android.R.id.navigationBarBackground);
        View actionBar = decor.findViewById(getActionBarId(activity));

        List<View> sharedElementsViews = new ArrayList<>();
        sharedElementsViews.add(view);
        if (navBar != null) {
            sharedElementsViews.add(navBar);
        }

        if (actionBar != null) {
            // We are interested in the height of the actionbar and statusbar stacked
            int[] viewLocation = new int[2];
            view.getLocationOnScreen(viewLocation);

            int actionBarHeight = actionBar.getHeight();
            // statusBar may be missing, like navBar, e.g. in a fullscreen or translucent window.
            int statusBarHeight = statusBar != null ? statusBar.getHeight() : 0;

            // The bars join the transition only when the view's top lies inside their stacked
            // height; for example, with a 56 px action bar and a 24 px status bar, a view at y =
            // 70 includes them and one at y = 80 does not.
            if (viewLocation[1] < actionBarHeight + statusBarHeight) {
                sharedElementsViews.add(actionBar);
                if (statusBar != null) {
                    sharedElementsViews.add(statusBar);
                }
            }
        }
        // Shared elements are drawn in place rather than in the overlay; resetTransitionOverlay()
        // sets the overlay back on.
        activity.getWindow().setSharedElementsUseOverlay(false);

        Pair<View, String>[] sharedElementsArray = getSharedElementsArray(sharedElementsViews);
        return ActivityOptions.makeSceneTransitionAnimation(activity, sharedElementsArray);
    }

    public static void resetTransitionOverlay(AppCompatActivity activity) {
        activity.getWindow().setSharedElementsUseOverlay(true);
    }

    private static int getActionBarId(AppCompatActivity activity) {
        // The id is looked up by name at run time, so it is 0 when the app package has no such
        // resource.
        return activity.getResources().getIdentifier(ACTION_BAR_ID_NAME, "id", activity.getPackageName());
    }

    private static boolean isValid(AppCompatActivity activity) {
        return !activity.isDestroyed();
    }

    /**
     * Simple class to manage both OnPreDrawListener and OnAttachStateChangeListener.
     */
    private static class MultiListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {

        private final View view;

        public MultiListener(View view) {
            this.view = view;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            // intentionally blank
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            cleanListeners(v);
        }

        @Override
        public boolean onPreDraw() {
            // Removes both listeners first, so the transition starts only once even though
            // onPreDraw runs every frame.
            cleanListeners(view);
            // Assumes the view's context is the AppCompatActivity itself; a wrapped context would
            // make this cast fail.
            AppCompatActivity activity = (AppCompatActivity) view.getContext();
            activity.supportStartPostponedEnterTransition();
            TransitionUtils.expectedTransitionName = null;
            return true;
        }

        private void cleanListeners(View v) {
            v.getViewTreeObserver().removeOnPreDrawListener(this);
            v.removeOnAttachStateChangeListener(this);
        }
    }
}
