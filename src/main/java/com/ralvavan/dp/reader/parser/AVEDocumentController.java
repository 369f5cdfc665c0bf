/*
 * Turns an AVE document path, either a PDF file or a document folder, into an AVEDocument model
 * and reports the outcome to a listener. For a folder it reads documentInfo once into a DOM and
 * collects the readers from it. It picks a start reader, has a factory parser build the document,
 * and then layers on the description, gallery, navigation JSON links and TOC, gui XML, search
 * database, default bars, comics translation setup, page transition and stats settings.
 * parseDocument runs this on the caller's thread; parseDocumentAsync runs it on a new thread and
 * posts the result through a handler. When a comics translation renderer has to initialize first,
 * the two AtomicBoolean flags hold back the success callback until both the build and the renderer
 * are done.
 */
package com.ralvavan.dp.reader.parser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.engine.ReaderEngineSettings;
import com.ralvavan.dp.reader.layoutelements.translation.render.HtmlTranslationRenderImpl;
import com.ralvavan.dp.reader.layoutelements.translation.render.RenderListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.AVEDocumentDescription;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.PageTransition;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;
import com.ralvavan.dp.reader.model.gui.MenuBarDescription;
import com.ralvavan.dp.reader.model.gui.SpreadBarDescription;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.model.json.JSONModelBuilder;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonLocation;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgen;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenContent;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenData;
import com.ralvavan.dp.reader.model.json.tocnextgen.JsonTocNextgenNavigation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.stats.ATXitiStatSettings;
import com.ralvavan.dp.reader.model.stats.FlurryStatSettings;
import com.ralvavan.dp.reader.model.stats.GoogleStatSettings;
import com.ralvavan.dp.reader.model.stats.StatSettings;
import com.ralvavan.dp.reader.model.stats.XitiStatSettings;
import com.ralvavan.dp.reader.parser.gallery.AVEGalleryParser;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AVEDocumentController {

    private static final String LOG_TAG = "AVEDocumentController";
    public static final int FLAG_IGNORE_GUIXML = 1;

    /**
     * Listener callbacks from worker threads are posted through this handler rather than called
     * directly, so they run on the handler's thread.
     */
    private final Handler _handler = SafeHandler.getInstance().createHandler();

    /**
     * Either a .pdf file or a document folder; paths are built by appending "/" or File.separator
     * to it.
     */
    private String _documentPath;
    /**
     * Stays null until a folder build creates it; a PDF-file build never assigns it.
     */
    private AVEDocument _document;
    private Context _context;
    private Constants.AVEDocumentType _currentDocumentType;
    private AVEDocumentController.OnAVEDocumentParsedListener _onAVEDocumentParsedListener;
    /**
     * Filled by parseDocumentInfo during a folder build and read by getReaders, so it is null
     * before any build.
     */
    private List<Reader> _readers;
    /**
     * Only set through setGuiXmlPath with a non-empty value; when set, the build treats it as an
     * asset path instead of a file inside the folder.
     */
    private String _guiXmlPath;
    /**
     * Starts true so that documents without comics settings notify at once; the comics setup sets
     * it false until the translation renderer is ready or is found not to be needed.
     */
    private AtomicBoolean _isTranslationSystemInitialized = new AtomicBoolean(true);
    /**
     * Set only by parseDocumentAsync after a build returns; comicsRendererReady reads it to decide
     * whether it may deliver the result itself.
     */
    private AtomicBoolean _documentBuilt = new AtomicBoolean(false);
    /**
     * May be null; the folder build creates it on demand and writes the start reader id into its
     * parserOptions, so a caller's Options object is changed by a build.
     */
    private Options _options;

    public static class Options {
        /**
         * When true, the folder build skips gui XML parsing even if a gui file or a custom gui
         * path exists.
         */
        public boolean ignoreGuiXML = false;

        /**
         * null means default options.
         */
        public AVEDocumentParser.Options parserOptions = null;
    }

    /**
     * Dispatches on the path: an existing path ending in ".pdf" goes to the PDF branch (checked
     * first, so even a directory with that suffix goes there). An existing directory is read as an
     * AVE folder, an existing non-PDF file throws "unknown file format", and a missing path throws
     * "file doesn't exist". For example "/data/book.pdf" that exists takes the PDF branch, while
     * "/data/book.PDF" is not matched because endsWith is case-sensitive.
     */
    @SuppressWarnings("ConstantConditions")
    private void buildDocumentFromFile() throws Exception {
        File f = new File(_documentPath);
        if (f.exists() && _documentPath.endsWith(".pdf")) {
            buildDocumentFromPdfFile();
        } else if (f.exists() && f.isDirectory()) {
            buildDocumentFromAveFolder();
        } else {
            if (f.exists()) {
                throw new Exception(" document builder exception => unknown file format ! ");
            } else if (!f.exists()) {
                throw new Exception(" document builder exception => file doesn't exist ! ");
            }
        }
    }

    /**
     * Strategy that turns one stats element of documentInfo into a StatSettings object;
     * implementations are looked up by the element's type attribute.
     */
    protected interface ProcessSettings {
        StatSettings process(Element element);
    }

    /**
     * Keyed by the stats element's "type" attribute value; getStatSettings skips types that have
     * no entry here. The map is static and shared by every controller.
     */
    protected static HashMap<String, ProcessSettings> sMapStatSettings = new HashMap<>();

    static {
        // Handler for type "2": each of the four attributes falls back to an empty string when
        // absent. Note the constructor receives subdomain before siteId, an order different from
        // the order the attributes are read in.
        sMapStatSettings.put("2", new ProcessSettings() {
            @Override
            public StatSettings process(Element element) {
                String siteId = "";
                String subdomain = "";
                String subSiteId = "";
                String pagePattern = "";

                if (element.hasAttribute("siteId")) {
                    siteId = element.getAttribute("siteId");
                }
                if (element.hasAttribute("subDomain")) {
                    subdomain = element.getAttribute("subDomain");
                }
                if (element.hasAttribute("subsiteId")) {
                    subSiteId = element.getAttribute("subsiteId");
                }
                if (element.hasAttribute("pagePattern")) {
                    pagePattern = element.getAttribute("pagePattern");
                }
                XitiStatSettings settings = new ATXitiStatSettings(subdomain, siteId, subSiteId, pagePattern);
                parseCommon(settings, element);
                return settings;
            }
        });

        // Handler for type "4": issueId is set here and then set again by parseCommon to the same
        // value read from the same attribute.
        sMapStatSettings.put("4", new ProcessSettings() {
            @Override
            public StatSettings process(Element element) {
                String accountId = "";
                String pagePattern = "";
                String issueId = "";

                if (element.hasAttribute("accountId")) {
                    accountId = element.getAttribute("accountId");
                }
                if (element.hasAttribute("pagePattern")) {
                    pagePattern = element.getAttribute("pagePattern");
                }
                if (element.hasAttribute("issueId")) {
                    issueId = element.getAttribute("issueId");
                }

                GoogleStatSettings settings = new GoogleStatSettings(accountId, pagePattern);
                settings.setIssueId(issueId);

                parseCommon(settings, element);

                return settings;
            }
        });

        // Handler for type "5": reads only apiKey and pagePattern, each defaulting to an empty
        // string, plus the shared issueId.
        sMapStatSettings.put("5", new ProcessSettings() {
            @Override
            public StatSettings process(Element element) {
                String apiKey = "";
                String pagePattern = "";

                if (element.hasAttribute("apiKey")) {
                    apiKey = element.getAttribute("apiKey");
                }
                if (element.hasAttribute("pagePattern")) {
                    pagePattern = element.getAttribute("pagePattern");
                }

                FlurryStatSettings settings = new FlurryStatSettings(apiKey, pagePattern);
                parseCommon(settings, element);
                return settings;
            }
        });
    }

    /**
     * Applied by every handler: copies the issueId attribute onto the settings, or an empty string
     * when the element has no such attribute.
     */
    private static void parseCommon(StatSettings settings, Element element) {
        String issueId = "";
        if (element.hasAttribute("issueId")) {
            issueId = element.getAttribute("issueId");
        }
        settings.setIssueId(issueId);
    }

    /**
     * Builds an instance of {@link AVEDocumentController} with class
     * {@link AVEDocumentParser} to parse the AVE document.
     *
     * @param context
     * @param documentPath path of the AVE document folder or PDF file
     * @param options      parsing options, may be null
     */
    public AVEDocumentController(Context context, String documentPath, @Nullable Options options) {
        // Only stores the arguments; no file is read until parseDocument or parseDocumentAsync
        // runs.
        _context = context;
        _documentPath = documentPath;
        _options = options;
    }

    /**
     * Builds an instance of {@link AVEDocumentController} with class
     * {@link AVEDocumentParser} to parse the AVE document.
     *
     * @param context
     * @param documentPath path of the AVE document folder or PDF file
     */
    public AVEDocumentController(Context context, String documentPath) {
        this(context, documentPath, null);
    }

    /**
     * Builds AVEDocument synchronously.
     *
     * @return the built AVEDocument, or null if building failed.
     */
    public AVEDocument parseDocument() {
        // Any build exception is logged and turned into a null result. For a .pdf path nothing
        // assigns _document, so the returned value is whatever _document already held, null on a
        // first call. This path never sets _documentBuilt and does not itself call the listener.
        try {
            buildDocumentFromFile();
            return _document;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception : " + e.toString());
        }
        return null;
    }

    /**
     * Builds AVEDocument asynchronously. The result is delivered to the
     * OnAVEDocumentParsedListener.
     */
    public void parseDocumentAsync() {
        // Each call starts a new thread that runs the whole build; success or failure reaches the
        // listener only through the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    buildDocumentFromFile();
                    // Must be set before the flag check below: if the comics renderer becomes
                    // ready later, comicsRendererReady sees this flag and posts the success
                    // itself.
                    _documentBuilt.set(true);
                    // While a comics translation renderer is still initializing this is false, and
                    // the success post is left to comicsRendererReady.
                    if (_isTranslationSystemInitialized.get()) {
                        _handler.post(new Runnable() {

                            @Override
                            public void run() {
                                performAVEDocumentParsedListener(true, _document);
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception : " + e.toString());
                    e.printStackTrace();
                    // Failures are reported with success false and a null document, whatever state
                    // _document was left in.
                    _handler.post(new Runnable() {

                        @Override
                        public void run() {
                            performAVEDocumentParsedListener(false, null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Only the document type is recorded; no AVEDocument object is created for a standalone PDF
     * file.
     */
    private void buildDocumentFromPdfFile() throws Exception {
        _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
    }

    private void buildDocumentFromAveFolder() throws Exception {

        // The DOM is parsed once here and reused for the readers, the description and the stats,
        // so documentInfo is read only once per build.
        Document dom = createDomParserForPath(_documentPath);

        _readers = parseDocumentInfo(_documentPath, dom);

        // The first reader flagged as start reader wins; when none is flagged the first reader in
        // file order is used. With no readers at all nothing is built and the null check further
        // down throws.
        Reader firstReader = null;
        for (Reader currentReader:_readers) {
            if(currentReader.isStartReader()){
                firstReader = currentReader;
                break;
            }
        }
        if(firstReader == null && _readers.size()>0){
            firstReader = _readers.get(0);
        }

        if (firstReader != null) {
            String readerType = firstReader.getType();
            String fileName = firstReader.getDocumentFileName();
            String tocFilePath = firstReader.getToc();
            String galleryFilePath = firstReader.getGallery();

            // Reader type maps to document type: the PDF reader type gives Pdf, the reflow nextgen
            // type gives Reflow, and every other value, including unknown ones, gives Mag.
            if (readerType.contentEquals(Constants.ReaderType.ReaderTypePdf.getReaderType())) {
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypePdf;
            } else if (readerType.contentEquals(Constants.ReaderType.ReaderTypeReflowNextgen.getReaderType())) {
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeReflow;
            } else {
                _currentDocumentType = Constants.AVEDocumentType.AVEDocumentTypeMag;
            }

            // The document is only created when the start reader names a document file;
            // _currentDocumentType is always set by the branch above at this point.
            if (fileName != null && fileName.length() != 0 && _currentDocumentType != null) {
                if (_options == null) {
                    _options = new Options();
                }
                if (_options.parserOptions == null) {
                    _options.parserOptions = new AVEDocumentParser.Options();
                }
                // The parser receives the start reader's id through the shared parser options.
                _options.parserOptions._currentReaderId = firstReader.getId();

                // The factory chooses the parser from the document type; for Reflow the parser is
                // created but its parseDocument is not called.
                AVEDocumentParser parser = AVEDocumentParserFactory.getFactory().getDocumentParser(_context, _currentDocumentType, _documentPath + File.separator + fileName, _options.parserOptions);
                if (_currentDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypeReflow)) {

                    // A Reflow document starts as an empty AVEDocument holding only the path; its
                    // TOC is filled later from the navigation JSON.
                    _document = new AVEDocument(_documentPath);

                } else {

                    _document = parser.parseDocument();
                }
                // set document description
                _document.setDocumentDescription(getDocumentDescription(dom));
                _document.setDocumentType(_currentDocumentType);
                _document.setTocPath(tocFilePath);

                // Defaults to gallery.xml in the folder; the reader's gallery value is appended to
                // _documentPath with no separator added, so it only replaces the default when that
                // joined path exists.
                String galleryFullPath = _documentPath + "/gallery.xml";
                if (galleryFilePath != null && new File(_documentPath + galleryFilePath).exists()) {
                    galleryFullPath = _documentPath + galleryFilePath;
                }
                File galleryFile = new File(galleryFullPath);
                if (galleryFile.exists() && galleryFile.canRead()) {
                    AVEGalleryParser galleryParser = new AVEGalleryParser(_document, _documentPath, galleryFullPath);
                    _document.setGallery(galleryParser.parseDocument());
                }
            }

            // The navigation document named by the start reader's navigationDocument attribute,
            // when present on disk, supplies cross-reader links for all readers and the TOC
            // entries of the document.
            String tocNextgenPath = _documentPath + File.separator + firstReader.getLinksRelativeFilePath();
            if (new File(tocNextgenPath).exists()) {
                JsonTocNextgen jsonTocNextgen = JSONTocNextgenParser.parseFile(tocNextgenPath);
                fillReadersFromTocNextgen(_readers, jsonTocNextgen);
                fillTocContentsFromTocNextgen(_document, jsonTocNextgen);
            }
        }

        // Reached with a null document when there is no reader or the start reader has no file
        // name.
        if (_document == null) {
            throw new NullPointerException("AVEDocument is null.");
        }
        // A custom gui path is used as an asset path. Otherwise gui.xml in the folder is used,
        // except that a Mag document whose folder lacks gui.xml falls back to magazine.xml; for
        // example a Mag folder "/d/mag" with no gui.xml yields "/d/mag/magazine.xml".
        String guiPath;
        boolean assetFile = false;
        if (TextUtils.isEmpty(_guiXmlPath)) {
            String guifileName = "gui.xml";
            if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag &&
                    !new File(_documentPath + File.separator + guifileName).exists()) {
                guifileName = "magazine.xml";
            }
            guiPath = _documentPath + File.separator + guifileName;
        } else {
            guiPath = _guiXmlPath;
            assetFile = true;

        }
        boolean ignoreGuiXML = _options != null && _options.ignoreGuiXML;

        // Asset paths are not checked on disk; folder paths are parsed only when the file exists,
        // and ignoreGuiXML suppresses both.
        if (!ignoreGuiXML && (assetFile || new File(guiPath).exists())) {
            AVEGuiParser guiParser;

            if (assetFile) {
                guiParser = new AVEGuiParser(_context, _document, guiPath, true);
            } else {
                guiParser = new AVEGuiParser(_context, _document, guiPath, false);
            }

            guiParser.parseDocument();
        }

        // Readers are checked in list order and the first reader with any search database wins,
        // preferring its unicode61 name over its plain one. If reader A has only a plain name and
        // a later reader B has a unicode61 name, A's plain name is used.
        for (Reader reader : _readers) {
            if (StringUtils.isNotEmpty(reader.getSearchDatabaseUnicode61FileName())) {
                _document.setSearchDBPath(reader.getSearchDatabaseUnicode61FileName());
                break;
            } else if (StringUtils.isNotEmpty(reader.getSearchDatabaseFileName())) {
                _document.setSearchDBPath(reader.getSearchDatabaseFileName());
                break;
            }
        }

        // The toc file named by the start reader is parsed only when the navigation JSON produced
        // no TOC information.
        if (_document.getTocInformations() == null || _document.getTocInformations().isEmpty()) {
            if (new File(_documentPath + File.separator + _document.getTocPath()).exists()) {

                TocContentParser tocParser = new TocContentParser(_document, _documentPath + File.separator + _document.getTocPath());
                _document.setTocContent(tocParser.parseDocument());
            }
        }

        // Runs after gui parsing so that only layouts still lacking a browse bar receive a default
        // spread bar.
        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypePdf) {
            // Set default browsebar if no one has been set by gui or metadata.
            Enumeration<String> e = _document.getLayoutDesc().keys();

            while (e.hasMoreElements()) {
                String key = e.nextElement();
                if (_document.getLayoutDesc().get(key).getBrowseBar() == null) {
                    _document.getLayoutDesc().get(key).setBrowseBar(new SpreadBarDescription());
                }
            }
        } else if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            // Set default browsebar if no one has been set by gui or metadata.
            Point deviceSize = DeviceUtils.getDisplaySize(_context);

            Enumeration<String> e = _document.getLayoutDesc().keys();

            while (e.hasMoreElements()) {
                String key = e.nextElement();
                LayoutDescription layoutDesc = _document.getLayoutDesc().get(key);
                if (layoutDesc.getBrowseBar() == null) {
                    // The screen is normalized to landscape so widthScreen is the longer side; a
                    // 1080x1920 display becomes width 1920 and height 1080.
                    int widthScreen = deviceSize.x;
                    int heightScreen = deviceSize.y;
                    if ((float) widthScreen / heightScreen < 1) {
                        widthScreen = deviceSize.y;
                        heightScreen = deviceSize.x;
                    }
                    // Both article dimensions start as a quarter of the longer screen side,
                    // rounded up: 1920 gives 480 by 480.
                    int articleWidth = (int) Math.ceil(widthScreen / 4.f);
                    int articleHeight = (int) Math.ceil(widthScreen / 4.f);

                    // Shrinks one side to match the layout's aspect ratio. With a ratio1 of 0.75
                    // (portrait) articleWidth becomes (int)(480*0.75)=360 and the height stays
                    // 480; with a ratio1 of 2.0 and ratio2 of 0.5 articleHeight becomes 240.
                    if (layoutDesc.getSize().width > 0 && layoutDesc.getSize().height > 0) {
                        double ratio1 = layoutDesc.getSize().width / layoutDesc.getSize().height;
                        double ratio2 = layoutDesc.getSize().height / layoutDesc.getSize().width;
                        if (ratio1 > 1.0) {
                            articleHeight = (int) (articleWidth * ratio2);
                        } else {
                            articleWidth = (int) (articleHeight * ratio1);
                        }
                    }

                    // The default stack bar uses zero gaps, position and scroll deceleration, and
                    // only the article size computed above.
                    StackBarDescription stackBarDescription = new StackBarDescription();
                    stackBarDescription.setArticleGap(0);
                    stackBarDescription.setPageGap(0);
                    stackBarDescription.setPosition(0);
                    stackBarDescription.setScrollDeceleration(0);
                    stackBarDescription.setArticleWidth(articleWidth);
                    stackBarDescription.setArticleHeight(articleHeight);

                    layoutDesc.setBrowseBar(stackBarDescription);
                }
            }
        }

        // Set default menubar if no one has been set by gui.
        if (_document.getMenuBar() == null) {
            // Checked after gui parsing, so a menu bar defined there is kept and only a missing
            // one is replaced with the default built from the readers.
            _document.setMenuBar(MenuBarDescription.getDefaultMenubar(_context, _document, _readers));
        }

        // For Mag documents this runs after gui parsing and overrides any zoom limit or page
        // display it set, fixing zoom max at 1.
        if (_currentDocumentType == Constants.AVEDocumentType.AVEDocumentTypeMag) {
            _document.getReaderSettings().setZoomMax(1);
            _document.getReaderSettings().setPageDisplay(Constants.PageDisplay.PageDisplayDefault);
        }

        // A document counts as comics when the parser attached a JSONModelBuilder; setup also
        // requires the global COMICS_SETTINGS to be present.
        boolean isComics = _document.getJSONModelBuilder() != null;
        if (isComics && ReaderEngineSettings.COMICS_SETTINGS != null) {
            // Cleared so parseDocumentAsync does not report success until the translation side is
            // ready.
            _isTranslationSystemInitialized.set(false);
            // The theme-aware getColor overload is only used above M; M and earlier use the
            // single-argument form. The result is stored in a global setting.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                ReaderEngineSettings.MASK_COLOR = _context.getResources().getColor(R.color.guided_reading_white, _context.getTheme());
            } else {
                ReaderEngineSettings.MASK_COLOR = _context.getResources().getColor(R.color.guided_reading_white);
            }

            String locales = ReaderEngineSettings.COMICS_SETTINGS.LOCALES_FILE_PATH;
            String paneling = ReaderEngineSettings.COMICS_SETTINGS.PANELING_FILE_PATH;
            String translation = ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_FILE_PATH;
            String currentLanguageId = ReaderEngineSettings.COMICS_SETTINGS.TRANSLATION_LANGUAGE_ID;
            JSONModelBuilder jsonModelBuilder = _document.getJSONModelBuilder();
            // The builder is initialized with the language first; each locales, paneling and
            // translation file is loaded only when its path is non-null.
            jsonModelBuilder.initialize(currentLanguageId);

            if (locales != null) {
                jsonModelBuilder.initializeLocales(locales);
            }

            if (paneling != null) {
                jsonModelBuilder.initializePaneling(paneling);
            }

            if (translation != null) {
                jsonModelBuilder.initializeTranslation(translation);
            }

            // The two branches differ only in whether the renderer singleton already exists;
            // getInstance(_context) creates it. The current language must be present in the
            // locales model, since its entry is dereferenced.
            if (HtmlTranslationRenderImpl.isInstanced()) {
                // When the current language is the origin language, no translation render is
                // needed and the document is marked ready at once.
                if (jsonModelBuilder.getLocalesModelIssue().getLanguages().get(currentLanguageId).isOriginLanguage()) {
                    _isTranslationSystemInitialized.set(true);
                    // On the first asynchronous build _documentBuilt is still false here, so this
                    // direct call does not run and parseDocumentAsync posts the result after the
                    // build returns.
                    if (_documentBuilt.get()) {
                        performAVEDocumentParsedListener(true, _document);
                    }
                } else {
                    // For any other language the renderer is initialized with the paneling and
                    // translation files; only its ready callback matters here, and it hands over
                    // to comicsRendererReady.
                    HtmlTranslationRenderImpl.getInstance().initTranslationRender(new RenderListener() {
                        @Override
                        public void onRender(Bitmap bmp) {

                        }

                        @Override
                        public void isReady() {
                            comicsRendererReady();
                        }
                    }, paneling, translation, null, 1f);
                }
            } else {
                // Same origin-language check as above, but getInstance(_context) is called first
                // to create the renderer singleton.
                if (jsonModelBuilder.getLocalesModelIssue().getLanguages().get(currentLanguageId).isOriginLanguage()) {
                    HtmlTranslationRenderImpl.getInstance(_context);
                    _isTranslationSystemInitialized.set(true);
                    if (_documentBuilt.get()) {
                        performAVEDocumentParsedListener(true, _document);
                    }
                } else {
                    // Creates the renderer singleton and initializes it for translation; the ready
                    // callback leads to comicsRendererReady as above.
                    HtmlTranslationRenderImpl.getInstance(_context).initTranslationRender(new RenderListener() {
                        @Override
                        public void onRender(Bitmap bmp) {

                        }

                        @Override
                        public void isReady() {
                            comicsRendererReady();
                        }
                    }, paneling, translation, null, 1f);
                }
            }
        } else {
            Log.d(LOG_TAG, "Not using COMICS_SETTINGS.");
        }

        // The document's transition type is taken from the first page of the first layout of the
        // first article, so non-Reflow documents need at least one of each. Reflow is skipped
        // because its document was not produced by the parser.
        if (!_currentDocumentType.equals(Constants.AVEDocumentType.AVEDocumentTypeReflow)) {
            PageTransition.TransitionType transitionType = _document.getArticles().get(0).getLayouts().get(0).getPages().get(0).getTransition().getType();
            _document.setPageTransitionType(transitionType);
        }

        // Stats are read last from the same DOM; a failure inside yields a partial or empty list
        // instead of an exception.
        _document.setStatsSettings(getStatSettings(dom));
    }

    /**
     * Links entries across readers by shared tocId. For each reader that has its own TOC in the
     * navigation JSON, every other TOC gets a map from this reader's locations to the other TOC's
     * default locations. For example r1's entry "c3" with locations L1 and L2 and r2's entry "c3"
     * with default D give r1 links for r2 of L1 to [D] and L2 to [D]. The reader's own TOC instead
     * yields a map from each location to the tocIds found there. Readers whose id is not a TOC key
     * get nothing.
     */
    private void fillReadersFromTocNextgen(List<Reader> readers, JsonTocNextgen jsonTocNextgen) {
        Map<String, List<JsonTocNextgenContent>> flatContents = flattenContents(jsonTocNextgen);
        for (Reader reader : readers) {
            List<JsonTocNextgenContent> contentSourceList = flatContents.get(reader.getId());
            if (contentSourceList != null) {
                for (Map.Entry<String, List<JsonTocNextgenContent>> contents : flatContents.entrySet()) {
                    if (!contents.getKey().equals(reader.getId())) {
                        Map<ReaderLocation, List<ReaderLocation>> links = new HashMap<>();
                        List<JsonTocNextgenContent> contentTargetList = contents.getValue();
                        for (JsonTocNextgenContent contentTarget : contentTargetList) {
                            List<JsonTocNextgenContent> contentSources = getCorrespondingSourceContent(contentSourceList, contentTarget);
                            if (contentSources != null && !contentSources.isEmpty()) {
                                for (JsonTocNextgenContent contentSource : contentSources) {
                                    for (JsonLocation jsonLocation : contentSource.getLocations()) {
                                        ReaderLocation sourceLocation = ReaderLocation.createReaderLocationFromString(jsonLocation.getType());
                                        sourceLocation.setLocation(jsonLocation.getLocation());
                                        sourceLocation.setReaderId(reader.getId());

                                        // A matched target entry must carry a default location,
                                        // since its type and location are read without a check.
                                        ReaderLocation targetLocation = ReaderLocation.createReaderLocationFromString(contentTarget.getDefault_location().getType());
                                        targetLocation.setLocation(contentTarget.getDefault_location().getLocation());
                                        targetLocation.setReaderId(contents.getKey());
                                        // Locations that are equal as map keys share one list, so
                                        // several target entries reached from the same source
                                        // location accumulate there.
                                        List<ReaderLocation> linkTargets = links.get(sourceLocation);
                                        if (linkTargets == null) {
                                            linkTargets = new ArrayList<>();
                                            linkTargets.add(targetLocation);
                                            links.put(sourceLocation, linkTargets);

                                        } else {
                                            linkTargets.add(targetLocation);
                                        }
                                    }
                                }
                            }
                        }
                        // Called for every other TOC, even when no tocId matched and the map is
                        // empty.
                        reader.addLinks(contents.getKey(), links);
                    } else {
                        Map<ReaderLocation, List<String>> itemIds = new HashMap<>();
                        for (JsonTocNextgenContent content : contents.getValue()) {
                            for (JsonLocation jsonLocation : content.getLocations()) {
                                ReaderLocation location = ReaderLocation.createReaderLocationFromString(jsonLocation.getType());
                                location.setLocation(jsonLocation.getLocation());
                                location.setReaderId(contents.getKey());

                                List<String> ids = itemIds.get(location);
                                if (ids == null) {
                                    ids = new ArrayList<>();
                                    ids.add(content.getTocId());
                                    itemIds.put(location, ids);

                                } else {
                                    ids.add(content.getTocId());
                                }
                            }
                        }
                        // Replaces the reader's item ids with the map built from its own TOC,
                        // location to tocIds.
                        reader.setItemIds(itemIds);
                    }
                }
            }
        }
    }

    /**
     * Adds one TocInformation per TOC key of the navigation JSON, each wrapping a root TocContent
     * whose children are that TOC's top-level entries. An existing map on the document is reused,
     * and a key already present is overwritten.
     */
    private void fillTocContentsFromTocNextgen(AVEDocument document, JsonTocNextgen jsonTocNextgen) {
        Map<String, TocInformation> tocInformations = document.getTocInformations();
        if (tocInformations == null) {
            tocInformations = new HashMap<>();
            document.setTocInformations(tocInformations);

        }
        if (jsonTocNextgen.getNavigations() != null && jsonTocNextgen.getNavigations().getTocs() != null) {
            for (Map.Entry<String, JsonTocNextgenData> toc : jsonTocNextgen.getNavigations().getTocs().entrySet()) {
                TocContent tocContent = new TocContent(document.getDocumentPath());
                TocInformation tocInformation = new TocInformation(toc.getKey(), tocContent);

                // Each TOC's content list is iterated without a null check, so every TOC in the
                // navigation must have one.
                for (JsonTocNextgenContent content : toc.getValue().getContent()) {
                    tocContent.addChildToc(getTocContentFromJsonTocNextgenContent(document, content, toc.getKey()));
                }

                tocInformations.put(toc.getKey(), tocInformation);
            }
        }
    }

    /**
     * Recursively converts one JSON entry and its children, tagging every location with the TOC
     * key as reader id. A null entry yields a bare TocContent holding only the document path.
     */
    private TocContent getTocContentFromJsonTocNextgenContent(AVEDocument document, JsonTocNextgenContent jsonTocNextgenContent, String readerId) {
        TocContent tocContent = new TocContent(document.getDocumentPath());

        if (jsonTocNextgenContent != null) {
            tocContent.setTocId(jsonTocNextgenContent.getTocId());
            tocContent.setAuthor(jsonTocNextgenContent.getAuthor());
            tocContent.setPreview(jsonTocNextgenContent.getPreview());
            tocContent.setSubTitle(jsonTocNextgenContent.getSubTitle());
            tocContent.setTitle(jsonTocNextgenContent.getTitle());
            if (jsonTocNextgenContent.getDefault_location() != null) {
                ReaderLocation location = ReaderLocation.createReaderLocationFromString(jsonTocNextgenContent.getDefault_location().getType());
                location.setLocation(jsonTocNextgenContent.getDefault_location().getLocation());
                location.setReaderId(readerId);
                tocContent.setReaderLocation(location);
            }

            if (jsonTocNextgenContent.getLocations() != null && !jsonTocNextgenContent.getLocations().isEmpty()) {
                List<ReaderLocation> readerLocations = new ArrayList<>();
                for (JsonLocation jsonLocation : jsonTocNextgenContent.getLocations()) {
                    ReaderLocation location = ReaderLocation.createReaderLocationFromString(jsonLocation.getType());
                    location.setLocation(jsonLocation.getLocation());
                    location.setReaderId(readerId);
                    readerLocations.add(location);

                }
                tocContent.setLocations(readerLocations);
                // When no default location was given, the first listed location becomes the
                // default; entries with locations [P5, P9] and no default get P5.
                if (tocContent.getDefaultLocation() == null && !readerLocations.isEmpty()) {
                    tocContent.setReaderLocation(readerLocations.get(0));
                }
            }
        }

        if (jsonTocNextgenContent != null && jsonTocNextgenContent.getContent() != null && !jsonTocNextgenContent.getContent().isEmpty()) {
            for (JsonTocNextgenContent content : jsonTocNextgenContent.getContent()) {
                tocContent.addChildToc(getTocContentFromJsonTocNextgenContent(document, content, readerId));
            }
        }

        return tocContent;
    }

    /**
     * Returns the source entries whose non-empty tocId equals the target's; the result is never
     * null and is empty when the target has no tocId or there are no sources.
     */
    private List<JsonTocNextgenContent> getCorrespondingSourceContent(List<JsonTocNextgenContent> contentSourceList, JsonTocNextgenContent contentTarget) {
        List<JsonTocNextgenContent> result = new ArrayList<>();
        if (contentTarget != null && !TextUtils.isEmpty(contentTarget.getTocId()) && contentSourceList != null && !contentSourceList.isEmpty()) {
            for (JsonTocNextgenContent contentSource : contentSourceList) {
                if (!TextUtils.isEmpty(contentSource.getTocId())) {
                    if (contentTarget.getTocId().equals(contentSource.getTocId())) {
                        result.add(contentSource);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps each TOC key to all of its entries at every depth, in the order fillContent produces.
     * Exceptions are printed and rethrown only in debug mode; otherwise whatever was collected so
     * far is returned.
     */
    private Map<String, List<JsonTocNextgenContent>> flattenContents(JsonTocNextgen jsonTocNextgen) {
        Map<String, List<JsonTocNextgenContent>> flatContents = new HashMap<>();
        if (jsonTocNextgen != null) {
            try {
                JsonTocNextgenNavigation nav = jsonTocNextgen.getNavigations();
                if (nav != null) {
                    Map<String, JsonTocNextgenData> mapTocs = nav.getTocs();
                    if (mapTocs != null) {
                        for (Map.Entry<String, JsonTocNextgenData> toc : mapTocs.entrySet()) {
                            List<JsonTocNextgenContent> tocContentToFill = new ArrayList<>();
                            fillContent(toc.getValue().getContent(), tocContentToFill);
                            flatContents.put(toc.getKey(), tocContentToFill);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (ReaderEngineConstants.DEBUG_MODE) {
                    throw ex;
                }
            }
        }
        return flatContents;
    }

    /**
     * Appends a whole list first, then recurses into each item's children. Top level [A, B] where
     * A has child A1 (itself with child A1x) and B has child B1 gives A, B, A1, A1x, B1. The list
     * passed in must not be null.
     */
    private void fillContent(List<JsonTocNextgenContent> contentList, List<JsonTocNextgenContent> tocContentToFill) {
        tocContentToFill.addAll(contentList);
        for (JsonTocNextgenContent content : contentList) {
            if (content.getContent() != null && !content.getContent().isEmpty()) {
                fillContent(content.getContent(), tocContentToFill);
            }
        }
    }

    /**
     * Called from the renderer's ready callback. If the build has already finished it posts the
     * success here; otherwise parseDocumentAsync, seeing the flag now true, posts it after the
     * build returns.
     */
    private void comicsRendererReady() {
        _isTranslationSystemInitialized.set(true);
        if (_documentBuilt.get()) {
            _handler.post(new Runnable() {

                @Override
                public void run() {
                    performAVEDocumentParsedListener(true, _document);
                }
            });
        }
    }

    /**
     * documentInfo.proj is preferred and documentInfo.xml is used only when the .proj file is
     * absent. The stream comes from InputStreamFactory and is closed whether or not parsing
     * succeeds.
     */
    public static Document createDomParserForPath(String documentPath) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;

        builder = factory.newDocumentBuilder();
        String documentInfo = documentPath + "/documentInfo.proj";
        if (!new File(documentInfo).exists()) {
            documentInfo = documentPath + "/documentInfo.xml";
        }

        InputStream inputStream = null;
        Document dom;
        try {
            inputStream = InputStreamFactory.getInstance().createInputStream(documentInfo);
            dom = builder.parse(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return dom;
    }

    /**
     * Runs in two passes. The first builds a Reader for each direct "reader" child of the first
     * "readers" element, with link targets given the placeholder type -2. The second pass rewrites
     * each target to the location type of the reader it points at. A null domDoc makes this method
     * read documentInfo itself.
     */
    public static List<Reader> parseDocumentInfo(String documentPath, Document domDoc) throws Exception {

        Document dom;
        if (domDoc != null) {
            dom = domDoc;
        } else {
            dom = createDomParserForPath(documentPath);
        }

        Element root = dom.getDocumentElement();
        List<Reader> readers = new ArrayList<>();
        Map<String, Reader> readerForFutureParse = new HashMap<>();

        // The document must contain a readers element; only its direct children named "reader" are
        // used and other nodes are skipped.
        NodeList readersNode = root.getElementsByTagName("readers").item(0).getChildNodes();
        for (int i = 0; i < readersNode.getLength(); i++) {
            Node readerNode = readersNode.item(i);

            if ("reader".equals(readerNode.getNodeName())) {

                Reader reader = new Reader();

                reader.setId(Constants.attributeValue(readerNode, "id"));
                reader.setType(Constants.attributeValue(readerNode, "type"));
                // The location type of this reader's own link sources comes from its reader type,
                // as getLocationTypeFromReaderType maps it.
                int readerLocationSourceType = getLocationTypeFromReaderType(reader.getType());
                // Indexed by id so the second pass can find a link's target reader; a later reader
                // with the same id replaces the earlier one in this map.
                readerForFutureParse.put(reader.getId(), reader);

                reader.setDocumentFileName(Constants.attributeValue(readerNode, "fileName"));
                reader.setSearchDatabaseFileName(Constants.attributeValue(readerNode, "searchDatabase"));
                reader.setSearchDatabaseUnicode61FileName(Constants.attributeValue(readerNode, "searchDatabaseUnicode61"));
                String orientations = Constants.attributeValue(readerNode, "orientations");
                // The "orientations" attribute is preferred, then "orientation", and an empty
                // string is stored when neither is present.
                if (TextUtils.isEmpty(orientations)) {
                    orientations = Constants.attributeValue(readerNode, "orientation");
                }
                if (TextUtils.isEmpty(orientations)) {
                    orientations = "";
                }
                reader.setOrientation(orientations);
                reader.setStartReader(Constants.parseBoolean(Constants.attributeValue(readerNode, "startReader")));
                reader.setToc(Constants.attributeValue(readerNode, "toc"));
                reader.setGallery(Constants.attributeValue(readerNode, "gallery"));
                reader.setLinksRelativeFilePath(Constants.attributeValue(readerNode, "navigationDocument"));

                // templateName, engineName and engineType are only set when present, so the Reader
                // keeps its own defaults otherwise.
                if (Constants.attributeValue(readerNode, "templateName") != null) {
                    reader.setTemplateName(Constants.attributeValue(readerNode, "templateName"));
                }

                if (Constants.attributeValue(readerNode, "engineName") != null) {
                    reader.setEngineName(Constants.attributeValue(readerNode, "engineName"));
                }

                if (Constants.attributeValue(readerNode, "engineType") != null) {
                    reader.setEngineType(Constants.parseInt(Constants.attributeValue(readerNode, "engineType")));
                }

                // Parse the reader node.
                NodeList readerNodeChilds = readerNode.getChildNodes();
                int childsLength = readerNodeChilds.getLength();
                for (int j = 0; j < childsLength; j++) {
                    Node readerNodeChild = readerNodeChilds.item(j);

                    // Each child node under profiles contributes an id and name pair to the
                    // reader's profiles.
                    if (readerNodeChild.getNodeName().equals("profiles")) {
                        NodeList profileNodes = readerNodeChild.getChildNodes();
                        int profileNodesLength = profileNodes.getLength();
                        for (int k = 0; k < profileNodesLength; k++) {
                            Node profileNode = profileNodes.item(k);
                            int profileID = Constants.parseInt(Constants.attributeValue(profileNode, "id"));
                            String profileName = Constants.attributeValue(profileNode, "name");
                            reader.addProfile(profileID, profileName);
                        }

                    } else if (readerNodeChild.getNodeName().equals("link")) {

                        // One link element holds the links from this reader to the reader named by
                        // its target attribute; children lacking a non-empty source or target are
                        // ignored.
                        Map<ReaderLocation, List<ReaderLocation>> linksMap = new HashMap<>();
                        NodeList linkNodes = readerNodeChild.getChildNodes();
                        int linkNodesLength = linkNodes.getLength();
                        String linksMapTarget = Constants.attributeValue(readerNodeChild, "target");
                        for (int k = 0; k < linkNodesLength; k++) {
                            Node linkNode = linkNodes.item(k);
                            String linkSource = Constants.attributeValue(linkNode, "source");
                            String linkTarget = Constants.attributeValue(linkNode, "target");
                            if (StringUtils.isNotEmpty(linkSource) && StringUtils.isNotEmpty(linkTarget)) {

                                ReaderLocation locationLinkSource = ReaderLocation.createReaderLocationFromInteger(readerLocationSourceType);
                                locationLinkSource.setLocation(linkSource);
                                locationLinkSource.setReaderId(reader.getId());

                                // -2 is a placeholder type here; the second pass below replaces it
                                // when the target reader uses a different location type.
                                ReaderLocation locationLinkTarget = ReaderLocation.createReaderLocationFromInteger(-2);
                                locationLinkTarget.setLocation(linkTarget);

                                List<ReaderLocation> linkTargets = linksMap.get(locationLinkSource);
                                if (linkTargets == null) {
                                    List<ReaderLocation> linkTargets1 = new ArrayList<>();
                                    linkTargets1.add(locationLinkTarget);
                                    linksMap.put(locationLinkSource, linkTargets1);
                                } else {
                                    linkTargets.add(locationLinkTarget);
                                }
                            }
                        }
                        reader.addLinks(linksMapTarget, linksMap);
                    }
                }
                readers.add(reader);
            }
        }

        // Targets whose type already matches the target reader's type are kept as they are, so
        // they carry no reader id. For example, with a reflow nextgen target reader each -2
        // location is replaced by a type 4 location with the same value and that reader's id.
        for (Reader reader : readers) {
            for (Map.Entry<String, Map<ReaderLocation, List<ReaderLocation>>> links : reader.getLinks().entrySet()) {
                int targetLocationType = getLocationTypeFromReaderType(readerForFutureParse.get(links.getKey()).getType());
                String targetLocationReaderId = readerForFutureParse.get(links.getKey()).getId();
                for (Map.Entry<ReaderLocation, List<ReaderLocation>> link : links.getValue().entrySet()) {
                    ListIterator<ReaderLocation> it = link.getValue().listIterator();
                    while (it.hasNext()) {
                        ReaderLocation location = it.next();
                        if (targetLocationType != location.getLocationType()) {
                            ReaderLocation newLocation = ReaderLocation.createReaderLocationFromInteger(targetLocationType);
                            newLocation.setLocation(location.getLocation());
                            newLocation.setReaderId(targetLocationReaderId);
                            it.set(newLocation);
                        }
                    }
                }
            }
        }


        return readers;
    }

    /**
     * Only the reflow nextgen reader type maps to 4; the PDF and reflow HTML types and any other
     * or unknown value map to -2.
     */
    private static int getLocationTypeFromReaderType(String readerTypeString) {
        int result = -2;
        Constants.ReaderType readerType = Constants.ReaderType.getReaderType(readerTypeString);

        if (Constants.ReaderType.ReaderTypePdf.equals(readerType)) {
            result = -2;
        } else if (Constants.ReaderType.ReaderTypeReflowHTML.equals(readerType)) {
            result = -2;
        } else if (Constants.ReaderType.ReaderTypeReflowNextgen.equals(readerType)) {
            result = 4;
        }
        return result;
    }

    /**
     * toc.xml at the folder root wins. Otherwise each reader flagged as start reader is tried in
     * order until one names a toc file that exists. Unlike the build, there is no fallback to the
     * first reader when none is flagged. Errors are logged and null is returned.
     */
    public static TocContent parseTocFile(AVEDocument document) {
        TocContent content = null;

        if (new File(document.getDocumentPath() + File.separator + "toc.xml").exists()) {
            TocContentParser tocParser = new TocContentParser(document, document.getDocumentPath() + File.separator + "toc.xml");
            content = tocParser.parseDocument();
        } else {
            try {
                Document documentDom = AVEDocumentController.createDomParserForPath(document.getDocumentPath());
                List<Reader> readers = AVEDocumentController.parseDocumentInfo(document.getDocumentPath(), documentDom);

                for (Reader currentReader : readers) {
                    boolean firstReader = currentReader.isStartReader();
                    if (firstReader) {
                        String tocFilePath = currentReader.getToc();
                        if (new File(document.getDocumentPath() + File.separator + tocFilePath).exists()) {
                            TocContentParser tocParser = new TocContentParser(document, document.getDocumentPath() + File.separator + tocFilePath);
                            content = tocParser.parseDocument();
                            break;
                        }
                    }
                }
            } catch (Exception e) {

                Log.e("parseTocFile","" + e);
            }
        }
        return content;
    }

    /**
     * Get document description from document.
     *
     * @return the document description, or null if it could not be read.
     */
    private AVEDocumentDescription getDocumentDescription(Document dom) {
        AVEDocumentDescription documentDescription = null;

        try {

            if (dom == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
                InputStream inputStream = null;
                try {
                    inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath
                            + "/documentInfo.proj");
                    dom = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }

            NodeList documentNodes = dom.getDocumentElement().getElementsByTagName("document");

            documentDescription = new AVEDocumentDescription();

            if (documentNodes.getLength() > 0) {
                Node documentNode = documentNodes.item(0);

                NodeList nodesList = documentNode.getChildNodes();
                for (int i = 0; i < nodesList.getLength(); i++) {
                    Node childNode = nodesList.item(i);

                    String nodeName = childNode.getNodeName();
                    String nodeContent = childNode.getTextContent();

                    if (nodeName.contentEquals("title")) {
                        documentDescription.setTitle(nodeContent);

                    } else if (nodeName.contentEquals("cover")) {
                        documentDescription.setCoverPath(nodeContent);

                    } else if (nodeName.contentEquals("author")) {
                        documentDescription.setAuthor(nodeContent);

                    } else if (nodeName.contentEquals("bookId")) {
                        documentDescription.setBookID(nodeContent);

                    } else if (nodeName.contentEquals("publisher")) {
                        documentDescription.setPublisher(nodeContent);

                    } else if (nodeName.contentEquals("creator")) {
                        documentDescription.setCreator(nodeContent);

                    } else if (nodeName.contentEquals("freeText")) {
                        documentDescription.setFreeText(nodeContent);
                    }
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "getDocumentDescription " + e.toString());
            e.printStackTrace();
        }

        return documentDescription;
    }


    /**
     * Every "stats" element anywhere in the DOM is handed to the handler registered for its type;
     * elements without a type or with an unregistered type are skipped. An exception stops the
     * scan and returns the settings gathered so far.
     */
    private List<StatSettings> getStatSettings(Document dom) {
        List<StatSettings> statDescription = new ArrayList<StatSettings>();

        try {
            if (dom == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder builder;

                builder = factory.newDocumentBuilder();
                InputStream inputStream = null;
                try {
                    inputStream = InputStreamFactory.getInstance().createInputStream(_documentPath
                            + "/documentInfo.proj");
                    dom = builder.parse(inputStream);
                } finally {
                    IOUtils.closeQuietly(inputStream);
                }
            }

            NodeList documentNodes = dom.getDocumentElement().getElementsByTagName("stats");

            for (int i = 0; i < documentNodes.getLength(); i++) {
                Element documentNode = (Element) documentNodes.item(i);
                if (documentNode.hasAttribute("type")) {
                    String type = documentNode.getAttribute("type");

                    if (sMapStatSettings.containsKey(type)) {
                        ProcessSettings p = sMapStatSettings.get(type);
                        statDescription.add(p.process(documentNode));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "getStatDescription " + e.toString());
            e.printStackTrace();
        }
        return statDescription;
    }

    /**
     * Passes a null DOM, so each call reads and parses documentInfo.proj again.
     */
    public AVEDocumentDescription getDocumentDescription() {
        return this.getDocumentDescription(null);
    }

    /**
     * Null until a folder build has run; for a PDF-file path it stays null.
     */
    public List<Reader> getReaders() {
        return _readers;
    }

    /**
     * Sets the onAVEDocumentParsed listener.
     *
     * @param onAVEDocumentParsedListener
     */
    public void setOnDocumentParsedListener(OnAVEDocumentParsedListener onAVEDocumentParsedListener) {
        this._onAVEDocumentParsedListener = onAVEDocumentParsedListener;
    }

    /**
     * Performs the OnAVEDocumentParsedListener.
     *
     * @param success
     * @param document
     */
    public void performAVEDocumentParsedListener(boolean success, AVEDocument document) {
        if (_onAVEDocumentParsedListener != null) {
            this._onAVEDocumentParsedListener.onAVEDocumentParsed(success, document);
        }
    }

    /**
     * Listener called when AVEDocument is parsed.
     */
    public interface OnAVEDocumentParsedListener {
        /**
         * Method called when AVEDocument is parsed.
         *
         * @param success  true if the parsing succeeded, false otherwise.
         * @param document the parsed document, or null on failure.
         */
        void onAVEDocumentParsed(boolean success, AVEDocument document);
    }

    /**
     * Specify a custom Gui xml path to configure the document. If parameter is
     * null, default gui.xml path will be used.
     *
     * @param guiXmlPath
     */
    public void setGuiXmlPath(String guiXmlPath) {
        // Null or empty values are ignored, so once a custom path is set it cannot be cleared back
        // to the default gui.xml lookup.
        if (!TextUtils.isEmpty(guiXmlPath)) {
            this._guiXmlPath = guiXmlPath;
        }
    }
}
