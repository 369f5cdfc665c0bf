package com.ralvavan.tasks;

/**
 * Receives the outcome of a task, and error details when it fails.
 */
public interface ITaskStatus 
{
	
	/**
	 * Tells if everything worked fine.
	 * @param status
	 */
	public void setStatus(ITaskView.TaskStatus status);

	/**
	 * When status = FAILED, gives details about errors 
	 * @param message
	 */
	public void setErrorMessage(String message);

}
