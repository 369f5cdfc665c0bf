/*
 * Builds the TaskInfo that drives a download notification for one kiosk issue: its icons and cover
 * image, its texts for the progressing, success, cancelled and failed states, and the intents
 * opened from the progressing and success states. A default icon bitmap is set first. The issue
 * cover is then fetched through the Fresco pipeline and replaces that icon when a final bitmap
 * arrives. The fetch is asynchronous, so the image can change after getTaskInfo has returned. Both
 * intents come from the two overridable getIntent methods and are then given the push extras.
 */
package com.ralvavan.afdptemplatemodule.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.splashscreen.ModuleSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.push.TaskInfoPushFactory;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.tasks.TaskInfo;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class TaskInfoFactory extends TaskInfoPushFactory {

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskInfo getTaskInfo(@NonNull IssueKiosk issueKiosk, @NonNull Context context) {

        final TaskInfo taskInfo = new TaskInfo();

        // Get notification icons
        final int iconResourceForProgressingAndSuccess = R.drawable.ic_notification;
        final int iconResourceForCancelAndException = R.drawable.ic_notification_small;

        // Get cover URL
        final int coverSize = Pixels.convertDipsToPixels(50);
        // The cover is requested as a 50dip square built from the issue's cover ids and version,
        // e.g. 100x100 pixels on a screen of density 2.
        final String coverUrl = CoverManager.getInstance(context).getUrlProvider()
                .setIds(issueKiosk.getCoverIdList())
                .setSize(new Point(coverSize, coverSize))
                .setVersion(issueKiosk.getVersion())
                .getImageURL();

        // Set default cover
        setDefaultBitmap(context, iconResourceForProgressingAndSuccess, taskInfo, iconResourceForCancelAndException);

        // Fetch cover
        final ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(coverUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();
        final ImagePipeline imagePipeline = Fresco.getImagePipeline();
        final DataSource<CloseableReference<CloseableImage>> dataSource =
                imagePipeline.fetchDecodedImage(imageRequest, this);

        // CallerThreadExecutor runs these callbacks on whichever thread delivers the result, not
        // necessarily the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber() {

            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap) {
                // Intermediate results, where the data source is not yet finished, and null
                // bitmaps fall back to the default icon rather than showing a partial cover.
                if (dataSource.isFinished() && bitmap != null) {
                    // The pipeline's bitmap is only valid during this callback and is released
                    // with the data source, so a copy is stored in the TaskInfo before closing.
                    Bitmap thumbCover = bitmap.copy(bitmap.getConfig(), false);
                    taskInfo.setImages(iconResourceForProgressingAndSuccess, thumbCover, null, iconResourceForCancelAndException);
                    dataSource.close();
                } else {
                    setDefaultBitmap(context, iconResourceForProgressingAndSuccess, taskInfo, iconResourceForCancelAndException);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // The failed source is closed to release its resources before the default icon is
                // restored.
                if (dataSource != null) {
                    dataSource.close();
                }

                setDefaultBitmap(context, iconResourceForProgressingAndSuccess, taskInfo, iconResourceForCancelAndException);
            }

        }, CallerThreadExecutor.getInstance());

        // Set intents
        Intent intent = getIntentProgressing(issueKiosk, context);
        // Both state intents get the same two extras: a push flag set to true and the issue id.
        intent.putExtra("PUSH_INTENT_KEY", true);
        intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issueKiosk.getId());
        taskInfo.setProgressing(context.getString(R.string.notif_persistent_title), issueKiosk.getName(), intent);

        intent = getIntentSuccess(issueKiosk, context);
        intent.putExtra("PUSH_INTENT_KEY", true);
        intent.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issueKiosk.getId());
        taskInfo.setSuccess(issueKiosk.getName(), context.getString(R.string.notif_success_txt), intent, null, issueKiosk.getName(), context.getString(R.string.app_name));

        // Cancel passes a null intent and exception takes none, so only progressing and success
        // carry the tagged intents.
        taskInfo.setCancel(issueKiosk.getName(), context.getString(R.string.notif_cancelled_txt), null);
        taskInfo.setException(issueKiosk.getName(), context.getString(R.string.notif_failed_txt));

        return taskInfo;
    }

    /**
     * Decodes the large notification icon resource into a bitmap and installs it with both icon
     * resources. It is used as the initial image and as the fallback for every non-final or failed
     * fetch.
     */
    private void setDefaultBitmap(@NonNull Context context, int iconResourceForProgressingAndSuccess, TaskInfo taskInfo, int iconResourceForCancelAndException) {
        Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), iconResourceForProgressingAndSuccess);
        taskInfo.setImages(iconResourceForProgressingAndSuccess, defaultIcon, null, iconResourceForCancelAndException);
    }

    /**
     * Scales a bitmap to 64dip wide, keeping its aspect ratio with integer math, e.g. a 200x300
     * bitmap at density 2 becomes 128 px wide and 300*128/200 = 192 px high. A null input returns
     * null.
     */
    private static Bitmap getThumbBitmap(@NonNull Context context, @Nullable Bitmap bitmap) {
        Bitmap result = null;

        if (bitmap != null) {
            int newWidth = Pixels.convertDipsToPixels(64);
            int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
            result = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        return result;
    }

    /**
     * Given an IssueKiosk item, return the Intent that as to be start upon click
     *  on the notification in success state.
     * @param issueKiosk the IssueKiosk item.
     * @param context the Context.
     *
     * @return an Intent.
     */
    public Intent getIntentSuccess(@NonNull IssueKiosk issueKiosk, @NonNull Context context) {
        // Returns an intent for the module splash screen with no issue data; getTaskInfo adds the
        // push extras afterwards.
        Intent intent = new Intent(context, ModuleSplashscreenActivity.class);
        return intent;
    }

    /**
     * Given an IssueKiosk item, return the Intent that as to be start upon click
     *  on the notification in progressing state.
     * @param issueKiosk the IssueKiosk item.
     * @param context the Context.
     *
     * @return an Intent.
     */
    public Intent getIntentProgressing(@NonNull IssueKiosk issueKiosk, @NonNull Context context) {
        // Same target as the success intent, so both states open the splash screen unless a
        // subclass overrides one of them.
        Intent intent = new Intent(context, ModuleSplashscreenActivity.class);
        return intent;
    }
}
