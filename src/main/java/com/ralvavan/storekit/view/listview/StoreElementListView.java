/*
 * Shows one store element as a titled header above a horizontally scrolling list of cells. buildUI
 * inflates the header list view and creates the presenter, so it must run before updateModel,
 * which reads both. updateModel gives the element to the presenter and then either asks it to load
 * items by reference or reports an empty result at once; both paths end in
 * onStoreElementListLoaded, which pushes a StoreKitGenericListHeaderModel into the header list
 * view. Header taps with a see-all button open the detail screen and send event type 1, and cell
 * taps send event type 6.
 */
package com.ralvavan.storekit.view.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.cellview.BaseCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * List-type store element view; the presenter calls back into it through
 * OnStoreElementListLoadedListener.
 */
public class StoreElementListView extends AbsStoreElementView<StoreElementListInterface>
        implements StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {

    //region members
    protected StoreElementListHeaderView _listView;
    protected StoreKitListHeaderBuilder _listViewBuilder;

    protected StoreElementListPresenter _storeElementListPresenter;
    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;

    /**
     * Label shown for the element: its own label, or the title from the loader when that is empty.
     */
    protected String _seLabel;
    //endregion

    public StoreElementListView(Context context) {
        super(context);
    }

    public StoreElementListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // The inflated view is added to this view only here, since inflation does not attach it.
        _listView = getNewStoreElementListHeaderView();
        _listViewBuilder = _listView.getBuilder();
        // This view handles header taps; onClick ignores them unless the element has a see-all
        // button.
        _listView.getHeaderView().setOnClickListener(this);
        addView(_listView);


        _storeElementListPresenter = getNewPresenter();

        // Cell DTOs get wrap-content width and match-parent height, which suits a horizontal row.
        _storeElementListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        _storeElementListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Factory hook, so a subclass can supply a different presenter.
     */
    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    protected StoreElementListHeaderView getNewStoreElementListHeaderView() {
        // The cast requires the root of R.layout.sk_se_list to be a StoreElementListHeaderView.
        return (StoreElementListHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_list, this, false);
    }

    @Override
    public void updateModel(StoreElementListInterface data) {
        _storeElementListPresenter.setCurrentStoreElement(data);
        // Stops any load still running for the element this view showed before.
        _storeElementListPresenter.stopLoading();

        super.updateModel(data);

        _analyticsLabel = data.getLabel();

        // Runs after the superclass update, which the header init's reads of _storeElement come
        // after.
        _listView.init(_storeElement.getLabel(), _storeElement.hasSeeAllButton());

        // A non-empty reference means items must be loaded; the presenter calls back into this
        // view when done.
        if (!TextUtils.isEmpty(data.getReference())) {
            _storeElementListPresenter.loadItemList(data, _listView.getBuilder().getDataset(), this);
        } else {
            // Without a reference there is nothing to load, so the callback runs at once with an
            // empty list and no error.
            onStoreElementListLoaded(data, _storeElement.getLabel(), new ArrayList<StoreKitCellViewDTO>(), ConnectionError.NO_ERROR);
        }

        // Each update builds a new listener bound to the new element, so it must come before it is
        // handed to the list view.
        buildItemListener(data);

        _listView.setOnSKCellViewClickListener(_onSKCellViewClickListener);
    }

    @Override
    public void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, @NonNull List<StoreKitCellViewDTO> itemList, @NonNull ConnectionError error) {

        StoreKitGenericListHeaderModel dto = new StoreKitGenericListHeaderModel(_storeElement.getId(), _storeElement.getLabel(), _storeElement.hasSeeAllButton(), itemList, error);
        _listView.updateModel(dto);
        // For example, an empty element label and a loaded title "News" give "News".
        _seLabel = TextUtils.isEmpty(_storeElement.getLabel()) ? title : _storeElement.getLabel();
        updateBackgroundColor();
    }

    @Override
    public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio, @NonNull ConnectionError error) {
        // Only failures change the view here; a successful container load leaves the list as it
        // is.
        if (!ConnectionError.isSuccess(error)) {
            // A null dataset goes with the error, since no items were loaded.
            StoreKitGenericListHeaderModel dto = new StoreKitGenericListHeaderModel(_storeElement.getId(), _storeElement.getLabel(), _storeElement.hasSeeAllButton(), null, error);
            _listView.updateModel(dto);
            updateBackgroundColor();
        }
    }

    @Override
    public void updateBackgroundColor() {
        // Grey shows when the builder is null, as in edit mode, or when the no-content view is
        // showing.
        if (_listView.getBuilder() == null || _listView.getBuilder().isNoContentVisible()) {
            setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        } else {
            super.updateBackgroundColor();
        }
    }

    @Override
    public void resizeStoreElement(int targetHeight) {
        // measure the header if it has not been laid out yet
        View headerView = _listView.getHeaderView();
        // A measured height of 0 means the header has not been laid out, so it is measured without
        // limits first.
        if (headerView.getMeasuredHeight() == 0) {
            int measureSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            headerView.measure(measureSize, measureSize);
        }
        // The result adds the header height, the cell text height, two grid interspaces and two
        // card elevations; for example 300 + 48 + 40 + 2×8 + 2×2 gives 408.
        targetHeight += headerView.getMeasuredHeight();

        targetHeight += BaseCellView.getTextViewTotalHeight(getContext());
        targetHeight += 2 * getContext().getResources().getDimensionPixelOffset(R.dimen.storekit_detailview_category_grid_interspace);
        targetHeight += 2 * getContext().getResources().getDimensionPixelOffset(R.dimen.cellview_cardElevation);

        super.resizeStoreElement(targetHeight);
    }

    @Override
    public void onClick(View v) {
        if (_storeElement.hasSeeAllButton()) {
            startDetailActivity();
            trackOnSeeAllEvent(_storeElement);
        }
    }

    public void trackOnSeeAllEvent(@NonNull final StoreElementListInterface storeElementList) {
        // The tracking label arrives through a callback, so the event is sent only once the label
        // is retrieved.
        getLabel(storeElementList, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(final String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                // Type 1 marks a see-all tap; the retrieved label becomes the event reference.
                ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent().setElementRef(storeElementList).setReference(label).setStoreModelRef(storeElementList.getStoreModel()).setType(1);
                storeTrackingInterface.onTrackEvent(events);
            }
        });
    }

    @Override
    public int getType() {
        return StoreElementRender.List.getTypeCode();
    }

    @Override
    public void animateItemInRecyclerView(int targetRecyclerViewHeight, int firstItemVisiblePosition, int itemWidthWithSpacing) {
    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }

    /**
     * Builds the cell click listener that tracks the selected item.
     *
     * @param storeElementList the store element the items belong to
     */
    public void buildItemListener(@NonNull final StoreElementListInterface storeElementList) {
        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(View view, final StoreKitCellViewDTO dto) {
                getLabel(storeElementList, new AnalyticsLabelService.ILabelRetriever() {
                    @Override
                    public void onLabelRetrieved(final String label) {
                        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                        // The item name is the parent title, an underscore, then the title, as in
                        // "Sports_Daily"; with an empty parent title it is just "Daily".
                        String itemName = (TextUtils.isEmpty(dto.getParentTitle()) ? "" : dto.getParentTitle() + "_") + dto.getTitle();
                        // Type 6 marks a cell tap.
                        ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent().setItemName(itemName).setReference(label).setElementRef(storeElementList).setStoreModelRef(storeElementList.getStoreModel()).setType(6);
                        storeTrackingInterface.onTrackEvent(events);
                    }
                });
            }
        };
    }
}
