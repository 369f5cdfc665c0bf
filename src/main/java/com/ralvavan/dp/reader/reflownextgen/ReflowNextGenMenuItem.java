/*
 * Menu item view with an icon and an article-count label, tinted by two colours. onFinishInflate
 * looks up both children, and setColor and setArticleCount skip any child that was not found, so
 * calls before inflation or on a layout without those ids do nothing. setColor paints the icon and
 * the label's background with the vibrant colour and the label text with the content colour.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;

public class ReflowNextGenMenuItem extends FrameLayout {
    /**
     * Both fields stay null until onFinishInflate, and remain null if the layout lacks the
     * matching ids.
     */
    TextView _articleCountTV;
    ImageView _itemIcon;

    public ReflowNextGenMenuItem(Context context) {
        super(context);
    }

    public ReflowNextGenMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReflowNextGenMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _articleCountTV = (TextView) findViewById(R.id.reflownextgen_menu_item_tv);
        _itemIcon = (ImageView) findViewById(R.id.reflownextgen_menu_item_image);
    }

    /**
     * Set the color of nextgen menu item
     *
     * @param content - int the ARGB color to apply to the content
     * @param vibrant - int the ARGB color to apply to the vibrant
     */
    public void setColor(@ColorInt int content, @ColorInt int vibrant) {
        if (_itemIcon != null) {
            // SRC_ATOP keeps the icon's shape and alpha but replaces its colour with the vibrant
            // one.
            _itemIcon.setColorFilter(new PorterDuffColorFilter(vibrant, PorterDuff.Mode.SRC_ATOP));
        }

        if (_articleCountTV != null) {
            // Text colour and background tint are applied only when the label has a background
            // drawable; otherwise the label is left unchanged.
            if (_articleCountTV.getBackground() != null) {
                _articleCountTV.setTextColor(content);
                _articleCountTV.getBackground().setColorFilter(new PorterDuffColorFilter(vibrant, PorterDuff.Mode.SRC_ATOP));
            }
        }
    }

    /**
     * Set the article count tv text
     *
     * @param articleCount - String the article count
     */
    public void setArticleCount(String articleCount) {
        if (_articleCountTV != null) {
            // The count is shown exactly as given, with no formatting.
            _articleCountTV.setText(articleCount);
        }
    }
}
