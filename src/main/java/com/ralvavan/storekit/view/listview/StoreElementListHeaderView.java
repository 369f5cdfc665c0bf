/*
 * Shows a titled list of store cells fed by a StoreKitGenericListHeaderModel, and shares cell
 * views between instances through a static queue. updateModel either diff-updates the builder's
 * dataset when the new model has the same id, or clears and refills it; it then sets the title,
 * see-all and no-content state, while init resets the header before a load. When a view detaches,
 * holders from its recycled pool move into the shared queue, and any instance's
 * SEViewCacheExtension hands them back out by view type. An application-wide lifecycle callback
 * drops queued holders whose activity has been destroyed.
 */
package com.ralvavan.storekit.view.listview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.IssueCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;
import com.ralvavan.storekit.view.listview.generic.StoreKitGenericListHeaderView;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewAdapterUtils;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewHorizontal;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class StoreElementListHeaderView extends StoreKitGenericListHeaderView<StoreKitGenericListHeaderModel, StoreKitCellViewDTO> {

    /**
     * Process-wide pool of detached cell holders shared by every instance. It is filled in
     * onDetachedFromWindow, drained by SEViewCacheExtension and pruned in onActivityDestroyed. Its
     * iterator is weakly consistent, so removing entries while iterating does not throw.
     */
    private static BlockingQueue<StoreElementListViewHolder> sViewQueue = new LinkedBlockingQueue<StoreElementListViewHolder>();
    /**
     * Set and registered by the first constructed instance; because it is static, later instances
     * skip registration.
     */
    private static Application.ActivityLifecycleCallbacks _viewRemover;
    protected StoreKitGenericListHeaderModel _model;

    protected SEViewCacheExtension _seViewCacheExtension;

    public StoreElementListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers the shared lifecycle callback at most once, through the application context.
        initActivityLifeCycleToRemoveUnusableViews();
    }

    /*************************************************************************************************************************/
    /*************************************************** ADAPTER PART ********************************************************/
    /*************************************************************************************************************************/
    public static class StoreElementListViewHolder<V extends StoreKitCellView> extends RecyclerView.ViewHolder {
        /**
         * The cell view is itself the holder's item view. It is kept typed so callers can reach
         * StoreKitCellView methods without casting.
         */
        protected V _genericItemView;

        public V getGenericItemView() {
            return _genericItemView;
        }

        public StoreElementListViewHolder(V v) {
            super(v);
            _genericItemView = v;
        }
    }

    /**
     * Adapter over the list given at construction, held by reference, so items later added to that
     * same list show up after a notify call.
     */
    public class StoreElementListAdapter<DTO extends StoreKitCellViewDTO> extends RecyclerView.Adapter<StoreElementListViewHolder> {

        protected List<DTO> _dataAdapter;
        protected StoreKitCellView.OnSKCellViewClickListener _onSKCellViewClickListener;

        public StoreElementListAdapter(List<DTO> adapter) {
            _dataAdapter = adapter;
        }

        /*************************************************************************************************************************/
        /*********************************************************** ADAPTER OVERRIDE PART ***************************************/
        /*************************************************************************************************************************/

        @Override
        public StoreElementListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Any view type other than 2 or 52 would leave this null, but getItemViewType only
            // returns those two.
            StoreElementListViewHolder viewHolder = null;
            switch (viewType) {
                case 2:
                    viewHolder = new StoreElementListViewHolder<StoreKitCellView>((StoreKitCellView) LayoutInflater.from(getContext())
                            .inflate(R.layout.sk_cellview_generic, parent, false));
                    break;
                case 52:
                    viewHolder = new StoreElementListViewHolder<IssueCellView>((IssueCellView) LayoutInflater.from(getContext())
                            .inflate(R.layout.sk_cellview_issue, parent, false));
                    break;
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(StoreElementListViewHolder holder, int position) {
            // The listener is set again on every bind, so a listener changed through
            // setOnSKCellViewClickListener reaches recycled cells on their next bind.
            holder.getGenericItemView().setOnSKCellViewClickListener(_onSKCellViewClickListener);
            holder.getGenericItemView().updateModel(_dataAdapter.get(position));
        }

        public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
            this._onSKCellViewClickListener = onSKCellViewClickListener;
        }

        @Override
        public int getItemCount() {
            return _dataAdapter.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example: an IssueCellViewDTO yields type 52 and the sk_cellview_issue layout; any
            // other DTO yields 2 and the generic layout.
            if (_dataAdapter.get(position) instanceof IssueCellViewDTO) {
                return 52;
            } else {
                return 2;
            }
        }
    }

    /*************************************************************************************************************************/
    /************************************************** OVERRIDE PART ********************************************************/
    /*************************************************************************************************************************/
    @Override
    public RecyclerView.Adapter buildAdapter(List<StoreKitCellViewDTO> data) {
        // The returned adapter keeps the given list by reference rather than copying it.
        return new StoreElementListAdapter<>(data);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            // See-all starts hidden until updateModel applies the model's hasSeeAll value.
            _builder.setSeeAllVisibility(false);

            _seViewCacheExtension = new SEViewCacheExtension();
            // Caps the recycled pool at 12 holders for view type 0, the same type that
            // onDetachedFromWindow drains into the shared queue.
            _builder.getRecyclerView().getRecycledViewPool().setMaxRecycledViews(0, 12);
            // Lets RecyclerView ask the shared queue for a ready view before it falls back to its
            // own pool or inflates a new one.
            _builder.getRecyclerView().setViewCacheExtension(_seViewCacheExtension);
            // The cache binds reused views by position against the builder's dataset, which is the
            // same list that updateModel fills.
            _seViewCacheExtension.setCacheDataSet(_builder.getDataset());

        }
    }

    /*************************************************************************************************************************/
    /******************************************** VIEWCACHEEXTENSION PART ****************************************************/
    /*************************************************************************************************************************/
    public class SEViewCacheExtension extends RecyclerView.ViewCacheExtension {
        /**
         * Positions passed to getViewForPositionAndType index this list; it is set once, in
         * onFinishInflate.
         */
        List<StoreKitCellViewDTO> cacheDataSet;

        @Override
        public View getViewForPositionAndType(RecyclerView.Recycler recycler, int position, int type) {
            View view = null;

            StoreElementListViewHolder currentView = null;
            for (StoreElementListViewHolder previousView : sViewQueue) {
                // take the first cached holder of the requested type out of the shared queue
                if (type == previousView.getItemViewType() && sViewQueue.remove(previousView)) {
                    currentView = previousView;
                    break;
                }
            }

            // With no queued holder of this type the method returns null, and RecyclerView then
            // uses its pool or creates a holder through the adapter.
            if (currentView != null) {
                // The reused view is rebound here to this position's DTO, because it last showed
                // data from whichever header detached it.
                currentView.getGenericItemView().updateModel(cacheDataSet.get(position));
                view = currentView.getGenericItemView();
            }

            return view;
        }

        public void setCacheDataSet(List<StoreKitCellViewDTO> cacheDataSet) {
            this.cacheDataSet = cacheDataSet;
        }
    }

    /*************************************************************************************************************************/
    /************************************************** FUNCTIONALITY PART ***************************************************/
    /*************************************************************************************************************************/
    @Override
    public void updateModel(StoreKitGenericListHeaderModel model) {

        // The model counts as the same when both references match (both null included) or both ids
        // are equal. For example, a new model object with the same id as the shown one keeps the
        // current items and is diffed rather than reloaded.
        boolean sameModel = _model == model || (model != null && _model != null && model.getId().equals(_model.getId()));
        if (!sameModel) {
            // A different model clears the old items at once, so they never appear under the new
            // title.
            _builder.getDataset().clear();
            _builder.getAdapter().notifyDataSetChanged();
        }

        _model = model;

        setProgressBar(false);

        if (ConnectionError.isSuccess(model.getError())) {
            if (model.getDataset() != null) {
                if (sameModel) {
                    // For the same model, RecyclerViewAdapterUtils updates the whole current
                    // range, 0 to size, against the new dataset. It reports changes through the
                    // adapter observer instead of doing a full refresh.
                    RecyclerViewAdapterUtils.updateItems(new RecyclerViewAdapterUtils.DefaultAdapterObserver(_builder.getAdapter()),
                            _builder.getDataset(), model.getDataset(), 0, _builder.getDataset().size()
                    );
                } else {
                    // For a new model, items are appended to the just-cleared list and become
                    // visible with the notify call further down.
                    _builder.getDataset().addAll(model.getDataset());
                }
                // Only a RecyclerViewHorizontal receives the model id.
                if (_builder.getRecyclerView() instanceof RecyclerViewHorizontal) {
                    ((RecyclerViewHorizontal) _builder.getRecyclerView()).setUniqueId(model.getId());
                }
            }

            _titleTextView.setText(model.getTitle() != null ? model.getTitle() : "");

            _builder.setSeeAllVisibility(model.hasSeeAll());

            if (!sameModel) {
                _builder.getAdapter().notifyDataSetChanged();
            }
        }
        // No-content state is applied on success or when nothing is shown. So a failed refresh of
        // a list that still has items keeps those items and skips the no-content state.
        if (ConnectionError.isSuccess(model.getError()) || _builder.getDataset().isEmpty()) {
            setNoContent(model.getError());
        }
    }

    /**
     * Puts the header into its loading state before a model arrives; updateModel later hides the
     * progress bar.
     */
    public void init(String title, boolean displaySeeAll) {
        // Show progress while loading
        setProgressBar(true);

        // Reset title
        _titleTextView.setText(title != null ? title : "");

        // Reset see All
        _builder.setSeeAllVisibility(displaySeeAll);

        // Hide noContent
        _builder.resetNoContent();
    }

    @Override
    public StoreKitGenericListHeaderModel getModel() {
        return _model;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        boolean alive = true;
        while (alive) {
            // getRecycledView removes each holder it returns from the pool, so the loop ends once
            // no view of type 0 is left.
            StoreElementListViewHolder previousView = (StoreElementListViewHolder) _builder.getRecyclerView().getRecycledViewPool().getRecycledView(0);
            if (previousView != null) {

                // Holders whose activity is finishing or destroyed are dropped rather than queued,
                // so other screens never reuse them.
                if (isValid(previousView.getGenericItemView().getContext())) {
                    sViewQueue.offer(previousView);
                }
            } else {
                alive = false;
            }
        }
    }

    /**
     * Only an AppCompatActivity context can be judged invalid; any other context counts as valid.
     * isDestroyed is queried only from API 17 (JELLY_BEAN_MR1) on; below that, isFinishing alone
     * decides.
     */
    private static boolean isValid(Context context) {
        if (context instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) context;
            boolean isDestroyed = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                isDestroyed = activity.isDestroyed();
            }

            if (isDestroyed || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    public View getHeaderView() {
        return _headerLayout;
    }

    public void initActivityLifeCycleToRemoveUnusableViews() {
        if (_viewRemover == null) {
            _viewRemover = new StoreElementListHeaderView.StoreElementListHeaderViewLifecycleCallbacks();
            ((Application) getContext().getApplicationContext())
                    .registerActivityLifecycleCallbacks(_viewRemover);

        }
    }

    public void setOnSKCellViewClickListener(StoreKitCellView.OnSKCellViewClickListener onSKCellViewClickListener) {
        // Does nothing before the builder exists or when its adapter is not a
        // StoreElementListAdapter. Otherwise the listener reaches cells on their next bind.
        if (_builder != null) {
            if (_builder.getAdapter() instanceof StoreElementListAdapter) {
                ((StoreElementListAdapter) _builder.getAdapter()).setOnSKCellViewClickListener(onSKCellViewClickListener);
            }
        }
    }

    /*************************************************************************************************************************/
    /******************************************************* SINGLETON *******************************************************/
    /*************************************************************************************************************************/
    private static class StoreElementListHeaderViewLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        public StoreElementListHeaderViewLifecycleCallbacks() {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        /**
         * Removes queued holders whose cell view was created with the destroyed activity as its
         * context, so the static queue stops holding them. The other callbacks in this class do
         * nothing.
         */
        @Override
        public void onActivityDestroyed(Activity activity) {
            for (StoreElementListViewHolder current : sViewQueue) {
                if (current.getGenericItemView() != null && activity == current.getGenericItemView().getContext()) {
                    sViewQueue.remove(current);
                }
            }
        }
    }
}
