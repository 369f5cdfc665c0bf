package com.ralvavan.dp.reader.layoutelements.pdf.selection;

/**
 * Excerpt elements, that are in relation with the page text.
 *
 */
public interface TextExcerpt {
    /**
     * The index of the start of the excerpt
     *
     * @return the start index
     */
    public int getStartIndex();

    /**
     * The index of the end of the excerpt
     *
     * @return the end index
     */
    public int getEndIndex();

    /**
     * Set the start index
     *
     * @param index
     */
    public void setStartIndex(int index);

    /**
     * Set the end index
     *
     * @param index
     */
    public void setEndIndex(int index);

    /**
     * start index from the start of the page
     *
     * @return the absolute start index
     */
    public int getAbsoluteStartIndex();

    /**
     * end index from the start of the page
     *
     * @return the absolute end index
     */
    public int getAbsoluteEndIndex();

    /**
     * Get main excerpt
     *
     * @return the entire excerpt of the page
     */
    public String getExcerpt();

    /**
     * Copy
     *
     * @return a copy of the current text excerpt
     */
    public TextExcerpt copy();

    /**
     * Length of the excerpt
     *
     * @return the length of the excerpt based on the start and the end index
     */
    public int getLength();

    /**
     * Set complete String
     *
     * @param excerpt a string containing all characters of the page
     */
    void setExcerpt(String excerpt);

    /**
     * Forward
     *
     * @return is the excerpt forward or not (backward == !forward)
     */
    public boolean isForward();

    /**
     * Valid excerpt point
     *
     * @return is the excerpt valid or not
     */
    public boolean isValid();

    /**
     * Copy the given excerpt into the current
     *
     * @param excerpt
     * @return the copy of the given excerpt
     */
    public TextExcerpt copy(TextExcerpt excerpt);
}
