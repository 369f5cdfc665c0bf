package com.ralvavan.dp.reader.model.layoutelements.specific;

/**
 * The publication theme of the menu, scroll and definition elements, as the "type" attribute gives
 * it: 0 the default look, 1 the JL look (bitmap popup background).
 */
public enum BayardType
{
	/**
	 * The order gives the "type" codes: DEFAULT 0, JL 1. decode depends on it.
	 */
	DEFAULT, JL;

	/**
	 * An unknown value gives DEFAULT.
	 */
	public static BayardType decode(int value)
	{
		BayardType[] types = values();
		// Negative or too large codes, for example 2, fall back to DEFAULT.
		return (value >= 0 && value < types.length) ? types[value] : DEFAULT;
	}
}
