/*
 * Shows a store element as a grid with a clickable header, sized as a full-width, wrap-content row
 * of a RecyclerView. buildUI inflates the grid and creates the presenter. updateModel then loads
 * data in one of two ways. For auto-fill elements it first loads a container, whose ratio sets the
 * column count and the number of items to request. Otherwise it loads the item list directly. The
 * loaded items update the grid's span count, model and background. Cell clicks and see-all clicks
 * send tracking events, and the see-all click also opens a new activity.
 */
package com.ralvavan.storekit.view.gridview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.ralvavan.storekit.tracking.ISKTracking;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;
import com.ralvavan.storekit.view.AbsStoreElementView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.StoreElementGridHeaderView;
import com.ralvavan.storekit.view.listview.StoreElementListPresenter;
import com.ralvavan.storekit.view.listview.StoreKitGenericListHeaderModel;

import java.util.List;

/**
 * Receives the presenter's load callbacks and header clicks itself. buildUI must have run before
 * updateModel, since updateModel uses _gridView and the presenter.
 */
public class StoreElementGridView extends AbsStoreElementView<StoreElementGridInterface> implements StoreElementListPresenter.OnStoreElementListLoadedListener<StoreKitCellViewDTO>, View.OnClickListener {

    protected StoreElementGridHeaderView _gridView;
    protected StoreElementListPresenter _storeElementListPresenter;

    protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;
    /**
     * Stays 0 until a container loads successfully, and updateStoreElementViewSize leaves the span
     * count alone while it is 0.
     */
    protected float _ratio = 0.0f;
    /**
     * Holds the element's label, or the title delivered with the item list when that label is
     * empty.
     */
    protected String _seLabel;

    public StoreElementGridView(Context context) {
        super(context);
    }

    public StoreElementGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StoreElementGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        // Inflated without attaching so the layout's own params are kept, then added explicitly on
        // the next lines.
        _gridView = (StoreElementGridHeaderView) LayoutInflater.from(getContext()).inflate(R.layout.sk_se_grid, this, false);
        _gridView.getHeaderView().setOnClickListener(this);
        addView(_gridView);
        // The presenter is built through the overridable factory, and each DTO it builds is sized
        // to fill the width and wrap its height.
        _storeElementListPresenter = getNewPresenter();
        _storeElementListPresenter.getDTOBuilder().setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        _storeElementListPresenter.getDTOBuilder().setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Sets RecyclerView params so this view can sit as a full-width, wrap-content row of a
        // RecyclerView.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Subclasses can override this to supply a different presenter.
     */
    protected StoreElementListPresenter getNewPresenter() {
        return new StoreElementListPresenter(getContext());
    }

