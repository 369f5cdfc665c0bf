package com.ralvavan.storekit.entity;

import com.ralvavan.storekit.entity.enums.StoreElementRender;
import com.ralvavan.storekit.entity.enums.StoreElementTarget;
import com.ralvavan.storekit.entity.enums.StoreElementType;
import com.ralvavan.storekit.entity.interfaces.StoreElementInterface;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Abstraction of the composant element of a {@link StoreModel}
 */
public abstract class StoreElement implements Serializable, StoreElementInterface {

    /**
     * Serialized instances stay compatible only while this value is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private static String LOG_TAG = "StoreElement";

    /**
     * Width and height of the element's content, kept in sync with the persisted contentWidth and
     * contentHeight columns by getContent and setContent.
     */
    public static class Content {

        private int _width;
        private int _height;

        /**
         * Both dimensions start at zero, which getContent treats as "no persisted size".
         */
        public Content () {
            _width = 0;
            _height = 0;
        }

        public Content (int width, int height) {
            _width = width;
            _height = height;
        }

        public int getWidth() {
            return _width;
        }

        public void setWidth(int width) {
            _width = width;
        }

        public int getHeight() {
            return _height;
        }

        public void setHeight(int height) {
            _height = height;
        }
    }

    /**
     * Column names used by the ORM annotations below; renaming one changes the database schema.
     */
    public static final String ID_FIELD_NAME = "id";
    public static final String HEIGHT_FIELD_NAME = "height";
    public static final String TYPE_FIELD_NAME = "type";
    public static final String RENDER_FIELD_NAME = "render";
    public static final String TARGET_FIELD_NAME = "target";
    public static final String REFERENCES_FIELD_NAME = "references";
    public static final String REFERENCE_FIELD_NAME = "reference";
    public static final String HIDDEN_NAME = "hidden";
    public static final String HAS_BACKGROUND_COLOR_NAME = "hasBackgroundColor";
    public static final String IMAGE_ID_LIST_FIELD_NAME = "imageIdsString";
    public static final String BACKGROUND_COLOR_NAME = "backgroundColor";
    public static final String IS_STICKY = "isSticky";
    public static final String EXTRAFIELDS_FIELD_NAME = "extraFields";
    public static final String ORDER_FIELD_NAME = "order";
    public static final String CONTENT_WIDTH_FIELD_NAME = "contentWidth";
    public static final String CONTENT_HEIGHT_FIELD_NAME = "contentHeight";
    public static final String STORE_MODEL_FIELD_NAME = "storeModelId";

    /**
     * Primary key of the element's table, so ids must be unique per table.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, id = true)
    protected String _id;

    // The element height.
    @DatabaseField(columnName = HEIGHT_FIELD_NAME)
    protected int _height;

    // true if this element has a background color.
    @DatabaseField(columnName = HAS_BACKGROUND_COLOR_NAME)
    protected boolean _hasBackgroundColor;

    // The background color of this element.
    @DatabaseField(columnName = BACKGROUND_COLOR_NAME)
    protected String _backgroundColor;

    // true if this element is sticky.
    @DatabaseField(columnName = IS_STICKY)
    protected boolean _sticky;

    // true if this element is hidden.
    @DatabaseField(columnName = HIDDEN_NAME)
    protected boolean _hidden;

    // Additional fields of this element.
    protected HashMap<String, Object> _extraFields;

    // The element type.
    @DatabaseField(columnName = TYPE_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementType _type;

    // The element order.
    @DatabaseField(columnName = ORDER_FIELD_NAME)
    protected int _order;

    // The element target
    @DatabaseField(columnName = TARGET_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementTarget _target;

    /**
     * Single reference string, persisted as is.
     */
    @DatabaseField(columnName = REFERENCE_FIELD_NAME)
    protected String _reference;

    /**
     * Persisted string form of the references list; it is stored separately from the list and the
     * two are not converted into each other here.
     */
    @DatabaseField(columnName = REFERENCES_FIELD_NAME)
    protected String _referencesString;

    /**
     * Not annotated, so it is neither persisted nor compared in equals or hashCode.
     */
    protected List<String> _references;

    // The render type for this element.
    @DatabaseField(columnName = RENDER_FIELD_NAME, dataType = DataType.ENUM_INTEGER)
    protected StoreElementRender _render;

