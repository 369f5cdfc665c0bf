/*
 * Wraps a single file source for a map image button, used by LEMapDescription's toolbar and
 * full-screen button fields.
 */
package com.ralvavan.dp.reader.model.layoutelements.map;

import com.ralvavan.dp.reader.model.FileSource;

import java.io.Serializable;

public class MapImageButtonDescription implements Serializable {

    private static final long serialVersionUID = 1L;

    private FileSource _fileSource;

    public MapImageButtonDescription() {
    }

    public FileSource getFileSource() {
        return _fileSource;
    }

    /**
     * Keeps a value only while the field is still null, the same rule as
     * LEMapDescription.setFileSource, so the first non-null source wins.
     */
    public void setFileSource(FileSource fileSource) {
        if (_fileSource == null) {
            _fileSource = fileSource;
        }
    }

    @Override
    public String toString() {
        return "MapImageButtonDescription [_fileSource=" + _fileSource + "]";
    }
}
