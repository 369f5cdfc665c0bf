/*
 * Shows a category as a grid, loading it by id through a controller and filling a list builder
 * with an optional banner followed by cells for its sub-categories, titles and issues. updateModel
 * resets the per-category state and asks the controller to load. categoryLoaded builds the banner
 * from the category's header images and sets the action bar title. The three per-kind callbacks
 * each convert their objects to cell items on a background AsyncTask and pass them to
 * DetailViewUtils.updateList on the main thread. _highlightItem is shared between these steps so
 * that list updates put the banner at the top.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitCategoryDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.detailview.generic.StoreKitHighlightGenericView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * StoreKitDetailView for a category. A category can contain : <ul> <li>Other categories</li> <li>Titles</li>
 *         <li>Issues</li> </ul> This view is :
 *         <ul>
 *         <li>Grid listing of every items</li>
 *         <li>Banner if the category has header images</li>
 *         </ul>
 */
public class StoreKitCategoryDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitCategoryDetailControllerListener, StoreKitListBuilderInterface<StoreKitItem> {
    protected Context _context;

    protected StoreKitCategoryDetailControllerInterface _controller;

    /**
     * DTOBuilder used to build StoreKitItem content
     */
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    /**
     * Built with this view as its StoreKitListBuilderInterface, whose inflateLayout, buildAdapter
     * and buildLayoutManager are implemented below.
     */
    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    /**
     * Id of the category being shown, set by updateModel and passed to the controller by
     * requestItems.
     */
    protected String _categoryId;

    /************************************************************************************
     * Main display datas
     *************************************************************************************/
    protected int maxNumberForHorizontalListViewDisplay;

    /**
     * Read from shared preferences in buildUI, with defaults of 2 for the minimum and 10 for the
     * maximum.
     */
    protected int minNumberForHorizontalListViewDisplay;

    /**
     * Banner item, or null when the category has no header images. Set in categoryLoaded and read
     * each time an item list is posted.
     */
    protected StoreKitItem _highlightItem;

    /************************************************************************************
     * Business data
     *************************************************************************************/
    protected Category _category;

    public StoreKitCategoryDetailView(Context context) {
        this(context, null);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitCategoryDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        buildUI();
    }

