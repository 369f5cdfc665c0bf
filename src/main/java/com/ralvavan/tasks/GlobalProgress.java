/*
 * Tracks combined progress as a double capped at size(). size() is the max set through setSize, or
 * the total task count while that max is 0. For example, with size 5, adding 2.5 to a progress of
 * 4 stops at 5.
 */
package com.ralvavan.tasks;

public class GlobalProgress
{
	Object _taskProgress;
	double _progress = 0;
	int _max = 0;

	int _nbTotalTasks = 0;
	int _nbFinishedTasks = 0;

	public int size()
	{
		return (_max == 0) ? _nbTotalTasks : _max;
	}

	public void setSize(int size)
	{
		_max = size;
	}

	public void setGlobalProgress(int progress)
	{
		int max = size();
		if (progress < max)
			_progress = progress;
		else
			_progress = max;
	}

	public void addGlobalProgress(double percent)
	{
		int max = size();
		if (_progress + percent < max)
		{
			_progress += percent;
		}
		else
		{
			_progress = max;
		}
	}

	public double getGlobalProgress()
	{
		return _progress;
	}

	public Object getProgress()
	{
		return _taskProgress;
	}
}
