/*
 * Adapts the reader's AnnotationsManager to the AnnotationService interface by keeping a HashSet
 * of AnnotationImpl wrappers that mirror the manager's annotations. initCache fills the cache,
 * either at construction when the manager is already initialized or later from the manager's
 * onLoaded callback. After that, the modification listener keeps the cache in step by swapping
 * wrappers by ID, and it forwards each change to the registered AnnotationListeners on the UI
 * thread. Queries filter that cache. Creation, update and deletion go straight to the manager and
 * reach the cache only through its callbacks. onReaderContextFinish detaches the listeners and the
 * manager subscription.
 */
package com.ralvavan.dp.reader.sdk;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationsUtils;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.CollectionsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

class AnnotationServiceImpl implements AnnotationService 
{
    // -- Fields ----------------------------------------------------------------------------- //
    
    protected ReaderActivity _container;
    /**
     * May be null when the container has no reader view. In that case the document and manager
     * come from the container instead.
     */
    protected ReaderView _engine;
    protected AnnotationsManager _manager;
    protected AVEDocument _document;

    /**
     * Listeners are only read inside the runnables posted to the UI thread, so the list is
     * iterated at the moment each dispatch runs, not when it was requested.
     */
    protected Collection<AnnotationListener> _listeners = new ArrayList<>();
    /**
     * Wrappers hash on both the legacy annotation and the location but compare equal on the legacy
     * annotation alone, so replacing an entry is done by ID lookup rather than by equality.
     */
    protected HashSet<Annotation> _cache = new HashSet<>();
    
    // -- Constructor and Methods ------------------------------------------------------------ //

    AnnotationServiceImpl(@NonNull ReaderActivity container)
    {
        _container = container;
        _engine = container.getReaderView();
        if (_engine != null)
        {
            _manager = _engine.getAveDocument().getAnnotationsManager();
            _document = _engine.getAveDocument();
        }
        else
        {
            // No engine: retrieve manager from the container's document
            _manager = _container.getAveDocument().getAnnotationsManager();
            _document = _container.getAveDocument();
        }
        // The listener field is declared below the constructor, but field initializers run before
        // the constructor body, so it is already set here.
        _manager.addModificationListener(_legacyListener);
        // May already be initialized
        if (_manager.isInitialized())
        {
            // If the manager is not initialized yet, the cache stays empty until the manager calls
            // onLoaded, which runs initCache.
            initCache();
        }
    }

    /**
     * Each wrap converts the location and looks up a fresh thumbnail, so a wrapper reflects the
     * document state at the time it is built.
     */
    private AnnotationImpl wrap(IAnnotation annot)
    {
        ReaderLocation readerLoc = annot.getLocation();
        Location loc = LocationUtils.fromReaderLocation(readerLoc);
        File thumb = _document.getThumbnailForLocation(_container, readerLoc);
        return new AnnotationImpl(annot, loc, thumb);
    }

    private void initCache()
    {
        Collection<IAnnotation> legacyObjects = _manager.getAnnotations();
        for (IAnnotation legacyObject : legacyObjects)
        {
            _cache.add(wrap(legacyObject));
        }
        // The collection passed on is a read-only view of the live cache, so listeners see later
        // changes to it. Listeners only hear about it if they are registered when the posted
        // runnable runs.
        dispatchAnnotationsLoaded(Collections.unmodifiableCollection(_cache));
    }

    @NonNull
    @Override
    public Collection<Annotation> getAnnotations()
    {
        // A view, not a copy: entries added or removed later by the modification listener show up
        // in the returned collection.
        return Collections.unmodifiableCollection(_cache);
    }

    @NonNull
    @Override
    public Collection<Annotation> getAnnotationsByTypes(final int[] annotationType)
    {
        // Keeps annotations whose SDK type is any value in the array. For example, {TYPE_BOOKMARK,
        // TYPE_NOTE} returns bookmarks and notes.
        Collection<Annotation> results = CollectionsUtils.filter(_cache,
                new CollectionsUtils.Predicate<Annotation>() {
                    public boolean apply(Annotation annot) {
                        return ArrayUtils.contains(annotationType, annot.getType());
                    }
                });
        return Collections.unmodifiableCollection(results);
    }

