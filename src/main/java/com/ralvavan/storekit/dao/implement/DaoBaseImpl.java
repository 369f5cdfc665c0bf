/*
 * Wraps an ORMLite Dao for one entity class, with key type V, in plain create, read, query and
 * delete calls that the subclasses inherit. Most methods first call checkUiThread, which only
 * prints a warning. Failures are printed and never thrown to the caller, so results fall back to
 * null, an empty list or -1. The one multi-row write, createOrUpdate(List), runs on a single
 * thread connection so its rows are saved together or rolled back together.
 */
package com.ralvavan.storekit.dao.implement;

import com.ralvavan.storekit.dao.interfaces.DaoBaseInterface;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayList;
import java.util.List;

public abstract class DaoBaseImpl<T, V> implements
		DaoBaseInterface<T, V> {

	/**
	 * Shared by all subclasses; it stays null when createDao in the constructor throws.
	 */
	protected Dao<T, V> _dao;

	public DaoBaseImpl(ConnectionSource connectionSource, Class<T> clazz) {
		try {
			_dao = DaoManager.createDao(connectionSource, clazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public T findById(V id) {
		T item = null;
		try {
			// Returns null both when no row has this id and when the query fails.
			item = _dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return item;
	}

	@Override
	public void create(T item) {
		checkUiThread();
		try {
			_dao.create(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public T createIfNotExists(T item) {
		checkUiThread();
		T result = null;
		try {
			result = _dao.createIfNotExists(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void createOrUpdate(T item) {
		checkUiThread();
		try {
			_dao.createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void createOrUpdate(List<T> items) {
		checkUiThread();

		// Poor man transaction solution
		try {
			// Binds one connection to this thread so that every createOrUpdate in the loop uses
			// it.
			DatabaseConnection conn = _dao.startThreadConnection();
			try {
				// The loop runs on one thread connection so all rows commit together; an exception
				// rolls back instead of committing and the connection is still released.
				Savepoint savePoint = conn.setSavePoint(null);
				try {
					for (T item : items) {
						_dao.createOrUpdate(item);
					}
					conn.commit(savePoint);
				} catch (SQLException e) {
					conn.rollback(savePoint);
					// Rethrown after the rollback, so the finally block ends the thread connection
					// before the outer catch prints the error.
					throw e;
				}
			} finally {
				_dao.endThreadConnection(conn);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	@Override
	public List<T> fetchAll() {
		checkUiThread();
		// Starts empty so that a failed query returns an empty list instead of null; on success
		// ORMLite's list replaces it.
		List<T> items = new ArrayList<T>();
		try {
			final QueryBuilder<T, V> queryBuilder = this._dao.queryBuilder();
			final PreparedQuery<T> preparedQuery = queryBuilder.prepare();
			items = _dao.query(preparedQuery);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return items;
	}

	@Override
	public List<T> queryEqual(String columnName, Object value) {
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			final QueryBuilder<T, V> queryBuilder = this._dao.queryBuilder();
			// Keeps only rows whose column equals value; columnName is the database column name,
			// for example "storeModelId".
			queryBuilder.where().eq(columnName, value);
			final PreparedQuery<T> preparedQuery = queryBuilder.prepare();

			// Streams rows through a closeable iterator, copies them into resultList, then closes
			// it to release the database cursor.
			final CloseableIterator<T> iterator = _dao.iterator(preparedQuery);
			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}
			iterator.close();

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public List<T> queryEqual(final QueryBuilder<T, V> queryBuilder) {
		checkUiThread();
		List<T> resultList = new ArrayList<T>();
		try {
			final PreparedQuery<T> preparedQuery = queryBuilder.prepare();

			final CloseableIterator<T> iterator = _dao.iterator(preparedQuery);
			while (iterator.hasNext()) {
				resultList.add(iterator.next());
			}
			iterator.close();

		} catch (final Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	@Override
	public QueryBuilder<T, V> createQueryBuilder() {
		// Returns a fresh builder without the thread check; callers add where clauses and pass it
		// to queryEqual(QueryBuilder).
		return _dao.queryBuilder();
	}

	@Override
	public int delete(String fieldName, Object equals) {
		checkUiThread();
		// -1 marks a failed delete, so it can be told apart from 0 rows removed.
		int n = -1;
		try {
			final DeleteBuilder<T, V> deleteBuilder = _dao.deleteBuilder();
			deleteBuilder.where().like(fieldName, equals);
			n = _dao.delete(deleteBuilder.prepare());
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return n;
	}

	@Override
	public void checkUiThread() {
		// Compares the thread name with "main"; on a match it prints a stack trace but throws
		// nothing, so the database call still runs.
		if (Thread.currentThread().getName().contentEquals("main")) {
			new RuntimeException("DataBase request on UI Thread !").printStackTrace();
		}
	}

}
