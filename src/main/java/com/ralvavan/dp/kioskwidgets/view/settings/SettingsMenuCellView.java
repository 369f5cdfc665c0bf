package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.utils.adapter.AFIGenItem;

/**
 * One menu row showing the element's name.
 */
public class SettingsMenuCellView extends LinearLayout implements AFIGenItem<SettingsMenuElement> {

    private TextView _titleTextView;

    public SettingsMenuCellView(Context context) {
        super(context);

        buildUI();
    }

    /**
     * Build the layout of this CellView
     * Can be overridden to build your own layout or link view by id to the class members
     */
    public void buildUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and attach the child layout to this ViewGroup
        inflater.inflate(R.layout.settings_menu_cellview, this);

        linkViewsToIds();
    }

    /**
     * Link the views loaded through the inflation to the class member
     */
    private void linkViewsToIds() {
        _titleTextView = (TextView)findViewById(R.id.settings_menu_cellview_title_textview);
    }

    @Override
    public void updateModel(SettingsMenuElement model) {
        // The model must not be null; its name is written as is.
        _titleTextView.setText(model.getName());
    }
}