    // The id list of required images for this element.
    @DatabaseField(columnName = IMAGE_ID_LIST_FIELD_NAME)
    protected String _imageIdsString;

    /**
     * Not persisted; the database holds only the string form in the imageIdsString column, though
     * this list does take part in equals and hashCode.
     */
    protected List<String> _imageIdList;

    /**
     * Persisted string form of the extra fields; the map field is not persisted.
     */
    @DatabaseField(columnName = EXTRAFIELDS_FIELD_NAME)
    protected String _extraFieldsString;

    /**
     * Foreign link to the owning model, refreshed automatically on load and indexed for lookups by
     * model.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    protected StoreModel _storeModel;

    /**
     * Owning model id stored separately, so equals can match elements whose model objects differ
     * but whose ids are equal.
     */
    @DatabaseField(columnName = STORE_MODEL_FIELD_NAME)
    protected String _storeModelId;

    /**
     * Persisted content size; the Content object itself is not persisted and is rebuilt from these
     * columns.
     */
    @DatabaseField(columnName = CONTENT_HEIGHT_FIELD_NAME)
    protected int _contentHeight;

    @DatabaseField(columnName = CONTENT_WIDTH_FIELD_NAME)
    protected int _contentWidth;

    /**
     * Transient view of the content size; it may be null after ORM loading or deserialization,
     * which getContent handles.
     */
    protected Content _content;

    /**
     * Starts with an empty id and a zero-sized content, so getContent never sees a null object
     * after this constructor.
     */
    protected StoreElement() {
        super();
        _id = "";
        _height = 0;
        _content = new Content(0, 0);
    }

    /**
     * Getter of the {@link #_id} field
     * @return return value of the {@link #_id} field
     */
    @Override
    public String getId() {
        return _id;
    }

    /**
     * Setter of the {@link #_id} field
     * @param id new value of the {@link #_id} field
     */
    public void setId(String id) {
        this._id = id;
    }

    /**
     * Getter of the {@link #_height} field
     * @return return value of the {@link #_height} field
     */
    @Override
    public int getHeight() {
        return _height;
    }

    /**
     * Setter of the {@link #_height} field
     * @param height new value of the {@link #_height} field
     */
    public void setHeight(int height) {
        this._height = height;
    }

    /**
     * Getter of the {@link #_backgroundColor} field
     * @return return value of the {@link #_backgroundColor} field
     */
    @Override
    public String getBackgroundColor() {
        return _backgroundColor;
    }

    /**
     * Setter of the {@link #_backgroundColor} field
     * @param backgroundColor new value of the {@link #_backgroundColor} field
     */
    public void setBackgroundColor(String backgroundColor) {
        this._backgroundColor = backgroundColor;
    }

    /**
     * Getter of the {@link #_extraFields} field
     * @return return value of the {@link #_extraFields} field
     */
    @Override
    public HashMap<String, Object> getExtraFields() {
        return _extraFields;
    }

    /**
     * Setter of the {@link #_extraFields} field
     * @param extraFields new value of the {@link #_extraFields} field
     */
    public void setExtraFields(HashMap<String, Object> extraFields) {
        this._extraFields = extraFields;
    }

    /**
     * Getter of the {@link #_sticky} field
     * @return return value of the {@link #_sticky} field
     */
    @Override
    public boolean isSticky() {
        return _sticky;
    }

    /**
     * Setter of the {@link #_sticky} field
     * @param isSticky new value of the {@link #_sticky} field
     */
    public void setIsSticky(boolean isSticky) {
        this._sticky = isSticky;
    }

    /**
     * Hidden flag, persisted in the hidden column and compared in equals.
     */
    @Override
    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    /**
     * Getter of the {@link #_hasBackgroundColor} field
     * @return return value of the {@link #_hasBackgroundColor} field
     */
    @Override
    public boolean hasBackgroundColor() {
        return _hasBackgroundColor;
    }

