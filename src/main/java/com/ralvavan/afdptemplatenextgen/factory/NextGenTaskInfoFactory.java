/*
 * Builds the TaskInfo that describes the notifications shown while an issue is processed: an icon,
 * plus a title, text and tap intent for the progressing, success, cancelled and failed states. The
 * icon starts as a bundled drawable and is swapped for the issue's cover when Fresco delivers it.
 * That can happen after getTaskInfo has already returned the same TaskInfo object. Every state's
 * tap intent opens the splash screen, as built by the two intent getters at the end.
 */
package com.ralvavan.afdptemplatenextgen.factory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskSplashscreenActivity;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.util.factory.TaskInfoFactory;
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

public class NextGenTaskInfoFactory extends TaskInfoFactory
{
    @Override
    public TaskInfo getTaskInfo(@NonNull final IssueKiosk issue, @NonNull final Context context)
    {
        final TaskInfo taskInfo = new TaskInfo();

        // The cover is requested as a square, 50 dp converted to device pixels on each side.
        int pixels = Pixels.convertDipsToPixels(50);
        String coverUrl = CoverManager.getInstance(context)
                .getUrlProvider()
                .setIds(issue.getCoverIdList())
                .setSize(new Point(pixels, pixels))
                .setVersion(issue.getVersion())
                .getImageURL();

        // The default icon is set before the fetch starts. The TaskInfo therefore already holds a
        // usable image if the cover arrives late, never arrives, or fails.
        setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);

        // FULL_FETCH as the lowest permitted level lets the pipeline go to the network when the
        // cover is in neither the memory nor the disk cache. HIGH priority asks the pipeline to
        // schedule this request ahead of normal-priority ones.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(coverUrl))
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                .build();

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // This factory is passed as the caller-context object of the request.
        final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);

        // CallerThreadExecutor runs these callbacks on whatever thread delivers the result, with
        // no hop to the main thread.
        dataSource.subscribe(new BaseBitmapDataSubscriber()
        {
            @Override
            public void onNewResultImpl(@Nullable Bitmap bitmap)
            {
                // Only a finished result with a real bitmap replaces the icon. An intermediate or
                // null result puts the default icon back.
                if (dataSource.isFinished() && bitmap != null)
                {
                    // The pipeline's bitmap belongs to its closeable reference and is released
                    // after this callback, so a copy is kept. The false flag makes the copy
                    // immutable.
                    Bitmap icon = bitmap.copy(bitmap.getConfig(), false);
                    taskInfo.setImages(R.drawable.ic_notification, icon, null, R.drawable.ic_notification_small);
                    // Closing the finished data source releases the pipeline's reference to the
                    // decoded image.
                    dataSource.close();
                }
                else
                {
                    setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource)
            {
                // The failure path closes the source when one is given, then falls back to the
                // default icon.
                if (dataSource != null)
                {
                    dataSource.close();
                }
                setDefaultBitmap(context, R.drawable.ic_notification, taskInfo, R.drawable.ic_notification_small);
            }
        }, CallerThreadExecutor.getInstance());

        // The progressing and success intents get the same pair of extras, a true push flag and
        // the issue id. A tap from any state therefore arrives with the same data.
        final Intent intentProgressing = getIntentProgressing(issue, context);
        intentProgressing.putExtra("PUSH_INTENT_KEY", true);
        intentProgressing.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        final String titleForTask = context.getString(R.string.notif_persistent_title);
        final String txtForTask = issue.getName();
        taskInfo.setProgressing(titleForTask, txtForTask, intentProgressing);

        final Intent intentCompleted = getIntentSuccess(issue, context);
        intentCompleted.putExtra("PUSH_INTENT_KEY", true);
        intentCompleted.putExtra("PUSH_INTENT_ISSUE_ID_KEY", issue.getId());
        final String titleForSuccess = issue.getName();
        final String txtForSuccess = context.getString(R.string.notif_success_txt);
        final String stackedText = issue.getName();
        final String stackedSummary = context.getString(R.string.afsmt_app_name);
        // Success also carries the issue name and the app name for the stacked form of the
        // notification.
        taskInfo.setSuccess(titleForSuccess, txtForSuccess, intentCompleted, null, stackedText, stackedSummary);

        final String titleForCancel = issue.getName();
        final String txtForCancel = context.getString(R.string.notif_cancelled_txt);
        // Cancel and failure reuse the success intent, so every finished state taps through to the
        // same splash screen with the same extras.
        taskInfo.setCancel(titleForCancel, txtForCancel, intentCompleted);

        final String titleForException = issue.getName();
        final String txtForException = context.getString(R.string.notif_failed_txt);
        taskInfo.setException(titleForException, txtForException, intentCompleted);

        return taskInfo;
    }

    /**
     * Decodes the drawable on every call. It supplies the initial icon and the fallback in both
     * callbacks.
     */
    private void setDefaultBitmap(@NonNull Context context, int defaultImageId, TaskInfo taskInfo, int smallIconId)
    {
        Bitmap defaultIconBitmap = BitmapFactory.decodeResource(context.getResources(), defaultImageId);
        taskInfo.setImages(defaultImageId, defaultIconBitmap, null, smallIconId);
    }

    @Override
    public Intent getIntentSuccess(@NonNull IssueKiosk issue, @NonNull Context context)
    {
        // Both intent getters return a plain splash-screen intent; getTaskInfo adds the extras
        // afterwards.
        final Intent intentProgressing = new Intent(context,
                NextGenKioskSplashscreenActivity.class);
        return intentProgressing;
    }

    @Override
    public Intent getIntentProgressing(@NonNull IssueKiosk issue, @NonNull Context context)
    {
        final Intent intentCompleted = new Intent(context,
                NextGenKioskSplashscreenActivity.class);
        return intentCompleted;
    }
}
