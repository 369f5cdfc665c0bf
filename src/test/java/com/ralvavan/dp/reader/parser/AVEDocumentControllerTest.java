package com.ralvavan.dp.reader.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEKaraokeDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEVideoDescription;
import com.ralvavan.dp.reader.parser.layoutelements.LEKaraokeParser;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AVEDocumentControllerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // A PDF reader listed first, and the magazine reader that the document starts with.
    private static final String DOCUMENT_INFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<documentInfo>\n"
            + " <document><title>Spring issue</title><author>The desk</author></document>\n"
            + " <readers>\n"
            + "  <reader id=\"pdf\" type=\"PDF\" fileName=\"issue.pdf\"/>\n"
            + "  <reader id=\"mag\" type=\"Mag\" fileName=\"content.xml\" startReader=\"1\""
            + " searchDatabase=\"search.db\" searchDatabaseUnicode61=\"search61.db\"/>\n"
            + " </readers>\n"
            + "</documentInfo>\n";

    private static final String CONTENT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<document>\n"
            + " <infos>\n"
            + "  <layoutMode mode=\"custom\" rightToLeft=\"1\"/>\n"
            + "  <layouts><layout id=\"H\" width=\"1024\"/></layouts>\n"
            + " </infos>\n"
            + " <textStyles><style name=\"body\" textSize=\"14\"/></textStyles>\n"
            + " <articles>\n"
            + "  <article id=\"a1\" title=\"Cover\" summary=\"1\">\n"
            + "   <layouts><layout id=\"H\">\n"
            + "    <page id=\"cover\" ressource=\"p0\" preview=\"previews/p0.jpg\">\n"
            + "     <image id=\"photo\" x=\"256\" y=\"192\" width=\"512\" height=\"384\" fileName=\"photo.jpg\"/>\n"
            + "     <transition duration=\"1\"><type typeId=\"local.typeDissolve\"/></transition>\n"
            + "    </page>\n"
            + "   </layout></layouts>\n"
            + "  </article>\n"
            + "  <article id=\"a2\" title=\"Story\">\n"
            + "   <layouts><layout id=\"H\">\n"
            + "    <page ressource=\"p1\">\n"
            + "     <label id=\"headline\" x=\"0\" y=\"0\" width=\"1024\" height=\"96\" textStyle=\"body\">"
            + "<span>Rivers in spring</span></label>\n"
            + "     <marker id=\"m1\" name=\"quote\" x=\"0\" y=\"700\" width=\"10\" height=\"10\"/>\n"
            + "    </page>\n"
            + "    <page ressource=\"p2\"><hologram id=\"odd\" x=\"0\" y=\"0\" width=\"1\" height=\"1\"/></page>\n"
            + "   </layout></layouts>\n"
            + "  </article>\n"
            + " </articles>\n"
            + "</document>\n";

    private AVEDocumentController _controller;
    private AVEDocument _parsed;
    private Boolean _success;

    /**
     * Parses the folder the way ReaderActivity does: in the background, the answer coming on the
     * main thread.
     */
    private void parse(File documentFolder) throws Exception {
        _controller = new AVEDocumentController(RuntimeEnvironment.getApplication(), documentFolder.getPath());
        _controller.setGuiXmlPath(null);
        _controller.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
            @Override
            public void onAVEDocumentParsed(boolean success, AVEDocument document) {
                _success = success;
                _parsed = document;
            }
        });
        _controller.parseDocumentAsync();
        long end = System.currentTimeMillis() + 20000;
        while (_success == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no answer from the parser", _success);
    }

    @Test
    public void aveFolderBecomesArticlesLayoutsPagesAndElements() throws Exception {
        File doc = folder.newFolder("issue");
        FileUtils.writeStringToFile(new File(doc, "documentInfo.xml"), DOCUMENT_INFO, "UTF-8");
        FileUtils.writeStringToFile(new File(doc, "content.xml"), CONTENT, "UTF-8");
        parse(doc);

        assertTrue(_success);
        AVEDocument document = _parsed;
        // The start reader, not the first one listed, decides the type and the content file.
        assertEquals(Constants.AVEDocumentType.AVEDocumentTypeMag, document.getDocumentType());
        assertEquals(2, _controller.getReaders().size());
        assertEquals("Spring issue", document.getDocumentDescription().getTitle());
        assertEquals("search61.db", document.getSearchDBPath().substring(document.getSearchDBPath().lastIndexOf('/') + 1));
        assertTrue(document.isRightToLeftMode());
        assertEquals(1f, document.getReaderSettings().getZoomMax(), 0f);

        // The layout declared by width alone gets its height and orientation, and a stack bar.
        LayoutDescription h = document.getLayoutDesc("H");
        assertEquals(768f, (float) h.getSize().height, 0f);
        assertEquals(LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL, h.getOrientation());
        assertTrue(h.getBrowseBar() instanceof StackBarDescription);

        List<Article> articles = document.getArticles();
        assertEquals(2, articles.size());
        assertEquals("Cover", articles.get(0).getTitle());
        assertEquals("a1", document.getSummaryArticle().getID());

        Page cover = articles.get(0).getLayouts().get(0).getPages().get(0);
        assertEquals(h, articles.get(0).getLayouts().get(0).getLayoutDescription());
        assertEquals(1024f, (float) cover.getSize().width, 0f);
        assertEquals(new File(doc, "previews/p0.jpg").getPath(), cover.getPreviewFilePath());
        // The document-wide transition is the first page's own.
        assertEquals(PageTransition.TransitionType.DISSOLVE, cover.getTransition().getType());
        assertEquals(PageTransition.TransitionType.DISSOLVE, document.getPageTransitionType());
        // The image keeps its frame relative to the page: a quarter in, half the size.
        LEImageDescription photo = (LEImageDescription) cover.getLayoutElements().get(0);
        assertEquals("photo", photo.getID());
        assertEquals(0.25f, (float) photo.getRelativeFrame().left(), 1e-4f);
        assertEquals(0.5f, (float) photo.getRelativeFrame().size.width, 1e-4f);
        assertEquals(384f, (float) photo.getAbsoluteFrame().size.height, 1e-3f);

        // Pages are numbered within their layout and across the document, and located by reader.
        Layout story = articles.get(1).getLayouts().get(0);
        assertEquals(2, story.getPages().size());
        Page second = story.getPages().get(1);
        assertEquals(1, second.getArticleIndex());
        assertEquals(1, second.getIndexInArticle());
        assertEquals("2", second.getPageIndex());
        assertEquals("1/1/0", second.getLocation().getLocation());
        assertEquals("mag", second.getLocation().getReaderId());
        assertEquals(story, second.getParentLayout());
        // A default transition for pages that give none.
        assertEquals(PageTransition.TransitionType.PUSH, second.getTransition().getType());

        // The label's span in its style, the marker as an anchor, an unknown tag as a plain element.
        Page first = story.getPages().get(0);
        assertEquals(2, first.getLayoutElements().size());
        LETextDescription headline = (LETextDescription) first.getLayoutElements().get(0);
        assertTrue(headline.getBrutContent().contains("Rivers in spring"));
        assertEquals(14f, headline.getTextStyle().getTextSize(), 0f);
        LEMarkerDescription marker = (LEMarkerDescription) first.getMarkers().get(0);
        Anchor quote = document.getAnchors().get("quote");
        assertEquals(marker.getID(), quote.getLayoutElementID());
        assertEquals(1, quote.getArticleIndex());
        assertEquals(0, quote.getPageIndexInArticle());
        assertEquals(0, document.getAnchors().get("cover").getArticleIndex());
        assertEquals(1, document.getLayoutElementByPage().get("m1").x);
        LayoutElementDescription odd = second.getLayoutElements().get(0);
        assertEquals(LayoutElementDescription.class, odd.getClass());
        assertEquals("odd", odd.getID());
    }

    @Test
    public void videoWithItsAlternateImageFirstKeepsItsSource() throws Exception {
        File doc = folder.newFolder("video");
        FileUtils.writeStringToFile(new File(doc, "documentInfo.xml"), DOCUMENT_INFO, "UTF-8");
        FileUtils.writeStringToFile(new File(doc, "content.xml"), "<document>"
                + "<infos><layouts><layout id=\"H\" width=\"1024\"/></layouts></infos>"
                + "<articles><article id=\"a1\"><layouts><layout id=\"H\"><page ressource=\"p0\">"
                + "<video id=\"clip\" x=\"0\" y=\"0\" width=\"600\" height=\"340\">"
                + "<alternateImage><image id=\"still\" x=\"0\" y=\"0\" width=\"600\" height=\"340\">"
                + "<fileSource path=\"still.png\"/></image></alternateImage>"
                + "<fileSource path=\"clip.mp4\"/></video>"
                + "</page></layout></layouts></article></articles></document>", "UTF-8");
        parse(doc);

        assertTrue(_success);
        Page page = _parsed.getArticles().get(0).getLayouts().get(0).getPages().get(0);
        assertEquals(1, page.getLayoutElements().size());
        LEVideoDescription video = (LEVideoDescription) page.getLayoutElements().get(0);
        assertNotNull("the video's own fileSource is lost", video.getFileSource());
        assertEquals("clip.mp4", video.getFileSource().getRelativePath());
    }

    @Test
    public void pdfPageWithoutSpreadThenTwoPageSpreadKeepsTheSpreadWhole() throws Exception {
        File doc = folder.newFolder("pdf");
        FileUtils.writeStringToFile(new File(doc, "documentInfo.xml"), "<documentInfo><readers>"
                + "<reader id=\"pdf\" type=\"PDF\" fileName=\"pdfdocument.xml\" startReader=\"1\"/>"
                + "</readers></documentInfo>", "UTF-8");
        StringBuilder pages = new StringBuilder("<page pageId=\"1\" name=\"1\" fileName=\"issue.pdf\" indexInPdf=\"0\" width=\"600\" height=\"800\"/>");
        pages.append("<spread pageId=\"2\">");
        for (int n = 2; n <= 3; n++) {
            pages.append("<page pageId=\"").append(n).append("\" name=\"").append(n).append("\" fileName=\"issue.pdf\" indexInPdf=\"")
                    .append(n - 1).append("\" width=\"600\" height=\"800\"/>");
        }
        pages.append("</spread>");
        FileUtils.writeStringToFile(new File(doc, "pdfdocument.xml"), "<document><pages>" + pages + "</pages><structure_info/></document>", "UTF-8");
        parse(doc);

        assertTrue(_success);
        // The cover alone, then the spread with both its pages.
        assertEquals(2, _parsed.getArticles().size());
        Spread spread = (Spread) _parsed.getArticles().get(1).getLayouts().get(0).getPages().get(0);
        assertEquals(2, spread.getPages().size());
    }

    @Test
    public void missingOrEmptyFolderAnswersFailure() throws Exception {
        parse(new File(folder.getRoot(), "absent"));
        assertFalse(_success);
        assertNull(_parsed);

        // A folder whose start reader's content has no page cannot make a document.
        File doc = folder.newFolder("empty");
        FileUtils.writeStringToFile(new File(doc, "documentInfo.xml"), DOCUMENT_INFO, "UTF-8");
        FileUtils.writeStringToFile(new File(doc, "content.xml"), "<document><articles/></document>", "UTF-8");
        _success = null;
        parse(doc);
        assertFalse(_success);
    }

    @Test
    public void karaokeWordTimeGivenInTwoChunksIsReadWhole() throws Exception {
        LEKaraokeDescription karaoke = new LEKaraokeDescription();
        DefaultHandler timing = new LEKaraokeParser(new AVEDocument(folder.getRoot().getPath())).new KtpParser(karaoke);
        // "<Timecodes><Time>1250</Time></Timecodes>" of a word timing file, its value given in two
        // chunks, as a SAX parser does where its buffer ends inside it.
        timing.startElement("", "Timecodes", "Timecodes", null);
        timing.startElement("", "Time", "Time", null);
        timing.characters("1250".toCharArray(), 0, 2);
        timing.characters("1250".toCharArray(), 2, 2);
        timing.endElement("", "Time", "Time");
        timing.endElement("", "Timecodes", "Timecodes");
        assertEquals(1250, karaoke.getHighlightTimes().get(0).getTime());
    }
}
