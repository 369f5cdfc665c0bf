/*
 * Lets the base clipping tool save the bitmap first. For the save-to-file action only, the clip is
 * then also recorded in the clipping browser's store, with the title, issue, article, page and
 * spread position taken from the reader. The activity then finishes.
 */
package com.ralvavan.afdptemplatemodule.clipping;

import android.graphics.Bitmap;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingBrowserController;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;

import java.io.File;

public class KioskClippingActivity extends ClippingToolActivity {
    @Override
    protected File saveBitmap(File defaultFilePath, Bitmap fullScreenBitmap, ClippingMenuBarLayout.DefaultButtonType serviceType) {
        File file = super.saveBitmap(defaultFilePath, fullScreenBitmap, serviceType);

        ClippingBrowserController controler = ClippingBrowserController.getControlerFormPath(this, getOutputClippingMediaDirectory(this).getAbsolutePath());

        if (serviceType == ClippingMenuBarLayout.DefaultButtonType.TYPE_SAVE_FILE) {
            // The issue id is converted from the reader document's id by
            // IssueKioskUtils.getIssueIdFromZaveId.
            controler.createClip(defaultFilePath, fullScreenBitmap, _target.getAveDocument().getTitleId(), IssueKioskUtils.getIssueIdFromZaveId(_target.getAveDocument().getIssueId()),
                    _target.getCurrentArticleIndex(), _target.getCurrentPageIndex(),  _target.getCurrentLayoutContainer().getCurrentPageIndexInSpread());
        }

        // The activity finishes after every save, whatever the service type, and returns the base
        // class's file unchanged.
        finish();
        return file;
    }
}
