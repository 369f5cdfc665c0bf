/*
 * Builds an AVEDocument for a magazine from SAX events. It reads document settings and layout
 * descriptions from the infos section, then text styles, then articles made of layouts that are
 * made of pages, each page holding layout elements and an optional transition. startElement and
 * endElement track the parser's position with boolean flags and current article, layout and page
 * objects, and build or close each object on its matching tags. Tags inside a page go to a layout
 * element parser chosen by LEParserFactory, and transition tags go to an AVEPageTransitionParser;
 * while one of these sub-parsers is active it receives events first. When a page or layout element
 * closes, it is attached to its parent, and anchors and element-to-page mappings are registered
 * from article and page counters kept during the parse.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.layoutelements.LEMarkerParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParser;
import com.ralvavan.dp.reader.parser.layoutelements.LEParserFactory;
import com.ralvavan.utils.DeviceUtils;

import java.io.File;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AVEMagDocumentParser extends AVEDocumentParser {

    // -------------------------------------------------------------------------------------------
    // Static Fields
    // -------------------------------------------------------------------------------------------

    private static String LOG_TAG = AVEMagDocumentParser.class.getSimpleName();

    private static final boolean DEBUG_ENABLE = false;
    /**
     * Global page counter, shared by every instance because it is static. The constructor resets
     * it to 0, and each page start stores it and then increments it, so pages are numbered 0, 1, 2
     * in document order across all articles.
     */
    private static int PAGE_INDEX = 0;

    // -------------------------------------------------------------------------------------------
    // Declarations
    // -------------------------------------------------------------------------------------------

    private boolean _parseLayoutsInfos;

    /**
     * Each flag is set on its element's start tag and cleared on its end tag. The branches below
     * test them to tell apart same-named tags such as layouts and layout in the infos and articles
     * sections, and _parsePage limits layout elements and transitions to the inside of a page.
     */
    private boolean _parseArticles;
    private boolean _parseLayouts;
    private boolean _parsePage;

    /**
     * Objects under construction. The article is added to the document at its end tag, the layout
     * to the article and the page to the layout, and each is then set back to null.
     */
    private Article _currentArticle;
    private Layout _currentLayout;
    private Page _currentPage;

    /**
     * _articleIndex starts at -1 so the first article start raises it to 0. _pageIndexInArticle is
     * reset to 0 at each article start and each layout start and incremented at each page end, so
     * the count restarts with every layout.
     */
    private int _pageIndexInArticle = 0;
    private int _articleIndex = -1;

    /**
     * Active sub-parser for the layout element being read; while it is non-null it gets start, end
     * and character events ahead of the ordinary branches.
     */
    private LEParser<? extends LayoutElementDescription> _layoutElementParser;
    private boolean _parseInfos = false;
    /**
     * Local name of the tag that opened the active layout element parser; the matching end tag
     * closes the element once the sub-parser reports done.
     */
    private String _currentLayoutNode;
    /**
     * _parsePageTransition and _transitionParser are set together when a transition starts inside
     * a page and cleared together when it ends.
     */
    private boolean _parsePageTransition;
    private AVEPageTransitionParser _transitionParser;
    /**
     * Display size, fetched lazily by checkScreenSize and then reused.
     */
    private Point _screenSize = null;

    // -------------------------------------------------------------------------------------------
    // Private Fields
    // -------------------------------------------------------------------------------------------

    private long _beginTimeParsingLE;
    private long _totalTimeParsingAllLE = 0;

    // -------------------------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------------------------

    public AVEMagDocumentParser(Context context, String documentPath, @Nullable Options options) {
        super(context, documentPath, options);

        // Reset the static counter so that a new parse numbers its pages from 0 again.
        PAGE_INDEX = 0;

        _totalTimeParsingAllLE = 0;
    }

    // -------------------------------------------------------------------------------------------
    // Overriden Methods
    // -------------------------------------------------------------------------------------------

    @Override
    public void startDocument()
            throws SAXException {
        super.startDocument();
        // Swipe is the default for both navigations; later articleNavigation and pageNavigation
        // tags may replace it.
        _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.SWIPE);
        _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.SWIPE);
    }

    @Override
    public int getCurrentArticleIndex() {
        return _articleIndex;
    }

    @Override
    public int getCurrentPageInArticleIndex() {
        return _pageIndexInArticle;
    }

    @Override
    public Page getCurrentPage() {
        return _currentPage;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        super.startElement(uri, localName, qName, attributes);


        // Sub-parsers see the event first, the transition parser before the layout element parser,
        // so their nested tags are never taken by the branches below.
        if (_transitionParser != null && _parsePageTransition) {
            _transitionParser.startElement(uri, localName, qName, attributes);
        } else if (_layoutElementParser != null) {
            _layoutElementParser.startElement(uri, localName, qName, attributes);
        } else if (localName.equals("infos")) {
            // zave layouts informations
            _parseInfos = true;
        } else if (localName.equals("layoutMode")) {
            // Document info
            _aveDocument.setSwipeEnabled(attributes.getValue("swipeEnabled") == null || attributes.getValue("swipeEnabled").contentEquals("1"));
            // Swipe stays enabled when swipeEnabled is missing or 1 and is disabled for any other
            // value, such as 0. The mode columned or linear sets that paging mode, custom uses
            // linear paging with the custom flag on, and any other mode leaves paging unchanged.
            if (attributes.getValue("mode") != null) {
                if (attributes.getValue("mode").contentEquals("columned")) {
                    _aveDocument.setPagingMode(AVEDocument.PAGING_MODE_COLUMNED);
                }
                if (attributes.getValue("mode").contentEquals("linear")) {
                    _aveDocument.setPagingMode(AVEDocument.PAGING_MODE_LINEAR);
                }
                // Custom paging mode
                if (attributes.getValue("mode").contentEquals("custom")) {
                    _aveDocument.setPagingMode(AVEDocument.PAGING_MODE_LINEAR);
                    _aveDocument.setCustomPagingMode(true);
                }
            }

            _aveDocument.setCanZoom(Constants.parseBoolean(attributes.getValue("canZoom"), true));

            _aveDocument.setRightToLeftMode(Constants.parseBoolean(attributes.getValue("rightToLeft")));

            String skipPreview = attributes.getValue("skipPreview");
            // Only the value 1 disables the preview; other values leave the reader setting as it
            // was rather than enabling it.
            if (!TextUtils.isEmpty(skipPreview) && skipPreview.equals("1")) {
                _aveDocument.getReaderSettings().disableGlasspanPreview(true);
            }
        } else if (localName.equals("navigationPersistence")) {
            String saveLastPageRead = attributes.getValue("saveLastPageRead");
            // Persistence stays on unless the attribute is exactly 0; missing or other values
            // change nothing.
            if (saveLastPageRead != null && saveLastPageRead.equals("0")) {
                _aveDocument.setSaveLastPageRead(false);
            }
            String saveArticleSession = attributes.getValue("articleSessionPersistence");
            if (saveArticleSession != null && saveArticleSession.equals("0")) {
                _aveDocument.setSaveArticleSession(false);
            }
        } else if (localName.equals("articleNavigation")) {
            int articleNavigationMode = Constants.parseInt(attributes.getValue("mode"));
            // A parsed value of -1 leaves the swipe default from startDocument in place.
            if (articleNavigationMode != -1) {
                _aveDocument.setArticleNavigation(AVEDocument.NavigationModeType.getTransitionType(articleNavigationMode));
            }
        } else if (localName.equals("pageNavigation")) {
            // The page mode is read from an attribute named pageNavigation, not mode as for
            // articleNavigation.
            int pageNavigationMode = Constants.parseInt(attributes.getValue("pageNavigation"));
            if (pageNavigationMode != -1) {
                _aveDocument.setPageNavigation(AVEDocument.NavigationModeType.getTransitionType(pageNavigationMode));
            }
        } else if (localName.equals("layouts") && _parseInfos) {
            _parseLayoutsInfos = true;
        } else if (localName.equals("layout") && _parseLayoutsInfos) {
            // ID
            String id = attributes.getValue("id");

            // SIZE
            Constants.Size size = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
            // Negative sizes are clamped to 0, so the height inference and orientation checks
            // below see non-negative values.
            if (size.height < 0) {
                size.height = 0;
            }
            if (size.width < 0) {
                size.width = 0;
            }

            // Height missing: infer it from the width
            if (size.height == 0) {
                // A zero height is inferred from a known width. For example, width 1024 gives
                // 1024x768 and width 768 gives 768x1024; any other width keeps height 0.
                if (size.width == 1024) {
                    size.height = 768;

                } else if (size.width == 480) {
                    size.height = 320;
                } else if (size.width == 960) {
                    size.height = 640;
                } else if (size.width == 768) {
                    size.height = 1024;

                } else if (size.width == 640) {
                    size.height = 960;
                } else if (size.width == 320) {
                    size.height = 480;
                }
            }

            // In uniform mode the parsed and inferred size is replaced by the display size, so the
            // derived orientation comes from the screen unless the attribute gives one.
            if (_options.uniformSizeInScreenFrame) {
                checkScreenSize();
                size.width = _screenSize.x;
                size.height = _screenSize.y;
            }

            // ORIENTATION
            int orientation = -1;
            if (attributes.getValue("orientation") != null) {
                orientation = Constants.parseInt(attributes.getValue("orientation"));
            }
            // Without an orientation attribute, or with -1, the orientation comes from the size:
            // 1024x768 gives horizontal, 768x1024 vertical, and equal sides, including 0x0,
            // undefined.
            if (orientation == -1) {
                if (size.width > size.height) {
                    orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                } else if (size.width < size.height) {
                    orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                } else {
                    orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
                }
            }

            // DESC
            LayoutDescription layout = new LayoutDescription(id, size);
            layout.setOrientation(orientation);
            _aveDocument.addLayoutDesc(layout);
        } else if (localName.equalsIgnoreCase("textStyles")) {
            // Style tags are read only inside textStyles; _parseTextStyles is inherited from the
            // base parser.
            _parseTextStyles = true;
        } else if (localName.equalsIgnoreCase("style") && _parseTextStyles) {
            retrieveTextStyle(attributes);
        } else if (localName.equalsIgnoreCase("articles")) {
            _parseArticles = true;
        } else if (localName.equalsIgnoreCase("article") && _parseArticles) {
            _currentArticle = new Article();
            _currentArticle.setId(attributes.getValue("id"));
            _currentArticle.setTitle(attributes.getValue("title"));
            _currentArticle.setSummary(Constants.parseBoolean(attributes.getValue("summary")));

            // Each article start bumps the article index and restarts page numbering.
            _articleIndex++;
            _pageIndexInArticle = 0;
        } else if (localName.equalsIgnoreCase("layouts") && _parseArticles && _currentArticle != null) {
            _parseLayouts = true;
        } else if (localName.equalsIgnoreCase("layout") && _parseLayouts) {
            // An article layout refers by id to a description from infos. If none matches and the
            // tag has an id and a width, a description is built and registered as in infos, but
            // height inference here covers only widths 1024, 480 and 960. If none matches and
            // either attribute is missing, an unregistered default description is used.
            LayoutDescription layoutDescription = _aveDocument.getLayoutDesc(attributes.getValue("id"));
            if (layoutDescription == null && attributes.getValue("id") != null && attributes.getValue("width") != null) {
                // ID
                String id = attributes.getValue("id");

                // SIZE
                Constants.Size size = new Constants.Size(Constants.parseFloat(attributes.getValue("width")), Constants.parseFloat(attributes.getValue("height")));
                if (size.height < 0) {
                    size.height = 0;
                }
                if (size.width < 0) {
                    size.width = 0;
                }

                // Height missing: infer it from the width
                if (size.height == 0) {
                    if (size.width == 1024) {
                        size.height = 768;

                    } else if (size.width == 480) {
                        size.height = 320;
                    } else if (size.width == 960) {
                        size.height = 640;
                    }
                }

                if (_options.uniformSizeInScreenFrame) {
                    checkScreenSize();
                    size.width = _screenSize.x;
                    size.height = _screenSize.y;
                }

                // ORIENTATION
                int orientation = -1;
                if (attributes.getValue("orientation") != null) {
                    orientation = Constants.parseInt(attributes.getValue("orientation"));
                }
                if (orientation == -1) {
                    if (size.width > size.height) {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
                    } else if (size.width < size.height) {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
                    } else {
                        orientation = LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED;
                    }
                }

                // DESC
                layoutDescription = new LayoutDescription(id, size);
                layoutDescription.setOrientation(orientation);
                _aveDocument.addLayoutDesc(layoutDescription);
            } else if (layoutDescription == null) {
                layoutDescription = new LayoutDescription("default");
            }

            _currentLayout = new Layout();
            _currentLayout.setLayoutDescription(layoutDescription);

            // Page numbering restarts with each layout of the article.
            _pageIndexInArticle = 0;
        } else if (localName.equalsIgnoreCase("page") && _parseLayouts && _currentLayout != null) {
            // retrieve new current page (not one that already exists)
            _currentPage = new Page();
            // A new Page is built for every page tag; it takes the document's reader settings and
            // layout descriptions.
            _currentPage.setReaderSettings(_aveDocument.getReaderSettings());
            _currentPage.setLayoutDescriptions(_aveDocument.getLayoutDesc());
            if (_currentArticle != null) {
                _currentPage.setParentArticleID(_currentArticle.getID());
            }
            _currentPage.setIndex(attributes.getValue("index"));
            _currentPage.setId(attributes.getValue("id"));
            _currentPage.setPageContentMode(Constants.parseInt(attributes.getValue("pageContentMode"), -1));
            // The second argument to each parseFloat is the matching dimension of the layout
            // returned by getBestLayout for the context.
            _currentPage.setSize(new Constants.Size(Constants.parseFloat(attributes.getValue("width"),
                    (float) _currentPage.getBestLayout(_context).getSize().width), Constants.parseFloat(attributes.getValue("height"),
                    (float) _currentPage.getBestLayout(_context).getSize().height)));

            // Uniform mode overrides the page size with the cached display size after the
            // attributes have been read.
            if (_options.uniformSizeInScreenFrame) {

                checkScreenSize();

                _currentPage.getSize().width = _screenSize.x;
                _currentPage.getSize().height = _screenSize.y;
            }

            // alignment position
            _currentPage.setAlignmentPosition(Constants.parseInt(attributes.getValue("alignmentPosition"), -1));
            _currentPage.setPreviewFilePath(_documentPath + File.separator + attributes.getValue("preview"));
            // Preview and thumbnail paths are relative to the document path; a missing thumbnail
            // attribute gives a null path.
            _currentPage.setThumbnailFilePath(attributes.getValue("thumbnail") != null ? _documentPath + File.separator + attributes.getValue("thumbnail") : null);

            String ressource = attributes.getValue("ressource");
            _currentPage.setResourceName(ressource);


            String ressourcePath = "";
            String partPath = ReaderEngineConstants.ZAVE_PART_FOLDER + File.separator;
            // The part folder prefix is added only when it is missing. If the resource already
            // starts with the prefix, it is used as is.
            if (!TextUtils.isEmpty(ressource)) {
                if (!ressource.startsWith(partPath)) {
                    ressourcePath = partPath + ressource;
                } else {
                    ressourcePath = ressource;
                }
            }
            // For resource p1, the path is the document path, the part folder and p1, joined by
            // the separator with a trailing one. The page is registered as a part under the raw
            // resource name, not the prefixed path.
            String path = _documentPath + File.separator + ressourcePath + File.separator;


            _currentPage.setResourcesPath(path);

            _aveDocument.addPart(ressource, _currentPage);

            String statTag = attributes.getValue("statsInfo");
            // statsInfo is preferred; stat is read only when statsInfo is missing.
            if (statTag == null) {
                statTag = attributes.getValue("stat");
            }
            _currentPage.setStatTag(statTag);

            // article/page index
            _currentPage.setArticleIndex(_articleIndex);
            _currentPage.setIndexInArticle(_pageIndexInArticle);
            _currentPage.setLocation(new PagePositionLocation(_options._currentReaderId, _articleIndex, _pageIndexInArticle, 0));
            // global page index
            _currentPage.setPageIndex(String.valueOf(PAGE_INDEX));
            // For example, if the first article has three pages, the first page of the next
            // article gets page index 3.
            PAGE_INDEX++;

            // page default transition
            _currentPage.setTransition(PageTransition.getDefault(Constants.AVEDocumentType.AVEDocumentTypeMag));

            // The magazine default transition just set stays unless a transition tag in this page
            // replaces it at its end tag; this flag enables transitions and layout elements until
            // the page ends.
            _parsePage = true;
        } else if (localName.equalsIgnoreCase("transition") && _parseArticles && _parseLayouts && _parsePage && _currentPage != null) {
            // A fresh transition parser is made for each transition and is given the transition
            // tag itself so it reads duration and id; later child tags reach it through the first
            // branch.
            _parsePageTransition = true;
            _transitionParser = new AVEPageTransitionParser();
            _transitionParser.startElement(uri, localName, qName, attributes);
        } else if (_parseArticles && _parseLayouts && _parsePage && _currentPage != null) {
            // The first unmatched tag inside a page opens a layout element. Its name is kept, the
            // factory picks a parser for it, and that parser is linked to this one as its parent.
            if (_currentLayoutNode == null) {
                _currentLayoutNode = localName;
                _layoutElementParser = LEParserFactory.getLayoutElementParser(_aveDocument, this._currentLayoutNode);
                if (_layoutElementParser != null) {
                    _layoutElementParser.setParentParser(this);
                }
            }

            if (_layoutElementParser != null) {
                _layoutElementParser.startElement(uri, localName, qName, attributes);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);

        // layout element node
        if (_layoutElementParser != null) {
            // Every end tag goes to the active layout element parser. The element closes only when
            // the tag matches the one that opened it and the sub-parser reports done, so nested
            // tags with the same name do not end it early.
            _layoutElementParser.endElement(uri, localName, qName);

            // end of the current layout element
            if (localName.contentEquals(_currentLayoutNode) && _layoutElementParser.isDone()) {
                LayoutElementDescription layoutElement = _layoutElementParser.getLayoutElementDescription();
                if (layoutElement != null) {
                    // In uniform mode the element's relative frame becomes origin 0,0 with size
                    // 1,1, covering the whole page.
                    if (_options.uniformSizeInScreenFrame) {
                        layoutElement.getRelativeFrame().size.width = 1;
                        layoutElement.getRelativeFrame().size.height = 1;
                        layoutElement.getRelativeFrame().origin.x = 0;
                        layoutElement.getRelativeFrame().origin.y = 0;
                    }

                    _currentPage.add(layoutElement);

                    // The page is still open here, so the counters still point at the page that
                    // holds this element.
                    registerLayoutElement(layoutElement);

                    // A marker is also added to the page's marker list. Its anchor, if the parser
                    // made one, gets the marker id and the page's article and page indexes before
                    // it is registered.
                    if (_layoutElementParser instanceof LEMarkerParser) {
                        LEMarkerDescription marker = (LEMarkerDescription) _layoutElementParser.getLayoutElementDescription();

                        // add the marker to the anchor list
                        Anchor anchor = ((LEMarkerParser) _layoutElementParser).getAnchor();
                        if (anchor != null) {
                            anchor.setLayoutElementID(marker.getID());

                            // get anchor relative article and page
                            anchor.setArticleIndex(_currentPage.getArticleIndex());
                            anchor.setPageIndexInArticle(_currentPage.getIndexInArticle());

                            registerAnchor(anchor);
                        }

                        // add the marker to the list of markers in the current page
                        _currentPage.addMarker(marker);
                    }
                }
                // Clearing both fields lets the next unmatched tag in the page open a new layout
                // element.
                _layoutElementParser = null;
                _currentLayoutNode = null;
            }
        } else if (localName.equals("infos")) {
            _parseInfos = false;
        } else if (localName.equals("layouts") && _parseInfos) {
            _parseLayoutsInfos = false;
        } else if (localName.equalsIgnoreCase("textStyles")) {
            _parseTextStyles = false;
        } else if (localName.equalsIgnoreCase("articles")) {
            _parseArticles = false;
        } else if (localName.equalsIgnoreCase("article") && _parseArticles && _currentArticle != null) {
            // A summary article is recorded as the summary and is also added to the document like
            // any other article.
            if (_currentArticle.isSummary()) {
                _aveDocument.setSummaryArticle(_currentArticle);
            }

            _aveDocument.add(_currentArticle);
            _currentArticle = null;
        } else if (localName.equalsIgnoreCase("layouts") && _parseArticles) {
            _parseLayouts = false;
        } else if (localName.equalsIgnoreCase("layout") && _parseLayouts && _currentLayout != null) {
            // Layouts are attached to the current article at their end tags, in document order.
            _currentArticle.getLayouts().add(_currentLayout);
            _currentLayout = null;
        } else if (localName.equalsIgnoreCase("page") && _parsePage && _currentPage != null) {
            // The page is attached to its layout and linked back to it. A page with an id also
            // gets an anchor, so it can be targeted by that id.
            _currentLayout.getPages().add(_currentPage);

            // set the page's parentLayout
            _currentPage.setParentLayout(_currentLayout);

            // create an anchor for this page
            if (_currentPage.getId() != null) {
                Anchor pageAnchor = new Anchor(_currentPage.getId());
                // get anchor relative article and page
                pageAnchor.setArticleIndex(_currentPage.getArticleIndex());
                pageAnchor.setPageIndexInArticle(_currentPage.getIndexInArticle());

                registerAnchor(pageAnchor);
            }

            _currentPage = null;

            // Clearing the page state stops handling of layout elements and transitions until the
            // next page starts.
            _parsePage = false;
            _currentLayoutNode = null;

            // The next page in the same layout gets the next index.
            _pageIndexInArticle++;

        } else if (localName.equalsIgnoreCase("transition") && _transitionParser != null && _parsePageTransition) {
            // AVEPageTransitionParser.endElement does nothing; the transition is already complete
            // from its start tags.
            _transitionParser.endElement(uri, localName, qName);

            // The parsed transition replaces the page's default transition; if no page is open, it
            // is only logged and dropped.
            if (_currentPage != null) {
                _currentPage.setTransition(_transitionParser.getPageTransition());
            } else {
                Log.w(LOG_TAG, "Transition parsed but no page associated with it.");
            }

            _transitionParser = null;
            _parsePageTransition = false;
        }
    }

    @Override
    public void endDocument()
            throws SAXException {
        super.endDocument();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {

        // Text goes only to an active sub-parser, the transition parser first; outside sub-parsers
        // it is ignored.
        if (_transitionParser != null) {
            _transitionParser.characters(ch, start, length);
        } else if (_layoutElementParser != null) {
            _layoutElementParser.characters(ch, start, length);
        }
    }

    /**
     * The Point is used as a pair: x holds the article index and y the page index in the article,
     * read from the counters at call time. It must therefore run before the page end tag
     * increments them.
     */
    public void registerLayoutElement(LayoutElementDescription layoutElementDesc) {
        // Register a mapping between the current layout element ID and the article / page indexes it belongs to.
        _aveDocument.getLayoutElementByPage().put(layoutElementDesc.getID(), new Point(_articleIndex, _pageIndexInArticle));
    }

    /**
     * Fetches the display size once per parser, on first use; callers invoke this before reading
     * _screenSize.
     */
    private void checkScreenSize() {
        if (_screenSize == null) {
            _screenSize = DeviceUtils.getDisplaySize(_context);
        }
    }
}
