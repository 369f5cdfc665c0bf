package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;
import com.ralvavan.framework.utils.HashcodeUtils;
import com.ralvavan.utils.JSONUtils;
import com.ralvavan.utils.observer.AFIObserver;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is used to store Category data (name, id, images, metadata, subcategories, etc.).
 * <br/><br/>
 * 
 * The DatabaseTable anotation here tells the database framework to create a table whose name is "Category". It's not mandatory but if we have to make changes to the
 * object name at any time, we don't want it to impact the way the data is stored in the table in the database.<br/>
 * 
 */
@DatabaseTable(tableName = Category.DB_TABLE_NAME)
public final class Category implements Serializable
{
	/**
	 * Changing this value makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	// Here are declared some useful and standardized values

	public static final String DB_TABLE_NAME = "Category";

	/**
	 * These constants name the table columns; renaming one changes the stored schema.
	 */
	public static final String ID_FIELD_NAME = "id";

	public static final String NAME_FIELD_NAME = "name";

	public static final String DESCRIPTION_FIELD_NAME = "description";

	public static final String HEADER_TEXT_FIELD_NAME = "headerText";

	public static final String IMAGES_IDS_FIELD_NAME = "imagesIds";

	public static final String HEADER_IMAGES_IDS_FIELD_NAME = "headerImagesIds";

	public static final String TYPE_OF_ITEMS_FIELD_NAME = "typeOfItems";

	public static final String SUBCATEGORIES_COUNT_FIELD_NAME = "subcategoriesCount";

	public static final String ITEMS_COUNT_FIELD_NAME = "itemsCount";

	public static final String METADATA_FIELD_NAME = "metadata";

	public static final String CATEGORY_PARENT_ID_FIELD_NAME = "categoryParentId";

	public static final String CATEGORIES_FIELD_NAME = "categories";

	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	@DatabaseField(columnName = NAME_FIELD_NAME)
	private String _name;

	@DatabaseField(columnName = DESCRIPTION_FIELD_NAME)
	private String _description;

	@DatabaseField(columnName = HEADER_TEXT_FIELD_NAME)
	private String _headerText;

	@DatabaseField(columnName = IMAGES_IDS_FIELD_NAME)
	private String _imagesIdsString;

	@DatabaseField(columnName = HEADER_IMAGES_IDS_FIELD_NAME)
	private String _headerImagesIdsString;

	@DatabaseField(columnName = METADATA_FIELD_NAME)
	private String _metadatasString;

	/**
	 * Holds the persisted numeric code of the item type; the enum form below is derived from it.
	 */
	@DatabaseField(columnName = TYPE_OF_ITEMS_FIELD_NAME)
	private int _typeOfItems;

	/**
	 * Not annotated, so it is never stored. It is rebuilt lazily from _typeOfItems.
	 */
	private CategoryTypeOfItems _categoryTypeOfItems;

	@DatabaseField(columnName = SUBCATEGORIES_COUNT_FIELD_NAME)
	private int _subcategoriesCount;

	@DatabaseField(columnName = ITEMS_COUNT_FIELD_NAME)
	private int _itemsCount;

	/**
	 * This list and the two caches below are parsed on first access from their JSON strings and
	 * are not persisted.
	 */
	private List<String> _headerImageIdsList;

	private List<String> _imageIdsList;

	private HashMap<String, Object> _metadatas;

	/**
	 * This ForeignCollection does not reside in the database but is instead a
	 * collection of objects related to this Category object automatically filled
	 * up by ormlite.
	 */
	@ForeignCollectionField(columnName = CATEGORIES_FIELD_NAME)
	private ForeignCollection<Category> _subcategories;

	@DatabaseField(columnName = CATEGORY_PARENT_ID_FIELD_NAME, foreign = true, index = true)
	protected Category _categoryParent;

	/**
	 * Transient, so observers are left out of Java serialization.
	 */
	private transient List<AFIObserver> _observers;

	/**
	 * unique identifier of the category
	 * 
	 * @return the _id
	 * */
	public String getId()
	{
		return _id;
	}

	/**
	 * unique identifier of the category
	 * 
	 * @param id the id to set
	 * */
	public void setId(String id)
	{
		this._id = id;
	}

	/**
	 * name used to display the category
	 * 
	 * @return the _name
	 * */
	public String getName()
	{
		return _name;
	}

	/**
	 * name used to display the category
	 * 
	 * @param name the name to set
	 * */
	public void setName(String name)
	{
		this._name = name;
	}

	/**
	 * description of the category
	 * 
	 * @return the _description
	 * */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * description of the category
	 * 
	 * @param description the description to set
	 * */
	public void setDescription(String description)
	{
		this._description = description;
	}

	/**
	 * header text of the category
	 * 
	 * @return the _headerText
	 * */
	public String getHeaderText()
	{
		return _headerText;
	}

	/**
	 * header text of the category
	 * 
	 * @param headerText the headerText to set
	 * */
	public void setHeaderText(String headerText)
	{
		this._headerText = headerText;
	}

	/**
	 * A JSON array of the "imageIds" property
	 * 
	 * @return the _imagesIdsString
	 * */
	public String getImagesIdsString()
	{
		return _imagesIdsString;
	}

	/**
	 * An Array JSON string of the "imageIds" property
	 * 
	 * @param imagesIdsString the imagesIdsString to set
	 * */
	public void setImagesIdsString(String imagesIdsString)
	{
		this._imagesIdsString = imagesIdsString;
	}

	public CategoryTypeOfItems getTypeOfItems()
	{
		// Decodes once; later calls return the cached enum.
		if (_categoryTypeOfItems == null)
			_categoryTypeOfItems = CategoryTypeOfItems.valueOf(_typeOfItems);

		return _categoryTypeOfItems;
	}

