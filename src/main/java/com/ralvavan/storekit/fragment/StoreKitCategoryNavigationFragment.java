/*
 * Shows a category tree one level at a time in a RecyclerView, asking a controller for the
 * subcategories of the current category and for that category itself. The two answers arrive
 * separately: onSubcategoriesGot fills the list or shows the no-content view, and onCategoryGot
 * sets the header title and the current category. Tapping an item either opens a detail activity
 * for a leaf or loads that item's children, and tapping the header loads the parent's children.
 * The current category id survives recreation through the saved state and the arguments, and
 * onViewStateRestored reloads it with update().
 */
package com.ralvavan.storekit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.interfaces.StoreKitCategoryNavigationControllerInterface;
import com.ralvavan.storekit.controller.listener.StoreKitCategoriesNavigationControllerListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.NoContentDTO;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

public class StoreKitCategoryNavigationFragment extends Fragment implements StoreKitCategoriesNavigationControllerListener, UpdateCallback {

    protected RecyclerView _recycler;

    protected ImageView _backToParentControl;
    protected LinearLayout _headerContainer;
    protected TextView _parentCategoryTitle;
    protected BaseListNoContentItemView _noContentView;
    protected ViewGroup _container;

    protected LinearLayoutManager _layoutManager;
    protected CategoryNavigationAdapter _adapter;
    protected StoreKitCategoryNavigationControllerInterface _controller;

    /**
     * Id passed to the controller by update(); null stands for the top level, which is what
     * displayParentCategory sends when the current category has no parent.
     */
    protected String _currentCategoryId;
    /**
     * Set only by a successful onCategoryGot; while it is null, header taps do nothing.
     */
    protected Category _currentCategory;

    protected CategoryNavigationAdapter.CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener _onItemClickListener;

    /**
     * First visible adapter position per displayed level, keyed by parent category id or
     * ROOT_CATEGORY_KEY, recorded just before navigating away from that level.
     */
    protected Map<String, Integer> _categoryScrollMap;

    /**
     * Stands in for a null parent id, since top-level items have no parent to key the scroll map
     * with.
     */
    private static final String ROOT_CATEGORY_KEY = "root";

    public static final String BUNDLE_CATEGORY_ID = "currentCatId";

    /**
     * Reset to false in onCreate and set to true once the header starts navigating up.
     */
    protected boolean _isFromBack;

    /**
     * A null id is allowed and opens the top level; onViewStateRestored reads it only when there
     * is no saved state.
     */
    public static StoreKitCategoryNavigationFragment newInstance(@Nullable String categoryId) {

        Bundle args = new Bundle();
        args.putString(BUNDLE_CATEGORY_ID, categoryId);

        StoreKitCategoryNavigationFragment fragment = new StoreKitCategoryNavigationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _controller = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreKitCategoriesNavigationController();
        _onItemClickListener = new CategoryNavigationAdapter.CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener() {
            @Override
            public void onCategoryClick(View v) {
                // Assumes every clicked item view is a CategoryNavigationItemView.
                Category category = ((CategoryNavigationItemView) v).getCategory();
                // The scroll position is stored under the parent id, meaning the level currently
                // on screen, before the list is replaced.
                if (category.getCategoryParent() != null) {
                    addCurrentScroll(category.getCategoryParent().getId());
                } else {
                    addCurrentScroll(ROOT_CATEGORY_KEY);
                }
                // A category with zero subcategories is a leaf and opens the detail screen, while
                // any other category reloads the list with its children.
                if (category.getSubcategoriesCount() == 0) {
                    startDetailCategoryActivity(category, v);
                } else {
                    navigateDownToSubCategories(category);
                }
            }
        };

        _isFromBack = false;
        _adapter = new CategoryNavigationAdapter(getActivity(), _onItemClickListener);
        _layoutManager = new LinearLayoutManager(getActivity());

        _categoryScrollMap = new HashMap<>();
    }

