/*
 * A view for the task manager that receives per-task progress with position and totals and error
 * messages, and exposes an id and a Notification.
 */
package com.ralvavan.tasks;

import android.app.Notification;

import com.ralvavan.mvc.IView;

public interface ITasksManagerView extends IView 
{

	public void setProgress(Task<?, ?, ?> progressInfo, int idTask, int nbTasks, int position, GlobalProgress globalProgress);

	public void setErrorMessage(String message);

	public int getId();

	public Notification getNotification();

}
