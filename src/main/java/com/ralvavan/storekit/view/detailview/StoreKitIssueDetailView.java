package com.ralvavan.storekit.view.detailview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreKitIssueGenericDetailControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitDeeplinkListener;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.listener.StoreKitIssueGenericDetailControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.detailview.issue.StoreKitHighlightIssueView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * ListView page for Issue Detail View.
 * <p>
 * This view will display :
 * <ol>
 *  <li>The issue itself</li>
 *   <li>A grid list of similar issues</li>
 * </ol>
 */
public class StoreKitIssueDetailView extends FrameLayout implements StoreKitGenericItemInterface<String>, StoreKitIssueGenericDetailControllerListener {

    protected StoreKitIssueGenericDetailControllerInterface _controller;
    protected String _issueId;

    /**
     * Item to display. DTO and view type for the highlight item.
     */
    protected StoreKitItem _highlightItem;
    /**
     * DTOBuilder used to build StoreKitItem content
     */
    protected StoreKitCellViewDTOBuilder _dtoBuilder;

    /**
     * Listener for Deeplink and share operation.
     */
    protected StoreKitDeeplinkListener _deeplinkListener;

    /**
     * This listBuilder is responsible to display the list of similar issues as a grid.
     */
    protected StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * Temporary data set, used to display the issue and its list simultaneously.
     */
    protected List<StoreKitItem> _tmpDataset;

    public StoreKitIssueDetailView(Context context) {
        this(context, null);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StoreKitIssueDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        buildUI();

    }

