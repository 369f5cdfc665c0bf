/*
 * Shows a category as a card with a name and a cover image, and opens the category's detail view
 * when tapped. The model arrives through updateModel, which sets the title text, while the cover
 * is fetched in updateImage once layout has measured a usable size. A tap either swaps a detail
 * fragment into the current detail activity or starts a new detail activity through an intent,
 * carrying the category id either way.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.dp.connection.model.Kyashu;
import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Cell view for a Category
 */
public class CategoryCellView extends StoreKitCellView<CategoryCellViewDTO> implements View.OnClickListener {

    public CategoryCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The inherited inflate step fills the view fields, so it must run before the placeholder is
     * set on the cover's hierarchy.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        final Drawable placeholder = StoreKitApplication.getInstance().getItemPlaceHolderView();
        _coverAsyncImageView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(placeholder,
                ScalingUtils.ScaleType.FIT_CENTER));
    }

    /**
     * Calling super first stores the model in _dto, which the title line then reads.
     */
    @Override
    public void updateModel(CategoryCellViewDTO model) {
        super.updateModel(model);
        _titleTextView.setText(_dto.getName());
    }

    /**
     * checkImageDimension passes when either side is positive and not Integer.MAX_VALUE, so width
     * 300 with height 0 still requests a cover, while 0 by 0 requests nothing; the URL asks for
     * the category's image ids at that size, filled.
     */
    @Override
    protected void updateImage(int width, int height) {
        if (checkImageDimension(width, height)) {
            CoverManager coverManager = CoverManager.getInstance(getContext());
            CoverURL coverURL = coverManager.getUrlProvider()
                    .setSize(new Point(width, height))
                    .setIds(_dto.getImageIdList())
                    .setScaleType(Kyashu.ScaleType.FILL)
                    .getCoverURL();

            _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }

    /**
     * Title alignment and visibility come from shared preferences, with alignment defaulting to 1
     * and the title shown; a hidden title becomes INVISIBLE, so it keeps its space in the layout.
     */
    @Override
    protected void initTextViewProperties() {
        setTextViewAlignment(_titleTextView, StoreKitSharedPreferences.getIntPref(getContext(),
                "AFKKCategoryCellViewTitleAlignement", 1));
        setTextViewHidden(_titleTextView, StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKCategoryCellViewTitleHidden", false));
    }

    /**
     * Taps that come before any model has been set do nothing.
     */
    @Override
    public void onClick(View v) {
        if (_dto != null) {
            //if the Context is already a detailActivity we don't launch the intent,
            //we only update the detailActivity with the clicked item's id.
            if (getContext() instanceof BaseStoreKitDetailActivity) {

                Fragment fragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailCategoryFragment(_dto.getId());

                if (fragment != null) {

                    if (getContext() instanceof BaseStoreKitDetailActivity) {
                        BaseStoreKitDetailActivity activity = (BaseStoreKitDetailActivity) getContext();
                        activity.getStoreKitPalette().clearPaletteListenerList();
                        activity.getStoreKitPalette().addPaletteListener(activity);
                    }

                    // The fragment's own item id becomes the transaction tag, and the transaction
                    // goes on the back stack under a fixed anchor name, so Back returns to the
                    // previous content.
                    String fragmentId = fragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");

                    FragmentTransaction ft = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    ft.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
                    ft.replace(R.id.storekit_activity_content_view, fragment, fragmentId).commit();
                }

            } else {
                // Outside a detail activity, the id and the Category class are passed as extras so
                // the detail screen knows what kind of item to load.
                Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Category.class);
                ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                getContext().startActivity(detailIntent);

            }

        }
    }
}
