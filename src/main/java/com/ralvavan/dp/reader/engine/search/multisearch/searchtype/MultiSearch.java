package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.SearchResultFactory;

import java.util.List;
import java.util.Map;

/**
 * Holds the context, optional single-issue filter, cache folder and result factory shared by all
 * search types.
 */
public abstract class MultiSearch implements IMultiSearch
{
	protected Context _context;
	protected String _uniqueIssueId;
	protected String _cacheFolder;
	protected SearchResultFactory _searchResultFactory;
	
	public MultiSearch(Context context)
	{
		super();
		_context = context;
		_searchResultFactory = SearchResultFactory.getInstance(_context);
	}
	//region PROTECTED METHODS
	/**
	 * Create SearchResult from informations
	 * @param infos Map containing informations (Could be on a text, on an annotation...)
	 * @param dataType Type of the SearchResult
	 * @return ISearchResult generated from informations
	 */
	protected ISearchResult createSearchResult(Map<String, String> infos, String dataType)
	{
		ISearchResult searchResult = null;
		try
		{
			searchResult = _searchResultFactory.createSearchResult(dataType);
			searchResult.processSearchResult(infos);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return searchResult;
	}
	//region PUBLIC METHODS
	public void setUniqueIssueId(String issueId)
	{
		_uniqueIssueId = issueId;
	}
	
	public boolean uniqueIssueExists()
	{
		// Both null and an empty string count as no issue filter.
		return !TextUtils.isEmpty(_uniqueIssueId);
	}
	
	@Override
	public void setCacheFolder(String cachePath)
	{
		_cacheFolder = cachePath;
	}
	
	@Override
	public abstract List<ISearchResult> search(String searchedText);
}
