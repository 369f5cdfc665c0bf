package com.ralvavan.dp.reader.model.layoutelements.specific;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Description of a menu element (a blot opening a summary / collection popup) in its theme.
 */
public class LEMenuDescription extends LayoutElementDescription
{
	private static final long serialVersionUID = 1L;

	/**
	 * DEFAULT until a type is set, so the element keeps the default look.
	 */
	private BayardType _type = BayardType.DEFAULT;

	public BayardType getType()
	{
		return _type;
	}

	public void setType(BayardType type)
	{
		_type = type;
	}
}
