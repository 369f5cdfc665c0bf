/*
 * Holds the look of an IssuePagerView's cells: three text colors, three label visibility flags, a
 * default cover drawable and the page indicator dot drawable. The constructor gives every field a
 * default, and IssuePagerView overwrites them from its styled XML attributes before handing the
 * set to its adapter.
 */
package com.ralvavan.dp.kioskwidgets.view.issuepager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.ralvavan.kiosk.R;

public class IssuePagerViewAttributesSet {

    private int _nameColor;
    private int _dateColor;
    private int _titleColor;

    private boolean _isDateVisible;
    private boolean _isTitleVisible;
    private boolean _isNameVisible;
    private Drawable _pagerIndicatorDrawable;
    private Drawable _defaultCoverDrawable;

    /**
     * These defaults match the fallbacks IssuePagerView.initialize passes to getColor and
     * getBoolean. Omitted XML attributes and a null AttributeSet therefore end the same way: black
     * text with every label hidden.
     */
    public IssuePagerViewAttributesSet(Context context) {
        // The drawables are loaded from resources on each construction and are replaced only when
        // the matching XML attribute has a value.
        _pagerIndicatorDrawable = context.getResources().getDrawable(R.drawable.issue_pager_indicator);
        _defaultCoverDrawable = context.getResources().getDrawable(R.drawable.issue_pager_default_cover);

        _nameColor = Color.BLACK;
        _dateColor = Color.BLACK;
        _titleColor = Color.BLACK;
        _isDateVisible = false;
        _isNameVisible = false;
        _isTitleVisible = false;
    }

    public int getNameColor() {
        return _nameColor;
    }

    public void setNameColor(int nameColor) {        _nameColor = nameColor; }

    public int getDateColor() {
        return _dateColor;
    }

    public void setDateColor(int dateColor) {
        _dateColor = dateColor;
    }

    public int getTitleColor() {
        return _titleColor;
    }

    public void setTitleColor(int titleColor) {
        _titleColor = titleColor;
    }

    public boolean isNameVisible() {
        return _isNameVisible;
    }

    public void setIsTitleVisible(boolean isTitleVisible) {
        this._isTitleVisible = isTitleVisible;
    }

    public boolean isDateVisible() {
        return _isDateVisible;
    }

    public void setIsDateVisible(boolean isDateVisible) {
        this._isDateVisible = isDateVisible;
    }

    public boolean isTitleVisible() {
        return _isTitleVisible;
    }

    public void setIsNameVisible(boolean isNameVisible) {
        this._isNameVisible = isNameVisible;
    }

    public Drawable getPagerIndicatorDrawable() {
        return _pagerIndicatorDrawable;
    }

    public void setPagerIndicatorDrawable(Drawable pagerIndicatorDrawable) {
        _pagerIndicatorDrawable = pagerIndicatorDrawable;
    }

    public Drawable getDefaultCoverDrawable() {
        return _defaultCoverDrawable;
    }

    public void setDefaultCoverDrawable(Drawable defaultCoverDrawable) {
        _defaultCoverDrawable = defaultCoverDrawable;
    }
}
