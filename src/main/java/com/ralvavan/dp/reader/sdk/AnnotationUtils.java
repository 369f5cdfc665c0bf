/*
 * Builds SDK annotation wrappers from legacy annotations outside the service, and turns SDK
 * annotation type constants into short English labels. fromReaderAnnotation gets its thumbnail
 * through the document service that the context creates or caches. It uses the active document's
 * thumbnail for the converted location and leaves the thumbnail null when there is no service or
 * active document.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.io.File;

public class AnnotationUtils
{
    public static AnnotationService.Annotation fromReaderAnnotation(AVEReaderContext ctx, IAnnotation annot) 
    {
        Location loc = LocationUtils.fromReaderLocation(annot.getLocation());
        // getReaderService creates and caches the document service on first use. It throws
        // IllegalStateException when ctx is not a ReaderActivity.
        DocumentService doc = (DocumentService)ctx.getReaderService(AVEReaderContext.SERVICE_DOCUMENT);
        File thumb = null;
        if (doc != null && doc.getActiveDocument() != null)
        {
            thumb = doc.getActiveDocument().getThumbnail(loc);
        }
        return new AnnotationServiceImpl.AnnotationImpl(annot, loc, thumb);
    }

    /**
     * Labels differ from the constant names in some cases: TYPE_HIGHLIGHT gives "Highlights" and
     * TYPE_CROSS_OUT gives "Cross". TYPE_NONE and any unlisted value give "Unknown".
     */
    public static String getStringFromSDKAnnotationType(final int annotType) 
    {
        String label;
        switch (annotType) 
        {
            case AnnotationService.Annotation.TYPE_HIGHLIGHT:
                label = "Highlights";
                break;
            case AnnotationService.Annotation.TYPE_UNDERLINE:
                label = "Underline";
                break;
            case AnnotationService.Annotation.TYPE_CROSS_OUT:
                label = "Cross";
                break;
            case AnnotationService.Annotation.TYPE_BOOKMARK:
                label = "Bookmark";
                break;
            case AnnotationService.Annotation.TYPE_NOTE:
                label = "Note";
                break;
            case AnnotationService.Annotation.TYPE_RECT:
                label = "Rect";
                break;
            default:
                label = "Unknown";
        }
        return label;
    }
}
