/*
 * Loads one store model and shows it as a vertical list. The key and optional language arrive in
 * the fragment arguments, and onCreateView builds the RecyclerView and starts the load through the
 * store model controller. The controller answers with storeModelLoaded or onError. A loaded model
 * refills the list that the adapter reads, and its display name goes to the action bar and to the
 * name listener. update reloads with the same key and language, so a refresh follows the same path
 * as the first load.
 */
package com.ralvavan.storekit.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.view.AbsStoreElementView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows one store model: its store elements (banners, lists, grids...) one under the other, each
 * drawn by the view the store element factory gives for its render.
 */
public class StoreModelFragment extends Fragment implements StoreModelControllerInterface.StoreModelListener, UpdateCallback {

    /**
     * Key sent to the controller. getStoreModelName falls back to it until a model is shown, and
     * it is the key passed back to the name listener.
     */
    protected String _storeModelKey;
    /**
     * When this is null or empty the controller is asked without a Locale; otherwise it is asked
     * with new Locale(value), so "fr" becomes new Locale("fr").
     */
    protected String _storeModelLanguage;
    /**
     * When false, displayStoreModel leaves the action bar title alone, but the name listener is
     * still told the name.
     */
    protected boolean _autoChangeActionBarTitleEnable = true;
    protected boolean _fromDeeplink;

    /**
     * Last model shown; it stays null until a non-null model has been displayed.
     */
    protected StoreModel _storeModel;
    protected RecyclerView _recyclerView;
    protected LinearLayoutManager _layoutManager;
    protected StoreKitGenericAdapter _storeElementAdapter;
    /**
     * The adapter is built on this same list instance. displayStoreModel clears and refills it in
     * place, because a new list object would not be seen by the adapter.
     */
    protected List<StoreKitItem<StoreElementInterface>> _storeElementItems = new ArrayList<>();

    protected StoreModelNameListener _storeModelNameListener;

    public static StoreModelFragment newInstance(String storeModelKey) {
        // The one-argument form loads with no language and not from a deeplink.
        return newInstance(storeModelKey, null, false);
    }

    protected static final String ARG_STORE_MODEL_KEY = "storeModelKey";
    protected static final String ARG_STORE_MODEL_LANGUAGE = "storeModelLanguage";
    protected static final String ARG_FROM_DEEPLINK = "fromDeeplink";

    /**
     * The values go both into fields and into the argument bundle. The fields serve the first
     * creation, and the bundle lets onCreate restore them when the system recreates the fragment
     * through its empty constructor.
     */
    public static StoreModelFragment newInstance(String storeModelKey, String storeModelLanguage, boolean fromDeeplink) {
        StoreModelFragment fragment = new StoreModelFragment();
        fragment._storeModelKey = storeModelKey;
        fragment._storeModelLanguage = storeModelLanguage;
        fragment._fromDeeplink = fromDeeplink;
        Bundle args = new Bundle();
        args.putString(ARG_STORE_MODEL_KEY, storeModelKey);
        args.putString(ARG_STORE_MODEL_LANGUAGE, storeModelLanguage);
        args.putBoolean(ARG_FROM_DEEPLINK, fromDeeplink);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The fields are overwritten only when a key was stored, so a fragment built without
        // arguments keeps the fields that were set directly.
        if (args != null && args.containsKey(ARG_STORE_MODEL_KEY)) {
            _storeModelKey = args.getString(ARG_STORE_MODEL_KEY);
            _storeModelLanguage = args.getString(ARG_STORE_MODEL_LANGUAGE);
            _fromDeeplink = args.getBoolean(ARG_FROM_DEEPLINK, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_store_model, container, false);

        _recyclerView = (RecyclerView) rootView.findViewById(R.id.store_model_recycler_view);
        _layoutManager = new LinearLayoutManager(getActivity());
        _recyclerView.setLayoutManager(_layoutManager);

        // The view type is the render type code that displayStoreModel puts on each item, so the
        // factory turns that code back into the matching element view. The cast expects the
        // factory to return an AbsStoreElementView.
        _storeElementAdapter = new StoreKitGenericAdapter(_storeElementItems, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                AbsStoreElementView view = (AbsStoreElementView) StoreKitApplication.getInstance().getStoreKitStoreElementFactory().createStoreElementView(parent.getContext(), viewType);
                // Full width with content height, so the elements stack one under another.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new StoreKitGenericAdapter.GenericViewHolder(view);
            }
        });
        _recyclerView.setAdapter(_storeElementAdapter);

