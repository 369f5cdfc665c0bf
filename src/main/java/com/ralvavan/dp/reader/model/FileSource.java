/*
 * Holds a published file's source type together with its relative and absolute paths, and supports
 * Java serialization and cloning. Both constructors and all setters store values as given, without
 * validation.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.dp.reader.model.Constants.FileSourceType;

import java.io.Serializable;

public class FileSource implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private FileSourceType _type;
    private String _relativePath;
    private String _absoluteFilePath;

    public FileSourceType getType() {
        return _type;
    }

    public void setType(FileSourceType type) {
        _type = type;
    }

    public String getAbsoluteFilePath() {
        return _absoluteFilePath;
    }

    public void setAbsoluteFilePath(String absoluteFilePath) {
        _absoluteFilePath = absoluteFilePath;
    }

    public String getRelativePath() {
        return _relativePath;
    }

    public void setRelativePath(String relativePath) {
        _relativePath = relativePath;
    }

    public FileSource() {
    }

    public FileSource(FileSourceType type, String relative, String absolute) {
        _type = type;
        _relativePath = relative;
        _absoluteFilePath = absolute;
    }

    @Override
    public Object clone() {
        FileSource o = null;
        try {
            o = (FileSource) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        // Rebuilds the type from its numeric code. Codes 850 to 855 map back to the same constant,
        // so the copy ends up with an identical type. The path strings are shared with the
        // original.
        if (_type != null) {
            o._type = FileSourceType.getFileSourceType(_type.getFileSourceType());
        }
        return o;
    }

    public String toString() {
        return "[FileSource type:" + _type + " absPath:" + _absoluteFilePath + " relPath:" + _relativePath + "]";
    }
}
