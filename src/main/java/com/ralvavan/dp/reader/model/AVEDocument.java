/*
 * Holds the in-memory model of one reader document. That model is its ordered articles, anchors,
 * scenes, media, text styles, layout descriptions, table-of-contents data and search database
 * locations. Most display options are not stored here but forwarded to a ReaderSettings instance,
 * so replacing that instance through setPageSettings changes what every forwarding getter returns.
 * Page counts, the two-dimension flag and the search database check are computed lazily on first
 * call and cached afterwards. Locations of several kinds are resolved to a page, and optionally
 * its spread, through internalPageForLocation, which feeds getPageForLocation and
 * getThumbnailForLocation. Other methods convert between flat PDF page numbers and article/spread
 * coordinates.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gui.BookmarkDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SideToolbarDescription;
import com.ralvavan.dp.reader.model.json.JSONModelBuilder;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;
import com.ralvavan.dp.reader.model.stats.StatSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * AVEDocument represents the root of array and link the most important part of the magazine/pdf
 * articles, layout, anchors for instance
 *
 */
public class AVEDocument implements Parcelable {

    /**
     * Navigation styles, each carrying an integer code from -2 to 2. Lookups by code go through
     * getTransitionType.
     */
    public enum NavigationModeType {
        NONE(-2), SCROLL(-1), SWIPE(0), TAB(1), TAB_OVERLAY(2);

        /**
         * Integer code of this constant; getTransitionType compares it with the requested
         * identifier.
         */
        private int _value;

        NavigationModeType(int identifier) {
            _value = identifier;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Linear scan over all constants that stops at the first match. For example identifier 1
         * gives TAB, and an identifier with no constant, such as 3, gives null, so callers must
         * handle a null result.
         */
        public static NavigationModeType getTransitionType(int identifier) {
            NavigationModeType result = null;
            for (NavigationModeType itemType : NavigationModeType.values()) {
                if (itemType.getValue() == identifier) {
                    result = itemType;
                    break;
                }
            }
            return result;
        }

    }

    /**
     * Paging mode values handed to setPagingMode, which stores them in ReaderSettings; this class
     * itself never reads them.
     */
    public static final int PAGING_MODE_COLUMNED = 0;
    public static final int PAGING_MODE_LINEAR = 1;
    public static final int PAGING_MODE_DEFAULT = -1;
    private AnnotationsManager _annotationsManager;

    private static final boolean TOSTRING_DEBUG = false;

    private static final String LOG_TAG = "AVEDocument";

    /**
     * Rebuilds a document through the private Parcel constructor, which restores only the path and
     * the article list.
     */
    public static final Parcelable.Creator<AVEDocument> CREATOR = new Parcelable.Creator<AVEDocument>() {
        public AVEDocument createFromParcel(Parcel in) {
            return new AVEDocument(in);
        }

        public AVEDocument[] newArray(int size) {
            return new AVEDocument[size];
        }
    };

    /**
     * Backs createUniqueId; it is incremented before being read, so the first id handed out is
     * "1".
     */
    private AtomicInteger _idGenerator = new AtomicInteger();

    /**
     * Created with a reference to this document, so each document owns its own status object
     * unless setDocumentStatus swaps it.
     */
    private AVEDocumentStatus _documentStatus = new AVEDocumentStatus(this);

    private String _documentPath;

    private ReaderSettings _readerSettings;

    private List<Article> _articles;
    /**
     * Keyed by anchor name, as looked up by getAnchor and by the anchor branch of
     * internalPageForLocation.
     */
    private Map<String, Anchor> _anchors;
    /**
     * Maps a layout element id to the id of the scene that contains it (see
     * getSceneIdOfLayoutElement).
     */
    private Map<String, String> _layoutElementsScenes;
    /**
     * Scene id to spread; _sceneRects and _sceneType share the same keys and are all merged with
     * putAll rather than replaced.
     */
    private Map<String, Spread> _scenes;
    private Map<String, Constants.Rect> _sceneRects;
    private Map<String, String> _sceneType;
    private Map<String, Media> _medias;
    private Map<String, TextStyle> _textStyles;
    /**
     * Hashtable keyed by layout description id. Its enumeration order is unspecified, so the
     * "first" or "last" entry picked by the fallback lookups below is arbitrary.
     */
    private Hashtable<String, LayoutDescription> _layoutDescriptions;
    private MenuBarDescription _menuBar;
    private AVEDocumentDescription _documentDescription;
    private boolean _customPagingMode = false;
    /**
     * Cache for getNbrTotalPages; 0 means "not yet computed", so a document whose articles total 0
     * pages recomputes on every call.
     */
    private int _nbrPages = 0;
    /**
     * Tri-state cache for hasTwoDimension: null until first computed, then the stored answer.
     */
    private Boolean _hasTwoDimensions;
    private NavigationModeType _articleNavigation;
    private NavigationModeType _pageNavigation;
    private Boolean _saveLastPageRead;
    private Boolean _saveArticleSession;

    private ReflowSettings _reflowSettings;

    private String _tocPath;
    private List<StatSettings> _statsSettings;
    private JSONModelBuilder _jsonModelBuilder;

    /**
     * TOC information keyed by reader type; setTocContent and getTocContent use only the PDF
     * reader type key.
     */
    private Map<String, TocInformation> _tocInformations;

    private boolean _enableSearchFromGUI = false;
    private boolean _searchContentInDB = false;
    private String _searchDBPath;
    /**
     * Tri-state cache for hasSearchIndexDB: null means the files have not been checked since
     * construction or the last resetSearchIndexDBCache.
     */
    private Boolean _hasSearchIndexDBCache;

    // Pages grouped by resource
    private Map<String, List<Page>> _parts;

    // Gallery informations
    private AVEGallery _gallery;

    // Layout element ID to page position
    private Map<String, Point> _layoutElementByPage;

    private SectionList _sectionList;

    private boolean _swipeEnabled;

    private SideToolbarDescription _sideToolbar;

    private BookmarkDescription _bookmarkDescription;

    private String _docTitle;

    private Article _summaryArticle;

    private boolean _rightToLeftMode;

    private String _issueId;
    private String _titleId;

    /**
     * Constructor for parcelable round trip conversion
     * 
     * @param in
     */
    private AVEDocument(Parcel in) {
        // Fields must be read in the order writeToParcel writes them: path first, then the article
        // list. Every field not restored here keeps its declaration initializer or stays null,
        // including _readerSettings and all the maps.
        _documentPath = in.readString();
        _articles = new ArrayList<Article>();
        in.readList(_articles, Article.class.getClassLoader());
    }