        // The load starts after the adapter exists, because displayStoreModel calls
        // notifyDataSetChanged on it. It runs every time the view is created again.
        loadStoreModel();
        return rootView;
    }

    protected void loadStoreModel() {
        StoreModelControllerInterface controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreModelController();
        if (TextUtils.isEmpty(_storeModelLanguage)) {
            controller.loadStoreModel(_storeModelKey, this);
        } else {
            controller.loadStoreModel(_storeModelKey, new Locale(_storeModelLanguage), this);
        }
    }

    @Override
    public void update() {
        loadStoreModel();
    }

    @Override
    public void storeModelLoaded(StoreModel storeModel, boolean fromCache, ConnectionError connectionError) {
        // The answer can arrive after the fragment has been removed. The activity may then be
        // gone, so the result is dropped.
        if (isAdded()) {
            displayStoreModel(storeModel, fromCache, connectionError);
        }
    }

    @Override
    public void onError(ConnectionError connectionError) {
        // On failure only the listener hears, with a null display name. The list keeps whatever it
        // showed before.
        if (_storeModelNameListener != null) {
            _storeModelNameListener.onStoreModelNameGot(_storeModelKey, null, connectionError);
        }
    }

    /**
     * Shows the store elements of the model, and gives its name to the listener and, when asked,
     * to the action bar.
     */
    protected void displayStoreModel(StoreModel model, boolean fromCache, ConnectionError e) {
        // A null model leaves the list, the title and the listener untouched, even when an error
        // came with it.
        if (model == null) {
            return;
        }
        _storeModel = model;

        // Elements without a render are skipped because the render's type code picks their view. A
        // model with 5 elements, one of them without a render, shows 4 rows.
        _storeElementItems.clear();
        List<StoreElementInterface> storeElements = model.getStoreElementsInterface();
        if (storeElements != null) {
            for (StoreElementInterface storeElement : storeElements) {
                if (storeElement != null && storeElement.getRender() != null) {
                    _storeElementItems.add(new StoreKitItem<>(storeElement.getId(), storeElement, storeElement.getRender().getTypeCode()));
                }
            }
        }
        _storeElementAdapter.notifyDataSetChanged();

        // The title changes only when this is enabled, the host is an AppCompatActivity, and that
        // activity has a support action bar.
        if (_autoChangeActionBarTitleEnable && getActivity() instanceof AppCompatActivity
                && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(model.getDisplayName());
        }

        if (_storeModelNameListener != null) {
            // The listener gets the name together with the error, so a model that came with an
            // error still reports its name.
            _storeModelNameListener.onStoreModelNameGot(_storeModelKey, model.getDisplayName(), e);
        }
    }

    public String getStoreModelName() {
        // Before any model is shown, the key stands in for the name.
        return _storeModel != null ? _storeModel.getDisplayName() : _storeModelKey;
    }

    public void setStoreModelNameListener(StoreModelNameListener storeModelNameListener) {
        _storeModelNameListener = storeModelNameListener;
    }

    /**
     * Hears the display name of the store model once it is loaded
     */
    public interface StoreModelNameListener {
        /**
         * storeModelDisplayName is null when the call comes from onError.
         */
        void onStoreModelNameGot(String storeModelKey, String storeModelDisplayName, ConnectionError connectionError);
    }
}
