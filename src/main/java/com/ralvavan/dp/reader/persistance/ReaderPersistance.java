/*
 * Keeps a reader's state between sessions: the last reading position, a quick action button flag,
 * freehand drawings per page and game highscores. A single instance is built from a ReaderView and
 * a document, then registers itself for page visibility events and for the view's release. Each
 * visible page updates the current position fields and a per-article map in a separate in-memory
 * Persistor. On release, the position is written into the shared Persistor map under ENTRY_KEY.
 * Drawings and highscores are kept as JSON text in that same map, and drawing bitmaps are stored
 * as PNG files in the persistence folder.
 */
package com.ralvavan.dp.reader.persistance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.layoutelements.draw.LEDraw;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchListenersManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Receives page visibility events through DispatchListenersManager and the release event through
 * the view's global listener, but only when the view had a context at construction.
 */
public class ReaderPersistance implements OnPageVisibleListener, ReaderGlobalListener.OnReleasedListener {

    // /////////////////////////////////////////////////////////////////////
    // Statics
    // /////////////////////////////////////////////////////////////////////
    private static final String ENTRY_KEY = "com.ralvavan.dp.reader.persistance.ReaderPersistance";
    /**
     * Per-article entries use this key plus "-" and the article index, so article 3 is stored
     * under ENTRY_KEY + ".article-3".
     */
    private static final String ENTRY_KEY_ARTICLE = ENTRY_KEY + ".article";

    /**
     * Keys inside the one string map stored under ENTRY_KEY; the Highscores and Draws values hold
     * JSON text, while the others hold plain numbers or booleans as strings.
     */
    private static final String QUICK_ACTION_BUTTONS = "QuickActionButtons";
    private static final String ARTICLE_INDEX = "articleIndex";
    private static final String PAGE_INDEX = "pageIndex";
    private static final String PAGE_INDEX_IN_SPREAD = "pageIndexInSpread";
    private static final String HIGHSCORES = "Highscores";
    private static final String DRAWS = "Draws";

    /**
     * Shared by both getInstance overloads and cleared only by releaseInstance.
     */
    private static ReaderPersistance _instance;

    // ////////////////////////////////////////////////////////////////////
    // Variables
    // /////////////////////////////////////////////////////////////////////
    private Persistor _persistor;
    /**
     * Created here without initialize, unlike the shared Persistor from Persistor.getInstance();
     * it holds the per-article positions read by getPageIndexForArticle and
     * getPageIndexInSPreadForArticle, and this class never calls save on it.
     */
    private Persistor _memoryPersistor;
    private ReaderView _readerView;
    private Context _context;
    private AVEDocument _document;

    /**
     * Both flags default to true and are replaced by the document's settings only when the view
     * has a context and the document is not null.
     */
    private boolean _articleSessionSaved = true;
    private boolean _lastPageReadSaved = true;

    /**
     * Current position from the latest onPageVisible call; onReleased writes these values, so they
     * stay 0 if no page was reported.
     */
    private int _articleIndex = 0;
    private int _pageIndex = 0;
    private int _pageIndexInSpread = 0;

