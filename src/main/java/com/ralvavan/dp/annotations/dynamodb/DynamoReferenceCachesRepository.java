/*
 * Stores per-reference modification timestamps in a DynamoDB table through DynamoDBMapper, behind
 * the generic IRepository interface. Each item is keyed by a hash key made of the app id and user
 * id joined with "#", plus a range key holding the reference id, so one app and user pair can own
 * many references. A nested mapper turns any other IReferenceCaches into the mapped bean before
 * save or delete. find recognizes the condition names "id" and "issueId" rather than attribute
 * names, findOneById takes a three-part id, and getAll scans the table.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBIgnore;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBRangeKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoReferenceCachesRepository implements IRepository<IReferenceCaches> {

    /**
     * Hash key attribute, holding "appId#userId".
     */
    private static final String HASH_KEY = "ref_cache_id";
    /**
     * Range key attribute, holding the reference id.
     */
    private static final String RANGE_KEY = "ref_id";

    @DynamoDBTable(tableName = "ReferenceCaches")
    static public class ReferenceCaches implements IReferenceCaches {

        private String _appId;
        private String _userId;
        private String _refId;
        /**
         * Starts at 0 so a fresh bean has a number rather than null.
         */
        private Long _modificationDate = 0L;

        public ReferenceCaches() {
        }

        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getId() {
            // E.g. app "a1" and user "u7" give "a1#u7".
            return _appId + "#" + _userId;
        }

        /**
         * Assigns app and user ids only when the split yields exactly two parts; any other input
         * leaves them unchanged.
         */
        public void setId(String id) {
            if (!TextUtils.isEmpty(id)) {
                String[] ids = id.split("#");

                if (ids.length == 2) {
                    _appId = ids[0];
                    _userId = ids[1];
                }
            }
        }

        @Override
        @DynamoDBIgnore
        public String getUserId() {
            return _userId;
        }

        @Override
        public void setUserId(String userId) {
            _userId = userId;
        }

        @Override
        public void setAppId(String appId) {
            _appId = appId;
        }

        @Override
        @DynamoDBIgnore
        public String getAppId() {
            return _appId;
        }

        @Override
        @DynamoDBRangeKey(attributeName = RANGE_KEY)
        public String getRefId() {
            return _refId;
        }

        @Override
        public void setRefId(String refId) {
            _refId = refId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "modification_date")
        public Long getModificationDate() {
            return _modificationDate;
        }

        @Override
        public void setModificationDate(Long modificationDate) {
            _modificationDate = modificationDate;
        }

        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof ReferenceCaches)
                return (((ReferenceCaches) o).getUserId().equals(getUserId())
                        && ((ReferenceCaches) o).getRefId().equals(getRefId())) ? true : super.equals(o);
            else
                return false;
        }
    }

    ReferenceCachesMapper _referenceCachesMapper = new ReferenceCachesMapper();

    /**
     * Returns an existing ReferenceCaches instance as the same object; any other IReferenceCaches
     * is copied into a new bean, including its reference id.
     */
    static class ReferenceCachesMapper implements IMapper<IReferenceCaches, ReferenceCaches> {
        @Override
        public ReferenceCaches convert(IReferenceCaches from) {

            ReferenceCaches result;
            if (from instanceof ReferenceCaches) {
                result = (ReferenceCaches) from;
            } else {
                result = new ReferenceCaches();
                result.setRefId(from.getRefId());
                result.setAppId(from.getAppId());
                result.setUserId(from.getUserId());
                result.setModificationDate(from.getModificationDate());
            }

            return result;

        }
    }

    DynamoDBMapper _mapper;

    public DynamoReferenceCachesRepository(AmazonDynamoDBClient db) {
        _mapper = new DynamoDBMapper(db);

    }


    @Override
    public List<IReferenceCaches> find(ObjectCriteria criterias) {
        List<IQueryCondition> conditions = criterias.getConditions();


        DynamoDBQueryExpression<ReferenceCaches> queryExpression = new DynamoDBQueryExpression<ReferenceCaches>();
        for (IQueryCondition condition : conditions) {
            ReferenceCaches replyKey = new ReferenceCaches();
            Condition amazonCondition = new Condition();
            if (condition.getAttributeName().equals("id")) {
                replyKey.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(replyKey);
            } else if (condition.getAttributeName().equals("issueId")) {
                amazonCondition.withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withS(condition.getValue().toString()));
                queryExpression.withRangeKeyCondition(RANGE_KEY, amazonCondition);
            } else {
                amazonCondition.withComparisonOperator(condition.getComparator())
                        .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                queryExpression.withQueryFilterEntry(condition.getAttributeName(), amazonCondition);
            }

        }
        // The paginated result is fully walked when it is copied into the ArrayList below.
        List<ReferenceCaches> latestReplies = _mapper.query(ReferenceCaches.class, queryExpression);


        List<IReferenceCaches> referenceCaches = new ArrayList<IReferenceCaches>(latestReplies);

        return referenceCaches;

    }

    /**
     * Writes under the hash and range key of the converted bean; the result is true whenever the
     * mapper call returns.
     */
    @Override
    public boolean save(IReferenceCaches toSave) {
        _mapper.save(_referenceCachesMapper.convert(toSave));
        return true;
    }

    @Override
    public boolean delete(IReferenceCaches toSave) {
        _mapper.delete(_referenceCachesMapper.convert(toSave));
        return true;
    }

    @Override
    public IReferenceCaches findOneById(String id) {
        // Expects at least three "#"-separated parts: the first two form the hash key value and
        // the third is the range key; fewer parts throw ArrayIndexOutOfBoundsException.
        final String ids[] = id.split("#");
        // The hash value is rebuilt from the first two parts, and parts after the third are
        // ignored: "a#u#r#x" queries hash "a#u" and range "r". The first match is returned, or
        // null.
        ObjectCriteria criteria = new ObjectCriteria() {{
            add(new QueryCondition("id", "EQ", ids[0] + "#" + ids[1]));
            add(new QueryCondition("issueId", "EQ", ids[2]));
        }};

        List<IReferenceCaches> referencesCaches = find(criteria);

        IReferenceCaches referenceCaches = null;
        if (referencesCaches.size() > 0) {
            referenceCaches = referencesCaches.get(0);
        }

        return referenceCaches;

    }

    @Override
    public IReferenceCaches create() {
        return new ReferenceCaches();
    }

    @Override
    public ArrayList<IReferenceCaches> getAll() {
        ArrayList<IReferenceCaches> list = null;
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        PaginatedScanList<ReferenceCaches> result;
        try {
            result = _mapper.scan(ReferenceCaches.class, scanExpression);
            list = new ArrayList<IReferenceCaches>(result);

        } catch (AmazonServiceException ex) {
            ex.printStackTrace();

        }
        return list;
    }
}