    /**
     * Setter of the {@link #_hasBackgroundColor} field
     * @param hasBackgroundColor new value of the {@link #_hasBackgroundColor} field
     */
    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this._hasBackgroundColor = hasBackgroundColor;
    }

    /**
     * Setter of the {@link #_sticky} field
     * @param sticky new value of the {@link #_sticky} field
     */
    public void setSticky(boolean sticky) {
        this._sticky = sticky;
    }

    /**
     * Getter of the {@link #_order} field
     * @return return value of the {@link #_order} field
     */
    @Override
    public int getOrder() {
        return _order;
    }

    /**
     * Setter of the {@link #_order} field
     * @param order new value of the {@link #_order} field
     */
    public void setOrder(int order) {
        this._order = order;
    }

    /**
     * Recreates the Content object when missing, then copies in the persisted size unless both
     * columns are zero. For example, columns 320 by 0 overwrite the object, while 0 by 0 keep
     * whatever the object already holds.
     */
    @Override
    public Content getContent() {
        if(_content == null) {
            _content = new Content(getContentWidth(), getContentHeight());
        }
        if(getContentWidth() != 0 || getContentHeight() != 0) {
            _content.setHeight(getContentHeight());
            _content.setWidth(getContentWidth());
        }
        return _content;
    }

    /**
     * Stores the object and copies its size into the persisted columns. The argument must not be
     * null.
     */
    public void setContent(Content content) {
        _content = content;
        _contentWidth = content.getWidth();
        _contentHeight = content.getHeight();
    }

    /**
     * Persisted content height; changing it alone does not update an existing Content object until
     * getContent is called.
     */
    public int getContentHeight() {
        return _contentHeight;
    }

    public void setContentHeight(int contentHeight) {
        _contentHeight = contentHeight;
    }

    public int getContentWidth() {
        return _contentWidth;
    }

    public void setContentWidth(int contentWidth) {
        _contentWidth = contentWidth;
    }

    @Override
    public StoreElementType getType() {
        return _type;
    }

    public void setType(StoreElementType type) {
        this._type = type;
    }

    @Override
    public String getReference() {
        return _reference;
    }

    public void setReference(String reference) {
        _reference = reference;
    }

    public String getReferencesString() {
        return _referencesString;
    }

    public void setReferencesString(String referencesString) {
        _referencesString = referencesString;
    }

    @Override
    public List<String> getReferences() {
        return _references;
    }

    @Override
    public void setReferences(List<String> references) {
        _references = references;
    }

    @Override
    public StoreElementTarget getTarget() {
        return _target;
    }

    public void setTarget(StoreElementTarget target) {
        _target = target;
    }

    /**
     * Getter of the {@link #_imageIdList} field
     * @return return value of the {@link #_imageIdList} field
     */
    @Override
    public List<String> getImageIdList() {
        return _imageIdList;
    }

    /**
     * Setter of the {@link #_imageIdList} field
     * @param imageIdList new value of the {@link #_imageIdList} field
     */
    public void setImageIdList(List<String> imageIdList) {
        this._imageIdList = imageIdList;
    }

    @Override
    public StoreElementRender getRender() {
        return _render;
    }

    public void setRender(StoreElementRender render) {
        this._render = render;
    }

    public String getExtraFieldsString() {
        return _extraFieldsString;
    }

    public void setExtraFieldsString(String extraFieldsString) {
        this._extraFieldsString = extraFieldsString;
    }

    @Override
    public StoreModel getStoreModel() {
        return _storeModel;
    }

    public void setStoreModel(StoreModel storeModel) {
        _storeModel = storeModel;
    }

    public String getImageIdsString() {
        return _imageIdsString;
    }

    public void setImageIdsString(String imageIdsString) {
        _imageIdsString = imageIdsString;
    }

    public String getStoreModelId() {
        return _storeModelId;
    }

    public void setStoreModelId(String storeModelId) {
        _storeModelId = storeModelId;
    }

    /**
     * Compares every persisted field plus the image id list and extra fields map, but not the
     * references list. Subclasses call this and add their own fields.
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

        StoreElement that = (StoreElement) o;

        if (_height != that._height) {
            return false;
        }
        if (_sticky != that._sticky) {
            return false;
        }
        if (_hidden != that._hidden) {
            return false;
        }
        if (_hasBackgroundColor != that._hasBackgroundColor) {
            return false;
        }
        if (_contentWidth != that._contentWidth) {
            return false;
        }
        if (_contentHeight != that._contentHeight) {
            return false;
        }
        if (_order != that._order) {
            return false;
        }
        if (_imageIdList != null ? !_imageIdList.equals(that._imageIdList) : that._imageIdList != null) {
            return false;
        }
        if (_extraFields != null ? !_extraFields.equals(that._extraFields) : that._extraFields != null) {
            return false;
        }
        // When the model objects differ, this falls back to the model ids, so two elements with
        // equal ids but different model instances still compare equal.
        if (_storeModel != null ? !_storeModel.equals(that._storeModel) : that._storeModel != null) {
            // Different store model objects still match when their ids match
            if (_storeModelId != null ? !_storeModelId.equals(that._storeModelId) : that._storeModelId != null) {
                return false;
            }
        }
        if (_id != null ? !_id.equals(that._id) : that._id != null) {
            return false;
        }
        if (_type != that._type) {
            return false;
        }
        if (_render != that._render) {
            return false;
        }
        if (_target != that._target) {
            return false;
        }
        if (_reference != null ? !_reference.equals(that._reference) : that._reference != null) {
            return false;
        }
        if (_imageIdsString != null ? !_imageIdsString.equals(that._imageIdsString) : that._imageIdsString != null) {
            return false;
        }
        if (_backgroundColor != null ? !_backgroundColor.equals(that._backgroundColor) : that._backgroundColor != null) {
            return false;
        }
        if (_extraFieldsString != null ? !_extraFieldsString.equals(that._extraFieldsString) : that._extraFieldsString != null) {
            return false;
        }

        // The final field decides the result directly; inserting a check after this point would
        // never run.
        if (_referencesString != null) {
            return _referencesString.equals(that._referencesString);
        } else {
            return that._referencesString == null;
        }
    }

    /**
     * Leaves out the store model object and model id, since equals may accept elements through
     * either one alone.
     */
    @Override
    public int hashCode() {
        int result = _imageIdList != null ? _imageIdList.hashCode() : 0;
        result = 31 * result + (_extraFields != null ? _extraFields.hashCode() : 0);
        result = 31 * result + (_id != null ? _id.hashCode() : 0);
        result = 31 * result + (_type != null ? _type.hashCode() : 0);
        result = 31 * result + (_render != null ? _render.hashCode() : 0);
        result = 31 * result + (_target != null ? _target.hashCode() : 0);
        result = 31 * result + (_reference != null ? _reference.hashCode() : 0);
        result = 31 * result + _height;
        result = 31 * result + (_imageIdsString != null ? _imageIdsString.hashCode() : 0);
        result = 31 * result + (_sticky ? 1 : 0);
        result = 31 * result + (_hidden ? 1 : 0);
        result = 31 * result + (_hasBackgroundColor ? 1 : 0);
        result = 31 * result + (_backgroundColor != null ? _backgroundColor.hashCode() : 0);
        result = 31 * result + _contentWidth;
        result = 31 * result + _contentHeight;
        result = 31 * result + _order;
        result = 31 * result + (_extraFieldsString != null ? _extraFieldsString.hashCode() : 0);
        result = 31 * result + (_referencesString != null ? _referencesString.hashCode() : 0);
        return result;
    }

    /**
     * Copy constructor from any element interface. The content is copied first so the content
     * width and height columns are set. The extra fields result is cast to HashMap, so a map of
     * another type throws ClassCastException.
     */
    public StoreElement(StoreElementInterface storeElement) {
        setContent(storeElement.getContent());
        setExtraFields((HashMap)storeElement.getExtraFields());
        setImageIdList(storeElement.getImageIdList());
        setReferences(storeElement.getReferences());
        setStoreModel(storeElement.getStoreModel());
        setType(storeElement.getType());
        setReference(storeElement.getReference());
        setId(storeElement.getId());
        setRender(storeElement.getRender());
        setTarget(storeElement.getTarget());
        setHeight(storeElement.getHeight());
        setSticky(storeElement.isSticky());
        setHidden(storeElement.isHidden());
        setHasBackgroundColor(storeElement.hasBackgroundColor());
        setBackgroundColor(storeElement.getBackgroundColor());
        setOrder(storeElement.getOrder());
    }

    /**
     * Debug form showing the id, height, type and extra field count, or "null" when there is no
     * map.
     */
    @Override
    public String toString() {
        return "{" + LOG_TAG +
                " - id:" + _id +
                " height:" + _height +
                " type:" + _type +
                " metadata size:" + (_extraFields == null ? "null" : _extraFields.size()) +
                "}";
    }
}
