/*
 * Runs the library screen. It inflates a list view, a last-read view and a no-content view, then
 * asks the library init controller to initialize the library. That request goes out on every
 * resume and whenever the account, a voucher use or a successful subscription changes things. The
 * controller answers through onLibraryInitialized, which does one of three things: it clears the
 * list and shows the no-content view, it shows the title list, or it opens the first title's issue
 * grid. The refresh controller is started in onResume and stopped in onPause, and the subscription
 * listener is attached only between those two calls. The instance is retained, so the controllers
 * fetched in onCreate outlive view recreation.
 */
package com.ralvavan.afdptemplatenextgen.library.fragment;

import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryInitControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.RefreshIssueFragmentControllerInterface;
import com.ralvavan.afdptemplatenextgen.library.view.LibraryListView;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.listener.subscription.PurchaseCallbackType;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.presentation.subscription.SubscriptionPresentationInterface;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.fragment.UpdateCallback;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;

import java.util.List;

/**
 * Fragment to handle the library
 */
public class LibraryFragment extends Fragment implements LibraryInitController.OnLibraryInitializedListener,
        RefreshIssueFragmentControllerInterface.RefreshIssueFragmentListener,
        SubscriptionPresentationInterface.SubscriptionPresentationListener, UpdateCallback {

    /**
     * Constructor
     */
    public LibraryFragment() {

    }

    /**
     * @return a new instance of {@link LibraryFragment}
     */
    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    /**
     * Bound in onCreateView. Because the fragment instance is retained, these fields are replaced
     * each time a new view hierarchy is inflated.
     */
    private LibraryListView _libraryListView;
    private LastReadListView _lastReadListView;
    private BaseListNoContentItemView _baseListNoContentItemView;

    /**
     * Fetched once in onCreate from the application's controller factory and reused for every
     * later initialization request.
     */
    private LibraryInitControllerInterface _controller;
    private RefreshIssueFragmentControllerInterface _refreshController;
    protected SubscriptionPresentationInterface _subscriptionPresentation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object across configuration changes. onCreate and its controller lookups
        // therefore run once, while onCreateView runs again for each new view.
        setRetainInstance(true);

        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLibraryInitController();
        _refreshController = NextGenApplication.getInstance().getKioskControllerFactory().getRefreshIssueFragmentController();
        // Registers this fragment for refresh callbacks. The controller is started and stopped in
        // onResume and onPause.
        _refreshController.setRefreshIssueFragmentListener(this);
        _subscriptionPresentation = StoreKitApplication.getInstance().getKioskKitPresentationFactory().getSubscriptionPresentation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.library_fragment, container, false);
        _libraryListView = (LibraryListView) inflatedView.findViewById(R.id.library_list_view);
        _lastReadListView = (LastReadListView) inflatedView.findViewById(R.id.library_lastread);
        _baseListNoContentItemView = (BaseListNoContentItemView) inflatedView.findViewById(R.id.no_content_view);

        // The list needs a size for its issue grid. If the container is missing or not yet
        // measured, LibraryListView waits and takes its size from its own onMeasure instead.
        if (container != null) {
            _libraryListView.setContainerSize(new Point(container.getMeasuredWidth(), container.getMeasuredHeight()));
        }

        return inflatedView;
    }

    @Override
    public void update() {
        // Hides any previous no-content message before the new request. onLibraryInitialized shows
        // it again if the answer is still empty or an error.
        _baseListNoContentItemView.setVisibility(View.GONE);
        _controller.initializeLibrary(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ModuleKioskApplication.getInstance()
            .getKioskControllerFactory().getAnalyticsController()
            .sendView("library");
        _refreshController.onResumeController();
        _subscriptionPresentation.addListener(this);

        // Runs after the listeners are attached, so each resume reloads the library with the
        // current account state.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh controller started in onResume. Removing the subscription listener
        // here means subscription callbacks call update() only while the fragment is resumed.
        _refreshController.onDestroyController();
        _subscriptionPresentation.removeListener(this);
    }

    /**
     * Display a no content view.
     *
     * @param error The error to display.
     */
    private void displayNoContentView(@NonNull ConnectionError error) {
        _baseListNoContentItemView.setVisibility(View.VISIBLE);
        NoContentDTO noContentData = new NoContentDTO(error);
        // A successful result that still ends here means nothing was returned. The empty-library
        // message then replaces the default text, while real errors keep the text the DTO derives
        // from the error.
        if (ConnectionError.isSuccess(error)) {
            noContentData.setNoContentErrorText(getResources().getString(R.string.afsmt_empty_purchased_content));
        }
        _baseListNoContentItemView.updateModel(noContentData);
    }

    // Interface method implementations

    @Override
    public void onAccountStateChanged(UserData data) {
        update();
    }

    @Override
    public void onUseVoucherCompleted(String code) {
        update();
    }

    @Override
    public void onUseVoucherFailed(String code, ConnectionError error) {

    }

    @Override
    public void onLibraryInitialized(int libraryViewType, List<Title> booksTitles, ConnectionError error) {
        // The answer can come after the user left the library.
        if (!isAdded()) {
            // After detaching, the views and getResources, which displayNoContentView uses, can no
            // longer be relied on.
            return;
        }

        // Every answer turns the last-read row back on and sets the list's pending flag. With a
        // title id and no container size, the list then builds its issue grid from onMeasure.
        _libraryListView.setLastReadToDisplay(true);
        _libraryListView.setNeedToUpdateLastRead(true);

        if (_lastReadListView != null) {
            // Type 0 resets the last-read view at once. Type 1 with titles waits until the list
            // reports enough issues, and type 1 without titles resets it at once. Any other type
            // leaves the view unchanged.
            if (0 == libraryViewType) {
                _lastReadListView.updateModel(null);
            } else if (1 == libraryViewType) {
                if (booksTitles != null && !booksTitles.isEmpty()) {
                    // The listener removes itself before resetting the last-read view, so the
                    // reset happens at most once per answer.
                    _libraryListView.setIssuesLoadedListener(new LibraryListView.IssuesLoadedListener() {
                        @Override
                        public void enoughIssuesLoaded() {
                            //unsubscribe to issues event
                            _libraryListView.setIssuesLoadedListener(null);
                            _lastReadListView.updateModel(null);
                        }
                    });
                } else {
                    _lastReadListView.updateModel(null);
                }
            }
        }

        // Type 2, or no titles at all, empties the list and shows the no-content view with the
        // controller's error.
        if ((booksTitles == null || booksTitles.isEmpty()) || libraryViewType == 2) {
            _libraryListView.clear();
            displayNoContentView(error);
        } else {
            // Type 1 with a non-null first title opens that title's issue grid. Every other case
            // passes null, which LibraryListView treats as a request for the title list.
            if (booksTitles.get(0) != null && 1 == libraryViewType) {
                _libraryListView.updateModel(booksTitles.get(0).getId());
            } else {
                _libraryListView.updateModel(null);
            }
        }
    }

    @Override
    public void onSubscribe(@Nullable Product subscription, @Nullable String titleID, @NonNull PurchaseCallbackType purchaseCallbackType) {
        // Only a successful purchase reloads the library; the other callback types leave the
        // screen as it is.
        if (PurchaseCallbackType.SUCCESS.equals(purchaseCallbackType)) {
            update();
        }
    }

}
