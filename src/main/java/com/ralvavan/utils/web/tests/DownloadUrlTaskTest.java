/*
 * Instrumentation tests that run a DownloadUrlTask against a remote file and save it into the app
 * cache directory. Flags set by its listeners show whether a full download reports progress and
 * completion and writes the file, and whether cancelling mid-download fires the cancel listener.
 * setUp builds a fresh task and fresh listeners before each test.
 */
package com.ralvavan.utils.web.tests;

import android.test.InstrumentationTestCase;
import android.util.Log;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.web.DownloadUrlTask;

import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicBoolean;

import junit.framework.Assert;

public class DownloadUrlTaskTest extends InstrumentationTestCase
{
	private final String URL = "http://data.factory.example/httpapi/file/907a1eb0d5fa6f4f39c91eb56a082a70/complete.zave";
	
	/**
	 * Atomic flags keep writes made in listener callbacks visible to the test thread that reads
	 * them, even if the callbacks run on another thread.
	 */
	private AtomicBoolean _cancelListenerCalled;
	private AtomicBoolean _completeListenerCalled;
	private AtomicBoolean _progressListenerCalled;
	private File _destFile;
	private String _destPath;
	private DownloadUrlTask _task;
	private GenericEvent<String> _completeListener;
	private SimpleEvent _cancelListener;
	private GenericEvent<SimpleProgress> _progressListener;
	private GenericEvent<Exception> _exceptionListener;
	
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
		
		_destPath = getInstrumentation().getContext().getCacheDir().toString() + File.separator + "toto.zave";
		
		_destFile = new File(_destPath);
		// Removing a leftover file from an earlier run means the existence check in testDownload
		// passes only if this run wrote it.
		if (_destFile.exists())
			_destFile.delete();

		_completeListenerCalled = new AtomicBoolean(false);
		_progressListenerCalled = new AtomicBoolean(false);
		_cancelListenerCalled = new AtomicBoolean(false);
		
		_task = new DownloadUrlTask(getInstrumentation().getContext(), URL, _destPath);
		// Listeners are registered weakly, so the anonymous instances are held in fields to stay
		// reachable for the test's duration, as the flags they set are checked
		// afterwards.
		_completeListener = new GenericEvent<String>()
		{
			@Override
			public void performed(Object sender, EventArgs<String> args)
			{
				Log.e("Test", "Complete");
				_completeListenerCalled.set(true);
			}
		};
		_task.addWeakCompleteListener(_completeListener);
		
		_cancelListener = new SimpleEvent()
		{
			@Override
			public void performed(Object sender)
			{
				Log.e("Test", "Canceled");
				_cancelListenerCalled.set(true);
			}
		};
		_task.addWeakCancelListener(_cancelListener);
		
		_progressListener = new GenericEvent<SimpleProgress>()
		{
			@Override
			public void performed(Object sender, EventArgs<SimpleProgress> args)
			{
				Log.e("Test", "Progress: " + args.getValue1().getProgress());
				_progressListenerCalled.set(true);
			}
		};
		_task.addWeakProgressListener(_progressListener);
		
		_exceptionListener = new GenericEvent<Exception>()
		{
			@Override
			public void performed(Object sender, EventArgs<Exception> args)
			{
				args.getValue1().printStackTrace();
				Assert.assertTrue(false);		
			}
		};
		_task.addWeakExceptionListener(_exceptionListener);
	}

	public void testDownload() throws Exception
	{
		_task.execute();
		// get() waits for the task to finish, so the flags are read only after the download ends;
		// the 500 ms sleep leaves time for callbacks delivered after that.
		_task.get();
		Thread.sleep(500);
		
		assertTrue(_progressListenerCalled.get());
		assertTrue(_completeListenerCalled.get());
		assertTrue(_destFile.exists()); 
	}
	
	public void testCancelDownload() throws Exception
	{
		_task.execute();
		// Five seconds lets the download start before cancel(true), which may interrupt the
		// running work.
		Thread.sleep(5000);
		_task.cancel(true);
		try
		{
			// After cancel, get() throws CancellationException, which is the expected outcome and
			// is swallowed here.
			_task.get();
		}
		catch (CancellationException e)
		{
			// Ca Marche
		}
		
		Thread.sleep(500);
		assertTrue(_cancelListenerCalled.get());
	}
	
}
