package com.ralvavan.storekit.adapter.storemodel;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.utils.StringUtils;

import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter used to display locales items in the language selection dropdown view
 */
public class StoreModelLocaleArrayAdapter extends ArrayAdapter<Locale> {

    /**
     * The mainly used StoreModel languages list
     */
    List<Locale> _data;

    /**
     * The system's layout inflater service
     */
    LayoutInflater _inflater;

    /**
     * Not read anywhere in this class.
     */
    public int _backgroundColoraAlpha = 80;

    /**
     * Default color of a textView
     */
    public int _defaultColor;

    /**
     * Color of a textView when selected
     */
    public int _selectedColor;

    /**
     * Background color of a selected item
     */
    public int _backgroundSelectedColor;


    public StoreModelLocaleArrayAdapter(Context context) {
        // The resource id 0 is unused because getView inflates its own layout; setData must run
        // before the adapter is shown, since getView and getCount read fields it sets.
        super(context, 0);
    }

    /**
     * Inits the mainly used StoreModel languages list and the layout inflater service
     *
     * @param objects the main data
     */
    public void setData(List<Locale> objects) {
        _data = objects;
        // The inflater and the theme colours are set only here, so a view requested before setData
        // fails on null fields.
        _inflater = LayoutInflater.from(getContext());

        _selectedColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        _backgroundSelectedColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColorWithAlpha();
        _defaultColor = Color.GRAY;
    }

    /**
     * Gets the view used in the language selection dropdown view
     *
     * @param position    the position of the language item
     * @param convertView the language item to display
     * @param parent      the parent view
     * @return a view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows skip inflation but still get their background, colour and text reset
        // below.
        if (convertView == null) {
            int layoutId = R.layout.sk_sm_dropdown_language_item;

            convertView = _inflater.inflate(layoutId, parent, false);
        }

        if (convertView != null) {
            // The row is transparent (colour 0) by default and uses the selected background colour
            // when selected, activated, checked or pressed.
            AQViewUtils.setBackgroundDrawable(convertView, getBackgroundStateList(0, _backgroundSelectedColor));

            TextView languageNameTV = (TextView) convertView.findViewById(R.id.languageNametextView);
            languageNameTV.setTextColor(getColorStateList(_defaultColor, _selectedColor));
            // The language name is shown in the device's current locale, not in the language
            // itself, with its first letter capitalized.
            languageNameTV.setText(StringUtils.capitalizeFirstLetter(_data.get(position).getDisplayLanguage(getContext().getResources().getConfiguration().locale)));

        }

        return convertView;
    }

    public ColorStateList getColorStateList(int defaultColor, int selectedColor) {
        // The entries are matched in order and the first match wins, so the empty state set must
        // stay last as the fallback.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_activated},
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };

        // Colours pair up by index with the states above; both arrays must keep the same length
        // and order.
        int[] colors = new int[]{
                selectedColor,
                selectedColor,
                selectedColor,
                selectedColor,
                defaultColor,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);
        return colorStateList;
    }

    public Drawable getBackgroundStateList(int defaultColor, int selectedColor) {
        StateListDrawable colorStateList = new StateListDrawable();

        // As in the colour list, the first matching state is used, so the empty catch-all state is
        // added last.
        colorStateList.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectedColor));
        colorStateList.addState(new int[]{}, new ColorDrawable(defaultColor));

        return colorStateList;
    }

    /**
     * Gets the languages count of the languages list
     *
     * @return languages number
     */
    @Override
    public int getCount() {
        // Throws if setData has not been called yet.
        return _data.size();
    }

    /**
     * Gets the language item of the given position
     *
     * @param position the position of the language item
     * @return a Locale
     */
    @Override
    public Locale getItem(int position) {
        return _data.get(position);
    }

}
