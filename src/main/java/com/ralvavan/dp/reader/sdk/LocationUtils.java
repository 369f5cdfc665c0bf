package com.ralvavan.dp.reader.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.locations.AnchorLocation;
import com.ralvavan.dp.reader.model.locations.ArticleLocation;
import com.ralvavan.dp.reader.model.locations.ElementLocation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.model.locations.SceneLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helper class to convert reader locations (internal) to Ralvavan SDK locations.
 *
 * @hide
 */
public class LocationUtils {

    /**
     * Transform an internal {@link ReaderLocation} location to a SDK {@link Location} one.
     * @param location the internal reader location.
     * @return the {@link Location} that wraps the {@link ReaderLocation}
     * @throws RuntimeException if the type of location isn't managed.
     * @hide
     */
    public static Location fromReaderLocation(ReaderLocation location) {
        Location result;

        String readerID = location.getReaderId();

        // The internal type codes for anchor, scene, element and article match the SDK TYPE_
        // constants, while -1, the internal page position, is folded into the SDK page position
        // type.
        switch (location.getLocationType()) {
            // page position
            case 0: {
                PagePositionLocation pageLoc = (PagePositionLocation) location;
                // The internal spread number goes into the SDK page field and the internal page
                // number into the SDK subpage field.
                result = new Location.PagePositionLocation(readerID, pageLoc.getNumSection(), pageLoc.getNumSpread(), pageLoc.getNumPage());
                break;
            }
            // internal page position
            case -1: {
                InternalPagePositionLocation internalLoc = (InternalPagePositionLocation) location;
                // Both the internal and the public page position map to the same SDK type, so
                // converting back always gives a plain PagePositionLocation and never the internal
                // kind.
                result = new Location.PagePositionLocation(readerID, internalLoc.getNumSection(), internalLoc.getNumSpread(), internalLoc.getNumPage());
                break;
            }
            // anchor
            case 1: {
                AnchorLocation anchorLoc = (AnchorLocation) location;
                result = new Location.AnchorLocation(readerID, anchorLoc.getAnchorName());
                break;
            }
            // scene
            case 2: {
                SceneLocation sceneLoc = (SceneLocation) location;
                result = new Location.SceneLocation(readerID, sceneLoc.getSceneId());
                break;
            }
            // element
            case 3: {
                ElementLocation elementLoc = (ElementLocation) location;
                result = new Location.ElementLocation(readerID, elementLoc.getElementID());
                break;
            }
            // article
            case 4: {
                ArticleLocation articleLoc = (ArticleLocation) location;
                result = new Location.ArticleLocation(readerID, articleLoc.getArticleNumber());
                break;
            }
            // An unknown type code fails loudly instead of returning null, so callers never get a
            // null result.
            default:
                // This case can't happen, since we know all possible locations.
                // It would since if we add a new reader location in the future, we will have to manage it.
                throw new RuntimeException("Couldn't convert reader location: " + location.toString());
        }
        return result;
    }

    /**
     * Transform list internal {@link ReaderLocation} locations to a list of SDK {@link Location} ones.
     * @param readerLocations the internal reader locations to convert.
     * @return the converted ralvavan SDK locations.
     * @see #fromReaderLocation(ReaderLocation)
     * @hide
     */
    public static List<Location> fromReaderLocations(List<ReaderLocation> readerLocations) {
        List<Location> locations = new ArrayList<Location>();
        // A null list throws, and one unconvertible entry aborts the whole conversion; the output
        // keeps the input order.
        for (ReaderLocation readerLocation : readerLocations) {
            locations.add(fromReaderLocation(readerLocation));
        }
        return locations;
    }