	public void setTypeOfItems(CategoryTypeOfItems typeOfItems)
	{
		this._categoryTypeOfItems = typeOfItems;

		// Keeps the persisted code in step with the enum. Passing null throws a
		// NullPointerException.
		this._typeOfItems = typeOfItems.getCode();
	}

	/**
	 * JSON array of the headerImagesIds property
	 * 
	 * @return the _headerImagesIdsString
	 * */
	public String getHeaderImagesIdsString()
	{
		return _headerImagesIdsString;
	}

	/**
	 * JSON array of the headerImagesIds property
	 * 
	 * @param headerImagesIdsString the headerImagesIdsString to set
	 * */
	public void setHeaderImagesIdsString(String headerImagesIdsString)
	{
		this._headerImagesIdsString = headerImagesIdsString;
	}

	/**
	 * number of subcategories (only present when loading categories)
	 * 
	 * @return the _subcategoriesCount
	 * */
	public int getSubcategoriesCount()
	{
		return _subcategoriesCount;
	}

	/**
	 * number of subcategories (only present when loading categories)
	 * 
	 * @param subcategoriesCount the subcategoriesCount to set
	 * */
	public void setSubcategoriesCount(int subcategoriesCount)
	{
		this._subcategoriesCount = subcategoriesCount;
	}

	/**
	 * number of issues (only present when loading categories)
	 * 
	 * @return the _itemsCount
	 * */
	public int getItemsCount()
	{
		return _itemsCount;
	}

	/**
	 * number of issues (only present when loading categories)
	 * 
	 * @param itemsCount the itemsCount to set
	 * */
	public void setItemsCount(int itemsCount)
	{
		this._itemsCount = itemsCount;
	}

	/**
	 * metaDatas property as a JSON string
	 * 
	 * @return the _metadatasString
	 * */
	public String getMetaDatasString()
	{
		return _metadatasString;
	}

	/**
	 * metaDatas property as a JSON string
	 * 
	 * @param metadatasString the metadatasString to set
	 * */
	public void setMetaDatasString(String metadatasString)
	{
		this._metadatasString = metadatasString;
	}

	/**
	 * subcategories of this category.
	 * 
	 * @return the _subcategories
	 * */
	public ForeignCollection<Category> getSubcategories()
	{
		return _subcategories;
	}

	/**
	 * This collection will not be directly stored in the database (which can't store a list) that's why it's not annotated as a DatabaseField.
	 * However, OrmLite will be able to fill it for us as it is a collection annotated as a ForeignCollection
	 * 
	 * @param subcategories the _subcategories to set
	 * */
	public void setSubcategories(ForeignCollection<Category> subcategories)
	{
		this._subcategories = subcategories;
	}

	/**
	 * @return the _categoryParent
	 */
	public Category getCategoryParent()
	{
		return _categoryParent;
	}

	/**
	 * @param categoryParent the _categoryParent to set
	 */
	public void setCategoryParent(Category categoryParent)
	{
		this._categoryParent = categoryParent;
	}

	/**
	 * Use this method to get the image ids of this category as a Java List
	 * 
	 * @return A List of Strings containing the ids of the category images
	 */
	public List<String> getImagesIds()
	{
		// Parsed once; setting the JSON string afterwards does not refresh this list.
		if (_imageIdsList == null)
		{
			// A null value, or the literal text "null" in any case, gives an empty list instead of
			// a parse.
			if (_imagesIdsString != null && !_imagesIdsString.equalsIgnoreCase("null"))
			{
				_imageIdsList = JSONUtils.createListFromJsonArray(_imagesIdsString);
			}
			else
			{
				_imageIdsList = new ArrayList<String>();
			}
		}

		return _imageIdsList;
	}

	/**
	 * Use this method to get the header images ids of this category as a Java List
	 * 
	 * @return A List of Strings containing the ids of the category header images
	 */
	public List<String> getHeaderImagesIds()
	{
		// Cached in the same way as getImagesIds; later string changes are not reflected.
		if (_headerImageIdsList == null)
		{
			if (_headerImagesIdsString != null && !_headerImagesIdsString.equalsIgnoreCase("null"))
			{
				_headerImageIdsList = JSONUtils.createListFromJsonArray(_headerImagesIdsString);
			}
			else
			{
				_headerImageIdsList = new ArrayList<String>();
			}
		}

		return _headerImageIdsList;
	}

	/**
	 * Use this method to get the metaDatas of this category as a Java HashMap
	 * 
	 * @return A metaDatas HashMap
	 */
	public HashMap<String, Object> getMetaDatas()
	{
		// Parsed once; a null value or the text "null" gives an empty map.
		if (_metadatas == null)
		{
			if (_metadatasString != null && !_metadatasString.equalsIgnoreCase("null"))
			{
				_metadatas = JSONUtils.dictionaryWithJSONString(_metadatasString);
			}
			else
			{
				_metadatas = new HashMap<String, Object>();
			}
		}

		return _metadatas;
	}

	@Override
	public String toString()
	{
		// Metadata appears only if getMetaDatas has already parsed it; otherwise it prints null.
		return "{" + Category.class.getSimpleName() + " id:" + _id + " name:" + _name + " metadatas:" + _metadatas + "}";
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Category))
			return false;

		Category c = (Category) o;
		// Equality depends on the id alone. The other category's id must be non-null.
		return c.getId().equals(_id);
	}

	@Override
	public int hashCode()
	{
		// Combines the class and id, so it agrees with equals.
		return HashcodeUtils.hashcode(getClass().hashCode(), _id);
	}
}
