package com.ralvavan.dp.reader.layoutelements.translation.render;

import android.graphics.Bitmap;

/**
 * Interface listener that allow any render view to use the default html render.
 */
public interface RenderListener {

    /**
     * Method called when the HtmlTranslationRenderImpl is ready to render.
     */
    void isReady();

    /**
     * Method called on render finish.
     * @param bmp the rendered image.
     */
    void onRender(Bitmap bmp);

}
