package com.ralvavan.tasks;

/**
 * Plain progress holder with a status message, extra text and a numeric progress.
 */
public class SimpleProgress 
{

	protected String _message;
	protected String _progressText;
	protected Integer _progress;
	/**
	 * The constructor never sets this, so it stays null unless a subclass assigns it.
	 */
	protected Integer _incrementProgress;

	/**
	 * Get the message that can be displayed in the progress dialog for example.
	 * 
	 * @return the message
	 */
	public String getStatusMessage()
	{
		return _message;
	}

	/**
	 * Yet another message that can be displayed as you want.
	 * 
	 * @return some additional text for display.
	 */
	public String getProgressText()
	{
		return _progressText;
	}

	/**
	 * A number to define a progress. Can be used with some
	 * progress bar of a progress dialog.
	 * @return the progress of the task
	 */
	public Integer getProgress()
	{
		return _progress;
	}


	/**
	 * @return the increment progress
	 */
	public Integer getIncrementProgress()
	{
		return _incrementProgress;
	}

	/**
	 * Progress may be null. Callers must check before unboxing the Integer.
	 */
	public SimpleProgress(String message, String progressText, Integer progress)
	{
		this._message = message;
		this._progressText = progressText;
		this._progress = progress;
	}

 
}
