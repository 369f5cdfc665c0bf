/*
 * Builds a JSON string describing the reader's current page, for use as annotation metadata.
 */
package com.ralvavan.dp.reader.annotations;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnotationsUtils {

    public static String createMetadata(ReaderView readerView){

        JSONObject metaData = new JSONObject();

        try {
            Page parentPage = readerView.getCurrentLayoutContainer().getPageModel();
            // globalIndex is 1-based, so index 4 becomes 5. On a JSONException the stack trace is
            // printed and the fields already set are returned.
            metaData.put("globalIndex", SpreadHelper.getPageIndex(parentPage, readerView.getCurrentLayoutContainer().getCurrentPageIndexInSpread()) + 1);
            metaData.put("pageName",SpreadHelper.getPageCaptionForDisplay(parentPage, parentPage.getIndexInSpread()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return metaData.toString();
    }
}
