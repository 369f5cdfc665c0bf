/*
 * Reads one boolean resource when the adapter is built and pushes it into every category item view
 * on each bind, before the inherited binding runs. Every row therefore shares the same
 * background-image setting.
 */
package com.ralvavan.afdptemplatenextgen.categoriesnavigation;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationAdapter;
import com.ralvavan.storekit.view.navigation.category.CategoryNavigationItemView;

public class NextGenCatNavigationAdapter extends CategoryNavigationAdapter {
    private boolean _enableBackgroundImage = false;

    public NextGenCatNavigationAdapter(Context context, CategoryNavigationViewHolder.OnSeeSubCategoriesClickListener onClickListener) {
        super(context, onClickListener);
        // Read once here, so the setting stays fixed for the adapter's lifetime.
        _enableBackgroundImage = context.getResources().getBoolean(R.bool.afsmt_categorie_item_background_cover_enable);
    }

    /**
     * Casts each holder's itemView to CategoryNavigationItemView, so any other view type in the
     * list would throw ClassCastException.
     */
    @Override
    public void onBindViewHolder(CategoryNavigationAdapter.CategoryNavigationViewHolder holder, int position) {
        ((CategoryNavigationItemView)holder.itemView).setEnableBackgroundImage(_enableBackgroundImage);
        // The flag is set first, so it is already on the view when the inherited bind fills it.
        super.onBindViewHolder(holder, position);
    }
}
