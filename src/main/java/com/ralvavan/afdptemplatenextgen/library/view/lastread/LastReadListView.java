/*
 * Shows the user's recently read issues as a scrolling strip over a blurred copy of the first
 * issue's cover. updateModel with null reads the stored ids on a background task and, if any
 * exist, asks the last-read controller for the issues; with a list it asks the controller
 * directly. The controller answers through onLastReadListGot, which rebuilds the list as one
 * header item followed by one item per issue and reloads the background only when the first issue
 * changes. onFinishInflate must run first, since it builds the list, background and controller
 * every later step uses.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LastReadControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.PostProcessorCacheDraweeView;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Last Reading view that display the last kiosk elements of the user..
 * Compatible MVC with NextGenKioskMainActivity
 *
 */
public class LastReadListView extends FrameLayout implements StoreKitGenericItemInterface<List<String>>, LastReadControllerInterface.LastReadListener {

    /**
     * Built in onFinishInflate; holds the recycler view, its layout manager and the item list fed
     * by updateItems.
     */
    private StoreKitListBuilder<StoreKitItem> _builder;
    /**
     * Taken from the builder once inflated; protected so subclasses can read it.
     */
    protected List<StoreKitItem> _dataset;

    private BasePostprocessor _blurPostprocessor;
    private LastReadControllerInterface _controller;

    /**
     * Rebuilt from the current account before each read from preferences, so a change of user
     * reads that user's store.
     */
    private ModuleSharedPrefManager _moduleSharedPrefManager;

    /**
     * Id of the issue whose cover now fills the background; lets a refresh with the same first
     * issue skip reloading it.
     */
    private String _firstCoverId;
    private PostProcessorCacheDraweeView _backgroundImage;

    public LastReadListView(Context context) {
        super(context);
    }

