/*
 * A store banner that shows a subscribed or a not-subscribed state for a store element's SKU
 * references. buildUI creates the controller and adds two children, an automatic subscription view
 * and a media banner. updateModel chooses which child is visible, then starts an asynchronous
 * two-step check: retrieveSubscriptionsBySku, then isAlreadySubscribed. An empty result or an
 * error at either step falls back to the not-subscribed display. The subscribed display collapses
 * the element to zero height when the element asks for its subscription to be hidden.
 */
package com.ralvavan.storekit.view.containerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.implement.SESubscriptionControllerImpl;
import com.ralvavan.storekit.controller.interfaces.subscription.SESubscriptionControllerInterface;
import com.ralvavan.storekit.controller.listener.subscription.CheckSubscriptionListener;
import com.ralvavan.storekit.controller.listener.subscription.SubscriptionsListener;
import com.ralvavan.storekit.entity.StoreElementBanner;
import com.ralvavan.storekit.entity.interfaces.StoreElementSubscriptionInterface;
import com.ralvavan.storekit.factory.StoreKitStoreElementFactoryImpl;
import com.ralvavan.storekit.factory.interfaces.StoreKitStoreElementFactoryInterface;
import com.ralvavan.storekit.tracking.SKTrackingImpl;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.automatic.SubscriptionAutomaticView;
import com.ralvavan.storekit.view.bannerview.generic.BaseBannerView;
import com.ralvavan.storekit.view.bannerview.generic.media.MediaBannerView;
import com.ralvavan.storekit.view.detailview.subscription.utils.SubscriptionViewUtil;

import java.util.List;

public class StoreElementSubscriptionView extends BaseBannerView<StoreElementSubscriptionInterface> {

    /**
     * Used when the store element is automatic; it receives the SKU list and switches between the
     * subscribed and not-subscribed states.
     */
    private SubscriptionAutomaticView _automaticView;

    /**
     * Created in buildUI; runs both asynchronous subscription lookups.
     */
    private SESubscriptionControllerInterface _controller;
    /**
     * Banner element currently bound to _targetView. It is assigned only on the non-automatic
     * paths, so it stays null until one of those displays has run.
     */
    private StoreElementBanner _currentStoreElement;

    /**
     * Banner view displaying the subscribed or non subscribed store element when the view is not automatic.
     */
    private MediaBannerView _targetView;

    public StoreElementSubscriptionView(Context context) {
        super(context);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        StoreKitStoreElementFactoryInterface<AbsStoreElementView> storeElementFactoryInterface = new StoreKitStoreElementFactoryImpl();

        _controller = new SESubscriptionControllerImpl(getContext());
        // Inflated with attachToRoot false and added explicitly at the end of buildUI.
        _automaticView = (SubscriptionAutomaticView) LayoutInflater.from(getContext()).inflate(R.layout.storekit_subscription_automatic_view, this, false);
        _targetView = (MediaBannerView) storeElementFactoryInterface.createStoreElementBannerView(getContext());
        _needToUpdate = false;

        addView(_targetView);
        addView(_automaticView);
    }

    @Override
    public void updateModel(StoreElementSubscriptionInterface o) {
        super.updateModel(o);

        // Sets child visibility straight away, so the matching child is showing while the lookup
        // is still pending.
        setAutomaticViewEnabled(_storeElement.isAutomatic());

        retrieveSubscriptions();
    }

    @Override
    public int getType() {
        // The view type code comes from the bound store element's type.
        return _storeElement.getType().getTypeCode();
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return false;
    }

    @Override
    public void animateItemInRecyclerView(int scrollYDelta, int scrollY, int diffForAnimation) {

        // Scroll animation goes to the target banner together with this view's top, but only once
        // a banner element is bound and the view has a parent. Otherwise the base animation runs.
        if (_targetView != null && _currentStoreElement != null && getParent() != null) {

            if (_currentStoreElement instanceof StoreElementBanner) {
                _targetView.animateItemInRecyclerView(scrollYDelta, scrollY, diffForAnimation, getTop());
            }
        } else {
            super.animateItemInRecyclerView(scrollYDelta, scrollY, diffForAnimation);
        }
    }

