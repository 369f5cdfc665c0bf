/*
 * Persists a labelled card element in its own ORMLite table, holding the common element columns
 * inherited from StoreElement plus one label column, and extends the base equality and hash with
 * that label.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementCardInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Card element of {@link StoreModel}
 */
@DatabaseTable(tableName = StoreElementCard.DB_TABLE_NAME)
public class StoreElementCard extends StoreElement implements StoreElementCardInterface {

    public static final String DB_TABLE_NAME = "StoreElementCard";

	public static final String LABEL_FIELD_NAME = "label";

	@DatabaseField(columnName = LABEL_FIELD_NAME)
	private String _label;

    @Override
	public String getLabel() {
		return _label;
	}
	
	public void setLabel(String label) {
		_label = label;
	}

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        StoreElementCard that = (StoreElementCard) o;

        // Reached only when the classes match and every inherited field matches, so the label
        // alone decides the result; two null labels count as equal.
        if (_label != null) {
            return _label.equals(that._label);
        } else {
            return that._label == null;
        }
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the label into the base hash, with a null label adding 0, which keeps equal cards
        // on equal hashes.
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        return result;
    }
}
