/*
 * Shows a title's detail screen: an optional header highlight built from the title's header
 * images, followed by a grid of its issues. updateModel takes a title id, clears the previous
 * state and asks the controller to load the title and its issues. The two callbacks arrive
 * separately, and each rebuilds the list through DetailViewUtils.updateList from the latest issue
 * items and the latest highlight. Issue DTOs are built on an AsyncTask background thread and
 * applied on the main thread, which also hides the progress bar. The view gives
 * StoreKitListBuilder its layout, adapter and grid layout manager through
 * StoreKitListBuilderInterface.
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
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitTitleGenericDetailControllerInterface;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.data.highlightDTO.HighlightViewDTO;
import com.ralvavan.storekit.listener.StoreKitTitleGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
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
 * Detail view of a title: an optional header highlight followed by a grid of
 * the title's issues.
 */
public class StoreKitTitleDetailView extends FrameLayout implements
        StoreKitGenericItemInterface<String>, StoreKitListBuilderInterface<StoreKitItem> {

    /**
     * Header row built from the title's header images; it is null when the title has none or has
     * not loaded yet.
     */
    protected StoreKitItem _highlightItem;
    protected String _titleId;
    protected Context _context;
    protected Title _title;
    /**
     * Latest issue items, kept so that a later titleLoaded can redraw them next to the new
     * highlight; each update replaces the list rather than changing it.
     */
    private List<StoreKitItem> _issueItems = new ArrayList<StoreKitItem>();

    protected StoreKitListBuilder<StoreKitItem> _listBuilder;
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    protected StoreKitTitleGenericDetailControllerInterface _controller;

    public StoreKitTitleDetailView(Context context) {
        this(context, null);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitTitleDetailView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    protected void buildUI() {
        _context = getContext();
        _listBuilder = StoreKitListBuilder.buildUI(this);
        // A single builder is reused for every issue conversion, including the per-title ratio set
        // in issuesLoaded.
        _dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());

        // The controller comes from the application's factory only when none is set yet.
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance()
                    .getStoreKitControllerFactory()
                    .getStoreKitTitleGenericDetailController();
        }
    }

    @Override
    public void updateModel(String data) {
        // A null or empty id returns at once and leaves the current title and list on screen.
        if (data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _titleId = data;
        // Clearing these before the load keeps the previous title's highlight and issues out of
        // the callbacks for the new id.
        _highlightItem = null;
        _title = null;
        _issueItems = new ArrayList<StoreKitItem>();
        // The progress bar stays on until issuesLoaded finishes, or until the title load fails
        // while no title is set.
        StoreKitViewUtil.setProgressBar(this, true);
        _listBuilder.resetNoContent();
        _controller.loadTitleAndIssues(_titleId,
                new StoreKitTitleGenericDetailControllerListener() {

                    @Override
                    public void titleLoaded(Title title, ConnectionError error) {
                        // Check if success
                        if (ConnectionError.isSuccess(error) && title != null) {
                            // The list update keeps any issues already loaded. Later issue
                            // results replace them when issuesLoaded finishes.
                            _title = title;
                            // An empty or null list of header image ids means no highlight, and
                            // _highlightItem stays null.
                            List<String> headerImagesIds = _title.getHeaderImages();
                            // Check if title has header images
                            if (CollectionUtils.isNotEmpty(headerImagesIds)) {
                                // Init the highlight DTO
                                HighlightViewDTO dto = new HighlightViewDTO(
                                        title.getId());
                                dto.setTitle(title.getName());
                                dto.setDescription(title.getDescription());
                                dto.setBackImageIdsList(headerImagesIds);

                                HashMap<String, Object> metadata = title.getMetaDatas();
                                // Check if metadata exists
                                if (metadata != null) {
                                    // Get the heights and set the highlight height
                                    dto.setHeight(Pixels.convertDipsToPixels(StoreKitViewUtil.parseHeights(_context, metadata)));
                                }

                                // The highlight item takes the title id as its id and
                                // HIGHLIGHT_TYPE as its type, which buildAdapter maps to
                                // sk_highlight_title.
                                _highlightItem = new StoreKitItem(dto.getId(), dto, StoreKitItem.HIGHLIGHT_TYPE);
                            }

                            // Update the title
                            ActionBar actionbar = ((AppCompatActivity) getContext())
                                    .getSupportActionBar();
                            if (actionbar != null) {
                                actionbar.setTitle(title.getName());
                            }

                            // Passes a copy, so the stored _issueItems list is not changed by the
                            // update.
                            DetailViewUtils.updateList(_listBuilder,
                                    new ArrayList<StoreKitItem>(_issueItems),
                                    _highlightItem);
                        } else if (_title == null) {
                            // Title load failed
                            StoreKitViewUtil.setProgressBar(
                                    StoreKitTitleDetailView.this, false);
                            _listBuilder.updateNoContentView(error);
                        }
                    }

                    @Override
                    public void issuesLoaded(final List<IssueKiosk> issues,
                            final Title title, final ConnectionError error) {
                        // Convert data model to DTOs sets
                        AsyncTask<Void, Void, List<StoreKitItem>> task = new AsyncTask<Void, Void, List<StoreKitItem>>() {
                            @Override
                            protected List<StoreKitItem> doInBackground(
                                    Void... params) {
                                final List<StoreKitItem> list = new ArrayList<StoreKitItem>();
                                // Build the DTO
                                if (title != null) {
                                    // The ratio from the title's metadata is set on the shared
                                    // builder before any issue DTO is built; with a null title,
                                    // the ratio from earlier builds is kept.
                                    _dtoBuilder.setRatio(StoreKitViewUtil.getRatioDimensions(title.getMetaDatas()));
                                }
                                // Null issues give an empty list, which still hides the progress
                                // bar and updates the list.
                                if (issues != null) {
                                    for (Issue issue : issues) {
                                        // An element that is already an IssueKiosk is used as it
                                        // is, and any other Issue is wrapped; the items keep the
                                        // order of the issues list.
                                        final IssueCellViewDTO dto = _dtoBuilder.buildIssueDTO(issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue));
                                        list.add(new StoreKitItem(dto.getId(),
                                                dto, dto.getType()));
                                    }
                                }
                                return list;
                            }

                            @Override
                            protected void onPostExecute(
                                    final List<StoreKitItem> list) {
                                StoreKitViewUtil.setProgressBar(
                                        StoreKitTitleDetailView.this, false);
                                // A copy, since updateList adds the header to the list it gets.
                                _issueItems = new ArrayList<StoreKitItem>(list);
                                // This call also carries the issues error, along with the current
                                // highlight, which is still null if the title has not loaded yet.
                                DetailViewUtils.updateList(_listBuilder, list,
                                        _highlightItem, error);
                            }
                        };
                        task.execute();
                    }
                });
    }

    @Override
    public View inflateLayout() {
        // With attachToRoot set to true, the layout is added to this view, and the returned View
        // is this view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_generic_vertical_list, this, true);
    }

    @Override
    public StoreKitGenericAdapter buildAdapter(List<StoreKitItem> dataset) {
        return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {

                // A view type not handled below leaves the holder null.
                StoreKitGenericAdapter.GenericViewHolder vh = null;
                switch (viewType) {
                    // IssueCellViewDTO
                    case StoreKitItem.ITEM_ISSUE_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>((IssueCellView) LayoutInflater
                                                                                    .from(StoreKitTitleDetailView.this.getContext())
                                                                                    .inflate(R.layout.sk_cellview_issue, viewGroup, false));
                        break;
                    // Highlights
                    case StoreKitItem.HIGHLIGHT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>((StoreKitHighlightGenericView) LayoutInflater
                                                                                    .from(StoreKitTitleDetailView.this.getContext())
                                                                                    .inflate(R.layout.sk_highlight_title, viewGroup, false));
                        break;

                    // No content
                    case StoreKitItem.NO_CONTENT_TYPE:
                        vh = new StoreKitGenericAdapter.GenericViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(StoreKitTitleDetailView.this.getContext()).inflate(R.layout.sk_no_content_item, viewGroup, false));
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
        // The column count comes from the storekit_detailview_category_grid_span integer resource.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Defaults to the full row. Example: with a span count of 3, three items of view
                // type 52 share a row, while an item of any other type fills all 3 columns.
                int span = layoutManager.getSpanCount();
                // Issue cells take a single column, other items the full row
                if (52 == _listBuilder.getAdapter()
                        .getItemViewType(position)) {
                    span = 1;
                }
                return span;
            }
        });
        return layoutManager;
    }
}
