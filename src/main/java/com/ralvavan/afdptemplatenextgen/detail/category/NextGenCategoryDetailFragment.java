/*
 * Builds the category detail fragment on top of the store kit category fragment. It supplies the
 * layout and the detail view id, and it reports a screen view to analytics each time the fragment
 * resumes. A fragment is created through one of two factory methods: one stores the full category
 * and its id in the arguments, the other stores only the id. On resume, tracking uses the stored
 * category's name when one is present and otherwise asks the label service to resolve a label for
 * the inherited category id.
 */
package com.ralvavan.afdptemplatenextgen.detail.category;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.fragment.StoreKitCategoryFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;

import java.io.Serializable;

public class NextGenCategoryDetailFragment extends StoreKitCategoryFragment {

    /**
     * Created in onCreate, so it already exists when onResume triggers tracking.
     */
    protected AnalyticsLabelService _analyticsLabelService;

    /**
     * Stores both the serialized category and its id, so tracking can use the name with no lookup;
     * category must be non-null because its id is read here.
     */
    public static NextGenCategoryDetailFragment newInstance(Category category) {
        NextGenCategoryDetailFragment f = new NextGenCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_FRAGMENT_ITEM", category);
        args.putString("ARG_FRAGMENT_ITEM_ID", category.getId());
        f.setArguments(args);
        return f;
    }

    /**
     * Only the id is stored, so tracking on resume takes the label service path.
     */
    public static NextGenCategoryDetailFragment newInstance(String categoryId) {
        NextGenCategoryDetailFragment f = new NextGenCategoryDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_FRAGMENT_ITEM_ID", categoryId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _analyticsLabelService = new AnalyticsLabelService();
    }

    @Override
    public void onResume() {
        super.onResume();
        onTrackScreenEvent();
    }

    @Override
    protected
    @LayoutRes
    int getContentViewId() {
        return R.layout.category_detail_fragment;
    }

    @Override
    protected
    @LayoutRes
    int getDetailViewId() {
        return R.id.category_detail_view;
    }

    /**
     * Sends "category_" followed by a name; e.g. a stored category named News sends category_News,
     * while an id-only fragment sends nothing until the label callback delivers a label.
     */
    private void onTrackScreenEvent() {
        Serializable itemToShow = null;
        if (getArguments() != null) {
            itemToShow = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }
        if (itemToShow != null && itemToShow instanceof Category) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("category_" + ((Category) itemToShow).getName());
        } else {
            _analyticsLabelService.getViewName(_categoryId, Category.class, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String label) {
                    ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("category_" + label);
                }
            });
        }
    }
}
