/*
 * Handles the reader's share action by converting the open document's issue id into a kiosk issue
 * id and passing it with the reader's context to the store kit share helper.
 */
package com.ralvavan.afdptemplatemodule.utils.share;

import android.content.Context;

import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.engine.ReaderViewAbs;
import com.ralvavan.dp.reader.engine.share.ReaderShareListener;
import com.ralvavan.storekit.util.StoreKitViewUtil;

public class ModuleReaderShareImpl implements ReaderShareListener {

    public ModuleReaderShareImpl(Context template) {

    }

    @Override
    public void onShareDocumentState(ReaderViewAbs readerViewAbs) {
        StoreKitViewUtil.shareIssueType(readerViewAbs.getContext(), IssueKioskUtils.getIssueIdFromZaveId(readerViewAbs.getAveDocument().getIssueId()));
    }

}
