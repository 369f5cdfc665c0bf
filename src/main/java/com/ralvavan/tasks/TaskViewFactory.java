/*
 * Abstract factory whose implementations create an ITaskStatus for a context and task.
 */
package com.ralvavan.tasks;

import android.content.Context;

public abstract class TaskViewFactory {
    public abstract ITaskStatus create(Context context, Task<?,?,?> task);
}
