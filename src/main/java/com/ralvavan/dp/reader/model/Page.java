/*
 * Models one page of a reader publication: its identifiers, file paths, size and display settings,
 * the layout elements drawn on it, its background elements, reading motions and markers, and the
 * layout descriptions it can choose from. Elements added through add get this page as their parent
 * and get listeners on their status. Their load-state and memory changes then roll up into the
 * page's PageStatus, which turns Loaded once every element has loaded. getBestLayout picks a
 * layout description for the device orientation. Only part of the state travels through a Parcel,
 * and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.ralvavan.dp.reader.model;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvavan.dp.reader.model.layoutelements.LEMarkerDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Page implements Parcelable {
    
    protected String _id;
    /**
     * Printed as the id in toString, while setId and getId use _id instead.
     */
    protected String _index;
    /**
     * Holds a placeholder text from the default constructor until setParentArticleID replaces it.
     */
    protected String _parentArticleID;
    protected String _fileName;
    protected String _previewFilePath;
    protected String _name;
    protected String _thumbnailFilePath;
    protected String _backgroundColor;
    /**
     * These are the foreground elements. add registers status listeners on each one, and
     * PageStatus compares its loaded count against this list's size.
     */
    protected List<LayoutElementDescription> _layoutElements;
    /**
     * Background elements get no parent link and no listeners, so they never affect the page's
     * load count or memory total.
     */
    protected List<LayoutElementDescription> _backgroundElements;
    protected List<ReadingMotion> _readingMotions;
    protected Constants.Size _size;
    protected int _indexInPDF;
    protected String _pageIndex;
    protected String _statTag;
    protected Object _tag;
    protected Layout _parentLayout;
    
    private boolean _hasPreview;
    private boolean _hasConcatPreview;
    /**
     * The constructor creates this bound to the new page; the copy constructor and clone share the
     * source page's instance instead.
     */
    private PageStatus _pageStatus;
    
    // resource
    private String _resource;
    private float _originalScale;
    /**
     * Must be set and hold at least one entry before getBestLayout is called.
     */
    private Hashtable<String, LayoutDescription> _layoutDescriptions;
    private String _resourcesPath;

    // current Article index;
    private int _articleIndex;
    // current Index inside article
    private int _indexInArticle;
    /**
     * The copy constructor does not copy this field, so copies always start with scaling allowed.
     */
    private boolean _isAutorizeScale = true;

    /**
     * Takes the POSITION_* values, where -1 means unspecified.
     */
    private int _alignmentPosition;
    
    /**
     * Takes the MODE_* values. The default of 0 is MODE_FILL_WITH_SCROLL, not MODE_UNSPECIFIED.
     */
    private int _pageContentMode;
    // transition next page (between the current page and the next one)
    private PageTransition _transition;
    // magazine markers
    private List<LEMarkerDescription> _markers = null;
    
    private int _indexInSpread;
    
    /**
     * getLocationList and getLocations wrap this single location.
     */
    private PagePositionLocation _pagePositionLocation;
    
    private ReaderSettings _readerSettings;
    
    /**
     * Never copied by the copy constructor or clone, and never parcelled.
     */
    private PageTransition.ParallaxItem _nextPageParallax;
    

    /**
     * Starts with empty element, motion and marker lists, so add, addBackgroundElement and
     * addMarker work right away. It also builds a fresh PageStatus whose events use this page as
     * their source.
     */
    public Page() {
        _parentArticleID = "No Parent Article";
        _indexInPDF = 0;
        _pageContentMode = 0;
        // Equals POSITION_UNSPECIFIED.
        _alignmentPosition = -1;
        _pageStatus = new PageStatus(this);
        _transition = new PageTransition();
        
        _layoutElements = new ArrayList<LayoutElementDescription>();
        _backgroundElements = new ArrayList<LayoutElementDescription>();

        _readingMotions = new ArrayList<ReadingMotion>();
        _markers = new ArrayList<LEMarkerDescription>();
        
        _nextPageParallax = null;
    }
    
    /**
     * Reads fields in exactly the order writeToParcel wrote them. A read failure is printed, and
     * the remaining fields keep Java defaults. Fields that are not parcelled, such as the status,
     * background elements, motions and markers, stay null here.
     */
    protected Page(Parcel in) {
        try {
            _id = in.readString();
            _index = in.readString();
            _parentArticleID = in.readString();
            _fileName = in.readString();
            _previewFilePath = in.readString();
            _name = in.readString();
            _thumbnailFilePath = in.readString();
            _backgroundColor = in.readString();
            // The list comes back through Java serialization, so both the list and its elements
            // have to be serializable.
            _layoutElements = (List<LayoutElementDescription>) in.readSerializable();
            _size = in.readParcelable(Constants.Size.class.getClassLoader());
            _indexInPDF = in.readInt();
            _pageIndex = in.readString();
            _articleIndex = in.readInt();
            _indexInArticle = in.readInt();
            _resource = in.readString();
            _resourcesPath = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copy constructor
     * @param pageToCopy an other page
     */
    public Page (Page pageToCopy)  {
        // Copies references only. Lists, status, transition and layout descriptions are shared
        // with pageToCopy, so changes made through either page show in both.
        _id = pageToCopy._id;
        _index = pageToCopy._index;
        _parentArticleID = pageToCopy._parentArticleID;
        _fileName = pageToCopy._fileName;
        _previewFilePath = pageToCopy._previewFilePath;
        _name = pageToCopy._name;
        _thumbnailFilePath = pageToCopy._thumbnailFilePath;
        _backgroundColor = pageToCopy._backgroundColor;
        _layoutElements = pageToCopy._layoutElements;
        _layoutDescriptions = pageToCopy._layoutDescriptions;
        _backgroundElements = pageToCopy._backgroundElements;
        _readingMotions = pageToCopy._readingMotions;
        _size = pageToCopy._size;
        _indexInPDF = pageToCopy._indexInPDF;
        _pageIndex = pageToCopy._pageIndex;
        _statTag = pageToCopy._statTag;
        _tag = pageToCopy._tag;
        _parentLayout = pageToCopy._parentLayout;
        _articleIndex = pageToCopy._articleIndex;
        _indexInArticle = pageToCopy._indexInArticle;
        // The shared status keeps pageToCopy as its event source.
        _pageStatus = pageToCopy._pageStatus;
        _hasPreview = pageToCopy._hasPreview;
        _resource = pageToCopy._resource;
        _resourcesPath = pageToCopy._resourcesPath;
        _originalScale = pageToCopy._originalScale;
        _alignmentPosition = pageToCopy._alignmentPosition;
        _pageContentMode = pageToCopy._pageContentMode;
        _transition = pageToCopy._transition;
        _markers = pageToCopy._markers;
        _readerSettings = pageToCopy._readerSettings;
        _hasConcatPreview = pageToCopy._hasConcatPreview;
                
        // Index in spread and location are not carried over. The parallax item is always cleared.
        _nextPageParallax = null;
    }

    public void onPagerLayoutParallaxInitialize(Map<ExtraInfo, Object> extra){
    	// The PARALLAX entry must be a ParallaxItem. A missing entry sets the item to null.
    	setNextPageParallax((PageTransition.ParallaxItem) extra.get(ExtraInfo.PARALLAX));
    }
    
    public void setTransition(PageTransition transition) {
    	_transition = transition;
    }
    
    public PageTransition getTransition(){
    	return _transition;
    }
    
    public void setNextPageParallax(PageTransition.ParallaxItem item){
    	_nextPageParallax = item;
    }
    
    public PageTransition.ParallaxItem getNextPageParallax(){
    	return _nextPageParallax;
    }
    
    public String getIndex() {
        return _index;
    }
    
    public void setIndex(String index) {
        this._index = index;
    }
    
    public void setParentArticleID(String ID) {
        this._parentArticleID = ID;
    }
    
    public String getParentArticleID() {
        return this._parentArticleID;
    }
    
    public String getFileName() {
        return _fileName;
    }
    
    public void setFileName(String fileName) {
        _fileName = fileName;
    }
    
    public String getPreviewFilePath() {
        return _previewFilePath;
    }
    
    public void setPreviewFilePath(String previewFilePath) {
        _previewFilePath = previewFilePath;
    }
    
    public String getName() {
        return _name;
    }
    
    public void setName(String name) {
        _name = name;
    }
    
    public String getThumbnailFilePath() {
        return _thumbnailFilePath;
    }
    
    public void setThumbnailFilePath(String thumbnailFilePath) {
        this._thumbnailFilePath = thumbnailFilePath;
    }
    
    public String getBackgroundColor() {
        return _backgroundColor;
    }
    
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }
    
    public Constants.Size getSize() {
        return _size;
    }
    
    public void setSize(Constants.Size size) {
        _size = size;
    }
    
    public int getIndexInPDF() {
        return _indexInPDF;
    }
    
    public void setIndexInPDF(int indexInPDF) {
        _indexInPDF = indexInPDF;
    }
    
    public String getPageIndex() {
        return _pageIndex;
    }
    
    public void setPageIndex(String index) {
        this._pageIndex = index;
    }
    
    public void setArticleIndex(int index) {
        this._articleIndex = index;
    }

    public int getArticleIndex() {
        return _articleIndex;
    }
    
    public void setIndexInArticle(int index) {
        this._indexInArticle = index;
    }

    public int getIndexInArticle() {
        return _indexInArticle;
    }
    
    public String getStatTag() {
        return _statTag;
    }
    
    public void setStatTag(String statTag) {
        this._statTag = statTag;
    }
    
    public Object getTag() {
        return _tag;
    }
    
    public void setTag(Object tag) {
        this._tag = tag;
    }
    
    public void setLayoutElements(ArrayList<LayoutElementDescription> layoutElements) {
        this._layoutElements = layoutElements;
    }
    
    public List<LayoutElementDescription> getLayoutElements() {
        return _layoutElements;
    }
    
    public List<ReadingMotion> getReadingMotions() {
        return _readingMotions;
    }
    
    public void setReadingMotions(ArrayList<ReadingMotion> readingMotions) {
        this._readingMotions = readingMotions;
    }
    
    @Override
    public String toString() {
        return "[Page: id=" + _index + ", fileName=" + _fileName + ", preview=" + _previewFilePath + ", name=" + _name + ", thumbnail=" + _thumbnailFilePath + ", backgroundColor=" + _backgroundColor + ", readingMotions=" + _readingMotions + ", size=" + _size + ", indexInPDF=" + _indexInPDF + "]";
    }
    
    /**
     * Returns a copy of this Page with copied element lists
     */
    @Override
    public Page clone() {

        // Starts from a default page. Fields not copied below keep constructor defaults; these
        // include id, parent article, resource names, layout descriptions, background elements and
        // transition.
        Page o = new Page();
        
        o._index = _index;
        o._backgroundColor = _backgroundColor;
        o._fileName = _fileName;
        o._indexInPDF = _indexInPDF;
        o._name = _name;
        o._previewFilePath = _previewFilePath;
        o._thumbnailFilePath = _thumbnailFilePath;
        o._readerSettings = _readerSettings;
        // Replaces the fresh status the constructor made with this page's status, so both pages
        // report into one status object.
        o._pageStatus = _pageStatus;

        if (_size != null){
            o._size = _size.clone();
        }

        if (_layoutElements != null){
            // ArrayList.clone makes a new list holding the same element objects. Adding to the
            // copy leaves the original list alone, but changes to an element show in both. The
            // cast requires the list to be an ArrayList.
            o._layoutElements = (List<LayoutElementDescription>) ((ArrayList)_layoutElements).clone();
        }
        if (_readingMotions != null){
            o._readingMotions = (List<ReadingMotion>) ((ArrayList)_readingMotions).clone();
        }

        if (_markers != null){
            o._markers = (List<LEMarkerDescription>) ((ArrayList)_markers).clone();
        }

        return o;
    }
    
    /**
     * Returns the first LEPDF in the LayoutElementDescription's list
     */
    public LEPDFDescription getFirstLEPDF() {
        boolean findedFirstPDF = false;
        LEPDFDescription result = null;
        LayoutElementDescription layoutELementDesc;
        // The flag ends the loop at the first LEPDFDescription. With none, the result stays null.
        // Example: for the elements [image, pdf A, pdf B], the loop returns pdf A after two
        // passes.
        for (int i = 0; !findedFirstPDF && i < this._layoutElements.size(); i++) {
            layoutELementDesc = this._layoutElements.get(i);
            if (layoutELementDesc instanceof LEPDFDescription && !findedFirstPDF) {
                findedFirstPDF = true;
                result = (LEPDFDescription) layoutELementDesc;
            }
        }
        
        return result;
    }
    
    /**
     * sets the ID of the page
     */
    public void setId(String value) {
        _id = value;
    }
    
    /**
     * get the ID of the page
     */
    public String getId() {
        return _id;
    }
    
    public Layout getParentLayout() {
        return _parentLayout;
    }
    
    public void setParentLayout(Layout parentLayout) {
        this._parentLayout = parentLayout;
    }
    
    /**
     * Sets the magazine markers to this page
     * 
     * @param markers the markers
     */
    public void setMarkers(List<LEMarkerDescription> markers){
    	_markers = markers;
    }
    
    /**
     * get the magazine markers of this page
     * 
     * @return magazine markers
     */
    public List<LEMarkerDescription> getMarkers(){
    	return _markers;
    }
    
    /**
     * add a marker to this page
     * 
     * @param marker the marker to add
     */
    public void addMarker(LEMarkerDescription marker){
    	// Appends to the list from the constructor or from setMarkers.
    	_markers.add(marker);
    }
    
    /**
     * get the related reader settings
     */
    public ReaderSettings getReaderSettings() {
        return _readerSettings;
    }
    
    /**
     * set the reader settings for this page
     */
    public void setReaderSettings(ReaderSettings readerSettings) {
        this._readerSettings = readerSettings;
    }
    
    public PageStatus getStatus() {
        return _pageStatus;
    }
    
    /**
     * Adds two listeners to the element's status. STATE changes move the page's loaded count, and
     * MEMORY changes add the element's size delta to the page total. Each call adds a new pair, so
     * an element added twice has each of its changes counted twice.
     */
    private void registerLayoutPropertyChanged(LayoutElementDescription layoutElementDescription) {
        layoutElementDescription.getStatus().addPropertyChangeListener
        (LayoutElementStatus.Properties.STATE.toString(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                Status.LoadState newState = (Status.LoadState)e.getNewValue();
                Status.LoadState oldState = (Status.LoadState)e.getOldValue();
                // Any move to Loaded counts up. A move out of Loaded counts down. A move
                // between non-loaded states counts nothing.
                if (newState == Status.LoadState.Loaded) {
                    getStatus().incrLELoaded();
                }
                else if (oldState == Status.LoadState.Loaded) {
                    getStatus().decrLELoaded();
                }
            }
        });
        layoutElementDescription.getStatus().addPropertyChangeListener
        (LayoutElementStatus.Properties.MEMORY.toString(), new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // The event values must be Longs. Example: the page total is 1000 and an element
                // goes from 200 to 500, so the delta is 300 and the page total becomes 1300.
                long newMemorySize = (Long)e.getNewValue();
                long oldMemorySize = (Long)e.getOldValue();
                long memorySize = getStatus().getMemorySize();
                
                memorySize += (newMemorySize - oldMemorySize);
                getStatus().setMemorySize(memorySize);
            }
        });
    }
    
    /**
     * Inserts at the given position, which must lie between 0 and the list size. Unlike
     * add(element), there is no null check. The parent link is set before the listeners are
     * registered.
     */
    public void add(int index, LayoutElementDescription layoutElementDescription) {
        layoutElementDescription.setParentPage(this);
        _layoutElements.add(index, layoutElementDescription);
        registerLayoutPropertyChanged(layoutElementDescription);
    }
    
    public void add(LayoutElementDescription layoutElementDescription) {
        // A null element is ignored silently.
        if (layoutElementDescription != null) {
            layoutElementDescription.setParentPage(this);
            _layoutElements.add(layoutElementDescription);
            registerLayoutPropertyChanged(layoutElementDescription);
        }
    }
    
    public boolean hasPreview() {
        return _hasPreview;
    }
    
    public void setHasPreview(boolean _hasPreview) {
        this._hasPreview = _hasPreview;
    }
    
    /**
     * get the name of the resource file of the page.
     */
    public String getResourceName() {
        return _resource;
    }
    
    /**
     * set the name of the resource file of the page.
     */
    public void setResourceName(String value) {
        _resource = value;
    }
    
    public String getResourcesPath() {
        return _resourcesPath;
    }

    public void setResourcesPath(String resourcesPath) {
        this._resourcesPath = resourcesPath;
    }
    
    /**
     * Get the original scale factor.
     */
    public float getOriginalScale() {
        return _originalScale;
    }

    /**
     * Set the original scale factor.
     */
    public void setOriginalScale(float originalScale) {
        this._originalScale = originalScale;
    }

    public void autorizeScale(boolean autorize) {
        _isAutorizeScale = autorize;
    }

    public boolean isAutorizeScale() {
        return _isAutorizeScale;
    }

    public int getAlignmentPosition() {
		return _alignmentPosition;
	}

	public void setAlignmentPosition(int alignmentPosition) {
		this._alignmentPosition = alignmentPosition;
	}

    public int getPageContentMode() {
        return _pageContentMode;
    }
    

    public void setPageContentMode(int pageContentMode) {
        this._pageContentMode = pageContentMode;
    }
    
    /**
     * get layout descriptions of the page
     */
    public Hashtable<String, LayoutDescription> getLayoutDescriptions() {
        return _layoutDescriptions;
    }

	/**
     * set layout descriptions for the page
     */
    public void setLayoutDescriptions(Hashtable<String, LayoutDescription> layoutDescriptions) {
        this._layoutDescriptions = layoutDescriptions;
    }
    
    public LayoutDescription getBestLayout(Context context) {
        // Portrait maps to vertical. Any other configured orientation, including landscape, is
        // treated as horizontal.
        int currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL;
        if (context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            currentOrientation = LayoutDescription.LAYOUT_ORIENTATION_VERTICAL;
        }
        
        LayoutDescription layoutDesc = this.findRefLayoutByOrientation(currentOrientation);
        
        if (layoutDesc == null) {
            // Falls back to a description whose orientation is undefined.
            layoutDesc = this.findRefLayoutByOrientation(LayoutDescription.LAYOUT_ORIENTATION_UNDEFINED);
        }
        
        if (layoutDesc == null) {
            // As a last resort, takes the first key from Hashtable's enumeration, whose order is
            // unspecified. An empty table makes nextElement throw NoSuchElementException.
            Enumeration<String> e = _layoutDescriptions.keys();
            layoutDesc = _layoutDescriptions.get(e.nextElement());
        }
        
        return layoutDesc;
    }
    
    public LayoutDescription findRefLayoutByOrientation(int orientation) {
        LayoutDescription layoutDesc = null;
        
        // Scans every entry without breaking, so when several match, the last one in enumeration
        // order wins. Returns null when none match.
        for (Enumeration<String> e = _layoutDescriptions.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            if (_layoutDescriptions.get(key).getOrientation() == orientation) {
                layoutDesc = _layoutDescriptions.get(key);
            }
        }
        
        return layoutDesc;
    }
    
    /**
     * add a background element to this page
     * 
     * @param layoutElementDescription the layout element to add
     */
    public void addBackgroundElement(LayoutElementDescription layoutElementDescription) {
        // Has no null check and does not set the element's parent page.
        _backgroundElements.add(layoutElementDescription);
    }
    
    /**
     * get all background elements
     */
    public List<LayoutElementDescription> getBackgroundElements() {
        return _backgroundElements;
    }
    
    public boolean hasConcatPreview() {
        return _hasConcatPreview;
    }

    public void setHasConcatPreview(boolean b) {
        _hasConcatPreview = b;
    }
    
    /**
     * Android uses this factory to rebuild pages, and single pages or arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<Page> CREATOR
        = new Parcelable.Creator<Page>() {
            public Page createFromParcel(Parcel in) {
                return new Page(in);
            }
        
            public Page[] newArray(int size) {
                return new Page[size];
            }
        };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field. Status, tag, parent
        // layout, background elements, motions, markers, layout descriptions, preview flags,
        // scale, alignment, content mode, transition, reader settings and location are not
        // written.
        dest.writeString(_id);
        dest.writeString(_index);
        dest.writeString(_parentArticleID);
        dest.writeString(_fileName);
        dest.writeString(_previewFilePath);
        dest.writeString(_name);
        dest.writeString(_thumbnailFilePath);
        dest.writeString(_backgroundColor);
        // The cast requires an ArrayList. The list is written through Java serialization.
        dest.writeSerializable((ArrayList<LayoutElementDescription>) _layoutElements);
        dest.writeParcelable(_size, flags);
        dest.writeInt(_indexInPDF);
        dest.writeString(_pageIndex);
        dest.writeInt(_articleIndex);
        dest.writeInt(_indexInArticle);
        dest.writeString(_resource);
        dest.writeString(_resourcesPath);
    }

    public void readFromParcel(Parcel source) {
    }
    
    public void setIndexInSpread(int indexInSpread) {
        this._indexInSpread = indexInSpread;
    }

    public int getIndexInSpread() {
        return _indexInSpread;
    }
    
    public boolean shouldKeepPreview() {
        // Returns true as soon as one element that asks to keep the page preview has not reached
        // Loaded. Example: if elements A and B both ask, A is Loaded and B is Loading, the result
        // is true. Once B loads, the result is false.
        for (LayoutElementDescription le : getLayoutElements()) {
            if(le.shouldKeepPagePreview()){
                if(le.getStatus().getState() != Status.LoadState.Loaded){
                    return true;
                }
            }
        }
        return false;
    }
    
    public void setLocation(PagePositionLocation location) {
        _pagePositionLocation = location;
    }

    public PagePositionLocation getLocation() {
        return _pagePositionLocation;
    }

    public List<ReaderLocation> getLocationList() {
        // Always holds one entry, which is null if setLocation was never called.
        List<ReaderLocation> locations = new ArrayList<ReaderLocation>();
        locations.add(_pagePositionLocation);
        return locations;
    }

    public ReaderLocation[] getLocations() {
        return new ReaderLocation[]{_pagePositionLocation};
    }


    /**
     * Keys for the extras map that onPagerLayoutParallaxInitialize reads.
     */
    public enum ExtraInfo {
        PARALLAX;
    }

    /**
     * Value indicate that the alignment position is unspecified.</br>
     */
    public static final int POSITION_UNSPECIFIED = -1;
    /**
     * Value indicate that the alignment position is top and left.</br>
     */
    public static final int POSITION_TOP_LEFT = 0;
    /**
     * Value indicate that the alignment position is top and center.</br>
     */
    public static final int POSITION_TOP_CENTER = 1;
    /**
     * Value indicate that the alignment position is top and right.</br>
     */
    public static final int POSITION_TOP_RIGHT = 2;
    /**
     * Value indicate that the alignment position is middle and left.</br>
     */
    public static final int POSITION_MIDDLE_LEFT = 3;
    /**
     * Value indicate that the alignment position is middle and center.</br>
     */
    public static final int POSITION_MIDDLE_CENTER = 4;
    /**
     * Value indicate that the alignment position is middle and right.</br>
     */
    public static final int POSITION_MIDDLE_RIGHT = 5;
    /**
     * Value indicate that the alignment position is bottom and left.</br>
     */
    public static final int POSITION_BOTTOM_LEFT = 6;
    /**
     * Value indicate that the alignment position is bottom and center.</br>
     */
    public static final int POSITION_BOTTOM_CENTER = 7;
    /**
     * Value indicate that the alignment position is bottom and right.</br>
     */
    public static final int POSITION_BOTTOM_RIGHT = 8;

    /**
     * Value indicate that the display mode is unspecified.</br>
     */
    public static final int MODE_UNSPECIFIED = -1;
    /**
     * Value indicate that the display mode fill width with scroll.</br>
     */
    public static final int MODE_FILL_WITH_SCROLL = 0;
    /**
     * Value indicate that the display mode fill width without scroll.</br>
     */
    public static final int MODE_FILL_WITHOUT_SCROLL = 1;
    /**
     * Value indicate that the display mode fit.</br>
     */
    public static final int MODE_FIT = 2;
     /**
     * Value indicate that the display mode is fullscreen.</br>
     */
    public static final int MODE_FULLSCREEN = 5;
}
