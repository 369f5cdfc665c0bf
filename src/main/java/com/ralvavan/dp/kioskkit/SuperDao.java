/*
 * Wraps one ORMLite DAO for an entity type and its id type so that callers get lists, counts and
 * row totals instead of checked SQLExceptions. Almost every method builds a QueryBuilder,
 * UpdateBuilder or DeleteBuilder from the shared dao field, adds where terms from the given maps
 * or lists, prepares it and runs it. Failures are printed and turned into an empty list, null, -1
 * or 0, depending on the method. Batch writes share one thread-bound connection and savepoint, and
 * the inner Deleter class prepares one delete statement and reruns it per queued id.
 */
package com.ralvavan.dp.kioskkit;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wraps the ORMLite DAO with helper methods
 */
class SuperDao<T, V> {

	/**
	 * Stays null if createDao throws in the constructor, because that exception is only printed;
	 * methods that catch only SQLException would then throw NullPointerException.
	 */
	private Dao<T, V> dao;

	/**
	 * Creation failures are swallowed, so a constructed instance is not proof that the DAO exists.
	 */
	public SuperDao(ConnectionSource connectionSource, Class<T> type) {
		try {
			dao = DaoManager.createDao(connectionSource, type);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return the underlying DAO
	 * 
	 * @return
	 */
	public Dao<T, V> getDao() {
		return dao;
	}

	/**
	 * Set the object cache for the DAO
	 * 
	 * @param cache
	 * @throws SQLException
	 */
	public void setObjectCache(ObjectCache cache) throws SQLException {
		dao.setObjectCache(cache);
	}

	/**
	 * Returns null when the DAO throws, so callers must check the result before adding to it.
	 */
	public ForeignCollection<?> getEmptyForeignCollection(String columnName) {
		ForeignCollection<?> foreignCollection = null;
		try {
			foreignCollection = dao.getEmptyForeignCollection(columnName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return foreignCollection;
	}

	/**
	 * Sets the named foreign collection field on parent to an empty collection; a failure is only
	 * printed and leaves the field as it was.
	 */
	public void assignEmptyForeignCollection(T parent, String fieldName) {
		try {
			dao.assignEmptyForeignCollection(parent, fieldName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Equivalent to {@link Dao#create}
	 * 
	 * @param object
	 */
	public void create(T object) {
		// A failed insert is printed and not reported, so the caller cannot tell it from success.
		try {
			dao.create(object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates or updates a single object
	 * 
	 * @param object
	 */
	public void createOrUpdate(T object) {
		// Inserts the row when its id is not found and updates it otherwise, as ORMLite's
		// createOrUpdate decides.
		checkUiThread();
		try {
			dao.createOrUpdate(object);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates or updates a collection of objects efficiently
	 * 
	 * @param objects the collection of objects to be created or updated
	 */
	public void createOrUpdate(Collection<T> objects) {
		// Passing a null trigger takes the savepoint path below with no trigger statements, so the
		// collection is still written as one unit.
		checkUiThread();
		createOrUpdate(objects, null);
	}

	/**
	 * Writes all objects inside one savepoint on a thread-bound connection, so they are committed
	 * together. If a statement throws, the savepoint is rolled back, the connection is still
	 * released in the finally block, and the exception is printed and swallowed.
	 */
	public void createOrUpdate(Collection<T> objects, Trigger productTrigger) {
		checkUiThread();
		try {

			// Binds one connection to this thread so every createOrUpdate below runs on it and
			// inside the same savepoint.
			DatabaseConnection connection = dao.startThreadConnection();
			Savepoint savepoint = null;
			try {
				// A null name leaves the savepoint name to the connection.
				savepoint = connection.setSavePoint(null);
				// The trigger statements run on the same connection and inside the savepoint as
				// the row writes, so a failure rolls them back with the rows.
				if (productTrigger != null) {
					dao.executeRawNoArgs(productTrigger.getTriggerDrop());
					dao.executeRawNoArgs(productTrigger.getTriggerCreate());
				}
				for (T object : objects) {
					dao.createOrUpdate(object);
				}
				if (productTrigger != null) {
					dao.executeRawNoArgs(productTrigger.getTriggerDrop());
				}
				// Commits only after every object and the closing trigger statement succeeded; any
				// earlier throw skips this and goes to the rollback.
				connection.commit(savepoint);
			} catch (SQLException e) {
				if (savepoint != null) {
					connection.rollback(savepoint);
				}
				// Rethrown so the finally block releases the connection first, and the outer catch
				// then prints it; nothing reaches the caller.
				throw e;
			} finally {
				dao.endThreadConnection(connection);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A limit of 0 means no limit, and the empty projection selects every column.
	 */
	public List<T> queryEqual(String columnName, Object value) {
		return queryEqualWithProjection(columnName, value, 0L);
	}

	public List<T> queryEqual(String columnName, Object value, Long limit) {
		return queryEqualWithProjection(columnName, value, limit);
	}

	public List<T> queryEqualWithProjection(String columnName, Object value, String... projectionColumnName) {
		return queryEqualWithProjection(columnName, value, 0L, projectionColumnName);
	}

	/**
	 * Runs WHERE columnName = value, with an optional limit and column list, and copies every row
	 * from the iterator into a new list; rows added before a failure stay in the returned list.
	 */
	public List<T> queryEqualWithProjection(String columnName, Object value, Long limit, String... projectionColumnName) {
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			QueryBuilder<T, V> builder = dao.queryBuilder();

			builder.where().eq(columnName, value);

			// limit must not be null: unboxing it throws inside the try, and the catch then
			// returns the empty list.
			if (limit > 0) {
				builder.limit(limit);
			}
			// With no projection names the builder keeps its default of all columns; with names,
			// only those fields are filled in the returned objects.
			if (projectionColumnName.length > 0) {
				builder.selectColumns(projectionColumnName);
			}
			PreparedQuery<T> pq = builder.prepare();
			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}

			iterator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Passes no projection, so every column is loaded.
	 */
	public List<T> queryIsNull(String columnName, Long limit) {
		return queryIsNullWithProjection(columnName, limit);
	}

	/**
	 * Same steps as queryEqualWithProjection, with an IS NULL test on columnName in place of the
	 * equality.
	 */
	public List<T> queryIsNullWithProjection(String columnName, Long limit, String... projectionColumnName) {
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			QueryBuilder<T, V> builder = dao.queryBuilder();

			if (projectionColumnName.length > 0) {
				builder.selectColumns(projectionColumnName);
			}

			builder.where().isNull(columnName);

			if (limit > 0) {
				builder.limit(limit);
			}
			PreparedQuery<T> pq = builder.prepare();
			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}

			iterator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Runs WHERE columnName IN (values) with no limit or order; a failure leaves resultList null,
	 * which is replaced by an empty list.
	 */
	public List<T> queryIn(String columnName, Collection<String> values) {
		checkUiThread();
		List<T> resultList = null;
		try {
			QueryBuilder<T, V> builder = dao.queryBuilder();
			resultList = builder.where().in(columnName, values).query();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resultList == null) {
			resultList = new ArrayList<T>();
		}
		return resultList;
	}

	/**
	 * Returns the number of rows matching all andEquals pairs and none of the andNotEquals pairs,
	 * or -1 on failure. Example: andEquals {a=1, b=2} and andNotEquals {c=3} give COUNT(*) WHERE
	 * a=1 AND b=2 AND c<>3. The map iteration order does not change the result, because every term
	 * is joined by AND.
	 */
	public long countQuery(HashMap<String, ? extends Object> andEquals, HashMap<String, ? extends Object> andNotEquals) {
		checkUiThread();
		long result = -1;
		try {
			QueryBuilder<T, V> builder = dao.queryBuilder();
			builder.setCountOf(true);
			// With both maps null or empty no where clause is started, and the count covers the
			// whole table.
			if ((andEquals != null && !andEquals.isEmpty()) || (andNotEquals != null && !andNotEquals.isEmpty())) {
				Where<T, V> where = builder.where();
				if (andEquals != null && !andEquals.isEmpty()) {
					Iterator<String> iterator = andEquals.keySet().iterator();
					while (iterator.hasNext()) {
						String columnName = iterator.next();
						Object value = andEquals.get(columnName);
						where.eq(columnName, value);
						// An and() is added only when another term follows, including the first
						// not-equals term, so the chain never ends on a dangling AND.
						if (iterator.hasNext() || (andNotEquals != null && !andNotEquals.isEmpty())) {
							where.and();
						}
					}
				}
				if (andNotEquals != null && !andNotEquals.isEmpty()) {
					Iterator<String> iterator = andNotEquals.keySet().iterator();
					while (iterator.hasNext()) {
						String columnName = iterator.next();
						Object value = andNotEquals.get(columnName);
						where.ne(columnName, value);
						if (iterator.hasNext()) {
							where.and();
						}
					}
				}
			}
			PreparedQuery<T> pq = builder.prepare();
			// countOf needs the builder in count mode, set by setCountOf above.
			result = dao.countOf(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * AND query
	 * 
	 * @param andEqualCond
	 * @param orderByColumnName
	 * @param ascending
	 * @param limit
	 *            (optional)
	 * @return
	 */
	@NonNull
	public List<T> query(@Nullable HashMap<String, ? extends Object> andEqualCond, @Nullable String orderByColumnName, boolean ascending, @Nullable Long limit,
			@Nullable Long offset) {
		// Delegates with no not-equals conditions.
		checkUiThread();
		return query(andEqualCond, null, orderByColumnName, ascending, limit, offset);
	}

	/**
	 * AND query with andEqualsCond And andNotEqualsCond conditions
	 * 
	 * @param andEqualsCond
	 * @param andNotEqualsCond
	 * @param orderByColumnName
	 * @param ascending
	 * @param limit
	 *            (optional)
	 * @param offset
	 *            (optional)
	 * @return
	 */
	@NonNull
	public List<T> query(@Nullable HashMap<String, ? extends Object> andEqualsCond, @Nullable HashMap<String, Object> andNotEqualsCond, @Nullable String orderByColumnName,
			boolean ascending, @Nullable Long limit, @Nullable Long offset) {
		// Builds the same AND chain as countQuery (equals terms, then not-equals terms), then
		// applies ordering, limit and offset, and collects the rows; failures give the rows read
		// so far or an empty list.
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			QueryBuilder<T, V> builder = dao.queryBuilder();

			if ((andEqualsCond != null && !andEqualsCond.isEmpty()) || (andNotEqualsCond != null && !andNotEqualsCond.isEmpty())) {
				Where<T, V> where = builder.where();
				if (andEqualsCond != null && !andEqualsCond.isEmpty()) {
					Iterator<String> iterator = andEqualsCond.keySet().iterator();
					while (iterator.hasNext()) {
						String columnName = iterator.next();
						Object value = andEqualsCond.get(columnName);
						where.eq(columnName, value);
						if (iterator.hasNext() || (andNotEqualsCond != null && !andNotEqualsCond.isEmpty())) {
							where.and();
						}
					}
				}
				if (andNotEqualsCond != null && !andNotEqualsCond.isEmpty()) {
					Iterator<String> iterator = andNotEqualsCond.keySet().iterator();
					while (iterator.hasNext()) {
						String columnName = iterator.next();
						Object value = andNotEqualsCond.get(columnName);
						where.ne(columnName, value);
						if (iterator.hasNext()) {
							where.and();
						}
					}
				}
			}
			if (orderByColumnName != null) {
				builder.orderBy(orderByColumnName, ascending);
			}
			// The offset is used only together with a positive limit. Example: limit null and
			// offset 20 return every row; limit 10 and offset 20 return rows 21 to 30.
			if (limit != null && limit > 0) {
				builder.limit(limit);
				if (offset != null && offset > 0) {
					builder.offset(offset);
				}
			}
			PreparedQuery<T> pq = builder.prepare();
			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}

			iterator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * OR query
	 * 
	 * @param column
	 * @param orValues
	 * @param orderByColumnName
	 * @param ascending
	 * @param limit
	 * @return
	 */
	@NonNull
	public List<T> query(String column, List<? extends Object> orValues, String orderByColumnName, boolean ascending, Long limit) {
		// Matches rows whose column equals any value in orValues, ordered by at most one column.
		checkUiThread();
		// The order column is put in the map only when it is not null, as in the projection
		// variant below.
		HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<String, Boolean>();
		if (orderByColumnName != null) {
			orderByWithColumnNameAndAscending.put(orderByColumnName, ascending);
		}

		ArrayList<T> res = new ArrayList<T>();
		// The values go in one query, so the ordering and the limit apply to the whole result.
		if (!orValues.isEmpty()) {
			res.addAll(orQuery(column, orValues, orderByWithColumnNameAndAscending, limit));
		}

		return res;
	}

	/**
	 * Same as the OR query above, but only the projection columns are filled in the returned
	 * objects.
	 */
	public List<T> queryWithProjection(String column, List<? extends Object> orValues, String orderByColumnName, boolean ascending, Long limit,
			String... projectionColumnName) {
		checkUiThread();
		HashMap<String, Boolean> orderByWithColumnNameAndAscending = new HashMap<String, Boolean>();
		if (orderByColumnName != null) {
			orderByWithColumnNameAndAscending.put(orderByColumnName, ascending);
		}

		ArrayList<T> res = new ArrayList<T>();
		// The values go in one query, so the ordering and the limit apply to the whole result.
		if (!orValues.isEmpty()) {
			res.addAll(orQueryWithProjection(column, orValues, orderByWithColumnNameAndAscending, limit, projectionColumnName));
		}

		return res;
	}

	public List<T> queryWithProjection(String columnName, List<? extends Object> values, Long limit, String... projectionColumnName) {
		// A null order column leaves the order map empty, so no ORDER BY is added.
		return queryWithProjection(columnName, values, null, false, limit, projectionColumnName);
	}

	/**
	 * OR query
	 * 
	 * @param columnName
	 * @param orValues
	 * @param orderByWithColumnNameAndAscending
	 * @param limit
	 * @return
	 */
	@NonNull
	public List<T> query(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit) {
		// An offset of -1 fails the positive check in orQueryBuilder, so no offset is applied.
		return query(columnName, orValues, orderByWithColumnNameAndAscending, limit, -1L);
	}

	/**
	 * OR query
	 * 
	 * @param columnName
	 * @param orValues
	 * @param orderByWithColumnNameAndAscending
	 * @param limit
	 * @param offset
	 * @return
	 */
	@NonNull
	public List<T> query(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit, Long offset) {
		// Empty orValues return an empty list instead of the whole table.
		checkUiThread();

		ArrayList<T> res = new ArrayList<T>();
		// The values go in one query, so the ordering, limit and offset apply to the whole result.
		if (!orValues.isEmpty()) {
			res.addAll(orQuery(columnName, orValues, orderByWithColumnNameAndAscending, limit, offset));
		}
		return res;
	}

	/**
	 * OR query
	 * 
	 * @param columnName
	 * @param orValues
	 * @param orderByWithColumnNameAndAscending
	 * @param limit
	 * @return
	 */
	@NonNull
	private List<T> orQuery(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit) {
		// Passes -1 as the offset so that none is applied.
		return orQuery(columnName, orValues, orderByWithColumnNameAndAscending, limit, -1L);
	}

	/**
	 * OR query
	 * 
	 * @param columnName
	 * @param orValues
	 * @param orderByWithColumnNameAndAscending
	 * @param limit
	 * @param offset
	 * @return
	 */
	@NonNull
	private List<T> orQuery(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit, Long offset) {
		// Prepares the builder from orQueryBuilder and copies every row from the iterator; any
		// exception is printed and the rows read so far are returned.
		checkUiThread();

		List<T> resultList = new ArrayList<T>();
		try {

			QueryBuilder<T, V> builder = orQueryBuilder(columnName, orValues, orderByWithColumnNameAndAscending, limit, offset);

			PreparedQuery<T> pq = builder.prepare();
			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}

			iterator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	private List<T> orQueryWithProjection(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit,
			String... projectionColumnName) {

		checkUiThread();

		List<T> resultList = new ArrayList<T>();
		try {
			// The four-argument builder returns null on failure; the selectColumns call then
			// throws inside this try and an empty list is returned.
			QueryBuilder<T, V> queryBuilder = orQueryBuilder(columnName, orValues, orderByWithColumnNameAndAscending, limit);
			PreparedQuery<T> pq = queryBuilder.selectColumns(projectionColumnName).prepare();

			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}
			iterator.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * Convenience method calling orQueryBuilder and catching Exceptions
	 * 
	 * @param columnName
	 * @param orValues
	 * @param orderByWithColumnNameAndAscending
	 * @param limit
	 * @return the QueryBuilder<T, V>
	 */
	@Nullable
	private QueryBuilder<T, V> orQueryBuilder(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit) {
		// Passes -1 as the offset, so only the limit is applied.
		QueryBuilder<T, V> queryBuilder = null;
		try {
			queryBuilder = orQueryBuilder(columnName, orValues, orderByWithColumnNameAndAscending, limit, -1l);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryBuilder;
	}

	/**
	 * Shared by the OR query paths. It adds one IN term for the values, one ORDER BY term per map
	 * entry, and a limit and offset only when the limit is positive.
	 */
	@NonNull
	private QueryBuilder<T, V> orQueryBuilder(String columnName, List<? extends Object> orValues, HashMap<String, Boolean> orderByWithColumnNameAndAscending, Long limit,
			Long offset) throws SQLException {

		checkUiThread();

		QueryBuilder<T, V> builder = dao.queryBuilder();

		// An empty list adds no where clause, so the builder matches every row; the public callers
		// check for this first.
		if (!orValues.isEmpty()) {
			// One IN term, however many values, where a chain of OR terms would grow too deep.
			builder.where().in(columnName, orValues);
		}

		if (orderByWithColumnNameAndAscending != null) {
			// HashMap has no fixed iteration order, so with several order columns their sort
			// priority follows the map's internal order, not the order they were put in.
			Iterator<String> iterator = orderByWithColumnNameAndAscending.keySet().iterator();
			while (iterator.hasNext()) {
				String orderByColumnName = iterator.next();
				Boolean ascending = orderByWithColumnNameAndAscending.get(orderByColumnName);
				builder.orderBy(orderByColumnName, ascending);
			}
		}
		if (limit != null && limit > 0) {
			builder.limit(limit);
			// As in query, an offset without a positive limit is dropped.
			if (offset != null && offset > 0) {
				builder.offset(offset);
			}
		}

		return builder;
	}

	/**
	 * Runs WHERE column BETWEEN low AND high with optional ordering and limit; a null order column
	 * or a limit of null or 0 or less leaves that part out.
	 */
	@NonNull
	public List<T> queryBetween(String columnNameBetween, Object low, Object high, String orderByColumnName, boolean ascending, Long limit) {
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			queryBuilder.where().between(columnNameBetween, low, high);
			if (orderByColumnName != null) {
				queryBuilder.orderBy(orderByColumnName, ascending);
			}
			if (limit != null && limit > 0) {
				queryBuilder.limit(limit);
			}
			PreparedQuery<T> pq = queryBuilder.prepare();

			CloseableIterator<T> iterator = dao.iterator(pq);

			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}

			iterator.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;
	}

	/**
	 * -1 for both values adds neither LIMIT nor OFFSET, so the whole table is loaded.
	 */
	public List<T> fetchAll() {
		return fetchAll(-1L, -1L);
	}

	/**
	 * 
	 * @param limit
	 *            (optional)
	 * @param offset
	 *            (optional)
	 * @return
	 */
	public List<T> fetchAll(Long limit, Long offset) {
		checkUiThread();
		List<T> items = new ArrayList<T>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			// Here the offset is applied even without a limit, unlike in query. Both values must
			// not be null: unboxing throws inside the try and the empty list is returned.
			if (limit > 0) {
				queryBuilder.limit(limit);
			}
			if (offset > 0) {
				queryBuilder.offset(offset);
			}
			PreparedQuery<T> pq = queryBuilder.prepare();
			// On failure items keeps the empty list made above.
			items = dao.query(pq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Wraps the single column in an array and keeps the first value of each returned row.
	 */
	public List<String> querySelectDistinctRawAnd(@Nullable String columnSelectdistinctName, @Nullable HashMap<String, ? extends Object> andEqualsCond,
			@Nullable String orderByColumnName, boolean asc) {
		List<String> items = new ArrayList<String>();

		List<String[]> list = querySelectDistinctRawAnd(new String[] { columnSelectdistinctName }, andEqualsCond, orderByColumnName, asc);
		for (String[] currentItem : list) {
			items.add(currentItem[0]);
		}
		return items;
	}

	/**
	 * Single-column form of the OR variant, keeping the first value of each row.
	 */
	public List<String> querySelectDistinctRawOr(@Nullable String columnSelectdistinctName, @Nullable HashMap<String, ? extends Object> orValues,
			@Nullable String orderByColumnName, boolean asc) {
		List<String> items = new ArrayList<String>();

		List<String[]> list = querySelectDistinctRawOr(new String[] { columnSelectdistinctName }, orValues, orderByColumnName, asc);
		for (String[] currentItem : list) {
			items.add(currentItem[0]);
		}
		return items;
	}

	/**
	 * In ORMLite, distinct and selectColumns return the same builder, so where terms added through
	 * queryBuilder and ordering set through selectColumns end up in one SELECT DISTINCT statement.
	 */
	public List<String[]> querySelectDistinctRawAnd(@Nullable String[] columnSelectdistinctNames, @Nullable HashMap<String, ? extends Object> andEqualsCond,
			@Nullable String orderByColumnName, boolean asc) {
		checkUiThread();
		List<String[]> items = new ArrayList<String[]>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			QueryBuilder<T, V> distinct = queryBuilder.distinct();
			QueryBuilder<T, V> selectColumns = distinct.selectColumns(columnSelectdistinctNames);

			if (andEqualsCond != null && !andEqualsCond.isEmpty()) {
				Where<T, V> where = queryBuilder.where();
				Iterator<String> iterator = andEqualsCond.keySet().iterator();
				while (iterator.hasNext()) {
					String columnName = iterator.next();
					Object value = andEqualsCond.get(columnName);
					where.eq(columnName, value);
					// Equality terms are joined with AND; with a null or empty map no where clause
					// is started and every distinct combination is returned.
					if (iterator.hasNext()) {
						where.and();
					}
				}
			}

			if (orderByColumnName != null) {
				selectColumns.orderBy(orderByColumnName, asc);
			}

			// Runs the built SQL text as a raw query; each result row is a String array with
			// values in the order of the selected columns.
			GenericRawResults<String[]> stringTValues = dao.queryRaw(selectColumns.prepareStatementString());

			items = stringTValues.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Returns distinct rows of the chosen columns whose inColumnName is in idsIn. The IN term is
	 * always added, without an emptiness check on idsIn.
	 */
	public List<String[]> querySelectDisctinctIn(@Nullable String[] columnSelectdistinctNames, String inColumnName, Collection<String> idsIn,
			@Nullable String orderByColumnName, boolean asc) {
		checkUiThread();
		List<String[]> items = new ArrayList<String[]>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			QueryBuilder<T, V> distinct = queryBuilder.distinct();
			QueryBuilder<T, V> selectColumns = distinct.selectColumns(columnSelectdistinctNames);

			Where<T, V> where = queryBuilder.where();
			where.in(inColumnName, idsIn);

			if (orderByColumnName != null) {
				selectColumns.orderBy(orderByColumnName, asc);
			}

			GenericRawResults<String[]> stringTValues = dao.queryRaw(selectColumns.prepareStatementString());

			items = stringTValues.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Same as querySelectDistinctRawAnd, except that the equality terms are joined with OR, so a
	 * row matching any one pair is included.
	 */
	public List<String[]> querySelectDistinctRawOr(@Nullable String[] columnSelectdistinctNames, @Nullable HashMap<String, ? extends Object> orValues,
			@Nullable String orderByColumnName, boolean asc) {
		checkUiThread();
		List<String[]> items = new ArrayList<String[]>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			QueryBuilder<T, V> distinct = queryBuilder.distinct();
			QueryBuilder<T, V> selectColumns = distinct.selectColumns(columnSelectdistinctNames);

			if (orValues != null && !orValues.isEmpty()) {
				Where<T, V> where = queryBuilder.where();
				Iterator<String> iterator = orValues.keySet().iterator();
				while (iterator.hasNext()) {
					String columnName = iterator.next();
					Object value = orValues.get(columnName);
					where.eq(columnName, value);
					if (iterator.hasNext()) {
						where.or();
					}
				}
			}
			if (orderByColumnName != null) {
				selectColumns.orderBy(orderByColumnName, asc);
			}

			GenericRawResults<String[]> stringTValues = dao.queryRaw(selectColumns.prepareStatementString());

			items = stringTValues.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Single-column form of the AND-and-IN query, keeping the first value of each row.
	 */
	public List<String> querySelectDistinctRawAndAndIn(@Nullable String columnSelectdistinctNames, @Nullable HashMap<String, ? extends Object> andEqualsCond,
			String inColumnName, Collection<String> idsIn, @Nullable String orderByColumnName, boolean asc) {
		List<String> items = new ArrayList<String>();

		List<String[]> list = querySelectDistinctRawAndAndIn(new String[] { columnSelectdistinctNames }, andEqualsCond, inColumnName, idsIn, orderByColumnName, asc);
		for (String[] currentItem : list) {
			items.add(currentItem[0]);
		}
		return items;
	}

	/**
	 * Combines the AND equality chain with an optional IN term. The and() that links them is added
	 * only when both groups have terms.
	 */
	public List<String[]> querySelectDistinctRawAndAndIn(@Nullable String[] columnSelectdistinctNames, @Nullable HashMap<String, ? extends Object> andEqualsCond,
			String inColumnName, Collection<String> idsIn, @Nullable String orderByColumnName, boolean asc) {
		checkUiThread();
		List<String[]> items = new ArrayList<String[]>();
		try {
			QueryBuilder<T, V> queryBuilder = dao.queryBuilder();
			QueryBuilder<T, V> distinct = queryBuilder.distinct();
			QueryBuilder<T, V> selectColumns = distinct.selectColumns(columnSelectdistinctNames);

			Where<T, V> where = queryBuilder.where();

			if (andEqualsCond != null && !andEqualsCond.isEmpty()) {
				Iterator<String> iterator = andEqualsCond.keySet().iterator();
				while (iterator.hasNext()) {
					String columnName = iterator.next();
					Object value = andEqualsCond.get(columnName);
					where.eq(columnName, value);
					if (iterator.hasNext()) {
						where.and();
					}
				}
			}

			// The IN term is skipped when the column name or the id collection is null or empty,
			// so an empty id list does not filter anything.
			if (!TextUtils.isEmpty(inColumnName) && idsIn != null && !idsIn.isEmpty()) {
				if (andEqualsCond != null && !andEqualsCond.isEmpty()) {
					where.and();
				}
				where.in(inColumnName, idsIn);
			}

			if (orderByColumnName != null) {
				selectColumns.orderBy(orderByColumnName, asc);
			}

			GenericRawResults<String[]> stringTValues = dao.queryRaw(selectColumns.prepareStatementString());

			items = stringTValues.getResults();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Returns a new QueryBuilder from the underlying DAO
	 * 
	 * @return
	 */
	public QueryBuilder<T, V> queryBuilder() {
		return dao.queryBuilder();
	}

	/**
	 * Sets every column in newValues on the rows matching any pair in orEqualCond, and returns the
	 * updated row count or -1. Example: newValues {status=x} and orEqualCond {id=1, code=A} give
	 * SET status=x WHERE id=1 OR code=A. Both maps must be non-null, because a null map throws an
	 * exception the SQLException catch does not handle. An empty orEqualCond adds no where clause
	 * and updates every row.
	 */
	public int updateAll(HashMap<String, ? extends Object> newValues, HashMap<String, ? extends Object> orEqualCond) {
		checkUiThread();
		int res = -1;
		try {
			UpdateBuilder<T, V> updateBuilder = dao.updateBuilder();
			if (!newValues.isEmpty()) {
				Iterator<String> columnNamesIterator = newValues.keySet().iterator();
				while (columnNamesIterator.hasNext()) {
					String columnName = columnNamesIterator.next();
					Object value = newValues.get(columnName);
					updateBuilder.updateColumnValue(columnName, value);
				}
			}
			if (!orEqualCond.isEmpty()) {
				Where<T, V> where = updateBuilder.where();
				Iterator<String> columnNamesIterator = orEqualCond.keySet().iterator();
				while (columnNamesIterator.hasNext()) {
					String columnName = columnNamesIterator.next();
					Object value = orEqualCond.get(columnName);
					where.eq(columnName, value);
					if (columnNamesIterator.hasNext()) {
						where.or();
					}
				}
			}
			res = updateBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Matches with LIKE rather than equality, so a value containing % or _ deletes every row
	 * matching that pattern. Returns the deleted row count, or -1 on failure.
	 */
	public int delete(String fieldName, Object equals) {
		checkUiThread();
		int res = -1;
		try {
			DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().like(fieldName, equals);
			res = dao.delete(deleteBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Builds a batch deleter whose rows match (or do not match) the given
	 * fieldName
	 * 
	 * @param fieldName
	 * @param equals
	 * @return the deleter, or null on error
	 */
	public Deleter buildDeleter(String fieldName, boolean equals) {
		// Prepares one delete with a SelectArg placeholder, tested for equality or inequality, so
		// commit can rerun it with each id. Returns null if preparing fails.
		checkUiThread();
		Deleter deleter = null;
		try {
			deleter = new Deleter();
			DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();

			deleter.arg = new SelectArg();
			if (equals)
				deleteBuilder.where().eq(fieldName, deleter.arg);
			else
				deleteBuilder.where().ne(fieldName, deleter.arg);
			deleter.stmnt = deleteBuilder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			deleter = null;
		}

		return deleter;
	}

	/**
	 * Deletes rows by primary key in one call and returns their count, or -1 when the DAO throws.
	 */
	public int deleteIds(Collection<V> ids) {
		int result = -1;
		try {
			result = dao.deleteIds(ids);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes rows matching any of orValues in orColumnName and none of andNotValues in
	 * andNotColumnName, and returns the count or -1. A value whose text contains % uses LIKE and
	 * any other value uses equality. Example: orValues [A%, B] give col LIKE 'A%' OR col = 'B'.
	 */
	public int delete(@Nullable String orColumnName, @Nullable List<? extends Object> orValues, @Nullable String andNotColumnName,
			@Nullable List<? extends Object> andNotValues) {
		checkUiThread();
		int result = -1;
		try {
			DeleteBuilder<T, V> deleteBuilder = dao.deleteBuilder();
			// With both column names empty no where clause is started, and the delete covers every
			// row.
			if (!TextUtils.isEmpty(orColumnName) || !TextUtils.isEmpty(andNotColumnName)) {
				Where<T, V> where = deleteBuilder.where();
				if (!TextUtils.isEmpty(orColumnName) && orValues != null && !orValues.isEmpty()) {
					Iterator<? extends Object> orIterator = orValues.iterator();
					while (orIterator.hasNext()) {
						Object orValue = orIterator.next();
						if (String.valueOf(orValue).contains("%")) {
							where.like(orColumnName, orValue);
						} else {
							where.eq(orColumnName, orValue);
						}
						if (orIterator.hasNext()) {
							where.or();
						}
					}
				}
				// Each not-equals value adds a <> term, and the terms are joined with AND.
				if (!TextUtils.isEmpty(andNotColumnName) && andNotValues != null && !andNotValues.isEmpty()) {
					Iterator<? extends Object> andNotIterator = andNotValues.iterator();
					while (andNotIterator.hasNext()) {
						Object andNotValue = andNotIterator.next();
						where.ne(andNotColumnName, andNotValue);
						if (andNotIterator.hasNext()) {
							where.and();
						}
					}
				}

				if (!TextUtils.isEmpty(orColumnName) && orValues != null && !orValues.isEmpty() && !TextUtils.isEmpty(andNotColumnName) && andNotValues != null
						&& !andNotValues.isEmpty()) {
					where.and(where, where);
				}
			}
			result = dao.delete(deleteBuilder.prepare());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Appends % to the prefix for the LIKE delete. Example: fieldName code and beginWith AB delete
	 * rows whose code matches AB%.
	 */
	public int deleteBeginWith(String fieldName, String beginWith) {
		checkUiThread();
		return delete(fieldName, beginWith + "%");
	}

	/**
	 * Returns the count from executeRawNoArgs, or 0 when it throws, so a failure reads the same as
	 * a statement that changed no rows.
	 */
	public int execRaw(String raw) {
		checkUiThread();
		int res = 0;
		try {
			res = dao.executeRawNoArgs(raw);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Main thread check; currently takes no action
	 */
	private void checkUiThread() {
		if (Thread.currentThread().getName().contentEquals("main")) {
		}
	}

	/**
	 * Queues ids through delete and removes them in one batch on commit, reusing the statement
	 * prepared by buildDeleter.
	 */
	public class Deleter {

		/**
		 * The placeholder in stmnt; commit sets it to each queued id in turn.
		 */
		SelectArg arg;

		/**
		 * Prepared once in buildDeleter and executed once per id.
		 */
		PreparedDelete<T> stmnt;

		/**
		 * Queued ids, in the order delete received them; duplicates are kept and each one runs the
		 * statement again.
		 */
		Collection<V> ids = new ArrayList<V>();

		/**
		 * Only queues the id; nothing touches the database until commit.
		 */
		public void delete(V id) {

			ids.add(id);

		}

		/**
		 * Runs every queued delete inside callBatchTasks, and any exception reaches the caller.
		 * The queue is not cleared, so a second commit runs the same deletes again.
		 */
		public void commit() throws Exception {
			dao.callBatchTasks(new Callable<Object>() {
				public Object call() throws Exception {
					for (V id : ids) {

						// The value must be set before each execution, because every run shares
						// the same SelectArg.
						arg.setValue(id);

						dao.delete(stmnt);

					}
					return null;
				}
			});
		}

		/**
		 * Returns the live queue, so changes made through it change what the next commit deletes.
		 */
		public Collection<V> getIds() {
			return ids;
		}

	}

}