    /**
     * Hides the no-content view, shows the progress bar and issues both requests for
     * _currentCategoryId; the results come back through onSubcategoriesGot and onCategoryGot.
     */
    @Override
    public void update() {
        setNoContent(false, null);
        StoreKitViewUtil.setProgressBar(_container, true);
        _controller.getSubcategoriesForCategoryId(_currentCategoryId, this);
        _controller.getCategoryById(_currentCategoryId, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUIListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written to the arguments as well, so a recreation that takes the arguments path in
        // onViewStateRestored still opens the last category shown rather than the first one.
        outState.putString(BUNDLE_CATEGORY_ID, _currentCategoryId);
        if (getArguments() != null) getArguments().putString(BUNDLE_CATEGORY_ID, _currentCategoryId);
    }

    public String getCurrentCategoryId() {
        // Returns the id of the loaded category object, not _currentCategoryId, so it is null
        // until a category has loaded and whenever the top level is shown.
        return _currentCategory != null ? _currentCategory.getId() : null;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Saved state takes precedence over the arguments, and this runs after onCreateView, so
        // the views used by update() already exist.
        if (savedInstanceState == null && getArguments() != null) _currentCategoryId = getArguments().getString(BUNDLE_CATEGORY_ID, null);
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_CATEGORY_ID)) _currentCategoryId = savedInstanceState.getString(BUNDLE_CATEGORY_ID);
        update();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_navigation, container, false);
        rootView.setBackgroundColor(getContext().getResources().getColor(R.color.app_solid_background));

        buildUI(rootView);

        if (_recycler.getLayoutManager() == null) {
            _recycler.setLayoutManager(_layoutManager);
        }
        _recycler.setHasFixedSize(true);
        _recycler.setAdapter(_adapter);
        // Removed items fade out with acceleration, and added items slide in from the left while
        // fading in, staggered by position.
        _recycler.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean animateRemove(final RecyclerView.ViewHolder holder) {
                final ViewPropertyAnimatorCompat animation = ViewCompat.animate(holder.itemView);
                animation.alpha(0F).setDuration(getRemoveDuration()).setInterpolator(new AccelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                        //do nothing
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        // ViewCompat.animate reuses one animator per view, so the listener is
                        // cleared or it would fire again on later animations of the same recycled
                        // view.
                        animation.setListener(null);

                        // Tells the RecyclerView the removal is done, so the holder can be
                        // recycled.
                        dispatchRemoveFinished(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        //do nothing
                    }
                }).start();
                return true;
            }

            @Override
            public boolean animateAdd(final RecyclerView.ViewHolder holder) {
                final ViewPropertyAnimatorCompat animation;

                final View view = holder.itemView;
                // Items slide in from the left while fading in
                view.setTranslationX(-holder.itemView.getRootView().getWidth() / 2);
                view.setAlpha(0F);

                animation = ViewCompat.animate(view);
                // The stagger is 40 ms per position, so position 3 waits 120 ms; Math.abs turns
                // NO_POSITION (-1) into a 40 ms delay instead of a negative one.
                animation.translationX(0F).alpha(1F).setStartDelay(Math.abs(holder.getAdapterPosition() * 40)).setDuration(300).setInterpolator(new DecelerateInterpolator()).setListener(new ViewPropertyAnimatorListener() {

                    @Override
                    public void onAnimationStart(View view) {
                        //do nothing
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                        //do nothing
                    }
                }).start();
                return true;
            }

            @Override
            public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
                return super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
            }

            @Override
            public boolean animateChange(@NonNull RecyclerView.ViewHolder oldHolder, @NonNull RecyclerView.ViewHolder newHolder, @NonNull ItemHolderInfo preInfo, @NonNull ItemHolderInfo postInfo) {
                return super.animateChange(oldHolder, newHolder, preInfo, postInfo);
            }
        });

        return rootView;

    }

    /**
     * Called from each onResume; setting the listener replaces the previous one, so taps never
     * stack up.
     */
    private void setUIListener() {
        _headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayParentCategory();

            }
        });
    }

    protected void startDetailCategoryActivity(Category category, View v) {
        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
        // The whole category goes to the detail activity as the "EXTRA_ITEM" extra.
        detailIntent.putExtra("EXTRA_ITEM", category);
        getContext().startActivity(detailIntent);
    }

    protected void navigateDownToSubCategories(Category category) {
        // Clearing the list first means a failed subcategory request reaches the empty-dataset
        // branch of onSubcategoriesGot and shows the no-content view instead of the previous
        // level.
        _adapter.setdata(new ArrayList<Category>());
        StoreKitViewUtil.setProgressBar(_container, true);
        _controller.getSubcategoriesForCategoryId(category.getId(), this);
        _controller.getCategoryById(category.getId(), this);
    }

    /**
     * Unlike navigateDownToSubCategories, this keeps the old list and shows no progress bar, so a
     * failed request leaves the current level on screen.
     */
    private void displayParentCategory() {
        if (_currentCategory != null) {
            _isFromBack = true;
            String id = null;

            if (_currentCategory.getCategoryParent() != null) {
                id = _currentCategory.getCategoryParent().getId();
            }
            _controller.getSubcategoriesForCategoryId(id, this);
            _controller.getCategoryById(id, this);
        }
    }

    private void buildUI(View rootView) {
        _recycler = (RecyclerView) rootView.findViewById(R.id.category_navigation_recyclerview);
        _backToParentControl = (ImageView) rootView.findViewById(R.id.back_to_parent_category_control);
        _headerContainer = (LinearLayout) rootView.findViewById(R.id.category_navigation_header_container);
        _parentCategoryTitle = (TextView) rootView.findViewById(R.id.parent_category_text);
        _noContentView = (BaseListNoContentItemView) rootView.findViewById(R.id.no_content_view);
        _container = (ViewGroup) rootView.findViewById(R.id.category_navigation_list_container);
    }

    /**
     * Returns the list unchanged; subclasses may override it to reorder items before they reach
     * the adapter.
     */
    protected List<Category> orderCategories(List<Category> categoriesToFilter) {
        //TODO: Add order
        return categoriesToFilter;
    }

    @Override
    public void onSubcategoriesGot(List<Category> subcategories, String requestedCategoryId, ConnectionError error) {
        // On success, an empty result shows the no-content view and a non-empty one replaces the
        // adapter data; on failure, only an empty list is swapped for the error view.
        if (ConnectionError.isSuccess(error)) {
            if (CollectionUtils.isEmpty(subcategories)) {
                //this category has no subcategories
                setNoContent(true, error);

            } else {
                setNoContent(false, error);
                _adapter.setdata(orderCategories(subcategories));
            }

            StoreKitViewUtil.setProgressBar(_container, false);
        } else if (_adapter.getDataset().isEmpty()) {
            setNoContent(true, error);
            StoreKitViewUtil.setProgressBar(_container, false);
        }
    }

    /**
     * Switches only when the recycler's visibility differs from the wanted state, so repeated
     * calls do not replay the fade animations; it does nothing once the fragment is detached from
     * its context.
     */
    protected void setNoContent(boolean enabled, ConnectionError error) {
        if (getContext() != null) {
            if (enabled && _recycler.getVisibility() == View.VISIBLE) {
                _recycler.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                _noContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
                _recycler.setVisibility(View.GONE);
                _noContentView.setVisibility(View.VISIBLE);
                // The error may be a success value here, since an empty successful result also
                // lands in this branch.
                _noContentView.updateModel(new NoContentDTO(error));
            } else if (!enabled && _recycler.getVisibility() == View.GONE) {
                _recycler.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
                _noContentView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out));
                _recycler.setVisibility(View.VISIBLE);
                _noContentView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCategoryGot(Category category, ConnectionError error) {
        // On failure nothing changes, so the header keeps its previous title.
        if (ConnectionError.isSuccess(error)) {

            _currentCategory = category;
            // A successful null category means the top level, which gets the generic title and
            // hides the back arrow.
            _currentCategoryId = category != null ? category.getId() : null;
            if (category != null) {
                _parentCategoryTitle.setText(category.getName());
                _backToParentControl.setVisibility(View.VISIBLE);
            } else {
                setRootTitleBar();
            }
        }
    }

    /**
     * Keeps the first position stored per key and never overwrites it; on an empty list the stored
     * value is NO_POSITION (-1).
     */
    public void addCurrentScroll(String currentCategory) {
        if (!_categoryScrollMap.containsKey(currentCategory)) _categoryScrollMap.put(currentCategory, _layoutManager.findFirstVisibleItemPosition());
    }

    private void setPreviousScroll(String catId) {
        Integer prevScroll = _categoryScrollMap.get(catId);
        // Scrolls and forgets the entry only when the position differs; for example, a stored 12
        // with first visible 0 scrolls to 12, while a stored 0 with first visible 0 leaves the
        // entry in place.
        if (prevScroll != null && prevScroll - _layoutManager.findFirstVisibleItemPosition() != 0) {
            _layoutManager.scrollToPositionWithOffset(prevScroll, 0);
            _categoryScrollMap.remove(catId);
        }
    }

    private void setRootTitleBar() {
        if (getContext() == null) return;
        // Quantity 2 selects the plural form, whose first letter is then upper-cased; the string
        // must not be empty, or substring(0, 1) throws.
        String catStr = getContext().getResources().getQuantityString(R.plurals.category, 2);
        _parentCategoryTitle.setText(catStr.substring(0, 1).toUpperCase() + catStr.substring(1)); //First letter to upper case
        // INVISIBLE rather than GONE keeps the arrow's space, so the title does not shift.
        _backToParentControl.setVisibility(View.INVISIBLE);
    }
}