    private ReaderPersistance(ReaderView view, AVEDocument document) {
        _readerView = view;
        _context = _readerView.getContext();

        _persistor = Persistor.getInstance();
        _memoryPersistor = new Persistor();

        // Without a context no listener is registered and _document stays null, so the methods
        // that read the right-to-left mode cannot be used on such an instance.
        if (_context != null) {
            DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, this);
            _readerView.getGlobalListener().addOnReleasedListener(this);
            _document = document;
            if (_document != null) {
                _articleSessionSaved = _document.isArticleSessionSaved();
                _lastPageReadSaved = _document.isLastPageReadSaved();
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////
    // Initialization
    // /////////////////////////////////////////////////////////////////////

    public static ReaderPersistance getInstance(ReaderView view, AVEDocument document) {
        // Lazy creation: once an instance exists, later calls ignore their view and document
        // arguments until releaseInstance clears it.
        if (_instance == null) {
            _instance = new ReaderPersistance(view, document);
        }
        return _instance;
    }

    /**
     * Returns null before the first getInstance(view, document) call and after releaseInstance.
     */
    public static ReaderPersistance getInstance() {
        return _instance;
    }

    /**
     * Always updates the fields that onReleased persists; the per-article copy is kept only when
     * article sessions are saved.
     */
    private void setDocumentPosition(int articleIndex, int pageIndex, int pageIndexInSpread) {
        this._articleIndex = articleIndex;
        this._pageIndex = pageIndex;
        this._pageIndexInSpread = pageIndexInSpread;
        if (_articleSessionSaved) {
            // Starts from any map already in the shared Persistor for that article but stores the
            // result in the memory Persistor; for example article 2, page 5, spread index 1 gives
            // pageIndex "5" and pageIndexInSpread "1" under ENTRY_KEY_ARTICLE + "-2".
            Map<String, String> entries = _persistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex);
            if (entries == null) {
                entries = new HashMap<String, String>();
            }
            entries.put(PAGE_INDEX, String.valueOf(pageIndex));
            entries.put(PAGE_INDEX_IN_SPREAD, String.valueOf(pageIndexInSpread));
            _memoryPersistor.addEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, entries);
        }
    }

    /**
     * Reads the existing ENTRY_KEY map and writes it back, so the position, draws and highscores
     * stored beside the flag are kept.
     */
    public void setQuickActionButton(boolean displayed) {
        Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
        if (entries == null) {
            entries = new HashMap<String, String>();
        }
        entries.put(QUICK_ACTION_BUTTONS, Boolean.toString(displayed));
        _persistor.addEntry(ENTRY_KEY, entries);
    }

