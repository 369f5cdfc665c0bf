/*
 * Holds one lazily created, process-wide registry that maps search-type keys to shared searcher
 * instances for bookmarks, notes and text.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MultiSearchFactory
{
	private static MultiSearchFactory _instance;
	public static final String BOOKMARK_SEARCH = "ralvavan.Bookmark_MultiSearch";
	public static final String NOTE_SEARCH = "ralvavan.Note_MultiSearch";
	public static final String KEYWORD_SEARCH = "ralvavan.Keyword_MultiSearch";
	public static final String TEXT_SEARCH = "ralvavan.Text_MultiSearch";
	
	private Context _context;
	private Map<String, IMultiSearch> _multiSearchMap;
	
	public static MultiSearchFactory getInstance(Context context)
	{
		// The context passed on the first call is the one kept; contexts passed by later callers
		// are ignored.
		if (_instance == null)
			_instance = new MultiSearchFactory(context);
		
		return _instance;
	}
	
	private MultiSearchFactory(Context context)
	{
		_context = context;
		_multiSearchMap = new HashMap<String, IMultiSearch>();
		// The searchers are built but not initialised here. TextSearch reads the cache folder in
		// init, so callers still need setCacheFolder and then init before searching.
		_multiSearchMap.put(BOOKMARK_SEARCH, new BookmarkSearch(_context));
		_multiSearchMap.put(NOTE_SEARCH, new NoteSearch(_context));
		_multiSearchMap.put(TEXT_SEARCH, new TextSearch(_context));
	}
	//region PUBLIC METHODS
	public IMultiSearch getSearchType(String dataType)
	{
		// A key with no registered searcher returns null.
		return _multiSearchMap.get(dataType);
	}
}
