/*
 * Keeps a dark, light and medium color for a themed element, with NO_COLOR marking a slot as
 * unset. The dark and light getters resolve against a caller default or the app primary color
 * resource. Callers register OnPaletteGeneratedListener instances and push a generated Palette to
 * all of them through notifyPaletteListener. Parceling carries only the three colors; the context,
 * listeners and enabled flag are rebuilt by the Parcel constructor.
 */
package com.ralvavan.storekit.util.palette;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.graphics.Palette;

import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.StoreKitApplication;

import java.util.ArrayList;

public class StoreKitPalette implements Parcelable {

    /**
     * -1 is also the int value of opaque white, so storing white in a slot reads back as unset.
     */
    public static final int NO_COLOR = -1;
    private Context _context;

    public interface StoreKitPaletteInterface {
        StoreKitPalette getStoreKitPalette();
    }

    protected int _darkColor = NO_COLOR;
    protected int _lightColor = NO_COLOR;
    protected int _mediumColor = NO_COLOR;

    protected boolean _paletteEnabled = true;

    protected ArrayList<OnPaletteGeneratedListener> _onPaletteGeneratedListenerList;

    public StoreKitPalette(Context context) {
        _context = context;
        _onPaletteGeneratedListenerList = new ArrayList<>();
    }

    /**
     * Example: with the palette disabled, or _darkColor still NO_COLOR, getDarkColor(NO_COLOR)
     * returns app_solid_primary_color, while getDarkColor(0xFF000000) returns that black.
     */
    public int getDarkColor(int defaultColor) {

        //Replace by default color.
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_color);
        }

        return _paletteEnabled && _darkColor != NO_COLOR ? _darkColor : defaultColor;
    }

    public int getLightColor(int defaultColor) {

        //Replace by default color.
        if (defaultColor == NO_COLOR) {
            defaultColor = _context.getResources().getColor(R.color.app_solid_primary_color);
        }

        return _paletteEnabled && _lightColor != NO_COLOR ? _lightColor : defaultColor;
    }

    public void setLightColor(int lightColor) {
        _lightColor = lightColor;
    }

    public void setDarkColor(int darkColor) {
        _darkColor = darkColor;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of dark, light and medium must match the read order in the Parcel
        // constructor, or colors land in the wrong fields.
        dest.writeInt(this._darkColor);
        dest.writeInt(this._lightColor);
        dest.writeInt(this._mediumColor);
    }

    /**
     * Takes the application as its context, for the default color of getDarkColor and
     * getLightColor. _paletteEnabled is not parceled and resets to true.
     */
    public StoreKitPalette(Parcel in) {
        _context = StoreKitApplication.getInstance();
        this._darkColor = in.readInt();
        this._lightColor = in.readInt();
        this._mediumColor = in.readInt();
        // Listeners are not parceled, so a restored palette starts with none.
        _onPaletteGeneratedListenerList = new ArrayList<>();
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public StoreKitPalette createFromParcel(Parcel source) {
            return new StoreKitPalette(source);
        }

        @Override
        public StoreKitPalette[] newArray(int size) {
            return new StoreKitPalette[size];
        }
    };

    public void addPaletteListener(OnPaletteGeneratedListener listener) {
        // contains relies on equals, so adding the same listener twice keeps a single entry.
        if (!_onPaletteGeneratedListenerList.contains(listener)) {
            _onPaletteGeneratedListenerList.add(listener);
        }
    }

    public void removePaletteListener(OnPaletteGeneratedListener listener) {
        _onPaletteGeneratedListenerList.remove(listener);
    }

    public void clearPaletteListenerList() {
        _onPaletteGeneratedListenerList.clear();
    }

    public void notifyPaletteListener(Palette palette) {
        // A listener that adds or removes listeners from inside its callback may make this
        // for-each loop throw ConcurrentModificationException.
        for (OnPaletteGeneratedListener listener : _onPaletteGeneratedListenerList) {
            listener.onPaletteGenerated(palette);
        }
    }

    public boolean isPaletteEnabled() {
        return _paletteEnabled;
    }

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public void setPaletteEnabled(Boolean paletteEnabled) {
        _paletteEnabled = paletteEnabled;
    }
}