    /**
     * Builds an empty model rooted at documentPath with every map and list allocated, so lookups
     * on a fresh document return null rather than throw. Both navigation modes start as SWIPE, and
     * both session flags start as true.
     */
    public AVEDocument(String documentPath) {
        _documentPath = documentPath;
        _readerSettings = new ReaderSettings();
        _articles = new ArrayList<Article>();
        _anchors = new HashMap<String, Anchor>();
        _layoutElementByPage = new HashMap<String, Point>();

        _layoutElementsScenes = new HashMap<String, String>();

        // The same ReflowSettings instance is shared with _readerSettings. A later
        // setReflowSettings call replaces only this field, not the one held by the ReaderSettings.
        _reflowSettings = new ReflowSettings();
        _readerSettings.setReflowSettings(_reflowSettings);

        _scenes = new HashMap<String, Spread>();
        _sceneRects = new HashMap<String, Constants.Rect>();
        _sceneType = new HashMap<String, String>();
        _tocInformations = new HashMap<String, TocInformation>();

        _medias = new HashMap<String, Media>();
        _textStyles = new HashMap<String, TextStyle>();

        _layoutDescriptions = new Hashtable<String, LayoutDescription>();

        _parts = new HashMap<String, List<Page>>();

        _statsSettings = new ArrayList<StatSettings>();

        _swipeEnabled = true;
        _hasTwoDimensions = null;
        _saveLastPageRead = true;
        _saveArticleSession = true;
        _articleNavigation = NavigationModeType.SWIPE;
        _pageNavigation = NavigationModeType.SWIPE;
        // Created last, and given this document, so the builder sees fully initialised
        // collections.
        _jsonModelBuilder = new JSONModelBuilder(this);
    }

    public AnnotationsManager getAnnotationsManager() {
        return _annotationsManager;
    }

    public void setAnnotationsManager(AnnotationsManager annotationsManager) {
        this._annotationsManager = annotationsManager;
    }

    /**
     * @param customPagingMode the customPagingMode to set
     */
    public void setCustomPagingMode(boolean customPagingMode) {
        this._customPagingMode = customPagingMode;
    }

    /**
     * @return the _customPagingMode value
     */
    public boolean isCustomPagingMode() {
        return this._customPagingMode;
    }

    /**
     * Set if we need to run the rendering engine on the full page while showing a thumbnail ("flash minimum effect").
     *
     * @param skipPreviews
     */
    public void setSkipPreviews(boolean skipPreviews) {
        // Stored in ReaderSettings rather than on the document, like most display options below.
        _readerSettings.setSkipPreviews(skipPreviews);
    }

    /**
     * Checks if its necessary to run the rendering engine on the full page while showing a thumbnail
     * ("flash minimum effect").
     *
     * @return true if skipping the preview, false if not.
     */
    public boolean isSkipPreviews() {
        return _readerSettings.isSkipPreviews();
    }

    public String getDocumentPath() {
        return _documentPath;
    }

    public List<Article> getArticles() {
        return _articles;
    }

    public Map<String, Anchor> getAnchors() {
        return _anchors;
    }

    /**
     * Gets the Map between LayoutElementDescription and the list of scenes.
     *
     * @return the layout element and scenes
     */
    public Map<String, String> getLayoutElementsByScenes() {
        return _layoutElementsScenes;
    }

    /**
     * Sets the Map between LayoutElementDescription and the list of scenes.
     *
     * @param layoutElements the layout element and scenes
     */
    public void setLayoutElementsbyScenes(Map<String, String> layoutElements) {
        _layoutElementsScenes = layoutElements;
    }

    /**
     * Gets the scene id according to the given layout element id
     *
     * @param layoutElementId the layout element id
     * @return the scene id
     */
    public String getSceneIdOfLayoutElement(String layoutElementId) {
        // Returns null when the element id has no recorded scene.
        return _layoutElementsScenes.get(layoutElementId);
    }

    public void setPageTransitionType(PageTransition.TransitionType transitionType) {
        _readerSettings.setTransitionType(transitionType);
    }

    public PageTransition.TransitionType getPageTransitionType() {
        return _readerSettings.getTransitionType();
    }

    public NavigationModeType getArticleNavigation() {
        return _articleNavigation;
    }

    public void setArticleNavigation(NavigationModeType articleNavigation) {
        _articleNavigation = articleNavigation;
    }

    public NavigationModeType getPageNavigation() {
        return _pageNavigation;
    }

    public void setPageNavigation(NavigationModeType pageNavigation) {
        _pageNavigation = pageNavigation;
    }


    /**
     * Returns the indexArticle from page index (AVEPDF)
     */
    public int getIndexArticleFromPageIndexAVEPDF(int pageIndex) {

        // Walks the articles in order and counts how many flat PDF pages each one covers, using
        // only the first page of its first layout. A spread covers its subpage count, with a
        // minimum of 1, and a plain page covers 1. pageCount starts at -1, so after each step it
        // holds the zero-based index of the last page covered so far. Example: articles whose
        // first spreads hold 2, 1 and 2 subpages give pageCount 1, 2, 4, so pageIndex 3 maps to
        // article 2. The result is -1 when pageIndex lies past the last page. Each article needs
        // at least one layout with one page, or get(0) throws.
        int articleIndex = -1;
        int articleCpt = -1;
        int pageCount = -1;

        while (articleCpt + 1 < this._articles.size() && articleIndex == -1) {

            articleCpt++;
            Page firstPage = this._articles.get(articleCpt).getLayouts().get(0).getPages().get(0);
            if (firstPage instanceof Spread) {
                int incr = ((Spread) firstPage).getPages().size();
                if (incr == 0) {
                    incr = 1;
                }
                pageCount += incr;
            } else {
                pageCount += 1;
            }

            // The first article whose last covered index reaches pageIndex is chosen. A negative
            // pageIndex therefore selects article 0.
            if (pageCount >= pageIndex) {
                articleIndex = articleCpt;
            }

        }

        return articleIndex;

    }

    /**
     * Converts the page index format AVEPDF (Page number) to format AVEMAG/AVEREFLOW (index article & spread)
     *
     * @param pageIndex page index in AVEPDF format
     * @return the rigth page index in AVEMAG format
     */
    public Point convertPageIndexAVEPDFToMag(int pageIndex) {

        // Same walk as getIndexArticleFromPageIndexAVEPDF, but it also computes the position
        // inside the matching article's spread. (-1, -1) is returned when pageIndex is beyond the
        // last page.
        Point res = new Point(-1, -1);

        int pageCount = -1;
        int articleCpt = 0;

        while (articleCpt < this._articles.size() && res.x == -1) {

            Page firstPage = this._articles.get(articleCpt).getLayouts().get(0).getPages().get(0);
            if (firstPage instanceof Spread) {

                int incr = ((Spread) firstPage).getPages().size();
                if (incr == 0) {
                    incr = 1;
                }


                pageCount += incr;


            } else {
                pageCount += 1;
            }

            if (pageCount >= pageIndex) {

                res.x = articleCpt;
                // Counts back from the spread's last subpage by how far pageCount overshoots
                // pageIndex. Example: articles with 2, 1 and 2 subpages and pageIndex 3 reach
                // pageCount 4 at article 2, so y = 2 - 1 - (4 - 3) = 0, the first subpage of that
                // spread. A plain page always yields y = 0.
                res.y = (firstPage instanceof Spread ? ((Spread) firstPage).getPages().size() : 1) - 1 - (pageCount - pageIndex);

            }

            // Incremented after the check so that res.x records the index of the article just
            // examined.
            articleCpt++;

        }

        return res;

    }

