/*
 * Abstract RelativeLayout base for a header, a horizontal list and its progress and no-content
 * states. Once inflated, it wraps itself in a StoreKitListHeaderBuilder, finds the header, title
 * and see-all views, hides see-all and applies theme colors. The builder gets a horizontal
 * LinearLayoutManager and this view as its layout. Progress and no-content views are placed below
 * the header, centered horizontally and pinned to the bottom. Subclasses supply the model.
 */
package com.ralvavan.storekit.view.listview.generic;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.theme.KioskThemeInterface;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;
import com.ralvavan.storekit.view.generic.StoreKitListBuilderInterface;
import com.ralvavan.storekit.view.generic.StoreKitListHeaderBuilder;

public abstract class StoreKitGenericListHeaderView<Model, DataSet> extends RelativeLayout implements StoreKitGenericItemInterface<Model>, StoreKitListBuilderInterface<DataSet> {

    protected StoreKitListHeaderBuilder<DataSet> _builder;
    protected TextView _titleTextView;
    protected TextView _seeAllButton;
    protected RelativeLayout _headerLayout;

    public StoreKitGenericListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor nothing is set up, so _builder stays null and getBuilder returns
        // null.
        if(!isInEditMode()){
            _builder = StoreKitListHeaderBuilder.buildUI(this);

            _headerLayout = (RelativeLayout)findViewById(R.id.base_list_headerLayout);
            _seeAllButton = (TextView) findViewById(R.id.base_list_seeAll);
            _titleTextView = (TextView) findViewById(R.id.base_list_title);
            // See-all starts hidden; the builder controls when it is shown.
            _builder.setSeeAllVisibility(false);
            KioskThemeInterface theme = StoreKitApplication.getInstance().getKioskTheme();

            _titleTextView.setTextColor(theme.getPrimaryTitleColor());
            _seeAllButton.setTextColor(theme.getPrimaryDarkColor());
        }
    }

    @Override
    public RecyclerView.LayoutManager buildLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        return layoutManager;
    }

    public StoreKitListHeaderBuilder<DataSet> getBuilder() {
        return _builder;
    }

    @Override
    public View inflateLayout() {
        // The view is already inflated, so it serves as its own layout.
        return this;
    }

    public abstract Model getModel();

    public void setProgressBar(boolean status){
        View progressBar = StoreKitViewUtil.setProgressBar(this, status);
        // Only a shown progress bar is positioned.
        if(status) {
            setCenteredParams(progressBar);
        }
    }

    public void setNoContent(ConnectionError error){
        View noContent = _builder.updateNoContentView(error);
        // A null return leaves nothing to position.
        if(noContent != null) {
            setCenteredParams(noContent);
        }
    }

    private void setCenteredParams(View view){
        RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, _headerLayout.getId());
        // In addRule, -1 means true, so these rules are turned on.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        // A value of 0 removes CENTER_IN_PARENT, which would otherwise override the BELOW rule.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        view.setLayoutParams(layoutParams);
    }
}
