/*
 * Callback interface whose single method receives an LEImagesCollection.
 */
package com.ralvavan.dp.reader.layoutelements.imagescollection;

public interface OnLEImagesCollectionFullScreenListener {

    public void onLEImagesCollectionFullScreen(LEImagesCollection imagesCollection);

}