    /**
     * Stores the given list itself. The cached page count and two-dimension flag are not reset, so
     * callers that replace articles after those were first read still see the old cached values.
     */
    public void setArticles(List<Article> articles) {
        _articles = articles;
    }

    public void setAnchors(Map<String, Anchor> anchors) {
        _anchors = anchors;
    }

    public Map<String, Media> getMedias() {
        return _medias;
    }

    public void setMedias(Map<String, Media> medias) {
        _medias = medias;
    }

    public Map<String, TextStyle> getTextStyles() {
        return _textStyles;
    }

    public TextStyle getTextStyles(String name) {
        return _textStyles.get(name);
    }

    public void setTextStyles(Map<String, TextStyle> textStyles) {
        _textStyles = textStyles;
    }

    public Constants.PageDisplay getPageDisplay() {
        return _readerSettings.getPageDisplay();
    }

    public JSONModelBuilder getJSONModelBuilder() {
        return _jsonModelBuilder;
    }

    /**
     * Sets the pad display
     * 
     * @param pageDisplay pad display
     * @see Constants.PageDisplay
     */
    public void setPageDisplay(Constants.PageDisplay pageDisplay) {
        // setDocumentType overwrites this value, so a custom page display must be set after the
        // document type.
        _readerSettings.setPageDisplay(pageDisplay);
    }

