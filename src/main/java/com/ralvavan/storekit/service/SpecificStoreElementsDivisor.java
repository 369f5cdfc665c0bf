/*
 * Sorts a flat list of store elements into one typed list per kind of element, going into
 * containers as well. The constructor only stores the input; divideStoreElements() creates fresh
 * empty lists and runs the recursive sort, so every getter returns null until it has been called,
 * and each call replaces the earlier results. An element's render picks its list, and the Banner
 * render is further split by type into media banner, video or plain banner. Each branch casts the
 * element, so its class must match its render and type.
 */
package com.ralvavan.storekit.service;

import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.StoreElementCard;
import com.ralvavan.storekit.entity.StoreElementContainer;
import com.ralvavan.storekit.entity.StoreElementGrid;
import com.ralvavan.storekit.entity.StoreElementList;
import com.ralvavan.storekit.entity.StoreElementMediaBanner;
import com.ralvavan.storekit.entity.StoreElementNative;
import com.ralvavan.storekit.entity.StoreElementPager;
import com.ralvavan.storekit.entity.StoreElementSubscription;
import com.ralvavan.storekit.entity.StoreElementVideo;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementType;

import java.util.ArrayList;
import java.util.List;

public class SpecificStoreElementsDivisor {

    private List<StoreElement> _storeElements;

    private List<StoreElementBanner> _storeElementBanners;

    private List<StoreElementList> _storeElementLists;

    private List<StoreElementPager> _storeElementPager;

    private List<StoreElementNative> _storeElementNativeViews;

    private List<StoreElementVideo> _storeElementVideos;

    private List<StoreElementMediaBanner> _storeElementMediaBanner;

    private List<StoreElementGrid> _storeElementGrids;

    private List<StoreElementCard> _storeElementCards;

    private List<StoreElementSubscription> _storeElementSubscriptions;

    /**
     * Holds the given list without copying it; it must be non-null by the time
     * divideStoreElements() runs.
     */
    public SpecificStoreElementsDivisor(List<StoreElement> storeElements) {
        _storeElements = storeElements;
    }

    /**
     * Returns null before divideStoreElements() has been called; the same applies to every getter
     * below.
     */
    public List<StoreElementGrid> getStoreElementGrids() {
        return _storeElementGrids;
    }

    public List<StoreElementBanner> getStoreElementBanners() {
        return _storeElementBanners;
    }

    public List<StoreElementList> getStoreElementLists() {
        return _storeElementLists;
    }

    public List<StoreElementPager> getStoreElementPager() {
        return _storeElementPager;
    }

    public List<StoreElementNative> getStoreElementNativeViews() {
        return _storeElementNativeViews;
    }

    public List<StoreElementVideo> getStoreElementVideos() {
        return _storeElementVideos;
    }

    public List<StoreElementMediaBanner> getStoreElementMediaBanner() {
        return _storeElementMediaBanner;
    }

    public List<StoreElementCard> getStoreElementCards() {
        return _storeElementCards;
    }

    public List<StoreElementSubscription> getStoreElementSubscriptions() {
        return _storeElementSubscriptions;
    }

    /**
     * Returns this so construction, division and a getter can be chained in one expression.
     */
    public SpecificStoreElementsDivisor divideStoreElements(){
        _storeElementBanners = new ArrayList<StoreElementBanner>();
        _storeElementLists = new ArrayList<StoreElementList>();
        _storeElementPager = new ArrayList<StoreElementPager>();
        _storeElementNativeViews = new ArrayList<StoreElementNative>();
        _storeElementVideos = new ArrayList<StoreElementVideo>();
        _storeElementMediaBanner = new ArrayList<StoreElementMediaBanner>();
        _storeElementGrids = new ArrayList<StoreElementGrid>();
        _storeElementCards = new ArrayList<StoreElementCard>();
        _storeElementSubscriptions = new ArrayList<StoreElementSubscription>();

        // sort the elements into the lists
        addStoreElementsInSpecificList(_storeElements);

        return this;
    }


    private void addStoreElementsInSpecificList(List<StoreElement> storeElements){

        for (StoreElement se : storeElements){

            // The two Banner-plus-type checks must come before the plain Banner branch; for
            // example, an element with render Banner and type VIDEO lands in the video list, but
            // with the order reversed it would go to the banner list and be cast to
            // StoreElementBanner.
            if (StoreElementRender.Banner.equals(se.getRender()) && StoreElementType.HTML_WEB.equals(se.getType())) {
                _storeElementMediaBanner.add((StoreElementMediaBanner) se);
            }
            else if (StoreElementRender.Banner.equals(se.getRender()) && StoreElementType.VIDEO.equals(se.getType())) {
                _storeElementVideos.add((StoreElementVideo) se);
            }
            else if (StoreElementRender.Banner.equals(se.getRender())) {
                _storeElementBanners.add((StoreElementBanner) se);
            }
            else if (StoreElementRender.Grid.equals(se.getRender())) {
                _storeElementGrids.add((StoreElementGrid) se);
            }
            else if (StoreElementRender.Card.equals(se.getRender())) {
                _storeElementCards.add((StoreElementCard) se);
            }
            else if (StoreElementRender.List.equals(se.getRender())) {
                _storeElementLists.add((StoreElementList) se);
            }
            else if (StoreElementRender.Pager.equals(se.getRender())) {
                _storeElementPager.add((StoreElementPager) se);
            }
            else if (StoreElementRender.Native.equals(se.getRender())) {
                _storeElementNativeViews.add((StoreElementNative) se);
            }
            else if (StoreElementRender.Container.equals(se.getRender())) {

                // A container is added to a list only when its type is SUBSCRIPTION; any other
                // container contributes only its children. An element whose render matches none of
                // the branches is dropped.
                if (StoreElementType.SUBSCRIPTION.equals(se.getType())) {
                    _storeElementSubscriptions.add((StoreElementSubscription) se);
                }

                // Nested containers are flattened to any depth, with children added in order; for
                // example, [Grid A, subscription container {List B, Grid C}] gives grids [A, C],
                // lists [B] and subscriptions [the container]. A container with a null child list
                // is skipped.
                if (((StoreElementContainer) se).getElements() != null){
                    addStoreElementsInSpecificList(((StoreElementContainer) se).getElements());
                }
            }
        }
    }
}
