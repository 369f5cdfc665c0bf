package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.List;

/**
 * Class presenting an annotation with a preview path.
 */
public class AnnotationItem
{
    // -- PRIVATE MEMBERS -- //
    private IAnnotation     _annotation;
    private String          _pageNumber;
    private ReaderLocation  _location;
    private String          _previewPath;
    private List<String>    _spreadPreviews;

    /**
     * Constructor
     *
     * @param pagePreview
     * @param pageNumber
     * @param location
     * @param spreadPreviews
     * @param annotation
     */
    public AnnotationItem(String pagePreview, String pageNumber,
                          ReaderLocation location, List<String> spreadPreviews, IAnnotation annotation)
    {
        _previewPath = pagePreview;
        _spreadPreviews = spreadPreviews;
        _annotation = annotation;
        _location = location;
        _pageNumber = pageNumber;
    }

    /**
     * Get the annotation
     *
     * @return annotation
     */
    public IAnnotation getAnnotation()
    {
        return _annotation;
    }

    /**
     * Get the path of the preview
     *
     * @return preview file path
     */
    public String getPreviewPath()
    {
        return _previewPath;
    }

    /**
     * Get the paths of the spread previews
     *
     * @return spread preview file paths
     */
    public List<String> getSpreadPreviewPath()
    {
        return _spreadPreviews;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override public int hashCode()
    {
        // Throws if the page number, preview path or annotation is null.
        return _pageNumber.hashCode() + _previewPath.hashCode() + _annotation.hashCode();
    }

    /**
     * Items are equal when they wrap equal annotations, and an item can also be equal to a bare
     * annotation, so equality is not symmetric.
     */
    @Override
    public boolean equals(Object o)
    {
        boolean res = super.equals(o);

        if(!res)
        {
            if(_annotation != null)
            {
                if(o instanceof AnnotationItem)
                {
                    res = _annotation.equals(((AnnotationItem) o)._annotation);
                }
                else if(o instanceof IAnnotation)
                {
                    res = _annotation.equals(o);
                }
            }
        }

        return res;
    }

    public String getPageNumber()
    {
        return _pageNumber;
    }

    public void setPageNumber(String pageNumber)
    {
        this._pageNumber = pageNumber;
    }

    public ReaderLocation getLocation()
    {
        return _location;
    }

    public void setLocation(ReaderLocation location)
    {
        this._location = location;
    }
}
