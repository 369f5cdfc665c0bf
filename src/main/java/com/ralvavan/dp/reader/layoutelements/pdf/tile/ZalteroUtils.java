/*
 * Loads the native PDF libraries and initializes and unlocks the PDF library once, when the class
 * loads. Opened documents are wrapped in DocumentHolder, which keeps each document with the
 * FileHandler that backs it. A document is opened straight from its file path, or, when the input
 * factory reports encrypted content, through the native openCrypted call, whose handles are
 * wrapped by reflection. Pages are fetched and parsed before they are rendered into bitmaps or
 * searched for text rectangles. Two path-based helpers open a document, query one page and close
 * both in a single call. Every library object created along the way (progress, renderer, render
 * context, text page, search, selection) is released in a finally block.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.crypto.InputStreamFactory;
import com.zaltero.gsdk.PDFException;
import com.zaltero.gsdk.PDFLibrary;
import com.zaltero.gsdk.pdf.PDFDocument;
import com.zaltero.gsdk.pdf.PDFPage;
import com.zaltero.gsdk.pdf.PDFTextPage;
import com.zaltero.gsdk.pdf.PDFTextSearch;
import com.zaltero.gsdk.pdf.PDFTextSelection;
import com.zaltero.gsdk.pdf.Progress;
import com.zaltero.gsdk.pdf.RenderContext;
import com.zaltero.gsdk.pdf.Renderer;
import com.zaltero.gsdk.utils.FileHandler;
import com.zaltero.gsdk.utils.SizeF;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class ZalteroUtils {

    private static final String UNLOCK_CODE = "YOUR_ZALTERO_UNLOCK_CODE";
    private static final String LICENSE_ID = "YOUR_ZALTERO_LICENSE_ID";

    /**
     * 32 MiB (32 * 1024 * 1024 bytes), passed to PDFLibrary.initialize in the static initializer.
     */
    public static final int INITIAL_MEMORY = 33554432;
    public static final int DEFAULT_WORK_TIME = 10;
    /**
     * Passed to setHalftoneLimit on every render context that renderPage creates.
     */
    public static final int DEFAULT_HALFTONE_THRESHOLD = Integer.MAX_VALUE;

    static {
        // Both native libraries are loaded before PDFLibrary is touched, and initialize runs
        // before unlock. A PDFException is only printed, so the class still loads even if
        // initialization fails.
        System.loadLibrary("fsdk_android");
        System.loadLibrary("nfoxit");
        PDFLibrary pdfLibrary = PDFLibrary.getInstance();
        try {
            pdfLibrary.initialize(INITIAL_MEMORY, true);
            pdfLibrary.unlock(LICENSE_ID, UNLOCK_CODE);
        } catch (PDFException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a document together with its FileHandler so that both can be released together.
     */
    public static class DocumentHolder {

        public PDFDocument _document;
        public FileHandler _handler;

        DocumentHolder(PDFDocument document, FileHandler handler) {
            _document = document;
            _handler = handler;
        }

        /**
         * Closes the document first and then releases the handler.
         */
        public void close() throws PDFException {
            _document.close();
            _handler.release();
        }

        public void closePage(PDFPage page) throws PDFException {
            _document.closePage(page);
        }
    }

    public static DocumentHolder createDocumentFromPath(@NonNull String path)
            throws Exception {
        // The path is checked only in debug mode. In other builds an empty or missing path goes
        // straight to the library calls below.
        if (ReaderEngineConstants.DEBUG_MODE) {
            if (TextUtils.isEmpty(path)) {
                throw new IllegalArgumentException();
            }
            File file = new File(path);
            if (!file.exists()) {
                throw new IllegalArgumentException();
            }
        }

        DocumentHolder document;
        // Unencrypted files are opened directly from the path, and nothing is decrypted.
        if (!InputStreamFactory.getInstance().isZaveCrypted()) {
            FileHandler handler = FileHandler.create(path, 1);
            PDFDocument pdfDocument = PDFDocument.open(handler, null);
            document = new DocumentHolder(pdfDocument, handler);

        } else {
            // The encrypted path gets the PDF offset and the decrypted data from the input factory
            // and hands them to the native opener with the mode value 528.
            int offset = InputStreamFactory.getInstance().getPdfOffsetCrypted(path);
            byte[] decryptedBuffer = InputStreamFactory.getInstance().getPdfDecryptedData(path);
            Long docHandler = new Long(0);
            Long fileHandler = new Long(0);
            int nRet = openCrypted(path, decryptedBuffer, offset, 528, docHandler, fileHandler);
            // Zero means success, and the two handles are then wrapped as library objects. Any
            // other return value raises a RuntimeException, and no holder is created.
            if (nRet == 0) {
                PDFDocument pdfDocument = createDocumentFromHandle(docHandler);
                FileHandler handler = createFileHandlerFromHandle(fileHandler);
                document = new DocumentHolder(pdfDocument, handler);
            } else {
                throw new RuntimeException("openCrypted failed");
            }
        }

        return document;
    }

    /**
     * Builds a PDFDocument around a native handle through its declared long constructor.
     * setAccessible lets the call succeed even when that constructor is not public.
     */
    private static PDFDocument createDocumentFromHandle(long nativeHandle) throws Exception {
        Constructor<PDFDocument> pdfDocumentClassConstructor = PDFDocument.class.getDeclaredConstructor(long.class);
        pdfDocumentClassConstructor.setAccessible(true);
        PDFDocument pdfDocument = pdfDocumentClassConstructor.newInstance(nativeHandle);
        return pdfDocument;
    }

    /**
     * Same reflective approach as createDocumentFromHandle, here producing a FileHandler from a
     * native handle.
     */
    private static FileHandler createFileHandlerFromHandle(long nativeHandle) throws Exception {
        Constructor<FileHandler> fileHandlerClassConstructor = FileHandler.class.getDeclaredConstructor(long.class);
        fileHandlerClassConstructor.setAccessible(true);
        FileHandler fileHandler = fileHandlerClassConstructor.newInstance(nativeHandle);
        return fileHandler;
    }

    /**
     * Parse the page content if it is not parsed yet.
     *
     * @param pdfPage       Page to parse.
     * @param onlySubGlyphs Selects the restricted parse mode.
     * @return Page parsed.
     * @throws PDFException
     */
    public static PDFPage parsePage(@NonNull PDFPage pdfPage, boolean onlySubGlyphs) throws PDFException {
        // An already-parsed page is returned as it is, without being parsed again.
        if (pdfPage.isParsed()) {
            return pdfPage;
        }

        Progress progress = null;
        try {
            int parseFlag = onlySubGlyphs
                    ? 1
                    : 0;
            progress = pdfPage.startParse(parseFlag);
            // Parsing is stepped until continueProgress returns something other than 1, as in
            // rendering.
            int ret = 1;
            while (ret == 1) {
                ret = progress.continueProgress(0);
            }
        } finally {
            // The progress is released even when startParse or continueProgress throws.
            if (progress != null) {
                progress.release();
            }
        }
        return pdfPage;
    }

    /**
     * Get a parsed page.
     *
     * @param document      Document parsing is for.
     * @param index         Page index.
     * @param onlySubGlyphs Selects the restricted parse mode.
     * @return Page parsed.
     * @throws PDFException
     */
    public static PDFPage getParsedPage(
            @NonNull PDFDocument document,
            int index,
            boolean onlySubGlyphs) throws PDFException {
        // The page is parsed in place and the same object is returned. The caller later closes it
        // through the document, as the path-based helpers do with closePage.
        PDFPage page = document.getPage(index);
        parsePage(page, onlySubGlyphs);
        return page;
    }

    /**
     * Convenience overload that unwraps the holder's document.
     */
    public static PDFPage getParsedPage(
            @NonNull DocumentHolder document,
            int index,
            boolean onlySubGlyphs) throws PDFException {
        return getParsedPage(document._document, index, onlySubGlyphs);
    }


    /**
     * Render the page into a bitmap.
     *
     * @param bitmap     Bitmap to render into, created when null.
     * @param page       Page to be render.
     * @param startX     x position in pixels of the rect to be render.
     * @param startY     y position in pixels of the rect to be render.
     * @param sizeX      Width of the rect to be render.
     * @param sizeY      Height of the rect to be render.
     * @param scaleX     Scale factor of x direction.
     * @param scaleY     Scale factor of y direction.
     * @param background Background color of the rendered bitmap.
     * @return Bitmap rendered.
     * @throws PDFException
     */

    public static Bitmap renderPage(
            @Nullable Bitmap bitmap,
            @NonNull PDFPage page,
            int startX,
            int startY,
            int sizeX,
            int sizeY,
            float scaleX,
            float scaleY,
            @ColorInt int background) throws PDFException {
        // The matrix lays the page out over an area of sizeX*scaleX by sizeY*scaleY, offset by
        // startX and startY, while the bitmap stays sizeX by sizeY. For example, sizeX 256 with
        // scaleX 2 lays the page out 512 pixels wide, but only 256 pixels are drawn.
        Matrix displayMatrix = page.getDisplayMatrix(
                startX,
                startY,
                (int) (sizeX * scaleX),
                (int) (sizeY * scaleY),
                0);

        // Only a null bitmap is created here; a supplied bitmap keeps its own dimensions.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(
                    sizeX, sizeY, Bitmap.Config.ARGB_8888);
        }
        // Clears earlier content, which matters for reused bitmaps, so areas the page does not
        // cover show the background color.
        bitmap.eraseColor(background);

        Progress progress = null;
        Renderer renderer = null;
        RenderContext context = null;
        try {
            renderer = Renderer.create(bitmap);
            context = RenderContext.create();
            context.setMatrix(displayMatrix);
            context.setHalftoneLimit(DEFAULT_HALFTONE_THRESHOLD);
            // startRender may return null, and then the stepping loop below is skipped.
            progress = page.startRender(context, renderer, 0);

            if (progress != null) {
                // Keep rendering while the progress reports it is to be continued
                int ret = 1;
                while (ret == 1) {
                    ret = progress.continueProgress(0);
                }
            }
        } finally {
            // Each object is released only if it was created, even when rendering throws.
            if (progress != null) {
                progress.release();
            }
            if (context != null) {
                context.release();
            }
            if (renderer != null) {
                renderer.release();
            }
        }

        return bitmap;
    }

    /**
     * Renders at scale 1, so the layout area has exactly the bitmap's size.
     */
    public static Bitmap renderPage(
            @Nullable Bitmap bitmap,
            @NonNull PDFPage page,
            int startX,
            int startY,
            int sizeX,
            int sizeY,
            @ColorInt int background) throws PDFException {
        return renderPage(bitmap, page, startX, startY, sizeX, sizeY, 1, 1, background);
    }

    public static List<RectF> searchAll(@NonNull PDFPage page,
                                        @NonNull String key) throws PDFException {
        List<RectF> matched = new ArrayList<>();

        PDFTextPage textPage = null;
        PDFTextSearch search = null;
        PDFTextSelection sel = null;
        // The page height is read up front and used to flip each match rectangle vertically.
        SizeF size = page.getSize();

        try {
            textPage = PDFTextPage.create(page);
            int flags = 0;
            // Searches with flags 0, starting from index 0.
            search = textPage.startSearch(key, flags, 0);
            // The loop stops when no further match is found or when a match has no selection.
            while (search.findNext()) {
                sel = search.getSelection();
                if (sel == null) {
                    break;
                }

                // One match can consist of several pieces, and each piece becomes its own RectF.
                for (int i = 0, c = sel.countPieces(); i < c; i++) {
                    RectF rect = sel.getPieceRect(i);
                    // Vertical positions are measured from the top of the page. For example, with
                    // a page height of 792, a piece with top 700 and bottom 688 becomes top 92 and
                    // bottom 104.
                    matched.add(new RectF(
                            rect.left,
                            size.getHeight() - rect.top,
                            rect.right,
                            size.getHeight() - rect.bottom));
                }

                // Each selection is released as soon as its pieces are copied. Clearing the
                // reference keeps the finally block from releasing it a second time.
                sel.release();
                sel = null;
            }
        } finally {
            if (sel != null) {
                sel.release();
            }
            if (search != null) {
                search.release();
            }
            if (textPage != null) {
                textPage.release();
            }
        }

        return matched;

    }

    /**
     * Opens a fresh document on every call and parses the page with onlySubGlyphs set. The
     * returned rectangles are new objects, so they stay valid after the document is closed.
     */
    public static List<RectF> getSearchRects(@NonNull String path, int pageIndex, @NonNull String searchePattern) throws Exception {
        DocumentHolder document = null;
        PDFPage page = null;
        try {
            document = ZalteroUtils.createDocumentFromPath(path);
            page = ZalteroUtils.getParsedPage(document, pageIndex, true);
            return ZalteroUtils.searchAll(page, searchePattern);
        } finally {
            // If opening the document threw, document is null and nothing is closed. Otherwise the
            // page is closed before the document.
            if (document != null && document._document != null) {
                if (page != null)
                    document.closePage(page);
                document.close();
            }
        }
    }

    public static Constants.Size getPageSize(String path, int pageIndex) throws Exception {
        DocumentHolder document = null;
        PDFPage page = null;
        try {
            document = ZalteroUtils.createDocumentFromPath(path);
            // Reads the page size without parsing the page.
            page = document._document.getPage(pageIndex);
            SizeF size = page.getSize();
            return new Constants.Size(size.getWidth(), size.getHeight());
        } finally {
            if (document != null && document._document != null) {
                if (page != null)
                    document.closePage(page);
                document.close();
            }
        }
    }

    /**
     * Native opener for encrypted files; the caller treats a return value of 0 as success.
     */
    private static native int openCrypted(String path, byte[] pwd, int offset, int modes,
                                          Long docHandle, Long fileHandle);
}
