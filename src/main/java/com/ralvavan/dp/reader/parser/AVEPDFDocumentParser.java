/*
 * Builds an in-memory reader document from a SAX stream: pages and spreads become one-spread
 * articles with background layout elements (PDF, plain image or comics), and medias and sections
 * are added to the document. Inside a structure element, scenes and shots are mapped onto spreads
 * that were already built, and action or reader-extra layout elements are attached to them.
 * Reading motions are linked from scene to scene. Spreads are stored by page index when they
 * close, and structure page elements look them up there, so pages must come before structure.
 * Locations are assigned only when structure_info ends. All state lives in fields shared by
 * startElement, endElement and characters; nested layout-element content goes to a child LEParser
 * while the collection flag is set.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Media;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingMotionDescription;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Section;
import com.ralvavan.dp.reader.model.SectionList;
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageComicsDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.StringUtils;
import com.ralvavan.utils.crypto.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The inherited _aveDocument is the target of every setter below, and the base handler sees each
 * SAX event before this subclass.
 */
public class AVEPDFDocumentParser extends AVEDocumentParser {

    private final static String LOG_TAG = "AVEPDFDocumentParser";

    /**
     * Static, so one counter is shared by every instance of this class; the constructor resets it.
     * It hands out document-wide page index strings in order: a page gets the current value and
     * the counter then advances, and a page-less spread takes one value of its own.
     */
    private static int PAGE_INDEX = 0;

    // Article index
    private int _articleIndex = -1;
    /**
     * Position of the current page inside the open spread: -1 before the first page, raised at
     * each page start and set back to -1 when the spread closes, so the first page of every spread
     * is 0.
     */
    private int _indexInSpread = -1;

    //XML
    private boolean _parseReader;
    /**
     * Once a structure element has started, nothing in this class clears this flag; it makes page
     * elements select an existing spread instead of creating one, and stops a later pages or
     * medias element from opening a new list.
     */
    private boolean _parseStructure;
    /**
     * While true, every start, end and character event goes to _layoutElementParser and the normal
     * element branches are skipped; the end of an actions or extra element sets it back to false.
     */
    private boolean _collectXML;
    /**
     * Node name passed to LEParserFactory: it is "actions" for action blocks, and for extra blocks
     * it stays null until the first child element supplies it.
     */
    private String _currentLayoutNode;
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;

    // ave:document
    private boolean _parsePages;
    /**
     * This flag and _parseSections below only gate the medias and sections branches; _parseSection
     * marks being inside one section, so spread elements there count as section entries rather
     * than new articles.
     */
    private boolean _parseMedias;
    private boolean _parseSections;
    private boolean _parseSection;
    private Spread _currentSpread;
    private Article _currentArticle;
    /**
     * Closed spreads keyed by their pageId value; filled when a spread ends and read when a
     * structure page element names a pageId.
     */
    private Map<String, Spread> _spreads = new HashMap<String, Spread>();
    private Media _currentMedia;
    private Section _currentSection;
    /**
     * True while a page that had no enclosing spread is being parsed; a spread was made for it,
     * and that page's own end element then closes the spread.
     */
    private boolean _collectPageWithoutSpread = false;

    // ave:structure
    private Map<String, Spread> _scenes = new HashMap<String, Spread>();
    /**
     * Scene id to the scene's rectangle as read from x, y, width and height; used to frame layout
     * elements and reading zones.
     */
    private Map<String, Constants.Rect> _sceneRects = new HashMap<String, Constants.Rect>();
    private Map<String, String> _sceneTypes = new HashMap<String, String>();
    /**
     * Shot ids in the order they are met in the document, since the maps below don't keep order;
     * reading zones list their shots in this order.
     */
    private List<String> _shotsId = new ArrayList<String>();
    private Map<String, Constants.Rect> _shotRects = new HashMap<String, Constants.Rect>();
    /**
     * Shot id to the id of the scene it was declared in.
     */
    private Map<String, String> _shots = new HashMap<String, String>();
    private String _currentScene;
    private ReadingMotionDescription _currentRMDescription;
    private String _currentReaderType;
    private String _currentReaderSceneList;
    private String _currentReaderStartScene;
    private String _currentReaderEndScene;
    /**
     * One ReadingMotion per spread, holding the motions built during one populateReadingMotions
     * call; null outside that call.
     */
    private Map<Spread, ReadingMotion> _currentMotions;

    private String _currentShotId;

    /**
     * True between the start and end of an extra element; while set, the end of a smartReading or
     * smartZooming element does not build motions from the scene list.
     */
    private boolean _parseExtra = false;

    /**
     * Sets the shared page counter back to 0 so page indexes for this parse start at "0".
     */
    public AVEPDFDocumentParser(Context context, String documentPath, @Nullable Options options) {
        super(context, documentPath, options);
        PAGE_INDEX = 0;
    }