    public LastReadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LastReadListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {
            _builder = StoreKitListBuilder.<StoreKitItem>buildUI(new StoreKitListBuilder.BaseHorizontalListBuilder<StoreKitItem>(this) {
                @Override
                public View inflateLayout() {
                    return LastReadListView.this;
                }

                @Override
                public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                    return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

                        @Override
                        public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                            StoreKitGenericAdapter.GenericViewHolder vh = null;
                            // The view types match onLastReadListGot: 1 is the header cell, 2 a
                            // last-read entry; any other type yields a null holder.
                            switch (viewType) {
                                case 1:
                                    vh = new StoreKitGenericAdapter.GenericViewHolder(
                                            (LastReadFirstItem) LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_firstitem_view, viewGroup, false));
                                    break;
                                case 2:
                                    vh = new StoreKitGenericAdapter.GenericViewHolder(
                                            (LastReadItemView) LayoutInflater.from(LastReadListView.this.getContext()).inflate(R.layout.last_read_item_view, viewGroup, false));
                                    break;
                            }
                            return vh;
                        }
                    });
                }

                @Override
                public RecyclerView.LayoutManager buildLayoutManager() {
                    // Landscape stacks the entries vertically, portrait scrolls them horizontally;
                    // neither is reversed.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(LastReadListView.this.getContext(),
                            KioskParams.isLandscape(LastReadListView.this.getContext()) ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL,
                            false);
                    return layoutManager;
                }
            });

            _dataset = _builder.getDataset();
            // Lets the inner list share scroll gestures with a scrolling parent.
            _builder.getRecyclerView().setNestedScrollingEnabled(true);

            // init the blurred background image
            _backgroundImage = (PostProcessorCacheDraweeView) findViewById(R.id.background);
            _backgroundImage.getHierarchy().setPlaceholderImage(
                    new ScaleTypeDrawable(StoreKitApplication.getInstance().getBannerPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
            // LIGHTEN keeps the lighter of the filter color and each pixel, lifting the darkest
            // parts of the blurred cover.
            _backgroundImage.setColorFilter(getResources().getColor(R.color.last_read_black_translucent), PorterDuff.Mode.LIGHTEN);

            // init the post processor
            _backgroundImage.init("_blurPostprocessor", new PostProcessorCacheDraweeView.PostProcessorAction() {
                @Override
                public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
                    // Each fetched bitmap goes through the shared blur helper, with 20 passed as
                    // its last argument.
                    return StoreKitViewUtil.postProcessorActionBlur(LastReadListView.this.getContext(), sourceBitmap, bitmapFactory, 20);
                }

                @Override
                public void postProcess(Bitmap sourceBitmap, @Nullable Bitmap postProcessedBitmap) {

                }

                @Override
                public Bitmap postProcessBeforeDisplay(Bitmap bitmap) {
                    return null;
                }
            });

            // The same controller that LastReadItemView uses to open an issue.
            _controller = NextGenApplication.getInstance().getKioskControllerFactory().getLastReadController(getContext());
            initSharedPrefManager();
        }
    }

    @Override
    public void updateModel(List<String> item) {
        // if this is a refresh, others displayed elements value can change.. So we have to reset the scrolling
        _builder.getLayoutManager().scrollToPosition(0);

        // A null list means show the stored history; a list means show exactly those ids.
        if (item == null) {

            // we want to display the last read elements.. Get them and send them to the service
            initSharedPrefManager();
            getLastReadings();
        } else {
            // Send the list to the service
            _controller.getIssuesByIds(item, this);
        }
    }

    private void initSharedPrefManager(){
        // The encrypted mail keys a per-user store; an empty or null key falls back to the default
        // store.
        String userKey = NextGenApplication.getInstance().getKioskControllerFactory().getAccountController().getUserData().getAccount().getCryptedMail();
        if (!TextUtils.isEmpty(userKey)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
    }

    /**
     * Retrieve the last readings
     */
    private void getLastReadings() {

        // call  last readings from shared prefs
        new AsyncTask<Void, Integer, List<String>>() {

            @Override
            protected List<String> doInBackground(Void... params) {
                // Runs off the main thread, so the preference read does not block the UI.
                return _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            }

            @Override
            protected void onPostExecute(List<String> lastReadings) {
                super.onPostExecute(lastReadings);

                // onPostExecute runs on the main thread; an empty history hides the view with GONE
                // so it takes no space, otherwise the view is shown before the issues arrive.
                if (lastReadings.size() > 0) {
                    // call the service
                    setVisibility(VISIBLE);
                    _controller.getIssuesByIds(lastReadings, LastReadListView.this);
                } else
                    setVisibility(GONE);
            }
        }.execute();
    }

    private void blurFirstCover(LastReadItemDto lastReadItem) {

        Point coverSize = new Point(100, 100); // To take less memory
        CoverURL url = IssueKioskUtils.getCoverURLFromBestSource(getContext(), lastReadItem.getIssueKiosk(), coverSize, false);
        // The cover goes into the post-processing view, so it passes through the blur before
        // display.
        _backgroundImage.setImageUrl(url.getCachedURL(), url.getRequestedURL());
    }

    @Override
    public void onLastReadListGot(List<LastReadItemDto> lastReadItems, @Nullable ConnectionError error) {

        // A null error or one that counts as success falls through; a failure hides the view with
        // INVISIBLE, which keeps its space in the layout.
        if (error != null && !ConnectionError.isSuccess(error)) {
            setVisibility(INVISIBLE);
        } else if (!lastReadItems.isEmpty()) {

            // Position 0 is the header with no id or data; entries follow at positions 1 to n in
            // the order received, each keyed by LastReadItemDto.getId.
            List<StoreKitItem> list = new ArrayList<>();
            // add the main item
            list.add(new StoreKitItem(null, null, 1));

            // then add all "normal" items
            for (LastReadItemDto lastReadItem : lastReadItems) {
                list.add(new StoreKitItem(lastReadItem.getId(), lastReadItem, 2));
            }

            // update the ui
            _builder.updateItems(list);

            // Compares the first issue's id with the stored one; since getId returns the issue id
            // for a non-null issue, a refresh with the same first issue keeps the current
            // background. An empty result never reaches here, so get(0) exists.
            if(!lastReadItems.get(0).getIssueKiosk().getId().equals(_firstCoverId)){
                _firstCoverId = lastReadItems.get(0).getId();
                blurFirstCover(lastReadItems.get(0));
            }
        }
    }
}
