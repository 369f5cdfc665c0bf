/*
 * Shows search results as a grid of issue cells. Every constructor ends in buildUI, which gives
 * StoreKitListBuilder three callbacks: one inflates the list layout, one builds the adapter and
 * one builds the grid layout manager. buildUI then keeps the builder's datasets and RecyclerView
 * in fields. setDataset turns IssueKiosk objects into cell DTOs wrapped in GlobalSearchItem
 * entries, or into a single no-content item when there are no issues, and hands the list to the
 * builder. A click on an issue cell sends a search tracking event that carries the clicked issue.
 */
package com.ralvavan.dp.kiosksearch.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kiosksearch.view.item.GlobalSearchItem;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * View to display the result of search
 */
public class SearchIssuesListView extends FrameLayout implements StoreKitGenericItemInterface<Object> {

    private StoreKitApplication _application;

    /**
     * Holds the datasets, adapter and RecyclerView. It is assigned when
     * StoreKitListBuilder.buildUI returns, and the span lookup reads it again each time the grid
     * lays out.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * TmpDataset
     */
    protected List<StoreKitItem> _tmpDataset;

    /**
     * Dataset
     */
    protected List<StoreKitItem> _dataset;

    /**
     * RecyclerView
     */
    protected RecyclerView _recyclerView;

    /**
     * Both shorter constructors fall through to the three-argument one, passing null attributes
     * and a zero default style, so every instance runs buildUI once.
     */
    public SearchIssuesListView(Context context) {
        this(context, null);
    }

    public SearchIssuesListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchIssuesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Build the ui
     */
    protected void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilderInterface<StoreKitItem>() {
            @Override
            public View inflateLayout() {
                // With attachToRoot set to true, the generic list layout is added as a child of
                // this FrameLayout, and the inflater returns this view as the root.
                return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_list, SearchIssuesListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                // The factory picks a holder from the view type alone. Type 4 gets the centered
                // no-content view, and every other type gets a new issue cell view, including type
                // 2 used by setDataset.
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int i) {
                        StoreKitGenericAdapter.GenericViewHolder view;
                        // view type 4 is the "no content" item
                        if (i == 4) {
                            BaseListNoContentItemView viewTmp = (BaseListNoContentItemView) LayoutInflater.from(
                                    getContext()).inflate(R.layout.sk_no_content_centered, viewGroup, false);
                            view = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(viewTmp);
                        } else {
                            view = new StoreKitGenericAdapter.GenericViewHolder<>(createIssueCellView(
                                    viewGroup, i));
                        }

                        return view;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // The column count comes from an integer resource, so it can change with resource
                // qualifiers without code changes.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                        getResources().getInteger(R.integer.global_issue_grid_span));
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // the "no content" item spans the whole row
                        return _builder.getAdapter().getItemViewType(position) == StoreKitItem.NO_CONTENT_TYPE ?
                                layoutManager.getSpanCount() : 1;
                    }
                });

                return layoutManager;
            }
        });

        // These references are taken after buildUI returns. Subclasses and setDataset use them
        // without asking the builder again.
        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();
        _recyclerView = _builder.getRecyclerView();

        // setPadding takes raw pixels, so this is 15 pixels on every screen density, not 15 dp.
        int padding = 15;
        _recyclerView.setPadding(padding, padding, padding, padding);
    }

    public StoreKitCellView createIssueCellView(ViewGroup viewGroup, int i) {
        // The root of the cell layout must be an IssueCellView, or this cast throws
        // ClassCastException.
        StoreKitCellView cellView = (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, viewGroup, false);
        cellView.setOnSKCellViewClickListener(new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(View view, StoreKitCellViewDTO dto) {
                // Only issue DTOs are tracked. A click that delivers any other DTO type does
                // nothing here.
                if (dto instanceof IssueCellViewDTO) {
                    trackItemClickEvent(((IssueCellViewDTO) dto).getIssueKiosk());
                }
            }
        });
        return cellView;
    }

    public void trackItemClickEvent(IssueKiosk issueKiosk) {
        // The tracking controller is looked up from the application singleton on every click, not
        // cached.
        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory()
                .getSKTrackingController();

        // The search event is built by chaining: the clicked issue is attached as its reference
        // and the numeric type is set, then the event is sent.
        ISKTracking.StoreEvent events = storeTrackingInterface.createSearchEvent().setIssueRef(issueKiosk).setType(
                21);

        storeTrackingInterface.onTrackEvent(events);
    }

    @Override
    public void updateModel(Object o) {

    }

    /**
     * Sets the displayed issues and handles the display when no issues are available
     *
     * @param issueList The list of issue
     * @param error     The error
     * @param chunkNb   The type
     */
    public void setDataset(List<IssueKiosk> issueList, ConnectionError error, int chunkNb) {
        // We handle the case where no issue are available even if the model should be checked
        NoContentDTO IssuesNoContentDTO = new NoContentDTO(error);

        // A null list and an empty list end up the same way: the grid shows one no-content item
        // built from the given error.
        if (issueList != null) {
            List<StoreKitItem> issueItemList = new ArrayList<>();

            StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext());
            for (IssueKiosk issueKiosk : issueList) {
                StoreKitCellViewDTO dto = builder.buildIssueDTO(issueKiosk);
                // Each issue becomes an item keyed by its DTO id with view type 2. Because 2 is
                // not 4, the adapter factory gives it an issue cell view.
                issueItemList.add(new GlobalSearchItem(dto.getId(), dto, 2));
            }

            // For example, if a search returns zero issues, the loop adds nothing, and this single
            // no-content item shows the error message instead of an empty grid.
            if (issueItemList.isEmpty()) {
                issueItemList.add(new StoreKitItem(null, IssuesNoContentDTO, StoreKitItem.NO_CONTENT_TYPE));
            }
            // The builder receives the freshly built list. Items are never added to the current
            // dataset in place.
            _builder.updateItems(issueItemList);
        } else {
            List<StoreKitItem> issueItemList = new ArrayList<>();
            issueItemList.add(new StoreKitItem(null, IssuesNoContentDTO, StoreKitItem.NO_CONTENT_TYPE));
            _builder.updateItems(issueItemList);
        }
    }

    public StoreKitListBuilder<StoreKitItem> getBuilder() {
        return _builder;
    }

}
