package com.ralvavan.dp.connection.model;

import com.ralvavan.utils.CollectionsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Category record built from a server map. The setters replace fields without copying.
 */
public class CategoryInfo {

    private String _categoryId;
    private String _name;
    private String _desc;
    private int _itemsCount;
    private int _subcategoriesCount;
    private String _headerText;
    private String _kind;
    private String _typeOfItems;
    private List<String> _imagesIds;
    private List<String> _headerImagesIds;
    private Map<String, Object> _metadata;


    /**
     * @return the categoryId
     */
    public String getCategoryId() {
        return _categoryId;
    }

    /**
     * @param categoryId the categoryId to set
     */
    public void setCategoryId(String categoryId) {
        _categoryId = categoryId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return _desc;
    }

    /**
     * @param desc the description to set
     */
    public void setDescription(String desc) {
        _desc = desc;
    }

    /**
     * @return the itemsCount
     */
    public int getItemsCount() {
        return _itemsCount;
    }

    /**
     * @param itemsCount the itemsCount to set
     */
    public void setItemsCount(int itemsCount) {
        _itemsCount = itemsCount;
    }

    /**
     * @return the kind
     */
    public String getKind() {
        return _kind;
    }

    /**
     * @param kind the kind to set
     */
    public void setKind(String kind) {
        _kind = kind;
    }

    /**
     * @return the subcategoriesCount
     */
    public int getSubcategoriesCount() {
        return _subcategoriesCount;
    }

    /**
     * @param subcategoriesCount the subcategoriesCount to set
     */
    public void setSubcategoriesCount(int subcategoriesCount) {
        _subcategoriesCount = subcategoriesCount;
    }

    /**
     * @return the typeOfItems
     */
    public String getTypeOfItems() {
        return _typeOfItems;
    }

    /**
     * @param typeOfItems the typeOfItems to set
     */
    public void setTypeOfItems(String typeOfItems) {
        _typeOfItems = typeOfItems;
    }

    /**
     * @return the imagesIds
     */
    public List<String> getImagesIds() {
        return _imagesIds;
    }

    /**
     * @param imagesIds the imagesIds to set
     */
    public void setImagesIds(List<String> imagesIds) {
        _imagesIds = imagesIds;
    }

    /**
     * @return the headerImagesIds
     */
    public List<String> getHeaderImagesIds() {
        return _headerImagesIds;
    }

    /**
     * @param headerImagesIds the headerImagesIds to set
     */
    public void setHeaderImagesIds(List<String> headerImagesIds) {
        _headerImagesIds = headerImagesIds;
    }

    /**
     * @return the headerText
     */
    public String getHeaderText() {
        return _headerText;
    }

    /**
     * @param headerText the headerText to set
     */
    public void setHeaderText(String headerText) {
        _headerText = headerText;
    }

    /**
     * @return the metadata
     */
    public Map<String, Object> getMetadata() {
        return _metadata;
    }

    /**
     * @param metadata the metadata to set
     */
    public void setMetadata(Map<String, Object> metadata) {
        _metadata = metadata;
    }

    /**
     * With a null map every field stays at its Java default: null references and zero counts.
     * Otherwise missing keys become "", 0, empty lists or an empty map.
     */
    public CategoryInfo(Map<String, Object> map) {
        if (map != null) {
            _categoryId = CollectionsUtils.optStringFromMap(map, "id", "");
            _name = CollectionsUtils.optStringFromMap(map, "name", "");
            _desc = CollectionsUtils.optStringFromMap(map, "description", "");
            _itemsCount = CollectionsUtils.optIntFromMap(map, "itemsCount", 0);
            // The server's "childCount" key feeds subcategoriesCount.
            _subcategoriesCount = CollectionsUtils.optIntFromMap(map, "childCount", 0);
            _headerText = CollectionsUtils.optStringFromMap(map, "headerText", "");
            _kind = CollectionsUtils.optStringFromMap(map, "kind", "");
            // The server's "typeContained" key feeds typeOfItems.
            _typeOfItems = CollectionsUtils.optStringFromMap(map, "typeContained", "");

            // Keeps only each image's "id". An image without an id adds "", so the list size
            // always matches the number of image entries.
            List<HashMap<String, Object>> imagesIdsMapList = CollectionsUtils.optHashMapListFromMap(map, "images", new ArrayList<HashMap<String, Object>>());
            // A fresh list is assigned before the null check, so the ids list is empty rather than
            // null even when no images are given.
            _imagesIds = new ArrayList<>();
            if (imagesIdsMapList != null) {
                for (HashMap<String, Object> imageMap : imagesIdsMapList) {
                    _imagesIds.add(CollectionsUtils.optStringFromMap(imageMap, "id", ""));
                }
            }

            List<HashMap<String, Object>> headerImagesIdsMapList = CollectionsUtils.optHashMapListFromMap(map, "headerImages", new ArrayList<HashMap<String, Object>>());
            _headerImagesIds = new ArrayList<>();
            if (headerImagesIdsMapList != null) {
                for (HashMap<String, Object> headerImageMap : headerImagesIdsMapList) {
                    _headerImagesIds.add(CollectionsUtils.optStringFromMap(headerImageMap, "id", ""));
                }
            }

            _metadata = CollectionsUtils.optHashMapFromMap(map, "metadata", new HashMap<String, Object>());
        }
    }
}
