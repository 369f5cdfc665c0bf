/*
 * Android list adapter for the navigation drawer, where each item is a type tag that selects an
 * icon resource named after it, while a parallel list supplies the text shown. The first tag with
 * no matching drawable marks the row that shows a divider; this is computed on construction and
 * again on each notifyDataSetChanged. getView inflates or reuses a row, toggles the divider, sets
 * the text and shows the icon as a state list drawable tinted per state by the static helper.
 */
package com.ralvavan.afdptemplatemodule.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.framework.utils.graphics.AQColorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DrawerAdapter extends ArrayAdapter<String> {

    /**
     * Index of the row that shows the divider, or -1 when every tag has an icon.
     */
    int _separatorPosition = -1;
    /**
     * Display text, read by the same position as the tags, so it must hold at least as many
     * entries as the adapter has items.
     */
    public List<String> _itemText = new ArrayList<String>();

    public DrawerAdapter(Context context, int resource, List<String> objects, List<String> itemText)
    {
        super(context, resource, objects);
        _itemText = itemText;
        _separatorPosition = -1;

        // The divider goes on the first item that has no matching icon
        for (int i = 0; i < getCount(); i++) {
            String tag = getItem(i);

            // getIdentifier returns 0 when no such resource exists; e.g. tag "Home" looks up the
            // drawable ic_actionbar_home in the app's package.
            int image = getContext().getResources().getIdentifier(
                    "ic_actionbar_" + tag.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());

            if (image == 0) {
                _separatorPosition = i;
                break;
            }
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled row keeps its old state, so the divider and icon visibility below are set
        // explicitly in both branches.
        if (vi == null)
            vi = mInflater.inflate(R.layout.drawer_list_item, parent, false);

        TextView mTextView = (TextView) vi.findViewById(R.id.ic_drawer_text);

        if(position == _separatorPosition)
            vi.findViewById(R.id.ic_drawer_divider).setVisibility(View.VISIBLE);
        else
            vi.findViewById(R.id.ic_drawer_divider).setVisibility(View.GONE);


        String tag = getItem(position);
        String text = _itemText.get(position);
        mTextView.setText(text);

        int image = getContext().getResources().getIdentifier(
                "ic_actionbar_" + tag.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());

        // Checked and activated states use the selected color from resources; the default state is
        // black and pressed is dark gray.
        int colorForceOn = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);
        int colorForceOff = Color.BLACK;
        int colorForceOffPressed = Color.DKGRAY;
        int colorForceOnPressed = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);
        int colorForceOnActivate = getContext().getResources().getColor(R.color.drawer_menu_item_selected_color);

        // Rows whose tag has no drawable hide the image view, so a recycled row does not keep
        // another item's icon.
        if (image != 0) {
            ((ImageView) vi.findViewById(R.id.ic_drawer_image)).setImageDrawable(
                    createToggleButtonBackgroundDrawable(getContext(), image, colorForceOff, colorForceOn,
                            colorForceOffPressed, colorForceOnPressed,
                            colorForceOnActivate));
            ((ImageView) vi.findViewById(R.id.ic_drawer_image)).setVisibility(View.VISIBLE);
        } else{
            ((ImageView) vi.findViewById(R.id.ic_drawer_image)).setVisibility(View.GONE);
        }
        return vi;
    }

    @Override
    public void notifyDataSetChanged() {
        // The divider position is recomputed before the base notification so rows redrawn in
        // response see the new value.
        _separatorPosition = -1;
        for (int i = 0; i < getCount(); i++) {
            String tag = getItem(i);

            int image = getContext().getResources().getIdentifier(
                    "ic_actionbar_" + tag.toLowerCase(Locale.getDefault()), "drawable", getContext().getPackageName());

            if (image == 0) {
                _separatorPosition = i;
                break;
            }
        }

        super.notifyDataSetChanged();
    }
    public static Drawable createToggleButtonBackgroundDrawable(Context context,
                                                                 int resourceId, int colorForceOff,
                                                                 int colorForceOn, int colorForceOffPressed,
                                                                 int colorForceOnPressed, int colorForceOnActivate) {
        // Gets the icon resource tinted with each state's color through
        // AQColorUtils.forceColorFilter.
        Drawable checkedDrawable = AQColorUtils.forceColorFilter(context, colorForceOn, resourceId);
        Drawable uncheckedDrawable = AQColorUtils.forceColorFilter(context, colorForceOff, resourceId);
        AQColorUtils.forceColorFilter(context, colorForceOnPressed, resourceId);
        Drawable uncheckedPressDrawable = AQColorUtils.forceColorFilter(context, colorForceOffPressed, resourceId);
        Drawable activateDrawable = AQColorUtils.forceColorFilter(context, colorForceOnActivate, resourceId);

        // StateListDrawable uses the first entry whose states match, so the order sets priority: a
        // checked row keeps the checked color even while pressed or activated, and the empty set
        // added last is the fallback for every other state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        states.addState(new int[]{android.R.attr.state_activated}, activateDrawable);
        states.addState(new int[]{android.R.attr.state_pressed}, uncheckedPressDrawable);
        states.addState(new int[]{}, uncheckedDrawable);

        return states;
    }
}
