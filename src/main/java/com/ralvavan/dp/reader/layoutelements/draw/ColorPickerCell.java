package com.ralvavan.dp.reader.layoutelements.draw;

/**
 * Defines a color picker cell data model.
 */
class ColorPickerCell {
    /**
     * Current cell color.
     */
    private Integer _color;
    /**
     * Flag to know if this cell is selected (meaning the current color
     * equals this data cell).
     */
    private boolean _selected = false;

    /**
     * Initializes a new instance of the {@link ColorPickerCell} class.
     * @param color
     *            cell color.
     */
    public ColorPickerCell(Integer color) {
        super();
        _color = color;
        // A new cell always starts unselected; the picker marks it selected only when its color
        // matches the current one.
        _selected = false;
    }

    /**
     * Gets the current cell color.
     * @return current cell color.
     */
    public Integer getColor() {
        // The color is boxed and may be null, but ColorPickerCellItem.updateModel unboxes it into
        // a paint color, so cells shown in the picker need a non-null color.
        return _color;
    }

    /**
     * Sets the current cell color.
     * @param color
     *            the new cell color.
     */
    public void setColor(Integer color) {
        _color = color;
    }

    /**
     * Test if the cell is selected or not (meaning if the current color of the
     * colorPicker equals the cell color).
     * @return true if the cell is selected or false if its not.
     */
    public boolean isSelected() {
        return _selected;
    }

    /**
     * Sets a flag on the cell to indicate if it is selected (meaning the
     * current color of the colorPicker equals the cell color).
     * @param selected
     *            flag value.
     */
    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
