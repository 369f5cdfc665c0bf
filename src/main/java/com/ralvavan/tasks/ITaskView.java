/*
 * A view for one task. It receives the task's id, its own typed progress, the overall
 * GlobalProgress and a cancel listener, plus status and error from ITaskStatus.
 */
package com.ralvavan.tasks;

import com.ralvavan.events.SimpleEvent;
import com.ralvavan.mvc.IView;

public interface ITaskView<Progress> extends IView, ITaskStatus 
{
	public enum TaskStatus
	{
		PENDING,
		RUNNING,
		COMPLETED,
		ALLCOMPLETED,
		CANCELLED,
		FAILED
	}

	public void setTaskId(Long idTask);

	public void setProgress(Progress progress);

    public void setProgress(GlobalProgress progress);

	public void setCancelListener(SimpleEvent cancelListener);

}
