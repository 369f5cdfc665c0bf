package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;

import java.util.List;

/**
 * Contract shared by every search type; callers must call init() before searching.
 */
public interface IMultiSearch
{
	//region PUBLIC METHODS
	/**
	 * Initialize class members ; call it after instantiation.
	 */
	public void init();
	
	/**
	 * Search specified text in almost every data
	 * @param searchedText Specified text to search
	 */
	public List<ISearchResult> search(String searchedText);
	
	/**
	 * Search specified text in specified data type
	 * @param searchedText Specified text to search
	 * @param maxResults Maximum results to return
	 */
	public List<ISearchResult> fullSearch(String searchedText, int maxResults);
	
	/**
	 * Set the id of the single issue to search into
	 * @param uniqueIssueId UniqueIssueId
	 */
	public void setUniqueIssueId(String uniqueIssueId);
	
	/**
	 * Know whether uniqueIssueId exists or not
	 * @return Boolean indicating whether uniqueIssueId exists or not
	 */
	public boolean uniqueIssueExists();
	
	/**
	 * Set cache folder path
	 * @param cachePath String to cache folder path
	 */
	public void setCacheFolder(String cachePath);
}
