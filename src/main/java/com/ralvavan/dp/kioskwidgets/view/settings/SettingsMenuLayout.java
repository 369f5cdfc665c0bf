/*
 * Hosts a settings menu: it inflates its own list into itself, adds thin 1dp spacer rows, and
 * forwards item clicks. Every constructor runs the same initialization, which inflates the layout
 * and then looks up the list. A click first marks the row checked, then reports the position to at
 * most one listener. Positions are raw list positions, so they count any header row added on small
 * screens.
 */
package com.ralvavan.dp.kioskwidgets.view.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.adapter.AFGenAdapter;

public class SettingsMenuLayout extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Receives the clicked list position, which on small screens is one higher than the adapter
     * index because of the header row.
     */
    public interface SettingsMenuLayoutListener {
        public void onSettingsItemSelected(int position);
    }

    private static final int XML_RESOURCE = R.layout.settings_menu;

    private ListView _menuListView;
    private SettingsMenuLayoutListener _settingsMenuLayoutListener;

    public SettingsMenuLayout(Context context) {
        super(context);

        initialize(XML_RESOURCE);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(XML_RESOURCE);
    }

    public SettingsMenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize(XML_RESOURCE);
    }

    /**
     * Inflation has to run before the lookup, because the list view only exists once the layout
     * has been added to this view.
     */
    private void initialize(int layoutResource) {
        buildUI(layoutResource);
        linkIdsToViews();
    }

    private void buildUI(final int layoutResource) {
        LayoutInflater inflater = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));

        // Passing this as the root attaches the inflated views as children of this layout.
        inflater.inflate(layoutResource, this);
    }

    private void linkIdsToViews() {
        _menuListView = (ListView) findViewById(R.id.settings_menu_listview);

        // A smallest screen width under 600dp gets a header; for example a width of 360dp adds
        // one, while 600dp or more adds none.
        if (DeviceUtils.getSmallestScreenWithDP(getContext()) < 600) {
            // Add header for Phone
            // Do not add header for Tablet
            View header = new View(getContext());
            // An empty view 1dp tall, converted to pixels, spanning the full width.
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(1)));

            _menuListView.addHeaderView(header);
        }

        // Add a 1dp footer
        View footer = new View(getContext());
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(1)));

        _menuListView.addFooterView(footer);

        _menuListView.setOnItemClickListener(this);
    }

    public void setSettingsMenuLayoutListener(SettingsMenuLayoutListener settingsMenuLayoutListener) {
        _settingsMenuLayoutListener = settingsMenuLayoutListener;
    }

    public void setAdapter(AFGenAdapter<SettingsMenuElement> adapter) {
        _menuListView.setAdapter(adapter);
    }

    /**
     * The position is a list position, so on small screens it must include the header row.
     */
    public void selectItem(int position) {
        _menuListView.setItemChecked(position, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectItem(position);
        performSettingsItemSelected(position);
    }

    /**
     * Public so callers can report a selection without a click; it does nothing when no listener
     * has been set.
     */
    public void performSettingsItemSelected(int position) {
        if (_settingsMenuLayoutListener != null) {
            _settingsMenuLayoutListener.onSettingsItemSelected(position);
        }
    }
}