    // private methods
    private void displayNoSubscribedView() {

        if (_storeElement.isAutomatic()) {

            setAutomaticViewEnabled(true);
            // Automatic displays use a fixed height from dimension resources, while non-automatic
            // ones use the element's own height.
            resizeStoreElement(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
            _automaticView.updateToNoSubscribedView();
            _automaticView.setSkuList(_storeElement.getReferences());

        } else {

            setAutomaticViewEnabled(false);

            // The element's not-subscribed element must be a StoreElementBanner for this cast to
            // succeed.
            _currentStoreElement = (StoreElementBanner) _storeElement.getNoSubscribedStoreElement();
            resizeStoreElement(_storeElement.getHeight());
            _targetView.updateModel(_currentStoreElement);

        }
    }

    private void displaySubscribedView() {

        if (_storeElement.hideSubscription()) {
            // The element collapses to zero height; child visibility is left as it was.
            resizeStoreElement(0);
        } else {

            if (_storeElement.isAutomatic()) {

                setAutomaticViewEnabled(true);

                resizeStoreElement(getResources().getDimensionPixelSize(R.dimen.subscription_store_element_automatic_height));
                _automaticView.updateToSubscribedView();
                _automaticView.setSkuList(_storeElement.getReferences());

            } else if (!_storeElement.isAutomatic()) {

                setAutomaticViewEnabled(false);

                _currentStoreElement = (StoreElementBanner) _storeElement.getSubscribedStoreElement();
                resizeStoreElement(_storeElement.getHeight());
                _targetView.updateModel(_currentStoreElement);

            }
        }
    }

    private void setAutomaticViewEnabled(boolean isAutoViewEnabled) {
        // Exactly one of the two children is visible. The base banner's parallax and fixed images
        // are always hidden, so only the children are drawn.
        _automaticView.setVisibility(isAutoViewEnabled ? VISIBLE : GONE);
        _targetView.setVisibility(isAutoViewEnabled ? GONE : VISIBLE);
        _parallaxedImageDraweeView.setVisibility(GONE);
        _simpleDraweeViewFixedImage.setVisibility(GONE);
    }

    /**
     * Retrieve subscriptions product for the sku references of the current element. If no subscription is found the State is non subscribed.
     */
    private void retrieveSubscriptions() {

        // With no references, no lookup runs and neither display method is called, so the element
        // keeps the visibility set in updateModel.
        if (!_storeElement.getReferences().isEmpty()) {

            _controller.retrieveSubscriptionsBySku(_storeElement.getReferences(), new SubscriptionsListener() {
                @Override
                public void callback(String elementId, List<Product> referencedSubscriptions) {

                    // Products that were found go on to the second check; a null or empty list
                    // counts as not subscribed.
                    if (referencedSubscriptions != null && !referencedSubscriptions.isEmpty()) {

                        checkIfIsAlreadySubscribed(referencedSubscriptions);

                    } else {
                        displayNoSubscribedView();
                    }
                }

                @Override
                public void error(String errorMessage) {
                    // A lookup failure is shown as the not-subscribed state, not as an error.
                    displayNoSubscribedView();
                }
            });
        }
    }

    /**
     * Check if he is already subscribed to get the view state. If get the subscribed state then display only if not hidden else, display the non subscribed state view.
     */
    private void checkIfIsAlreadySubscribed(List<Product> referencedSubscriptions) {

        if (referencedSubscriptions != null && !referencedSubscriptions.isEmpty()) {

            _controller.isAlreadySubscribed(referencedSubscriptions, new CheckSubscriptionListener() {
                @Override
                public void callback(List<String> subscribedElementId, boolean subscribe) {

                    // Only the subscribe flag decides the state; the list of subscribed ids is not
                    // used.
                    if (!subscribe) {
                        displayNoSubscribedView();
                    } else {
                        displaySubscribedView();
                    }
                }

                @Override
                public void error(String errorMessage) {
                    displayNoSubscribedView();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        // Opens the subscription flow for all of the element's references, with se_subscription as
        // the tracking source.
        SubscriptionViewUtil.getInstance().displaySubscription(getContext(), _storeElement.getReferences(), SKTrackingImpl.SKStoreEvent.SKTrackingFromViewType.se_subscription.name());
    }
}
