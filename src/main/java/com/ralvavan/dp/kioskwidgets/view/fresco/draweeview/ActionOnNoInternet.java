package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

/**
 * Run by a CacheSimpleDraweeView each time it has to load an image without network.
 */
public interface ActionOnNoInternet {

    /**
     * Runs on every such load, so it has to stand being called repeatedly.
     */
    void action();
}