    @NonNull
    @Override 
    public Collection<Annotation> getAnnotationsByLocation(@NonNull final Location loc)
    {
        Collection<Annotation> results = CollectionsUtils.filter(_cache,
                new CollectionsUtils.Predicate<Annotation>() {
                    public boolean apply(Annotation annot) {
                        return loc.equals(annot.getLocation());
                    }
                });
        return Collections.unmodifiableCollection(results);
   }

    /**
     * Combines the location match with a bookmark-type check. createAnnotation and isBookmarked
     * use it to detect an existing bookmark.
     */
    @NonNull
    private Collection<Annotation> getBookmarksByLocation(@NonNull final Location loc)
    {
        Collection<Annotation> results = CollectionsUtils.filter(_cache,
                new CollectionsUtils.Predicate<Annotation>() {
                    public boolean apply(Annotation annot) {
                        return loc.equals(annot.getLocation()) && annot.getType() == Annotation.TYPE_BOOKMARK;
                    }
                });
        return Collections.unmodifiableCollection(results);
    }

    @NonNull
    @Override
    public Collection<Annotation> getAnnotationsByReader(@NonNull final String readerID)
    {
        Collection<Annotation> results = CollectionsUtils.filter(_cache,
                new CollectionsUtils.Predicate<Annotation>() {
                    public boolean apply(Annotation annot) {
                        return readerID.equals(annot.getLocation().getReaderID());
                    }
                });
        return Collections.unmodifiableCollection(results);
    }

    @NonNull
    @Override
    public Collection<Annotation> getAnnotationsByLocationTypes(final int[] locationType)
    {
        Collection<Annotation> results = CollectionsUtils.filter(_cache,
                new CollectionsUtils.Predicate<Annotation>() {
                    public boolean apply(Annotation annot) {
                        // Matches on the location's type, not the annotation's type, so an array
                        // of page location types returns all annotations anchored to pages.
                        return ArrayUtils.contains(locationType, annot.getLocation().getType());
                    }
                });
        return Collections.unmodifiableCollection(results);
    }

    @Override
    public Annotation createAnnotation(int type, @NonNull Location loc, @Nullable String title, @Nullable String text, @ColorInt int color, @Nullable Rect rect)
    {
        ReaderLocation readerLoc = LocationUtils.toReaderLocation(loc);
        IAnnotation result = null;
        // Only bookmark and note types create anything here. Every other type leaves result null,
        // and the method returns null.
        switch (type)
        {
            case Annotation.TYPE_BOOKMARK:
                Collection<Annotation> presenceCheck = getBookmarksByLocation(loc);
                // At most one bookmark per equal location. A second request for the same location
                // creates nothing and returns null.
                if (presenceCheck.isEmpty())
                {
                    // A null or empty title falls back to the display caption of the engine's
                    // current page.
                    result = _manager.createBookmark(readerLoc, 
                            (TextUtils.isEmpty(title) ? SpreadHelper.getPageCaptionForDisplay(_engine.getCurrentPage()) : title), 
                            AnnotationsUtils.createMetadata(_engine));
                }
                break;
            case Annotation.TYPE_NOTE:
                result = _manager.createNote(readerLoc, title, text, AnnotationsUtils.createMetadata(_engine));
                break;
        }

        AnnotationImpl impl = null;
        if (result != null)
        {
            // The annotation is saved before it is wrapped. The returned wrapper is separate from
            // the cache entry that the manager's New callback adds.
            _manager.save(result);
            impl = wrap(result);
        }
        return impl;
    }

    @Override
    public void updateAnnotation(@NonNull Annotation newData)
    {
        // Only wrappers made by this class or by AnnotationUtils can be passed in. Setters on
        // AnnotationImpl write through to the legacy annotation, so saving that target persists
        // the caller's edits.
        IAnnotation target = ((AnnotationImpl)newData)._target;
        _manager.save(target);
    }

    @Override
    public void deleteAnnotation(@NonNull String annotID)
    {
        // The cache is not touched here; it changes only when the manager reports a Deleted
        // modification.
        _manager.deleteByID(annotID);
    }

