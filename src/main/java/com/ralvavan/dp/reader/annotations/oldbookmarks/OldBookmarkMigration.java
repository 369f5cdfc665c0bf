package com.ralvavan.dp.reader.annotations.oldbookmarks;

import android.content.Context;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.annotations.oldbookmarks.database.DatabaseHelper;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.Bookmark;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkIssue;
import com.ralvavan.dp.reader.annotations.oldbookmarks.model.BookmarkNote;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.ReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.util.List;

/**
 * Moves bookmarks and notes from the old ORMLite database into the annotation repositories, then
 * removes the old database file.
 */
public class OldBookmarkMigration {

    /**
     * Look for old bookmarks in database, migrate them, delete the old database and all bookmarks in it.
     *
     * Old bookmarks get Bookmark and Note migrated to Annotation.
     */
    public static void migrate(Context context) {

        // Make sure the old database exists! Else don't do anything
        if (DatabaseHelper.exists(context) == false) return;

        // If the query fails, fetchAll returns null: nothing is migrated and the old database is
        // kept for the next try.
        List<BookmarkIssue> bookmarkIssues = DatabaseHelper.getInstance(context).getBookmarkIssueDao().fetchAll();
        if (bookmarkIssues == null) return;

        AnnotationDataBridge dataBridge = AnnotationDataBridge.getInstance(context);
        IAnnotationsEntities entities = new AnnotationsEntities(dataBridge);

        // One timestamp is shared by every migrated annotation and cache entry, so they all carry
        // identical creation and modification dates.
        long time = System.currentTimeMillis();

        for (BookmarkIssue issue : bookmarkIssues) {

            // Bookmarks
            for (Bookmark bookmark : issue.getBookmarks()) {
                Annotation newAnnotation = new Annotation();
                newAnnotation.setType(AnnotationTypeEnum.BOOKMARK);
                // Path is "articleId/pageId/0", for example article 12, page 3 gives "12/3/0".
                newAnnotation.setPath(String.format("%d/%d/0", bookmark.getArticleId(), bookmark.getPageId()));
                newAnnotation.setTitle(bookmark.getTitle());
                newAnnotation.setIssueId(issue.getId());
                newAnnotation.setModificationDate(time);
                newAnnotation.setCreationDate(time);

                // Legacy entries get an empty user id
                newAnnotation.setUserId("");

                entities.getAnnotationRepository().save(newAnnotation);

            }

            // Notes
            int index = 0;
            // Index restarts at zero for each issue, so note titles count 1, 2, 3 within one issue
            // only.
            for (BookmarkNote note : issue.getBookmarkNotes()) {
                index++;
                Annotation newAnnotation = new Annotation();
                newAnnotation.setType(AnnotationTypeEnum.NOTE);
                newAnnotation.setPath(String.format("%d/%d/0", note.getArticleId(), note.getPageId()));
                // The title is the localized note label plus the index, such as the label followed
                // by " 1".
                newAnnotation.setTitle(context.getResources().getString(R.string.afdpreaderengine_annotation_note) + " " + index);
                newAnnotation.setNote(note.getText());
                newAnnotation.setIssueId(issue.getId());
                newAnnotation.setModificationDate(time);
                newAnnotation.setCreationDate(time);

                // Legacy entries get an empty user id
                newAnnotation.setUserId("");

                entities.getAnnotationRepository().save(newAnnotation);
            }

            // Save a reference cache entry for the migrated issue.
            ReferenceCaches cache = new ReferenceCaches();
            cache.setModificationDate(time);
            cache.setAppId(context.getApplicationContext().getPackageName());
            cache.setRefId(issue.getId());
            entities.getReferenceCachesRepository().save(cache);

        }

        // Delete the old database once its issues have been read
        DatabaseHelper.delete(context);

    }
}
