/*
 * Persists a grid element in its own ORMLite table, adding a label, a minimum element count, a
 * see-all flag and an autofill flag to the common element columns. The copy constructor fills the
 * shared fields through the base constructor before copying the grid-specific ones, and equals and
 * hashCode extend the base versions with those four fields.
 */
package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementGridInterface;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Grid element of {@link StoreModel}
 */
@DatabaseTable(tableName = StoreElementGrid.DB_TABLE_NAME)
public class StoreElementGrid extends StoreElement implements StoreElementGridInterface {

    public static final String DB_TABLE_NAME = "StoreElementGrid";

	public static final String MIN_NUMBER_OF_ELEMENT_FIELD_NAME = "minNumberOfElements";
	public static final String LABEL_FIELD_NAME = "label";
	public static final String SEE_ALL_FIELD_NAME = "hasSeeAllButton";
	public static final String AUTOFILL_FIELD_NAME = "autoFill";

	@DatabaseField(columnName = MIN_NUMBER_OF_ELEMENT_FIELD_NAME)
	private int _minNumberOfElements;

	@DatabaseField(columnName = LABEL_FIELD_NAME)
	private String _label;

	@DatabaseField(columnName = SEE_ALL_FIELD_NAME)
	private boolean _hasSeeAllButton;

    @DatabaseField(columnName = AUTOFILL_FIELD_NAME)
    private boolean _autoFill;

    /**
     * ORMLite builds rows through a no-argument constructor; the base constructor still sets an
     * empty id, zero height and a 0 by 0 content.
     */
    public StoreElementGrid() {
    }

    /**
     * The base constructor copies the shared fields and content size from the source, but not the
     * id, image id, reference or extra-field strings or the store model id, which stay unset here.
     */
    public StoreElementGrid(StoreElementGridInterface storeElement) {
        super(storeElement);
        setLabel(storeElement.getLabel());
        setHasSeeAllButton(storeElement.hasSeeAllButton());
        setMinNumberOfElements(storeElement.getMinNumberOfElements());
        setAutoFill(storeElement.isAutoFill());
    }

    @Override
    public boolean hasSeeAllButton() {
        return _hasSeeAllButton;
    }

    public void setHasSeeAllButton(boolean hasSeeAllButton) {
        _hasSeeAllButton = hasSeeAllButton;
    }
	
	@Override
	public int getMinNumberOfElements() {
		return _minNumberOfElements;
	}
	
	public void setMinNumberOfElements(int minNumberOfElements) {
		_minNumberOfElements = minNumberOfElements;
	}
	
	@Override
	public boolean isAutoFill() {
		return _autoFill;
	}
	
	public void setAutoFill(boolean autofill) {
		_autoFill = autofill;
	}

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

        StoreElementGrid that = (StoreElementGrid) o;

        // Primitive flags and counts are checked before the label, and the null-safe label check
        // gives the final answer.
        if (_hasSeeAllButton != that._hasSeeAllButton) {
            return false;
        }
        if (_minNumberOfElements != that._minNumberOfElements) {
            return false;
        }
        if (_autoFill != that._autoFill) {
            return false;
        }
        if (_label != null) {
            return _label.equals(that._label);
        } else {
            return that._label == null;
        }
    }

    @Override
    public int hashCode() {
        // Each field is folded in with a multiplier of 31, booleans as 1 or 0 and a null label as
        // 0; with base hash h, null label, see-all true, minimum 3 and autofill false, the result
        // is 923521h + 1054, wrapping on int overflow.
        int result = super.hashCode();
        result = 31 * result + (_label != null ? _label.hashCode() : 0);
        result = 31 * result + (_hasSeeAllButton ? 1 : 0);
        result = 31 * result + _minNumberOfElements;
        result = 31 * result + (_autoFill ? 1 : 0);
        return result;
    }
}
