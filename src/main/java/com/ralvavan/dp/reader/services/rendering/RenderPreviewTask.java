/*
 * Renders a preview bitmap of one PDF page described by a ParcelablePage, fitting the page inside
 * a square of getMaxPreviewSize pixels while keeping its aspect ratio; the string passed to
 * process is not used. The page and document are closed in finally, and any failure is logged and
 * yields a null result.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils.DocumentHolder;
import com.ralvavan.tasks.Task;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.utils.SizeF;

public class RenderPreviewTask extends Task<String, Object, Object> {

    ParcelablePage _page;

    public RenderPreviewTask(ParcelablePage page) {
        _page = page;
    }

    @Override
    protected Object process(String data) throws Exception {
        DocumentHolder document = null;
        PDFPage page = null;
        Bitmap res = null;
        try {
            document = ZalteroUtils.createDocumentFromPath(_page.getPdfPath());
            page = ZalteroUtils.getParsedPage(document, _page.getPageIndexInPdf(), false);
            SizeF pageSize = page.getSize();
            float ratio = pageSize.getWidth() / pageSize.getHeight();
            int maxSize = _page.getMaxPreviewSize();
            int w, h;
            // Landscape pages take the full width and the rest the full height. A 600x400 page
            // with max 300 gives ratio 1.5, so w=300 and h=200. A 500x1000 page gives ratio 0.5,
            // so h=300 and w=150.
            if (ratio > 1) {
                w = maxSize;
                h = (int) ((maxSize * 1) / ratio);
            } else {
                h = maxSize;
                w = (int) (maxSize * ratio);
            }
            res = ZalteroUtils.renderPage(null, page, 0, 0, w, h, Color.WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (document != null) {
                try {
                    if (page != null) {
                        document.closePage(page);
                    }
                    document.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
