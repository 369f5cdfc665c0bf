package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Join table linking a title to a category, with a position inside that category.
 */
@DatabaseTable(tableName = CategoryTitle.DB_TABLE_NAME)
public class CategoryTitle implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DB_TABLE_NAME = "CategoryTitle";

	public static final String ID_FIELD_NAME = "id";

	/**
	 * Identifier of the CategoryTitle.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	public static final String CATEGORY_ID_FIELD_NAME = "categoryId";
	/**
	 * Category
	 */
	@DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
	private Category _category;

	public static final String TITLE_ID_FIELD_NAME = "titleId";
	/**
	 * Title
	 */
	@DatabaseField(columnName = TITLE_ID_FIELD_NAME, foreign = true, index = true)
	private Title _title;

	public static final String TITLE_ORDER_FIELD_NAME = "titleOrder";
	/**
	 * CategoryTitle order within a category
	 */
	@DatabaseField(columnName = TITLE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
	private int _order;

	/**
	 * Default constructor.
	 */
	public CategoryTitle() {}

	public CategoryTitle(Title title, Category category) {
		// -1 marks a link with no explicit position.
		this(title, category, -1);
	}
	/**
	 * Constructor
	 * @param title the {@link Title}
	 * @param category the {@link Category}
	 * @param order the {@link CategoryTitle} order (in a category)
	 */
	public CategoryTitle(Title title, Category category, int order) {
		_title = title;
		_category = category;
		if(category != null && title != null) {
			// The id is the two ids joined, e.g. "c1" and "t4" give "c1t4". It stays null if
			// either side is null.
			_id = category.getId() + title.getId();
		}
		_order = order;
	}

	/**
	 * @return the _id
	 */
	public String getId() {
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this._id = id;
	}

	/**
	 * @return the _title
	 */
	public Title getTitle() {
		return _title;
	}

	/**
	 * @param title the _title to set
	 */
	public void setTitle(Title title) {
		this._title = title;
	}

	/**
	 * @return the _category
	 */
	public Category getCategory() {
		return _category;
	}

	/**
	 * @param category the _category to set
	 */
	public void setCategory(Category category) {
		this._category = category;
	}

	/**
	 * 
	 * @return the _order
	 */
	public Integer getOrder() {
		// Boxed from an int, so it is never null.
		return _order;
	}

	/**
	 * 
	 * @param order the categoryTitle order to set
	 */
	public void setOrder(int order) {
		this._order = order;
	}
}
