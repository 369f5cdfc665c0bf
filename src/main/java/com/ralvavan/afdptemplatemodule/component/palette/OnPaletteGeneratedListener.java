/*
 * Callback contract that hands a generated Palette to the code that requested it.
 */
package com.ralvavan.afdptemplatemodule.component.palette;

import android.support.v7.graphics.Palette;

/**
 * Palette callback.
 */
public interface OnPaletteGeneratedListener {
	void onPaletteGenerated(Palette palette);
}
