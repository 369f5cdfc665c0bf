/*
 * Builds the push-settings screen: a general push switch above a list with one switch row per
 * title. updateModel asks two controllers for the subscribed title ids, the general push state and
 * all titles. Each callback stores its part and sets its flag, and notifyIfAllDataGot rebuilds the
 * rows only once all three have arrived, since each row needs both the subscribed set and the
 * general state. Toggling the general switch enables or disables the title rows and, when off,
 * marks them unsubscribed. Rows live in the builder's dataset, and each change is shown through
 * notifyDataSetChanged.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.content.Context;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NextGenPushSettingsListView extends FrameLayout implements StoreKitGenericItemInterface<Object>, CompoundButton.OnCheckedChangeListener, TitlesControllerInterface.TitleControllerListener, PushSettingsTitleItemController.PushSettingsTitleItemListener {

    /**
     * Both lists come from the builder. _dataset backs the adapter, so rows are changed in place
     * and the adapter is then notified.
     */
    protected List<StoreKitItem> _tmpDataset;
    protected List<StoreKitItem> _dataset;
    private StoreKitListBuilder<StoreKitItem> _builder;

    private TitlesControllerInterface _controller;
    private PushSettingsTitleControllerInterface _pushSettingsController;

    private NextGenPushSettingsItemView _gnlPushSettingItemView;

    private Set<String> _subscribedTitles;
    private List<Title> _allTitles;
    /**
     * _isPushEnabled mirrors the general switch and is copied into each row as its enabled flag.
     * Each callback sets its own Got flag and none is ever cleared, so after the first full round
     * every later callback rebuilds the rows.
     */
    private boolean _isPushEnabled, _isAllTitlesGot, _isSubscribedTitlesGot, _isGnlPushGot;

    public NextGenPushSettingsListView(Context context) {
        super(context);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The builder calls back here to inflate the layout into this view and to make the adapter
        // and the vertical layout manager.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                View contentView = LayoutInflater.from(getContext()).inflate(R.layout.push_settings_list_view, NextGenPushSettingsListView.this, true);
                // The general switch is part of this layout. It gets the theme's opposite color, a
                // track in that color at alpha 96 of 255, a 20sp label, and this view as its extra
                // listener.
                _gnlPushSettingItemView = (NextGenPushSettingsItemView) findViewById(R.id.gnl_push_settings_view);
                _gnlPushSettingItemView.getTitleLabel().setTextColor(NextGenApplication.getInstance().getKioskTheme().getPrimaryOppositeColor());
                int color = NextGenApplication.getInstance().getKioskTheme().getPrimaryOppositeColor();
                int colorAlpha = ColorUtils.setAlphaComponent(color, 96);
                _gnlPushSettingItemView.setTitlePushSwitchColor(color, colorAlpha);
                _gnlPushSettingItemView.getTitleLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                _gnlPushSettingItemView.setCustomOnCheckedChangeListener(NextGenPushSettingsListView.this);

                return contentView;

            }

            @Override
            public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                        // The no-content row added on error (type 4) has a view of its own.
                        if (viewType == 4) {
                            return new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_centered, viewGroup, false));
                        }
                        // Every other type, including the title rows (type 2), gets a
                        // push-settings row view.
                        return new StoreKitGenericAdapter.GenericViewHolder<NextGenPushSettingsItemView>(new NextGenPushSettingsItemView(getContext()));
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            }

        });

        _tmpDataset = _builder.getTmpDataset();

        _dataset = _builder.getDataset();

        _subscribedTitles = new HashSet<>();
        _allTitles = new ArrayList<>();

        // Controllers for the title list and for subscriptions; updateModel uses both, so it must
        // come after inflation.
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitlesController();
        _pushSettingsController = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitleItemController(getContext());
    }

    @Override
    public void updateModel(Object item) {

        // The item is ignored. The three requests may answer in any order, and the flags handle
        // that.
        _pushSettingsController.getSubscribedTitles(this);
        _pushSettingsController.isSubscribeToNotif(this);
        _controller.getAllTitles(this);
    }

    @Override
    public void onAllTitlesGot(List<Title> allTitles, int flags, ConnectionError error) {
        // On failure the rows already shown stay, and a no-content row is added only when the list
        // is empty. The flag is still set so the other data can complete.
        if (error != null && !ConnectionError.isSuccess(error)) {
            if (_dataset.size() == 0) {
                _dataset.add(new StoreKitItem(null, new NoContentDTO(error), StoreKitItem.NO_CONTENT_TYPE));
            }
        } else {
            // On success the rows are built at once from whatever subscribed set and push state
            // exist so far, then rebuilt by notifyIfAllDataGot once the rest is in.
            _dataset.clear();
            _allTitles = allTitles;
            for (Title title : allTitles) {
                _dataset.add(new StoreKitItem(title.getId(),
                        new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(), _subscribedTitles.contains(title.getId()), _isPushEnabled),
                        2));
            }

        }
        _isAllTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onSubscribedTitleGot(Set<String> subscribedTitles) {
        _subscribedTitles.clear();
        if (subscribedTitles != null) {
            // A copy: the caller's set is the stored one, which must not be changed.
            _subscribedTitles = new HashSet<>(subscribedTitles);
        }
        _isSubscribedTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onIsSubscribedGot(boolean isSubscribed) {
        // The general row shares _isPushEnabled with the title rows. Its data has a null id and is
        // always enabled, so toggling it passes null to its own controller calls before
        // onCheckedChanged here runs.
        _isPushEnabled = isSubscribed;
        _gnlPushSettingItemView.updateModel(new NextGenPushSettingsItemView.PushSettingsTitleData(null, getResources().getString(R.string.push_settings_general_label), isSubscribed, true));

        _isGnlPushGot = true;
        notifyIfAllDataGot();
    }

    private void notifyIfAllDataGot() {
        if (_isGnlPushGot && _isSubscribedTitlesGot && _isAllTitlesGot) {

            // With no titles the existing rows are kept. For example, a failed title load leaves
            // the no-content row and an empty _allTitles, so that row stays.
            if (!_allTitles.isEmpty()) {
                _dataset.clear();
            }

            for (Title title : _allTitles) {
                _dataset.add(new StoreKitItem(title.getId(),
                        new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(), _subscribedTitles.contains(title.getId()), _isPushEnabled),
                        2));
            }

            _builder.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the row data changes here: each title row takes the general switch's state as its
        // enabled flag, switching off also clears its subscribed flag, and the rows are then
        // redrawn from that data.
        _isPushEnabled = isChecked;
        for (StoreKitItem item : _dataset) {
            // Rows without title data, such as the no-content row added on error, are skipped.
            if (!(item.getData() instanceof NextGenPushSettingsItemView.PushSettingsTitleData)) continue;
            NextGenPushSettingsItemView.PushSettingsTitleData data = (NextGenPushSettingsItemView.PushSettingsTitleData) item.getData();
            data.setIsEnabled(isChecked);
            if (!isChecked) data.setIsSubscribed(false);
        }
        _builder.getAdapter().notifyDataSetChanged();
    }
}
