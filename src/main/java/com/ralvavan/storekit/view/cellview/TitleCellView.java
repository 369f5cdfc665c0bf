/*
 * Cell for a title. It shows the cover fit-centered, the title's name and its formatted creation
 * date, and takes text alignment and visibility from shared preferences. The cover URL is built
 * the same way as in the parent, but only once checkImageDimension accepts the size. A tap inside
 * a detail activity replaces the content fragment and adds a back-stack entry. Anywhere else it
 * launches the detail activity for a Title.
 */
package com.ralvavan.storekit.view.cellview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.activity.detailview.BaseStoreKitDetailActivity;
import com.ralvavan.storekit.controller.StoreKitSharedPreferences;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.util.date.StoreKitDateFormat;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

/**
 * Specific cell view which displays a thumbnail, a title and a creation date.
 */
public class TitleCellView<V extends TitleCellViewDTO> extends StoreKitCellView<V> implements View.OnClickListener {

    public TitleCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);
        // This runs after the parent's onFinishInflate, so this FIT_CENTER placeholder replaces
        // the parent's CENTER_CROP one. Unlike the parent, it is not skipped in the layout editor.
        GenericDraweeHierarchy genericDraweeHierarchy = _coverAsyncImageView.getHierarchy();
        genericDraweeHierarchy.setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.FIT_CENTER));
    }

    @Override
    public void updateModel(V dto) {
        super.updateModel(dto);

        // Replaces the text set by the parent's setTitle with the title's name, whatever the title
        // type is.
        _titleTextView.setText(_dto.getName());

        // The date is formatted only while the subtitle is shown.
        if (!_subtitleHidden) {
            _subtitleTextView.setText(StoreKitDateFormat.customFormat(getContext(), _dto.getCreationDate()));
        }
    }

    @Override
    protected void updateImage(int imageWidth, int imageHeight) {

        // The ImageView have MATCH_PARENT layout params so we can't take its `width` and `height`.
        if (checkImageDimension(imageWidth, imageHeight)) {

            // The size test is delegated to checkImageDimension instead of the parent's
            // Integer.MAX_VALUE comparison.
            CoverURL coverURL = CoverManager.getInstance(getContext())
                    .getUrlProvider()
                    .setCoverParams(_dto.getCoverParams())
                    .setSize(new Point(imageWidth, imageHeight))
                    .getCoverURL();

            _coverAsyncImageView.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
        }
    }

    @Override
    protected void initTextViewProperties() {

        // Keys must match the stored preference names exactly. When a key is missing the cell
        // falls back to alignment 1 and a visible text view.
        setTextViewAlignment(_titleTextView,
                StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewTitleAlignement", 1));
        setTextViewHidden(_titleTextView,
                StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewTitleHidden", false));

        setTextViewAlignment(_subtitleTextView,
                StoreKitSharedPreferences.getIntPref(getContext(), "AFKKTitleCellViewSubtitleAlignement", 1));
        setTextViewHidden(_subtitleTextView,
                StoreKitSharedPreferences.getBooleanPref(getContext(), "AFKKTitleCellViewSubtitleHidden", false));
    }

    @Override
    public void onClick(View v) {

        if (_dto != null) {

            //in detail view with KitContainer architecture
            if (getContext() instanceof BaseStoreKitDetailActivity) {

                // The factory may return null, and then the tap does nothing.
                Fragment detailTitleFragment = StoreKitApplication.getInstance().getFragmentFactory().createDetailTitleFragment(_dto.getId());
                if (detailTitleFragment != null) {

                    // Clearing the list first leaves the hosting activity as the only palette
                    // listener for the new fragment.
                    if (getContext() instanceof BaseStoreKitDetailActivity) {
                        BaseStoreKitDetailActivity baseDetailActivity = (BaseStoreKitDetailActivity) getContext();
                        baseDetailActivity.getStoreKitPalette().clearPaletteListenerList();
                        baseDetailActivity.getStoreKitPalette().addPaletteListener(baseDetailActivity);
                    }


                    // The tag comes from the fragment's arguments, so the factory must have set
                    // arguments holding ARG_FRAGMENT_ITEM_ID.
                    String fragmentDetailTag = detailTitleFragment.getArguments().getString("ARG_FRAGMENT_ITEM_ID");
                    FragmentTransaction fragmentTransaction = ((AppCompatActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    // The named back-stack entry makes Back return to the previous content.
                    // replace swaps the new fragment into storekit_activity_content_view.
                    fragmentTransaction.addToBackStack("STORE_KIT_BACKSTACK_ANCHOR");
                    fragmentTransaction.replace(R.id.storekit_activity_content_view, detailTitleFragment, fragmentDetailTag).commit();

                }
            } else {
                //in classic architecture - open the detail activity intent

                Intent detailIntent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(getContext());
                // The class extra is always Title.class here, whereas the parent uses the DTO's
                // own item class.
                detailIntent.putExtra("EXTRA_ITEM_ID", _dto.getId());
                detailIntent.putExtra("EXTRA_ITEM_CLASS", Title.class);

                ((AppCompatActivity) getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                // This path neither calls a click listener nor uses a shared-element transition,
                // unlike the parent's onClick.
                getContext().startActivity(detailIntent);
            }
        }
    }
}