    public boolean isQuickActionButtonActivated() {
        boolean res = false;
        Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
        if (entries != null && entries.containsKey(QUICK_ACTION_BUTTONS)) {
            try {
                // Boolean.parseBoolean does not throw; any value other than "true", ignoring case,
                // gives false, as does a missing entry.
                res = Boolean.parseBoolean(entries.get(QUICK_ACTION_BUTTONS));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public int getPageIndexForArticle(int articleIndex) {
        Integer pageIndex = 0;
        // Looks only in the memory Persistor, so without a position recorded for this article in
        // this instance the default 0 is returned.
        pageIndex = _memoryPersistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, PAGE_INDEX, pageIndex);
        return pageIndex;
    }

    public int getPageIndexInSPreadForArticle(int articleIndex) {
        // The default spread index is 1 for right-to-left documents and 0 otherwise, matching
        // getPageIndexInSpread.
        Integer pageIndexInSpread = _document.isRightToLeftMode() ? 1 : 0;
        pageIndexInSpread = _memoryPersistor.getEntry(ENTRY_KEY_ARTICLE + "-" + articleIndex, PAGE_INDEX_IN_SPREAD, pageIndexInSpread);
        return pageIndexInSpread;
    }

    public int getArticleIndex() {
        Integer articleIndex = 0;
        // Reads the article index that onReleased stored; a missing or non-numeric value leaves 0,
        // since the NumberFormatException is caught.
        Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
        if (entries != null && entries.containsKey(ARTICLE_INDEX)) {
            try {
                articleIndex = Integer.parseInt(entries.get(ARTICLE_INDEX));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return articleIndex;
    }

    public int getPageIndex() {
        Integer pageIndex = 0;
        Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
        if (entries != null && entries.containsKey(PAGE_INDEX)) {
            try {
                pageIndex = Integer.parseInt(entries.get(PAGE_INDEX));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pageIndex;
    }

    public int getPageIndexInSpread() {
        // Same right-to-left default as the per-article getter, used when nothing was stored or
        // the value does not parse.
        Integer pageIndexInSpread = _document.isRightToLeftMode() ? 1 : 0;
        Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
        if (entries != null && entries.containsKey(PAGE_INDEX_IN_SPREAD)) {
            try {
                pageIndexInSpread = Integer.parseInt(entries.get(PAGE_INDEX_IN_SPREAD));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pageIndexInSpread;
    }

    @Override
    public void onReleased(Object view) {
        // Writes the values from the latest onPageVisible into the shared ENTRY_KEY map, keeping
        // its other entries.
        if (_lastPageReadSaved) {
            Map<String, String> entries = _persistor.getEntry(ENTRY_KEY);
            if (entries == null) {
                entries = new HashMap<String, String>();
            }
            entries.put(ARTICLE_INDEX, String.valueOf(_articleIndex));
            entries.put(PAGE_INDEX, String.valueOf(_pageIndex));
            entries.put(PAGE_INDEX_IN_SPREAD, String.valueOf(_pageIndexInSpread));
            _persistor.addEntry(ENTRY_KEY, entries);
        }
    }

    /**
     * Returns all draws IDs and paths associated with the given page
     * 
     * @param pageId
     *            the opaque identifier of the page (article or spread depending on current mode)
     * @return a map of the draw overlay ID to the draw asset path
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> getDraws(String pageId) {
        // Expects JSON shaped as an object of page IDs to arrays of objects with "overlay" and
        // "path"; a parse or shape error is logged, and any pairs already added stay in the
        // result.
        Map<Integer, String> result = new HashMap<Integer, String>();
        Map<String, String> persitedDraws = _persistor.getEntry(ENTRY_KEY);
        if (persitedDraws != null) {
            String persitedDrawsList = persitedDraws.get(DRAWS);
            if (persitedDrawsList != null && persitedDrawsList.length() > 0) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject drawsList = (JsonObject) parser.parse(persitedDrawsList);
                    JsonArray pageDraws = drawsList.getAsJsonArray(pageId);
                    if (pageDraws != null && pageDraws.iterator() != null) {
                        Iterator<JsonElement> it = pageDraws.iterator();
                        while (it.hasNext()) {
                            JsonObject draw = (JsonObject) it.next();
                            // If two entries share an overlay ID, the later path replaces the
                            // earlier one in the map.
                            result.put(draw.get("overlay").getAsInt(), draw.get("path").getAsString());
                        }
                    }
                }
                catch (Exception e) {
                    Log.e("Persistance", "Couldn't parse the draws for " + pageId);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Writes a draw bitmap to the given file as PNG
     * 
     * @param file
     *            the file where to save the draw
     * @param bitmap
     *            the bitmap to persist
     * @throws Exception
     *             if the draw cannot be saved
     */
    private void persistDraw(File file, Bitmap bitmap) throws Exception {
        // The .nomedia file, which tells Android's media scanner to skip the folder, is created
        // only when the folder itself is created here.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            new File(file.getParentFile(), ".nomedia").createNewFile();
        }
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
    }

    /**
     * Resets drawings for the given page
     * 
     * @param pageId
     *            the opaque identifier of the page (article or spread depending on current mode)
     * @see #setDraw(String, int, Bitmap)
     */
    public void resetDraw(String pageId) {
        // Deletes each drawing file of the page and empties its array, keeping the page key with
        // an empty array; nothing is written when no draws are stored or the page has none.
        Map<String, String> persitedDraw = _persistor.getEntry(ENTRY_KEY);
        if (persitedDraw == null) {
            persitedDraw = new HashMap<String, String>();
        }
        String persistedDrawsList = persitedDraw.get(DRAWS);
        try {
            JsonParser parser = new JsonParser();
            JsonObject drawsList = null;
            if (persistedDrawsList != null && persistedDrawsList.length() > 0)
                drawsList = (JsonObject) parser.parse(persistedDrawsList);
            if (drawsList != null) {
                JsonArray draws = drawsList.getAsJsonArray(pageId);
                if (draws != null) {
                    Iterator<JsonElement> it = draws.iterator();
                    while (it.hasNext()) {
                        JsonObject draw = (JsonObject) it.next();
                        String drawPath = draw.getAsJsonPrimitive("path").getAsString();
                        new File(drawPath).delete();
                        it.remove();
                    }
                    drawsList.remove(pageId);
                    // Puts the emptied array back under the page ID before the whole object is
                    // serialized into the Draws entry.
                    drawsList.add(pageId, draws);
                    persitedDraw.put(DRAWS, new Gson().toJson(drawsList));
                    _persistor.addEntry(ENTRY_KEY, persitedDraw);
                }
            }
        }
        catch (Exception e) {
            Log.e("Persistance", "Couldn't save draws for " + pageId);
            e.printStackTrace();
        }
    }

    /**
     * Persists a draw for an overlay on a given page
     * 
     * @param pageId
     *            the opaque identifier of the page (article or spread depending on current mode)
     * @param overlayId
     *            the overlay ID
     * @param bitmap
     *            the bitmap to persist
     * @return the drawing file path or null if it could not be saved
     * @see #resetDraw(String)
     */
    public String setDraw(String pageId, int overlayId, Bitmap bitmap) {
        String result = null;
        // The target file is chosen through LEDraw.getNextFile inside the shared Persistor's
        // folder before any JSON is read.
        File file = LEDraw.getNextFile(new File(_persistor.getPersistanceFolderPath()));
        Map<String, String> persitedDraw = _persistor.getEntry(ENTRY_KEY);
        if (persitedDraw == null) {
            persitedDraw = new HashMap<String, String>();
        }
        String persistedDrawsList = persitedDraw.get(DRAWS);
        try {
            JsonParser parser = new JsonParser();
            JsonObject drawsList = null;
            if (persistedDrawsList != null && persistedDrawsList.length() > 0)
                drawsList = (JsonObject) parser.parse(persistedDrawsList);
            JsonArray draws = null;
            // With no stored JSON yet, a new object is created holding an empty array for this
            // page.
            if (drawsList == null) {
                drawsList = new JsonObject();
                draws = new JsonArray();
                drawsList.add(pageId, draws);
            }
            else {
                draws = drawsList.getAsJsonArray(pageId);
                if (draws == null) {
                    draws = new JsonArray();
                }
            }
            // Removes every existing entry for the same overlay and deletes its file, so after
            // this call the page has exactly one entry for that overlay.
            Iterator<JsonElement> it = draws.iterator();
            while (it.hasNext()) {
                JsonObject draw = (JsonObject) it.next();
                int o = draw.getAsJsonPrimitive("overlay").getAsInt();
                if (o == overlayId) {
                    String drawPath = draw.getAsJsonPrimitive("path").getAsString();
                    new File(drawPath).delete();
                    it.remove();
                }
            }
            JsonObject draw = new JsonObject();
            draw.addProperty("overlay", overlayId);
            draw.addProperty("path", file.getAbsolutePath());
            draws.add(draw);
            // Removing and re-adding the key stores the array in the object even when it was newly
            // created for a page that had no entry.
            drawsList.remove(pageId);
            drawsList.add(pageId, draws);
            // The JSON entry is stored before the bitmap is written, so if persistDraw throws the
            // entry stays in the map while the method returns null.
            persitedDraw.put(DRAWS, new Gson().toJson(drawsList));
            _persistor.addEntry(ENTRY_KEY, persitedDraw);
            persistDraw(file, bitmap);
            result = file.getAbsolutePath();
        }
        catch (Exception e) {
            Log.e("Persistance", "Couldn't save draws for " + pageId);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the persisted highscores for the given game
     * 
     * @param gameId
     *            the opaque identifier of the game
     * @return the List of highscores
     */
    public List<Highscore> getHighscores(String gameId) {
        // Returns the stored scores in insertion order; a game with no stored array makes the
        // iterator call throw, which is caught and logged, giving an empty list.
        List<Highscore> result = new ArrayList<Highscore>();
        Map<String, String> persitedHighscores = _persistor.getEntry(ENTRY_KEY);
        if (persitedHighscores != null) {
            String persitedScoresList = persitedHighscores.get(HIGHSCORES);
            if (persitedScoresList != null && persitedScoresList.length() > 0) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject highscores = (JsonObject) parser.parse(persitedScoresList);
                    JsonArray gameHighscores = highscores.getAsJsonArray(gameId);
                    Iterator<JsonElement> it = gameHighscores.iterator();
                    while (it.hasNext()) {
                        JsonObject highscore = (JsonObject) it.next();
                        result.add(new Highscore(highscore.get("name").getAsString(), highscore.get("score").getAsLong()));
                    }
                }
                catch (Exception e) {
                    Log.e("Persistance", "Couldn't parse the highscores for game " + gameId);
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Persists the given highscore for the given game
     * 
     * @param gameId
     *            the opaque identifier of the game
     * @param highscore
     *            the highscore to persist
     * @see #getHighscores(String)
     */
    public void addHighcore(String gameId, Highscore highscore) {
        // Appends the score without sorting, deduplication or limit, using Highscore.toJson for
        // the stored element.
        Map<String, String> persitedHighscores = _persistor.getEntry(ENTRY_KEY);
        if (persitedHighscores == null) {
            persitedHighscores = new HashMap<String, String>();
        }
        String persitedScoresList = persitedHighscores.get(HIGHSCORES);
        try {
            JsonParser parser = new JsonParser();
            JsonObject highscores = null;
            if (persitedScoresList != null && persitedScoresList.length() > 0)
                highscores = (JsonObject) parser.parse(persitedScoresList);
            JsonArray gameHighscores = null;
            if (highscores == null) {
                highscores = new JsonObject();
                gameHighscores = new JsonArray();
                highscores.add(gameId, gameHighscores);
            }
            else {
                gameHighscores = highscores.getAsJsonArray(gameId);
                if (gameHighscores == null) {
                    gameHighscores = new JsonArray();
                }
            }
            gameHighscores.add(highscore.toJson());
            // Re-adding the array under the game ID stores it even when it was newly created for
            // an existing object.
            highscores.remove(gameId);
            highscores.add(gameId, gameHighscores);
            persitedHighscores.put(HIGHSCORES, new Gson().toJson(highscores));
            _persistor.addEntry(ENTRY_KEY, persitedHighscores);
        }
        catch (Exception e) {
            Log.e("Persistance", "Couldn't save the highscores for game " + gameId);
            e.printStackTrace();
        }
    }

    /**
     * Only drops the reference, so the next getInstance(view, document) builds a new instance with
     * new listener registrations; unlike ReaderPDFPersistance.releaseInstance, nothing is saved
     * here.
     */
    public static void releaseInstance() {
        _instance = null;
    }

    @Override
    public void onPageVisible(@NonNull List<PagePositionLocation> currentLocation, @NonNull AVEDocument document) {
        // This default gives position 0, 0, 0 whenever the list holds neither one nor two
        // locations, for example when it is empty.
        InternalPagePositionLocation loc = new InternalPagePositionLocation(null, 0, 0, 0);
        if (currentLocation.size() == 1) {
            loc = (InternalPagePositionLocation) document.mapToInternalLocation(currentLocation.get(0));
        }
        else {
            // For a two-page spread the first page is used, or the second one in right-to-left
            // mode.
            if (currentLocation.size() == 2) {
                loc = (InternalPagePositionLocation) document.mapToInternalLocation(currentLocation.get(0));
                if (document.isRightToLeftMode()) {
                    loc = (InternalPagePositionLocation) document.mapToInternalLocation(currentLocation.get(1));
                }
            }
        }
        // Section, spread and page numbers map to the article index, page index and index within
        // the spread.
        setDocumentPosition(loc.getNumSection(), loc.getNumSpread(), loc.getNumPage());
    }
}
