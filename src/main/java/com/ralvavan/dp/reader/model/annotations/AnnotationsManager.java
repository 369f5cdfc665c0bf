/*
 * Holds one issue's bookmarks and notes for a user and reader in an in-memory CQEngine collection.
 * It loads that collection from the annotation repository on a background task, answers
 * location-based queries from it, and writes each change back to the repository in the background.
 * The constructor starts the load and a network clock check; until the load's onPostExecute runs,
 * _annotations is null, isInitialized is false and getBookmarks, getNotes and getBookmarksAndNotes
 * return empty lists. save and deleteByID both update the collection, start a background
 * repository write and notify the registered listeners, and onLoaded is sent after every finished
 * load. Bookmark ids are built from the location string while notes get random ids, and
 * synchronize reloads the collection when the server reported changes.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.googlecode.cqengine.CQEngine;
import com.googlecode.cqengine.IndexedCollection;
import com.googlecode.cqengine.index.compound.CompoundIndex;
import com.googlecode.cqengine.index.hash.HashIndex;
import com.googlecode.cqengine.query.Query;
import com.googlecode.cqengine.query.QueryFactory;
import com.googlecode.cqengine.query.option.OrderByOption;
import com.googlecode.cqengine.query.option.QueryOption;
import com.googlecode.cqengine.resultset.ResultSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_ARTICLE_LOCATION;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_ID;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_LOCATION;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_PAGE_LOCATION;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_REFERENCE;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_SPREAD_LOCATION;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_TITLE;
import static com.ralvavan.dp.reader.model.annotations.IAnnotationAttributes.ANNOTATION_TYPE;
import static com.googlecode.cqengine.query.QueryFactory.and;
import static com.googlecode.cqengine.query.QueryFactory.ascending;
import static com.googlecode.cqengine.query.QueryFactory.descending;
import static com.googlecode.cqengine.query.QueryFactory.equal;
import static com.googlecode.cqengine.query.QueryFactory.has;
import static com.googlecode.cqengine.query.QueryFactory.not;
import static com.googlecode.cqengine.query.QueryFactory.or;
import static com.googlecode.cqengine.query.QueryFactory.orderBy;

public class AnnotationsManager {

    /**
     * save reports New when no annotation with the id was in the collection and Updated otherwise;
     * deleteByID reports Deleted.
     */
    public enum ModificationType {
        /** The annotation has been created. */
        New,
        /** The annotation has been updated. */
        Updated,
        /** The annotation has been deleted. */
        Deleted
    }

    /**
     * onAnnotationUpdated runs on the thread that called save or deleteByID, with the collection
     * already changed and the background repository write possibly still pending; onLoaded runs
     * from the loader's onPostExecute on the main thread after _annotations has been replaced.
     */
    public interface AnnotationsModificationListener {
        void onAnnotationUpdated(IAnnotation annotation, ModificationType modificationType);

        void onLoaded();
    }

    /**
     * Used only by synchronize, to post the reload after a sync that found server changes.
     */
    protected Handler _handler = SafeHandler.getInstance().createHandler();
    protected Context _context;
    protected AnnotationsSettings _annotationsSettings;
    protected IAnnotationsEntities _annotationsEntities;
    protected String _issueId = "";
    protected String _userId = "";
    protected String _appId;
    protected String _readerId;
    /**
     * Milliseconds added to System.currentTimeMillis by getDateWithLocalOffset; it stays 0 unless
     * the network check in the constructor reports a difference larger than 10 minutes.
     */
    protected long _timeDiff = 0;
    protected AnnotationSynchronizationService _synchClient;
    /**
     * Copy-on-write, so the notify loops iterate a snapshot and a listener can add or remove
     * listeners inside its callback without breaking the loop.
     */
    protected CopyOnWriteArrayList<AnnotationsModificationListener> _annotationsModificationListeners = new CopyOnWriteArrayList<>();
    /**
     * Sort order for note lists: section, then spread, then page, with pages within a spread in
     * descending order when the constructor got isRightToLeft true.
     */
    protected OrderByOption<IAnnotation> _orderByPageLocation;
    protected String _currentPage;
    protected boolean _isRightToLeft;
    /**
     * The task currently loading, or null once its onPostExecute has run; load compares against
     * its parameters to skip repeating an identical load.
     */
    protected AnnotationsLoader _loadingTask;
    /**
     * Replaced as a whole by each finished load and null before the first one, which is what
     * isInitialized checks.
     */
    private IndexedCollection<IAnnotation> _annotations;

    public boolean isInitialized() {
        return _annotations != null;
    }

    /**
     * Null or empty issue, user and reader ids become empty strings, and an empty issue id makes
     * the loader return an empty collection. Without settings no sync client is made and
     * synchronize does nothing. The load starts at the end, after every field the loader reads has
     * been set.
     */
    public AnnotationsManager(Context context, AnnotationsSettings settings, String issueId, String userId, String readerId, IAnnotationsEntities entities, boolean isRightToLeft) {
        _context = context;
        _annotationsSettings = settings;
        _annotationsEntities = entities;
        _userId = TextUtils.isEmpty(userId) ? "" : userId;
        _issueId = TextUtils.isEmpty(issueId) ? "" : issueId;
        _readerId = TextUtils.isEmpty(readerId) ? "" : readerId;
        _appId = context.getApplicationContext().getPackageName();
        _annotationsModificationListeners = new CopyOnWriteArrayList<>();

        if (_annotationsSettings != null) {
            _synchClient = new AnnotationSynchronizationService(context, _annotationsSettings);
        }

        // Example with isRightToLeft true: two notes in section 1, spread 4, on pages 1 and 2 are
        // listed page 2 first.
        _orderByPageLocation = orderBy(ascending(ANNOTATION_ARTICLE_LOCATION), ascending(ANNOTATION_SPREAD_LOCATION), (isRightToLeft) ? descending(ANNOTATION_PAGE_LOCATION) : ascending(ANNOTATION_PAGE_LOCATION));

        DeviceUtils.getNetworkDateDifferenceAsync(new DeviceUtils.OnCheckDateDifferenceListener() {
            @Override
            public void onDateDifferenceChecked(long timeDiff) {
                // A value of -1 is skipped and leaves the offset at 0. A difference of 15 minutes
                // (900000 ms) exceeds the 600000 ms limit, so it is stored and the user is told to
                // enable the automatic date; a 5 minute difference is ignored.
                if (timeDiff != -1) {
                    // Datetime innacurate if timeDiff is more than 10 minutes
                    if (Math.abs(timeDiff) > 10 * 60 * 1000) {
                        _timeDiff = timeDiff;
                        Toast.makeText(_context, R.string.annot_date_innacurate_please_enable_automatic_date, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        load();
    }

    protected void load() {
        load(_readerId);
    }

    protected void load(String readerId) {
        // Starts a new task unless the task in flight was started with the same issue, user and
        // reader ids; the triple is ordered as the loader's SQL placeholders expect.
        if (_loadingTask == null || !Arrays.equals(_loadingTask.getParams(), new String[]{_issueId, _userId, readerId})) {
            _loadingTask = new AnnotationsLoader();
            _loadingTask.execute(new String[]{_issueId, _userId, readerId});
        }
    }

    /**
     * Builds a new collection off the main thread, indexed on id and on the (type, reference)
     * pair, and fills it from the repository rows for the issue, user and reader that are not
     * flagged deleted. The result is then swapped in on the main thread.
     */
    public class AnnotationsLoader extends AsyncTask<String, Object, IndexedCollection<IAnnotation>> {

        String[] _params;

        @Override
        protected IndexedCollection<IAnnotation> doInBackground(final String... params) {
            // Kept so load can compare a running task's parameters and onPostExecute can read the
            // reader id from index 2.
            _params = params;

            IndexedCollection<IAnnotation> indexedCollection = CQEngine.newInstance();
            indexedCollection.addIndex(CompoundIndex.onAttributes(ANNOTATION_TYPE, ANNOTATION_REFERENCE));
            indexedCollection.addIndex(HashIndex.onAttribute(ANNOTATION_ID));

            // Reads the manager's current _issueId; when it is empty, no query runs and the loaded
            // collection is empty.
            if (!TextUtils.isEmpty(_issueId)) {
                List<IAnnotation> annotations = _annotationsEntities.getAnnotationRepository().find(new ObjectCriteria() {
                    @Override
                    public String getStringConditions() {
                        // The three placeholders take params in order: issue id, user id, reader
                        // id.
                        return "ref_id=? and user_id=? and deleted=0 and readerId=? ";
                    }

                    @Override
                    public String[] getParams() {
                        return params;
                    }
                });

                indexedCollection.addAll(annotations);
            }

            return indexedCollection;
        }

        public String[] getParams() {
            return _params;
        }

        @Override
        protected void onPostExecute(IndexedCollection<IAnnotation> annotations) {
            // The reader id becomes current only here, once its annotations are in place, and
            // clearing _loadingTask lets a later load with the same ids run again.
            _annotations = annotations;
            _readerId = getParams()[2];
            _loadingTask = null;
            performLoaded();
        }
    }

    /**
     * Copies the result set into a new list, and a null query gives an empty list. The query runs
     * on _annotations directly, so call it only once isInitialized is true.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> query) {
        List<IAnnotation> result = new ArrayList<>();

        if (query != null) {
            ResultSet<IAnnotation> annotations = _annotations.retrieve(query);
            for (IAnnotation annot : annotations) {
                result.add(annot);
            }
        }

        return result;
    }

    /**
     * Same as the one-argument form, with a single option applied, such as _orderByPageLocation
     * for page order.
     */
    public List<IAnnotation> getAnnotations(Query<IAnnotation> query, QueryOption<IAnnotation> queryOption) {
        List<IAnnotation> result = new ArrayList<>();

        if (query != null) {
            ResultSet<IAnnotation> annotations = _annotations.retrieve(query, QueryFactory.queryOptions(queryOption));
            for (IAnnotation annot : annotations) {
                result.add(annot);
            }
        }

        return result;
    }

    //***********************************************************************************************
    //Listeners handling
    //region
    /**
     * Add a {@link AnnotationsModificationListener}.
     *
     * @param listener the listener.
     */
    public void addModificationListener(final AnnotationsModificationListener listener) {
        // A listener already present (by equals) is not added twice, so each one is notified once
        // per event.
        if (_annotationsModificationListeners != null && !_annotationsModificationListeners.contains(listener)) {
            _annotationsModificationListeners.add(listener);
        }
    }

    /**
     * Remove the {@link AnnotationsModificationListener}.
     *
     * @param modificationListener the listener.
     */
    public void removeModificationListener(final AnnotationsModificationListener modificationListener) {
        if (_annotationsModificationListeners != null) {
            _annotationsModificationListeners.remove(modificationListener);
        }
    }
    //endregion

    private void performAnnotationUpdated(IAnnotation annotation, ModificationType modificationType) {
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onAnnotationUpdated(annotation, modificationType);
        }
    }

    private void performLoaded() {
        for (AnnotationsModificationListener listener : _annotationsModificationListeners) {
            listener.onLoaded();
        }
    }

    //***********************************************************************************************
    //Query on page
    //region
    @NonNull
    public List<IAnnotation> getBookmarks(final @Nullable ReaderLocation... locations) {
        // Builds type == BOOKMARK, ANDed with an OR of id matches for every location with a
        // non-empty string; for locations A and B that is type == BOOKMARK and (id == BOOKMARK#A
        // or id == BOOKMARK#B). A null array, or one whose locations all have empty strings, adds
        // no id filter, so every bookmark is returned. Before the first load the list is empty.
        List<IAnnotation> annotations = new ArrayList<>();

        if (_annotations != null) {

            Query<IAnnotation> annotationIdsQuery = null;
            if (locations != null) {

                for (ReaderLocation currentLocation : locations) {
                    if (!TextUtils.isEmpty(currentLocation.getLocation())) {
                        if (annotationIdsQuery == null) {
                            // An exact match on the id createBookmark gives, so a location string
                            // that is a prefix of another does not match the longer one's bookmark.
                            annotationIdsQuery = equal(ANNOTATION_ID, "BOOKMARK#" + currentLocation.getLocation());
                        } else {
                            annotationIdsQuery = or(annotationIdsQuery, equal(ANNOTATION_ID, "BOOKMARK#" + currentLocation.getLocation()));
                        }
                    }
                }
            }

            Query<IAnnotation> query = QueryFactory.equal(ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue());

            if (annotationIdsQuery != null) {
                query = and(query, annotationIdsQuery);
            }

            ResultSet<IAnnotation> bookmarks = _annotations.retrieve(query);

            for (IAnnotation annot : bookmarks) {
                annotations.add(annot);
            }
        }

        return annotations;
    }

    @Nullable
    public IAnnotation getBookmark(final @Nullable ReaderLocation... locations) {
        // Returns the first match, or null when none exists or nothing is loaded; no ordering
        // option is given, so with several locations the first match follows the collection's
        // retrieval order.
        List<IAnnotation> bookmarks = getBookmarks(locations);
        return (!bookmarks.isEmpty()) ? bookmarks.get(0) : null;
    }

    public List<IAnnotation> getNotes(final @Nullable ReaderLocation... locations) {
        // Keeps non-bookmark annotations with a non-null title. For each location with a non-empty
        // string, it also matches those whose path equals the location string or whose location
        // equals the ReaderLocation itself, and all these conditions are ORed. Results come sorted
        // by _orderByPageLocation. Null or all-empty locations drop the location filter, and an
        // unloaded manager gives an empty list.
        List<IAnnotation> annotations = new ArrayList<>();

        if (_annotations != null) {

            Query<IAnnotation> queryOr = null;
            if (locations != null) {

                for (ReaderLocation currentLocation : locations) {
                    if (!TextUtils.isEmpty(currentLocation.getLocation())) {
                        if (queryOr == null) {
                            queryOr = or(equal(ANNOTATION_REFERENCE, currentLocation.getLocation()), equal(ANNOTATION_LOCATION, currentLocation));
                        } else {
                            queryOr = or(queryOr, or(equal(ANNOTATION_REFERENCE, currentLocation.getLocation()), equal(ANNOTATION_LOCATION, currentLocation)));
                        }
                    }
                }
            }


            Query<IAnnotation> query = not(equal(ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));
            query = and(query, has(ANNOTATION_TITLE));
            if (queryOr != null) {
                query = and(query, queryOr);
            }

            ResultSet<IAnnotation> notes = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));
            for (IAnnotation annot : notes) {
                annotations.add(annot);
            }
        }

        return annotations;
    }
    //endregion

    //***********************************************************************************************
    //Synchronisation with server
    //region
    public void synchronize() {

        // Runs synchronously on the calling thread. The server-change check comes before
        // synchronize, and only a positive check posts a reload through _handler, so the
        // collection is rebuilt from the repository after the sync call has returned.
        if (_synchClient != null) {

            final boolean hasDistantChanges = _synchClient.hasDistantChanges(_userId, _appId);
            _synchClient.synchronize(_userId, _appId);

            if (hasDistantChanges) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        load();
                    }
                });
            }

        }
    }
    //endregion

    //***********************************************************************************************
    //Create Annotation
    //region
    /**
     * Create a bookmark on a location. Save required after this
     */
    public IAnnotation createBookmark(ReaderLocation location, String pageName, String metadata) {
        // Only builds the object; save adds it. Because the id comes from the location, saving a
        // second bookmark for the same location replaces the stored one and is reported as
        // Updated. Dates use the clock offset, and a location without a reader id takes the
        // manager's current one.
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.BOOKMARK);
        annotation.setPath(location.getLocation());
        // The id is derived from the location, so there is at most one bookmark per location, and
        // getBookmarks relies on this id.
        annotation.setId("BOOKMARK#" + location.getLocation());
        annotation.setLocationId(location.getLocation());
        annotation.setLocationType(String.valueOf(location.getLocationType()));
        annotation.setReaderId(TextUtils.isEmpty(location.getReaderId()) ? _readerId : location.getReaderId());
        annotation.setModificationDate(getDateWithLocalOffset());
        annotation.setCreationDate(getDateWithLocalOffset());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(pageName);
        annotation.setMetadata(metadata);

        return annotation;
    }


    /**
     * Create a Annotation. Save required after this
     */
    public IAnnotation createNote(ReaderLocation location, String title, String note, String metadata) {
        // Each call gets a random UUID, so notes at the same location never replace each other. A
        // null title keeps the note out of getNotes, which requires a title, but not out of
        // getBookmarksAndNotes.
        IAnnotation annotation = new Annotation(AnnotationTypeEnum.NOTE);
        annotation.setPath(location.getLocation());
        annotation.setLocationId(location.getLocation());
        annotation.setLocationType(String.valueOf(location.getLocationType()));
        annotation.setReaderId(TextUtils.isEmpty(location.getReaderId()) ? _readerId : location.getReaderId());
        annotation.setId(UUID.randomUUID().toString());
        annotation.setIssueId(_issueId);
        annotation.setUserId(_userId);
        annotation.setTitle(title);
        annotation.setModificationDate(getDateWithLocalOffset());
        annotation.setCreationDate(getDateWithLocalOffset());
        annotation.setNote(note);
        annotation.setMetadata(metadata);
        return annotation;
    }
    //endregion


    //***********************************************************************************************
    //Sorted Bookmarks and Notes retrieval
    //region
    public List<IAnnotation> getBookmarksAndNotes() {
        // Returns every annotation whose type is not BOOKMARK, titled or not, in
        // _orderByPageLocation order; an unloaded manager gives an empty list.
        List<IAnnotation> annotations = new ArrayList<>();

        if (_annotations != null) {

            Query<IAnnotation> query = not(equal(ANNOTATION_TYPE, AnnotationTypeEnum.BOOKMARK.getValue()));
            ResultSet<IAnnotation> notes = _annotations.retrieve(query, QueryFactory.queryOptions(_orderByPageLocation));
            for (IAnnotation annot : notes) {
                annotations.add(annot);
            }
        }

        return annotations;
    }
    //endregion

    //***********************************************************************************************
    //DataBase access
    //region

    public IndexedCollection<IAnnotation> getAnnotations() {
        // The live collection, null before the first load; changes made through it skip the
        // repository writes and listener calls that save and deleteByID perform.
        return _annotations;
    }

    /**
     * Writes the annotation, then a reference-cache row for this app, user and issue, on a
     * background task, both carrying the modification date set just before. Any exception is
     * printed and dropped, so callers and listeners are not told of a failed write. The id fields
     * are read when the task runs, so changing them in between affects the row.
     */
    private void internalSave(IAnnotation annotation) {

        AsyncTask<IAnnotation, Object, Object> saveTask = new AsyncTask<IAnnotation, Object, Object>() {

            @Override
            protected Object doInBackground(IAnnotation... params) {
                try {
                    IAnnotation annotation = params[0];
                    if (annotation != null) {

                        // Overwrites the date on the same object the collection holds, using the
                        // device clock without _timeDiff.
                        annotation.setModificationDate(System.currentTimeMillis());
                        _annotationsEntities.getAnnotationRepository().save(annotation);

                        ReferenceCaches referenceCaches = new ReferenceCaches();
                        referenceCaches.setAppId(_appId);
                        referenceCaches.setUserId(_userId);
                        referenceCaches.setRefId(_issueId);
                        referenceCaches.setModificationDate(annotation.getModificationDate());
                        _annotationsEntities.getReferenceCachesRepository().save(referenceCaches);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        };

        saveTask.execute(annotation);
    }

    /**
     * Looks up by id through the hash index and returns null when the id is absent. uniqueResult
     * throws if several objects share the id, and save keeps one object per id by replacing the
     * old instance. Requires a loaded collection.
     */
    public IAnnotation getAnnotation(String id) {
        IAnnotation annot = null;

        Query<IAnnotation> query = QueryFactory.equal(ANNOTATION_ID, id);
        ResultSet<IAnnotation> result = _annotations.retrieve(query);

        if (result.size() > 0) {
            annot = result.uniqueResult();
        }

        return annot;
    }

    public void save(IAnnotation annotation) {
        // Does nothing before the first load.
        if (_annotations != null) {

            // Stays Updated when the collection already holds this same instance, which is then
            // left in place; removing and re-adding is only done for a different instance with the
            // same id.
            ModificationType type = ModificationType.Updated;

            IAnnotation annot = getAnnotation(annotation.getId());
            if (annot == null) {
                annot = annotation;
                type = ModificationType.New;

                _annotations.add(annot);
            } else if (annot != annotation) {
                type = ModificationType.Updated;

                //Replace if not same instance, the compound Index needs to reindex the object if any value is changing
                _annotations.remove(annot);
                _annotations.add(annotation);
            }

            // Clears any earlier delete flag, since the loader only reads rows with deleted=0 and
            // a resaved annotation must come back on the next load.
            annotation.setDeleted(false);
            internalSave(annotation);

            // Listeners run after the write has been started, not after it finishes.
            performAnnotationUpdated(annotation, type);
        }
    }

    public void delete(IAnnotation annotation) {
        // A null annotation is ignored; otherwise the stored instance with the same id is deleted,
        // even if the argument is a different object.
        if (annotation != null) {
            deleteByID(annotation.getId());
        }
    }

    public void deleteByID(@NonNull String annotationID) {

        // Soft delete: the stored instance is flagged, dropped from the collection and reported to
        // listeners. The flag is then written in the background so later loads skip the row. An
        // unknown id changes nothing.
        IAnnotation annot = getAnnotation(annotationID);

        if (annot != null) {
            //Traitement supprimer un élément
            annot.setDeleted(true);
            _annotations.remove(annot);

            ModificationType type = ModificationType.Deleted;
            performAnnotationUpdated(annot, type);

            internalSave(annot);

        }

    }

    public void toggleBookmark(ReaderLocation location, String pageName, String metadata) {

        // Orientation comes from the application's resource configuration. In portrait only the
        // first bookmark found is removed, while in landscape every bookmark getBookmarks returns
        // for the location is removed. If none is found, one is created and saved in both modes.
        if (_context.getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Mode portrait
            IAnnotation bookmark = getBookmark(location);
            if (bookmark == null) {
                // no bookmark found for this location
                bookmark = createBookmark(location, pageName, metadata);
                save(bookmark);
            } else {
                // bookmark found for this location
                delete(bookmark);
            }

        } else {
            //Mode paysage

            List<IAnnotation> annotations = getBookmarks(location);

            if (annotations == null || annotations.size() <= 0) {
                // no bookmark has been found for the location
                IAnnotation bookmark = createBookmark(location, pageName, metadata);
                save(bookmark);
            } else {
                // bookmark has been found: delete all the bookmarks
                for (IAnnotation bookmark : annotations) {
                    delete(bookmark);
                }
            }
        }

    }

    public boolean isBookmarkedLocations(final ReaderLocation... locations) {

        // Returns true at the first location that has a bookmark, checking one location at a time;
        // a null array gives false. A location with an empty string matches any bookmark, since
        // getBookmarks then applies no id filter.
        if (locations != null) {
            for (ReaderLocation currentLocation : locations) {
                IAnnotation bookmark = getBookmark(currentLocation);
                if (bookmark != null) {
                    return true;
                }
            }
        }

        return false;
    }

    //endregion

    //***********************************************************************************************
    //Utils
    //region
    public long getDateWithLocalOffset() {
        // Example: with _timeDiff 900000 the result is 15 minutes past the device clock; with the
        // default 0 it is the device clock.
        return System.currentTimeMillis() + _timeDiff;
    }
    //endregion

    //***********************************************************************************************
    //Getters/Setters
    //region
    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        // Does not reload: the new value applies to later loads, new annotations and background
        // writes, while the loaded collection keeps the old issue's annotations.
        _issueId = issueId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        // Like setIssueId, this does not reload; later loads, new annotations and writes use the
        // new user.
        _userId = userId;
    }

    public String getAppId() {
        return _appId;
    }

    public void setAppId(String appId) {
        // Used by the sync calls and by the reference-cache rows written after each save.
        _appId = appId;
    }

    public String getReaderId() {
        // Reflects the reader of the last finished load, not one requested through
        // setReaderIdAndLoad that is still loading.
        return _readerId;
    }

    public void setReaderIdAndLoad(String readerId) {
        // Only starts a load; _readerId changes when that load finishes, so until then new
        // annotations without their own reader id get the previous one.
        load(readerId);
    }
    //endregion

    //***********************************************************************************************
    //Releases settings
    //region
    public void releaseListeners() {
        // Removes every listener; later events reach only listeners added afterwards.
        _annotationsModificationListeners.clear();
    }
    //endregion

}
