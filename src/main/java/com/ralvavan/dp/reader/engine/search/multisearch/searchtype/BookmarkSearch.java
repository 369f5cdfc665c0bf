/*
 * Finds bookmarks whose bookmarked page contains the searched text and turns them into search
 * results. findAnnotations loads the non-deleted bookmark rows, limited to the unique issue when
 * one is set. It keeps each bookmark for which the centralized index reports the text on that
 * page. search reduces these to one placeholder-path result per issue, while fullSearch keeps
 * every matching bookmark and adds page, dates, metadata and a preview path rebuilt from the index
 * entry. Both rely on init having set the annotation entities first.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkSearch extends AnnotationSearch
{
	private CentralizedIndexDB _centralizedIndexDB;
	
	public BookmarkSearch(Context context)
	{
		super(context);
		// The index is obtained at construction on the application's cache directory, not on the
		// cache folder set through setCacheFolder.
		_centralizedIndexDB = CentralizedIndexDB.getInstance(context, context.getCacheDir().getAbsolutePath());
	}
	//region PUBLIC METHODS
	@Override
	public List<ISearchResult> search(String searchedText)
	{
		//Result arrayList
		List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();
		
		//Get annotations indicated by the user
		List<IAnnotation> annotationResults = findAnnotations(searchedText, AnnotationTypeEnum.BOOKMARK, false);
		
		//If annotations are found
		if (annotationResults != null)
		{
			for (IAnnotation bookmark : annotationResults)
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				//Process searchedText
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				// Summary results point at no particular page; only the issue id identifies where
				// the text was found.
				infoMap.put("ralvavan.Page_Path_SearchResult", "0/0/0");
				infoMap.put("ralvavan.Page_IssueId_SearchResult", bookmark.getIssueId());
				
				//Generate searchResult
				ISearchResult searchResult = createSearchResult(infoMap, "ralvavan.Bookmark_SearchResult");
				searchResultList.add(searchResult);
			}
		}
		
		return searchResultList;
	}
	
	@Override
	public List<ISearchResult> fullSearch(String searchedText, int limit)
	{
		List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();
		
		//Find annotations linked to research
		List<IAnnotation> annotationResults = findAnnotations(searchedText, AnnotationTypeEnum.BOOKMARK, true);
		
		if (annotationResults != null)
		{
			for (IAnnotation annotation : annotationResults)
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				infoMap.put("ralvavan.Page_Path_SearchResult", annotation.getPath());
				infoMap.put("ralvavan.Page_IssueId_SearchResult", annotation.getIssueId());
				infoMap.put("ralvavan.Annotation_CreationDate_SearchResult", annotation.getCreationDate().toString());
				infoMap.put("ralvavan.Annotation_ModificationDate_SearchResult", annotation.getModificationDate().toString());
				infoMap.put("ralvavan.Annotation_Metadata_SearchResult", annotation.getMetadata());
				
				//Find searched text in database
				Map<String, String> textResult = _centralizedIndexDB.containsSearchedTextInPage(searchedText, annotation.getIssueId(), annotation.getPath());

				// The index path is rebuilt around the issue id (the unique one when set, else the
				// bookmark's own), so this needs a path containing it; otherwise split leaves no
				// second element and indexing [1] throws.
				String issueId = uniqueIssueExists() ? _uniqueIssueId : annotation.getIssueId();
				// split treats the issue id as a regular expression. Example: with issue id ISS
				// and stored path root/ISS/a.pdf, the first split gives [root/, /a.pdf]. Splitting
				// the second part on / starts with an empty string, so the preview becomes
				// root/ISS followed by the index's preview value.
				String pathToCacheFolder = textResult.get("ralvavan.Bookmark_Pdf_Path_SearchResult");
				String[] splittedPrevPath1 = pathToCacheFolder.split(issueId);
				String[] splittedPrevPath2 = splittedPrevPath1[1].split("/");
				
				//Transfer infos to map, with the preview path set in cache folder instead of CentralizedIndexDB issue
				infoMap.put("ralvavan.Bookmark_Preview_SearchResult", splittedPrevPath1[0] + issueId + splittedPrevPath2[0] + textResult.get("ralvavan.Bookmark_Preview_SearchResult"));
				infoMap.put("ralvavan.Bookmark_Page_SearchResult", textResult.get("ralvavan.Bookmark_Page_SearchResult"));
				
				try
				{
					// If creating or processing the result fails, this bookmark is skipped and
					// nothing is added for it.
					ISearchResult searchResult = _searchResultFactory.createSearchResult("ralvavan.Bookmark_SearchResult");
					searchResult.processSearchResult(infoMap);
					searchResultList.add(searchResult);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return searchResultList;
	}
	
	@Override
	public List<IAnnotation> findAnnotations(String searchedText, AnnotationTypeEnum annotationType, boolean fullSearch)
	{
		List<IAnnotation> annotationResults = new ArrayList<IAnnotation>();
		// The flag is read once into a final local so the anonymous criteria can use it. The query
		// text and the parameters must agree on whether the ref_id placeholder is present.
		final boolean issueExists = uniqueIssueExists();
		
		//Find annotations in database
		List<IAnnotation> allAnnotations =_annotationsEntities.getAnnotationRepository().find(new ObjectCriteria()
		{
			@Override
			public String getStringConditions()
			{
				// The id prefix selects bookmark rows, and rows marked deleted are excluded.
				String sqlRequest = "deleted=0 AND id like 'BOOKMARK#%'";
				
				if (issueExists)
					sqlRequest += " AND ref_id=?";
				
				return sqlRequest;
			}
			
			@Override
			public String[] getParams()
			{
				// With no unique issue the condition has no placeholder, so null parameters are
				// returned.
				String[] whereArgs = null;
				
				if (issueExists)
				{
					whereArgs = new String[]{_uniqueIssueId};
				}
				
				return whereArgs;
			}
		});
		
		//If annotations found in database
		if (allAnnotations != null)
		{
			// The index is opened once around the whole loop and closed after it, not once per
			// bookmark.
			_centralizedIndexDB.openDatabase();
			for (IAnnotation bookmark : allAnnotations)
			{
				//If bookmark
				if (bookmark.getType() == AnnotationTypeEnum.BOOKMARK)
				{
					//If the text is contained in the bookmarked page
					Map<String, String> result = _centralizedIndexDB.containsSearchedTextInPage(searchedText, bookmark.getIssueId(), bookmark.getPath());
					// A null map means the page does not contain the text, so the bookmark is
					// dropped.
					if (result != null)
					{
						//add annotation to annotations array
						if (fullSearch)
							annotationResults.add(bookmark);
						else
						{
							// Summary mode keeps only the first matching bookmark for each issue
							// id. For example, bookmarks A and B on issue X and C on issue Y yield
							// [A, C]. The check scans the list linearly, so its cost grows with
							// the square of the number of matches.
							boolean bookmarkAlreadyContainedInArray = false;
							
							for (IAnnotation annotation : annotationResults)
							{
								if (bookmark.getIssueId().equals(annotation.getIssueId()))
								{
									bookmarkAlreadyContainedInArray = true;
									break;
								}
							}
							
							if (!bookmarkAlreadyContainedInArray)
								annotationResults.add(bookmark);
						}
							
					}
				}
			}
			_centralizedIndexDB.closeDatabase();
		}
		
		//Return the list of bookmarks containing searched text
		return annotationResults;
	}
}
