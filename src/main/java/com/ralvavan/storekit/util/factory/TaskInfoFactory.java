/*
 * Fills a TaskInfo that describes the notifications for an issue's background task: progress,
 * success, cancel and failure, using the app's notification icons, its primary colour and the
 * issue name. Subclasses supply only the two tap Intents through getIntentProgressing and
 * getIntentSuccess, and each non-null one is tagged with push extras carrying the issue id. The
 * success Intent is reused for the cancel and failure notifications.
 */
package com.ralvavan.storekit.util.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.TaskInfo;

/**
 * Implementation of TaskInfoPushFactory for StoreKit
 */
public abstract class TaskInfoFactory extends TaskInfoPushFactory {

    @Override
    public TaskInfo getTaskInfo(@NonNull IssueKiosk issue, @NonNull Context context) {

        TaskInfo taskInfo = new TaskInfo();

        // Resource ids for the large and small notification icons passed to setImages.
        int iconId = R.drawable.ic_notification;
        int smallIconId = R.drawable.ic_notification_small;

        //set color for icons
        int color = ContextCompat.getColor(context, R.color.app_solid_primary_color);
        // The colour is resolved from resources through ContextCompat, so the theme's primary
        // colour tints the notification.
        taskInfo.setColor(color);


        CoverManager.getInstance(context).getUrlProvider()
                .setIds(issue.getCoverIdList())
                .setSize(new Point(512, 512))
                .getImageURL();
        Bitmap bigIcon = null;
        taskInfo.setImages(iconId, bigIcon, null, smallIconId);


        // define intent for progressing notification
        Intent intentProgressing = getIntentProgressing(issue, context);
        // A subclass may return null, in which case no extras are added and null is passed on.
        if (intentProgressing != null) {
            intentProgressing.putExtra("PUSH_INTENT_KEY", true);
            intentProgressing.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }
        // The progress notification shows a fixed localized title with the issue name as its text.
        final String titleForTask = context.getString(R.string.notif_persistent_title);
        final String txtForTask = issue.getName();

        taskInfo.setProgressing(titleForTask, txtForTask, intentProgressing);


        // define intent for success notification
        Intent intentCompleted = getIntentSuccess(issue, context);
        if (intentCompleted != null) {
            intentCompleted.putExtra("PUSH_INTENT_KEY", true);
            intentCompleted.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        }
        final String titleForSuccess = issue.getName();
        // The stacked text repeats the issue name and the summary uses the app name string.
        final String txtForSuccess = context.getString(R.string.notif_success_txt), stackedText = issue.getName();
        final String stackedSummary = context.getString(R.string.afsmt_app_name);
        taskInfo.setSuccess(titleForSuccess, txtForSuccess, intentCompleted, null, stackedText, stackedSummary);


        final String titleForCancel = issue.getName();
        final String txtForCancel = context.getString(R.string.notif_cancelled_txt);
        //set cancel
        taskInfo.setCancel(titleForCancel, txtForCancel, intentCompleted);

        final String titleForException = issue.getName();
        final String txtForException = context.getString(R.string.notif_failed_txt);
        //set exception
        taskInfo.setException(titleForException, txtForException, intentCompleted);

        return taskInfo;
    }

    /**
     * Scales a bitmap to 64dp wide while keeping its aspect ratio; for example, if 64dp is 128
     * pixels, a 200×300 bitmap becomes 128×192, since 300*128/200 = 192 with integer truncation.
     * Null input returns null.
     */
    private static Bitmap getThumbBitmap(@NonNull Context c, final @Nullable Bitmap bitmap) {

        Bitmap displayBitmap = null;
        if (bitmap == null) {
            return displayBitmap;
        }

        final int wantedWidth = Pixels.convertDipsToPixels(64);
        final int wantedHeight = bitmap.getHeight() * wantedWidth / bitmap.getWidth();

        displayBitmap = Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);

        return displayBitmap;
    }

    /**
     * Subclasses decide which screen each notification opens; null is allowed and leaves that
     * notification without push extras.
     */
    public abstract Intent getIntentProgressing(@NonNull IssueKiosk issue, @NonNull Context context);
    public abstract Intent getIntentSuccess(@NonNull IssueKiosk issue, @NonNull Context context);
}
