/*
 * Declares the table-of-contents contract: a reader's TOC or all TOCs keyed by reader id, a flat
 * item list, and mappings from locations or items to TOC items in the same reader or another one.
 * As a Service it is also told when the reader context finishes.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface TableOfContentsService extends Service {

    @Nullable
    TableOfContent getToc(String readerId);

    @NonNull
    Map<String, TableOfContent> getAllToc();

    @NonNull
    List<TableOfContentItem> getTocItems();

    @Nullable
    List<String> getItemsFromLocation(Location location);

    Map<Location, List<TableOfContentItem>> getSourceTocItems(List<Location> sourceLocations);

    Map<Location, List<TableOfContentItem>> getTargetTocItems(List<Location> sourceLocations, String readerId);

    Map<TableOfContentItem, List<TableOfContentItem>> getTargetTocItemsFromSourceTocItems(List<TableOfContentItem> tocItems, String readerId);

    interface TableOfContent {

        String getReaderId();
        List<TableOfContentItem> getRootItems();
    }

    interface TableOfContentItem {

        String getId();

        String getTitle();

        Location getDefaultLocation();

        List<Location> getLocations();

        File getThumbnail();

        String getAuthor();

        Map<String, Location> getTargets();

        @Nullable
        List<TableOfContentItem> getChildren();
    }
}
