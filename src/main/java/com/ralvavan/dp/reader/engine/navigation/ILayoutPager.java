package com.ralvavan.dp.reader.engine.navigation;

import com.ralvavan.dp.reader.model.Constants;

public interface ILayoutPager extends OnPagerScrollListener {

    /**
     * Lifecycle state of a pager component, reported by getComponentStateType.
     */
    public enum ComponentStateType {
        WaitingModel,    // composant en attente de modèle
        Preloaded,        // composant préchargé (que si interface/composant de type IPreloadable)
        Loaded,            // composant patientant d'être déchargé (que) si interface/composant de type IPreloadable)
        Unloaded,        // composant déchargé (que) si interface/composant de type IPreloadable)
        Destroyed,        // composant détruit


        /**
         * The last two states carry no note about preloading.
         */
        ModelAdded,
        Started,
    }

    /**
     * Notified with the view once a layout has loaded.
     */
    public interface LayoutPagerLoadListener {
        public void onLayoutLoaded(Object viewLoaded);
    }

    public LayoutContainer getLayoutContainer();

    public ComponentStateType getComponentStateType();

    public Pager getPager();

    public int getPagerIndex();

    /**
     * Index of this layout within its pager; getPagerIndex returns it.
     */
    public void setPagerIndex(int pPagerIndex);

    public void setLayoutPagerLoadListener(LayoutPagerLoadListener listener);

    public void setFactorScale(double scale);

    public void initBounds(Constants.Rect rect);

    public void destroy();

    public void refresh();

    public void load();

    public void start();

    /**
     * The snap direction is given so unloading can depend on which way the pager moved.
     */
    public void unload(SnapDirectionType pSnapDirectionType);

    /**
     * Preloads ahead of display, in the direction the pager is moving.
     */
    public void preload(SnapDirectionType directionType);

    /**
     * Returns whether a next step was taken; the flag asks to clear the navigation stack.
     */
    public boolean next(boolean pClearStack);

    public boolean previous(boolean pClearStack);

    public void onPause();

    public void onResume();

    public void onPageTransitionStart();


}
