/*
 * Pairs a reader id with a TocContent tree. Both are given in the constructor and can each be
 * replaced later through its own setter.
 */
package com.ralvavan.dp.reader.model;

public class TocInformation {

    private String _readerId;
    private TocContent _tocContent;

    public TocInformation(String readerId, TocContent tocContent) {
        this._readerId = readerId;
        this._tocContent = tocContent;
    }

    public String getReaderId() {
        return _readerId;
    }

    public void setReaderId(String _readerId) {
        this._readerId = _readerId;
    }

    public TocContent getTocContent() {
        return _tocContent;
    }

    public void setTocContent(TocContent _tocContent) {
        this._tocContent = _tocContent;
    }

}
