/*
 * Shows a horizontally scrolling strip of issue preview thumbnails, one per preview id, and opens
 * a full-screen picture pager when one is tapped. The store kit list builder owns the recycler
 * view and the two item lists. updateModel copies the builder's current dataset into the temporary
 * list, appends one preview item per id and hands that list back to the builder. Each cell is an
 * IssueDetailPreviewView whose click is routed back here, where the full id list and the tapped id
 * go into the pager intent. With no ids the view collapses to zero height, and the next non-empty
 * model restores the height.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.detail.issue.picturepager.FullScreenPicturePagerActivity;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.List;

public class IssueDetailPreviewListView extends FrameLayout implements StoreKitGenericItemInterface<List<String>>, IssueDetailPreviewView.OnPreviewItemClickListener, RecyclerViewVertical.HorizontalScrollableElementInterface {

    /**
     * Created in buildUI; it provides the recycler view and the two lists held in the fields
     * below.
     */
    private StoreKitListBuilder<StoreKitItem> _builder;

    /**
     * The builder's dataset; it is only read in this class, as the head of each rebuilt list.
     */
    protected List<StoreKitItem> _dataset;

    /**
     * Scratch list from the builder, reused on every update: cleared, refilled and then passed to
     * updateItems.
     */
    protected List<StoreKitItem> _tmpDataset;

    /**
     * Last preview id list received; it is also passed whole to the pager on click.
     */
    private List<String> _data;

    public IssueDetailPreviewListView(Context context) {
        this(context, null);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs) {
        // Passes -1 as defStyleAttr, so every constructor except the four-argument one reaches
        // buildUI through the three-argument constructor.
        this(context, attrs, -1);
    }

    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IssueDetailPreviewListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    private void buildUI() {
        _builder = StoreKitListBuilder.buildUI(new StoreKitListBuilder.BaseHorizontalListBuilder<StoreKitItem>(this) {


            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> datasets) {
                // Every cell is an IssueDetailPreviewView with this list view as its click
                // listener.
                return new StoreKitGenericAdapter(datasets, new StoreKitGenericAdapter.GenericAdapterFactory() {
                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        IssueDetailPreviewView itemIssueDetailPreviewView = new IssueDetailPreviewView(IssueDetailPreviewListView.this.getContext());
                        itemIssueDetailPreviewView.setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                        return new StoreKitGenericAdapter.GenericViewHolder(itemIssueDetailPreviewView);
                    }

                }) {
                    @Override
                    public void onBind(StoreKitGenericAdapter.GenericViewHolder holder, int position) {
                        // The listener is set again on each bind because the preview view clears
                        // it in onViewRecycled, and a reused holder would otherwise ignore taps.
                        super.onBind(holder, position);
                        ((IssueDetailPreviewView) holder.getGenericItemInterface()).setOnPreviewItemClickListener(IssueDetailPreviewListView.this);
                    }
                };
            }

        });

        _tmpDataset = _builder.getTmpDataset();
        _dataset = _builder.getDataset();


        // The recycler wraps its content width and is centered, so a short strip sits in the
        // middle rather than at the left edge.
        FrameLayout.LayoutParams newlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        newlp.gravity = Gravity.CENTER_HORIZONTAL;
        _builder.getRecyclerView().setLayoutParams(newlp);

        // With clipping off, the 25dp side padding gives leading and trailing space that scrolls
        // with the items instead of cutting them off.
        _builder.getRecyclerView().setClipToPadding(false);
        _builder.getRecyclerView().setPadding(Pixels.convertDipsToPixels(25), 0, Pixels.convertDipsToPixels(25), 0);

        // Height and bottom margin come from dimensions; updateModel reapplies these same values
        // after a collapse.
        int previewListHeight = getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, previewListHeight);
        lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom));
        setLayoutParams(lp);
    }

    @Override
    public void updateModel(List<String> item) {
        _data = item;
        if (_data != null && !_data.isEmpty()) {
            // A height of 0 means an earlier empty model collapsed the view, so the dimension
            // height and margin are reapplied before items are shown.
            if (getLayoutParams() != null && getLayoutParams().height == 0) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_height));
                lp.setMargins(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.nextgen_previewlist_margin_bottom));
                setLayoutParams(lp);
            }
            // The result lists the builder's existing items first, then one preview item per id;
            // e.g. an empty dataset and ids a, b give two items, each built with the id in both of
            // the first two arguments.
            _tmpDataset.clear();
            if (_data != null && !_data.isEmpty()) {
                for (StoreKitItem item1 : _dataset) {
                    _tmpDataset.add(item1);
                }

                // now set the data
                for (String previewId : _data) {
                    _tmpDataset.add(new StoreKitItem(previewId, previewId, NextGenItem.ITEM_TYPE_ISSUE_PREVIEW));
                }
            }
            _builder.updateItems(_tmpDataset);
        } else {
            // Null or empty input collapses the view to zero height rather than leaving an empty
            // strip.
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }

    @Override
    public void onPreviewItemClick(IssueDetailPreviewView previewView) {
        // The pager receives the whole id list and the tapped id, so it can start at that picture.
        Intent fullscreenRead = new Intent(getContext(), FullScreenPicturePagerActivity.class);
        String previewId = previewView.getPreviewId();

        Bundle extras = new Bundle();
        extras.putStringArrayList("pictureIds", (ArrayList<String>) _data);
        extras.putString("currentPictureId", previewId);

        fullscreenRead.putExtras(extras);

        // On Lollipop and later, the thumbnail's picture view is shared with the pager under the
        // preview id, which IssueDetailPreviewView also sets as its transition name. The context
        // must be an AppCompatActivity for the cast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppCompatActivity activity = (AppCompatActivity) getContext();
            View thumbnail = previewView.findViewById(R.id.picture);
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, thumbnail, previewId);
            getContext().startActivity(fullscreenRead, options.toBundle());
        } else {
            getContext().startActivity(fullscreenRead);
        }
    }

    /**
     * Always reports true, marking this strip as horizontally scrollable to the vertical recycler
     * view interface.
     */
    @Override
    public boolean isElementHorizontallyScrollable() {
        return true;
    }
}
