/*
 * Page search parameters: issue, zave and reader ids, plus characters per line, on top of search
 * text and paging. Each builder level keeps its own scratch object, and each constructor level
 * copies from the one that its parameter type sees.
 */
package com.ralvavan.dp.connection.model.search.builder;

public class SearchPageQuery extends SearchQuery
{

	private String _issueId;

	private String _zaveId;

	private String _readerId;

	private int _numCharsLine;

	protected SearchPageQuery()
	{
	}

	protected SearchPageQuery(Builder builder)
	{
		// The parent constructors read limit, offset and search text from the parent builders'
		// scratch objects, not from the one declared here.
		super(builder);
		_issueId = builder._request._issueId;
		_zaveId = builder._request._zaveId;
		_readerId = builder._request._readerId;
		_numCharsLine = builder._request._numCharsLine;
	}

	public String getIssueId()
	{
		return _issueId;
	}

	public String getZaveId()
	{
		return _zaveId;
	}

	public String getReaderId()
	{
		return _readerId;
	}

	public int getNumCharsLine()
	{
		return _numCharsLine;
	}

	public static class Builder extends SearchQuery.Builder<Builder>
	{

		/**
		 * Hides the inherited scratch objects, so only the four page values set by this builder's
		 * setters land here.
		 */
		private SearchPageQuery _request = new SearchPageQuery();

		public Builder setIssueId(String issueId)
		{
			_request._issueId = issueId;
			return this;
		}

		public Builder setZaveId(String zaveId)
		{
			_request._zaveId = zaveId;
			return this;
		}

		public Builder setReaderId(String readerId)
		{
			_request._readerId = readerId;
			return this;
		}

		public Builder setNumCharsLine(int numCharsLine)
		{
			_request._numCharsLine = numCharsLine;
			return this;
		}

		/**
		 * Unlike Query's builder, this build applies no limit check.
		 */
		public SearchPageQuery build()
		{
			return new SearchPageQuery(this);
		}
	}
}
