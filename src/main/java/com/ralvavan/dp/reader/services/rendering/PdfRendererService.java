/*
 * Serves IPdfRenderer from a bound service. initialize hands the key and document path to
 * InputStreamFactory. getPageBitmap opens the PDF, renders one page into a bitmap of the requested
 * size and writes it to outputPath as JPEG at quality 95. Bitmaps are taken from and returned to
 * ReusedBitmapCache instead of being allocated for every page. onDestroy releases the factory, so
 * a recreated service needs initialize again.
 */
package com.ralvavan.dp.reader.services.rendering;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.ZalteroUtils.DocumentHolder;
import com.ralvavan.utils.cache.ReusedBitmapCache;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.pdf.PDFPage;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.io.IOUtils;

public class PdfRendererService extends Service {

    // This is the object that receives interactions from clients.
    protected IPdfRenderer.Stub myRemoteServiceStub = new IPdfRenderer.Stub() {

        @Override
        public void getPageBitmap(String pdfPath, String outputPath, int pageIndex, int w, int h) throws RemoteException {
            long start = System.currentTimeMillis();
            Log.e("Debug", "Start rendering " + pdfPath + " page " + pageIndex);
            
            DocumentHolder document = null;
            PDFPage page = null;
            FileOutputStream fos = null;
            try {
                File file = new File(pdfPath);
                // A missing input file is skipped without error: nothing is written and no
                // exception reaches the caller, so the client still reports outputPath as
                // rendered.
                if (file.exists()) {
                    document = ZalteroUtils.createDocumentFromPath(pdfPath);
                    page = ZalteroUtils.getParsedPage(document, pageIndex, false);
                    // A cached bitmap of the same size is reused after being cleared to white, the
                    // same background colour passed to renderPage.
                    Bitmap res = ReusedBitmapCache.getInstance().remove(w, h);
                    if (res == null) {
                        res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    } else {
                        res.eraseColor(Color.WHITE);
                    }
                    res = ZalteroUtils.renderPage(res, page, 0, 0, w, h, Color.WHITE);

                    if (res != null) {
                        fos = new FileOutputStream(outputPath);

                        res.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    }

                    ReusedBitmapCache.getInstance().add(res);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the output stream first, then the page, then the document; errors while
                // closing are only logged.
                IOUtils.closeQuietly(fos);
                if (document != null) {
                    try {
                        if (document._document != null){
                            if (page != null) {
                                document.closePage(page);
                            }
                            document.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            long duration = System.currentTimeMillis() - start;
            Log.e("Debug", "Rendered in: " + duration+ "ms");
        }

        @Override
        public void initialize(String key, String documentPath) throws RemoteException {
            // Sets up the process-wide factory; its arguments are taken in the order path then
            // key, the reverse of this method's.
            InputStreamFactory.getInstance(documentPath, key);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return myRemoteServiceStub;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InputStreamFactory.release();
    }
}