    /**
     * Transform an SDK {@link Location} to an internal {@link ReaderLocation} one.
     * @param location the SDK location.
     * @return the converted location.
     * @throws RuntimeException if the type of location isn't managed.
     * @hide
     */
    public static ReaderLocation toReaderLocation(Location location) {
        ReaderLocation result;

        // The casts rely on the type code always matching the subclass, which the private Location
        // constructor guarantees.
        switch (location.getType()) {
            case Location.TYPE_PAGE_POSITION: {
                Location.PagePositionLocation pageLoc = (Location.PagePositionLocation) location;
                result = new com.ralvavan.dp.reader.model.locations.PagePositionLocation(
                        pageLoc.getSection(), pageLoc.getPage(), pageLoc.getSubPage());
                break;
            }
            case Location.TYPE_ANCHOR: {
                Location.AnchorLocation anchorLoc = (Location.AnchorLocation) location;
                result = new com.ralvavan.dp.reader.model.locations.AnchorLocation(anchorLoc.getAnchor());
                break;
            }
            case Location.TYPE_SCENE: {
                Location.SceneLocation sceneLoc = (Location.SceneLocation) location;
                result = new com.ralvavan.dp.reader.model.locations.SceneLocation(sceneLoc.getScene());
                break;
            }
            case Location.TYPE_ELEMENT: {
                Location.ElementLocation elementLoc = (Location.ElementLocation) location;
                result = new com.ralvavan.dp.reader.model.locations.ElementLocation(elementLoc.getElement());
                break;
            }
            case Location.TYPE_ARTICLE: {
                Location.ArticleLocation articleLoc = (Location.ArticleLocation) location;
                result = new com.ralvavan.dp.reader.model.locations.ArticleLocation(articleLoc.getArticle());
                break;
            }
            default:
                // This case can't happen, since we know all possible locations.
                // It would since if we add a new reader location in the future, we will have to manage it.
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }

        // The reader ID is set after construction because none of the internal constructors take
        // it; a null reader ID is passed through unchanged.
        result.setReaderId(location.getReaderID());

        return result;
    }

    /**
     * Transform list SDK {@link Location} locations to a list of internal {@link ReaderLocation} ones.
     * @param locations the SDK locations to convert.
     * @return the converted ralvavan internal locations.
     * @see #toReaderLocation(Location)
     * @hide
     */
    public static List<ReaderLocation> toReaderLocations(List<Location> locations) {
        List<ReaderLocation> readerLocations = new ArrayList<ReaderLocation>();
        for (Location location : locations) {
            readerLocations.add(toReaderLocation(location));
        }
        return readerLocations;
    }

    /**
     * Get the reader location type from the ralvavan SDK location type.
     * @param type the {@link Location} type.
     * @return the internal corresponding {@link ReaderLocation} type.
     * @see Location#getType()
     * @see ReaderLocation#getLocationType()
     * @hide
     */
    public static int getReaderLocationType(int type) {
        int result;
        // This mapping must stay in step with the case labels in fromReaderLocation.
        switch (type) {
            case Location.TYPE_PAGE_POSITION:
                result = 0;
                break;
            case Location.TYPE_ANCHOR:
                result = 1;
                break;
            case Location.TYPE_SCENE:
                result = 2;
                break;
            case Location.TYPE_ELEMENT:
                result = 3;
                break;
            case Location.TYPE_ARTICLE:
                result = 4;
                break;
            default:
                // This case can't happen, since we know all possible locations.
                // It would since if we add a new reader location in the future, we will have to manage it.
                throw new RuntimeException("Couldn't convert location type: " + type);
        }
        return result;
    }

    /**
     * Get the ID representing the location, for both types: {@link Location} and {@link ReaderLocation}.
     * @param location the {@link Location} to convert.
     * @return the location ID.
     * @throws RuntimeException if the type of location isn't managed.
     * @hide
     */
    public static String getReaderLocationID(Location location) {
        String result;
        switch (location.getType()) {
            case Location.TYPE_PAGE_POSITION: {
                Location.PagePositionLocation pageLoc = (Location.PagePositionLocation) location;
                // Locale.ROOT keeps the digits ASCII whatever the device locale; for example,
                // section 1, page 2, subpage 3 gives "1/2/3".
                result = String.format(Locale.ROOT, "%d/%d/%d", pageLoc.getSection(), pageLoc.getPage(), pageLoc.getSubPage());
                break;
            }
            case Location.TYPE_ANCHOR: {
                Location.AnchorLocation anchorLoc = (Location.AnchorLocation) location;
                // The string kinds return their raw ID, so an anchor and an element with the same
                // name produce the same ID string.
                result = anchorLoc.getAnchor();
                break;
            }
            case Location.TYPE_SCENE: {
                Location.SceneLocation sceneLoc = (Location.SceneLocation) location;
                result = sceneLoc.getScene();
                break;
            }
            case Location.TYPE_ELEMENT: {
                Location.ElementLocation elementLoc = (Location.ElementLocation) location;
                result = elementLoc.getElement();
                break;
            }
            case Location.TYPE_ARTICLE: {
                Location.ArticleLocation articleLoc = (Location.ArticleLocation) location;
                result = articleLoc.getArticle();
            }
            // This break sits outside the article block but still ends that case, so the article
            // case never falls into default.
            break;
            default:
                // This case can't happen, since we know all possible locations.
                // It would since if we add a new reader location in the future, we will have to manage it.
                throw new RuntimeException("Couldn't convert location: " + location.toString());
        }
        return result;
    }

