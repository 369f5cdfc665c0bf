package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a definition card: a word, its definition and an optional image beside (left) or
 * above (top) the text, in the given theme.
 */
public class LEDefinitionDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	/**
	 * Where the image goes: 0 left of the text, 1 above it.
	 */
	public enum ImagePosition
	{
		LEFT, TOP;

		/**
		 * An unknown value gives LEFT.
		 */
		public static ImagePosition decode(int value)
		{
			// Only 1 gives TOP; 0, 2 or -1 all give LEFT.
			return value == 1 ? TOP : LEFT;
		}
	}

	/**
	 * These defaults give a definition with no theme or position set the default look, with the
	 * image on the left.
	 */
	private BayardType _type = BayardType.DEFAULT;
	private String _word;
	private String _definition;
	/**
	 * Whether the image is shown is kept apart from its path.
	 */
	private boolean _imageEnabled;
	private String _imagePath;
	private ImagePosition _imagePosition = ImagePosition.LEFT;

	public BayardType getType()
	{
		return _type;
	}

	public void setType(BayardType type)
	{
		_type = type;
	}

	public String getWord()
	{
		return _word;
	}

	public void setWord(String word)
	{
		_word = word;
	}

	public String getDefinition()
	{
		return _definition;
	}

	public void setDefintion(String definition)
	{
		_definition = definition;
	}

	public boolean isImageEnabled()
	{
		return _imageEnabled;
	}

	public void setImageEnabled(boolean imageEnabled)
	{
		_imageEnabled = imageEnabled;
	}

	public String getImagePath()
	{
		return _imagePath;
	}

	public void setImagePath(String imagePath)
	{
		_imagePath = imagePath;
	}

	public ImagePosition getImagePosition()
	{
		return _imagePosition;
	}

	public void setImagePosition(ImagePosition imagePosition)
	{
		_imagePosition = imagePosition;
	}
}
