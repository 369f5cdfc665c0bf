/*
 * Builds an AVEDocument by reading a document XML file with SAX, with this object as the content
 * handler. The constructor first scans a "fonts" folder next to the XML and loads each file there
 * as a Typeface. Then parseDocument opens the XML through InputStreamFactory, runs a SAXParser
 * over it, and returns the document that startDocument created. Subclasses handle the elements and
 * report the current page and article position, while retrieveTextStyle and registerAnchor add
 * entries to that document, so both depend on startDocument having run. Parse failures are logged
 * rather than thrown.
 */
package com.ralvavan.dp.reader.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Anchor;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.TextStyle;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.IOUtils;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class AVEDocumentParser extends DefaultHandler implements
        ParserChainElement {

    public static class Options {
        public boolean uniformSizeInScreenFrame = false;
        public String _currentReaderId;
    }

    protected Context _context;

    protected AVEDocument _aveDocument;
    private String _documentXMLPath;
    protected String _documentPath;
    /**
     * Stays null when the document directory has no "fonts" subfolder, in which case _fonts also
     * stays null.
     */
    protected String _fontFolderPath = null;
    /**
     * Keys are the font file names exactly as listed, with their extensions; getFontPath matches
     * requested names against these keys.
     */
    protected HashMap<String, Typeface> _fonts = null;
    protected Options _options;

    /**
     * Supplied by the SAX parser before parsing starts, and read by logError to report the
     * position currently being parsed.
     */
    private Locator _locator;

    protected boolean _parseTextStyles;

    /**
     * Stores the style in the document's text style map under its name, so a later style with the
     * same name replaces an earlier one.
     */
    protected void retrieveTextStyle(Attributes attributes) {
        TextStyle textStyle = new TextStyle();
        textStyle.setName(attributes.getValue("name"));

        textStyle.setTextAlignment(attributes.getValue("textAlignment"));

        String font = attributes.getValue("textFont");
        // When textFont is absent, the style keeps a null font name, but the file path is still
        // looked up for "Arial".
        textStyle.setTextFont(font, getFontPath(font != null ? font : "Arial"));

        textStyle.setTextColor(attributes.getValue("textColor"));
        if (attributes.getValue("lineSpacing") != null)
            textStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("lineSpacing")));
        // This runs after lineSpacing, so when an element carries both attributes, leading is the
        // value that stays.
        if (attributes.getValue("leading") != null) {
            textStyle.setLineSpacing(Constants.parseFloat(attributes.getValue("leading")));
        }
        if (attributes.getValue("textSize") != null) {
            textStyle.setTextSize(Constants.parseFloat(attributes.getValue("textSize")));
        }
        if (attributes.getValue("kern") != null) {
            textStyle.setKern(Constants.parseFloat(attributes.getValue("kern")));
        }
        _aveDocument.getTextStyles().put(textStyle.getName(),
                textStyle);
    }

    public abstract Page getCurrentPage();

    public abstract int getCurrentArticleIndex();

    public abstract int getCurrentPageInArticleIndex();

    public ParserChainElement getRootParser() {
        return this;
    }

    public ParserChainElement getParentParser() {
        return null;
    }

    public AVEDocumentParser(Context context, String documentXMLPath, Options options) {
        _documentXMLPath = documentXMLPath;
        // Both the fonts folder and the AVEDocument are resolved relative to this parent directory
        // of the XML file.
        _documentPath = new File(documentXMLPath).getParent();
        _context = context.getApplicationContext();
        // A null options argument is replaced by defaults, so subclasses can read _options without
        // a null check.
        _options = options == null ? new Options() : options;

        // Fonts are loaded before any parse, so getFontPath can resolve styles while elements are
        // being read.
        loadFonts();
    }

    private void loadFonts() {
        _fontFolderPath = _documentPath + "/fonts/";
        File fontFolder = new File(_fontFolderPath);
        if (!fontFolder.exists()) {
            _fontFolderPath = null;
        } else {
            _fonts = new HashMap<String, Typeface>();
            String[] list = fontFolder.list();
            for (int i = 0; i < list.length; i++) {
                if (list[i] != null) {
                    // A font that fails to load is logged and left out of _fonts, and the
                    // remaining files still load.
                    try {
                        Typeface font = Typeface.createFromFile(_fontFolderPath + list[i]);
                        _fonts.put(list[i], font);
                    } catch (Exception e) {
                        Log.e("AveDocumentParser",
                                "can not load font " + _fontFolderPath + list[i]);
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    @SuppressLint("DefaultLocale")
    protected String getFontPath(String fontName) {
        String path = "";

        if (_fonts == null) {
            return path;
        }

        ArrayList<String> match = new ArrayList<String>();

        Iterator<String> i = _fonts.keySet().iterator();
        while (i.hasNext()) {
            String key = i.next();
            String str = key
                    .replace(".ttf", "")
                    .replace(".otf", "")
                    .replace("-Pro", "")
                    .replace("-pro", "")
                    .replace(".ttc", "")
                    .replace(".pfb", "")
                    .replace(".pfm", "")
                    .replace(".dfont", "")
                    .replace(".pfa", "").replace(".afm", "");
            if (str.equalsIgnoreCase(fontName)) {
                path = _fontFolderPath + key;
                break;
            }

            if (str.toLowerCase().startsWith(fontName.toLowerCase()) || fontName.toLowerCase().startsWith(str.toLowerCase())) {
                match.add(key);
            } else {
                String[] allWords = str.split(" ");
                for (String word : allWords) {
                    if (fontName.toLowerCase().contains(word.toLowerCase())) {
                        match.add(key);
                    }
                }
            }

        }

        // Whether there is one candidate or several, the first one collected is used, and with
        // several candidates HashMap iteration order decides which file wins.
        if (TextUtils.isEmpty(path) && !match.isEmpty()) {
            if (match.size() == 1) {
                return _fontFolderPath + match.get(0);
            } else {
                path = _fontFolderPath + match.get(0);
            }
        }

        return path;

    }

    /**
     * The stream is closed in the finally block even when parsing fails; the result is null if
     * parsing never reached startDocument.
     */
    public AVEDocument parseDocument() {
        InputStream inputStream = null;
        try {
            inputStream = InputStreamFactory.getInstance().createInputStream(_documentXMLPath);
            return parseDocument(inputStream);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
    }

    private AVEDocument parseDocument(InputStream inputStream) {
        SAXParserFactory spf = SAXParserFactory.newInstance();

        try {
            /* Do not resolve external entities */
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception e) {
            // features not supported by this parser implementation
        }

        try {
            /* Create a new SAXParser object */
            SAXParser parser = spf.newSAXParser();

            /* Parse the input */
            parser.parse(inputStream, this);
        } catch (Exception e) {
            // Any failure lands here and is logged at level 0 and swallowed, including the fatal
            // errors that DefaultHandler throws, so the caller gets a partial or null document.
            logError(0, e);
            e.printStackTrace();
        }

        return _aveDocument;

    }

    public void startDocument() throws SAXException {
        super.startDocument();
        // A new document is created for each parse, and every style and anchor registered
        // afterwards goes into it.
        _aveDocument = new AVEDocument(_documentPath);
    }

    public void registerAnchor(Anchor anchor) {
        // Anchors are keyed by name, so a duplicate name replaces the earlier anchor.
        _aveDocument.getAnchors().put(anchor.getName(), anchor);
    }

    public void setDocumentLocator(Locator locator) {
        super.setDocumentLocator(locator);
        this._locator = locator;
    }

    /**
     * Level 0 reads as fatal, 1 as recoverable and 2 as a warning, while any other level gets no
     * prefix. The line and column are appended only when both are positive.
     */
    void logError(int level, Exception e, String file, int line, int col) {
        StringBuilder builder = new StringBuilder();
        switch (level) {
            case 0:
                builder.append("Fatal error");
                break;
            case 1:
                builder.append("Recoverable error");
                break;
            case 2:
                builder.append("Warning");
                break;
            default:
                break;
        }

        builder.append(" while parsing document : ");
        builder.append(file);
        if (line > 0 && col > 0) {
            builder.append(" line ");
            builder.append(line);
            builder.append(", column ");
            builder.append(col);

        }

        Log.e("AVEDocumentParser", builder.toString());
    }

    /**
     * Takes the position from the locator first, then from a SAXParseException, and otherwise
     * falls back to the XML path with -1 values so that no position is printed.
     */
    void logError(int level, Exception e) {
        if (_locator != null) {
            logError(level, e, _locator.getSystemId(), _locator.getLineNumber(), _locator.getColumnNumber());
        } else if (e instanceof SAXParseException) {
            SAXParseException se = (SAXParseException) e;
            logError(level, e, se.getSystemId(), se.getLineNumber(), se.getColumnNumber());
        } else {
            logError(level, e, _documentXMLPath, -1, -1);
        }
    }

    /**
     * Warnings are logged only in debug mode and never rethrown, so parsing continues.
     */
    public void warning(SAXParseException e) throws SAXException {
        if (ReaderEngineConstants.DEBUG_MODE) {
            logError(2, e);
        }
    }

    /**
     * Recoverable errors are likewise logged only in debug mode and swallowed, so SAX keeps
     * parsing after them.
     */
    public void error(SAXParseException e) throws SAXException {
        if (ReaderEngineConstants.DEBUG_MODE) {
            logError(1, e);
        }
    }
}
