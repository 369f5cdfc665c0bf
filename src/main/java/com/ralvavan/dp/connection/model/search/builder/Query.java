/*
 * Holds paging values, limit and offset, for a search. A nested builder fills a scratch Query, and
 * build checks the limit and then copies both values into a fresh instance.
 */
package com.ralvavan.dp.connection.model.search.builder;

public class Query
{
	private int _limit;

	private int _offset;

	protected Query()
	{
	}

	protected Query(Builder builder)
	{
		_limit = builder._request._limit;
		_offset = builder._request._offset;

	}

	public int getLimit()
	{
		return _limit;
	}

	public int getOffset()
	{
		return _offset;
	}

	/**
	 * Setters return T, the subclass builder type, so one chain can mix these setters with
	 * subclass setters.
	 */
	protected static class Builder<T extends Builder>
	{
		Query _request = new Query();

		public T setLimit(int limit)
		{
			_request._limit = limit;
			return (T) this;
		}

		public T setOffset(int offset)
		{
			_request._offset = offset;
			return (T) this;
		}

		public Query build()
		{
			// Zero is also the unset default, so a builder that never called setLimit fails here.
			if (_request._limit == 0)
				throw new RuntimeException("limit must be > 0");

			return new Query(this);
		}
	}
}
