/*
 * Shows the detail screen of one title on top of StoreKitTitleFragment, supplying its layout and
 * detail-view ids and sending an analytics screen view on every resume. One factory stores the
 * whole Title together with its id, the other only the id. When tracking, the title name is used
 * if a Title was stored; otherwise a label is fetched for _titleId through AnalyticsLabelService.
 */
package com.ralvavan.afdptemplatenextgen.detail.title;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.fragment.StoreKitTitleFragment;
import com.ralvavan.storekit.util.tracking.AnalyticsLabelService;

import java.io.Serializable;

public class NextGenTitleDetailFragment extends StoreKitTitleFragment {

    protected AnalyticsLabelService _analyticsLabelService;

    public static NextGenTitleDetailFragment newInstance(Title item) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();
        Bundle arguments = new Bundle();
        // onTrackScreenEvent reads this key back to choose the name-based screen label.
        arguments.putSerializable("ARG_FRAGMENT_ITEM", item);
        arguments.putString("ARG_FRAGMENT_ITEM_ID", item.getId());
        fragment.setArguments(arguments);
        return fragment;
    }

    public static NextGenTitleDetailFragment newInstance(String titleId) {
        NextGenTitleDetailFragment fragment = new NextGenTitleDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putString("ARG_FRAGMENT_ITEM_ID", titleId);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that it already exists when onResume triggers tracking.
        _analyticsLabelService = new AnalyticsLabelService();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen sends another view event.
        onTrackScreenEvent();
    }

    @Override
    @LayoutRes
    protected int getContentViewId() {
        return R.layout.title_detail_fragment;
    }

    @Override
    @IdRes
    protected int getDetailViewId() {
        return R.id.title_detail_view;
    }

    private void onTrackScreenEvent() {

        Serializable item = null;
        if (getArguments() != null) {
            item = getArguments().getSerializable("ARG_FRAGMENT_ITEM");
        }

        if ((item != null) && (item instanceof Title)) {
            // A title named Daily is sent as "title_Daily".
            ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("title_" + ((Title) item).getName());
        } else {
            // Used when only an id was given: the label comes back through the callback and is
            // sent with the same "title_" prefix.
            _analyticsLabelService.getViewName(_titleId, Title.class, new AnalyticsLabelService.ILabelRetriever() {
                @Override
                public void onLabelRetrieved(String labelText) {
                    ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("title_" + labelText);
                }
            });
        }
    }
}
