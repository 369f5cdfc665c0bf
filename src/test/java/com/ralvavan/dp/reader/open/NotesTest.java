/*
 * Drives annotations on the issue opened by OpenedIssueTest, using its _reader, _context, menu,
 * find, tap, swipe and waitFor helpers. Most tests fetch the reader document's AnnotationsManager
 * and wait for isInitialized before making changes. The notes editor is built by hand from the
 * intent the reader records, because Robolectric records started activities instead of launching
 * them. Storage is checked by building a second AnnotationsManager for the same issue, user and
 * reader IDs over AnnotationDataBridge, which reads the annotations again. One test writes an old
 * bookmarks database directly and then runs the migration.
 */
package com.ralvavan.dp.reader.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.annotations.oldbookmarks.OldBookmarkMigration;
import com.ralvavan.dp.reader.annotations.oldbookmarks.database.DatabaseHelper;
import com.ralvavan.dp.reader.glasspane.AnnotationView;
import com.ralvavan.dp.reader.glasspane.annotationview.annotation.AnnotationListView;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.widget.recyclerview.GenericRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/**
 * Bookmarks and notes of the opened issue, from the menu bar: a bookmark on the page, a note
 * written in the notes screen, both listed in the annotations panel, the bookmark deleted there,
 * then the note, by a swipe in the panel's notes tab.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest extends OpenedIssueTest {

    @Test
    public void bookmarkAndNoteAreListedAndDeleted() throws Exception {
        final AnnotationsManager annotations = _reader.getAveDocument().getAnnotationsManager();
        // Every step below needs the manager ready; waitFor polls until isInitialized returns
        // true.
        waitFor(annotations::isInitialized);
        menu(MenuBarItemDescription.TYPE_BOOKMARK);
        // Exactly one bookmark, for the current page.
        waitFor(() -> annotations.getBookmarks().size() == 1);

        menu(MenuBarItemDescription.TYPE_NOTE);
        // The recorded intent must target NotesActivity before it is used to build the editor.
        Intent started = shadowOf(_reader).getNextStartedActivity();
        assertEquals(NotesActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume with the reader's intent, so the editor gets the
        // extras the reader put in.
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, started).setup();
        ((EditText) notes.get().findViewById(R.id.note_title)).setText("Harbour lights");
        ((EditText) notes.get().findViewById(R.id.note_text)).setText("Ask about the lighthouse.");
        // Back from the editor closes it; the note is kept as the editor goes.
        notes.get().onBackPressed();
        // The controller drives the rest of the lifecycle by hand, because Robolectric does not
        // run it after the activity finishes.
        notes.pause().stop().destroy();
        waitFor(() -> annotations.getNotes().size() == 1);
        // Safe to index 0, since the wait above proved the size is 1.
        assertEquals("Harbour lights", annotations.getNotes().get(0).getTitle());

        menu(MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES);
        AnnotationView panel = find(AnnotationView.class);
        final GridView bookmarks = find(panel, GridView.class);
        final RecyclerView notesList = find(find(panel, AnnotationListView.class), RecyclerView.class);
        // The grid's child count is also awaited, because getChildAt(0) is used next and needs a
        // laid-out item.
        waitFor(() -> bookmarks.getAdapter() != null && bookmarks.getAdapter().getCount() == 1 && bookmarks.getChildCount() == 1
                && notesList.getAdapter() != null && notesList.getAdapter().getItemCount() == 1);

        // The item's delete button opens a confirmation dialog, whose positive button performs the
        // deletion.
        find(bookmarks.getChildAt(0), BookmarkItemView.class).findViewById(R.id.afdpreaderengine_annotations_item_view_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the manager and the grid's adapter must be empty, so the view followed the model.
        waitFor(() -> annotations.getBookmarks().isEmpty() && bookmarks.getAdapter().getCount() == 0);
        // Deleting the bookmark leaves the note untouched.
        assertEquals(1, annotations.getNotes().size());

        // Kept in the local database: read again as the reader reads them when it opens.
        final AnnotationsManager stored = new AnnotationsManager(_context, null, annotations.getIssueId(), annotations.getUserId(),
                annotations.getReaderId(), new AnnotationsEntities(AnnotationDataBridge.getInstance(_context)), false);
        // The second manager loads anew from storage, so the counts below reflect what was saved.
        waitFor(stored::isInitialized);
        assertEquals(0, stored.getBookmarks().size());
        assertEquals("Harbour lights", stored.getNotes().get(0).getTitle());

        // The notes tab: a swipe across the note takes it off (its undo shown), a swipe across its undo deletes it.
        final ViewPager tabs = find(panel, ViewPager.class);
        // Child 0 of the tab layout holds the tab views; the one at index 1 opens the notes tab.
        tap(((ViewGroup) find(panel, SlidingTabLayout.class).getChildAt(0)).getChildAt(1));
        // The pager's second page is reached when it has scrolled one full width, for example 480
        // for a width of 480.
        waitFor(() -> tabs.getScrollX() == tabs.getWidth());
        View note = notesList.getChildAt(0);
        swipe(note);
        // The same item is swiped twice: the first swipe shows its undo in place, and the second
        // swipe deletes the note.
        swipe(note);
        waitFor(() -> annotations.getNotes().isEmpty() && notesList.getAdapter().getItemCount() == 0);
    }

    @Test
    public void rectangleKeepsItsTypeInTheDatabase() throws Exception {
        final AnnotationsManager annotations = _reader.getAveDocument().getAnnotationsManager();
        waitFor(annotations::isInitialized);
        IAnnotation rect = annotations.createNote(readerView().getCurrentPage().getLocations()[0], "Frame", "", null);
        // The type is changed after creation and before saving, so the save must write the RECT
        // type.
        rect.setType(AnnotationTypeEnum.RECT);
        annotations.save(rect);
        final AnnotationsManager stored = new AnnotationsManager(_context, null, annotations.getIssueId(), annotations.getUserId(),
                annotations.getReaderId(), new AnnotationsEntities(AnnotationDataBridge.getInstance(_context)), false);
        waitFor(stored::isInitialized);
        // The annotation is looked up by ID in the freshly loaded manager.
        assertEquals(AnnotationTypeEnum.RECT, stored.getAnnotation(rect.getId()).getType());
    }

    @Test
    public void noteIsKeptWhenTheScreenTurns() throws Exception {
        final AnnotationsManager annotations = _reader.getAveDocument().getAnnotationsManager();
        waitFor(annotations::isInitialized);
        menu(MenuBarItemDescription.TYPE_NOTE);
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(_reader).getNextStartedActivity()).setup();
        // The current configuration is copied so the activity's own is not changed; only the
        // orientation differs.
        Configuration turned = new Configuration(notes.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Unless the activity handles the change itself, this recreates it, so notes.get() below
        // returns the activity as it is after the turn.
        notes.configurationChange(turned);
        ((EditText) notes.get().findViewById(R.id.note_title)).setText("Tide table");
        notes.get().onBackPressed();
        notes.pause().stop().destroy();
        // anyMatch is used because notes from other cases may also be present.
        waitFor(() -> annotations.getNotes().stream().anyMatch(note -> "Tide table".equals(note.getTitle())));
    }

    @Test
    public void notesListKeepsTheOrderNotesComeIn() throws Exception {
        final AnnotationsManager annotations = _reader.getAveDocument().getAnnotationsManager();
        waitFor(annotations::isInitialized);
        NotesActivity.startNoteActivity(_reader, annotations, readerView().getCurrentPage(), NotesActivity.LISTING_NOTES, null, null);
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(_reader).getNextStartedActivity()).setup().get();
        // The adapter is taken before the notes are added, so it must update live as they come in.
        final GenericRecyclerAdapter<?> list = (GenericRecyclerAdapter<?>) find(notes.getWindow().getDecorView(), RecyclerView.class).getAdapter();
        // Notes other cases left on the page come first.
        final int before = list.getItemCount();
        String[] titles = {"Ebb", "Flood", "Slack"};
        for (String title : titles) {
            final IAnnotation note = annotations.createNote(readerView().getCurrentPage().getLocations()[0], title, "", null);
            annotations.save(note);
            // Waits until the manager's clock has passed this note's creation date, so the next
            // note is always created later; for example, a note at T is followed only after T.
            waitFor(() -> annotations.getDateWithLocalOffset() > note.getCreationDate());
        }
        for (int i = 0; i < 3; i++) {
            // Items before, before+1 and before+2 must read Ebb, Flood and Slack, in the order
            // they were saved.
            assertEquals(titles[i], ((IAnnotation) list.getItemAt(before + i).getData()).getTitle());
        }
    }

    @Test
    public void oldBookmarksDatabaseThatCannotBeReadIsKept() throws Exception {
        // An old bookmarks database left with its bookmark tables missing: its issues cannot be read.
        File old = _context.getDatabasePath("AFbookmarks.db");
        // The databases directory may not exist yet in a fresh context.
        old.getParentFile().mkdirs();
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(old, null);
        database.execSQL("CREATE TABLE BookmarkIssue (IssueId VARCHAR PRIMARY KEY)");
        database.execSQL("INSERT INTO BookmarkIssue VALUES ('harbor-001')");
        database.setVersion(22);
        database.close();
        OldBookmarkMigration.migrate(_context);
        // The migration must not delete a database it fails to read.
        assertTrue(DatabaseHelper.exists(_context));
    }

    @Test
    public void bookmarkingArticleOneKeepsArticleTwelvesBookmark() throws Exception {
        final AnnotationsManager annotations = _reader.getAveDocument().getAnnotationsManager();
        waitFor(annotations::isInitialized);
        // Articles of a reflow reader, bookmarked by their numbers: 12, then 1.
        annotations.toggleBookmark(new ArticleLocation("12"), "Twelve", null);
        annotations.toggleBookmark(new ArticleLocation("1"), "One", null);
        // A range from article 1 to article 12 covers both; a count of 2 shows that toggling
        // article 1 did not remove article 12's bookmark.
        assertEquals(2, annotations.getBookmarks(new ArticleLocation("1"), new ArticleLocation("12")).size());
    }
}
