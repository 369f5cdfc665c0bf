/*
 * Recolors a support SearchView's child widgets with one color. It looks up the widget ids by
 * resource name in the package of the given context, then finds each child in the search view and
 * tints the ones it finds. The query field gets text, hint and cursor color, and the hint icon
 * drawable held in a private SearchView field is tinted through reflection.
 */
package com.ralvavan.framework.utils.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralvavan.framework.utils.graphics.drawable.DrawableUtils;
import com.ralvavan.framework.utils.view.EditTextUtils;

import java.lang.reflect.Field;

public class SearchViewUtils {


    /**
     * Does nothing when searchView is null. The context only supplies the package name used to
     * resolve ids, while the resources come from searchView's own context. A child is tinted only
     * when findViewById returns it, so each widget that is not found is simply skipped.
     */
    public static void setSearchViewTint(SearchView searchView, @ColorInt int tintColor, Context context) {
        if (searchView != null) {
            int searchButtonId = searchView.getContext().getResources().getIdentifier("id/search_button", null, context.getPackageName());
            int queryTextViewId = searchView.getContext().getResources().getIdentifier("id/search_src_text", null, context.getPackageName());
            int closeButtonId = searchView.getContext().getResources().getIdentifier("id/search_close_btn", null, context.getPackageName());
            int voiceButtonId = searchView.getContext().getResources().getIdentifier("id/search_voice_btn", null, context.getPackageName());
            int searchHintIconId = searchView.getContext().getResources().getIdentifier("id/search_mag_icon", null, context.getPackageName());
            int submitButtonId = searchView.getContext().getResources().getIdentifier("id/search_go_btn", null, context.getPackageName());

            ImageView searchButton = (ImageView) searchView.findViewById(searchButtonId);
            if (searchButton != null) {
                // SRC_ATOP keeps the icon's alpha shape and paints tintColor over its opaque
                // pixels.
                searchButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            EditText queryTextView = (EditText) searchView.findViewById(queryTextViewId);
            if (queryTextView != null) {
                queryTextView.setTextColor(tintColor);
                queryTextView.setHintTextColor(tintColor);
                EditTextUtils.setCursorDrawableColor(queryTextView, tintColor);
            }

            ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
            if (closeButton != null) {
                closeButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            ImageView voiceButton = (ImageView) searchView.findViewById(voiceButtonId);
            if (voiceButton != null) {
                voiceButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }

            ImageView searchHintIcon = (ImageView) searchView.findViewById(searchHintIconId);
            if (searchHintIcon != null) {
                searchHintIcon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                // Besides the color filter, the icon is replaced by the drawable that
                // DrawableUtils.changeTint returns for its current drawable and tintColor.
                searchHintIcon.setImageDrawable(DrawableUtils.changeTint(searchHintIcon.getDrawable(), tintColor));
            }

            try {
                // The hint icon drawable is also kept in the private mSearchHintIcon field, which
                // is reached by reflection. Any failure, including a missing field or a null value
                // there, is caught and logged, and the submit button below is still tinted.
                Field drawableField = SearchView.class.getDeclaredField("mSearchHintIcon");
                drawableField.setAccessible(true);
                Drawable drawable = (Drawable) drawableField.get(searchView);
                drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {
                Log.w("SearchViewUtils", "Cannot change color of hint icon of : " + searchView);
                e.printStackTrace();
            }

            ImageView submitButton = (ImageView) searchView.findViewById(submitButtonId);
            if (submitButton != null) {
                submitButton.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }
}