    /**
     * Returns true when the cache holds a bookmark whose location equals loc.
     */
    @Override
    public boolean isBookmarked(@NonNull Location loc)
    {
        // Check first for the whole location
        Collection<Annotation> locBookmarks = getBookmarksByLocation(loc);
        if (!locBookmarks.isEmpty()) {
            return true;
        }

        List<Location.ArticleLocation> articles = new ArrayList<>();

        // Check for bookmarks in each article
        for (Location.ArticleLocation location : articles)
        {
            Collection<Annotation> articleBookmarks = getBookmarksByLocation(location);
            if (!articleBookmarks.isEmpty())
            {
                return true;
            }
        }

        return false; // No bookmark found
    }

    @Override
    @Nullable
    public Collection<Annotation> bookmark(@NonNull Location loc)
    {
        Collection<Annotation> result = new ArrayList<>();
        // Delegates to createAnnotation, so the same duplicate check and title fallback apply.
        Annotation bookmark = createAnnotation(Annotation.TYPE_BOOKMARK, loc, null, null, 0, null);
        if (bookmark != null) 
        {
            result.add(bookmark);
        }
        // Never null: the list holds one new bookmark, or nothing when one already existed at that
        // location.
        return result;
    }

    @Override
    public void setAnnotationVisibility(boolean visible, boolean withAnimation)
    {
        // Any call throws, so callers must not invoke this on this implementation.
        throw new UnsupportedOperationException("Not yet supported");
    }

    // -- Listener-related methods --------------------------------------------------------------------- //

    @Override 
    public void addListener(@NonNull AnnotationListener listener)
    {
        _listeners.add(listener);
    }

    @Override 
    public void removeListener(@NonNull AnnotationListener listener)
    {
        _listeners.remove(listener);
    }
    
    /**
     * Called by AVEReaderContext.servicesNotifyFinish. Unsubscribing from the manager stops
     * further cache updates and dispatches.
     */
    @Override
    public void onReaderContextFinish() 
    {
        _listeners.clear();
        _manager.removeModificationListener(_legacyListener);
    }
    
