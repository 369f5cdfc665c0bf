package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;

import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.ReaderPrivateActivity;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.DocumentThumbnailsBrowserView;
import com.ralvavan.dp.reader.glasspane.SearchView;
import com.ralvavan.dp.reader.glasspane.TocView;
import com.ralvavan.dp.reader.gui.browsebar.matriceview.MatriceViewActivity;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.SearchService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.utils.debug.ModelEditor;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.sqlite.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The bars of the opened issue, each from its menu bar item: its table of contents, its page
 * thumbnails, its grid of all pages and its search, each taking the reader to the page picked; and
 * the share item.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderBarsTest extends OpenedIssueTest {

    @Test
    public void tableOfContentsListsTheArticlesAndOpensOne() throws Exception {
        menu(MenuBarItemDescription.TYPE_TOC);
        final ListView list = find(find(TocView.class), ListView.class);
        waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Inside", ((TocContent) list.getAdapter().getItem(1)).getTitle());
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        waitForPage("page-2");
    }

    @Test
    public void allPagesShowsEveryPageAndOpensTheOneTapped() throws Exception {
        menu(MenuBarItemDescription.TYPE_SHOW_ALL_PAGES);
        MatriceViewActivity grid = _app.follow(MatriceViewActivity.class);
        final GridView pages = find(grid.getWindow().getDecorView(), GridView.class);
        waitFor(() -> pages.getChildCount() == 3);
        pages.performItemClick(pages.getChildAt(2), 2, pages.getAdapter().getItemId(2));
        // The system hands the grid's result back to the reader.
        shadowOf(_reader).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        waitForPage("page-3");
    }

    @Test
    public void searchFindsAWordAndOpensItsPage() throws Exception {
        menu(MenuBarItemDescription.TYPE_SEARCH);
        SearchView search = find(SearchView.class);
        final ListView results = find(search, ListView.class);
        find(search, EditText.class).setText("tides");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        SearchResult result = (SearchResult) results.getAdapter().getItem(0);
        assertEquals(1, result.getArticleIndex());
        assertTrue(result.getSnippet(), result.getSnippet().contains("Tides</font></b> and nets"));
        // The issue has its own index: no indexing strip.
        assertFalse(search.findViewById(R.id.search_indexation_text).isShown());
        results.performItemClick(null, 0, 0);
        waitForPage("page-3");
    }

    @Test
    public void searchWithAQuoteFindsTheWord() throws Exception {
        menu(MenuBarItemDescription.TYPE_SEARCH);
        // The search runs as the text is typed, so a quote is searched before it is closed.
        find(find(SearchView.class), EditText.class).setText("\"tides");
        final ListView results = find(find(SearchView.class), ListView.class);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        assertEquals(1, ((SearchResult) results.getAdapter().getItem(0)).getArticleIndex());
    }

    @Test
    public void searchWaitsForTheIndexTheReaderBuilds() throws Exception {
        // The issue without its own index: read again once the package's search.db is gone.
        _reader.finish();
        new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId), "search.db").delete();
        shadowOf(_reader).clearStartedServices();
        _manager.read(_main, _issue, _sourceId, null);
        _reader = _app.follow(ReaderPrivateActivity.class);
        waitForElements();
        menu(MenuBarItemDescription.TYPE_SEARCH);
        SearchView search = find(_reader.getWindow().getDecorView(), SearchView.class);
        final ListView results = find(search, ListView.class);
        // The search service the reader started takes its request (indexing starts), then its thread is held.
        ServiceController<KioskSearchIntentService> service = Robolectric.buildService(KioskSearchIntentService.class,
                shadowOf(_reader).getNextStartedService()).create();
        Looper indexer = ReflectionHelpers.getField(service.get(), "_serviceLooper");
        shadowOf(indexer).pause();
        service.startCommand(0, 1);
        shadowOf(indexer).runOneTask();
        waitFor(() -> search.findViewById(R.id.search_indexation_text).isShown());
        find(search, EditText.class).setText("tides");
        assertEquals(_context.getString(R.string.afdpreader_search_view_cannot_search_during_indexation), ShadowToast.getTextOfLatestToast());
        assertNull(results.getAdapter());
        // Once indexed, the search runs.
        shadowOf(indexer).unPause();
        waitFor(() -> !search.findViewById(R.id.search_indexation_text).isShown());
        find(search, EditText.class).setText("nets");
        waitFor(() -> results.getAdapter() != null);
        service.destroy();
    }

    @Test
    public void searchServiceAnswersASearchMadeBeforeTheIndexIsBuilt() throws Exception {
        // The issue without its own index, read again: the reader's index isn't built yet.
        _reader.finish();
        new File(ZaveDownloadManager.getInstance(_context).getFinalDestPath(_zaveId), "search.db").delete();
        _manager.read(_main, _issue, _sourceId, null);
        _reader = _app.follow(ReaderPrivateActivity.class);
        waitForElements();
        SearchService search = (SearchService) _reader.getReaderService(AVEReaderContext.SERVICE_SEARCH);
        final boolean[] done = new boolean[1];
        search.getSearchEngineForReader(_reader.getCurrentReader().getId()).asyncSearch("tides", (engine, term, results) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    @Test
    public void closingTheReaderClosesItsSearchDatabase() throws Exception {
        SearchService search = (SearchService) _reader.getReaderService(AVEReaderContext.SERVICE_SEARCH);
        SearchService.SearchEngine engine = search.getSearchEngineForReader(_reader.getCurrentReader().getId());
        // The issue's own search.db, opened for the engine.
        SQLiteDatabase database = ReflectionHelpers.getField(ReflectionHelpers.getField(engine, "_local"), "_database");
        _reader.finish();
        waitFor(_reader::isDestroyed);
        assertFalse(database.isOpen());
    }

    @Test
    public void shareSendsTheIssueLinkThroughTheChooser() throws Exception {
        menu(MenuBarItemDescription.TYPE_SHARE);
        Intent chooser = shadowOf(_reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://kiosk.example.com/issue/harbor-001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void thumbnailsBarShowsEveryPageAndOpensOne() throws Exception {
        menu(MenuBarItemDescription.TYPE_BROWSER);
        final RecyclerView thumbnails = find(find(DocumentThumbnailsBrowserView.class), RecyclerView.class);
        waitFor(() -> thumbnails.isShown() && thumbnails.getChildCount() == 3);
        thumbnails.getChildAt(2).performClick();
        waitForPage("page-3");
    }

    @Test
    public void menuBarModelEditorKeepsItsModelWhenLeftAndTurned() {
        // As the debug bar's menu bar editor opens it.
        ModelEditor.sRef = _reader.getGlasspane()._menuBarDescription;
        ModelEditor.sRefresher = _reader::invalidateGlasspane;
        ActivityController<ModelEditor> editor = Robolectric.buildActivity(ModelEditor.class).setup();
        editor.pause().stop().restart().start().resume();
        Configuration turned = new Configuration(editor.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        editor.configurationChange(turned);
        ListView fields = (ListView) ((ViewGroup) editor.get().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(fields.getAdapter().getCount() > 0);
        assertNotNull(fields.getAdapter().getView(0, null, fields));
        editor.pause().stop().destroy();
    }

    @Test
    public void menuBarModelEditorRecycledRowOfANullFieldEditsNoOtherField() {
        ListView fields = modelEditor(_reader.getGlasspane()._menuBarDescription);
        ViewGroup height = row(fields, "_height", null);
        // Scrolled: the row of the height comes back for the background image path, null here.
        row(fields, "_backgroundImageFilePath", height).getChildAt(2).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void menuBarModelEditorOffersANumberKeyboardForAnIntField() {
        ListView fields = modelEditor(_reader.getGlasspane()._menuBarDescription);
        row(fields, "_height", null).getChildAt(2).performClick();
        EditText entry = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
        assertEquals(InputType.TYPE_CLASS_NUMBER, entry.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void modelEditorTakesANegativeFractionForAFloatField() {
        ListView fields = modelEditor(_reader.getAveDocument().getReaderSettings());
        row(fields, "_zoomMax", null).getChildAt(2).performClick();
        EditText entry = find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class);
        entry.setText("");
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("-2.5".toCharArray())) {
            entry.dispatchKeyEvent(key);
        }
        assertEquals("-2.5", entry.getText().toString());
    }

    @Test
    public void menuBarModelEditorDrawsItsRowsOnceItsModelIsCleared() {
        ListView fields = modelEditor(_reader.getGlasspane()._menuBarDescription);
        // As another editor that finishes clears it.
        ModelEditor.sRef = null;
        assertNotNull(row(fields, "_height", null));
    }

    @Test
    public void barsAskedShownWhileShownStayShown() throws Exception {
        UserInterfaceService ui = (UserInterfaceService) _reader.getReaderService(AVEReaderContext.SERVICE_UI);
        ui.setUIState(true, true);
        waitFor(ui::isUIVisible);
        ui.setUIState(true, true);
        waitFor(() -> _reader.getGlasspane().getAnimation() == null || _reader.getGlasspane().getAnimation().hasEnded());
        assertTrue(ui.isUIVisible());
    }

    /** The model editor on this model, as the debug bar opens it: its list of fields. */
    private ListView modelEditor(Object model) {
        ModelEditor.sRef = model;
        ModelEditor.sRefresher = _reader::invalidateGlasspane;
        ModelEditor editor = Robolectric.buildActivity(ModelEditor.class).setup().get();
        return (ListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The row of the field of this name (name, type, value), drawn into the recycled row given, if any. */
    private static ViewGroup row(ListView fields, String name, View recycled) {
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            if (((Field) fields.getAdapter().getItem(i)).getName().equals(name)) {
                return (ViewGroup) fields.getAdapter().getView(i, recycled, fields);
            }
        }
        throw new AssertionError("No field " + name);
    }
}
