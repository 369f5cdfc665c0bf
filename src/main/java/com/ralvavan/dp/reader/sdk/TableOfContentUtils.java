/*
 * Turns the model's table-of-contents tree into the SDK's TableOfContentNextgen objects, recursing
 * through children. fromToc converts the root's children, not the root itself, and fromTocContents
 * filters each level, so entries without a location or title are left out together with their
 * whole subtrees.
 */
package com.ralvavan.dp.reader.sdk;

import android.text.TextUtils;

import com.ralvavan.dp.reader.model.TocContent;
import com.ralvavan.dp.reader.model.TocInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TableOfContentUtils {

    public static TableOfContentsServiceImpl.TableOfContentNextgen fromToc(TocInformation tocInformation) {
        TableOfContentsServiceImpl.TableOfContentNextgen tableOfContentNextgen = new TableOfContentsServiceImpl.TableOfContentNextgen();
        tableOfContentNextgen.setReaderId(tocInformation.getReaderId());
        // The root's getChildren() must be non-null here, since fromTocContents iterates it
        // without a check.
        tableOfContentNextgen.setTableOfContentNextgenItems(fromTocContents(tocInformation.getTocContent().getChildren()));

        return tableOfContentNextgen;
    }

    public static TableOfContentsServiceImpl.TableOfContentNextgenItem fromTocContent(TocContent tocContent) {
        TableOfContentsServiceImpl.TableOfContentNextgenItem tocNextgen = new TableOfContentsServiceImpl.TableOfContentNextgenItem();
        tocNextgen.setId(tocContent.getTocId());
        tocNextgen.setAuthor(tocContent.getAuthor());
        // The preview stays unset when the model has no path.
        if (tocContent.getPreview() != null) {
            tocNextgen.setPreview(new File(tocContent.getPreview()));
        }
        tocNextgen.setDefaultLocation(LocationUtils.fromReaderLocation(tocContent.getDefaultLocation()));
        tocNextgen.setLocations(LocationUtils.fromReaderLocations(tocContent.getLocations()));
        tocNextgen.setSubTitle(tocContent.getSubTitle());
        tocNextgen.setTitle(tocContent.getTitle());
        // Recursion stops at null or empty children; the list from getChildrenItems is filled in
        // place, so the item has to hand out a modifiable list.
        if (tocContent.getChildren() != null && !tocContent.getChildren().isEmpty()) {
            tocNextgen.getChildrenItems().addAll(fromTocContents(tocContent.getChildren()));
        }
        return tocNextgen;
    }

    public static List<TableOfContentsServiceImpl.TableOfContentNextgenItem> fromTocContents(List<TocContent> tocContents) {
        List<TableOfContentsServiceImpl.TableOfContentNextgenItem> result = new ArrayList<>();
        for (TocContent tocContent : tocContents) {
            // Filters on getLocation() while the item copies getDefaultLocation() and
            // getLocations(); an entry with a null location or a null or empty title is skipped,
            // so a titled entry with no location disappears along with its children.
            if (tocContent.getLocation() != null && !TextUtils.isEmpty(tocContent.getTitle())) {
                result.add(fromTocContent(tocContent));
            }
        }
        return result;
    }
}
