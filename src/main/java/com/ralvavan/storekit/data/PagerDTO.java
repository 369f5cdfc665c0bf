/*
 * Describes a pager by its tab titles, a palette flag and a tab-selection listener, and only the
 * tab titles decide equality, hashing and the id.
 */
package com.ralvavan.storekit.data;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;

import java.util.Arrays;

public class PagerDTO
{
    private String[] _tabs = {};
    private boolean _isPaletteEnabled = false;
    private TabLayout.OnTabSelectedListener _listener = null;

    public PagerDTO(@NonNull String[] tabs)
    {
        _tabs = tabs;
    }

    public String[] getTabs()
    {
        return _tabs;
    }

    public void setTabs(String[] tabs)
    {
        _tabs = tabs;
    }

    public boolean isPaletteEnabled()
    {
        return _isPaletteEnabled;
    }

    public void setIsPaletteEnabled(boolean isPaletteEnabled)
    {
        _isPaletteEnabled = isPaletteEnabled;
    }

    public TabLayout.OnTabSelectedListener getListener()
    {
        return _listener;
    }

    public void setListener(TabLayout.OnTabSelectedListener listener)
    {
        _listener = listener;
    }

    /**
     * Built from hashCode, so two pagers with equal tab arrays share an id, and calling setTabs
     * with different titles changes the id.
     */
    public String getId()
    {
        return String.valueOf(hashCode());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PagerDTO pagerDTO = (PagerDTO) o;

        // Compares the tab arrays element by element and ignores the palette flag and listener, so
        // pagers that differ only in those count as equal.
        return Arrays.equals(_tabs, pagerDTO._tabs);
    }

    @Override
    public int hashCode()
    {
        // Kept in step with Arrays.equals above, so equal tab arrays always give equal hashes; a
        // null array hashes to 0.
        return _tabs != null ? Arrays.hashCode(_tabs) : 0;
    }
}