    @Override
    public void dispatchAnnotationsLoaded(final Collection<Annotation> annots)
    {
        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, which keeps every AnnotationListener callback on the UI thread as its
        // annotations require.
        _container.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (AnnotationListener listener : _listeners)
                {
                    listener.onAnnotationsLoaded(annots);
                }
            }
        });
    }

    @Override
    public void dispatchAnnotationCreated(final Annotation annot)
    {
        _container.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (AnnotationListener listener : _listeners)
                {
                    listener.onAnnotationCreated(annot);
                }
            }
        });
    }

    @Override
    public void dispatchAnnotationUpdated(final Annotation annot)
    {
        _container.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (AnnotationListener listener : _listeners)
                {
                    listener.onAnnotationUpdated(annot);
                }
            }
        });
    }

    @Override
    public void dispatchAnnotationDeleted(final Annotation annot)
    {
        _container.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for (AnnotationListener listener : _listeners)
                {
                    listener.onAnnotationDeleted(annot);
                }
            }
        });
    }

    // -- AnnotationsModificationListener ---------------------------------------------------------------- //

    protected AnnotationsManager.AnnotationsModificationListener _legacyListener = new AnnotationsManager.AnnotationsModificationListener()
    {
        @Override
        public void onLoaded()
        {
            // Runs when the manager finishes loading after this service was built; initCache adds
            // to the existing cache without clearing it first.
            initCache();
        }
        
        @Override
        public void onAnnotationUpdated(IAnnotation annotation, AnnotationsManager.ModificationType modificationType)
        {
            // The annotation is wrapped before the switch so every case works with a wrapper that
            // has a current location and thumbnail.
            final AnnotationImpl wrapped = wrap(annotation);
            switch (modificationType)
            {
                case New:
                    _cache.add(wrapped);
                    dispatchAnnotationCreated(wrapped);
                    break;
                case Updated:
                    // The old entry is found by ID because its hash includes its location, which
                    // may differ from the new wrapper's, so removing the new wrapper directly
                    // could miss the old entry.
                    Annotation oldUp = CollectionsUtils.find(_cache, new CollectionsUtils.Predicate<Annotation>() {
                        @Override
                        public boolean apply(Annotation annot) {
                            return wrapped.getID().equals(annot.getID());
                        }
                    });
                    _cache.remove(oldUp);
                    _cache.add(wrapped);
                    dispatchAnnotationUpdated(wrapped);
                    break;
                // Listeners receive the freshly wrapped object, not the instance that was cached.
                case Deleted:
                    Annotation oldDel = CollectionsUtils.find(_cache, new CollectionsUtils.Predicate<Annotation>() {
                        @Override
                        public boolean apply(Annotation annot) {
                            return wrapped.getID().equals(annot.getID());
                        }
                    });
                    _cache.remove(oldDel);
                    dispatchAnnotationDeleted(wrapped);
                    break;
            }
        }
    };

    // -- Nested Types ----------------------------------------------------------------------- //

    /**
     * Wraps a legacy IAnnotation together with its SDK location and thumbnail.
     */
    static class AnnotationImpl implements Annotation
    {
        /**
         * The wrapped legacy annotation. Getters and setters read and write it directly, and
         * updateAnnotation saves it.
         */
        IAnnotation _target;
        Location _location;
        File _thumbnail;

        AnnotationImpl(IAnnotation annot, Location loc, File thumb)
        {
            _target = annot;
            _location = loc;
            _thumbnail = thumb;
        }

        @Override
        public int getType()
        {
            // Maps each legacy type to the TYPE_* constant of the same name, for example CROSS_OUT
            // to TYPE_CROSS_OUT, which is 3. Any other value throws.
            int type;
            switch (_target.getType())
            {
                case NONE:
                    type = TYPE_NONE;
                    break;
                case HIGHLIGHT:
                    type = TYPE_HIGHLIGHT;
                    break;
                case UNDERLINE:
                    type = TYPE_UNDERLINE;
                    break;
                case CROSS_OUT:
                    type = TYPE_CROSS_OUT;
                    break;
                case BOOKMARK:
                    type = TYPE_BOOKMARK;
                    break;
                case NOTE:
                    type = TYPE_NOTE;
                    break;
                case RECT:
                    type = TYPE_RECT;
                    break;
                default:
                    throw new UnsupportedOperationException("Unknown type " + _target.getType());
            }
            return type;
        }

        @NonNull
        @Override
        public String getID()
        {
            return _target.getId();
        }

        @NonNull
        @Override
        public String getTitle()
        {
            return _target.getTitle();
        }

        @Nullable
        @Override
        public String getText()
        {
            return _target.getText();
        }

        @ColorInt
        @Override
        public int getColor()
        {
            return _target.getColor();
        }

        @Nullable
        @Override
        public Rect getCoords()
        {
            // Always null for these wrappers, whatever the legacy annotation holds.
            return null;
        }

        @NonNull
        @Override
        public Location getLocation()
        {
            return _location;
        }

        @Nullable
        @Override
        public File getThumbnail()
        {
            return _thumbnail;
        }

        @Override
        public long getCreationTimestamp()
        {
            return _target.getCreationDate();
        }

        @Override
        public long getModificationTimestamp()
        {
            return _target.getModificationDate();
        }

        @Override
        public boolean equals(Object o)
        {
            // Equality ignores location and thumbnail, so two wrappers of the same legacy
            // annotation are equal even if their locations differ.
            return o != null && o instanceof AnnotationImpl ? _target.equals(((AnnotationImpl)o)._target) : false;
        }

        @Override
        public int hashCode()
        {
            // Combines both hashes. For example, a target hash of 7 and a location hash of 3 give
            // 7 * 31 + 3 = 220.
            int result = _target.hashCode();
            return result * 31 + _location.hashCode();
        }

        @Override
        public void setTitle(@Nullable String title)
        {
            _target.setTitle(title);
        }

        @Override
        public void setText(@Nullable String text)
        {
            // Text is stored both as text and as note
            _target.setText(text);
            // Both fields receive the same value, so getText reflects the note that was set.
            _target.setNote(text);
        }

        @Override
        public void setColor(@ColorInt int color)
        {
            _target.setColor(color);
        }
    }
}