    @Override
    public void updateModel(final StoreElementGridInterface data) {
        // Points the presenter at the new element and stops any load still running before new
        // requests are issued.
        _storeElementListPresenter.setCurrentStoreElement(data);
        _storeElementListPresenter.stopLoading();
        super.updateModel(data);
        _analyticsLabel = data.getLabel();
        // Reads _storeElement, which super.updateModel sets, so the super call must come first.
        _gridView.init(_storeElement.getLabel(), _storeElement.hasSeeAllButton());
        // Auto-fill asks for the container first, and onStoreElementContainerLoaded then requests
        // the items. Otherwise the minimum number of elements is loaded straight into the grid's
        // dataset.
        if (_storeElement.isAutoFill()) {
            _storeElementListPresenter.loadContainer(data, this);
        } else {
            _storeElementListPresenter.loadItemList(data, data.getMinNumberOfElements(), _gridView.getBuilder().getDataset(), this);
        }

        // The cell listener is rebuilt for every model so that tracking refers to the current
        // element.
        buildItemListener(data);
        _gridView.setOnSKCellViewClickListener(_onSKCellViewClickListener);


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int gridHeight = _gridView.getMeasuredHeight();

        // If this view measured to zero height while the grid has content, it is measured again
        // with an exact height equal to the grid height plus its vertical margins. For example,
        // grid 300 with margins 8 and 8 gives exactly 316.
        if (getMeasuredHeight() == 0 && gridHeight > 0) {
            int margin = ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).bottomMargin +
                    ((FrameLayout.LayoutParams) _gridView.getLayoutParams()).topMargin;
            measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(gridHeight + margin, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void onStoreElementContainerLoaded(StoreElementInterface loadedFrom, Object container, float ratio, @NonNull ConnectionError error) {
        // On failure the grid shows the error with a null item list, and no items are requested.
        if (!ConnectionError.isSuccess(error)) {
            _gridView.updateModel(new StoreKitGenericListHeaderModel(_storeElement.getId(),
                    _storeElement.getLabel(), _storeElement.hasSeeAllButton(), null, error));
            updateBackgroundColor();

        } else {
            // The ratio is stored first because the sizing and column calculations below read it.
            _ratio = ratio;

            updateStoreElementViewSize();
            int nbColumn = getNbColumns();
            // The item count is rounded up to fill whole rows; see getNbIssuesToRequest.
            int nbIssuesToRequest = getNbIssuesToRequest(nbColumn);
            _storeElementListPresenter.loadItemList(loadedFrom, nbIssuesToRequest, _gridView.getBuilder().getDataset(), this);
        }
    }

    @Override
    public void onStoreElementListLoaded(StoreElementInterface loadedFrom, String title, @NonNull List<StoreKitCellViewDTO> itemList, @NonNull ConnectionError error) {

        // Recomputing the columns also resets the recycler's side padding before the new items are
        // shown.
        int nbColumn = getNbColumns();
        _gridView.updateSpanCount(nbColumn);
        _gridView.updateModel(new StoreKitGenericListHeaderModel(_storeElement.getId(), _storeElement.getLabel(), _storeElement.hasSeeAllButton(), itemList, error));
        // Prefers the element's own label and falls back to the title returned by the load.
        _seLabel = !TextUtils.isEmpty(_storeElement.getLabel()) ? _storeElement.getLabel() : title;
        updateBackgroundColor();
    }

    @Override
    public void updateBackgroundColor() {
        // Uses the element's background only when a builder exists and its no-content state is
        // hidden; otherwise it uses a fixed grey.
        if (_gridView.getBuilder() != null && !_gridView.getBuilder().isNoContentVisible()) {
            super.updateBackgroundColor();
        } else {
            setBackgroundColor(getResources().getColor(R.color.grey_fafafa));
        }
    }

    @Override
    public void updateStoreElementViewSize() {
        // The span is updated only when the content has no fixed height and a ratio is known.
        if (_storeElement.getContent().getHeight() == 0 && _ratio > 0) {
            int nbCol = StoreElementGridView.this.getNbColumns();
            _gridView.updateSpanCount(nbCol);
        }
    }

    /**
     * For auto-fill elements, rounds the minimum up to a whole number of rows. With a minimum of 7
     * and 3 columns, 7 % 3 = 1, so 2 are added and 9 are requested. If the element is not
     * auto-fill or there are no columns, the minimum is returned as is.
     */
    protected int getNbIssuesToRequest(int nbColumn) {
        int nbIssuesToAdd = 0;
        int minNbOfElements = _storeElement.getMinNumberOfElements();
        if (_storeElement.isAutoFill() && nbColumn > 0) {
            if (minNbOfElements % nbColumn == 0) {
                nbIssuesToAdd = 0;
            } else {
                nbIssuesToAdd = nbColumn - (minNbOfElements % nbColumn);

            }

        }

        return minNbOfElements + nbIssuesToAdd;
    }

    /**
     * Get the number of column for a grid
     *
     * @return the number of column
     */
    protected int getNbColumns() {
        int screenWidth = StoreKitViewUtil.getPercentScreen(getContext(), 10, 100, 0);
        Point itemSize = StoreKitViewUtil.getGridItemSizeFromHeight(getContext(), _storeElement.getHeight(), screenWidth, _ratio);
        // This is integer division, so the floor changes nothing. With width 1000 and item width
        // 300 it gives 3 columns.
        int nbCol = (int) Math.floor(screenWidth / itemSize.x);
        // An item wider than the available width still yields one column.
        if (nbCol == 0) {
            nbCol = 1;
        }
        // The leftover width is split as recycler padding with the extra pixel on the right. A
        // remainder of 100 gives 50 and 50, and 101 gives 50 and 51.
        int extraPadding = screenWidth % nbCol;
        int p1 = extraPadding / 2;
        int p2 = extraPadding - p1;

        _gridView.getBuilder().getRecyclerView().setPadding(p1, 0, p2, 0);

        return nbCol;
    }

    /**
     * This function set a custom callBack to intercept the item click, it can be used to manage specific case
     */
    public void buildItemListener(@NonNull final StoreElementGridInterface storeElementGrid) {
        _onSKCellViewClickListener = new StoreKitCellView.OnSKCellViewClickListener<StoreKitCellViewDTO>() {
            @Override
            public void onClick(View view, final StoreKitCellViewDTO dto) {

                // Tracking is sent only from the label callback, using the label as the event
                // reference.
                getLabel(storeElementGrid, new AnalyticsLabelService.ILabelRetriever() {
                    @Override
                    public void onLabelRetrieved(String label) {
                        ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                        // Builds the name as "parent_title" or, when the parent title is empty,
                        // just the title.
                        String itemName = (TextUtils.isEmpty(dto.getParentTitle()) ? "" : dto.getParentTitle() + "_") + dto.getTitle();
                        ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                                .setItemName(itemName)
                                .setReference(label)
                                .setElementRef(storeElementGrid)
                                .setStoreModelRef(storeElementGrid.getStoreModel())
                                .setType(7);
                        storeTrackingInterface.onTrackEvent(events);
                    }
                });
            }
        };
    }

    @Override
    public int getType() {
        return StoreElementRender.List.getTypeCode();
    }

    @Override
    public void onClick(View v) {
        // Header clicks do nothing unless the element has a see-all button. Otherwise they track
        // the click and open the see-all screen with the element's reference and class as extras.
        if (_storeElement.hasSeeAllButton()) {
            trackOnSeeAllEvent(_storeElement);
            Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getSeeAllActivityIntent(getContext());
            detailIntent.putExtra("EXTRA_ITEM_ID", _storeElement.getReference());
            detailIntent.putExtra("EXTRA_ITEM_CLASS", getStoreElementClassType());
            ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // The fade transition is requested on the activity just before this launch.
            getContext().startActivity(detailIntent);
        }
    }

    public void trackOnSeeAllEvent(@NonNull final StoreElementGridInterface storeElementGrid) {

        getLabel(storeElementGrid, new AnalyticsLabelService.ILabelRetriever() {
            @Override
            public void onLabelRetrieved(String label) {
                ISKTracking storeTrackingInterface = StoreKitApplication.getInstance().getStoreKitControllerFactory().getSKTrackingController();
                ISKTracking.StoreEvent events = storeTrackingInterface.createSEContainerEvent()
                        .setReference(label)
                        .setElementRef(storeElementGrid)
                        .setStoreModelRef(storeElementGrid.getStoreModel())
                        .setType(2);
                storeTrackingInterface.onTrackEvent(events);
            }
        });

    }

    @Override
    public void animateItemInRecyclerView(int recyclerViewHeight, int dx, int dy) {

    }

    @Override
    public boolean isElementHorizontallyScrollable() {
        // Reports this element as horizontally scrollable.
        return true;
    }
}
