/*
 * Holds a selected range of character indexes with its text, where start and end may be stored in
 * either order. The absolute getters and contains work on the ordered pair, while getLength,
 * isValid and equals use the raw fields. copy moves start, end and text into a new or recycled
 * excerpt.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.selection;

public class ZalteroTextExcerpt implements TextExcerpt {
    private String _value;
    private int _startIndex;
    private int _endIndex;
    private int[] _initValue;
    private boolean _forward = true;

    /**
     * Index -1 marks an empty excerpt, which isValid rejects.
     */
    public ZalteroTextExcerpt() {
        _startIndex = -1;
        _endIndex = -1;
        _initValue = new int[]{ -1, -1 };
    }

    public ZalteroTextExcerpt(int startIndex, int endIndex, String text) {
        this._startIndex = startIndex;
        this._endIndex = endIndex;
        this._value = text;
        // Swaps the indexes so start is the smaller, e.g. (8, 3) becomes 3 to 8; an end of -1 is
        // also swapped, so (5, -1) becomes -1 to 5 and is invalid.
        assertValidOrder();
        this._initValue = new int[]{ _startIndex, _endIndex };
    }

    @Override
    public int getAbsoluteStartIndex() {
        return _startIndex > _endIndex? _endIndex: _startIndex;
    }

    @Override
    public int getAbsoluteEndIndex() {
        return _startIndex < _endIndex? _endIndex: _startIndex;
    }

    @Override
    public int getStartIndex() {
        return _startIndex;
    }

    @Override
    public void setStartIndex(int startIndex) {
        // Only the first start set since construction or reset is recorded.
        if (_initValue[0] < 0) {
            this._initValue[0] = startIndex;
        }
        this._startIndex = startIndex;
    }

    public boolean contains(int charIndex) {
        return charIndex >= getAbsoluteStartIndex() && charIndex <= getAbsoluteEndIndex();
    }

    @Override
    public int getEndIndex() {
        return _endIndex;
    }

    @Override
    public void setEndIndex(int endIndex) {
        this._endIndex = endIndex;
    }

    public void reset() {
        _startIndex = -1;
        _endIndex = -1;
        this._initValue[0] = -1;
        this._initValue[1] = -1;
    }

    private void assertValidOrder() {
        if (this._endIndex < this._startIndex || this._endIndex == -1) {
            int tempHolder = this._endIndex;
            this._endIndex = this._startIndex;
            this._startIndex = tempHolder;
        }

    }
    @Override
     public boolean isForward() {
            return _forward;
    }

    @Override
    public int getLength() {
        // Counts both ends inclusively: start 3, end 8 gives 6.
        return getEndIndex() - getStartIndex() + 1;
    }

    /**
     * Compares against the raw start: a forward excerpt starting at 5 returns true for index 4, a
     * backward one for 5 or more.
     */
    public boolean willChangeDirection(int charIndex) {
        return charIndex < _startIndex && _forward || charIndex >= _startIndex && !_forward;
    }

    @Override
    public String getExcerpt() {
        return _value;
    }

    @Override
    public void setExcerpt(String excerpt) {
        this._value = excerpt;
    }

    @Override
    public TextExcerpt copy(TextExcerpt dataHolderToRecycle) {
        // A null holder gets a fresh excerpt; the forward flag is not copied.
        if (dataHolderToRecycle == null) {
            dataHolderToRecycle = new ZalteroTextExcerpt();
        }
        dataHolderToRecycle.setStartIndex(_startIndex);
        dataHolderToRecycle.setEndIndex(_endIndex);
        dataHolderToRecycle.setExcerpt(_value);
        return dataHolderToRecycle;
    }

    @Override
    public TextExcerpt copy() {
        return copy(new ZalteroTextExcerpt());
    }

    @Override
    public boolean isValid() {
        // Requires raw order, so an excerpt whose start was set above its end is invalid, though
        // the absolute getters still order it.
        return _startIndex >= 0 && _endIndex >= _startIndex;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this ||
                obj instanceof ZalteroTextExcerpt &&
                        ((ZalteroTextExcerpt)obj).getLength() == getLength() &&
                        ((ZalteroTextExcerpt)obj).getEndIndex() == getEndIndex() &&
                        ((ZalteroTextExcerpt)obj).getStartIndex() == getStartIndex()
                ;
    }
}