    protected void buildUI() {
        _context = getContext();
        _listBuilder = StoreKitListBuilder.buildUI(this);
        _dtoBuilder = new StoreKitCellViewDTOBuilder(_context);

        if (_controller == null)
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoryDetailController();

        // Needs the context, so it runs in buildUI, which the constructors call.
        minNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "minNumberForHorizontalListViewDisplay", 2);
        maxNumberForHorizontalListViewDisplay = StoreKitSharedPreferences.getIntPref(getContext(), "maxNumberForHorizontalListViewDisplay", 10);
    }

    @Override
    public void updateModel(String data) {
        // A null or empty id is ignored, leaving the current content and request in place.
        if (data == null || TextUtils.isEmpty(data))
            return;

        _categoryId = data;
        // Clearing the banner and category stops the previous category's banner being prepended.
        // It also lets categoryLoaded's failure branch treat this as a first load.
        _highlightItem = null;
        _category = null;

        // The progress bar stays visible until a failed category load or the posting of an item
        // list hides it.
        StoreKitViewUtil.setProgressBar(this, true);
        _listBuilder.resetNoContent();
        requestItems();
    }

    protected void requestItems() {
        _controller.loadCategoryAndItems(_categoryId, this);
    }

    @Override
    public View inflateLayout() {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int type) {
                // Stays null for any view type not listed.
                StoreKitGenericAdapter.GenericViewHolder vh = null;
                switch (type) {
                    // generic cell view types
                    case StoreKitItem.ITEM_TITLE_TYPE:
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitCellView>((StoreKitCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_generic, parent, false));
                        break;
                    // issue cell
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<IssueCellView>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, parent, false));
                        break;
                    // banner
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightGenericView>((StoreKitHighlightGenericView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_category, parent, false));
                        break;

                    // no content item
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, parent, false));
                        break;
                    default:
                        break;
                }

                return vh;
            }
        });
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        // With a span count of 3, for example, cells sit three to a row, while the banner and
        // no-content rows take all 3 spans.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = layoutManager.getSpanCount();
                // Span size is read from the adapter's view type at that position, so it follows
                // the current dataset.
                switch (_listBuilder.getAdapter().getItemViewType(position)) {
                    // cells take one span, other items the full width
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                    case StoreKitItem.ITEM_TITLE_TYPE:
                    case StoreKitItem.ITEM_CATEGORY_TYPE:
                    case StoreKitItem.ITEM_STOREMODEL_TYPE:
                        span = 1;
                        break;
                    default:
                        break;
                }
                return span;
            }
        });
        return layoutManager;
    }

    @Override
    public void categoryLoaded(Category category, ConnectionError generalConnection) {
        // Only a successful load with a non-null category replaces _category and builds the
        // banner.
        if (ConnectionError.isSuccess(generalConnection) && category != null) {
            _category = category;
            List<String> headerImagesIds = category.getHeaderImagesIds();
            // Without header images _highlightItem keeps the null set in updateModel, so no banner
            // is shown.
            if (CollectionUtils.isNotEmpty(headerImagesIds)) {
                HighlightViewDTO dto = new HighlightViewDTO(category.getId());
                dto.setTitle(category.getName());
                dto.setDescription(category.getDescription());
                dto.setBackImageIdsList(headerImagesIds);
                HashMap<String, Object> metadata = category.getMetaDatas();
                if (metadata != null) {
                    // The height parsed from the metadata is in dips and is converted to pixels;
                    // without metadata the DTO keeps its default height.
                    dto.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(_context, metadata)));
                }
                _highlightItem = new StoreKitItem<HighlightViewDTO>(dto.getId(), dto, StoreKitItem.HIGHLIGHT_TYPE);
            }

            // The view's context must be an AppCompatActivity, or this cast throws
            // ClassCastException.
            ActionBar actionbar = ((AppCompatActivity) getContext()).getSupportActionBar();
            if (actionbar != null) {
                actionbar.setTitle(category.getName());
            }

            // Publishes the banner on its own at once, through an empty dataset. The progress bar
            // stays on because item lists are still expected.
            DetailViewUtils.updateList(_listBuilder, new ArrayList<StoreKitItem>(), _highlightItem);
        } else if (_category == null) {
            StoreKitViewUtil.setProgressBar(this, false);
            _listBuilder.updateNoContentView(generalConnection);
        }
    }

    @Override
    public void categoryIssuesLoaded(List<IssueKiosk> issues, Category parentCategory, ConnectionError generalConnection) {
        updateItemList(issues, parentCategory, generalConnection);
    }

    @Override
    public void categoryTitlesLoaded(List<Title> titles, Category parentCategory, ConnectionError generalConnection) {
        updateItemList(titles, parentCategory, generalConnection);
    }

    @Override
    public void categorySubCategoriesLoaded(List<Category> subCateogries, Category parentCategory, ConnectionError generalConnection) {
        updateItemList(subCateogries, parentCategory, generalConnection);
    }

    /**
     * Shared by the three item callbacks. Cell DTOs are built off the main thread and the list is
     * published in onPostExecute, which runs on the main thread.
     */
    private void updateItemList(final List<?> objectList, final Category category, final ConnectionError generalConnection) {
        AsyncTask<Void, Void, List<StoreKitItem>> t = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> list = new ArrayList<StoreKitItem>();
                if (category != null) {
                    // The parent category's metadata sets the cell ratio on the shared DTO builder
                    // before any of this batch's cells are built.
                    _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(category.getMetaDatas()));
                }

                if (objectList != null) {
                    for (Object c : objectList) {
                        // The DTO's own type becomes the item's view type, which picks the cell
                        // layout in buildAdapter and the span in buildLayoutManager.
                        StoreKitCellViewDTO dto = _dtoBuilder.builStoreKitCellViewDTO(c);
                        list.add(new StoreKitItem(dto.getId(), dto, dto.getType()));
                    }
                }

                return list;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> list) {
                StoreKitViewUtil.setProgressBar(StoreKitCategoryDetailView.this, false);
                // A non-empty list is shown with the banner prepended. An empty list on success,
                // or while the builder holds nothing but the banner, shows the no-content view, or
                // a no-content row under the banner if one exists. An empty list after a failure
                // while other items are shown changes nothing.
                DetailViewUtils.updateList(_listBuilder, list, _highlightItem, generalConnection);
            }
        };
        t.execute();
    }
}
