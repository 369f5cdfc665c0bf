/*
 * Callback interface with four no-argument methods, one per navigation bar button;
 * GalleryDetailActivity implements it and registers itself through setListener.
 */
package com.ralvavan.dp.reader.gallery;

public interface GalleryNavigationBarListener
{		
	public abstract void onGalleryButtonPressed();

	public abstract void onFullscreenButtonPressed();

	public abstract void onDetailButtonPressed();
	
	public abstract void onQuitButtonPressed();
}
