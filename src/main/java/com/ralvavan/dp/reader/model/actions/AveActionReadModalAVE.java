/*
 * Data holder for the readModalAVE action, type ACTION_TYPE_READMODALAVE, which
 * createActionDescription builds from the code 810 or the name "readModalAVE".
 */
package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * The readModalAVE action holds a file source or a reader location with its type.
 */
public class AveActionReadModalAVE extends AveActionDescription
{
    private static final long serialVersionUID = 6341847096505163143L;
    private FileSource _fileSource;
    private String _locationType;
    private String _location;

    public AveActionReadModalAVE()
    {
        super(ACTION_TYPE_READMODALAVE);
    }

    public FileSource getFileSource()
    {
        return _fileSource;
    }

    public void setFileSource(FileSource fs)
    {
        _fileSource = fs;
    }

    /**
     * The accessors use reader-location names while the fields are _locationType and _location, so
     * this reads _locationType.
     */
    public String getReaderLocationType()
    {
        return _locationType;
    }

    public void setReaderLocationType(String rlt)
    {
        _locationType = rlt;
    }

    public String getReaderLocation()
    {
        return _location;
    }

    public void setReaderLocation(String rl)
    {
        _location = rl;
    }
}
