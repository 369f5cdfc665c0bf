/*
 * A lazily created, single registry that maps each listed TransitionType to one shared transformer
 * instance. getRelativePageTransformer hands out the same object on every call, so orientation or
 * fade settings made by one caller stay set for the next caller asking for the same type. Types
 * without an entry give null from the HashMap lookup.
 */
package com.ralvavan.dp.reader.widget.pager.pagetransformer;

import com.ralvavan.dp.reader.model.PageTransition;

import java.util.HashMap;
import java.util.Map;

public class PageTransformerManager {

    /**
     * Filled in the constructor with nine entries, one for each listed type.
     */
    private Map<PageTransition.TransitionType, AdjustablePageTransformer> _transformerMap;

    private static PageTransformerManager _INSTANCE = null;

    private PageTransformerManager() {
        initialize();
    }

    private void initialize() {
        _transformerMap = new HashMap<>();
        _transformerMap.put(PageTransition.TransitionType.PUSH, new PushPageTransformer());
        _transformerMap.put(PageTransition.TransitionType.REVEAL, new RevealPageTransformer());
        _transformerMap.put(PageTransition.TransitionType.MOVE_IN, new MoveInPageTransformer());
        _transformerMap.put(PageTransition.TransitionType.DISSOLVE, new DissolvePageTransformer());
        _transformerMap.put(PageTransition.TransitionType.CROSSFADE, new CrossfadePageTransformer());
        _transformerMap.put(PageTransition.TransitionType.FADE_THROUGH_BLACK, new FadeThroughBlackPageTransformer());
        _transformerMap.put(PageTransition.TransitionType.PAGE_CURL, new PageCurlPageTransformer());
        _transformerMap.put(PageTransition.TransitionType.PAGE_CURL_REVERSE, new PageCurlReversePageTransformer());
        _transformerMap.put(PageTransition.TransitionType.FLIP, new FlipPageTransformer());
    }

    public static PageTransformerManager getInstance() {
        // Created on the first call; later calls return the same instance.
        if (_INSTANCE == null)
            _INSTANCE = new PageTransformerManager();
        return _INSTANCE;
    }

    public AdjustablePageTransformer getRelativePageTransformer(PageTransition.TransitionType key) {
        // Refills the map if it is null; initialize replaces the whole map with new transformer
        // objects.
        if (_transformerMap == null)
            initialize();

        return _transformerMap.get(key);
    }

}
