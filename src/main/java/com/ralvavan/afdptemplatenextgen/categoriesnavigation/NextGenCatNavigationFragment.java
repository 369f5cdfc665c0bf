/*
 * Customizes the inherited category navigation screen. It swaps in the adapter that applies the
 * background-image setting and sends an analytics view each time the fragment becomes
 * menu-visible. It reorders categories to follow an app-wide id array and opens category details
 * with a shared-element transition when the device and item allow it.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.fragment.StoreKitCategoryNavigationFragment;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

import java.util.ArrayList;
import java.util.List;

public class NextGenCatNavigationFragment extends StoreKitCategoryNavigationFragment {
    public static NextGenCatNavigationFragment newInstance(@Nullable String categoryId) {
        Bundle args = new Bundle();
        // The id is stored under "currentCatId" and may be null.
        args.putString("currentCatId", categoryId);
        NextGenCatNavigationFragment fragment = new NextGenCatNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, so this adapter is the one in place once creation
        // returns.
        _adapter = new NextGenCatNavigationAdapter(getActivity(), _onItemClickListener);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Only the switch to visible is reported; hiding sends nothing.
        if (menuVisible) {
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("menu_category");
        }
    }

    @Override
    protected List<Category> orderCategories(List<Category> categoriesToOrder) {
        String[] orderedCatIdsTab = ModuleKioskApplication.getInstance().getOrderedCategoriesIdsTab();
        List<Category> categoriesOrdered = new ArrayList<>();

        // Categories come out in the order of the configured id array. Unlisted categories are
        // dropped, ids with no match are skipped, and an id listed twice adds its category twice.
        // Example: ids [b, a] with categories [a, b, c] gives [b, a].
        if (orderedCatIdsTab != null && orderedCatIdsTab.length > 0 && categoriesToOrder != null && categoriesToOrder.size() > 0) {

            for (String catId : orderedCatIdsTab) {
                for (Category cat : categoriesToOrder) {
                    if (cat.getId().equals(catId)) {
                        categoriesOrdered.add(cat);
                        break;
                    }
                }
            }

        } else {
            // With no id array or no categories, the input list itself is returned, not a copy,
            // and may be null.
            categoriesOrdered = categoriesToOrder;
        }
        return categoriesOrdered;
    }

    @Override
    protected void startDetailCategoryActivity(Category category, View v) {
        Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getActivity());
        detailIntent.putExtra("EXTRA_ITEM_ID", category.getId());
        detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);

        // Assumes the clicked view is a CategoryNavigationItemView.
        boolean hasHeaderImage = ((CategoryNavigationItemView) v).hasHeaderImage();
        // Scene transitions need API 21, so older devices and items without a header image take
        // the plain start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasHeaderImage) {
            View sharedElement = ((CategoryNavigationItemView) v).getBackgroundDraweeView();
            if (sharedElement == null) {
                getActivity().startActivity(detailIntent);
            } else {
                // The category id is used as the shared element's transition name.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), sharedElement, category.getId());
                getActivity().startActivity(detailIntent, options.toBundle());
            }
        } else {
            startActivity(detailIntent);
        }
    }
}
