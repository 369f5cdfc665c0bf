package com.ralvavan.dp.reader.model.actions;

import com.ralvavan.dp.reader.model.FileSource;

/**
 * Action which keeps a fileSource.
 */
public class AveActionSetImageFileSource extends AveActionDescription
{
    /** The file source this action keeps. */
    private FileSource _fileSource;

    public AveActionSetImageFileSource()
    {
        super(SPECIAL_ACTION_SET_IMAGE_FILESOURCE);
    }

    public void setFileSource(FileSource fs)
    {
        _fileSource = fs;
    }

    /**
     * Gets the file source for this action.
     *
     * @return the file source to use.
     */
    public FileSource getFileSource()
    {
        return _fileSource;
    }
}
