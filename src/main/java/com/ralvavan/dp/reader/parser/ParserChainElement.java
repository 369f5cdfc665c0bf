package com.ralvavan.dp.reader.parser;

/**
 * Parser Chain Element
 */
public interface ParserChainElement
{
	/**
	 * Returns the root parser
	 */
	ParserChainElement getRootParser();
	
	/**
	 * Parent parser
	 */
	ParserChainElement getParentParser();
}
