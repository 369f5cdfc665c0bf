package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Join table linking an issue to a category, with a position inside that category.
 */
@DatabaseTable(tableName = CategoryIssue.DB_TABLE_NAME)
public class CategoryIssue implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String DB_TABLE_NAME = "CategoryIssue";

	public static final String ID_FIELD_NAME = "id";

	/**
	 * Identifier of the CategoryIssue.
	 */
	@DatabaseField(columnName = ID_FIELD_NAME, id = true)
	private String _id;

	public static final String CATEGORY_ID_FIELD_NAME = "categoryId";
	/**
	 * Category
	 */
	@DatabaseField(columnName = CATEGORY_ID_FIELD_NAME, foreign = true, index = true)
	private Category _category;

	public static final String ISSUE_ID_FIELD_NAME = "issueId";
	/**
	 * Issue
	 */
	@DatabaseField(columnName = ISSUE_ID_FIELD_NAME, foreign = true, index = true)
	private Issue _issue;

	public static final String ISSUE_ORDER_FIELD_NAME = "issueOrder";
	/**
	 * CategoryIssue order within a category
	 */
	@DatabaseField(columnName = ISSUE_ORDER_FIELD_NAME, dataType = DataType.INTEGER)
	private int _order;

	/**
	 * Default constructor.
	 */
	public CategoryIssue() {}

	/**
	 * Constructor
	 * @param issue the {@link Issue}
	 * @param category the {@link Category}
	 */
	public CategoryIssue(Issue issue, Category category) {
		_issue = issue;
		_category = category;
		if(category != null && _issue != null) {
			// The id is the two ids joined, e.g. category "c1" and issue "i9" give "c1i9". It
			// stays null if either side is null.
			_id = category.getId() + _issue.getId();
		}
	}

	/**
	 * Constructor
	 * @param issue the {@link Issue}
	 * @param category the {@link Category}
	 * @param order the {@link CategoryIssue} order (in a category)
	 */
	public CategoryIssue(Issue issue, Category category, int order) {
		_issue = issue;
		_category = category;
		// When this constructor is used instead of the two-argument one, the order defaults to 0.
		_order = order;

		if(_category != null && _issue != null) {
			_id = category.getId() + _issue.getId();
		}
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
	 * @return the _issue
	 */
	public Issue getIssue() {
		return _issue;
	}

	/**
	 * @param issue the _issue to set
	 */
	public void setIssue(Issue issue) {
		this._issue = issue;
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
		// Returns the primitive boxed, so it is never null.
		return _order;
	}

	/**
	 * 
	 * @param order the categoryIssue order to set
	 */
	public void setOrder(int order) {
		this._order = order;
	}
}
