/*
 * Creates empty search-result objects by type key through a singleton. A static, unmodifiable map
 * links each type constant to a small factory that constructs the matching class with the shared
 * static context. Callers must obtain the factory with getInstance, which sets that context,
 * before createSearchResult. Each created object is then filled through its processSearchResult.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchresult;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates 'SearchResult' instances from their data type.
 * 
 */
public class SearchResultFactory {

	public static final String TEXT_SEARCH_RESULT = "ralvavan.Text_SearchResult";
	public static final String KEYWORD_SEARCH_RESULT = "ralvavan.Keyword_SearchResult";
	public static final String NOTE_SEARCH_RESULT = "ralvavan.Note_SearchResult";
	public static final String HIGHLIGHT_SEARCH_RESULT = "ralvavan.Highlight_SearchResult";
	public static final String BOOKMARK_SEARCH_RESULT = "ralvavan.Bookmark_SearchResult";
	/**
	 * Has no entry in the factory map, so createSearchResult throws for this type, as it does for
	 * any string not registered below.
	 */
	public static final String PAGE_SEARCH_RESULT = "ralvavan.Page_SearchResult";

	/**
	 * Static and assigned only when the first instance is constructed; every result created
	 * afterwards receives this same context.
	 */
	private static Context _context;
	private static SearchResultFactory _instance;
	/**
	 * Maps each registered type key to the factory that builds its result class.
	 */
	private static final Map<String, ISearchResultFactory> _searchResultMap;

	private interface ISearchResultFactory {
		public ISearchResult create();
	}

	static {
		// Filled once at class load and then wrapped as unmodifiable, so no type can be added or
		// removed at run time. The factories read _context when create() is called, not when they
		// are registered.
		_searchResultMap = Collections
				.unmodifiableMap(new HashMap<String, ISearchResultFactory>() {
					{
						put(TEXT_SEARCH_RESULT, new ISearchResultFactory() {
							@Override
							public ISearchResult create() {
								return new TextSearchResult(_context);
							}
						});
						put(KEYWORD_SEARCH_RESULT, new ISearchResultFactory() {
							@Override
							public ISearchResult create() {
								return new KeywordSearchResult(_context);
							}
						});
						put(NOTE_SEARCH_RESULT, new ISearchResultFactory() {
							@Override
							public ISearchResult create() {
								return new NoteSearchResult(_context);
							}
						});
						put(HIGHLIGHT_SEARCH_RESULT,
								new ISearchResultFactory() {
									@Override
									public ISearchResult create() {
										return new HighlightSearchResult(
												_context);
									}
								});
						put(BOOKMARK_SEARCH_RESULT,
								new ISearchResultFactory() {
									@Override
									public ISearchResult create() {
										return new BookmarkSearchResult(
												_context);
									}
								});
					}
				});
	}

	private SearchResultFactory(Context context) {
		_context = context;
	}

	/**
	 * The first call creates the instance and records its context; later calls return that
	 * instance and ignore the context they pass.
	 */
	public static SearchResultFactory getInstance(Context context) {
		if (_instance == null) {
			_instance = new SearchResultFactory(context);
		}
		return _instance;
	}

	/**
	 * Returns a new, unfilled result on every call. A null or unregistered type finds no factory,
	 * because HashMap.get returns null for it, and triggers the exception.
	 */
	public ISearchResult createSearchResult(String dataType) throws Exception {
		ISearchResultFactory factory = _searchResultMap.get(dataType);
		if (factory == null) {
			throw new Exception(
					"No Class 'SearchResult' created for the type " + dataType);
		}
		return factory.create();
	}
	
	
	

}
