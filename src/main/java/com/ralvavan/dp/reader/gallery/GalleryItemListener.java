package com.ralvavan.dp.reader.gallery;

/**
 * Listener for event on item of the gallery
 *
 */
public interface GalleryItemListener {

   /**
    * Notify the double tap
    * @param view
    */
    public void onGalleryItemDoubleTapPressed(ImageGalleryItem view);
}
