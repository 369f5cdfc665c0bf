package com.ralvavan.dp.reader.services.search.listeners;

import android.os.ResultReceiver;

/**
 * Implemented by whoever drives an indexation task, which uses it to report results and to check
 * whether it should stop.
 */
public interface PriorityListener
{
	public ResultReceiver getResultReceiver();
	/**
	 * Notify whether or not the task will be stopped
	 * 
	 * @return <code>true</code> if the task must be stopped, <code>false</code> otherwise
	 */
	public boolean stopIndexation();
}