    /**
     * Build the UI of the issueView, will display the list of similar issues.
     */
    protected void buildUI() {
        // The layout manager and adapter are delegated to overridable methods so subclasses can
        // change the cells.
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this) {

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                return getLayoutManager();
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int type) {
                        return getViewHolder(parent, type);
                    }
                });
            }


        });
        // This holds a reference to the builder's temporary list, not a copy.
        _tmpDataset = _builder.getTmpDataset();
        initializeDTOBuilder();
        // The DTO builder and controller are created after the list builder, and subclasses can
        // replace them.
        initializeController();
    }

    /**
     * Return the LayoutManager for the similar issues list.
     *
     * @return A GridLayoutManager where issue cells take one span and other items the full width.
     */
    @NonNull
    protected RecyclerView.LayoutManager getLayoutManager() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = layoutManager.getSpanCount();
                // Only issue cells take one column; the banner, the no-content row and other types
                // span the full width.
                switch (_builder.getAdapter().getItemViewType(position)) {
                    // issue cell
                    case StoreKitItem.ITEM_ISSUE_TYPE:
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

    /**
     * Return the a GenericViewHolder according to the required type. This method is used in conjunction with
     * {@link StoreKitGenericAdapter.GenericAdapterFactory#onCreateGenericViewHolder(ViewGroup, int)}
     *
     * @param parent   Parent ViewGroup
     * @param viewType The view type required: banner, no content item or issue cell
     * @return A GenericViewHolder of the according type that contains the referred View, or null for other types.
     */
    protected StoreKitGenericAdapter.GenericViewHolder getViewHolder(ViewGroup parent, int viewType) {
        StoreKitGenericAdapter.GenericViewHolder viewHolder = null;
        switch (viewType) {
            // issue cell
            case StoreKitItem.ITEM_ISSUE_TYPE:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<IssueCellView>(getItemIssueView(parent));
                break;
            // no content item
            case StoreKitItem.NO_CONTENT_TYPE:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<BaseListNoContentItemView>(getNoContentView(parent));
                break;
            // banner
            case StoreKitItem.HIGHLIGHT_TYPE:
                viewHolder = new StoreKitGenericAdapter.GenericViewHolder<StoreKitHighlightIssueView>(getHighlightIssueView(parent));
                break;
            default:
                break;
        }
        // Returns null for view types not handled above.
        return viewHolder;
    }

    /**
     * Builds the dtoBuilder.
     * Override to build a custom DTOBuilder.
     */
    protected void initializeDTOBuilder() {
        _dtoBuilder = new StoreKitCellViewDTOBuilder(getContext());
    }

    /**
     * Initialize the controller if not set yet.
     */
    protected void initializeController() {
        if (_controller == null) {
            _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitIssueGenericDetailController();
        }
    }

    /**
     * Return the issue View for this view. This method will display the issue itself.
     *
     * @param viewGroup parent View.
     * @return The inflated IssueView set in the sk_highlight_issue.xml
     */
    protected StoreKitHighlightIssueView getHighlightIssueView(ViewGroup viewGroup) {
        StoreKitHighlightIssueView storeKitHighlightIssueView = (StoreKitHighlightIssueView) LayoutInflater.from(getContext()).inflate(R.layout.sk_highlight_issue, viewGroup, false);
        // Uses the listener set at inflate time, so setDeeplinkListener must be called before the
        // banner is created.
        storeKitHighlightIssueView.setDeeplinkListener(_deeplinkListener);
        return storeKitHighlightIssueView;
    }

    /**
     * Return a the Issue View of the similar issues List.
     *
     * @param viewGroup parent View
     * @return The inflated IssueCellView set in the sk_cellview_issue.xml
     */
    protected IssueCellView getItemIssueView(ViewGroup viewGroup) {
        return (IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue, viewGroup, false);
    }

    /**
     * Return a the NoContentView of the similar issues List.
     *
     * @param viewGroup parent View
     * @return The inflated BaseListNoContentItemView set in the sk_no_content_item.xml
     */
    protected BaseListNoContentItemView getNoContentView(ViewGroup viewGroup) {
        return (BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.sk_no_content_item, viewGroup, false);
    }

    @Override
    public void updateModel(String data) {
        // Null or empty ids are ignored.
        if (data == null || TextUtils.isEmpty(data)) {
            return;
        }
        _issueId = data;
        // Clearing this stops a banner from the previous issue appearing with the new issue's
        // similar issues.
        _highlightItem = null;
        StoreKitViewUtil.setProgressBar(this, true);
        _builder.resetNoContent();
        _controller.loadIssue(_issueId, this);
    }

    @Override
    public void issueLoaded(final IssueKiosk issue, ConnectionError connectionError) {
        // A failed load shows no-content only when the list is empty, so content already on screen
        // stays.
        if (!ConnectionError.isSuccess(connectionError) || issue == null){
            StoreKitViewUtil.setProgressBar(this, false);
            if (_builder.getDataset().isEmpty()) {
                updateNoContentItemList(connectionError);
            }
            return;
        }

        // Called with a successful result before the title request starts.
        _builder.updateNoContentView(connectionError);

        _controller.getTitle(issue.getTitleBundleId(), new StoreKitIssueGenericDetailControllerInterface.TitleListener() {
            @Override
            public void onTitleGot(Title title, int flag) {
                List<StoreKitItem> dataset = new ArrayList<StoreKitItem>();
                HashMap<String, Object> titleMetadata = new HashMap<String, Object>();
                // Without a title, empty metadata is used for the ratio.
                if (title != null) {
                    titleMetadata = title.getMetaDatas();
                }
                StoreKitCellViewDTOBuilder dtoBuilder = new StoreKitCellViewDTOBuilder(getContext(), StoreKitViewUtil.getRatioDimensions(titleMetadata));
                IssueCellViewDTO dto = dtoBuilder.buildIssueDTO(issue);
                // The banner cell fills the width and sizes its height to its content, unlike the
                // grid cells.
                dto.setLayoutHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                dto.setLayoutWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                ((AppCompatActivity) getContext()).setTitle(issue.getName());
                // View type 0 makes the issue render as the banner.
                _highlightItem = new StoreKitItem<IssueCellViewDTO>(issue.getId(), dto, StoreKitItem.HIGHLIGHT_TYPE);
                dataset.add(_highlightItem);

                // The similar issues are requested only once the banner exists, so their result
                // can put the banner first.
                _controller.loadSimilarIssues(issue, StoreKitIssueDetailView.this);

                // The spinner stays on until the similar issues arrive, even though the banner is
                // already shown.
                StoreKitViewUtil.setProgressBar(StoreKitIssueDetailView.this, true);
                _builder.updateItems(dataset);
            }
        });

    }

    @Override
    public void similarIssuesLoaded(final List<IssueKiosk> issues,final ConnectionError connectionError) {
        AsyncTask<Void, Void, List<StoreKitItem>> t = new AsyncTask<Void, Void, List<StoreKitItem>>() {
            @Override
            protected List<StoreKitItem> doInBackground(Void... params) {
                List<StoreKitItem> dataset = new ArrayList<StoreKitItem>();
                // The banner stays first even when no similar issue comes back.
                if (_highlightItem != null)
                    dataset.add(_highlightItem);
                if (issues != null && !issues.isEmpty()) {
                    for (Issue issue : issues) {
                        // Plain Issue objects are wrapped so the DTO builder always gets an
                        // IssueKiosk.
                        IssueKiosk issueKiosk = issue instanceof IssueKiosk ? (IssueKiosk) issue : new IssueKiosk(issue);
                        IssueCellViewDTO dto = _dtoBuilder.buildIssueDTO(issueKiosk);
                        dataset.add(new StoreKitItem(dto.getId(), dto, dto.getType()));
                    }
                }

                return dataset;
            }

            @Override
            protected void onPostExecute(List<StoreKitItem> dataset) {
                StoreKitViewUtil.setProgressBar(StoreKitIssueDetailView.this, false);
                if (ConnectionError.isSuccess(connectionError)){
                    // On success, the data replaces the list, even when it holds only the banner.
                    _builder.updateItems(dataset);
                } else if (_builder.getDataset().isEmpty()){
                    updateNoContentItemList(connectionError);
                }
            }
        };
        t.execute();
    }

    /**
     * Set Deeplink listener to handle the share of Issue View
     *
     * @param deeplinkListener {@link StoreKitDeeplinkListener}
     */
    public void setDeeplinkListener(StoreKitDeeplinkListener deeplinkListener) {
        _deeplinkListener = deeplinkListener;
    }

    private void updateNoContentItemList(ConnectionError connectionError) {
        StoreKitViewUtil.setProgressBar(this, false);
        // Keeps the banner visible with a no-content row below it; without a banner, the whole
        // view shows no-content.
        if (_highlightItem != null) {
            // The temporary list is reused, so it must be cleared to avoid duplicate rows.
            _builder.getTmpDataset().clear();
            _builder.getTmpDataset().add(_highlightItem);
            // view type 4: no content item
            _builder.getTmpDataset().add(new StoreKitItem(null, new NoContentDTO(connectionError), StoreKitItem.NO_CONTENT_TYPE));
            _builder.updateItems(_builder.getTmpDataset());
        } else {
            _builder.updateNoContentView(connectionError);
        }
    }
}
