package com.ralvavan.dp.reader.model.gui;

/**
 * Describes a quick action toggle button of gui.xml ("quickActionButton"): its two images, its
 * size and its offset (in dips) from the corner of the page it is aligned on.
 */
public class QuickActionButtonDescription
{

	/**
	 * The corner the button is aligned on; the gui.xml "align" attribute is the index in this order.
	 */
	public enum AlignmentEnum
	{
		/**
		 * The order is the gui.xml "align" index: 0 is TOP_LEFT, 1 TOP_RIGHT, 2 BOTTOM_RIGHT, 3
		 * BOTTOM_LEFT. Reordering changes every parsed alignment.
		 */
		TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
	}

	private String			_checkedImagePath;
	private String			_uncheckedImagePath;
	/**
	 * Offsets are measured from the corner given by _alignment, not always from the page's top
	 * left.
	 */
	private int				_x;
	private int				_y;
	private int				_width;
	private int				_height;
	/**
	 * TOP_LEFT until an alignment is set.
	 */
	private AlignmentEnum	_alignment	= AlignmentEnum.TOP_LEFT;

	public String getCheckedImagePath()
	{
		return _checkedImagePath;
	}

	public void setCheckedImagePath(String checkedImagePath)
	{
		this._checkedImagePath = checkedImagePath;
	}

	public String getUncheckedImagePath()
	{
		return _uncheckedImagePath;
	}

	public void setUncheckedImagePath(String uncheckedImagePath)
	{
		this._uncheckedImagePath = uncheckedImagePath;
	}

	public int getX()
	{
		return _x;
	}

	public void setX(int x)
	{
		this._x = x;
	}

	public int getY()
	{
		return _y;
	}

	public void setY(int y)
	{
		this._y = y;
	}

	public int getWidth()
	{
		return _width;
	}

	public void setWidth(int width)
	{
		this._width = width;
	}

	public int getHeight()
	{
		return _height;
	}

	public void setHeight(int height)
	{
		this._height = height;
	}

	public AlignmentEnum getAlignment()
	{
		return _alignment;
	}

	public void setAlignment(AlignmentEnum alignment)
	{
		this._alignment = alignment;
	}

}
