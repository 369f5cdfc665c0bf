/*
 * Adds a free-text search request to the paging values. Its builder extends the paging builder, so
 * one chain sets limit, offset and text.
 */
package com.ralvavan.dp.connection.model.search.builder;

public class SearchQuery extends Query
{
	private String _searchRequest;

	protected SearchQuery()
	{
	}

	protected SearchQuery(Builder builder)
	{
		super(builder);
		_searchRequest = builder._request._searchRequest;
	}

	public String getSearchRequest()
	{
		return _searchRequest;
	}

	protected static class Builder<T extends Builder> extends Query.Builder<T>
	{
		/**
		 * Hides the parent builder's scratch Query: the text lands here, while limit and offset
		 * still land in the parent's object.
		 */
		SearchQuery _request = new SearchQuery();

		public T setSearchRequest(String searchRequest)
		{
			_request._searchRequest = searchRequest;
			return (T) this;
		}

		public SearchQuery build()
		{
			return new SearchQuery(this);
		}
	}

}
