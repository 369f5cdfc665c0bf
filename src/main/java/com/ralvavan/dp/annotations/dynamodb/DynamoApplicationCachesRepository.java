/*
 * Stores per-application, per-user synchronization timestamps in a DynamoDB table through
 * DynamoDBMapper, behind the generic IRepository interface. The nested ApplicationCaches bean is
 * the mapped item, and its hash key is the app id and user id joined with "#". Before save or
 * delete, a nested mapper turns any other IApplicationCaches into that bean. find turns
 * ObjectCriteria conditions into a query expression, findOneById is built on find, and getAll
 * scans the whole table. One DynamoDBMapper is created in the constructor from the supplied client
 * and shared by every call.
 */
package com.ralvavan.dp.annotations.dynamodb;

import android.text.TextUtils;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBAttribute;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBHashKey;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBScanExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBTable;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedScanList;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.utils.dao.IMapper;
import com.ralvavan.utils.dao.IQueryCondition;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ObjectCriteria;
import com.ralvavan.utils.dao.QueryCondition;

import java.util.ArrayList;
import java.util.List;

public class DynamoApplicationCachesRepository implements IRepository<IApplicationCaches> {

    /**
     * Attribute name of the table's hash key; find also uses this string to tell a key condition
     * apart from a filter condition.
     */
    private static final String HASH_KEY = "app_cache_id";


    /**
     * Mapped item: DynamoDBMapper reads and writes it through its annotated getter and setter
     * pairs, so the key comes from getId and setId.
     */
    @DynamoDBTable(tableName = "ApplicationCaches")
    static public class ApplicationCaches implements IApplicationCaches {

        private String _appId;
        private String _userId;
        /**
         * Starts at 0 so a freshly created bean carries a number instead of null.
         */
        private Long _synchronizationDate = 0L;

        public ApplicationCaches() {
        }

        @DynamoDBHashKey(attributeName = HASH_KEY)
        public String getId() {
            // Composite key, e.g. app "a1" and user "u7" give "a1#u7"; an unset part appears as
            // the text "null".
            return _appId + "#" + _userId;
        }

        /**
         * Reverse of getId, used when items load and when find builds a key: the fields are
         * assigned only when the split yields exactly two parts, so an empty id or one like
         * "a#b#c" leaves both unchanged.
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
        public String getAppId() {
            return _appId;
        }

        @Override
        @DynamoDBAttribute(attributeName = "synchronization_date")
        public Long getSynchronizationDate() {
            return _synchronizationDate;
        }

        @Override
        public void setSynchronizationDate(Long modificationDate) {
            _synchronizationDate = modificationDate;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on the user id; app id and date are ignored, and otherwise it
            // falls back to Object.equals. The argument's user id is dereferenced, so it must be
            // non-null.
            if (o != null && o instanceof ApplicationCaches)
                return (((ApplicationCaches) o).getUserId().equals(getUserId())) ? true : super.equals(o);
            else
                return false;
        }
    }

    ApplicationCachesMapper _applicationCachesMapper = new ApplicationCachesMapper();
    /**
     * Returns an existing ApplicationCaches instance as the same object; any other
     * IApplicationCaches is copied field by field into a new bean.
     */
    static class ApplicationCachesMapper implements IMapper<IApplicationCaches, ApplicationCaches>{
        @Override
        public ApplicationCaches convert(IApplicationCaches from) {

            ApplicationCaches result;
            if (from instanceof ApplicationCaches)  {
                result = (ApplicationCaches) from;
            } else {
                result = new ApplicationCaches();
                result.setAppId(from.getAppId());
                result.setUserId(from.getUserId());

                result.setSynchronizationDate(from.getSynchronizationDate());
            }

            return result;

        }
    }

    DynamoDBMapper _mapper;

    public DynamoApplicationCachesRepository(AmazonDynamoDBClient db) {
        _mapper = new DynamoDBMapper(db);

    }


    @Override
    public List<IApplicationCaches> find(ObjectCriteria criterias) {
        List<IQueryCondition> conditions = criterias.getConditions();

        DynamoDBQueryExpression<ApplicationCaches> queryExpression = new DynamoDBQueryExpression<ApplicationCaches>();
        for (IQueryCondition condition : conditions) {
            // A fresh key bean per condition, so a later hash-key condition supplies a new key
            // object rather than editing the previous one.
            ApplicationCaches replyKey = new ApplicationCaches();
            Condition amazonCondition = new Condition();
            if (condition.getAttributeName().equals(HASH_KEY)) {
                replyKey.setId(condition.getValue().toString());
                queryExpression.withHashKeyValues(replyKey);
            }
            else {
                amazonCondition.withComparisonOperator(condition.getComparator())
                            .withAttributeValueList(new AttributeValue().withN(condition.getValue().toString()));
                queryExpression.withQueryFilterEntry(condition.getAttributeName(), amazonCondition);
            }

        }
        // The mapper's result is paginated; copying it into an ArrayList below walks every page
        // before returning.
        List<ApplicationCaches> latestReplies = _mapper.query(ApplicationCaches.class, queryExpression);

        List<IApplicationCaches> applicationCaches = new ArrayList<IApplicationCaches>(latestReplies);


        return applicationCaches;

    }

    /**
     * Writes the converted bean under its composite key. The result is true whenever the mapper
     * call returns; exceptions from the mapper propagate to the caller.
     */
    @Override
    public boolean save(IApplicationCaches toSave) {
        _mapper.save(_applicationCachesMapper.convert(toSave));
        return true;
    }

    @Override
    public boolean delete(IApplicationCaches toDelete) {
        // The item to remove is identified by the composite key of the converted bean.
        _mapper.delete(_applicationCachesMapper.convert(toDelete));
        return true;
    }

    @Override
    public IApplicationCaches findOneById(final String id) {
        ObjectCriteria criteria = new ObjectCriteria() {{
                add(new QueryCondition(HASH_KEY, "EQ", id));
            }};

        List<IApplicationCaches> applicationsCaches = find(criteria);
        IApplicationCaches applicationCaches = null;
        if (applicationsCaches.size() > 0) {
        	applicationCaches = applicationsCaches.get(0);
        }

        return applicationCaches;

    }

    @Override
    public IApplicationCaches create() {
        return new ApplicationCaches();
    }

    @Override
    public ArrayList<IApplicationCaches> getAll() {

        ArrayList<IApplicationCaches> list = null;
        DynamoDBScanExpression scanExpression = new DynamoDBScanExpression();
        PaginatedScanList<ApplicationCaches> result;
        try {
            result = _mapper.scan(ApplicationCaches.class, scanExpression);
            list = new ArrayList<IApplicationCaches>(result);

        } catch (AmazonServiceException ex) {
            ex.printStackTrace();

        }

        return list;
    }
}
