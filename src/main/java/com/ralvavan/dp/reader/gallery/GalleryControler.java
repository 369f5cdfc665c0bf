package com.ralvavan.dp.reader.gallery;

import android.content.Context;
import android.graphics.Point;

import com.ralvavan.dp.reader.model.gallery.AVEGallery;
import com.ralvavan.dp.reader.model.gallery.AVEGalleryGroup;
import com.ralvavan.dp.reader.model.gallery.AVEGallerySort;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GalleryControler {

    public static final int DETAIL_ACTIVITY_PAGER_PADDING = 20;
    public static final int ITEM_MARGIN_LEFT_AND_RIGHT = 30;
    public static final int DETAIL_ACTIVITY_ITEM_SHADOW = 10;
    public static float MAX_WIDTH = 0;
    public static final int SPACING_ITEM_HLV = 100;
    private static GalleryControler _sInstance;
    private AVEGallery _gallery;
    private Context _context;
    private List<String> _groups;
    private List<Integer> _groupsSize;
    private Map<String,List<LEImageDescription>> _grouped;
    private int _maxGallerySize;
    private boolean _quitGallery;
    private boolean _galleryLunch;
    private int _itemPosition;
    public static float HEIGHT_DISPLAY;
    public static float WIDTH_DISPLAY;

    /**
     * Initialize the maximum width of item
     * @param context
     * @return the maximum width of GalleryItem
     */
    public static float measureMaxItemWidth(Context context){
        // Each call refreshes HEIGHT_DISPLAY and WIDTH_DISPLAY from the current display, but
        // MAX_WIDTH is computed once per process and kept on later calls.
        Point point = DeviceUtils.getDisplaySize(context);
        HEIGHT_DISPLAY = point.y;
        WIDTH_DISPLAY = point.x;
        if(MAX_WIDTH == 0)
        	MAX_WIDTH = (WIDTH_DISPLAY > HEIGHT_DISPLAY ? WIDTH_DISPLAY : HEIGHT_DISPLAY)*2/5;
        return MAX_WIDTH;
    }

    /**
     * return the singleton instance of gallery
     * @return
     */
    public static GalleryControler getInstance(){
        return _sInstance;
    }

    /**
     * Release the singleton intance
     */
    public static void release(){
        _sInstance = null;
    }

    /**
     * return the singleton instance
     * @param context the current instance of context
     * @param gallery the gallery
     */
    public static GalleryControler getInstance(Context context, AVEGallery gallery){
        // The first caller's context and gallery win; later calls ignore their arguments until
        // release() clears the instance.
        if(_sInstance == null){
            _sInstance = new GalleryControler(context, gallery);
        }
        return _sInstance;
    }

    /**
     * Instantiate the construct
     * @param context the current instance of context
     * @param gallery the gallery
     */
    private GalleryControler(Context context,AVEGallery gallery) {
        _gallery = gallery;
        _itemPosition = 0;
        _grouped = new LinkedHashMap<String, List<LEImageDescription>>();
        _groups = new ArrayList<String>();
        _groupsSize = new ArrayList<Integer>();
        _context = context;
        _maxGallerySize = -1;
        measureMaxItemWidth(_context);

        // With a gallery that has sorts, groups are built at once from the first sort name;
        // otherwise the group lists stay empty.
        if (_gallery != null) {
            String[] sortTypes = getSortType();
            if (sortTypes != null && sortTypes.length > 0) {
                sortBy(sortTypes[0]);
            }
        }
    }

    /**
     * Get the current gallery
     * @return the current gallery
     */
    public AVEGallery getGallery() {
        return _gallery;
    }

    /**
     * Define the gallery
     * @param gallery the gallery to set
     */
    public void setGallery(AVEGallery gallery) {
        _gallery = gallery;
    }

    /**
     * Get the current position of item
     * @return the current Item's position
     */
    public int getItemPosition() {
        return _itemPosition;
    }

    /**
     * Set the current position of items
     * @param itemPosition the position to set
     */
    public void setItemPosition(int itemPosition) {
        _itemPosition = itemPosition;
    }

    /**
     * Get the position of item
     * @param idmage the string name of item whose position is targeted
     * @return
     */
    public int getPositionOf(String idmage) {
        return _gallery.getPositionOf(idmage);
    }

    /**
     * Return the sort array
     * @return String[] of sort order
     */
    public String[] getSortType() {
        String[] arraySort = null;
        if (_gallery != null) {
            List<AVEGallerySort> galleryListSort = _gallery.getSorts();
            List<String> listSort = new ArrayList<String>();
            // The array is sized for every sort, duplicates included; toArray fills it from the
            // deduplicated list and sets the slot after the last name to null when there is room.
            arraySort = new String[galleryListSort.size()];
            for (AVEGallerySort aveGallerySort : galleryListSort) {
                if (!listSort.contains(aveGallerySort.getName())) {
                    listSort.add(aveGallerySort.getName());
                }
            }
            arraySort = listSort.toArray(arraySort);
        }
        return arraySort;
    }

    /**
     * Sort the gallery by sortName
     * @param sortName the sort name
     */
    public void sortBy(String sortName) {
        if (sortName != null) {
            // An unknown sort name or a null name falls back to sorting by "author".
            AVEGallerySort sort = _gallery.getSortNamed(sortName);
            if (sort != null) {
                _gallery.sortImagesBy(sort.getSort());
            } else {
                _gallery.sortImagesBy("author");
            }
        } else {
            _gallery.sortImagesBy("author");
        }
        _grouped = new LinkedHashMap<String, List<LEImageDescription>>();

        List<LEImageDescription> imagesList = _gallery.getImageCollection();
        List<LEImageDescription> groupList = new ArrayList<LEImageDescription>();
        LEImageDescription precImg = null;
        if (imagesList.size() > 0) {
            precImg = imagesList.get(0);
            for (LEImageDescription imgDesc : imagesList) {
                // A new group starts only when both compared values are non-null and differ; an
                // image with a null value stays in the current group and is not compared with
                // the next image.
                if (_gallery.getDataCompared(precImg) != null && _gallery.getDataCompared(imgDesc) != null && !_gallery.getDataCompared(precImg).equals(_gallery.getDataCompared(imgDesc))) {
                    if (groupList.size() > 0) {
                        _grouped.put(_gallery.getDataCompared(precImg), groupList);
                    }
                    groupList = new ArrayList<LEImageDescription>();
                }
                groupList.add(imgDesc);
                if (_gallery.getDataCompared(imgDesc) != null) {
                    precImg = imgDesc;
                }
            }
            // groupList is never null here, so the last run is always stored under the key of the
            // last image with a value.
            if (groupList != null) {
                _grouped.put(_gallery.getDataCompared(precImg), groupList);
            }
            // The cached names and widths are rebuilt only for a non-empty collection; an empty
            // gallery keeps the previous lists.
            _groups.clear();
            _groups.addAll(getGroupKeys());
            _groupsSize.clear();
            _groupsSize.addAll(getGroupSizes());
        }
    }

    /**
     * Return the width of group in pixels
     * @return the list of size of group
     */
    public List<Integer> getGroupSizes() {
        // Widths follow the insertion order of the LinkedHashMap, so index i matches
        // getGroupKeys().get(i).
        List<Integer> keysSize = new ArrayList<Integer>();
        for (Map.Entry<String, List<LEImageDescription>> group : _grouped.entrySet()) {
            keysSize.add(getSizeOfGroup(_grouped.get(group.getKey())));
        }
        return keysSize;
    }

    /**
     * Return the size of group specified by string parameter
     * @param group the name of group
     * @return the size of this group
     */
    public int getSizeOfGroup(String group) {
        int size;
        // Before the widths are cached this computes the width directly; afterwards it reads the
        // cache, which assumes the name is in _groups.
        if(_groupsSize.size() < 1){
            size = getSizeOfGroup(_grouped.get(group));
        }
        else
            size = _groupsSize.get(_groups.indexOf(group));
        return size;
    }

    /**
     * Return the size of group of LEImageDescription
     * @param g the group of imagine description
     * @return the size of group
     */
    public Integer getSizeOfGroup(List<LEImageDescription> g) {
        // Each image takes MAX_WIDTH scaled by its share of the largest gallery scale, plus 130 px
        // margin, or 80 px for the first and last image of the whole collection. Example:
        // MAX_WIDTH 768, scale 0.5 of max 1.0 gives 384 + 130 = 514.
        float size = 0;
        List<LEImageDescription> imgs = g;
        float nullSize = 80;
        float marginItem = ITEM_MARGIN_LEFT_AND_RIGHT+100;
        if(imgs != null)
            for (LEImageDescription img : imgs) {
                if (getPositionOf(img.getDisplayName()) != 0 && getPositionOf(img.getDisplayName()) !=  getImagesCount()-1){
                    size += MAX_WIDTH*(img.getGalleryScale() / _gallery.getMaxGalleryScale()) + marginItem;
                }
                else
                    size += MAX_WIDTH*(img.getGalleryScale() / _gallery.getMaxGalleryScale()) + nullSize;
            }
        return (int)size;
    }

    /**
     * Return the max scale of the images in the gallery
     * @return return the max scale of gallery
     */
    public float getMaxGalleryScale(){
        return _gallery.getMaxGalleryScale();
    }

    /**
     * Return the AVEGalleryGroup specified by group
     * @param group the name of group
     * @return the AVEGalleryGroup which named group
     */
    public AVEGalleryGroup getGroupOfKey(String group){
        List<String> key = getGroupKeys();
        // The group index wraps modulo the number of described groups, so there can be more sorted
        // groups than group descriptions.
        return _gallery.getGalleryDescription().getGroups().get(key.indexOf(group)%_gallery.getGalleryDescription().getGroups().size());
    }

    /**
     * Return all available groups
     * @return the list of group names
     */
    public List<String> getGroups() {
        return _groups;
    }

    /**
     * Return the list of group names
     * @return the list of group names
     */
    public List<String> getGroupKeys() {
        List<String> keysName = new ArrayList<String>();
        for (Map.Entry<String, List<LEImageDescription>> group : _grouped.entrySet()) {
            keysName.add(group.getKey());
        }
        return keysName;
    }

    /**
     * Return the list of LEImageDescription for group which named by key
     * @param key the name of group
     * @return the list of LEImagesDescription
     */
    public List<LEImageDescription> getLEOfKey(String key){
        return _grouped.get(key);
    }

    /**
     * Return the AVEGalleryGroup for group named by group
     * @param group the name of group
     * @return the AVEGalleryGroup
     */
    public AVEGalleryGroup getGroupOfItem(String group){
        return _gallery.getGroupOf(group);
    }

    /**
     *  Return the group height
     * @return the group height
     */
    public int getGroupHeight(){
        return _gallery.getGalleryDescription().getGroupsHeight();
    }

    /**
     * Return the number of images
     * @return the number of images
     */
    public int getImagesCount(){
        return _gallery.getImageCollection().size();
    }

    /**
     * Return the position of group
     * @param pos the item whose position is targeted
     * @return the group position
     */
    public int getGroupPosition(int pos){
        // Returns -1 when the image's compared value is not a group name.
        return _groups.indexOf(_gallery.getDataCompared(_gallery.getImageCollection().get(pos)));
    }

    /**
     * Return the distance for scroll
     * @param groupPosition the targeted position of group
     * @param itemPosition the item position
     * @return the distance to scroll
     */
    public int getDistanceToSroll(int groupPosition, int itemPosition){
        // The first and last images return 0, meaning no scroll.
        int distance = 0;
        measureMaxItemWidth(_context);
        if(itemPosition != 0 && itemPosition != getImagesCount()-1){
            List<LEImageDescription> imgs = _grouped.get(_gallery.getDataCompared(_gallery.getImageCollection().get(itemPosition)));
            float marginItem = ITEM_MARGIN_LEFT_AND_RIGHT+100;
            float sizeGroup = _groupsSize.get(groupPosition);
            float sizeBeforeSelection =0;
            float sizeSelection = 0;
            int i = 0;
            if(imgs != null ) {
                // Widths of the images before the selected one in its group are summed; i ends on
                // the selected image, and the 50 px offsets mirror the edge widths used in
                // getSizeOfGroup.
                for (i=0; i<imgs.size() && !imgs.get(i).equals(_gallery.getImageCollection().get(itemPosition)); i++) {
                    if (getPositionOf(imgs.get(i).getDisplayName()) != 0 && getPositionOf(imgs.get(i).getDisplayName()) !=  getImagesCount()-1){
                        sizeBeforeSelection += MAX_WIDTH*(imgs.get(i).getGalleryScale() / _gallery.getMaxGalleryScale()) + marginItem;
                    }
                    else
                        sizeBeforeSelection += MAX_WIDTH*(imgs.get(i).getGalleryScale() / _gallery.getMaxGalleryScale()) + 50 + ITEM_MARGIN_LEFT_AND_RIGHT;
                }
                sizeSelection = (int) (MAX_WIDTH*(imgs.get(i).getGalleryScale() / _gallery.getMaxGalleryScale())+ITEM_MARGIN_LEFT_AND_RIGHT);
                sizeBeforeSelection += 50;
            }
            // Groups past the middle measure from the group's right end instead, and the sign is
            // flipped for items past the middle of the collection.
            if(groupPosition > _groups.size()/2){
                sizeBeforeSelection = Math.abs(sizeGroup-(sizeBeforeSelection+sizeSelection));
                if(itemPosition > _gallery.getImageCollection().size()/2)
                    sizeBeforeSelection = -sizeBeforeSelection;
            } else if(groupPosition == 1 && _groups.size() < 3){
                sizeBeforeSelection = -sizeBeforeSelection;
            }
            // When the group is wider than the screen, the result is pinned so the group edge
            // lines up with the screen edge, keeping 50 px.
            if(itemPosition <= _gallery.getImageCollection().size()/2 && groupPosition > _groups.size()/2 && WIDTH_DISPLAY < sizeGroup)
                sizeBeforeSelection = -(sizeGroup - WIDTH_DISPLAY - 50);
            else if(itemPosition > _gallery.getImageCollection().size()/2 && groupPosition <= _groups.size()/2 && WIDTH_DISPLAY < sizeGroup)
                sizeBeforeSelection = sizeGroup - WIDTH_DISPLAY - 50;
            else if(itemPosition > _gallery.getImageCollection().size()/2 && groupPosition <= _groups.size()/2)
                sizeBeforeSelection = -(WIDTH_DISPLAY - (sizeGroup - sizeBeforeSelection));
            distance = (int) sizeBeforeSelection;
        }
        return distance;
    }

    /**
     * Return the size of group
     * @param group the position of group whose size is targeted
     * @return the size of group
     */
    public int getSizeOfGroup(int group){
        return _groupsSize.get(group);
    }

    /**
     * Return the current instance of context used for GalleryControler
     * @return the current instance of context
     */
    public Context getContext() {
        return _context;
    }

    /**
     * Set the current instance of context used for GalleryControler
     * @param _context the current instance of context
     */
    public void setContext(Context _context) {
        this._context = _context;
    }

    /**
     * Return the size max of scrolling during the scroll of gallery
     * @return the maximum size of gallery's scroll
     */
    public int getSizeMaxOfScroll(){
        // The sum is cached on first use after the lists are built; it starts at -1, so the result
        // is one less than the total width.
        if(_maxGallerySize <0){
            for(int i:_groupsSize)
                _maxGallerySize += i;
        }
        return _maxGallerySize;
    }

    /**
     * Update the variable of the launch of gallery activity
     */
    public void galleryActivityRun(){
        _galleryLunch = true;
    }

    /**
     * Update the variable of the launch of gallery activity
     */
    public void galleryActivityFinish(){
        _galleryLunch = false;
    }

    /**
     * Return the value of the launch of gallery activity
     * @return true if the gallery is runned, else false
     */
    public boolean isGalleryActivityRun(){
        return _galleryLunch;
    }

    /**
     * Update the variable of the finish of gallery activity
     */
    public void notQuitGallery() {
        _quitGallery = false;
    }

    /**
     * Update the variable of the finish of gallery activity
     */
    public void quitGallery() {
        _quitGallery = true;
    }

    /**
     * Return the value of the finish of gallery activity
     * @return true if the gallery is quitted, else false
     */
    public boolean isGalleryQuitted() {
        return _quitGallery;
    }

    /**
     * Sort the gallery by the first sort available
     */
    public void sortByDefault(){
        String[] sorts = getSortType();
        if(sorts != null && sorts.length > 0){
            sortBy(sorts[0]);
        }
    }
}
