/*
 * Searches notes and highlights whose text, title or note field contains the searched text.
 * findAnnotations runs one LIKE query, restricted to the unique issue when one is set, then
 * filters the rows by type. search turns matches grouped per issue into placeholder-path note
 * results. fullSearch runs two typed queries and builds highlight results, then note results, each
 * with page, content, dates and metadata. It then sorts them by creation day.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.AnnotationSearchResult;
import com.ralvavan.dp.reader.engine.search.multisearch.searchresult.ISearchResult;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteSearch extends AnnotationSearch
{
	public NoteSearch(Context context)
	{
		super(context);
	}
	//region PUBLIC METHODS
	@Override
	public List<ISearchResult> search(String searchedText)
	{
		//Result arrayList
		List<ISearchResult> searchResultList = new ArrayList<ISearchResult>();
		
		//Get annotations indicated by the user
		List<IAnnotation> annotationResults = findAnnotations(searchedText, null, false);
		
		//If annotations are found
		if (annotationResults != null)
		{
			// In summary mode the query groups by ref_id, so each issue yields at most one row and
			// therefore at most one result here.
			for (IAnnotation note : annotationResults)
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				//Process searchedText
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				// As in the other summary searches, no page is identified, only the issue.
				infoMap.put("ralvavan.Page_Path_SearchResult", "0/0/0");
				infoMap.put("ralvavan.Page_IssueId_SearchResult", note.getIssueId());
				
				//Generate searchResult
				ISearchResult searchResult = createSearchResult(infoMap, "ralvavan.Note_SearchResult");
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
        List<IAnnotation> noteAnnotationResults = findAnnotations(searchedText, AnnotationTypeEnum.NOTE, true);
		// Each call runs its own full query and keeps only rows of the requested type, so the two
		// lists never share an annotation.
		List<IAnnotation> hightlightAnnotationResults = findAnnotations(searchedText, AnnotationTypeEnum.HIGHLIGHT, true);
		
		//Hightlights
		if (hightlightAnnotationResults != null)
		{
			for (IAnnotation annotation : hightlightAnnotationResults)
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				infoMap.put("ralvavan.Page_IssueId_SearchResult", annotation.getIssueId());
				infoMap.put("ralvavan.Page_Path_SearchResult", annotation.getPath());
				infoMap.put("ralvavan.Highlight_Text_SearchResult", annotation.getText());
				// The colour is stored in the info map as its decimal integer text.
				infoMap.put("ralvavan.Highlight_Color_SearchResult", Integer.toString(annotation.getColor()));
				infoMap.put("ralvavan.Annotation_CreationDate_SearchResult", annotation.getCreationDate().toString());
				infoMap.put("ralvavan.Annotation_ModificationDate_SearchResult", annotation.getModificationDate().toString());
				infoMap.put("ralvavan.Annotation_Metadata_SearchResult", annotation.getMetadata());
				
				try
				{
					ISearchResult searchResult = _searchResultFactory.createSearchResult("ralvavan.Highlight_SearchResult");
					searchResult.processSearchResult(infoMap);
					// If creating or processing the result fails, this highlight is skipped and
					// the loop goes on with the next one.
					searchResultList.add(searchResult);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		//Notes
		if (noteAnnotationResults != null)
		{
			for (IAnnotation annotation : noteAnnotationResults)
			{
				Map<String, String> infoMap = new HashMap<String, String>();
				
				infoMap.put("ralvavan.Multi_SearchedText_SearchResult", searchedText);
				infoMap.put("ralvavan.Page_IssueId_SearchResult", annotation.getIssueId());
				infoMap.put("ralvavan.Page_Path_SearchResult", annotation.getPath());
				infoMap.put("ralvavan.Note_Title_SearchResult", annotation.getTitle());
				infoMap.put("ralvavan.Note_Note_SearchResult", annotation.getNote());
				infoMap.put("ralvavan.Annotation_CreationDate_SearchResult", annotation.getCreationDate().toString());
				infoMap.put("ralvavan.Annotation_ModificationDate_SearchResult", annotation.getModificationDate().toString());
				infoMap.put("ralvavan.Annotation_Metadata_SearchResult", annotation.getMetadata());
				
				try
				{
					ISearchResult searchResult = _searchResultFactory.createSearchResult("ralvavan.Note_SearchResult");
					searchResult.processSearchResult(infoMap);
					searchResultList.add(searchResult);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
        //Order array by date
        Collections.sort(searchResultList, new Comparator<ISearchResult>() {
            @Override
            public int compare(final ISearchResult iSearchResult1, final ISearchResult iSearchResult2) {
            	int toReturn = 1;
            	
            	if (iSearchResult1 instanceof AnnotationSearchResult && iSearchResult2 instanceof AnnotationSearchResult)
            	{
            		Map<String, String> map1 = iSearchResult1.getInformations();
            		Map<String, String> map2 = iSearchResult2.getInformations();
                    // Only the day is compared. Creation times are parsed as millisecond counts,
                    // formatted as zero-padded yyyy/MM/dd strings and compared as text, which puts
                    // the oldest day first. Two times on the same day compare as 0, and because
                    // Collections.sort is stable, highlights stay ahead of notes from that day.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    // The creation-date entry must hold a decimal millisecond count; otherwise
                    // Long.valueOf throws NumberFormatException and the sort fails.
                    String date1 = simpleDateFormat.format(new Date(Long.valueOf(map1.get("ralvavan.Annotation_CreationDate_SearchResult"))));
                    String date2 = simpleDateFormat.format(new Date(Long.valueOf(map2.get("ralvavan.Annotation_CreationDate_SearchResult"))));

                    toReturn = date1.compareTo(date2);
            	}

                return toReturn;
            }
        });
        
		return searchResultList;
	}
	
	@Override
	public List<IAnnotation> findAnnotations(final String searchedText, final AnnotationTypeEnum annotationType, final boolean fullSearch)
	{
		// This stays null when the repository returns null, which callers check for; otherwise it
		// becomes a list, possibly empty.
		List<IAnnotation> annotationResults = null;
		final boolean issueExists = uniqueIssueExists();
		
		List<IAnnotation> allAnnotations =_annotationsEntities.getAnnotationRepository().find(new ObjectCriteria()
		{
			@Override
			public String getStringConditions()
			{
				// All three fields share one LIKE pattern. The unique-issue placeholder is
				// appended last so that it lines up with the fourth parameter.
				String sqlRequest = "deleted=0 AND (text LIKE ? OR title LIKE ? OR note LIKE ?)";
				if (issueExists)
					sqlRequest += " AND ref_id=?";
				
				// Summary mode groups by ref_id so one row comes back per issue, while full mode
				// groups by id, which keeps one row per annotation.
				if (!fullSearch)
					sqlRequest += " GROUP BY ref_id";
				else
					sqlRequest += " GROUP BY id";

				return sqlRequest;
			}
			
			@Override
			public String[] getParams()
			{
				// For example, searching for rain gives %rain%, which matches rain anywhere in the
				// field.
				String likeText = "%" + searchedText + "%";
				String[] whereArgs = new String[]{likeText, likeText, likeText};
				
				if (issueExists)
				{
					whereArgs = new String[]{likeText, likeText, likeText, _uniqueIssueId};
				}
				
				return whereArgs;
			}
		});
		
		if (allAnnotations != null)
		{
			//Return the list of annotations containing searched text
			annotationResults = new ArrayList<IAnnotation>();
			
			for (IAnnotation annotation : allAnnotations)
			{
				//Get only the requested type when fullSearch = true
				if (fullSearch)
				{
					// Full mode keeps only the requested type. In summary mode the annotationType
					// argument is ignored and both notes and highlights pass.
					if (annotation.getType() == annotationType)
						annotationResults.add(annotation);
				}
				else
				{
					if (annotation.getType() == AnnotationTypeEnum.NOTE || annotation.getType() == AnnotationTypeEnum.HIGHLIGHT)
						annotationResults.add(annotation);
				}
			}
		}
		
		return annotationResults;
	}
}
