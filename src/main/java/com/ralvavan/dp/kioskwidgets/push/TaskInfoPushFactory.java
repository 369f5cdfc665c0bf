package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.tasks.TaskInfo;

/**
 * Factory for the TaskInfo used when downloading an issue from a push.
 *
 */
public abstract class TaskInfoPushFactory {

    /**
     * Returns the TaskInfo to use for the download of the given issue.
     */
    public abstract TaskInfo getTaskInfo(@NonNull IssueKiosk issue, Context context);

}