    /**
     * Copy the location for another reader ID.
     * @param location the location to clone.
     * @param readerID the new reader ID associated to the location.
     * @return the cloned location with another possible reader ID.
     * @hide
     */
    public static Location cloneLocation(Location location, String readerID) {
        // The clone is shallow, so the strings are shared, and only the reader ID differs from the
        // original.
        return location.cloneForNewReaderID(readerID);
    }

    /**
     * Clones the location without changing its reader id.
     * @param location location to clone.
     * @return the created location.
     * @see #cloneLocation(Location, String)
     */
    public static Location cloneLocation(Location location) {
        // The result equals the input and keeps the same reader ID, but it is a distinct object.
        return cloneLocation(location, location.getReaderID());
    }

    /**
     * Map internal {@link ReaderLocation} locations sorted by their {@code readerId}.
     *
     * @param sourceLocations SDK locations to map.
     * @param defaultReaderId default reader references to which SDK locations that have no readers reference will be mapped.
     * @return the internal locations mapped by their {@code readerId}.
     * @hide
     */
    public static Map<String, List<ReaderLocation>> mapLocationsByReaderId(List<Location> sourceLocations, String defaultReaderId) {
        Map<String, List<ReaderLocation>> sourceLocationsByReaderId = new HashMap<>();
        for (Location sourceLocation : sourceLocations) {
            // Each entry is converted first, so an unsupported location type throws before
            // anything is grouped.
            ReaderLocation sourceReaderLocation = LocationUtils.toReaderLocation(sourceLocation);
            // use default id if there is no reader id.
            String sourceReaderId = sourceReaderLocation.getReaderId() != null ? sourceReaderLocation.getReaderId() : defaultReaderId;
            // add reader location to the list
            List<ReaderLocation> readerLocations = sourceLocationsByReaderId.get(sourceReaderId);
            // Each list keeps the input order; the map itself has no key order.
            if (readerLocations == null) {
                readerLocations = new ArrayList<>();
                readerLocations.add(sourceReaderLocation);
                sourceLocationsByReaderId.put(sourceReaderId, readerLocations);
            } else {
                readerLocations.add(sourceReaderLocation);
            }
        }
        return sourceLocationsByReaderId;
    }

    /**
     * Create a page position location from a page and a given reader reference.
     * @param readerId reference of the reader to which the page belongs.
     * @param page page to convert in a page position location.
     * @return the page position location built from passed page and reader reference.
     */
    @NonNull
    public static Location.PagePositionLocation fromPage(@NonNull String readerId, @NonNull Page page) {
        // The article index becomes the section, the index in the article becomes the page, and
        // the index in the spread becomes the subpage.
        return new Location.PagePositionLocation(readerId, page.getArticleIndex(), page.getIndexInArticle(), page.getIndexInSpread());
    }

    /**
     * Retrieves the {@link Page} corresponding to the {@link Location}.
     *
     * @param location     SDK {@link Location}
     * @param aveDocument  {@link AVEDocument} to use to retrieve the {@link Page}
     * @param context      any {@link Context} that can be used to retrieve-localized resources like dimensions
     * @return the {@link Page} corresponding to the {@link Location}, otherwise {@code null}
     */
    @Nullable
    public static Page getPageFromLocation(@NonNull Location location, AVEDocument aveDocument, Context context) {
        Page page = null;

        // Only page positions can be resolved; every other type returns null without touching
        // aveDocument or context.
        if (location.getType() == Location.TYPE_PAGE_POSITION) {
            page = aveDocument.getPageForLocation(context, toReaderLocation((Location.PagePositionLocation) location));
        }
        return page;
    }
}
