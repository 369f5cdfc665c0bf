/*
 * Builds a label from a list of title names. The first name is placed into the
 * popup_subscription_title format string and later names are appended, separated by commas. Each
 * name is wrapped in an HTML font tag with the app's dark primary color, and the HTML is then
 * parsed into styled text. The label TextView is found in onFinishInflate, so updateModel requires
 * the view to have been inflated from a layout containing it.
 */
package com.ralvavan.storekit.view.detailview.subscription.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.List;

public class SubscriptionLabelView extends FrameLayout implements StoreKitGenericItemInterface<List<String>> {

    protected List<String> _model;
    private TextView _label;

    public SubscriptionLabelView(Context context) {
        super(context);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public SubscriptionLabelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _label = (TextView) findViewById(R.id.subscription_label);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Uses the same API 16 split between setBackground and setBackgroundDrawable as the
            // other views in this package.
            this.setBackground(getResources().getDrawable(R.drawable.subscription_item_top));
        } else {
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.subscription_item_top));
        }
    }

    @Override
    public void updateModel(List<String> model) {
        // A null list is ignored; an empty list leaves the format string unformatted.
        if (model != null) {
            _model = model;
            // The color is an int, and it is written into the font tag as its decimal value.
            int color = getResources().getColor(R.color.app_solid_primary_dark_color);
            String label = getResources().getString(R.string.popup_subscription_title);
            // For example, ["A", "B"] gives format(title, <font…>A</font>) followed by ",
            // <font…>B</font>".
            for (int i = 0; i < model.size(); i++) {
                String titleFormatted = "<font color='" + color + "'>" + model.get(i) + "</font>";
                if (i != 0) {
                    label += ", " + titleFormatted;
                } else {
                    label = String.format(label, titleFormatted);
                }
            }
            // The SPANNABLE buffer type lets the styling spans produced by fromHtml be changed
            // after setText.
            _label.setText(Html.fromHtml(label), TextView.BufferType.SPANNABLE);
        }
    }
}
