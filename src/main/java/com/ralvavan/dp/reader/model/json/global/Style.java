package com.ralvavan.dp.reader.model.json.global;

/**
 * General Style for locale files
 */
public abstract class Style
{
}
