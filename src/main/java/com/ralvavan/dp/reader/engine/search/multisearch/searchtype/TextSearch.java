/*
 * Searches the centralized full-text index. init binds the index to the configured cache folder
 * and opens it, search lists the issues whose text matches, and fullSearch returns page-level hits
 * inside the unique issue with snippet, preview path and page coordinates. setCacheFolder must be
 * called before init, and init before either search.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;
import android.database.Cursor;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextSearch extends MultiSearch
{
	protected CentralizedIndexDB _centralizedIndexDB;

    public TextSearch(Context context)
	{
		super(context);
	}
	//region PUBLIC METHODS
	@Override
	public void init()
	{
		_centralizedIndexDB = CentralizedIndexDB.getInstance(_context, _cacheFolder);
		// The index stays open after init; neither search method closes it, and each only closes
		// its own cursor.
		_centralizedIndexDB.openDatabase();
	}
	
	@Override
	public List<ISearchResult> search(String searchedText)
	{
		//Result arrayList
		List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();
		
		//Process text search in database
		Cursor issueFound = _centralizedIndexDB.getKioskSearchResults(searchedText);
		
		//If texts are found
		if (issueFound != null)
		{
			while (issueFound.moveToNext())
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				//Process searchedText
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				infoMap.put("ralvavan.Page_Path_SearchResult", "0/0/0");
				// Column 0 of each kiosk row is taken as the issue id, and one result is made per
				// row.
				infoMap.put("ralvavan.Page_IssueId_SearchResult", issueFound.getString(0));
				
				//Generate searchResult
				ISearchResult searchResult = createSearchResult(infoMap, "ralvavan.Text_SearchResult");
				searchResultList.add(searchResult);
			}
			issueFound.close();
		}
		
		return searchResultList;
	}
	
	@Override
	public List<ISearchResult> fullSearch(String searchedText, int limit)
	{
		List<ISearchResult> searchResults = new ArrayList<ISearchResult>();
		
		// This runs only when a unique issue is set; otherwise the list comes back empty.
		if (_uniqueIssueId != null)
		{
			Cursor result = _centralizedIndexDB.getIssueSearchResults(_uniqueIssueId, searchedText, limit);
			
			if (result != null)
			{
				while (result.moveToNext())
				{
					Map<String, String> infos = new HashMap<String, String>();
					//Preview path
					//Adapted to android cache : RootPath/UniqueIssueId/Result
					String pathToPreview = result.getString(2);
					// split treats the issue id as a regular expression. The preview path keeps
					// the part before the id, then the id, then column 3; for example,
					// cache/ISS/... gives cache/ plus ISS plus column 3.
					String[] splittedPrevPath = pathToPreview.split(_uniqueIssueId);
					
					infos.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
					infos.put("ralvavan.Page_IssueId_SearchResult", result.getString(6));
					infos.put("ralvavan.Text_PreviewPath_SearchResult", splittedPrevPath[0] + _uniqueIssueId + result.getString(3));
					infos.put("ralvavan.Text_PageName_SearchResult", result.getString(4));
					infos.put("ralvavan.Text_IndexInPdf_SearchResult", Integer.toString(result.getInt(1)));
					infos.put("ralvavan.Text_Snippet_SearchResult", result.getString(5));
					//Path in database for our issue
					String[] splittedPath = result.getString(0).split("/");
					// Column 0 must have at least four slash-separated parts, or indexing throws.
					// For example, 12/L1/3/7 gives article 12, layout L1, spread 3 and page 7, and
					// the page path 12/3/7 leaves out the layout.
					infos.put("ralvavan.Text_ArticleId_SearchResult", splittedPath[0]);
					infos.put("ralvavan.Text_LayoutCode_SearchResult", splittedPath[1]);
					infos.put("ralvavan.Text_SpreadId_SearchResult", splittedPath[2]);
					infos.put("ralvavan.Text_PageId_SearchResult", splittedPath[3]);
					infos.put("ralvavan.Page_Path_SearchResult", splittedPath[0] + "/" + splittedPath[2] + "/" + splittedPath[3]);
					
					try
					{
						ISearchResult searchResult = _searchResultFactory.createSearchResult("ralvavan.Text_SearchResult");
						searchResult.processSearchResult(infos);
						searchResults.add(searchResult);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				
				result.close();
			}
		}
		
		return searchResults;
	}
}
