/*
 * Base for annotation metadata. It creates the _metaData map first and then calls the subclass's
 * abstract parse, so each subclass fills both its own fields and the shared map.
 */
package com.ralvavan.dp.connection.annotation.model;

import java.util.HashMap;

public abstract class AnnotationData
{
    protected HashMap<String, Object> _metaData;

    public AnnotationData()
    {
        this._metaData = new HashMap<>();
    }

    public AnnotationData(String data)
    {
        // this() must run before parsing so that _metaData exists when the subclass copies entries
        // into it.
        this();
        parseAnnotationData(data);
    }

    public AnnotationData(HashMap metadatas)
    {
        this();
        parseAnnotationData(metadatas);
    }

    public HashMap<String, Object> getMetaData()
    {
        return _metaData;
    }

    abstract void parseAnnotationData(String data);
    abstract void parseAnnotationData(HashMap<String, Object> data);
}
