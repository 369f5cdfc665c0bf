/*
 * Maps a list-style store element to its own ORMLite table, adding a label, a limit, a flag for
 * whether the limit applies, and a see-all flag to the parent element's data. Instances are
 * created empty for the database layer or copied from any StoreElementListInterface. Equality and
 * hashing cover these four values on top of the parent's.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementListInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = StoreElementList.DB_TABLE_NAME)
public class StoreElementList extends StoreElement implements StoreElementListInterface {

    public static final String DB_TABLE_NAME = "StoreElementList";
    public static final String LIST_LIMIT_FIELD_NAME = "limit";
    public static final String HAS_LIMIT_FIELD_NAME = "hasLimit";
    public static final String LABEL_FIELD_NAME = "label";
    public static final String HAS_SEE_ALL_FIELD_NAME = "hasSeeAllButton";

    /**
     * Stored independently of _hasLimit; nothing here ties the two, so a limit value can be kept
     * while the flag is false.
     */
    @DatabaseField(columnName = LIST_LIMIT_FIELD_NAME)
    private int _limit;
    @DatabaseField(columnName = HAS_LIMIT_FIELD_NAME)
    private boolean _hasLimit;
    @DatabaseField(columnName = LABEL_FIELD_NAME)
    private String _label;
    @DatabaseField(columnName = HAS_SEE_ALL_FIELD_NAME)
    private boolean _hasSeeAllButton;

    public StoreElementList(){
    }

    /**
     * Lets the parent constructor read the source first, then copies the four list values from the
     * interface getters into this instance through its own setters.
     */
    public StoreElementList(StoreElementListInterface storeElement){
        super(storeElement);
        setLabel(storeElement.getLabel());
        setLimit(storeElement.getLimit());
        setHasLimit(storeElement.hasLimit());
        setHasSeeAllButton(storeElement.hasSeeAllButton());
    }

    @Override
    public boolean hasLimit() {
        return _hasLimit;
    }

    public void setHasLimit(boolean hasLimit) {
        _hasLimit = hasLimit;
    }

    @Override
    public int getLimit() {
        return _limit;
    }

    public void setLimit(int limit) {
        _limit = limit;
    }

    @Override
    public String getLabel() {
        return _label;
    }

    public void setLabel(String label) {
        _label = label;
    }

    @Override
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of any subclass never equals a plain list
        // element, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        StoreElementList that = (StoreElementList) o;

        if (_limit != that._limit) return false;
        if (_hasLimit != that._hasLimit) return false;
        if (_hasSeeAllButton != that._hasSeeAllButton) return false;
        // Two null labels count as equal; a null label on only one side does not.
        return _label != null ? _label.equals(that._label) : that._label == null;
    }

    @Override
    public int hashCode() {
        // Folds the label, limit and both flags into the parent hash with a multiplier of 31,
        // using the same fields equals compares; a null label adds 0 before the next multiply.
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + _limit;
        result = 31 * result + (_hasLimit ? 1 : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        return result;
    }
}
