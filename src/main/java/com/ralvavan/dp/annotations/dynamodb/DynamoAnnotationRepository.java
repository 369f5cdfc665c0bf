/*
 * Stores reader annotations in DynamoDB through the AWS mobile DynamoDBMapper. Any IAnnotation is
 * first turned into the nested Annotation bean, whose annotated getters fix the table, key and
 * attribute names; the bean is then saved, deleted, queried or scanned. Annotation extends Items,
 * which joins user id and issue id into the "parent" hash key and uses the item id as the
 * "item_id" range key, so all three ids must be set before a save or delete. Queries are built
 * from ObjectCriteria conditions, chosen by attribute name, and every result is copied into a
 * plain list of IAnnotation.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIndexRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IItems;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DynamoAnnotationRepository implements IRepository<IAnnotation>
{
    /**
     * Built once from the client given to the constructor and shared by every query, scan, save
     * and delete below.
     */
    DynamoDBMapper _mapper;
    /**
     * Converter used by save() and delete() to turn an arbitrary IAnnotation into the mapped
     * Annotation type.
     */
    AnnotationMapper _annotationMapper = new AnnotationMapper();
    /**
     * Key attribute names used both in the bean annotations and when building queries; find()
     * matches conditions named "parent" against HASH_KEY but expects "id", not "item_id", for the
     * range key.
     */
    private static final String HASH_KEY = "parent";
    private static final String RANGE_KEY = "item_id";

    public DynamoAnnotationRepository(AmazonDynamoDBClient db)
    {
        _mapper = new DynamoDBMapper(db);
    } // 'ctor()'

    /**
     * Runs a prebuilt mapper query unchanged; copying into an ArrayList walks the mapper's paged
     * result, so every page is fetched before returning.
     */
    public List<IAnnotation> find(DynamoDBQueryExpression<Annotation> criterias)
    {
        List<Annotation> annotations = _mapper.query(Annotation.class, criterias);
        return new ArrayList<IAnnotation>(annotations);
    } // 'find()'

    @Override
    public List<IAnnotation> find(ObjectCriteria criterias)
    {
        // A null criteria object, or one with no conditions, falls back to a full table scan
        // through getAll().
        if (criterias != null && criterias.getConditions().size() != 0)
        {
            List<IQueryCondition> conditions = criterias.getConditions();
            DynamoDBQueryExpression<Annotation> queryExpression = new DynamoDBQueryExpression<Annotation>();
            for (IQueryCondition condition : conditions)
            {
                // A fresh key object and Condition are made for each condition, so values from one
                // condition never carry into the next.
                Annotation replyKey = new Annotation();
                Condition amazonCondition = new Condition();
                // The "parent" value is parsed by setParent, so it must have the form "user#issue"
                // with exactly one '#'; for example "u7#i3" sets user u7 and issue i3, while "u7"
                // alone leaves both ids unset.
                if (condition.getAttributeName().equals(HASH_KEY))
                {
                    replyKey.setParent(condition.getValue().toString());
                    queryExpression.withHashKeyValues(replyKey);
                } // if
                else if (condition.getAttributeName().equals("id"))
                {
                    // "id" is the caller's name for the "item_id" range key, and its value is
                    // always sent as a string attribute.
                    amazonCondition
                        .withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(
                            new AttributeValue().withS(condition.getValue().toString()));
                    queryExpression.withRangeKeyCondition(RANGE_KEY, amazonCondition);
                } // if
                else if (condition.getAttributeName().equals("modification_date"))
                {
                    // Modification dates are numbers, so the value's toString() is sent as a
                    // numeric attribute, e.g. 1500 becomes N "1500".
                    amazonCondition
                        .withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(
                            new AttributeValue().withN(condition.getValue().toString()));
                    // Date conditions switch the query to the local secondary index whose range
                    // key is modification_date, with eventually consistent reads.
                    queryExpression.setConsistentRead(false);
                    queryExpression.withIndexName("modification_date-index").withRangeKeyCondition(
                        condition.getAttributeName(), amazonCondition);
                } // else if
                else
                {
                    // Any other attribute becomes a query filter, applied after the key conditions
                    // have picked the items; String values go as string attributes and every other
                    // type as a number built from toString().
                    if (condition.getValue() instanceof String)
                   	{
                    	amazonCondition
                        .withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(
                            new AttributeValue().withS(condition.getValue().toString()));
                   	} else
                   	{
                        amazonCondition
                        .withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(
                            new AttributeValue().withN(condition.getValue().toString()));
                   	}
                    
                    queryExpression.withQueryFilterEntry(condition.getAttributeName(),
                        amazonCondition);
                } // else
            } // for

            // Every condition was added to the same expression, so all of them apply together in
            // this single query.
            List<Annotation> latestReplies = _mapper.query(Annotation.class, queryExpression);
            return new ArrayList<IAnnotation>(latestReplies);
        } // if
        else
        {
            return getAll();
        } // else
    } // find()

    @Override
    public List<IAnnotation> getAll()
    {
        // An empty scan expression reads every item of the "Annotations" table.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        try
        {
            PaginatedScanList<Annotation> result = _mapper.scan(Annotation.class, scanExpression);
            return new ArrayList<IAnnotation>(result);
        } // try
        catch (AmazonServiceException ex)
        {
            // A service error is printed and reported as null rather than as an empty list, so
            // callers must check for null.
            ex.printStackTrace();
            return null;
        } // catch
    } // getAll()

    @Override
    public boolean save(IAnnotation toSave)
    {
        // An Annotation passes through as the same object; other implementations are copied first
        // (see AnnotationMapper).
        Annotation annotation = _annotationMapper.convert(toSave);
        // The item is written under its parent and item_id key pair, both taken from the converted
        // object.
        _mapper.save(annotation);
        return false;
    } // 'save()'

    @Override
    public boolean delete(IAnnotation toDelete)
    {
        // Deletion is addressed by the key pair, which the converted object builds from user id,
        // issue id and id.
        Annotation annotation = _annotationMapper.convert(toDelete);
        _mapper.delete(annotation);
        return false;
    } // 'delete()'

    @Override
    public IAnnotation findOneById(String id)
    {
        // A lookup by id alone has no "parent" value for a keyed query, so the table is scanned
        // with a filter on the "item_id" range key.
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        scanExpression.addFilterCondition(RANGE_KEY, new Condition()
            .withComparisonOperator("EQ")
            .withAttributeValueList(new AttributeValue().withS(id)));

        List<IAnnotation> annotations = new ArrayList<IAnnotation>(
            _mapper.scan(Annotation.class, scanExpression));
        // With no match null is returned; if several items share the id, the first one the scan
        // yields is used.
        IAnnotation annotation = null;
        if (annotations.size() > 0)
        {
            annotation = annotations.get(0);
        } // if

        return annotation;
    } // 'findOneById()'

    @Override
    public IAnnotation create()
    {
        // A new Annotation starts with type byte 0, rgba "#00000000", color 0, dates of 0 and two
        // zeroed selection points.
        return new Annotation();
    } // create()

    /**
     * Base bean for the "Items" table; the mapper reads the annotated getters, and getters marked
     * DynamoDBIgnore stay out of the stored item.
     */
    @DynamoDBTable(tableName = "Items")
    public static class Items implements IItems
    {
        /**
         * User and issue ids are not stored as attributes of their own; they live only inside the
         * composite "parent" hash key.
         */
        protected String _userId;
        protected String _issueId;
        protected String _parent;
        protected String _id;

        private String _note;
        private String _title;
        private String _reference;
        /**
         * Dates default to 0; a delete date above 0 is what marks the item as deleted.
         */
        private Long _modificationDate = 0L;
        private Long _creationDate = 0L;
        private Long _deleteDate = 0L;
        private String _locationType;
        private String _locationId;
        private String _readerId;
        private Boolean _isDeleted;
        private String _metadata;
        /**
         * Cache for getLocation(); it is built on first use and none of the setters clear it, so
         * later location changes do not reach an already built location.
         */
        private ReaderLocation _readerLocation = null;

        /**
         * Joins the two ids with '#', e.g. user "u1" and issue "b2" give "u1#b2".
         */
        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getParent()
        {
            return _userId + "#" + _issueId;
        } // getParent()

        /**
         * Inverse of getParent(): the key is split on '#' and applied only when that yields
         * exactly two parts, so empty input or "a#b#c" leaves both ids unchanged.
         */
        public void setParent(String parent)
        {
            if (!TextUtils.isEmpty(parent))
            {
                String[] parents = parent.split("#");
                if (parents.length == 2)
                {
                    _userId = parents[0];
                    _issueId = parents[1];
                } // if
            } // if
        } // setParent()

        @Override
        @DynamoDBIgnore
        public String getUserId()
        {
            return _userId;
        } // getUserId()

        @Override
        public void setUserId(String userId)
        {
            _userId = userId;
        } // setUserId()

        @Override
        @DynamoDBIgnore
        public String getIssueId()
        {
            return _issueId;
        } // getIssueId()

        @Override
        public void setIssueId(String issueId)
        {
            _issueId = issueId;
        } // setIssueId()

        @Override
        @DynamoDBRangeKey(attributeName = RANGE_KEY)
        public String getId()
        {
            return _id;
        } // getId()

        @Override
        public void setId(String id)
        {
            _id = id;
        } // setId()

        @Override
        @DynamoDBAttribute(attributeName = "creation_date")
        public Long getCreationDate()
        {
            return _creationDate;
        } // getCreationDate()

        @Override
        public void setCreationDate(Long creationDate)
        {
            _creationDate = creationDate;
        } // setCreationDate()

        /**
         * Also the range key of the local secondary index "modification_date-index" that find()
         * uses for date conditions.
         */
        @Override
        @DynamoDBIndexRangeKey(attributeName = "modification_date", localSecondaryIndexName = "modification_date-index")
        public Long getModificationDate()
        {
            return _modificationDate;
        } // getModificationDate()

        /**
         * While the item is deleted, the delete date follows each new modification date.
         */
        @Override
        public void setModificationDate(Long modificationDate)
        {
            _modificationDate = modificationDate;
            if (isDeleted())
            {
                _deleteDate = _modificationDate;
            } // if
        } // setModificationDate()

        @Override
        @DynamoDBAttribute(attributeName = "note")
        public String getNote()
        {
            return _note;
        } // getNote()

        @Override
        public void setNote(String note)
        {
            _note = note;
        } // setNote()

        @Override
        @DynamoDBAttribute(attributeName = "reference")
        public String getPath()
        {
            return _reference;
        } // getPath()

        @Override
        public void setPath(String reference)
        {
            _reference = reference;
        } // setPath()

        @Override
        @DynamoDBAttribute(attributeName = "title")
        public String getTitle()
        {
            return _title;
        } // getTitle()

        @Override
        public void setTitle(String title)
        {
            _title = title;
        } // setTitle()

        @Override
        @DynamoDBAttribute(attributeName = "location_type")
        public String getLocationType()
        {
            return _locationType;
        } // getLocationType()

        @Override
        public void setLocationType(String locationType)
        {
            _locationType = locationType;
        } // setLocationType()

        @Override
        @DynamoDBAttribute(attributeName = "location_id")
        public String getLocationId()
        {
            return _locationId;
        } // getLocationId()

        @Override
        public void setLocationId(String locationId)
        {
            _locationId = locationId;
        } // setLocationId()

        @Override
        @DynamoDBAttribute(attributeName = "readerId")
        public String getReaderId()
        {
            return _readerId;
        } // getReaderId()

        @Override
        public void setReaderId(String readerId)
        {
            _readerId = readerId;
        } // setReaderId()

        /**
         * Falls back to comparing ids for any IItems, so two distinct objects with the same id are
         * equal whatever their parent or content.
         */
        @Override
        public boolean equals(Object obj)
        {
            // default comparison
            boolean res = super.equals(obj);

            // if it's an item comparison, just use the id
            if (!res && obj instanceof IItems)
            {
                res = getId().equals(((IItems)obj).getId());
            } // if
            return res;
        }

        @DynamoDBAttribute(attributeName = "delete_date")
        public Long getDeleteDate()
        {
            return _deleteDate;
        } // getDeleteDate()

        public void setDeleteDate(Long date)
        {
            _deleteDate = date;
        } // setDeleteDate()

        /**
         * Deletion is derived from the delete date, so setDeleted and setDeleteDate both drive
         * this flag.
         */
        @Override
        @DynamoDBIgnore
        public boolean isDeleted()
        {
            return (_deleteDate != null && _deleteDate > 0);
        } // isDeleted()

        /**
         * Marking as deleted copies the current modification date, so order matters: with the
         * default modification date of 0 the delete date stays 0 and isDeleted() still returns
         * false, while setting the modification date to 1200 first gives a delete date of 1200.
         */
        @Override
        public void setDeleted(boolean isDeleted)
        {
            if (isDeleted)
            {
                _deleteDate = _modificationDate;
            } // if
            else
            {
                _deleteDate = 0L;
            } // else
        } // setDeleted()

        @Override
        public void setMetadata(String metadata)
        {
            _metadata = metadata;
        } // setMetadata()

        @Override
        @DynamoDBAttribute(attributeName = "metadata")
        public String getMetadata()
        {
            return _metadata;
        } // getMetadata()

        /**
         * Builds the location on first call: a full reader location when location id, location
         * type and reader id are all non-empty, else a type-0 location from the "reference" path,
         * else null.
         */
        @Override
        @DynamoDBIgnore
        public ReaderLocation getLocation()
        {
            if (_readerLocation == null)
            {
                if (!TextUtils.isEmpty(_locationId) && !TextUtils.isEmpty(_locationType)
                    && !TextUtils.isEmpty(_readerId))
                {
                    _readerLocation = ReaderLocation.createReaderLocationFromInteger(_locationType);
                    _readerLocation.setLocation(_locationId);
                    _readerLocation.setReaderId(_readerId);
                } // if
                else if (!TextUtils.isEmpty(_reference))
                {
                    _readerLocation = ReaderLocation.createReaderLocationFromInteger(0);
                    _readerLocation.setLocation(_reference);
                } // else if
            } // if

            return _readerLocation;
        } // getLocation()
    } // Items

    /**
     * Mapped to the "Annotations" table; it inherits the key and attribute getters of Items and
     * adds type, color, selection points and selected text.
     */
    @DynamoDBTable(tableName = "Annotations")
    public static class Annotation extends Items implements IAnnotation
    {
        private String _text;
        private AnnotationTypeEnum _type;
        /**
         * The color int is kept only in memory; the stored form is _rgba, and setColor and setRgba
         * keep the two in step.
         */
        private int _color;
        /**
         * The annotation type is stored as a one-byte binary attribute, byte 0 by default.
         */
        private byte[] _typeDB = new byte[] {
            0
        };
        private String _rgba = "#00000000";
        private Set<String> _attachments = new HashSet<String>();

        /**
         * Always two points, begin and end; the begin/end getters and setters expose their
         * coordinates as four numeric attributes.
         */
        private PointF[] _positions = new PointF[] {
                new PointF(), new PointF()
        };

        @Override
        @DynamoDBIgnore
        public AnnotationTypeEnum getType()
        {
            return _type;
        } // getType()

        @Override
        public void setType(AnnotationTypeEnum type)
        {
            _type = type;
            // The enum's int value is narrowed to one byte, which setTypeDB later reads back as a
            // signed value.
            _typeDB[0] = (byte)type.getValue();
        } // setType()

        @Override
        @DynamoDBIgnore
        public int getColor()
        {
            return _color;
        } // getColor()

        @Override
        public void setColor(int color)
        {
            _color = color;
            // The color int is reordered by AQColorUtils.ARGToRGBA and written as '#' plus eight
            // uppercase hex digits, e.g. 0x11223344 gives "#11223344".
            int rgba = AQColorUtils.ARGToRGBA(_color);
            _rgba = String.format("#%08X", rgba & 0xFFFFFFFF);
        } // setColor()

        @DynamoDBAttribute(attributeName = "type")
        public byte[] getTypeDB()
        {
            return _typeDB;
        } // getTypeDB()

        public void setTypeDB(byte[] type)
        {
            _typeDB = type;
            if (_typeDB != null)
            {
                // Only the first byte is read; a null array keeps the previous type.
                _type = AnnotationTypeEnum.fromInt((int)_typeDB[0]);
            } // if
        } // setTypeDB()

        @DynamoDBAttribute(attributeName = "rgba")
        public String getRgba()
        {
            return _rgba;
        } // getRgba()

        /**
         * Restores the color from the stored string: a missing '#' is added, Color.parseColor
         * reads it and AQColorUtils.RGBAToARGB reorders the channels. Empty, null or unparsable
         * input leaves the color at 0, while the string is still kept as given, with any added
         * '#'.
         */
        public void setRgba(String rgba)
        {
            int color = 0;
            if (!TextUtils.isEmpty(rgba))
            {
                try
                {
                    if (!rgba.startsWith("#"))
                    {
                        rgba = "#" + rgba;
                    } // if
                    color = AQColorUtils.RGBAToARGB(Color.parseColor(rgba));
                } // try
                catch (Exception ex)
                {
                    ex.printStackTrace();
                } // catch
            } // if

            _color = color;
            _rgba = rgba;
        } // setRgba()

        @Override
        @DynamoDBIgnore
        public PointF[] getSelectionPoints()
        {
            return _positions;
        } // getSelectionPoints()

        /**
         * Arrays of any length other than two are ignored; the PointF objects are copied by
         * reference, so the begin/end setters later change the caller's instances.
         */
        @Override
        public void setSelectionPoints(PointF[] positions)
        {
            if (positions.length == 2)
            {
                System.arraycopy(positions, 0, _positions, 0, _positions.length);
            } // if
        } // setSelectionPoints()

        /**
         * The two points are flattened into begin_x, begin_y, end_x and end_y so the mapper can
         * store them as plain numbers.
         */
        @DynamoDBAttribute(attributeName = "begin_x")
        public float getBeginX()
        {
            return _positions[0].x;
        } // getBeginX()

        public void setBeginX(float begin_x)
        {
            _positions[0].x = begin_x;
        } // setBeginX()

        @DynamoDBAttribute(attributeName = "begin_y")
        public float getBeginY()
        {
            return _positions[0].y;
        } // getBeginY()

        public void setBeginY(float begin_y)
        {
            _positions[0].y = begin_y;
        } // setBeginY()

        @DynamoDBAttribute(attributeName = "end_x")
        public float getEndX()
        {
            return _positions[1].x;
        } // getEndX()

        public void setEndX(float end_x)
        {
            _positions[1].x = end_x;
        } // setEndX()

        @DynamoDBAttribute(attributeName = "end_y")
        public float getEndY()
        {
            return _positions[1].y;
        } // getEndY()

        public void setEndY(float end_y)
        {
            _positions[1].y = end_y;
        } // setEndY()

        @Override
        public void setText(String text)
        {
            _text = text;
        } // setText()

        @Override
        @DynamoDBAttribute(attributeName = "selected_text")
        public String getText()
        {
            return _text;
        } // getText()
    } // 'Annotation'

    /**
     * An Annotation is returned as the same instance, so saving writes the caller's object; any
     * other IAnnotation is copied into a new Annotation.
     */
    static class AnnotationMapper implements IMapper<IAnnotation, Annotation>
    {
        @Override
        public Annotation convert(IAnnotation from)
        {
            Annotation result;
            if (from instanceof Annotation)
            {
                result = (Annotation)from;
            } // if
            else
            {
                result = new Annotation();

                // The delete state is not copied. The resulting parent key and range key depend
                // only on what is set here.
                result.setUserId(from.getUserId());
                result.setIssueId(from.getIssueId());
                result.setId(from.getId());
                result.setText(from.getText());
                result.setTitle(from.getTitle());
                result.setNote(from.getNote());
                result.setPath(from.getPath());

                result.setLocationId(from.getLocationId());
                result.setLocationType(from.getLocationType());
                result.setReaderId(from.getReaderId());
                result.setPath(from.getPath());

                // Only a two-element selection array is taken over; otherwise the new annotation
                // keeps its zeroed points.
                result.setSelectionPoints(from.getSelectionPoints());

                // The source type must be non-null, since setType reads its value for the stored
                // byte.
                result.setType(from.getType());
                // setColor also derives the stored rgba string.
                result.setColor(from.getColor());

                result.setCreationDate(from.getCreationDate());
                // The fresh object is not deleted, so setting the modification date here leaves
                // its delete date at 0.
                result.setModificationDate(from.getModificationDate());

                result.setNote(from.getNote());
                result.setTitle(from.getTitle());
            } // else

            return result;
        } // convert()
    } // AnnotationMapper

    /**
     * Bean with a "cercle_name" hash key, a "ref_id" range key and an index range key on
     * "modification_date", holding separate modification dates for bookmarks and annotations.
     */
    public class CercleCaches
    {
        private String _cercleName;

        private String _refId;

        private long _bookmarksModificationDate;

        private long _annotationsModificationDate;

        @DynamoDBHashKey(attributeName = "cercle_name")
        public String getCercleName()
        {
            return _cercleName;
        }

        public void setCercleName(String cercleName)
        {
            this._cercleName = cercleName;
        }

        @DynamoDBRangeKey(attributeName = "ref_id")
        public String getRefId()
        {
            return _refId;
        }

        public void setRefId(String refId)
        {
            this._refId = refId;
        }

        @DynamoDBAttribute(attributeName = "bookmarks_modification_date")
        public long getBookmarksModificationDate()
        {
            return _bookmarksModificationDate;
        } // getBookmarksModificationDate()

        public void setBookmarksModificationDate(long bookmarksModificationDate)
        {
            this._bookmarksModificationDate = bookmarksModificationDate;
        } // setBookmarksModificationDate()

        @DynamoDBIndexRangeKey(attributeName = "modification_date")
        public long getAnnotationsModificationDate()
        {
            return _annotationsModificationDate;
        } // getAnnotationsModificationDate()

        public void setAnnotationsModificationDate(long annotationsModificationDate)
        {
            this._annotationsModificationDate = annotationsModificationDate;
        } // setAnnotationsModificationDate()
    } // class CercleCaches
} // class 'DynamoAnnotationRepository'
