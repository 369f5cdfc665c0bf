/*
 * Runs queued zip extractions in the background. The extras of each start intent are queued in
 * _toRun, and a single UnzipPool worker thread takes them in order and calls unzip. The worker
 * reports start, throttled progress, end or cancellation to statically registered UnzipListener
 * objects. The monitor of _toRun guards the queue and the worker handoff, and the class lock
 * guards the listener list, which is copied before every callback loop. The static cancelled flag
 * stops the worker between entries and between archives.
 */
package com.ralvavan.zip;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.framework.utils.io.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class UnzipService extends Service
{

	/**
	 * Lets the queued bundle carry its start id, so the worker can pass that id to stopSelfResult
	 * when the archive is done.
	 */
	private static final String EXTRA_SERVICE_START_ID = "startID";
	public static final String EXTRA_TO_UNZIP_FILE_PATH = "toUnzipPath";
	public static final String EXTRA_TARGET_PATH = "targetPath";
	/**
	 * Sent as the error argument of listener callbacks; ERROR_MSG_CANCELLED and
	 * ERROR_MSG_ZIP_ERROR are also unzip return values, and the worker compares against them.
	 */
	public static final String ERROR_MSG_IO_ERROR = "I/O Error.";
	public static final String ERROR_MSG_FILE_NOT_FOUND = "File Not Found Error.";
	public static final String ERROR_MSG_NO_SPACE_LEFT = "Not enough space on device.";
	public static final String ERROR_MSG_CANCELLED = "CANCELLED";
	public static final String ERROR_MSG_ZIP_ERROR = "Close Stream Error.";
	private UnzipPool _myPool;
	private ArrayList<Bundle> _toRun;
	/**
	 * Entry count of the current archive and the progress denominator; zeroed on cancel.
	 */
	private int _nOfFileToExtract = 0;
	/**
	 * Static, so cancel() needs no instance. It is cleared only in onCreate, so requests queued
	 * after a cancel are reported as cancelled instead of run.
	 */
	private static boolean cancelled = false;
	private static boolean isRunning = false;
	public static interface UnzipListener
	{
		void onExtractionStart(String zipPath, int nOfFile);
		void onExtractionStartPrepare(String zipPath);
		void onExtractionEnd(String zipPath, String targetPath);
		void onExtractionProgress(String zipPath, int extractedFile, int nOfFile);
		void onExtractionCancelled(String zipPath, String cancelledRelatedTargetPath);
	}

	private static UnzipService _instance;
	private static boolean DEBUG = true;

	private final IBinder binder = new UnzipServiceBinder();

	public static UnzipService getInstance() {
		return _instance;
	}

	@Override
	public void onCreate()
	{
		_toRun = new ArrayList<Bundle>();
		_myPool = new UnzipPool();
		_myPool.setPriority(4);
		cancelled = false;
		_instance = this;
		if (DEBUG) Log.i("UnzipService", " service created");
	}

	public static void cancel()
	{
		cancelled = true;
	}

	@Override
	public void onDestroy()
	{
		synchronized (UnzipService.class)
		{
			_listeners.clear();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		isRunning = true;
		String zipPath = null;
		if (intent != null &&  intent.getExtras() != null) {
			zipPath = intent.getExtras().getString(EXTRA_TO_UNZIP_FILE_PATH);
		}
		
		if (zipPath != null) {
			// The id is added before getExtras is read, so the queued bundle carries it; a null
			// intent from a sticky restart queues nothing.
			intent.putExtra(EXTRA_SERVICE_START_ID, startId);
			synchronized (_toRun)
			{
				_toRun.add(intent.getExtras());
				// A Thread can be started only once, so a new worker is created once the previous
				// one has finished.
				if (_myPool == null || _myPool.getState() == Thread.State.TERMINATED)
				{
					_myPool = new UnzipPool();
					_myPool.setPriority(4);
				}
				// In any other state a worker is still looping and will take the new bundle,
				// because it checks for emptiness under this same lock.
				if (_myPool.getState() == Thread.State.NEW)
				{
					if (DEBUG) Log.i("UnzipService", " service stating new Thread");
					_myPool.start();
				}
			}
		}
		return START_STICKY;
	}

	private class UnzipPool extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			while (true)
			{
				Bundle toUnzip;
				synchronized (_toRun)
				{
					if (cancelled || _toRun.isEmpty())
					{
						// Nulling _myPool under the lock lets onStartCommand replace a worker that
						// has already decided to exit.
						if (_myPool == this)
						{
							_myPool = null;
						}
						break;
					}
					// The bundle is taken under the lock but extracted outside it, so requests can
					// still be queued during a long extraction.
					toUnzip = _toRun.remove(0);
				}
				String zipPath = toUnzip.getString(EXTRA_TO_UNZIP_FILE_PATH);
				String target = toUnzip.getString(EXTRA_TARGET_PATH);
				// Index 0 holds the error message (null on success) and index 1 the output path,
				// which is the requested target or the folder returned by unzip.
				String[] result = new String[2];
				if (target != null)
				{
					result[1] = target;
				}
				try
				{
					String resultString = unzip(zipPath, target, false);
					if (resultString.contentEquals(ERROR_MSG_CANCELLED) || resultString.contentEquals(ERROR_MSG_ZIP_ERROR))
					{
						result[0] = resultString;
					}
					else
					{
						result[1] = resultString;
					}
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
					result[0] = ERROR_MSG_FILE_NOT_FOUND;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					// A full disk is recognised only by that text in the exception's string form.
					if (e.toString().toLowerCase().contains("no space left on device"))
					{
						result[0] = ERROR_MSG_NO_SPACE_LEFT;
					}
					else
					{
						result[0] = ERROR_MSG_IO_ERROR;
					}
				}

				// cancelled is read again after unzip, so a cancel that arrives during the last
				// entry still reports this archive as cancelled.
				if (cancelled)
				{
					result[0] = ERROR_MSG_CANCELLED;
					for (UnzipListener listener : listenersSnapshot())
					{
						listener.onExtractionCancelled(zipPath, result[0]);
					}
				}
				else
				{
					for (UnzipListener listener : listenersSnapshot())
					{
						// On success the error argument is null, and the first argument is the
						// output folder, not the zip path.
						listener.onExtractionEnd(result[1], result[0]);
					}
				}
				// Returns true only when this was the latest start id. Listeners are then dropped,
				// isRunning turns false, and the loop goes back to check the queue.
				if (stopSelfResult(toUnzip.getInt(EXTRA_SERVICE_START_ID)))
				{
					synchronized (UnzipService.class)
					{
						_listeners.clear();
					}
					isRunning = false;
					_instance = null;
					if (DEBUG) Log.i("UnzipService", " service STOP");
					continue;
				}
				// Reset so that the next archive's first nonzero progress passes the throttle.
				lastPercent = -1;
				if (DEBUG) Log.i("UnzipService", " service task done, " + _toRun.size() + " left.");
			}
			// On cancel, the requests still queued are drained under the lock, each is reported as
			// cancelled outside it, and then the service stops.
			ArrayList<Bundle> left = new ArrayList<Bundle>();
			synchronized (_toRun)
			{
				if (cancelled)
				{
					left.addAll(_toRun);
					_toRun.clear();
				}
			}
			if (!left.isEmpty()) {
				for(Bundle b : left) {
					if (DEBUG) Log.i("UnzipService", " service task cancelled.");
					for (UnzipListener listener : listenersSnapshot())
					{
						listener.onExtractionCancelled(b.getString(EXTRA_TO_UNZIP_FILE_PATH), ERROR_MSG_CANCELLED);
					}
				}
				stopSelf();
				if (DEBUG) Log.i("UnzipService", " service CANCELLED => STOP");
			}
		}
	};

	float lastPercent = -1;

	/**
	 * partValue 0 sends onExtractionStart with the entry total. Later values are sent only when
	 * the done fraction rises more than 0.05 above the last one sent. Example with 100 entries: 1
	 * is sent because lastPercent was -1, and it stores 0.01; 2 to 6 are dropped; 7 is sent.
	 */
	protected void onProgressUpdate(int partValue, String zipPath)
	{
		if (DEBUG) Log.i("UnzipService", " progress : " + partValue);
		if (!_listeners.isEmpty())
		{
			if (partValue == 0)
			{
				for (UnzipListener listener : listenersSnapshot())
				{
					listener.onExtractionStart(zipPath, _nOfFileToExtract);
				}
			}
			else if (lastPercent <= 0 || (1f * partValue / _nOfFileToExtract) > lastPercent + 0.05) // at least 5% evolution
			{
				for (UnzipListener listener : listenersSnapshot())
				{
					listener.onExtractionProgress(zipPath, partValue, _nOfFileToExtract);
				}
				lastPercent = (1f * partValue / _nOfFileToExtract);
			}
		}
	}

	protected void onCancelled(String[] result)
	{
		for (UnzipListener listener : listenersSnapshot())
		{
			listener.onExtractionCancelled(result[1], result[0]);
		}
	}

	/**
	 * Create a directory identical to the zip content (with all needed subfolder) and extract the zip content in it.
	 * 
	 * @param zipPath
	 *        - path to the zipFile
	 * @param targetPath
	 *        - extract content to that folder; if null, the zip path without its extension is used
	 * @param deleteZip
	 *        - if true the zip file is deleted once the extraction is complete
	 * @return the extraction folder, ERROR_MSG_CANCELLED or ERROR_MSG_ZIP_ERROR
	 * @throws IOException
	 * @throws FileNotFoundException
	 */

	public String unzip(String zipPath, String targetPath, boolean deleteZip) throws FileNotFoundException, IOException
	{
		_nOfFileToExtract = 0;

		// A first pass through ZipFile gives the entry total; the data is then streamed
		// separately.
		ZipFile zipFile = new ZipFile(zipPath);
		_nOfFileToExtract = zipFile.size();
		zipFile.close();

		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));

		String newPath = targetPath;
		if (newPath == null)
		{
			// "/sd/a.zip" becomes "/sd/a", and a path with no dot gets "_extr" appended.
			if (zipPath.lastIndexOf(".") != -1)
			{
				newPath = zipPath.substring(0, zipPath.lastIndexOf("."));
			}
			else
			{
				newPath = zipPath + "_extr";
			}
		}
		String result = newPath;
		File newDir = new File(newPath);
		boolean createdDir = false;
		ArrayList<File> createdFiles = new ArrayList<File>();
		if (!newDir.exists())
		{
			// mkdir makes only the last level. createdDir records whether this call made it, and
			// that choice drives the cancel cleanup.
			createdDir = newDir.mkdir();
		}

		// The .nomedia marker keeps Android's media scanner out of the folder; a failure to create
		// it is only logged.
		File file = new File(newDir.getAbsolutePath(), ".nomedia");

		try
		{
			file.createNewFile();
		}
		catch (IOException e)
		{
			Log.w("UnzipActivity", "Failed creating .nomedia file");
		}
		ZipEntry ze;
		int count, currentFileIndex = 0;
		// The trailing separator makes the prefix check reject a sibling such as "/sd/a2" when the
		// target is "/sd/a".
		String canonicalDir = newDir.getCanonicalPath() + File.separator;

		onProgressUpdate(currentFileIndex, zipPath);
		// Cancel is checked only between entries, so the entry being written always finishes
		// first.
		while (!cancelled && (ze = zis.getNextEntry()) != null)
		{
			File newFile = new File(newDir.getAbsolutePath(), ze.getName());
			// entries resolving outside the target directory are skipped
			if (newFile.getCanonicalPath().startsWith(canonicalDir))
			{
				newFile.getParentFile().mkdirs();
				if (ze.isDirectory())
				{
					newFile.mkdirs();
				}
				else if (ze.getSize() != 0L)
				{
					// Size-0 entries are skipped, but an unknown size (-1) is extracted. A file
					// that already exists makes createNewFile false, so it is neither overwritten
					// nor tracked for cancel cleanup.
					if (newFile.createNewFile())
					{
						createdFiles.add(newFile);
						FileOutputStream fos = new FileOutputStream(newFile, true);
						byte data[] = new byte[16384];
						BufferedOutputStream bufferOut = new BufferedOutputStream(fos, data.length);
						while ((count = zis.read(data, 0, data.length)) != -1)
						{
							bufferOut.write(data, 0, count);
						}
						bufferOut.flush();
						bufferOut.close();
					}
				}
			}
			// Skipped entries still advance the progress count.
			onProgressUpdate(currentFileIndex, zipPath);
			currentFileIndex++;
		}
		try
		{
			zis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A close failure returns before the cancel cleanup and before the zip is deleted.
			return ERROR_MSG_ZIP_ERROR;
		}
		if (cancelled)
		{
			_nOfFileToExtract = 0;
			if (DEBUG) Log.v("UnzipService", " cancelled");
			// On cancel, a target directory created here is deleted; otherwise only the files
			// extracted into it are removed.
			if (createdDir)
			{
				FileUtils.deleteDirectory(newPath);
			}
			else
			{
				for (File created : createdFiles)
				{
					created.delete();
				}
			}
			result = ERROR_MSG_CANCELLED;
		} 
		else if (deleteZip) 
		{
			File zip = new File(zipPath);
			zip.delete();
		}
		// On cancel the total was zeroed above, so this call takes the partValue == 0 branch.
		onProgressUpdate(_nOfFileToExtract, zipPath);
		return result;
	}

	private static ArrayList<UnzipListener> _listeners = new ArrayList<UnzipService.UnzipListener>();

	public static void addListener(UnzipListener listener)
	{
		if (_listeners == null)
		{
			_listeners = new ArrayList<UnzipService.UnzipListener>();
		}
		synchronized (UnzipService.class)
		{
			if (!_listeners.contains(listener))
				_listeners.add(listener);
		}
	}

	private static ArrayList<UnzipListener> listenersSnapshot()
	{
		synchronized (UnzipService.class)
		{
			// Callbacks iterate over this copy, so changes to the list during a callback don't
			// disturb the loop, and the lock isn't held while callbacks run.
			return new ArrayList<UnzipListener>(_listeners);
		}
	}

	public static boolean isRunning()
	{
		// Turns false as soon as cancel() is called, even while the worker is still cleaning up.
		return isRunning && !cancelled;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	public class UnzipServiceBinder extends Binder {
		UnzipService getService() {
            return UnzipService.this;
        }
	}

}
