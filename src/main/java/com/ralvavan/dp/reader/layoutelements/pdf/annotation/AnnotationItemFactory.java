/*
 * Builds an AnnotationItem for an annotation whose location is a page position. The location is
 * mapped to an internal page position, which gives the section, the spread and the page within the
 * spread. The page is looked up from these, a preview path and the spread's preview list are
 * chosen, and a page caption is added. Null is returned when the location type is not handled or
 * the page is not found.
 */
package com.ralvavan.dp.reader.layoutelements.pdf.annotation;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.InternalPagePositionLocation;

import java.util.Arrays;

public class AnnotationItemFactory {

    /**
     * Creates an item for an annotation located on a page of the document.
     *
     * @param context
     * @param document
     * @param annotation Annotation
     * @return the item, or null if the annotation's page is not found
     */
    public static AnnotationItem create(final Context context, final AVEDocument document, final IAnnotation annotation)
    {
        // Only location types 0 and -1 are handled; any other type leaves the item null.
        AnnotationItem item = null;

        // Get page information from location
        if (annotation.getLocation().getLocationType() == 0
                || annotation.getLocation().getLocationType() == -1)
        {
            // The mapping is expected to give an InternalPagePositionLocation for these two types;
            // another result would fail the cast.
            InternalPagePositionLocation loc = (InternalPagePositionLocation) document.mapToInternalLocation(annotation.getLocation());

            Page page = document.getPage(context, loc.getNumSection(), loc.getNumSpread());

            if (page != null)
            {
                String pagePreview = page.getThumbnailFilePath();

                String[] spreadPreview = new String[0];

                if (pagePreview != null)
                {
                    // A thumbnail path may hold several paths split by ';', one for each page of
                    // the spread. With "p1.png;p2.png" and page 1 the preview is "p2.png".
                    // "p1.png;" splits to a single entry, so any page gets "p1.png". If the index
                    // is out of range and there are several entries, the whole string is kept.
                    spreadPreview = pagePreview.split(";");

                    if(!TextUtils.isEmpty(pagePreview) && pagePreview.contains(";"))
                    {
                        if (loc.getNumPage() < spreadPreview.length)
                        {
                            pagePreview = spreadPreview[loc.getNumPage()];
                        }
                        else if(spreadPreview.length == 1)
                        {
                            pagePreview = spreadPreview[0];
                        }
                    }
                }
                else
                {
                    // Without a thumbnail the preview path is split into the spread list, but the
                    // item keeps the whole unsplit string as its preview.
                    pagePreview = page.getPreviewFilePath();
                    if (pagePreview != null)
                    {
                        spreadPreview = pagePreview.split(";");
                    }
                }

                // A display caption is preferred; when it is empty, the page's index is shown
                // instead.
                String pageNumber = SpreadHelper.getPageCaptionForDisplay(page, loc.getNumPage());
                if(TextUtils.isEmpty(pageNumber))
                {
                    pageNumber = Integer.toString(SpreadHelper.getPageIndex(page, loc.getNumPage()));
                }

                // When both paths are null no list was split and the list stays empty.
                item = new AnnotationItem(pagePreview, pageNumber,
                        loc, Arrays.asList(spreadPreview), annotation);
            }
        }

        return item;
    }

}