    /**
     * Both navigation modes are set to scroll after the base handler's own document setup has run.
     */
    @Override
    public void startDocument() throws SAXException {
        super.startDocument();

        _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SCROLL);
        _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SCROLL);
    }

    /**
     * Index of the newest article, -1 until the first spread or page-less page has been met.
     */
    @Override
    public int getCurrentArticleIndex() {
        return _articleIndex;
    }

    /**
     * Always 0, since each article made here holds one spread placed at index 0 in its article.
     */
    @Override
    public int getCurrentPageInArticleIndex() {
        return 0;
    }

    /**
     * The spread being built, or during structure parsing the spread picked by the last page
     * element; it is null between spreads in the pages list.
     */
    @Override
    public Page getCurrentPage() {
        return _currentSpread;
    }

    /**
     * Dispatches on element name; the order of the branches matters, since the spread check
     * outside a section comes before the section-entry check and collection mode comes before all
     * of them.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);

        // In collection mode every nested element, whatever its name, goes to the child parser and
        // none of the branches below run.
        if (_collectXML) {

            // For an extra block the first child's name chooses the parser. For an actions block
            // the node is already "actions", so the else branch picks the parser when the first
            // child arrives.
            if (_currentLayoutNode == null) {
                _currentLayoutNode = localName;
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, localName);
            }
            //this is a state in the case of building LayoutElementDescription from parent or extra node (localName unknow)
            else if (_layoutElementParser == null) {
                // If the factory gives no parser, this is retried at each later element, and
                // elements are dropped until one is found.
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, _currentLayoutNode);
            }

            if (_layoutElementParser != null) {
                // Set before every forwarded event so the child parser always refers back to this
                // handler.
                _layoutElementParser.setParentParser(this);
                _layoutElementParser.startElement(uri, localName, qName, attributes);
            }
        } else if (localName.equalsIgnoreCase("document")) {

            // Missing attributes fall back to the defaults passed here: zooming allowed, a maximum
            // zoom of 5 and a caption summary value of 900; the flags parsed without a default
            // take whatever Constants.parseBoolean gives for null.
            _aveDocument.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));

            _aveDocument.setZoomMax(Constants.parseFloat(attributes.getValue("zoomMax"), 5f));

            _aveDocument.setPageDisplay(Constants.PageDisplay.getPageDisplay(Constants.parseInt(attributes.getValue("pageDisplay"))));

            _aveDocument.setSingleSnapMode(Constants.parseBoolean(attributes.getValue("singleSnap")));

            _aveDocument.setRightToLeftMode(Constants.parseBoolean(attributes.getValue("rightToLeft")));

            _aveDocument.setSkipPreviews(Constants.parseBoolean(attributes.getValue("skipPreview")));

            _aveDocument.setPageCaptionSummary(Constants.PageCaptionSummary.getPageCaption(Constants.parseInt(attributes.getValue("pageCaptionSummary"), 900)));

        } else if (localName.equalsIgnoreCase("layoutMode")) {
            // Only the exact string "1" turns glasspan previews off; other values leave the
            // setting as it was.
            String noPreview = attributes.getValue("skipPreview");
            if (!TextUtils.isEmpty(noPreview) && noPreview.equals("1")) {
                _aveDocument.getReaderSettings().disableGlasspanPreview(true);
            }
        } else if (localName.equalsIgnoreCase("pages") && !_parseStructure && !_parsePages) {
            // Entered only outside structure and only once at a time, so a nested or
            // structure-level pages element is ignored.
            _parsePages = true;
        } else if (localName.equalsIgnoreCase("spread") && !_parseSection) {
            // A spread outside a section opens a new article with one default layout; the index is
            // raised first, so the first spread is article 0.
            _articleIndex++;
            _currentArticle = new Article();
            _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());

            _currentSpread = new Spread();
            _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
            _currentSpread.setIndexInArticle(0);
            _currentSpread.setArticleIndex(_articleIndex);

            // The attribute is spelled "ressource" in the input and is read under that name.
            _currentArticle.setResource(attributes.getValue("ressource"));
            _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            // Called with the spread itself as the page, so populatePage takes the resource from
            // this element's own attribute.
            populatePage(attributes, _currentSpread);

            // A preview on the spread element itself marks a concatenated preview for the whole
            // spread.
            if (!TextUtils.isEmpty(_currentSpread.getPreviewFilePath())) {
                _currentSpread.setHasConcatPreview(true);
            }
        } else if (localName.equalsIgnoreCase("page")) {
            // Inside pages, each page element becomes a sub-page of the open spread; in structure,
            // it only selects which spread the following scenes belong to.
            if (_parsePages) {
                _indexInSpread++;
                Page page = new Page();
                page.setReaderSettings(_aveDocument.getReaderSettings());
                page.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                populatePage(attributes, page);
                // The page takes the current counter value before the increment, so with the
                // counter at 3 this page becomes "3" and the counter becomes 4.
                page.setPageIndex(String.valueOf(PAGE_INDEX));
                page.setArticleIndex(_articleIndex);
                page.setIndexInArticle(0);
                page.setIndexInSpread(_indexInSpread);
                PAGE_INDEX++;

                // A page with no enclosing spread gets a spread made for it that copies its index
                // and name; since populatePage ran with no open spread, the page used its own
                // resource attribute.
                if (_currentSpread == null) {
                    _collectPageWithoutSpread = true;

                    _articleIndex++;
                    _currentArticle = new Article();
                    _currentArticle.getLayouts().add(_aveDocument.createDefaultLayout());

                    _currentSpread = new Spread();
                    _currentSpread.setReaderSettings(_aveDocument.getReaderSettings());
                    _currentSpread.setLayoutDescriptions(_aveDocument.getLayoutDesc());
                    _currentSpread.setIndex(page.getIndex());
                    _currentSpread.setName(page.getName());
                    _currentSpread.setIndexInArticle(0);
                    _currentSpread.setArticleIndex(_articleIndex);
                }

                _currentSpread.getPages().add(page);
            } else if (_parseStructure) {
                // Gives null when the pageId names no closed spread, and scene elements are then
                // skipped until a known page is selected.
                _currentSpread = _spreads.get(attributes.getValue("pageId"));
            }
        } else if (localName.equalsIgnoreCase("sections")) {

            // Each sections element replaces the document's section list with an empty one.
            _parseSections = true;
            _aveDocument.setSectionList(new SectionList());

        } else if (localName.equalsIgnoreCase("spread") && _parseSection) {
            // A spread inside a section records its pageId as an integer entry; computeLocation
            // uses only the count of these entries, not their values.
            if (_currentSection != null) {
                _currentSection.addPageIndex(Constants.parseInt(attributes.getValue("pageId")));
            }
        } else if (localName.equalsIgnoreCase("section") && _parseSections) {
            // A section still open is reused rather than replaced; the section is added to the
            // list and cleared only when its end element arrives.
            _parseSection = true;
            if (_currentSection == null) {
                _currentSection = new Section();
            }
        } else if (localName.equalsIgnoreCase("textStyles")) {
            _parseTextStyles = true;
        } else if (localName.equalsIgnoreCase("style") && _parseTextStyles) {
            retrieveTextStyle(attributes);
        } else if (localName.equalsIgnoreCase("medias") && !_parseStructure) {
            _parseMedias = true;
        } else if (localName.equalsIgnoreCase("media") && _parseMedias) {
            _currentMedia = new Media();
            _currentMedia.setId(attributes.getValue("id"));
            _currentMedia.setMediaType(Constants.MediaType.getMediaType(Constants.parseInt(attributes.getValue("type"))));
            _currentMedia.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height"))));
            _currentMedia.setDefaultLocale(attributes.getValue("lang"));
        } else if (localName.equalsIgnoreCase("locale") && _parseMedias && _currentMedia != null) {
            _currentMedia.setFileForLocal(attributes.getValue("fileName"), attributes.getValue("lang"));
        } else if (localName.equalsIgnoreCase("structure")) {
            _parseStructure = true;
        } else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float w = Constants.parseFloat(attributes.getValue("width"));
            float h = Constants.parseFloat(attributes.getValue("height"));
            _currentScene = attributes.getValue("id");
            _scenes.put(_currentScene, _currentSpread);
            _sceneRects.put(_currentScene, new Constants.Rect(x, y, w, h));
            registreScenes(_currentScene, _currentSpread);
            _aveDocument.getSceneRect().put(_currentScene, new Constants.Rect(x, y, w, h));
        } else if (localName.equalsIgnoreCase("shot") && _parseStructure && _currentScene != null) {
            float x = Constants.parseFloat(attributes.getValue("x"));
            float y = Constants.parseFloat(attributes.getValue("y"));
            float w = Constants.parseFloat(attributes.getValue("width"));
            float h = Constants.parseFloat(attributes.getValue("height"));
            _currentShotId = attributes.getValue("id");
            _shotsId.add(_currentShotId);
            _shots.put(_currentShotId, _currentScene);
            _shotRects.put(_currentShotId, new Constants.Rect(x, y, w, h));
            _sceneTypes.put(_currentScene, attributes.getValue("type"));
            _aveDocument.getSceneType().put(_currentScene, attributes.getValue("type"));
        } else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {
            _collectXML = true;
            _currentLayoutNode = localName;
            _layoutElementParser = null;
        } else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
            _parseReader = true;

            _currentReaderType = attributes.getValue("type");
            _currentReaderSceneList = attributes.getValue("scene_list");
            _currentReaderStartScene = attributes.getValue("start_scene");
            _currentReaderEndScene = attributes.getValue("end_scene");
        } else if (localName.equalsIgnoreCase("smartReading") && _parseStructure) {
            // Missing attributes get defaults: overlay shown, white background with alpha 76, grey
            // border (216) and shadow (191), and 5 for blur, both shadow offsets and border width.
            _currentRMDescription = new ReadingMotionDescription();

            // Parse failures in the color and float attributes below are not caught here:
            // Color.parseColor throws IllegalArgumentException and Float.parseFloat throws
            // NumberFormatException, and either leaves startElement.
            if (attributes.getValue("statsInfo") != null) {
                _currentRMDescription.setStatTag(attributes.getValue("statsInfo"));
            }

            // Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            // present value hides the overlay.
            if (attributes.getValue("showOverlay") != null) {
                _currentRMDescription.setShowOverlay(Boolean.parseBoolean(attributes.getValue("showOverlay")));
            } else {
                _currentRMDescription.setShowOverlay(true);
            }
            if (attributes.getValue("backgroundColor") != null) {
                // Colors pass through RGBAtoARGB before Color.parseColor, so the attribute is read
                // in RGBA order.
                _currentRMDescription.setBackgroundColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("backgroundColor"))));
            } else {
                _currentRMDescription.setBackgroundColor(Color.argb(76, 255, 255, 255));
            }
            if (attributes.getValue("borderColor") != null) {
                _currentRMDescription.setBorderColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("borderColor"))));
            } else {
                _currentRMDescription.setBorderColor(Color.rgb(216, 216, 216));
            }
            if (attributes.getValue("shadowColor") != null) {
                _currentRMDescription.setShadowColor(Color.parseColor(Constants.RGBAtoARGB(attributes.getValue("shadowColor"))));
            } else {
                _currentRMDescription.setShadowColor(Color.rgb(191, 191, 191));
            }
            if (attributes.getValue("shadowBlur") != null) {
                _currentRMDescription.setShadowBlur(Float.parseFloat(attributes.getValue("shadowBlur")));
            } else {
                _currentRMDescription.setShadowBlur(5.0f);
            }
            if (attributes.getValue("shadowOffsetX") != null) {
                _currentRMDescription.setShadowOffsetX(Float.parseFloat(attributes.getValue("shadowOffsetX")));
            } else {
                _currentRMDescription.setShadowOffsetX(5.0f);
            }
            if (attributes.getValue("shadowOffsetY") != null) {
                _currentRMDescription.setShadowOffsetY(Float.parseFloat(attributes.getValue("shadowOffsetY")));
            } else {
                _currentRMDescription.setShadowOffsetY(5.0f);
            }
            if (attributes.getValue("borderWidth") != null) {
                _currentRMDescription.setBorderWidth(Float.parseFloat(attributes.getValue("borderWidth")));
            } else {
                _currentRMDescription.setBorderWidth(5.0f);
            }
        } else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {
            // The layout node is cleared so that the first child of the extra picks the parser
            // type; this needs a reader type from the enclosing reader.
            _collectXML = true;
            _currentLayoutNode = null;
            _parseExtra = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // While collecting, the child parser gets each end event; until it reports done, the event
        // stops here, so end tags nested in an action or extra block never reach the branches
        // below.
        super.endElement(uri, localName, qName);
        if (_collectXML && _layoutElementParser != null) {
            _layoutElementParser.endElement(uri, localName, qName);
            if (!_layoutElementParser.isDone()) {
                return;
            }
        }

        // When the child parser is done, or there is none, the same end event goes on to the
        // branches below, which is how the closing actions or extra tag is handled.
        if (localName.equalsIgnoreCase("pages") && _parsePages) {
            _parsePages = false;
        } else if ((localName.equalsIgnoreCase("spread") || (localName.equalsIgnoreCase("page") && _collectPageWithoutSpread)) && _parsePages && _currentSpread != null) {
            // A named spread with no sub-pages takes a page index of its own and is replaced by a
            // new Spread built from its page description before it is stored.
            if (_currentSpread.getPages().size() == 0 && _currentSpread.getName() != null) {
                _currentSpread.setPageIndex(String.valueOf(PAGE_INDEX));
                PAGE_INDEX++;
                Page copyOfSpread = _currentSpread.getPageDescription();
                _currentSpread = new Spread(copyOfSpread);
            }
            // Reset so the first page of the next spread starts at 0 again.
            _indexInSpread = -1;
            // Backgrounds are built before the spread is added to the article, using the final
            // list of sub-pages.
            buildLayoutElementsBackground(_currentSpread);
            // Goes into the default layout created when this article was opened.
            _currentArticle.getLayouts().get(0).getPages().add(_currentSpread);
            _currentSpread.setParentLayout(_currentArticle.getLayouts().get(0));
            _aveDocument.add(_currentArticle);

            // Right-to-left mode renumbers the sub-pages backwards from the counter. Example:
            // pages given "4" and "5" leave the counter at 6, so the first page becomes "5" and
            // the second "4".
            if (_aveDocument.isRightToLeftMode()) {
                int i = 1;
                for (Page page : _currentSpread.getPages()) {
                    page.setPageIndex(String.valueOf(PAGE_INDEX - i));
                    i++;
                }
            }
            // Registered by index so structure page elements can find it; _currentSpread is
            // cleared afterwards.
            _spreads.put(_currentSpread.getIndex(), _currentSpread);
            _currentSpread = null;
            _collectPageWithoutSpread = false;
        } else if (localName.equalsIgnoreCase("sections")) {
            // This flag and the one below only gate the section branches; the section list itself
            // stays on the document.
            _parseSections = false;
        } else if (localName.equalsIgnoreCase("section") && _parseSections) {
            // The finished section is appended to the document's list, and a following section
            // element starts a new one.
            if (_currentSection != null) {
                SectionList sections = _aveDocument.getSectionList();
                sections.addSection(_currentSection);
                _currentSection = null;
            }
            _parseSection = false;
        } else if (localName.equalsIgnoreCase("medias") && _parseMedias) {
            _parseMedias = false;
        } else if (localName.equalsIgnoreCase("media") && _parseMedias && _currentMedia != null) {
            // Each media is stored in the document's media collection under its id at its end tag,
            // after its locale children have been read.
            _aveDocument.getMedias().put(_currentMedia.getId(), _currentMedia);
        } else if (localName.equalsIgnoreCase("scene") && _parseStructure && _currentSpread != null) {
            // Clears the scene, so shots and actions outside a scene are ignored.
            _currentScene = null;
        } else if (localName.equalsIgnoreCase("actions") && _parseStructure && _currentScene != null) {
            // The action's description is framed by its scene's rectangle within the spread's size
            // and added to that spread.
            if (_layoutElementParser != null) {
                // Any exception here, for example when the scene has no spread, is logged and
                // swallowed so parsing goes on; collection mode is still ended below.
                try {
                    Spread page = _scenes.get(_currentScene);

                    LayoutElementDescription layoutElementDescription = _layoutElementParser.getLayoutElementDescription();
                    layoutElementDescription.setFrame(_sceneRects.get(_currentScene), page.getSize());

                    page.add(layoutElementDescription);

                } catch (Exception e) {
                    Log.e("AVEPdfDocumentParser", e.toString());
                    e.printStackTrace();
                }
            }
            // Leaves collection mode so the next elements go through the normal branches.
            _collectXML = false;
            _layoutElementParser = null;
            _currentLayoutNode = null;
        } else if (localName.equalsIgnoreCase("reader") && _parseStructure) {
            // Clears the reader settings so later extras and smartReading ends outside a reader do
            // nothing.
            _parseReader = false;
            _currentReaderSceneList = null;
            _currentReaderType = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;
        } else if (localName.equalsIgnoreCase("extra") && _parseReader && _currentReaderType != null) {

            // Scene ids come from scene_list split on commas, or else from the start and end
            // scenes. Example: "s1,s2" gives two ids; start "a" and end "a" gives just "a".
            try {
                String[] sceneIds = null;
                if (_currentReaderSceneList != null && _currentReaderSceneList.length() != 0) {
                    sceneIds = _currentReaderSceneList.split(",");
                } else if (_currentReaderStartScene != null) {
                    if (!_currentReaderStartScene.equals(_currentReaderEndScene)) {
                        sceneIds = new String[]{_currentReaderStartScene, _currentReaderEndScene};
                    } else {
                        sceneIds = new String[]{_currentReaderStartScene};
                    }
                }
                // Reading motions are built only for the reader types listed here; other types
                // only receive the layout elements below.
                if ((_currentReaderType.contentEquals("711") || _currentReaderType.contentEquals("712") || _currentReaderType.contentEquals("730")) && sceneIds != null) {
                    populateReadingMotions(sceneIds);
                }

                // Each scene gets its own clone of the collected description, framed by that
                // scene's rectangle within its spread and recorded by element id.
                if (_layoutElementParser != null && sceneIds != null) {
                    for (String sceneId : sceneIds) {
                        Spread spread = _scenes.get(sceneId);

                        LayoutElementDescription layoutElementDescription = (LayoutElementDescription) _layoutElementParser.getLayoutElementDescription().clone();
                        layoutElementDescription.setFrame(_sceneRects.get(sceneId), spread.getSize());

                        spread.add(layoutElementDescription);
                        registerLayoutElement(sceneId, layoutElementDescription.getID());

                        // A marker is also added to the spread's marker list, and its anchor, if
                        // any, is tied to the marker id and the spread's article.
                        if (_layoutElementParser instanceof LEMarkerParser) {
                            LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();
                            Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                            if (anchor != null) {
                                anchor.setLayoutElementID(marker.getID());
                                anchor.setArticleIndex(spread.getArticleIndex());
                                anchor.setPageIndexInArticle(0);
                                registerAnchor(anchor);
                            }
                            spread.addMarker(marker);
                        }
                    }
                }
            } catch (Exception e) {
                // Errors in any scene are logged and swallowed; the cleanup below runs either way.
                Log.e("AVEPdfDocumentParser", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            // cleanup
            _currentRMDescription = null;
            // After an extra ends, the reader type is gone, so any later extra or smartReading end
            // inside the same reader does nothing.
            _currentReaderSceneList = null;
            _currentReaderStartScene = null;
            _currentReaderEndScene = null;
            _currentReaderType = null;
            // Leaves collection mode and drops the child parser.
            _collectXML = false;
            _currentLayoutNode = null;
            _layoutElementParser = null;
        } else if ((localName.equalsIgnoreCase("smartReading") || localName.equalsIgnoreCase("smartZooming")) && _parseReader && _currentReaderType != null) {
            if (_currentReaderSceneList != null && _currentReaderSceneList.length() != 0 && !_parseExtra) {
                String[] sceneIds = _currentReaderSceneList.split(",");

                if (_currentReaderType.contentEquals("711") || _currentReaderType.contentEquals("712") || _currentReaderType.contentEquals("730")) {
                    populateReadingMotions(sceneIds);
                }
            }
        } else if (localName.equalsIgnoreCase("structure_info")) {
            // Locations are assigned at this point, so sections and all articles must already have
            // been parsed.
            computeLocation();
        }

        // Outside the chain above, so the extra flag is cleared at every extra end whichever
        // branch ran.
        if (localName.equalsIgnoreCase("extra")) {
            _parseExtra = false;
        }
    }

    /**
     * With sections, articles are taken one by one in order, one for each entry of each section,
     * giving (section, position in section, 0). Example: sections with 2 and 1 entries give
     * articles 0 and 1 (0,0) and (0,1), and article 2 gets (1,0). Entries beyond the article count
     * are skipped. Without sections each article gets (article index, 0, 0). In both cases each
     * sub-page of a spread gets its position in the spread as the last value.
     */
    private void computeLocation() {
        SectionList sectionList = _aveDocument.getSectionList();
        List<Article> articleList = _aveDocument.getArticles();

        if (sectionList != null) {
            List<Section> sections = sectionList.getSectionList();

            int sectionIndex = 0;
            int articleIndex = 0;
            for (Section section : sections) {
                List<Integer> articleIndexesList = section.getPageIndexesList();
                int articleIndexInSpread = 0;
                for (@SuppressWarnings("unused") Integer integer : articleIndexesList) {
                    if (articleIndex < articleList.size()) {
                        Article article = articleList.get(articleIndex);
                        Page page = article.getCurrentPage(_context);
                        String encoded = sectionIndex + "/" + articleIndexInSpread;
                        page.setLocation(new PagePositionLocation(_options._currentReaderId, sectionIndex, articleIndexInSpread, 0));

                        if (page instanceof Spread) {
                            List<Page> pages = ((Spread) page).getPages();
                            int indexInSpread = 0;

                            for (Page p : pages) {
                                p.setLocation(new PagePositionLocation(_options._currentReaderId, sectionIndex, articleIndexInSpread, indexInSpread));
                                indexInSpread++;
                            }
                        }

                        articleIndexInSpread++;
                        articleIndex++;
                    }
                }
                sectionIndex++;
            }

        } else {

            int articleIndex = 0;
            for (Article article : _aveDocument.getArticles()) {
                Page page = article.getCurrentPage(_context);

                PagePositionLocation internalLocation = new PagePositionLocation(_options._currentReaderId, articleIndex, 0, 0);
                page.setLocation(internalLocation);

                if (page instanceof Spread) {
                    List<Page> pages = ((Spread) page).getPages();
                    int indexInSpread = 0;

                    for (Page p : pages) {
                        p.setLocation(new PagePositionLocation(_options._currentReaderId, articleIndex, 0, indexInSpread));
                        indexInSpread++;
                    }
                }
                articleIndex++;
            }
        }
    }

    /**
     * Initialization of the background elements of a spread (PDF or image)
     *
     * @param spread the spread to fill
     **/
    private void buildLayoutElementsBackground(Spread spread) {

        // With no sub-pages a single element covers the whole spread from the origin: PDF when the
        // spread's file name contains ".pdf", otherwise image.
        if (spread.getPages().isEmpty()) {

            LayoutElementDescription layoutElementDescription;
            Constants.Point pOrigin = new Constants.Point(0, 0); // Default position to 0,0

            if (spread.getFileName().contains(".pdf")) {

                layoutElementDescription = createLEPDFDescription(spread, spread, pOrigin);
            } else {

                layoutElementDescription = createLEImageDescription(spread, spread, pOrigin);
            }

            spread.addBackgroundElement(layoutElementDescription);
        } else {

            // Loop on Sub-Pages
            int subPagesSize = spread.getPages().size();

            // Comics background when comics integration is available and the builder isn't null
            if (_aveDocument.getJSONModelBuilder() != null && ReaderEngineSettings.COMICS_SETTINGS != null) {
                // When comics are available, one comics element covers the spread for one or two
                // sub-pages; with any other count no background is added.
                if (subPagesSize == 2) {
                    LayoutElementDescription layoutElementDescription = createLEImageComicsDescription(spread, spread.getPages().get(0), spread.getPages().get(1));
                    spread.addBackgroundElement(layoutElementDescription);
                } else if (subPagesSize == 1) {
                    LayoutElementDescription layoutElementDescription = createLEImageComicsDescription(spread, spread.getPages().get(0), null);

                    spread.addBackgroundElement(layoutElementDescription);
                }
            } else {
                // Without comics there is one element per sub-page, at its horizontal offset and
                // centred vertically. Example: spread height 1000 and page height 800 give y =
                // 100.
                for (int subPageIndex = 0; subPageIndex < subPagesSize; subPageIndex++) {
                    Page subPage = spread.getPages().get(subPageIndex);

                    Constants.Point pOrigin = new Constants.Point(spread.getOffsetXForPageAtIndex(subPageIndex), (spread.getSize().height - subPage.getSize().height) / 2);

                    LayoutElementDescription layoutElementDescription;
                    // A sub-page with no file name, or one without ".pdf", is drawn as an image.
                    if (TextUtils.isEmpty(subPage.getFileName()) || !subPage.getFileName().contains(".pdf")) {
                        layoutElementDescription = createLEImageDescription(spread, subPage, pOrigin);
                    } else {
                        layoutElementDescription = createLEPDFDescription(spread, subPage, pOrigin);
                    }

                    spread.addBackgroundElement(layoutElementDescription);
                }
            }
        }

        // Set after every branch, including the ones that add no element.
        spread.setHasPreview(true);
    }

    /**
     * From the resource name and the relative path of the file inside the resource folder,
     * returns the absolute path of the file.
     *
     * @param resource the name of the resource.
     * @param path     the path of the file.
     * @return the absolute path of the file
     */
    protected String computeAbsolutePath(String resource, String path) {
        // The part segment is empty when there is no resource or the path already starts with the
        // part folder; otherwise the resource is used as is if it already has the part prefix, or
        // gets it. Example: resource "r1" and path "a.pdf" give the document path, a separator,
        // the part folder, "r1", a separator and "a.pdf".
        String partFolder = ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator;
        String partPath = (TextUtils.isEmpty(resource) || path.startsWith(partFolder)) ? "" : (resource.startsWith(partFolder) ? resource : partFolder + resource);
        String absolutePath = _documentPath + File.separator + partPath + File.separator + path;

        return absolutePath;
    }

    /**
     * Create a Layout Element Description that contain PDF of the Page
     *
     * @param spread   the spread that contains the page
     * @param page     the page that contain the pdf page to draw
     * @param position the position of the block
     */
    public LEPDFDescription createLEPDFDescription(Spread spread, Page page, Constants.Point position) {


        // The relative path is the page's own file name; the absolute one is resolved under the
        // spread's resource.
        FileSource fileSource = new FileSource();
        fileSource.setType(Constants.FileSourceType.File);
        fileSource.setRelativePath(page.getFileName());
        fileSource.setAbsoluteFilePath(computeAbsolutePath(spread.getResourceName(), page.getFileName()));

        // Check if there is a concat preview file of type JPG or PNG
        String previewsFilePath = spread.getPreviewFilePath();
        // Tiling only when scaled is enabled when the spread has a concatenated JPG or PNG
        // preview.
        boolean hasImagePreview = !TextUtils.isEmpty(previewsFilePath) && (previewsFilePath.contains(".jpg") || previewsFilePath.contains(".png"));

        // Build the description
        Constants.Size pSize = new Constants.Size(
                page.getSize().width / spread.getSize().width,
                page.getSize().height / spread.getSize().height
        );
        // Size and origin become fractions of the spread size, and the caller's point is changed
        // in place. Example: spread 2000x1500 and page 1000x1500 at x=1000 give bounds (0.5, 0,
        // 0.5, 1).
        position.x = position.x / spread.getSize().width;
        position.y = position.y / spread.getSize().height;

        Constants.Rect relativeBounds = new Constants.Rect(position, pSize);

        LEPDFDescription desc = new LEBackgroundPDFDescription();
        // The whole PDF page is used as the source.
        Constants.Rect pSrcRect = new Constants.Rect(0, 0, 1, 1);
        desc.setSrcRect(pSrcRect);
        desc.setRelativeFrame(relativeBounds, spread.getSize());
        desc.setParentPage(page);
        desc.setFileSource(fileSource);
        desc.setPageIndex(page.getIndexInPDF());
        desc.setBackgroundColor(Color.WHITE);
        desc.setTileOnlyWhenScaledEnabled(hasImagePreview);

        // The page's file name is used, else the spread's, else an empty string, so building the
        // id always has a string to hash.
        String pdfFilename = page.getFileName();
        if (TextUtils.isEmpty(pdfFilename)) {
            pdfFilename = spread.getFileName();
        }
        if (pdfFilename == null) {
            pdfFilename = "";
        }

        // The id hashes file name, article index and PDF page index: "book.pdf", 3 and 7 give the
        // input "book.pdf3-7", so the same PDF page in the same article always maps to the same
        // id.
        desc.setUniqueID(MD5.getHashString(pdfFilename + page.getArticleIndex() + "-" + page.getIndexInPDF()));

        // if cahced preview available, add it to the layoutelement description
        if (page != spread && (!TextUtils.isEmpty(page.getPreviewFilePath()) || !TextUtils.isEmpty(page.getThumbnailFilePath()))) {
            desc.setBackgroundImagePath(page.getPreviewFilePath());
            desc.setBackgroundThumbPath(page.getThumbnailFilePath());
        }

        return desc;
    }

    /**
     * Create a Layout Element Description that contain image of the Page
     *
     * @param spread  the spread that contains the page
     * @param subPage the page that contain the pdf page to draw
     * @param pOrigin the position of the block
     */
    private LEImageDescription createLEImageDescription(Spread spread, Page subPage, Constants.Point pOrigin) {

        // Bounds are fractions of the spread size, as in the PDF case, but here the caller's point
        // is left unchanged.
        Constants.Size spreadSize = spread.getSize();
        // Build the description
        Constants.Size pSize = new Constants.Size(
                subPage.getSize().width / spreadSize.width,
                subPage.getSize().height / spreadSize.height
        );

        Constants.Rect relativeBounds = new Constants.Rect(new Constants.Point(pOrigin.x / spreadSize.width, pOrigin.y / spreadSize.height), pSize);

        LEImageDescription imageDesc = new LEImageDescription();
        imageDesc.setUniqueID(_aveDocument.createUniqueId());
        imageDesc.setRelativeFrame(relativeBounds, spreadSize);

        imageDesc.setRelativeTransformRect(new RectF(0, 0, 1, 1));
        imageDesc.setIsButton(false);
        imageDesc.setFullScreen(false);
        imageDesc.setTransparentInLayout(false);
        imageDesc.setCellBackgroundColor(Color.TRANSPARENT);
        imageDesc.setPanZoom(false);
        imageDesc.setBackgroundEnrichment(true);

        // Build the filePath if it is possible
        String filenamePath = TextUtils.isEmpty(subPage.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), subPage.getFileName());
        // Candidates go to StringUtils.firstNonNullOrEmpty in order: the file name resolved under
        // the resource, then the preview path, then the thumbnail path.
        String absPath = StringUtils.firstNonNullOrEmpty(filenamePath, subPage.getPreviewFilePath(), subPage.getThumbnailFilePath());
        File absFile = new File(absPath);

        // A missing file is only logged; the description is still built and returned.
        if (!absFile.exists()) {
            Log.e(LOG_TAG, "Background image file (" + absFile + ") don't exists, zave either corrupted or illformed.");
        }

        // The relative path is the spread's resource name plus the file's base name.
        imageDesc.setFileSource(new FileSource(Constants.FileSourceType.File, (spread.getResourceName() + File.separator + absFile.getName()), absFile.getAbsolutePath()));
        imageDesc.setFileName(absFile.getParent(), absFile.getName());

        return imageDesc;
    }

    /**
     * One element fills the whole spread, relative (0, 0, 1, 1), with a left source and an
     * optional right one. Its size is twice the spread size, so 1000x700 gives 2000x1400. The
     * spread index is the current article counter, which is this spread's article while it is
     * being closed.
     */
    private LayoutElementDescription createLEImageComicsDescription(Spread spread, Page subPageLeft, Page subPageRight) {

        Constants.Size spreadSize = spread.getSize();
        // Build the description
        Constants.Size relativePageSize = new Constants.Size(1, 1);

        Constants.Rect relativeBounds = new Constants.Rect(new Constants.Point(0, 0), relativePageSize);

        LEImageComicsDescription imageComicsDescription = new LEImageComicsDescription();
        imageComicsDescription.setUniqueID(_aveDocument.createUniqueId());
        imageComicsDescription.setParentPage(spread);
        imageComicsDescription.setRelativeFrame(relativeBounds, spreadSize);
        imageComicsDescription.setUserInteractionEnable(true);

        imageComicsDescription.setSize(new Constants.Size(2 * spreadSize.width, 2 * spreadSize.height));
        imageComicsDescription.setSpreadIndex(_articleIndex);

        imageComicsDescription.setPanelingUrl(ReaderEngineSettings.COMICS_SETTINGS.PANELING_FILE_PATH);
        imageComicsDescription.setTranslationUrl(ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_FILE_PATH);

        // Build the filePath for left page if it is possible
        String leftPageFilenamePath = TextUtils.isEmpty(subPageLeft.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), subPageLeft.getFileName());
        // Same path preference as for plain images: file name under the resource, then preview,
        // then thumbnail.
        String leftPageAbsPath = StringUtils.firstNonNullOrEmpty(leftPageFilenamePath, subPageLeft.getPreviewFilePath(), subPageLeft.getThumbnailFilePath());
        File leftPageAbsFile = new File(leftPageAbsPath);

        if (!leftPageAbsFile.exists()) {
            Log.e(LOG_TAG, "Background left image file (" + leftPageAbsFile + ") don't exists, zave either corrupted or illformed.");
        }

        imageComicsDescription.setLeftFileSource(new FileSource(Constants.FileSourceType.File, (spread.getResourceName() + File.separator + leftPageAbsFile.getName()), leftPageAbsFile.getAbsolutePath()));


        // Build the filePath for right page if it is possible
        if (subPageRight != null) {

            // The right page uses the same path preference and logs the same way when its file is
            // missing.
            String rightPageFilenamePath = TextUtils.isEmpty(subPageRight.getFileName()) ? null : computeAbsolutePath(spread.getResourceName(), subPageRight.getFileName());
            String rightPageAbsPath = StringUtils.firstNonNullOrEmpty(rightPageFilenamePath, subPageRight.getPreviewFilePath(), subPageRight.getThumbnailFilePath());
            File rightPageAbsFile = new File(rightPageAbsPath);

            if (!rightPageAbsFile.exists()) {
                Log.e(LOG_TAG, "Background right image file (" + rightPageAbsFile + ") don't exists, zave either corrupted or illformed.");
            }

            imageComicsDescription.setRightFileSource(new FileSource(Constants.FileSourceType.File, (spread.getResourceName() + File.separator + rightPageAbsFile.getName()), rightPageAbsFile.getAbsolutePath()));
        }

        return imageComicsDescription;
    }

    /**
     * Text is forwarded only while collecting and a child parser exists; otherwise only the base
     * handler sees it.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        if (_collectXML && _layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }

    /**
     * Builds a chain of reading motions, one per run of scenes on the same spread. Example: a1 and
     * a2 on spread A, then b1 on B: A's motion gets zones a1 and a2, B's gets b1, A's motion
     * points to B's as next and B's points back, and both are added to their spreads at the end.
     * If a spread comes up again after the chain has moved on (A, B, A), the earlier motion for A
     * already has a next, so it is added to A and a new one is started.
     */
    private void populateReadingMotions(String[] sceneIds) {
        _currentMotions = new HashMap<Spread, ReadingMotion>();

        Spread currentReadingMotionSpread = _scenes.get(sceneIds[0]);
        // Every type other than "730" is stored as "711".
        String RMType = "711";
        if (_currentReaderType.contentEquals("730")) {
            RMType = "730";
        }

        for (String sceneId : sceneIds) {
            Spread spreadForCurrentScene = _scenes.get(sceneId);
            // Keyed by the spread of the previous run, not this scene's spread, so on a spread
            // change this is the motion that gets linked forward.
            ReadingMotion currentReadingMotion = getOrCreateReadingotionForSpread(sceneId, currentReadingMotionSpread);
            // The same description object is shared by every motion built in this call.
            currentReadingMotion.setReadingMotionDescription(_currentRMDescription);

            if (currentReadingMotionSpread == spreadForCurrentScene) {
                ReadingZone readingZone = new ReadingZone();
                readingZone.setSceneID(sceneId);
                readingZone.setZone(_sceneRects.get(sceneId));
                readingZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneId))));

                // Shots are added in document order; each listed shot id has an owning scene,
                // since both are stored together.
                for (String shotId : _shotsId) {
                    if (_shots.get(shotId).equals(sceneId)) {
                        readingZone.getShots().add(shotId);
                        readingZone.getShotRects().put(shotId, _shotRects.get(shotId));
                    }
                }

                currentReadingMotion.getReadingZones().add(readingZone);

                currentReadingMotion.setType(RMType);
            } else {
                ReadingMotion nextReadingMotion = getOrCreateReadingotionForSpread(sceneId, spreadForCurrentScene);
                // A motion that already has a next is pushed to its spread and dropped from the
                // map, so the lookup below makes a new motion for the revisited spread.
                if (nextReadingMotion.getNextReadingMotion() != null) {
                    spreadForCurrentScene.getReadingMotions().add(nextReadingMotion);
                    _currentMotions.remove(spreadForCurrentScene);
                    nextReadingMotion = getOrCreateReadingotionForSpread(sceneId, spreadForCurrentScene);
                }

                ReadingZone readingZone = new ReadingZone();
                readingZone.setZone(_sceneRects.get(sceneId));
                readingZone.setSceneID(sceneId);
                readingZone.setType(Constants.ReadingZoneType.getReadingZoneType(Constants.parseInt(_sceneTypes.get(sceneId))));

                nextReadingMotion.getReadingZones().add(readingZone);
                nextReadingMotion.setType(RMType);

                for (String shotId : _shotsId) {
                    if (_shots.get(shotId).equals(sceneId)) {
                        readingZone.getShots().add(shotId);
                        readingZone.getShotRects().put(shotId, _shotRects.get(shotId));
                    }
                }

                currentReadingMotion.setNextReadingMotion(nextReadingMotion);
                nextReadingMotion.setPreviousReadingMotion(currentReadingMotion);
                currentReadingMotionSpread = spreadForCurrentScene;
            }
        }

        // Motions still in the map were not pushed during the loop, and are added to their spreads
        // here.
        for (Map.Entry<Spread, ReadingMotion> leftMotion : _currentMotions.entrySet()) {
            leftMotion.getKey().getReadingMotions().add(leftMotion.getValue());
        }

        // Cleared so the lookup helper is only used inside this call.
        _currentMotions = null;
    }


    /**
     * Fills common page fields from attributes. A sub-page of an open spread resolves paths with
     * the spread's resource; a spread or a page-less page uses its own "ressource" attribute,
     * though the resource name stored on the page is always this element's own attribute.
     */
    private void populatePage(Attributes attributes, Page page) {
        page.setIndex(attributes.getValue("pageId"));
        String resource;
        if (page != _currentSpread && _currentSpread != null) {
            resource = _currentSpread.getResourceName();
        } else {
            resource = attributes.getValue("ressource");
        }

        page.setPageContentMode(Constants.parseInt(attributes.getValue("pageContentMode"), -1));

        page.setResourceName(attributes.getValue("ressource"));
        // An empty relative path gives the resource folder itself, ending in a separator.
        page.setResourcesPath(computeAbsolutePath(resource, ""));
        _aveDocument.addPart(resource, page);

        // Falls back to singlePageId when no id is given.
        if (attributes.getValue("id") != null) {
            page.setId(attributes.getValue("id"));
        } else {
            page.setId(attributes.getValue("singlePageId"));
        }
        page.setName(attributes.getValue("name"));
        page.setFileName(attributes.getValue("fileName"));

        String previewPath = attributes.getValue("preview");
        if (!TextUtils.isEmpty(previewPath)) {
            page.setPreviewFilePath(computeAbsolutePath(resource, previewPath));
        }

        String thumbnailPath = attributes.getValue("thumbnail");
        if (!TextUtils.isEmpty(thumbnailPath)) {
            // The thumbnail is resolved against the document root, not the resource folder as the
            // preview is.
            page.setThumbnailFilePath(_documentPath + File.separator + thumbnailPath);
        }


        // statsInfo is read first, then stat.
        String statsInfo = attributes.getValue("statsInfo");
        if (statsInfo == null) {
            statsInfo = attributes.getValue("stat");
        }
        page.setStatTag(statsInfo);
        String width = attributes.getValue("width");
        String height = attributes.getValue("height");
        // The size is set only when both values exist; original scale is page width over the
        // display width in pixels that DeviceUtils reports. Example: width 2048 on a 1024-pixel
        // display gives 2.0.
        if (width != null && height != null) {
            Point screenSize = DeviceUtils.getDisplaySize(_context);
            float w = Constants.parseFloat(width);
            float h = Constants.parseFloat(height);
            float pageWidth = screenSize.x;
            page.setSize(new Constants.Size(w, h));
            page.setOriginalScale(w / pageWidth);
        }
        String indexInPDF = attributes.getValue("indexInPdf");
        if (indexInPDF != null) {
            page.setIndexInPDF(Constants.parseInt(indexInPDF));
        }
        page.setBackgroundColor(attributes.getValue("backgroundColor"));

        // Each call made while a spread is open registers an anchor for that spread's id,
        // including the call for the spread itself once its id is set.
        if (_currentSpread != null && _currentSpread.getId() != null) {
            Anchor anchor = new Anchor(_currentSpread.getId());
            anchor.setArticleIndex(_currentSpread.getArticleIndex());
            anchor.setPageIndexInArticle(0);
            registerAnchor(anchor);
        }
    }

    /**
     * Document-level scene id to spread map, filled alongside this parser's own _scenes.
     */
    public void registreScenes(String id, Spread spread) {
        _aveDocument.getScenes().put(id, spread);
    }

    /**
     * Keyed by layout element id, with the scene id as the value.
     */
    public void registerLayoutElement(String sceneId, String layoutElement) {
        _aveDocument.getLayoutElementsByScenes().put(layoutElement, sceneId);
    }

    /**
     * Returns the spread's motion from _currentMotions, creating and storing one tagged with the
     * spread's index if absent, so it must only be called while populateReadingMotions is running.
     */
    private ReadingMotion getOrCreateReadingotionForSpread(String sceneID, Spread spread) {
        ReadingMotion readingMotion = _currentMotions.get(spread);
        if (readingMotion == null) {
            readingMotion = new ReadingMotion();
            readingMotion.setPageID(spread.getIndex());

            _currentMotions.put(spread, readingMotion);
        }

        return readingMotion;
    }

}
