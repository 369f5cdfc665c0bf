/*
 * Exposes the document's tables of contents to SDK callers: it reads TocInformation from the
 * document of the engine view, or from the container's document when no view was captured, and
 * converts it with TableOfContentUtils into TableOfContent objects. When a caller passes no reader
 * id, the container's current reader is used. For location queries, a Reader's getItemIds supplies
 * item ids, which are then resolved against a toc tree. getTargetTocItems chains getSourceTocItems
 * into getTargetTocItemsFromSourceTocItems to map source locations onto another reader's toc. The
 * nested classes are mutable holders for a converted toc and its items.
 */
package com.ralvavan.dp.reader.sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.util.ReaderNextgenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TableOfContentsServiceImpl implements TableOfContentsService
{
    protected ReaderActivity _container;
    /**
     * Read once, in the constructor. When the container had no reader view at that point, every
     * lookup below uses the container's document instead.
     */
    protected ReaderView _engine;

    TableOfContentsServiceImpl(ReaderActivity container)
    {
        _container = container;
        _engine = container.getReaderView();
    }

    @Override
    public void onReaderContextFinish()
    {

    }

    @Override
    @NonNull
    public Map<String, TableOfContent> getAllToc()
    {
        Map<String, TocInformation> tocInformations;
        // Each method repeats this engine-or-container choice, so a change to where toc data comes
        // from must be made in all of them.
        if (_engine != null)
        {
            tocInformations = _engine.getAveDocument().getTocInformations();
        }
        else
        {
            tocInformations = _container.getAveDocument().getTocInformations();
        }

        // The document's keys are copied unchanged. A null map from the document gives an empty
        // map, so this never returns null.
        Map<String, TableOfContent> tocs = new HashMap<>();
        if(tocInformations != null)
        {
            for (Map.Entry<String, TocInformation> entry: tocInformations.entrySet())
                tocs.put(entry.getKey(), TableOfContentUtils.fromToc(entry.getValue()));
        }

        return tocs;
    }

    @Override
    public @Nullable TableOfContent getToc(String readerId)
    {
        // A null readerId means the current reader, and with no current reader there is nothing to
        // look up, so the result is null. Example: getToc(null) while the current reader's id is
        // "r1" fetches the toc for "r1".
        if (readerId == null && _container.getCurrentReader() == null)
            return null;
        if (readerId == null)
            readerId = _container.getCurrentReader().getId();

        TocInformation tocInformation;
        if (_engine != null)
        {
            tocInformation = _engine.getAveDocument().getTocInformations(readerId);
        }
        else
        {
            tocInformation = _container.getAveDocument().getTocInformations(readerId);
        }

        return tocInformation != null
                ? TableOfContentUtils.fromToc(tocInformation)
                : null;
    }

    @Override
    public @NonNull List<TableOfContentItem> getTocItems()
    {
        // A missing toc becomes an empty list, so callers can iterate without a null check.
        TableOfContent toc = getToc(null);
        return toc != null ? toc.getRootItems() : new ArrayList<TableOfContentItem>();
    }

    @Override
    public @Nullable List<String> getItemsFromLocation(Location loc)
    {
        Reader currentReader = _container.getCurrentReader();
        // A null location, or no current reader, yields null rather than an empty list.
        return loc != null && currentReader != null ? currentReader.getItemIds(LocationUtils.toReaderLocation(loc)) : null;
    }

    @Override
    public Map<Location, List<TableOfContentItem>> getSourceTocItems(List<Location> sourceLocations)
    {
        Map<Location, List<TableOfContentItem>> tocs = new HashMap<>();

        // Locations are grouped by reader id. The grouping also receives the current reader's id,
        // or null when there is no current reader.
        Map<String, List<ReaderLocation>> sourceLocationsByReaderId = LocationUtils.mapLocationsByReaderId(sourceLocations, _container.getCurrentReader() != null ? _container.getCurrentReader().getId() : null);

        for (Map.Entry<String, List<ReaderLocation>> sourceLocationsByReaderIdEntry : sourceLocationsByReaderId.entrySet())
        {
            // The reader is looked up by id; grouped ids that match no reader from the container
            // are skipped.
            Reader sourceReader = ReaderNextgenUtil.getReader(_container.getReaders(), sourceLocationsByReaderIdEntry.getKey());
            if (sourceReader == null)
                continue;
            TocInformation currentTocInformation;

            if (_engine != null)
            {
                currentTocInformation = _engine.getAveDocument().getTocInformations(sourceReader.getId());
            }
            else
            {
                currentTocInformation = _container.getAveDocument().getTocInformations(sourceReader.getId());
            }

            // A reader with no toc, or with a null location list, contributes no entries, so the
            // result can have fewer keys than sourceLocations.
            if (sourceLocationsByReaderIdEntry.getValue() != null && currentTocInformation != null)
            {
                for (ReaderLocation location : sourceLocationsByReaderIdEntry.getValue())
                {
                    List<String> itemIds = sourceReader.getItemIds(location);

                    // Each location gets an entry, even when its item ids are null or match no toc
                    // node; it then maps to an empty list.
                    List<TableOfContentItem> tocsForLocation = new ArrayList<>();

                    if (itemIds != null)
                    {
                        for (String itemId : itemIds)
                        {
                            // Each id is resolved with getChildFromId on the reader's toc tree,
                            // and ids that resolve to nothing are dropped.
                            TocContent tocContentForLocation = currentTocInformation.getTocContent().getChildFromId(itemId);
                            if (tocContentForLocation != null)
                                tocsForLocation.add(TableOfContentUtils.fromTocContent(tocContentForLocation));
                        }
                    }

                    // Keys are rebuilt from the ReaderLocation, so two locations that convert to
                    // equal Location keys share one entry, and the later one wins.
                    tocs.put(LocationUtils.fromReaderLocation(location), tocsForLocation);
                }
            }
        }
        return tocs;
    }

    @Override
    public Map<Location, List<TableOfContentItem>> getTargetTocItems(List<Location> sourceLocations, String targetReaderId)
    {
        Map<Location, List<TableOfContentItem>> sourceTocItems = getSourceTocItems(sourceLocations);

        Map<Location, List<TableOfContentItem>> tocs = new HashMap<>();

        for(Map.Entry<Location, List<TableOfContentItem>> sourceLocationsByReaderIdEntry : sourceTocItems.entrySet())
        {
            // Item lists from the HashMap are flattened into one list per location, so the order
            // across different source items is not defined.
            Map<TableOfContentItem, List<TableOfContentItem>> targetTocItemsForLocationMap = getTargetTocItemsFromSourceTocItems(sourceLocationsByReaderIdEntry.getValue(), targetReaderId);
            List<TableOfContentItem> targetTocItemsForLocation = new ArrayList<>();
            for (List<TableOfContentItem> targetTocItemsForSourceItem : targetTocItemsForLocationMap.values())
            {
                targetTocItemsForLocation.addAll(targetTocItemsForSourceItem);
            }
            tocs.put(sourceLocationsByReaderIdEntry.getKey(), targetTocItemsForLocation);
        }

        return tocs;
    }

    @Override
    public Map<TableOfContentItem, List<TableOfContentItem>> getTargetTocItemsFromSourceTocItems(List<TableOfContentItem> sourceTocItems, String targetReaderId)
    {
        Map<TableOfContentItem, List<TableOfContentItem>> tocs = new HashMap<>();

        // The result stays empty unless the target reader is among the container's readers, the
        // item list is non-null and the target reader has toc information.
        Reader targetReader = ReaderNextgenUtil.getReader(_container.getReaders(), targetReaderId);
        TocInformation targetTocInformation;

        if (_engine != null)
        {
            targetTocInformation = _engine.getAveDocument().getTocInformations(targetReaderId);
        }
        else
        {
            targetTocInformation = _container.getAveDocument().getTocInformations(targetReaderId);
        }

        if (targetReader != null && sourceTocItems != null && targetTocInformation != null)
        {
            for(TableOfContentItem sourceTableOfContentItem : sourceTocItems)
            {
                List<TableOfContentItem> tocsForTargetLocation = new ArrayList<>();
                List<TocContent> tocContentsForItemId = new ArrayList<>();
                // getChildrenFromId fills the passed list with the target nodes it finds for the
                // source item's id. One source item can therefore map to several target items, or
                // to an empty list that is still put in the map.
                targetTocInformation.getTocContent().getChildrenFromId(sourceTableOfContentItem.getId(), tocContentsForItemId);
                for(TocContent tocContentForItemId : tocContentsForItemId)
                {
                    tocsForTargetLocation.add(TableOfContentUtils.fromTocContent(tocContentForItemId));
                }
                tocs.put(sourceTableOfContentItem, tocsForTargetLocation);
            }
        }
        return tocs;
    }

    /**
     * Mutable toc holder filled through setters: a reader id plus its top-level items.
     */
    public static class TableOfContentNextgen implements TableOfContent
    {
        private String _readerId;

        private List<TableOfContentNextgenItem> _tableOfContentNextgenItems;

        @Override
        public String getReaderId()
        {
            return _readerId;
        }

        public void setReaderId(String readerId)
        {
            _readerId = readerId;
        }

        public List<TableOfContentNextgenItem> getTableOfContentNextgenItems()
        {
            return _tableOfContentNextgenItems;
        }

        public void setTableOfContentNextgenItems(List<TableOfContentNextgenItem> tableOfContentNextgenItems)
        {
            _tableOfContentNextgenItems = tableOfContentNextgenItems;
        }

        @Override
        public List<TableOfContentItem> getRootItems()
        {
            List<TableOfContentItem> tableOfContentItems = new ArrayList<>();
            if(_tableOfContentNextgenItems != null)
            {
                // The copy is needed because a List<TableOfContentNextgenItem> cannot be returned
                // as a List<TableOfContentItem>. A null item list yields an empty one.
                for(TableOfContentItem tableOfContentItem : _tableOfContentNextgenItems)
                {
                    tableOfContentItems.add(tableOfContentItem);
                }
            }
            return tableOfContentItems;
        }
    }

    /**
     * One toc node filled through setters, with nested items in its children list.
     */
    public static class TableOfContentNextgenItem implements TableOfContentItem
    {
        private String _id;

        private String _title;

        private String _author;

        private Location _defaultLocation;

        private List<Location> _locations;

        private File _preview;

        private String _subTitle;

        /**
         * Starts as an empty list, so getChildren works on an item whose children were never set.
         */
        private List<TableOfContentNextgenItem> _children = new ArrayList<TableOfContentNextgenItem>();

        @Override
        public String getId()
        {
            return _id;
        }

        @Override
        public String getTitle()
        {
            return _title;
        }

        @Override
        public Location getDefaultLocation()
        {
            return _defaultLocation;
        }

        @Override
        public List<Location> getLocations()
        {
            return _locations;
        }

        @Override
        public Map<String, Location> getTargets()
        {
            throw new UnsupportedOperationException("Sorry, can't get the targets, yet.");
        }

        @Override
        public File getThumbnail()
        {
            // Backed by the same field as getPreview and setPreview.
            return _preview;
        }

        @Nullable
        @Override
        public List<TableOfContentItem> getChildren()
        {
            List<TableOfContentItem> tableOfContentItems = new ArrayList<>();
            // Copied for the same generic-type reason as getRootItems, giving a fresh list on each
            // call.
            for (TableOfContentItem tableOfContentItem : getChildrenItems())
            {
                tableOfContentItems.add(tableOfContentItem);
            }
            return tableOfContentItems;
        }

        @Override
        public String getAuthor()
        {
            return _author;
        }

        public void setAuthor(String author)
        {
            _author = author;
        }

        public List<TableOfContentNextgenItem> getChildrenItems()
        {
            return _children;
        }

        public void setChildrenItems(List<TableOfContentNextgenItem> children)
        {
            _children = children;
        }

        public void setId(String id)
        {
            _id = id;
        }

        public void setDefaultLocation(Location defaultLocation)
        {
            _defaultLocation = defaultLocation;
        }

        public void setLocations(List<Location> locations)
        {
            _locations = locations;
        }

        public File getPreview()
        {
            return _preview;
        }

        public void setPreview(File preview)
        {
            _preview = preview;
        }

        public String getSubTitle()
        {
            return _subTitle;
        }

        public void setSubTitle(String subTitle)
        {
            _subTitle = subTitle;
        }

        public void setTitle(String title)
        {
            _title = title;
        }
    }

}
