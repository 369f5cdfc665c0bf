package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.interfaces.StoreElementContainerInterface;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract banner that also holds child elements. Only the id string is persisted; the id list and
 * element list are not.
 */
public abstract class StoreElementContainer extends StoreElementBanner
    implements StoreElementContainerInterface {

    public static final String ELEMENTS_ID_FIELD_NAME = "elementIds";

    @DatabaseField(columnName = ELEMENTS_ID_FIELD_NAME)
    protected String _elementIDsString;

    protected List<String> _elementIds;

    /**
     * Child elements resolved in memory; not persisted and not compared in equals.
     */
    protected List<StoreElement> _elements;

    public String getElementIDsString() {
        return _elementIDsString;
    }

    public void setElementIDsString(String elementIDsString) {
        this._elementIDsString = elementIDsString;
    }

    /**
     * Getter of the {@link #_elementIds} field
     * @return return value of the {@link #_elementIds} field
     */
    public List<String> getElementIds() {
        return _elementIds;
    }

    /**
     * Setter of the {@link #_elementIds} field
     * @param elementIds new value of the {@link #_elementIds} field
     */
    public void setElementIds(List<String> elementIds) {
        this._elementIds = elementIds;
    }

    /**
     * Setter of the {@link #_elements}
     * @param elements new value of the {@link #_elements}
     */
    public void setElements(List<StoreElement> elements) {
        this._elements = elements;
    }

    /**
     * Getter of the {@link #_elements}
     * @return return value of the {@link #_elements}
     */
    @Override
    public List<StoreElement> getElements() {
        // Creates an empty list when the field is null so callers never receive null, and later
        // additions go into the stored list.
        if (_elements == null) {
            _elements = new ArrayList<>();
        }
        return _elements;
    }

    /**
     * Compares only the persisted id string besides the inherited fields, so containers whose
     * resolved child lists differ can still be equal.
     */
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

        StoreElementContainer that = (StoreElementContainer) o;

        if (_elementIDsString != null) {
            return _elementIDsString.equals(that._elementIDsString);
        } else {
            return that._elementIDsString == null;
        }
    }

    /**
     * Matches equals: only the id string is added to the inherited hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (_elementIDsString != null ? _elementIDsString.hashCode() : 0);
        return result;
    }
}
