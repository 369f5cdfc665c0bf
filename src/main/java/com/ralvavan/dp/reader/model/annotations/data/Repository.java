/*
 * Generic table access that pairs a TableDescription, which names the table and its columns, with
 * an ISqlMapper, which turns cursor rows into objects and objects into ContentValues. Reads query
 * every described column so the mapper can find each one by name, then walk the cursor and convert
 * it row by row. Writes insert with replace-on-conflict, so saving an object whose primary key
 * already exists overwrites that row. Three subclasses bind the generic class to the annotation,
 * reference-cache and application-cache tables. Their descriptions also feed the create statements
 * that AnnotationDataBridge runs.
 */
package com.ralvavan.dp.reader.model.annotations.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;
import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.utils.dao.IRepository;
import com.ralvavan.utils.dao.ISqlMapper;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Repository<A> implements IRepository<A> {

    /**
     * Converts between rows and objects and computes the primary key value that delete matches on.
     */
    public ISqlMapper<A> _mapper;
    private AnnotationDataBridge _database;

    /**
     * Supplies the table name, the column list, and the id and primary key column names used by
     * every query here.
     */
    private AnnotationDataBridge.TableDescription description;

    public Repository(AnnotationDataBridge database, ISqlMapper<A> mapper, AnnotationDataBridge.TableDescription desc) {
        _database = database;
        description = desc;
        _mapper = mapper;
    }

    @Override
    public List<A> find(ObjectCriteria criteria) {
        // Requesting exactly the described columns means the mapper's getColumnIndex lookups find
        // each one in the cursor.
        String[] columnsName = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columnsName);

        // The criteria's condition string uses ? placeholders filled in order from getParams, so
        // values are bound rather than spliced into the SQL.
        Cursor c = _database.getReadableDatabase().query(description.getTableName(),
                columnsName, criteria.getStringConditions(),
                criteria.getParams(), null, null, null);
        if (c != null) {
            List<A> _annotations = new ArrayList<A>();
            // On an empty result isAfterLast is already true, so the loop does not run and an
            // empty list comes back; null is returned only when the cursor itself is null.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                A fa = _mapper.convert(c);
                _annotations.add(fa);
                c.moveToNext();
            }
            // Closed once every row is converted, since the built objects no longer read from the
            // cursor.
            c.close();
            return _annotations;
        }
        return null;
    }

    /**
     * Same row walk as find, but with no selection, so every row of the table is returned.
     */
    @Override
    public List<A> getAll() {
        String[] columnsName = new String[description.getColumns().keySet().size()];
        description.getColumns().keySet().toArray(columnsName);
        Cursor c = _database.getReadableDatabase().query(description.getTableName(), columnsName, null, null, null, null, null);
        if (c != null) {
            List<A> _annotations = new ArrayList<A>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                A fa = _mapper.convert(c);
                _annotations.add(fa);
                c.moveToNext();
            }
            c.close();
            return _annotations;
        }
        return null;
    }

    @Override
    public boolean save(A fa) {
        if (fa != null) {
                try {
                    ContentValues cv = _mapper.createSaveValues(fa);
                    // CONFLICT_REPLACE deletes an existing row with the same primary key before
                    // inserting, so save acts as insert-or-update. The insert yields the new row
                    // id, or -1 on failure, hence the >= 0 test.
                    return _database.getWritableDatabase().insertWithOnConflict(description.getTableName(), null, cv, SQLiteDatabase.CONFLICT_REPLACE) >= 0;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }

        }
        // A null object is never written.
        return false;
    }

    @Override
    public A create() {
        return _mapper.create();
    }

    @Override
    public boolean delete(A toDelete) {
        if (toDelete != null) {
            // Rows are matched on the primary key column, with the value from the mapper's
            // getInternalId. For annotations that value is id#issueId#userId, so only the row for
            // that exact combination goes. Returns true only if at least one row was removed.
            int code = _database.getWritableDatabase().delete(description.getTableName(), description.getPrimaryKeyColumnName() + "= ?", new String[]{_mapper.getInternalId(toDelete)});
            return code > 0;
        }
        return false;
    }

    @Override
    public A findOneById(String id) {

        // Looks up by the id column, not the primary key, so several rows can match; for
        // annotations, the same id saved under two different issue or user ids gives two rows.
        List<A> annotations = find(new ObjectCriteria() {
            @Override
            public String getStringConditions() {
                return description.getIdColumnName() + "= ?";
            }

            @Override
            public String[] getParams() {
                return new String[]{id};
            }

        });

        // Returns an object only for exactly one match; no match or several matches both give
        // null.
        return annotations != null && annotations.size() == 1 ? annotations.get(0) : null;


    }

    /**
     * Repository over the annotations table, with the caller supplying the mapper.
     */
    public static class AnnotationRepository extends Repository<IAnnotation> {
        public AnnotationRepository(AnnotationDataBridge database, ISqlMapper<IAnnotation> mapper) {
            super(database, mapper, new AnnotationTableDescription());
        }
    }

    public static class ReferenceCachesRepository extends Repository<IReferenceCaches> {
        public ReferenceCachesRepository(AnnotationDataBridge database, ISqlMapper<IReferenceCaches> mapper) {
            super(database, mapper, new ReferenceCachesTableDescription());
        }
    }

    public static class ApplicationCachesRepository extends Repository<IApplicationCaches> {
        public ApplicationCachesRepository(AnnotationDataBridge database, ISqlMapper<IApplicationCaches> mapper) {
            super(database, mapper, new ApplicationCachesTableDescription());
        }
    }

    /**
     * Schema of applicationcaches: a text primary key id and a numeric synchronization date. Its
     * id column and primary key column are the same, so findOneById and delete both match on id,
     * which SqlApplicationCachesMapper builds as appId#userId.
     */
    public static class ApplicationCachesTableDescription implements AnnotationDataBridge.TableDescription {
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_SYNC_DATE = "synchronization_date";

        private Map<String, String> columns;

        public ApplicationCachesTableDescription() {
            columns = new HashMap<String, String>();
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(COLUMN_SYNC_DATE, "number");
        }


        @Override
        public String getTableName() {
            return "applicationcaches";
        }

        @Override
        public String getIdColumnName() {
            return getPrimaryKeyColumnName();
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_ID;
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }
    }

    /**
     * Schema of referencecaches. The primary key internalId is filled by SqlReferenceCachesMapper
     * as appId#userId#refId, while the id column holds appId#userId and is shared by all refs of
     * one app and user. findOneById therefore returns null once that pair has more than one ref
     * cached.
     */
    public static class ReferenceCachesTableDescription implements AnnotationDataBridge.TableDescription {
        public static final String COLUMN_INTERNAL_ID = "internalId";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_APP_ID = "app_id";
        public static final String COLUMN_REF_ID = "ref_id";
        public static final String COLUMN_USER_ID = "user_id";

        public static final String COLUMN_MODIF_DATE = "modification_date";

        private Map<String, String> columns;

        public ReferenceCachesTableDescription() {
            columns = new HashMap<String, String>();
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(COLUMN_ID, "text");
            columns.put(COLUMN_APP_ID, "text");
            columns.put(COLUMN_USER_ID, "text");
            columns.put(COLUMN_REF_ID, "text");
            columns.put(COLUMN_MODIF_DATE, "number");

        }


        @Override
        public String getTableName() {
            return "referencecaches";
        }

        @Override
        public String getIdColumnName() {
            return COLUMN_ID;
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_INTERNAL_ID;
        }

        @Override
        public String getCreateStatement() {
            return AnnotationDataBridge.renderCreateTableStatement(this);
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }
    }


    /**
     * Schema of the annotations table. The internalId primary key is built as id#issueId#userId by
     * SqlAnnotationMapper, the id column is what findOneById uses, and four real columns hold the
     * selection's start and end coordinates. Text, date, flag and location columns follow.
     */
    public static class AnnotationTableDescription implements AnnotationDataBridge.TableDescription {
        public static final String TABLE_NAME = "annotations";
        public static final String COLUMN_INTERNAL_ID = "internalId";
        public static final String COLUMN_ID = "id";

        public static final String COLUMN_START_X = "start_x";
        public static final String COLUMN_START_Y = "start_y";

        public static final String COLUMN_END_X = "end_x";
        public static final String COLUMN_END_Y = "end_y";

        public static final String COLUMN_EXCERPT = "excerpt";
        public static final String COLUMN_PDF_PATH = "pdf_path";
        public static final String COLUMN_COLOR = "color";
        public static final String COLUMN_CREATION_DATE = "creation_date";
        public static final String COLUMN_MODIF_DATE = "modification_date";
        public static final String COLUMN_USER_ID = "user_id";
        public static final String COLUMN_REF_ID = "ref_id";
        public static final String COLUMN_DELETED = "deleted";
        public static final String COLUMN_PATH = "path";
        public static final String COLUMN_LOCATION_ID = "location_id";
        public static final String COLUMN_LOCATION_TYPE = "location_type";
        public static final String COLUMN_READER_ID = "readerId";
        public static final String COLUMN_TEXT = "text";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_NOTE = "note";
        public static final String COLUMN_METADATA = "metadata";
        public static final String COLUMN_SELECTION_MODE = "selection_mode";

        private Map<String, String> columns;

        public AnnotationTableDescription() {
            this.columns = new HashMap<String, String>();
            columns.put(getPrimaryKeyColumnName(), "text primary key");
            columns.put(COLUMN_ID, "text");
            // With not null on all four coordinates, a row lacking any of them is rejected by the
            // insert.
            columns.put(COLUMN_START_X, "real not null");
            columns.put(COLUMN_START_Y, "real not null");
            columns.put(COLUMN_END_X, "real not null");
            columns.put(COLUMN_END_Y, "real not null");
            columns.put(COLUMN_EXCERPT, "text");
            columns.put(COLUMN_PDF_PATH, "text");
            columns.put(COLUMN_COLOR, "integer");
            columns.put(COLUMN_CREATION_DATE, "integer");
            columns.put(COLUMN_MODIF_DATE, "integer");
            columns.put(COLUMN_SELECTION_MODE, "integer");
            columns.put(COLUMN_USER_ID, "text");
            columns.put(COLUMN_REF_ID, "text");
            columns.put(COLUMN_DELETED, "integer");
            columns.put(COLUMN_PATH, "text");
            columns.put(COLUMN_LOCATION_ID, "text");
            columns.put(COLUMN_LOCATION_TYPE, "text");
            columns.put(COLUMN_READER_ID, "text");
            columns.put(COLUMN_TEXT, "text");
            columns.put(COLUMN_TITLE, "text");
            columns.put(COLUMN_NOTE, "text");
            columns.put(COLUMN_METADATA, "text");
        }

        @Override
        public String getCreateStatement() {
            // Returns the table statement and the index statement in one string, separated by a
            // newline.
            return AnnotationDataBridge.renderCreateTableStatement(this) + "\n" + getCreateIndexStatement();
        }

        /**
         * For this table it gives "CREATE INDEX annotations_idx ON annotations
         * (user_id,ref_id,path);".
         */
        private String getCreateIndexStatement() {
            return "CREATE INDEX " + getTableName() + "_idx ON " + getTableName() + " ("
                    + COLUMN_USER_ID + "," + COLUMN_REF_ID + "," + COLUMN_PATH + ");";
        }

        @Override
        public Map<String, String> getColumns() {
            return columns;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public String getIdColumnName() {
            return COLUMN_ID;
        }

        @Override
        public String getPrimaryKeyColumnName() {
            return COLUMN_INTERNAL_ID;
        }

    }

}
