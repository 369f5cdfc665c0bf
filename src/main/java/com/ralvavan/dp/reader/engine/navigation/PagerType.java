package com.ralvavan.dp.reader.engine.navigation;

/**
 * Kind of pager content.
 */
public enum PagerType{
	/**
	 * Pager of pages.
	 */
	PagerPages,
	
	/**
	 * Pager of articles.
	 */
	PagerArticle,
	
	/**
	 * Default pager.
	 */
	Default,
	
	/**
	 * Pager of pages nested in a parent {@link Pager}.
	 */
	SubPagerPages
	
}
