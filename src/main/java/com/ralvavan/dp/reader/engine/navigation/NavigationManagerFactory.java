package com.ralvavan.dp.reader.engine.navigation;

import android.util.Log;

import com.ralvavan.dp.reader.readingmotion.INavigationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates navigation managers by reflection and caches one instance per class name.
 */
public class NavigationManagerFactory {

    private final static String LOG_TAG = NavigationManagerFactory.class.getSimpleName();
    /**
     * Singleton instance.
     */
    private static NavigationManagerFactory _INSTANCE = null;
    /**
     * Map which contains instantiated {@link INavigationManager} (key is class name).
     */
    private Map<String, INavigationManager> _instantiatedManager;

    /**
     * Get the singleton instance.
     *
     * @return the singleton instance.
     */
    public static NavigationManagerFactory getInstance() {
        // Lazy creation without synchronization; intended for use from a single thread.
        if (_INSTANCE == null) {
            _INSTANCE = new NavigationManagerFactory();
        }

        return _INSTANCE;
    }

    /**
     * Private constructor.
     */
    private NavigationManagerFactory() {
        _instantiatedManager = new HashMap<>();
    }

    /**
     * Get an instance of the desired navigation manager (or return the one instantiated).
     *
     * @param className the navigation manager's full class name
     * @return an instance of the desired navigation manager (or return the one instantiated), or null if there's a error.
     */
    public INavigationManager getNavigationManager(String className) {
        INavigationManager result = null;

        if (className == null) {
            return null;
        }

        result = _instantiatedManager.get(className);

        if (result == null) {
            try {
                Class<?> navigationManagerClass = Class.forName(className);
                // The class needs a public no-argument constructor; otherwise the exception is
                // logged and null returned.
                Object instance = navigationManagerClass.newInstance();

                if (instance instanceof INavigationManager) {
                    // A second instance is created here, so the constructor runs twice on a cache
                    // miss.
                    result = (INavigationManager) navigationManagerClass.newInstance();
                    _instantiatedManager.put(className, result);
                } else {
                    Log.e(LOG_TAG, "Invalid className : not an INavigationManager");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(LOG_TAG, e.toString());

            }
        }

        return result;
    }

    /**
     * Reset manager instance map.
     */
    private void resetInstances() {
        _instantiatedManager.clear();
    }

    /**
     * Clears cached managers but keeps the singleton itself.
     */
    public static void releaseInstance() {
        if (_INSTANCE != null) {
            _INSTANCE.resetInstances();
        }
    }
}
