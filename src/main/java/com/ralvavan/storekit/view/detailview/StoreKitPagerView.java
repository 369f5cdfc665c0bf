/*
 * Shows a row of text tabs built from a PagerDTO and remembers, for each DTO id, which tab was
 * last selected, so a rebuilt pager selects it again. updateModel rebuilds the tabs, picks the tab
 * colors and posts the reselection to a shared Handler. The view is its own TabLayout listener: it
 * records each selection in a static map and passes every tab event on to the DTO's listener. When
 * the DTO enables the palette, the hosting Context supplies a StoreKitPalette whose dark color
 * tints the selected tab text and the indicator, and onPaletteGenerated recolors the tabs while
 * the view is attached.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.graphics.Palette;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.data.PagerDTO;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemInterface;

import java.util.HashMap;
import java.util.Map;

public class StoreKitPagerView extends FrameLayout implements StoreKitGenericItemInterface<PagerDTO>, TabLayout.OnTabSelectedListener, OnPaletteGeneratedListener {

    private TabLayout _tabLayout;
    private TabLayout.OnTabSelectedListener _listener;

    /**
     * Static, so remembered positions outlive each view and are shared by every pager; entries are
     * keyed by DTO id, so two pagers with the same id share one entry.
     */
    private static Map<String, Integer> SELECTED_TAB_INDEX_MAP = new HashMap<>();
    /**
     * Created once when the class loads and bound to that thread's Looper; it is used only to post
     * the deferred tab reselection.
     */
    private static final Handler handler = new Handler();

    private PagerDTO _dto;
    /**
     * Color of the selected tab text and the indicator; getBackgroundColor or getPaletteColors
     * sets it before setTabColors reads it.
     */
    private int _backgroundTabColor;

    private StoreKitPalette.StoreKitPaletteInterface _storeKitPaletteInterface;

    /**
     * Clears the remembered selected tab position of every pager.
     */
    public static void resetPagerPositionMap() {
        SELECTED_TAB_INDEX_MAP.clear();
    }

    public StoreKitPagerView(Context context) {
        this(context, null);
    }

    public StoreKitPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StoreKitPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    private void buildUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.sk_tablayout, this, true);
        _tabLayout = (TabLayout) findViewById(R.id.storekit_tablayout_view);
    }

    @Override
    public void updateModel(PagerDTO dto) {
        _dto = dto;
        _listener = dto.getListener();
        // Registered before the tabs are added, so the posted reselection reaches onTabSelected
        // and is stored and forwarded.
        _tabLayout.setOnTabSelectedListener(this);

        // With null or empty tabs, the old tabs, colors and selection stay as they are; only the
        // DTO and the listener are replaced.
        if (_dto.getTabs() != null && _dto.getTabs().length > 0) {
            _tabLayout.removeAllTabs();
            for (String tab : dto.getTabs()) {
                // Passing false keeps addTab from selecting the tab, so no selection event fires
                // while the tabs are rebuilt.
                _tabLayout.addTab(_tabLayout.newTab().setText(tab), false);
            }

            if (dto.isPaletteEnabled()) {
                // When the palette is enabled, the Context must implement StoreKitPaletteInterface
                // or this cast throws ClassCastException; with the palette disabled, the field
                // keeps its earlier value.
                _storeKitPaletteInterface = (StoreKitPalette.StoreKitPaletteInterface) getContext();
            }
            getBackgroundColor();

            setTabColors();

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Reads _dto when the runnable runs, so if updateModel was called again in
                    // between, the newest DTO's id is used. Example: an id last left on tab 2
                    // restores position 2; an id never seen gets tab 0.
                    int position = 0;
                    if (SELECTED_TAB_INDEX_MAP.containsKey(_dto.getId())) {
                        position = SELECTED_TAB_INDEX_MAP.get(_dto.getId());
                    }

                    TabLayout.Tab tab = _tabLayout.getTabAt(position);
                    // A remembered position past the new tab count yields null, and then no tab is
                    // selected.
                    if (tab != null) {
                        tab.select();
                    }
                }
            };

            handler.post(r);
        }
    }

    /**
     * The palette color is used when a palette is available. Otherwise the theme's primary
     * dark color is used.
     */
    private void getBackgroundColor() {
        if (!isPaletteInterfaceEmpty()) {
            getPaletteColors();
        } else {
            _backgroundTabColor = StoreKitApplication.getInstance().getKioskTheme().getPrimaryDarkColor();
        }
    }

    private void getPaletteColors() {
        if (!isPaletteInterfaceEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Passes the app's solid primary color to getDarkColor; Context.getColor needs API
                // 23, so older versions go through Resources.
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getColor(R.color.app_solid_primary_color));
            } else {
                _backgroundTabColor = _storeKitPaletteInterface.getStoreKitPalette().getDarkColor(getContext().getResources().getColor(R.color.app_solid_primary_color));
            }
        }
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // Recomputes the color only when a palette interface is set; otherwise setTabColors
        // reapplies the current color.
        getPaletteColors();
        setTabColors();
    }

    private void setTabColors() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Unselected tab text uses the primary text color, and the selected tab's text uses
            // _backgroundTabColor.
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color, getContext().getTheme()), _backgroundTabColor);
        } else {
            _tabLayout.setTabTextColors(getResources().getColor(R.color.app_solid_primary_text_color), _backgroundTabColor);
        }

        _tabLayout.setSelectedTabIndicatorColor(_backgroundTabColor);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Every selection, including the posted restore, overwrites the map entry for this DTO's
        // id.
        SELECTED_TAB_INDEX_MAP.put(_dto.getId(), tab.getPosition());
        if (_listener != null) { _listener.onTabSelected(tab); }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (_listener != null) { _listener.onTabUnselected(tab); }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        if (_listener != null) { _listener.onTabReselected(tab); }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only if a palette is available at attach time; detaching removes the listener
        // under the same check, so the palette stops notifying a detached view.
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().addPaletteListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isPaletteInterfaceEmpty()) {
            _storeKitPaletteInterface.getStoreKitPalette().removePaletteListener(this);
        }
    }

    public boolean isPaletteInterfaceEmpty() {
        // True when no palette interface was taken from the Context, or when that interface has no
        // StoreKitPalette yet.
        return _storeKitPaletteInterface == null || _storeKitPaletteInterface.getStoreKitPalette() == null;
    }

    @Override
    public void removeAllViews() {
        // Dropping the listener stops tab events from reaching the DTO's listener, but selections
        // are still recorded in the map.
        _listener = null;
        super.removeAllViews();
    }
}
