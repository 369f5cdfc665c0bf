package com.ralvavan.xml.zave;

/**
 * A width and height in page pixels, as the comic XML gives them for a page.
 */
public class Size
{
	public float	width, height;

	public Size(float _width, float _height)
	{
		width = _width;
		height = _height;
	}

	public float getWidth()
	{
		return width;
	}

	public float getHeight()
	{
		return height;
	}

	public String toString()
	{
		// Default float formatting, for example 768.0x1024.0.
		return (width + "x" + height);
	}
}
