/*
 * Issue search query that adds no fields of its own; its builder only narrows build to return this
 * type.
 */
package com.ralvavan.dp.connection.model.search.builder;

public class SearchIssueQuery extends SearchQuery
{

	private SearchIssueQuery()
	{
	}

	private SearchIssueQuery(Builder builder)
	{
		super(builder);
	}

	public static class Builder extends SearchQuery.Builder<Builder>
	{
		@Override
		public SearchIssueQuery build()
		{
			return new SearchIssueQuery(this);
		}
	}
}