    public boolean hasFadeTransitionEnable() {
        // True only for magazine documents; every other document type reports no fade transition.
        return (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    public boolean isCanZoom() {
        return _readerSettings.canZoom();
    }

    public void setCanZoom(boolean canZoom) {
        _readerSettings.setCanZoom(canZoom);
    }

    public void setPDFAnnotationEnabled(boolean pdfAnnotationEnabled) {
        _readerSettings.setPDFAnnotationEnabled(pdfAnnotationEnabled);
    }

    public boolean isPDFAnnotationEnabled() {
        return _readerSettings.isPDFAnnotationEnabled();
    }

    /**
     * Sets if this document displays a glass pan
     * 
     * @param displayGlassPan glass pan displayed
     */
    public void setDisplayGlassPan(boolean displayGlassPan) {
        _readerSettings.setDisplayGlasspan(displayGlassPan);
    }

    /**
     * Returns if this document displays a glass pan
     * 
     * @return glass pan displayed
     */
    public boolean displayGlassPan() {
        return _readerSettings.displayGlassPan();
    }


    /**
     * Gets the maximum zoom on view.
     * 
     * @return The maximum zoom on view.
     */
    public float getZoomMax() {
        return _readerSettings.getZoomMax();
    }

    /**
     * Sets the new maximum zoom on view.
     * 
     * @param zoomMax The maximum zoom on view to apply.
     */
    public void setZoomMax(float zoomMax) {
        _readerSettings.setZoomMax(zoomMax);
    }


    public boolean isRightToLeftMode() {
        return _rightToLeftMode;
    }

    public void setRightToLeftMode(boolean rightToLeftMode) {
        _rightToLeftMode = rightToLeftMode;
    }

    public void setSummaryArticle(Article summaryArticle) {
        _summaryArticle = summaryArticle;
    }

    public Article getSummaryArticle() {
        return _summaryArticle;
    }

    public void setSingleSnapMode(boolean singleSnapMode) {
        _readerSettings.setSnapActivated(singleSnapMode);
    }

    public boolean isSingleSnapMode() {
        return _readerSettings.isSnapActivated();
    }

    public void setSubLayoutScrollBarsEnable(boolean isSublayoutScrollBarsEnable) {
        _readerSettings.setSubLayoutScrollBarsEnable(isSublayoutScrollBarsEnable);
    }

    public boolean isSubLayoutScrollBarsEnable() {
        return _readerSettings.isSubLayoutScrollBarsEnable();
    }

    public void setSubLayoutScrollBarsAlwaysVisible(boolean isSublayoutScrollBarsAlwaysVisible) {
        _readerSettings.setSubLayoutScrollBarsAlwaysVisible(isSublayoutScrollBarsAlwaysVisible);
    }

    public boolean isSubLayoutScrollBarsAlwaysVisible() {
        return _readerSettings.isSubLayoutScrollBarsAlwaysVisible();
    }

    /**
     * Sets this document description.
     * 
     * @param documentDescription document description
     */
    public void setDocumentDescription(AVEDocumentDescription documentDescription) {
        _documentDescription = documentDescription;
    }

    /**
     * Returns this document description.
     * 
     * @return document description
     */
    public AVEDocumentDescription getDocumentDescription() {
        return _documentDescription;
    }

    public void setDocumentType(Constants.AVEDocumentType type) {
        _readerSettings.setDocumentType(type);
        // Also resets the page display to match the new type: magazines get SmartFill and every
        // other type gets the default display.
        _readerSettings.setPageDisplay(type == Constants.AVEDocumentType.AVEDocumentTypeMag ? Constants.PageDisplay.PageDisplaySmartFill
                : Constants.PageDisplay.PageDisplayDefault);
    }

    public Constants.AVEDocumentType getDocumentType() {
        return _readerSettings.getDocumentType();
    }

    public int getNbrTotalPages() {
        // Summed once over all articles and then cached; articles added later are not counted.
        if (_nbrPages == 0) {
            for (Article article : _articles) {
                _nbrPages += article.getNbrTotalPages();
            }
        }
        return _nbrPages;
    }

    public List<String> getPagesNames() {
        List<String> names = new ArrayList<String>();
        for (Article article : _articles) {
            names.addAll(article.getPagesNames());
        }
        return names;
    }

    /**
     * Returns index for article
     *
     * @param articleID
     * @return
     */
    public int getIndexForArticle(String articleID) {
        // Returns the position of the first article whose id equals articleID, or -1 when none
        // matches.
        int index = -1;
        int indexArticle = 0;
        for (Article article : _articles) {
            if (article.getID().equals(articleID)) {
                index = indexArticle;
                break;
            }
            indexArticle++;
        }

        return index;
    }

    /**
     * Returns page with page ID
     *
     * @param pageID
     * @return
     */
    public Page getPageWithPageId(Context context, String pageID) {
        // Does not stop at the first hit: every article is asked, and the last non-null page found
        // wins. The result is null when no article knows the id.
        Page res = null;
        for (Article article : _articles) {
            Page p = article.getPage(context, pageID);
            if (p != null) {
                res = p;
            }
        }
        return res;
    }

    public int getIndexForSummaryArticle() {
        // Keeps the index of the last article flagged as summary. With no summary article the
        // result is 0, which cannot be told apart from a summary at index 0.
        int index = 0;
        int indexArticle = 0;
        for (Article article : _articles) {
            if (article.isSummary()) {
                index = indexArticle;
            }
            indexArticle++;
        }

        return index;
    }

    public Anchor getAnchor(String name) {
        // Returns null when no anchor has that name.
        return _anchors.get(name);
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Sets the document menu bar.
     * 
     * @param menuBar menu bar
     * @see MenuBarDescription
     */
    public void setMenuBar(MenuBarDescription menuBar) {
        _menuBar = menuBar;
    }

    /**
     * Gets this document menu bar.
     * 
     * @return menu bar
     * @see MenuBarDescription
     */
    public MenuBarDescription getMenuBar() {
        return _menuBar;
    }

    public Hashtable<String, LayoutDescription> getLayoutDesc() {
        return _layoutDescriptions;
    }

    public LayoutDescription getLayoutDesc(String id) {
        return _layoutDescriptions.get(id);
    }

    public void addLayoutDesc(LayoutDescription layoutDesc) {
        // Keyed by the description's own id, so adding a second description with the same id
        // replaces the first.
        _layoutDescriptions.put(layoutDesc.getId(), layoutDesc);
    }

    public Layout createDefaultLayout() {
        // Registers a "defaultLayout" description with undefined orientation the first time it is
        // needed. Later calls reuse that description but return a new Layout each time.
        LayoutDescription defaultLayoutDesc = _layoutDescriptions.get("defaultLayout");
        if (defaultLayoutDesc == null) {
            defaultLayoutDesc = new LayoutDescription("defaultLayout");
            defaultLayoutDesc.setOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
            _layoutDescriptions.put(defaultLayoutDesc.getId(), defaultLayoutDesc);
        }

        return new Layout(defaultLayoutDesc);
    }

    public LayoutDescription getLayout(LayoutDescription layoutDesc) {
        // Looks up the stored description with the same id as the argument, which may be a
        // different instance.
        LayoutDescription result = _layoutDescriptions.get(layoutDesc.getId());

        // Fall back to the first available layout
        if (result == null) {
            // Fallback to whichever key the Hashtable enumerates first. If the table is empty,
            // nextElement throws NoSuchElementException, so this path requires at least one
            // registered description.
            Enumeration<String> e = _layoutDescriptions.keys();
            result = _layoutDescriptions.get(e.nextElement());
        }
        return result;
    }

    /**
     * Gets the optimal LayoutDescription for the current orientation, vertical or horizontal, or the generic
     * LAYOUT_ORIENTATION_UNDEFINED one.
     *
     * @param context android Context
     * @return an Optimal LayoutDescription if found, null otherwise
     */
    public LayoutDescription getBestLayout(Context context) {
        LayoutDescription layoutDesc = null;
        // Any orientation other than portrait, including square or undefined, is treated as
        // horizontal.
        int currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }

        // Search order: a description matching the device orientation, then one with undefined
        // orientation, then any description at all. The result is null only when no description is
        // registered.
        layoutDesc = findRefLayoutByOrientation(currentOrientation);
        if (null == layoutDesc) {
            layoutDesc = findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }
        if (layoutDesc == null && !_layoutDescriptions.isEmpty()) {
            Enumeration<String> e = _layoutDescriptions.keys();
            layoutDesc = _layoutDescriptions.get(e.nextElement());
        }

        return layoutDesc;
    }

    /**
     * Finds the default specific portrait/landscape/undefined layout.
     *
     * @param layoutOrientation the orientation to match.
     * @return a LayoutDescription, null if not found.
     */
    private LayoutDescription findRefLayoutByOrientation(int layoutOrientation) {
        // Scans every entry without breaking, so when several descriptions share the orientation,
        // the last one in the Hashtable's unspecified order is returned.
        LayoutDescription layoutDesc = null;
        Enumeration<String> e = _layoutDescriptions.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == layoutOrientation) {
                layoutDesc = _layoutDescriptions.get(key);
            }
        }
        return layoutDesc;
    }

    public boolean isAvailableHLayout() {

        boolean isAvailable = false;
        Enumeration<String> e = _layoutDescriptions.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            // A layout with undefined orientation counts as usable horizontally;
            // isAvailableVLayout applies the same rule for vertical.
            if (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL
                    || _layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED) {
                isAvailable = true;
            }
        }
        return isAvailable;

    }

