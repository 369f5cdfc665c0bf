/*
 * Sets the detail layout, makes its toolbar the action bar with an up arrow, and creates the
 * StoreKitPalette that the detail fragments reach through getStoreKitPalette. The activity
 * registers itself as the palette's listener. When a palette is generated, the toolbar background
 * takes the palette's dark colour, with StoreKitPalette.NO_COLOR as the fallback.
 */
package com.ralvavan.storekit.activity.detailview;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.util.palette.OnPaletteGeneratedListener;
import com.ralvavan.storekit.util.palette.StoreKitPalette;

/**
 * Detail activity holding the detail fragments of titles, issues and categories one over the other
 * in its content view; its toolbar takes the colours of the palette of the item shown.
 */
public abstract class BaseStoreKitDetailActivity extends AppCompatActivity implements StoreKitPalette.StoreKitPaletteInterface, OnPaletteGeneratedListener {

    protected StoreKitPalette _storeKitPalette;
    protected AppBarLayout _appBarLayout;
    protected Toolbar _toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.storekit_detail_activity);

        _appBarLayout = (AppBarLayout) findViewById(R.id.storekit_detail_appBarLayout);
        _toolbar = (Toolbar) findViewById(R.id.storekit_detail_toolbar);
        setSupportActionBar(_toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        _storeKitPalette = new StoreKitPalette(this);
        // Registered in onCreate, before any fragment can generate a palette, so no result is
        // missed.
        _storeKitPalette.addPaletteListener(this);
    }

    @Override
    public StoreKitPalette getStoreKitPalette() {
        return _storeKitPalette;
    }

    @Override
    public void onPaletteGenerated(@Nullable Palette palette) {
        // The colour is read from _storeKitPalette rather than from the Palette argument. NO_COLOR
        // is passed as the value to use when the palette has no dark colour.
        _toolbar.setBackgroundColor(_storeKitPalette.getDarkColor(StoreKitPalette.NO_COLOR));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like the back key, so it pops the fragment or screen shown
            // last.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
