/*
 * Describes a web view layout element. It records where the content comes from (a file source,
 * inline HTML, or an online flag), its source rectangles, and flags for scrolling, scaling,
 * transparency and preload. It also keeps an optional alternate image, named action lists in a map
 * keyed by string id, and scrollable zones inside the page. Zones are built from XML attributes by
 * ScrollableZone.createFromAttributes and appended with addScrollableZone. The copy constructor
 * creates a new zone list and a new action map, but fills them with the same zone and list
 * objects, so edits to those objects show in both descriptions.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class LEWebViewDescription extends LayoutElementDescription {

    private static final long serialVersionUID = 1L;

    /**
     * The absolute and relative rectangles are set independently; neither is derived from the
     * other here.
     */
    private Constants.Rect _srcRect;
    private Constants.Rect _srcRectRelative;
    private FileSource _fileSource = null;
    private String _htmlContent;
    private boolean _contentOnline;

    private LEImageDescription _alternateImageDescription = null;
    /**
     * Maps an id to its action list; each id holds one list, and a later put for the same id
     * replaces the earlier one.
     */
    private Map<String, List<AveActionDescription>> _webActionLists = new HashMap<String, List<AveActionDescription>>();

    private boolean _canScroll = true;
    private boolean _canScrollContents = false;
    private boolean _canScale = true;
    private boolean _backgroundTransparent = true;
    private boolean _preload = false;

    private List<ScrollableZone> _scrollableZones;

    /**
     * Repeats the field defaults; _contentOnline and _canScrollContents keep their field values,
     * both false.
     */
    public LEWebViewDescription() {
        _fileSource = null;
        _alternateImageDescription = null;
        _canScroll = true;
        _canScale = true;
        _backgroundTransparent = true;
        _scrollableZones = new ArrayList<ScrollableZone>();
        _preload = false;
    }

    /**
     * Rectangles, file source, alternate image and HTML are copied as references, not duplicated.
     */
    public LEWebViewDescription(LEWebViewDescription toClone) {
        super(toClone);
        this._srcRect = toClone.getSrcRect();
        this._srcRectRelative = toClone.getSrcRectRelative();
        this._fileSource = toClone.getFileSource();
        this._alternateImageDescription = toClone.getAlternateImageDescription();
        this._htmlContent = toClone.getHtmlContent();
        this._contentOnline = toClone.isContentOnline();
        // _canScrollContents and _preload are copied along with the other flags.
        this._canScrollContents = toClone.canScrollContent();
        this._preload = toClone.hasRequestedPreload();
        this._canScroll = toClone.canScroll();
        this._canScale = toClone.canScale();
        this._backgroundTransparent = toClone.isBackgroundTransparent();
        // A fresh list, so adding zones to the copy leaves the original's list unchanged, while
        // the zone objects themselves are shared.
        this._scrollableZones = new ArrayList<ScrollableZone>();
        this._scrollableZones.addAll(toClone.getScrollableZones());
        // Same for the action map: keys can later differ between the two, but each value list is
        // the same object in both.
        this._webActionLists = new HashMap<String, List<AveActionDescription>>();
        this._webActionLists.putAll(toClone.getAveActionsLists());
    }

    public Constants.Rect getSrcRect() {
        return _srcRect;
    }

    public void setSrcRect(Constants.Rect _srcRect) {
        this._srcRect = _srcRect;
    }

    public void setSrcRectRelative(Constants.Rect _srcRect) {
        this._srcRectRelative = _srcRect;
    }

    public Constants.Rect getSrcRectRelative() {
        return _srcRectRelative;
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    public void setFileSource(FileSource fileSource) {
        this._fileSource = fileSource;
    }

    public void setHtmlContent(String htmlContent) {
        this._htmlContent = htmlContent;
    }

    public String getHtmlContent() {
        return this._htmlContent;
    }

    public boolean isContentOnline() {
        return _contentOnline;
    }

    public void setContentOnline(boolean contentOnline) {
        this._contentOnline = contentOnline;
    }

    public boolean canScroll() {
        return _canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this._canScroll = canScroll;
    }

    public boolean canScale() {
        return _canScale;
    }

    public void setCanScale(boolean canScale) {
        this._canScale = canScale;
    }

    public boolean isBackgroundTransparent() {
        return _backgroundTransparent;
    }

    public void setBackgroundTransparent(boolean backgroundTransparent) {
        this._backgroundTransparent = backgroundTransparent;
    }

    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        this._alternateImageDescription = alternateImageDescription;
    }

    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }

    public boolean isAlternativeImageEnabled() {
        return _alternateImageDescription != null;
    }

    /**
     * Returns null for an id that has no list.
     */
    public List<AveActionDescription> getAveActionsList(String id) {
        return _webActionLists.get(id);
    }

    /**
     * Replaces any list already stored under the id instead of merging with it.
     */
    public void addAveActionsList(String id, List<AveActionDescription> av) {
    	_webActionLists.put(id, av);
    }
    
    public void removeActionList(String id) {
    	_webActionLists.remove(id);
    }
    
    /**
     * Returns the live map, so changes by callers alter this description.
     */
    public Map<String, List<AveActionDescription>> getAveActionsLists() {
        return _webActionLists;
    }

    /**
     * Merges the given map into the existing one; on a shared id the incoming list wins.
     */
    public void addAveActionsLists(Map<String, List<AveActionDescription>> aveList) {
        _webActionLists.putAll(aveList);
    }

    @NonNull
    public List<ScrollableZone> getScrollableZones() {
        return _scrollableZones;
    }

    public void addScrollableZone(ScrollableZone scrollableZone) {
        _scrollableZones.add(scrollableZone);
    }

    public boolean hasRequestedPreload() {
        return _preload;
    }

    public void setRequestedPreload(boolean preload) {
        this._preload = preload;
    }

    public boolean canScrollContent() {
        return _canScrollContents;
    }

    public void enableScrollContent(boolean canScrollContents) {
        this._canScrollContents = canScrollContents;
    }

    @Override
    public void addDebugExtras(Map<String, Object> map) {
        super.addDebugExtras(map);
        // The url is null when only inline HTML is set.
        map.put("url", _fileSource != null ? _fileSource.getRelativePath() : null);
    }

    /**
     * A rectangle in the page with corners (x1, y1) and (x2, y2), tied to an element id and an
     * optional parent id, plus the directions in which it may scroll.
     */
    public static class ScrollableZone {
        @SuppressWarnings("UnusedDeclaration")
        public static class Dir {
            public static final Dir BOTH       = new Dir(true, true, true, true);
            public static final Dir VERTICAL   = new Dir(false, true, false, true);
            public static final Dir HORIZONTAL = new Dir(true, false, true, false);
            public static final Dir NONE       = new Dir(false, false, false, false);

            public boolean _left;
            public boolean _top;
            public boolean _right;
            public boolean _bottom;

            public Dir(boolean left, boolean top, boolean right, boolean bottom) {
                _left = left;
                _top = top;
                _right = right;
                _bottom = bottom;
            }

            @Override
            public boolean equals(Object o) {
                // Compares all four flags, so a Dir built with the same values as a constant
                // equals that constant.
                return o != null && o instanceof Dir && _left == ((Dir) o)._left && _top == ((Dir) o)._top && _right == ((Dir) o)._right && _bottom == ((Dir) o)._bottom;
            }

            @Override
            public String toString() {
                return "DIR{l: " + _left + ", t: " + _top + ", r: " + _right + ", b: " + _bottom + "}";
            }
        }

        /**
         * Builds one zone from a SAX element's attributes: ids, position, size and scroll
         * direction.
         */
        public static ScrollableZone createFromAttributes(Attributes atts) {
            ScrollableZone zone = new ScrollableZone();
            zone.elementId = atts.getValue("id");
            // getValue matches attribute names exactly, so the camel-case spelling is tried first.
            String parentId = atts.getValue("idParent");
            if (parentId == null) {
                // fall back to the lower-case spelling of the parent id attribute
                parentId = atts.getValue("idparent");
            }
            zone.parentId = parentId;
            zone.x1 = Constants.parseFloat(atts.getValue("x"));
            zone.y1 = Constants.parseFloat(atts.getValue("y"));
            // Width and height become the far corner: x=10 with width=30 gives x2=40, and y=5 with
            // height=20 gives y2=25.
            zone.x2 = zone.x1 + Constants.parseFloat(atts.getValue("width"));
            zone.y2 = zone.y1 + Constants.parseFloat(atts.getValue("height"));

            // A missing scrollable attribute gives null, which turns off scrolling.
            String scrollable = atts.getValue("scrollable");

            if (scrollable == null) {
                zone.dir = Dir.NONE;
            } else if (scrollable.equalsIgnoreCase("VERTICAL")) {
                zone.dir = Dir.VERTICAL;
            } else if (scrollable.equalsIgnoreCase("HORIZONTAL")) {
                zone.dir = Dir.HORIZONTAL;
            } else if (scrollable.equalsIgnoreCase("BOTH")) {
                zone.dir = Dir.BOTH;
            } else {
                zone.dir = Dir.NONE;
            }
            return zone;
        }

        /**
         * Public fields, filled directly by createFromAttributes.
         */
        public String elementId;
        public String parentId;
        public float x1, y1;
        public float x2, y2;
        public Dir dir;
    }
}
