package com.ralvavan.utils.os;

/**
 * Implement this class rather than Task<br/>
 * This task will call the doInBackground when executeOnExecutorWait is call<br/>
 * Call every Task who needs synchronisation<br/>
 * and if you don't want to use synchronized keyword or lock mechanism
 * 
 * 
 */
public abstract class TaskWait<T, R> extends Task<T, R>
{
	private R _result;

	public TaskWait(T data)
	{
		super(data);
	}

	@Override
	public void postExecute(R result)
	{
		
	}

	/**
	 * This overrides Task.run, so the status never changes and neither postExecute nor onCancelled
	 * is called.
	 */
	@Override
	public void run()
	{
		try
		{
			if (!isCancelled())
				_result = doInBackground();
		}
		finally
		{
			synchronized (this)
			{
				notify();
			}
		}
	}

	public R executeOnExecutorWait(IExecutor executor)
	{
		synchronized (this)
		{
			try
			{
				executeOnExecutor(executor);
				// The lock is held from before posting, so the notify in run() cannot fire before
				// this wait() starts. The wait is not checked for spurious wakeups.
				wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// Returns null if the task was cancelled or the wait was interrupted.
		return _result;
	}
}
