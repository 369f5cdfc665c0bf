/*
 * Single callback that delivers an image URL once it has been built.
 */
package com.ralvavan.dp.connection.listener;

public interface ImageURLBuilderListener
{
    void onImageURLBuilt(String imageURL);
}