    public boolean isAvailableVLayout() {

        boolean isAvailable = false;
        Enumeration<String> e = _layoutDescriptions.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL
                    || _layoutDescriptions.get(key).getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED) {
                isAvailable = true;
            }
        }

        return isAvailable;

    }

    /**
     * Returns LayoutElementDescription having the specified ID or null if no such LayoutElementDescription has been
     * found.
     *
     * @param layoutElementID layoutElementDescription ID
     * @return layoutElementDescription
     */
    public LayoutElementDescription findLayoutElementDescriptionByID(String layoutElementID) {
        // Full scan of every article, layout, page and element without breaking, so if the id
        // appears in several layouts the last one visited is returned. A null id returns null
        // without scanning.
        LayoutElementDescription result = null;
        if (layoutElementID != null) {

            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription layoutElemDesc : page.getLayoutElements()) {
                            if (layoutElemDesc.getID() != null && layoutElemDesc.getID().equals(layoutElementID)) {
                                result = layoutElemDesc;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Return a list of LayoutElementDescriptions having the same ID in different layout, empty if no such
     * LayoutElementDescription has been found.
     *
     * @param layoutElementID layoutElementDescription ID
     * @return a list of layoutElementDescriptions
     */
    public List<LayoutElementDescription> findLayoutElementDescriptionByIDInAllLayouts(String layoutElementID) {
        // Same traversal as findLayoutElementDescriptionByID, but it collects every match in scan
        // order. A null id yields an empty list.
        List<LayoutElementDescription> result = new ArrayList<LayoutElementDescription>();
        if (layoutElementID != null) {

            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    for (Page page : layout.getPages()) {
                        for (LayoutElementDescription layoutElemDesc : page.getLayoutElements()) {
                            // Calling equals on the argument rather than on the element tolerates
                            // elements whose id is null.
                            if (layoutElementID.equals(layoutElemDesc.getID())) {
                                result.add(layoutElemDesc);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Check if the document has two pages in one Layout
     *
     * @return true if this document has 2 pages in one layout.
     */
    public boolean hasTwoDimension() {
        // Computed once: true as soon as any layout of any article holds more than one page.
        if (_hasTwoDimensions == null) {
            _hasTwoDimensions = false;
            for (Article article : _articles) {
                for (Layout layout : article.getLayouts()) {
                    if (layout.getPages().size() > 1) {
                        _hasTwoDimensions = true;
                        // This break leaves only the layout loop; the article loop continues, but
                        // the flag can no longer go back to false.
                        break;
                    }
                }
            }
        }
        return _hasTwoDimensions;
    }

    public void setSwipeEnabled(boolean b) {
        this._swipeEnabled = b;
    }

    public boolean isSwipeEnabled() {
        return this._swipeEnabled;
    }

    public void setPagingMode(int value) {
        _readerSettings.setPagingMode(value);
    }

    public int getPagingMode() {
        return _readerSettings.getPagingMode();
    }

    /**
     * Sets if the last page read is saved.
     */
    public void setSaveLastPageRead(boolean saveLastPageRead) {
        this._saveLastPageRead = saveLastPageRead;
    }

    /**
     * @return if the last page read is saved.
     */
    public boolean isLastPageReadSaved() {
        // Unboxes the Boolean field, which the public constructor sets to true.
        return this._saveLastPageRead;
    }

    public void setSaveArticleSession(boolean saveArticleSession) {
        this._saveArticleSession = saveArticleSession;
    }

    /**
     * @return if the article session is saved.
     */
    public boolean isArticleSessionSaved() {
        return this._saveArticleSession;
    }

    /**
     * Returns the page settings.
     *
     * @return
     */
    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }

    public void setPageSettings(ReaderSettings pageSettings) {
        // Replaces the object that all forwarding getters and setters use, including zoom,
        // transition, paging and document type.
        _readerSettings = pageSettings;
    }

    public void setStatsSettings(List<StatSettings> statsSettings) {
        _statsSettings = statsSettings;
    }

    public List<StatSettings> getStatsSettings() {
        return _statsSettings;
    }

    public String getPathForFileSource(FileSource fileSource) {
        String absolutePath = null;
        // Resolves a file source to a path or URL according to its type. A null source, or one
        // with an empty relative path, yields null and logs a warning. Example: documentPath
        // "/data/doc" and a File source "img/a.png" give "/data/doc/img/a.png".
        if (fileSource == null || TextUtils.isEmpty(fileSource.getRelativePath())) {
            Log.w(LOG_TAG, "getPathForFileSource : fileSource is null or contains null or empty relative path .");
        } else if (fileSource.getType() == Constants.FileSourceType.File) {
            absolutePath = _documentPath + File.separator + fileSource.getRelativePath();
        } else if (fileSource.getType() == Constants.FileSourceType.MediaList) {
            Media media = getMedias().get(fileSource.getRelativePath());
            if (media != null) {
                absolutePath = media.getFileForDefaultLocale();
                if (!absolutePath.startsWith("http://") && !absolutePath.startsWith("https://")) {
                    absolutePath = _documentPath + File.separator + absolutePath;
                }
            }
        } else if (fileSource.getType() == Constants.FileSourceType.URL
                && (fileSource.getRelativePath().startsWith("http://")
                        || fileSource.getRelativePath().startsWith("https://"))) {
            // A URL source is returned unchanged only with an http or https scheme; any other URL
            // value falls through to the else branch and is prefixed like a local file.
            absolutePath = fileSource.getRelativePath();
        } else {
            absolutePath = _documentPath + File.separator + fileSource.getRelativePath();
        }
        return absolutePath;
    }

    public void add(Article currentArticle) {
        _articles.add(currentArticle);
    }

    public synchronized String createUniqueId() {
        // Both synchronized and backed by an atomic counter, so concurrent callers never receive
        // the same id.
        return Integer.toString(_idGenerator.incrementAndGet());
    }

    public Article getArticle(int articleIndex) {
        final Article art;
        // Bounds-checked access: any index outside 0 to size minus 1 returns null instead of
        // throwing.
        if (articleIndex < 0) {
            art = null;
        } else {
            int nbArticles = _articles.size();
            if (articleIndex >= nbArticles) {
                art = null;
            } else {
                art = _articles.get(articleIndex);
            }
        }
        return art;
    }

    public Page getPage(Context context, int articleIndex, int pageIndex) {
        Article art = getArticle(articleIndex);
        Page res = null;
        if (art != null) {
            // Delegates to the article; the result is null when articleIndex is out of range.
            res = art.getPage(context, pageIndex);
        }
        return res;
    }

    /**
     * Returns the scenes available in this document.
     *
     * @return
     * @see Spread
     */
    public Map<String, Spread> getScenes() {
        return _scenes;
    }

    public Map<String, Constants.Rect> getSceneRect() {
        return _sceneRects;
    }

    public Map<String, String> getSceneType() {
        return _sceneType;
    }

    /**
     * Sets the scenes available in this document.
     *
     * @param scenes scenes
     * @see Spread
     */
    public void setScenes(Map<String, Spread> scenes) {
        // Merges into the existing map: keys already present are overwritten and all others are
        // kept. HashMap.putAll throws NullPointerException for a null argument, so a map must be
        // passed.
        _scenes.putAll(scenes);
    }

    /**
     * Adds the scene rects.
     *
     * @param sceneRects
     */
    public void setSceneRect(Map<String, Constants.Rect> sceneRects) {
        _sceneRects.putAll(sceneRects);
    }

    /**
     * Sets the scene type (layout or scene type).
     *
     * @param sceneTypes
     */
    public void setSceneType(Map<String, String> sceneTypes) {
        _sceneType.putAll(sceneTypes);
    }

    public void addPart(String resource, Page page) {
        // Null or empty resource names are ignored. Pages for the same resource accumulate in call
        // order, and adding the same page twice stores it twice.
        if (!TextUtils.isEmpty(resource)) {
            List<Page> pages = _parts.get(resource);
            if (pages == null) {
                pages = new ArrayList<Page>();
                _parts.put(resource, pages);
            }
            pages.add(page);
        }
    }

    public List<Page> getPart(String resource) {
        // Returns null for a resource that never received a page, not an empty list.
        return _parts.get(resource);
    }

    /**
     * Get the ReflowSettings.
     *
     * @return
     */
    public ReflowSettings getReflowSettings() {
        return _reflowSettings;
    }

    /**
     * Set the ReflowSettings.
     *
     * @param reflowSettings
     */
    public void setReflowSettings(ReflowSettings reflowSettings) {
        this._reflowSettings = reflowSettings;
    }

    /**
     * Get the toc Path.
     *
     * @return
     */
    public String getTocPath() {
        return _tocPath;
    }

    /**
     * Set the toc Path.
     *
     * @param tocContent
     */
    public void setTocPath(String tocContent) {
        _tocPath = tocContent;
    }

    public void setTocContent(TocContent toc) {
        // Recreates the map if setTocInformations installed null. The content is stored under the
        // PDF reader type key, replacing any earlier entry there.
        if (_tocInformations == null) {
            _tocInformations = new HashMap<String, TocInformation>();
        }

        _tocInformations.put(Constants.ReaderType.ReaderTypePdf.getReaderType(),
                new TocInformation(Constants.ReaderType.ReaderTypePdf.getReaderType(), toc));
    }

    public TocContent getTocContent() {
        TocContent tocContent = null;

        if (_tocInformations != null) {
            // Reads only the entry stored by setTocContent; TOC information for other reader types
            // is reached through getTocInformations.
            TocInformation tocInformation = _tocInformations.get(Constants.ReaderType.ReaderTypePdf.getReaderType());
            if (tocInformation != null) {
                tocContent = tocInformation.getTocContent();
            }
        }

        return tocContent;
    }

    public Map<String, TocInformation> getTocInformations() {
        return _tocInformations;
    }

    /**
     * Get the Toc informations for this reader.
     */
    public TocInformation getTocInformations(String readerId) {
        return _tocInformations.get(readerId);
    }

    /**
     * Set the toc informations
     *
     * @param tocInformations
     */
    public void setTocInformations(Map<String, TocInformation> tocInformations) {
        _tocInformations = tocInformations;
    }

    /**
     * Get the search database path
     */
    public String getSearchDBPath() {
        // A configured name is taken relative to the document folder, and without one the default
        // name is search.db. Example: path "/data/doc" with name "idx.db" gives
        // "/data/doc/idx.db".
        String path = _searchDBPath != null ? getDocumentPath() + "/" + _searchDBPath : getDocumentPath()
                + "/search.db";
        return path;
    }

    public void setSearchDBPath(String searchDBPath) {
        _searchDBPath = searchDBPath;
    }

    /**
     * Get the local search database path
     * 
     * @return the file path
     */
    public String getLocalSearchDBPath() {
        // Fixed hidden file name in the document folder, separate from the path given by
        // getSearchDBPath.
        return getDocumentPath() + "/.search.db";
    }

    public boolean enableSearchFromGUI() {
        return _enableSearchFromGUI;
    }

    public void setEnableSearch(boolean enableSearch) {
        this._enableSearchFromGUI = enableSearch;
    }

    public String getReflowNextGenPath() {
        return getDocumentPath() + "/webReflow";
    }

    /**
     * Returns true if a search is possible
     */
    public boolean canSearch() {
        // Searching is possible with an index database on disk or when content is flagged as
        // centralized through willBeCentralizedInDB.
        return hasSearchIndexDB() || _searchContentInDB;
    }

    /**
     * Returns true if a reader can do search (Database)
     * <ul>
     * <li>Check if exists Zave database (standard or local content db)</li>
     * </ul>
     */
    public boolean hasSearchIndexDB() {

        // Both files are checked only once. A database created or deleted afterwards is seen only
        // after resetSearchIndexDBCache.
        if (_hasSearchIndexDBCache == null) {
            _hasSearchIndexDBCache = this.hasZaveSearchIndexDB() || this.hasLocalSearchIndexDB();
        }

        return _hasSearchIndexDBCache;
    }

    /**
     * Check if there is Centralized Content DB
     * 
     * @param centralized
     */
    public void willBeCentralizedInDB(boolean centralized) {
        _searchContentInDB = centralized;
    }

    /**
     * Reset the cache status
     */
    public void resetSearchIndexDBCache() {
        // Clearing the cache forces the next hasSearchIndexDB call to check the files on disk
        // again.
        _hasSearchIndexDBCache = null;
    }

    /**
     * Return true if the Zave Search Database exists
     */
    public boolean hasZaveSearchIndexDB() {
        final String path = getSearchDBPath();
        File searchDBFile = new File(path);
        return searchDBFile.exists();
    }

    /**
     * Return true if the Local Search Database exists
     */
    public boolean hasLocalSearchIndexDB() {
        File searchDBFile = new File(getLocalSearchDBPath());
        return searchDBFile.exists();
    }

    public Map<String, List<Page>> getParts() {
        return _parts;
    }

    public AVEDocumentStatus getDocumentStatus() {
        return _documentStatus;
    }

    public void setDocumentStatus(AVEDocumentStatus aVEDocumentStatus) {
        this._documentStatus = aVEDocumentStatus;
    }

    public AVEGallery getGallery() {
        return _gallery;
    }

    public void setGallery(AVEGallery gallery) {
        this._gallery = gallery;
    }

    public Map<String, Point> getLayoutElementByPage() {
        return _layoutElementByPage;
    }

    public void setLayoutElementByPage(Map<String, Point> layoutElementPage) {
        this._layoutElementByPage = layoutElementPage;
    }

    /**
     * Set the page caption summary for the entire document
     *
     * @param pageCaptionSummary
     */
    public void setPageCaptionSummary(Constants.PageCaptionSummary pageCaptionSummary) {
        _readerSettings.setPageCaptionSummary(pageCaptionSummary);
    }

    /**
     * Returns a bit mask describing the kinds of special objects contained in the Parcelable's marshaled
     * representation.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly the two values the Parcel constructor reads, in the same order; nothing
        // else survives the round trip.
        dest.writeString(_documentPath);
        dest.writeList(_articles);
    }

    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setTitleId(String titleId) {
        this._titleId = titleId;
    }

    public String getTitleId() {
        return _titleId;
    }

    public SectionList getSectionList() {
        return _sectionList;
    }

    public void setSectionList(SectionList sectionList) {
        this._sectionList = sectionList;
    }

    public SideToolbarDescription getSideToolbarDescription() {
        return _sideToolbar;
    }

    public void setSideToolbarDescription(SideToolbarDescription sideToolbarDescription) {
        _sideToolbar = sideToolbarDescription;
    }

    public BookmarkDescription getBookmarkDescription() {
        return _bookmarkDescription;
    }

    public void setBookmarkDescription(BookmarkDescription bookmarkDescription) {
        _bookmarkDescription = bookmarkDescription;
    }

    public void setDocTitle(String title) {
        _docTitle = title;
    }

    public String getDocTitle() {
        return _docTitle;
    }

    public ReaderLocation mapToInternalLocation(ReaderLocation loc) {
        ReaderLocation location;
        // A null location is passed straight back.
        if (loc == null) {
            return loc;
        } else if (_sectionList != null) {
            // When a section list exists, it translates every location type itself and takes
            // precedence over the branches below.
            return _sectionList.mapGoToLocation(loc);
        } else if (loc.getLocationType() == 0) {
            // Copy the page location into an internal page location
            location = ReaderLocation.createReaderLocationFromInteger(-1);
            // Only type 0 locations are copied into a new location built by
            // createReaderLocationFromInteger(-1), keeping their location value and reader id.
            // Every other type is returned unchanged.
            location.setLocation(loc.getLocation());
            location.setReaderId(loc.getReaderId());
            return location;
        } else {
            return loc;
        }
    }

    // If all page's preview paths are not null for each page, then all previews are available
    private boolean hasAllPreviews_testPage(Page page) {

        // When the page has background elements, only those of the PDF background kind are
        // checked, and each needs a non-empty image path. Backgrounds of other kinds are skipped,
        // so a page whose backgrounds are all of another kind passes without its own preview being
        // checked.
        List<LayoutElementDescription> backgroundLEs = page.getBackgroundElements();
        int nBackgroundLE = backgroundLEs.size();

        if (nBackgroundLE > 0) {
            for (int iBackgroundLE = 0; iBackgroundLE < nBackgroundLE; ++iBackgroundLE) {
                LayoutElementDescription leDesc = backgroundLEs.get(iBackgroundLE);

                if (leDesc instanceof LEBackgroundPDFDescription) {

                    LEBackgroundPDFDescription backgroundDesc = (LEBackgroundPDFDescription) leDesc;
                    if (TextUtils.isEmpty(backgroundDesc.getBackgroundImagePath())) {
                        return false;
                    }

                }
            }
        } else {
            // Pages without background elements instead need a non-empty preview file path.
            if (TextUtils.isEmpty(page.getPreviewFilePath())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Check if this reader has all previews
     */
    public boolean hasAllPreviews(Context ctx) {

        // Iterate through articles
        LayoutDescription bestLayout = getBestLayout(ctx);
        // Checks each page of each article in the layout chosen for the current orientation,
        // returning false at the first page missing a preview. A document with no articles returns
        // true.
        int nArticles = _articles.size();
        for (int iArticle = 0; iArticle < nArticles; ++iArticle) {

            // Iterate through pages of current article & layout
            List<Page> pages = _articles.get(iArticle).getLayout(bestLayout).getPages();
            int nPages = pages.size();
            for (int iPage = 0; iPage < nPages; ++iPage) {
                Page page = pages.get(iPage);

                // Browse spreads
                if (page instanceof Spread) {

                    // If all page's preview paths are not null for each page, then all previews are available
                    List<Page> spreadPages = ((Spread) page).getPages();
                    // A spread with subpages is judged by each subpage, while an empty spread is
                    // judged as a page in its own right.
                    if (spreadPages.size() > 0) { // Spread with sub pages
                        int nSpreadPages = spreadPages.size();
                        // Iterate through pages of spread
                        for (int iSpreadPage = 0; iSpreadPage < nSpreadPages; ++iSpreadPage) {
                            Page spreadPage = spreadPages.get(iSpreadPage);
                            if (hasAllPreviews_testPage(spreadPage) == false) {
                                return false;
                            }
                        }
                    } else {
                        if (hasAllPreviews_testPage(page) == false) {
                            return false;
                        }
                    }
                } else {
                    if (hasAllPreviews_testPage(page) == false) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Get the page index position in PDF document regarding of the current page location
     * 
     * @param ctx Application context
     * @param location The current location
     * @return The page index in PDF
     */
    public int getPageIndexInAVEPDF(@NonNull final Context ctx, @NonNull final PagePositionLocation location) {
        int index = 0;

        // Flat PDF index: pages covered by every article before the location's section, plus the
        // page number inside that section. A spread covers its subpage count with a minimum of 1,
        // and a plain page covers 1. Example: earlier articles with 2 and 1 subpages and numPage 1
        // give 2 + 1 + 1 = 4.
        int locArticle = location.getNumSection();
        for (int indexArticle = 0; indexArticle < locArticle; indexArticle++) {

            Article art = _articles.get(indexArticle);

        	Page p = art.getFirstPage(ctx);
            if (p instanceof Spread) {

                int pageCount = ((Spread) p).getPages().size();
                if (pageCount == 0) {
                    pageCount = 1;
                }

                index += pageCount;

            } else {

                index += 1;
            }
        }

        index += location.getNumPage();

        return index;
    }

    /**
     * Get the page index position in Mag or Reflow document regarding of the current page location
     * 
     * @param location The current location
     * @return The page index
     */
    public int getPageIndexInAVEMAG(@NonNull final PagePositionLocation location) {
        int index = 0;
        // Uses each preceding article's full page count, not the first-page spread size used in
        // the PDF variant. Example: earlier articles of 3 and 5 pages with numPage 2 give 10.
        int locArticle = location.getNumSection();
        for (int iArticle = 0; iArticle < locArticle; ++iArticle) {
            Article art = _articles.get(iArticle);

            index += art.getNbrTotalPages();

        }
        index += location.getNumPage(); // (numSpread / numPage)

        return index;
    }

    /**
     * Compute the probable progress from the actual location regarding of the document type
     * 
     * @param ctx
     * @param location The current location
     * @return A float corresponding to the probable progress
     */
    public float getProbableProgressFromLocation(@NonNull final Context ctx, @NonNull final PagePositionLocation location) {
        // One-based page position divided by the total page count. Example: index 4 in a 10-page
        // document gives 0.5. With a total of 0 the float division yields Infinity rather than
        // throwing.
        if (getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            return (float) (getPageIndexInAVEPDF(ctx, location) + 1) / getNbrTotalPages();
        } else {
            return (float) (getPageIndexInAVEMAG(location) + 1) / getNbrTotalPages();
        }
    }

    @Nullable
    private Pair<Page, Spread> getPageForInternalPagePositionLocation(final Context ctx,
            final InternalPagePositionLocation loc) {
        // In debug builds, a location whose type is not the internal type -1 is rejected here to
        // catch callers that skipped mapToInternalLocation.
        if (ReaderEngineConstants.DEBUG_MODE && loc.getLocationType() != -1) {
            throw new RuntimeException("getPageForInternalPagePositionLocation got a non converted location");
        }
        final Pair p;
        if (loc != null) {
            // numSection selects the article, numSpread the page inside it, and numPage the
            // subpage. A spread with subpages gives (subpage, spread), an empty spread gives
            // (spread, spread), and a plain page gives (page, null). A missing article or page
            // gives null. numPage must be a valid subpage index, or List.get throws.
            final Article article = getArticle(loc.getNumSection());
            final Page target;
            if (article == null) {
                target = null;
            } else {
                target = article.getPage(ctx, loc.getNumSpread());
            }
            if (target != null) {
                if (target instanceof Spread) {
                    Spread spread = (Spread) target;
                    if (spread.getPages().size() > 0) {
                        Page page = spread.getPages().get(loc.getNumPage());
                        p = new Pair<Page, Spread>(page, spread);
                    } else {
                        p = new Pair<Page, Spread>(spread, spread);
                    }
                } else {
                    p = new Pair<Page, Spread>(target, null);
                }
            } else {
                p = null;
            }
        } else {
            p = null;
        }
        return p;
    }

    @Nullable
    private Pair<Page, Spread> getSubpageFromRelativeRectInSpread(Spread spread, Constants.Rect r) {
        // Splits the spread into left and right halves in relative coordinates. The subpage whose
        // half covers more of r is chosen, with ties going to the left page. Only subpages 0 and 1
        // are ever returned, so the spread needs at least two.
        Constants.Rect leftPageRelativeBounds = new Constants.Rect(0, 0, 0.5, 1);
        Constants.Rect rightPageRelativeBounds = new Constants.Rect(0.5, 0, 1, 1);

        double leftSurface = leftPageRelativeBounds.percentSurface(r);
        double rightSurface = rightPageRelativeBounds.percentSurface(r);

        Page page = spread.getPages().get(leftSurface >= rightSurface ? 0 : 1);

        return new Pair<Page, Spread>(page, spread);
    }

    @Nullable
    private Pair<Page, Spread> getPageOrSubpageForRelativeRect(Page target, Constants.Rect r) {
        final Pair p;
        // Picks the page for a relative rectangle. An empty spread stands for itself, a single
        // subpage is used directly, and a missing or empty rectangle falls back to the first
        // subpage. The second element is non-null only when the rectangle decided between two or
        // more subpages.
        if (target instanceof Spread) {
            Spread spread = (Spread) target;
            if (spread.getPages().isEmpty()) {
                p = new Pair<Page, Spread>(spread, null);
            } else if (spread.getPages().size() == 1) {
                p = new Pair(spread.getPages().get(0), null);
            } else if (r == null || r.isEmpty()) {
                p = new Pair(spread.getPages().get(0), null);
            } else {
                p = getSubpageFromRelativeRectInSpread(spread, r);
            }

        } else {
            p = new Pair<Page, Spread>(target, null);
        }
        return p;
    }

    @Nullable
    private Pair<Page, Spread> internalPageForLocation(final Context ctx,
            ReaderLocation location) {
        if (location != null) {
            // Dispatches on the location type code noted at each case. Only cases -1 and 0 go
            // through the article/spread/subpage indices; the others resolve through stored
            // rectangles.
            switch (location.getLocationType()) {
            case -1: // internal page position
                return getPageForInternalPagePositionLocation(ctx, (InternalPagePositionLocation) location);
            case 0: // page position
                // Convert to internal page location.
                return getPageForInternalPagePositionLocation(ctx, (InternalPagePositionLocation) mapToInternalLocation(location));
            case 1: // anchor
                AnchorLocation loc = (AnchorLocation) location;
                // The anchor must exist and point at a valid article index; unlike the other
                // branches, a missing anchor or article is not handled.
                Anchor anchor = _anchors.get(loc.getAnchorName());

                Page target = getArticle(anchor.getArticleIndex()).getPage(ctx, anchor.getPageIndexInArticle());

                return getPageOrSubpageForRelativeRect(target, anchor.getRelativeFrame());
            case 2: // scene
                SceneLocation loc2 = (SceneLocation) location;
                Spread target2 = _scenes.get(loc2.getSceneId());
                // A scene with no stored rectangle gets a null rect, which selects its first
                // subpage.
                return getPageOrSubpageForRelativeRect(target2, _sceneRects.get(loc2.getSceneId()));
            case 3: // layout element
                ElementLocation loc3 = (ElementLocation) location;
                // Uses the last matching element found by findLayoutElementDescriptionByID, so the
                // element must exist; then its parent page and frame pick the subpage.
                LayoutElementDescription leDesc = findLayoutElementDescriptionByID(loc3.getElementID());

                Page target3 = leDesc.getParentPage();
                return getPageOrSubpageForRelativeRect(target3, leDesc.getRelativeFrame());

            default:
                return null;
            }
        }
        return null;
    }

    @Nullable
    public PagePositionLocation getPagePositionLocation(final Context ctx,
            InternalPagePositionLocation internalLocation) {
        PagePositionLocation location = null;
        // Resolves the internal location to a page and returns that page's own position location,
        // or null when nothing resolves.
        Page page = getPageForLocation(ctx, internalLocation);
        if (page != null) {
            location = page.getLocation();
        }
        return location;
    }

    @Nullable
    public PagePositionLocation getInternalPagePositionLocation(final Context ctx,
            PagePositionLocation location) {
        // The context is not used; the location is only translated by mapToInternalLocation and
        // cast back to PagePositionLocation.
        final PagePositionLocation readerLocation = (PagePositionLocation) mapToInternalLocation(location);
        return readerLocation;
    }

    @Nullable
    public Page getPageForLocation(final Context ctx, ReaderLocation location) {
        Pair<Page, Spread> result = internalPageForLocation(ctx, location);
        return result != null ? result.first : null;
    }

    @Nullable
    public File getThumbnailForLocation(final Context ctx, ReaderLocation location) {
        Pair<Page, Spread> result = internalPageForLocation(ctx, location);
        if (result != null) {
            Page page = result.first;
            Spread spread = result.second;
            // A spread thumbnail path containing ";" holds one path per subpage, indexed by the
            // subpage's position in the spread. Example: "a.jpg;b.jpg" with the second subpage
            // gives b.jpg. Failing that, the page's own thumbnail is used, then its preview, and
            // otherwise null.
            if (spread != null && !TextUtils.isEmpty(spread.getThumbnailFilePath())
                    && spread.getThumbnailFilePath().contains(";")) {
                // Spread thumbnail
                int indexInSpread = spread.getPages().indexOf(page);
                String[] paths = spread.getThumbnailFilePath().split(";");
                return new File(paths[indexInSpread]);
            } else if (!TextUtils.isEmpty(page.getThumbnailFilePath())) {
                // Thumbnail for page.
                return new File(page.getThumbnailFilePath());
            } else if (!TextUtils.isEmpty(page.getPreviewFilePath())) {
                // Preview for page.
                return new File(page.getPreviewFilePath());
            }
        }
        return null;
    }

}
