package com.ralvavan.dp.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.ReaderStart;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.LEBackgroundPDF;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * A document of PDF type (documentInfo naming the PDF reader, pdfdocument.xml over page preview
 * images) opened in the reader as the app opens it, and paged through.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfDocumentReaderTest {

    private static final int PAGES = 3;

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /** The package: page n's preview is (300 + n) pixels wide, JPEG for odd pages, PNG for even. */
    private File writePackage() throws Exception {
        File root = _folder.newFolder("issue_pdf");
        write(new File(root, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"pdf\" type=\"PDF\" fileName=\"pdfdocument.xml\" startReader=\"1\"/>"
                + "</readers></documentInfo>");
        StringBuilder pages = new StringBuilder();
        for (int n = 1; n <= PAGES; n++) {
            String format = n % 2 == 1 ? "jpg" : "png";
            String preview = "previews/page" + n + "." + format;
            image(new File(root, preview), 300 + n, 400, format);
            pages.append("<spread pageId=\"").append(n).append("\">")
                    .append("<page pageId=\"").append(n).append("\" name=\"").append(n)
                    .append("\" fileName=\"issue.pdf\" indexInPdf=\"").append(n - 1)
                    .append("\" preview=\"").append(preview).append("\" width=\"600\" height=\"800\"/>")
                    .append("</spread>");
        }
        write(new File(root, "pdfdocument.xml"), "<document><pages>" + pages + "</pages><structure_info/></document>");
        // The PDF the pages name: the renderer stand-in opens none.
        write(new File(root, "issue.pdf"), "%PDF-1.4\n%%EOF\n");
        return root;
    }

    @Test
    public void opensPdfDocumentAndPagesThroughPreviews() throws Exception {
        File document = writePackage();

        ActivityController<ReaderPrivateActivity> controller = Robolectric.buildActivity(ReaderPrivateActivity.class, ReaderStart.intent(document, "harbor-pdf", null)).setup();
        final ReaderActivity reader = controller.get();
        _screen = reader.getWindow().getDecorView();
        // Opened at its first page.
        waitFor(() -> reader.getReaderView() != null && reader.getReaderView().getCurrentLayoutContainer() != null);

        for (int n = 1; n <= PAGES; n++) {
            final int page = n;
            waitFor(() -> previewWidth(reader.getReaderView().getCurrentLayoutContainer()) == 300 + page);
            assertEquals(n - 1, reader.getReaderView().getCurrentArticleIndex());
            if (n < PAGES) {
                // The reader's next page action (menu bar, browse bar button).
                reader.onMenuAction(null, MenuBarItemDescription.SPECIAL_TYPE_GOTO_NEXT_PAGE, null);
            }
        }
        controller.pause().stop().destroy();
    }

    /** The width of the preview the page's PDF element shows, 0 for none. */
    private static int previewWidth(LayoutContainer container) {
        if (container == null) {
            return 0;
        }
        for (LayoutElement<?> element : container.getLayoutElements()) {
            if (element instanceof LEBackgroundPDF) {
                for (int i = 0; i < ((ViewGroup) element).getChildCount(); i++) {
                    View child = ((ViewGroup) element).getChildAt(i);
                    if (child instanceof ImageView && child.getVisibility() == View.VISIBLE) {
                        Drawable drawable = ((ImageView) child).getDrawable();
                        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
                            return ((BitmapDrawable) drawable).getBitmap().getWidth();
                        }
                    }
                }
            }
        }
        return 0;
    }

    private View _screen;

    /** Runs the main thread until the condition holds, drawing the screen as a device does. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Drawing runs the pager's scroll (computeScroll).
            if (_screen != null) {
                _screen.draw(new Canvas(Bitmap.createBitmap(_screen.getWidth(), _screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            Thread.sleep(5);
        }
    }

    private static void image(File file, int width, int height, String format) throws Exception {
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(40 * width % 255, 120, 200));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        assertTrue(ImageIO.write(image, format, file));
    }

    private static void write(File file, String content) throws Exception {
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
