/*
 * Drives a kiosk screen's issue list. Issues are loaded from the database on a background task
 * into _issuesList, each source's download flags are matched to the Zave download manager's state,
 * and user actions (read, preview, buy, download, cancel, delete) are passed on to KioskKit and
 * the download manager. Several methods share _issuesList, the listener set, _currentIssue during
 * a purchase, and the TouchLocker, which many paths lock while work is pending and unlock in their
 * completion or failure callbacks. initialize must run first; onResume then attaches receivers and
 * listeners, and onPause detaches them. Download callbacks find their issue only through the issue
 * and source ids placed in the metadata map given to getZave.
 */
package com.ralvavan.dp.kioskwidgets.issues;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.dp.connection.model.SourceInfo.SourceKind;
import com.ralvavan.dp.connection.model.SourceInfo.SourceType;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSourceListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.dp.kioskwidgets.dal.SettingsManager;
import com.ralvavan.dp.kioskwidgets.issues.IssueController.OnDeletedListener;
import com.ralvavan.dp.kioskwidgets.kiosk.ComplexReaderActionListener;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskConstants;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.kiosk.ReaderActionListener;
import com.ralvavan.dp.kioskwidgets.memory.MemoryController;
import com.ralvavan.dp.kioskwidgets.memory.MemoryUpdateListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager;
import com.ralvavan.dp.kioskwidgets.restore.RestoreManager.RestoreListener;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.framework.utils.io.FileUtils;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.kiosk.R;
import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;
import com.ralvavan.tasks.TasksManagerProxy.SearchTaskRequestListener;
import com.ralvavan.utils.BaseAsyncTask;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.DialogUtils.SimpleQuestionListener;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.zave.ZaveDownloadManager;
import com.ralvavan.utils.zave.ZaveDownloadManager.ZaveDownloadManagerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract base: subclasses supply getIssues, updateIssues and getTaskInfoDownloader, and the
 * class inherits _context and _kkController from KioskController, which every KioskKit call here
 * goes through.
 */
@Deprecated
public abstract class IssuesController extends KioskController implements KioskKitControllerListener,
		IssuesActionListener, ZaveDownloadManagerListener, MemoryUpdateListener
{

	private static final String TAG = "IssuesController" ;

	/** Keys to the exchanged metadatas with Zave **/
	protected static final String METADATAS_KEY_ISSUE_ID = "IssueId";
	protected static final String METADATAS_KEY_SOURCE_ID = "SourceId";
	/**
	 * Appended to the issue id to form a preview's Zave id, so an issue's preview and content
	 * download under distinct ids; e.g. issue "42" gives "42-preview".
	 */
	protected static final String SUFFIX_PREVIEW_ID = "-preview";
	/**
	 * Set when a login fails for lack of connection, cleared again as soon as
	 * the connectivity comes back.
	 */
	protected static boolean IKNOW_IM_OFFLINE = false;

	/**
	 * Shared by every instance; deleteOldData posts its saveIssue call through it once the
	 * background delete thread has finished.
	 */
	protected static final Handler sHandler = SafeHandler.getInstance().createHandler();
	/**
	 * Minimum gap in milliseconds between two listener refreshes from onProgressChanged; progress
	 * values are stored on every call, only the notifications are throttled.
	 */
	private static long REFRESH_MIN_DELAY = 2000;
	/**
	 * Wall-clock time of the last throttled refresh; it starts at 0, so the first progress event
	 * always refreshes.
	 */
	private long refreshFrequenceTimer = 0;

	protected boolean _isInitialized = false;
    /**
     * Set by initialize after its own load so the first onResume skips a second rebind and
     * refresh; onResume clears it, so later resumes do both.
     */
    protected boolean _isIssuesUpdated = false;
    /**
     * Snapshot of the shown issues; refilled only on the main thread in updateIssuesKioskFromDB's
     * onPostExecute, and searched by getIssueForID from every download and purchase callback.
     */
    protected List<IssueKiosk> _issuesList = new ArrayList<IssueKiosk>();
    /**
     * Copy-on-write so listeners can be added or removed while performIssuesUpdated or
     * performIssuesErrorOccurred is iterating over them.
     */
    protected CopyOnWriteArrayList<IssuesControllerListener> _issuesLayoutlistener = new CopyOnWriteArrayList<IssuesControllerListener>();
	protected ReaderActionListener _readerActionListener = null;
	/**
	 * Initialised when the instance is built, after the superclass constructor has run; onPause
	 * saves it.
	 */
	protected SettingsManager _settings = SettingsManager.getInstance(_context);
	/**
	 * These two flags track whether each receiver is registered, so a resume registers it once and
	 * onPause only unregisters what was registered.
	 */
	protected boolean _registerSDCard;
	protected boolean _registerConnectivity;
	protected BroadcastReceiver _sdCardReceiver;
	protected BroadcastReceiver _connectivityReceiver;

	/**
	 * Id of the issue whose purchase is running; onError uses it to clear that issue's buying
	 * flag, and onError and onPurchaseSuccess reset it to null.
	 */
	protected String _currentIssue;

	public IssuesController(Context context)
	{
		super(context);
	}

	/**
	 * Must run before onResume. It registers the three listeners, starts an asynchronous database
	 * load and calls the subclass refresh, then sets _isIssuesUpdated so the next onResume does
	 * not repeat the work.
	 */
	public void initialize(IssuesControllerListener eventListener, ReaderActionListener readerActionListener, KioskDialogListener dialogListener)
	{

		_isInitialized = false;

		setIssuesControllerListener(eventListener);
		setReaderActionListener(readerActionListener);
		setKioskDialogListener(dialogListener);

        // Runs asynchronously, so _issuesList still holds the old list when updateIssues runs on
        // the next line.
        updateIssuesKioskFromDB();
		updateIssues();
		_isIssuesUpdated = true;

		_registerSDCard = false;
		_registerConnectivity = false;

		_connectivityReceiver = null;
		_sdCardReceiver = null;
	}

	/**
	 * Undoes setIssuesControllerListener for one listener and also drops the reader listener,
	 * after which performStartReader(IssueKiosk, boolean) starts nothing until a new reader
	 * listener is set.
	 */
	public void removeListeners(IssuesControllerListener eventListener)
	{
		eventListener.removeIssuesActionListener(this);
		if (_issuesLayoutlistener.contains(eventListener))
		{
			_issuesLayoutlistener.remove(eventListener);
		}
		setReaderActionListener(null);
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onStop()
	{
	}

	/**
	 * Re-attaches what onPause removed. On every resume except the first one after initialize, the
	 * current list is rebound to the download manager's state, listeners are notified and the
	 * subclass refresh runs. Buying flags left by a purchase that never returned are then cleared,
	 * and the download listener is re-added.
	 */
	@Override
	public void onResume()
	{
		registerBroadcastReceivers();
		_kkController.addKioskKitControllerListener(this);
		MemoryController.getInstance(_context).addMemoryUpdateListener(this);

		if (!_isIssuesUpdated)
		{
			// Here bindIssues runs on the main thread, unlike in updateIssuesKioskFromDB.
			bindIssues(_issuesList);
			performIssuesUpdated();
			updateIssues();
		}

		_isIssuesUpdated = false;

		resetBuyingStates();
		bindResources();
	}

	/**
	 * Detaches from the download manager, KioskKit and memory updates and unregisters receivers;
	 * download events missed while paused are picked up when onResume rebinds the list from the
	 * download manager.
	 */
	@Override
	public void onPause()
	{
		removeListeners();
        _settings.save(_context);
		unregisterBroadcastReceivers();
	}

	/**
	 * Makes this controller the listener's action target and adds the listener only once, so
	 * repeated calls do not duplicate notifications.
	 */
	public void setIssuesControllerListener(IssuesControllerListener listener)
	{
		listener.addIssuesActionListener(this);
		if (!_issuesLayoutlistener.contains(listener))
		{
			_issuesLayoutlistener.add(listener);
		}
	}

	public void setReaderActionListener(ReaderActionListener readerActionListener)
	{
		_readerActionListener = readerActionListener;
	}

	/**
	 * Leaves the issues listeners and the reader listener in place;
	 * removeListeners(IssuesControllerListener) handles those.
	 */
	public void removeListeners()
	{
		ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
		zaveDownloadManager.removeListener(this);

		_kkController.removeKioskKitControllerListener(this);
		MemoryController.getInstance(_context).removeMemoryUpdateListener(this);
	}

	/**
	 * Only the context reference is dropped; receivers and download listeners must already be
	 * removed, since removing them goes through _context.
	 */
	public void unbindResources()
	{
		_context = null;
	}

	/************************** KioskKitListener listener **************************/

	@Override
	public void onLoginCompleted(KioskKitController controller)
	{
	}

	/**
	 * Listeners get a refresh first, then the error. A NoConnectionError sets the shared static
	 * offline flag, which the connectivity receiver clears when the network returns.
	 */
	@Override
	public void onLoginFailed(KioskKitController controller, ConnectionError error)
	{
		performIssuesUpdated();

		if ((error.getType() == ConnectionErrorType.NoConnectionError) && (IKNOW_IM_OFFLINE == false))
		{
			IKNOW_IM_OFFLINE = true;
		}
		else if ((IKNOW_IM_OFFLINE == true) && (error.getType() == ConnectionErrorType.NoConnectionError))
		{
		}

		performIssuesErrorOccurred(error);
	}

	/**
	 * KioskKit reports a changed issue list; the database is re-read asynchronously and listeners
	 * are notified when the new list is in place.
	 */
	@Override
	public void onIssueListUpdated(KioskKitController controller)
	{
        updateIssuesKioskFromDB();
	}

	@Override
	public void onIssueContentUpdated(KioskKitController controller, Issue issue)
	{

	}

	/**
	 * Ends a pending purchase: the touch lock taken in onBuyActionHappened is released, and the
	 * issue whose id is in _currentIssue has its buying flag cleared and saved. A null error only
	 * resets this state without notifying an error.
	 */
	@Override
	public void onError(KioskKitController controller, ConnectionError error)
	{

		TouchLocker.getInstance().unlock();

		if (_currentIssue != null)
		{
			IssueKiosk issue = getIssueForID(_currentIssue);
			if (issue != null)
			{
				issue.setBuying(false);
				_kkController.saveIssue(issue);
			}
			// performIssueUpdated ignores null, so listeners are still refreshed when the id is no
			// longer in _issuesList.
			performIssueUpdated(issue);
			performIssuesUpdated();
		}

		if (error != null)
		{
			performIssuesErrorOccurred(error);
		}

		_currentIssue = null;

	}

	/******************************** Lib private **********************************/
	protected void updateIssuesKioskFromDB()
	{
        // Default callback: only notifies listeners once the new list is in place.
        updateIssuesKioskFromDB(new OnIssuesUpdated() {
            @Override
            public void onIssuesUpdated(List<IssueKiosk> issues) {
                performIssuesUpdated();
            }
        });
    }

    /**
     * Loads issues in the background and publishes them into _issuesList on the main thread, so
     * callers see the new list only from onIssuesUpdated onward. The list is built in the task's
     * own field, which keeps _issuesList unchanged while the background work runs.
     */
    protected void updateIssuesKioskFromDB(final OnIssuesUpdated onIssuesUpdated)
    {
        BaseAsyncTask<Void, Void, Boolean> updateIssuesAsyncTask = new BaseAsyncTask<Void, Void, Boolean>() {

            List<IssueKiosk> issuesList = new ArrayList<IssueKiosk>();

            @Override
            protected Boolean doInBackground(Void... params) {

                long startTime = SystemClock.uptimeMillis();

                // getIssuesKiosk catches IllegalStateException and returns the wrappers made so
                // far, so a failing query can leave _issuesList empty after onPostExecute.
                List<IssueKiosk> issuesFromDB = getIssuesKiosk();

                if (issuesFromDB.size() != 0) {
                    issuesList.addAll(issuesFromDB);
                }

                long startBind = SystemClock.uptimeMillis();

                // Binding runs on the new wrappers before they are published, so listeners never
                // receive wrappers with unbound download flags.
                bindIssues(issuesList);

                long endTime = SystemClock.uptimeMillis();
                Log.e("KioskController", "updateIssues from DB : " + (endTime - startTime) + "ms" + " - " + "Binding values took " + (endTime - startBind) + "ms");


                return null;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // The list is refilled in place rather than replaced, so anyone holding the
                // _issuesList reference, such as listeners given it by performIssuesUpdated, sees
                // the new issues.
                _issuesList.clear();
                _issuesList.addAll(issuesList);

                if(onIssuesUpdated != null) {
                    onIssuesUpdated.onIssuesUpdated(issuesList);
                }
            }
        };
        updateIssuesAsyncTask.submit();
    }

    /**
     * Supplies the issues to show; called on a background thread through getIssuesKiosk.
     */
    protected abstract List<Issue> getIssues();

    /**
     * Called from initialize and from every onResume after the first one.
     */
    protected abstract void updateIssues();

	/**
	 * Null entries are skipped; each issue gets a new wrapper, and every foreign source of that
	 * wrapper is deleted.
	 */
	@Override
	public void canRemoveDataForIssue(List<Issue> issues)
	{
		for (Issue issue : issues)
		{
			if (issue != null)
			{
				removeDataForIssue(new IssueKiosk(issue));
			}

		}
	}

	/**
	 * An unknown id does nothing; otherwise the issue is marked unread, its read date cleared and
	 * saved, then its content source's files are deleted.
	 */
	public void removeDataForIssue(String issueId)
	{
		IssueKiosk issue = getIssueForID(issueId);

		if (issue != null)
		{
			issue.setRead(false);
			issue.setReadDate(null);
			_kkController.saveIssue(issue, false);

			if (issue.getSourceKiosk(SourceType.CONTENT) != null)
			{
				removeDataForIssue(issue, issue.getSourceKiosk(SourceType.CONTENT).getId());
			}
		}
	}

	/**
	 * Starts one asynchronous delete per source returned by getForeignSources.
	 */
	public void removeDataForIssue(IssueKiosk issue)
	{
		for (Source source : issue.getForeignSources())
		{
			removeDataForIssue(issue, source.getId());
		}
	}

	public void removeDataForIssue(IssueKiosk issue, String sourceId)
	{
		removeDataForIssue(issue, sourceId, null);
	}
	
	/**
	 * Does nothing when the issue is null or has no such source. Otherwise touch is locked and the
	 * source flagged as deleting while files are removed; afterwards the source returns to not
	 * downloaded with zero progress, touch is unlocked and deleteListener, if any, runs on the
	 * main thread after listeners are refreshed.
	 */
	public void removeDataForIssue(final IssueKiosk issue, final String sourceId, final OnDeletedListener deleteListener)
	{
		if(issue != null && issue.getSourceKiosk(sourceId) != null){
			TouchLocker.getInstance().lock();

			issue.getSourceKiosk(sourceId).setDeleting(true);
			performIssueUpdated(issue);
			performIssuesUpdated();
			
			AsyncTask<Void, Void, Void> deleteFilesTask = new AsyncTask<Void, Void, Void>()
			{

				@Override
				protected Void doInBackground(Void... arg0)
				{
					// The path comes from the plain issue id, not from the source's Zave id.
					FileUtils.deleteDirectory(ZaveDownloadManager.getInstance(_context).getFinalDestPath(issue.getId()));

					return null;
				}

				@Override
				protected void onPostExecute(Void result)
				{
					super.onPostExecute(result);

					TouchLocker.getInstance().unlock();

					issue.getSourceKiosk(sourceId).setDownloaded(false);
					issue.getSourceKiosk(sourceId).setReadable(false);
					issue.getSourceKiosk(sourceId).setGlobalDownloadProgress(0);
					issue.getSourceKiosk(sourceId).setFirstPartDownloadProgress(0);
					issue.getSourceKiosk(sourceId).setDeleting(false);
					
					performIssueUpdated(issue);
					performIssuesUpdated();
					if(deleteListener != null){
						deleteListener.onDeleted();
					}
				}

			};

			deleteFilesTask.execute(null, null, null);
		}
	}

	/**
	 * Deletes the issue's files on a worker thread at priority 4, one below Thread.NORM_PRIORITY,
	 * then posts the save to sHandler so it happens only after the files are gone. A null issue
	 * does nothing.
	 */
	public void deleteOldData(final Issue issue)
	{
		if (issue != null)
		{
			Thread deletedIssueThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context.getApplicationContext(), issue.getId()));

					sHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							_kkController.saveIssue(issue, false);
						}
					});
				}
			});

			deletedIssueThread.setPriority(4);
			deletedIssueThread.start();
		}
	}

	/**
	 * Wraps each issue from the subclass query in an IssueKiosk; on IllegalStateException the
	 * stack trace is printed and the wrappers built before it are returned.
	 */
	public List<IssueKiosk> getIssuesKiosk()
	{

		List<IssueKiosk> issuesKiosk = new ArrayList<IssueKiosk>();

		try
		{
			List<Issue> issues = getIssues();

			for (Issue issue : issues)
			{
				issuesKiosk.add(new IssueKiosk(issue));
			}
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}

		return issuesKiosk;
	}

	/**
	 * Linear search with no early exit, so if ids repeat the last match wins; null when none
	 * matches. issueID must not be null, since contentEquals is called with it.
	 */
	public IssueKiosk getIssueForID(String issueID)
	{
		IssueKiosk result = null;

		for (IssueKiosk issue : _issuesList)
		{
			if (issue.getId().contentEquals(issueID))
			{
				result = issue;
			}
		}

		return result;
	}

	/**
	 * True once a load produced at least one issue, so an empty database also reads as not
	 * retrieved.
	 */
	public boolean isIssuesRetrieved()
	{
		return (_issuesList.size() != 0);
	}

	public boolean isLinked()
	{
		return _kkController.isLinked();
	}

	/**
	 * Asks KioskKit for issues whose buying flag is set and saves them with it cleared, so no
	 * issue stays marked as buying after a resume.
	 */
	public void resetBuyingStates()
	{
		HashMap<String, Object> equals = new HashMap<String, Object>();
		equals.put("buuyingState", true);

		List<Issue> buyingIssues = _kkController.getIssues(-1, -1, equals);

		if (!buyingIssues.isEmpty())
		{
			List<Issue> issueToSave = new ArrayList<Issue>();

			for (Issue i : buyingIssues)
			{
				i.setBuying(false);
				issueToSave.add(i);
			}

			if (issueToSave.size() > 0)
			{
				_kkController.saveIssues(issueToSave);
			}
		}
	}

	/**
	 * Adds this controller as download listener again; pairs with removeListeners in onPause.
	 */
	public void bindResources()
	{
		ZaveDownloadManager mgr = ZaveDownloadManager.getInstance(_context);
		mgr.addListener(this);
	}

	/**
	 * Recomputes each source's transient download flags from the download manager instead of
	 * trusting stored values. All flags are cleared first; then a finished first part, a finished
	 * download and a running task each raise their own flags, and later checks override earlier
	 * ones. A progress of -1 from the manager becomes 0; e.g. a running task reporting 40 global
	 * and 100 first part gives a downloading source at 40 and 100.
	 */
	public void bindIssues(List<IssueKiosk> issues)
	{
		for (IssueKiosk issue : issues)
		{
			for (String idSource : issue.getSourcesKiosk().keySet())
			{
				issue.getSourceKiosk(idSource).setDownloadStarted(false);
				issue.getSourceKiosk(idSource).setDownloading(false);
				issue.getSourceKiosk(idSource).setDownloaded(false);
				issue.getSourceKiosk(idSource).setDownloadCancelling(false);
				issue.getSourceKiosk(idSource).setGlobalDownloadProgress(0);
				issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(0);
				issue.getSourceKiosk(idSource).setReadable(false);

				boolean isFirstPartDownloaded = ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(
						getZaveId(issue, idSource));

				if (isFirstPartDownloaded)
				{
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(100);
					issue.getSourceKiosk(idSource).setReadable(isFirstPartDownloaded);
				}

				boolean isDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(getZaveId(issue, idSource));

				if (isDownloaded)
				{
					issue.getSourceKiosk(idSource).setDownloaded(true);
					issue.getSourceKiosk(idSource).setReadable(true);
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(100);
					issue.getSourceKiosk(idSource).setGlobalDownloadProgress(100);
				}

				Task<?, ?, ?> task = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(getZaveId(issue, idSource));

				if (task != null)
				{
					issue.getSourceKiosk(idSource).setDownloadStarted(true);
					issue.getSourceKiosk(idSource).setDownloading(true);
					issue.getSourceKiosk(idSource).setDownloadCancelling(false);

					int value = ZaveDownloadManager.getInstance(_context).getGlobalProgress(getZaveId(issue, idSource));
					issue.getSourceKiosk(idSource).setGlobalDownloadProgress(value == -1 ? 0 : value);

					value = ZaveDownloadManager.getInstance(_context).getFirstPartProgress(getZaveId(issue, idSource));
					issue.getSourceKiosk(idSource).setFirstPartDownloadProgress(value == -1 ? 0 : value);
				}
			}
		}
	}

	/******************************** cover actions **********************************/

    /*
     * Download the issue, of either a preview OR a content
     */
	private void onDownloadAction(IssueKiosk issue, boolean isPreview)
	{
		// Requires mounted external storage first, then a network connection. Without storage
		// onSDCardAvailable is called, which is empty here, and without network a no-connection
		// dialog is shown.
		boolean isInternetAvailable = Internet.checkInternetConnection(_context);
		boolean isSDCardAvailable = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);

		if (isSDCardAvailable)
		{
			if (isInternetAvailable)
			{
				downloadShouldStart(issue, isPreview);
			}
			else
			{
				onConnectivityAvailable(isInternetAvailable, true);
			}
		}
		else
		{
			onSDCardAvailable(isSDCardAvailable, true);
		}

	}
	
	public boolean isIssueDownloaded(Issue issue)
	{
		return isIssueDownloaded(_context, issue);
	}
	
	/**
	 * Only existence of the path built by KioskConstants is tested; the file's contents are not
	 * checked.
	 */
	public static boolean isIssueDownloaded(Context ctx, Issue issue)
	{
		File issueFile = new File(KioskConstants.buildIssueFilePath(ctx, issue.getId()));
		return issueFile.exists();
	}

	/***************************CONTENT DOWNLOAD*********************************** */

	/*
	 * Prepare the download of the issue's content or preview. If the source URL is not known yet, it is first requested
	 * from the KioskKit; on failure the touch lock is released and nothing is downloaded.
	 */
	protected void downloadShouldStart(final IssueKiosk issueKiosk, boolean isPreview)
	{
		// The source is picked by type, preview or content, and touch is locked before the URL
		// check; performDownload or the failed lookup releases it.
		Source source = (Source) issueKiosk.getSourceKiosk((isPreview) ? SourceType.PREVIEW : SourceType.CONTENT);
		TouchLocker.getInstance().lock();

		if (source != null)
		{
			if(TextUtils.isEmpty(issueKiosk.getSourceKiosk(source.getId()).getUrl())){
				
				_kkController.requestSourceForIssue(issueKiosk, source.getId(), new KioskKitSourceListener()
				{

					@Override
					public void onSourceRetrieved(Issue issue, Source source, ConnectionError error)
					{
						if (ConnectionError.isSuccess(error))
						{
							// The wrapper's sources are refreshed so performDownload sees what the
							// request returned.
							issueKiosk.updateSourcesKiosk();

							performDownload(issueKiosk, source.getId());
						}
						else
						{
							TouchLocker.getInstance().unlock();
						}
					}
				});
			}else{
				performDownload(issueKiosk, source.getId());
			}
		}else{
			TouchLocker.getInstance().unlock();
		}
	}

	/**
	 * Rebuilds a wrapper from KioskKit's stored issue, separate from the one in _issuesList, and
	 * picks the source whose URL equals sourceUrl, the last match winning. With no match sourceId
	 * stays null and performDownload only unlocks touch.
	 */
	protected void performDownload(String sourceUrl, String issueId, String hash, String kind, boolean isPreview)
	{
		IssueKiosk issue = new IssueKiosk(_kkController.getIssue(issueId));
		String sourceId = null;
		for (String key : issue.getSourcesKiosk().keySet())
		{
			if (sourceUrl.contentEquals(issue.getSourceKiosk(key).getUrl()))
			{
				sourceId = issue.getSourceKiosk(key).getId();
			}
		}

		performDownload(issue, sourceId);
	}

	/**
	 * Always ends by unlocking touch, whether a download started, the source was already on disk,
	 * or the issue or source was missing. A non-empty source hash is stored first, so
	 * onReadActionHappened can later compare it with the hashes returned by requestSourceForIssue.
	 */
	protected void performDownload(IssueKiosk issue, String sourceId)
	{
		if (issue != null && issue.getSourceKiosk(sourceId) != null)
		{

			SourceKiosk sourceToDownload = issue.getSourceKiosk(sourceId);

			if(!TextUtils.isEmpty(sourceToDownload.getHash())){
				SettingsManager.addIssueHash(_context, issue.getId(), sourceId, sourceToDownload.getHash());
			}
			
			// 1- Get the download manager and the Zave id

			ZaveDownloadManager zaveDownloadManager = ZaveDownloadManager.getInstance(_context);
			String id = getZaveId(issue, sourceId);

			// 2- Check if already downloaded
			if (zaveDownloadManager.isDownloaded(id) == false)
			{
                // The source is marked started but not yet downloading; onProgressChanged sets
                // downloading once progress arrives, and the manager's current progress is shown
                // meanwhile.
                sourceToDownload.setDownloadStarted(true);
                sourceToDownload.setDownloading(false);
                sourceToDownload.setGlobalDownloadProgress(zaveDownloadManager.getGlobalProgress(id));
                sourceToDownload.setFirstPartDownloadProgress(zaveDownloadManager.getFirstPartProgress(id));

                performIssueUpdated(issue);
                performIssuesUpdated();

                // The preview flag for the task info follows the source's own type.
                TaskInfo infos = getTaskInfoDownloader(issue,((issue.getSourceKiosk(sourceId).getType() == SourceType.PREVIEW) ? true : false));

                // These values come back in every ZaveDownloadManagerListener callback below,
                // where they are the only way to map a Zave id to an issue and source.
                HashMap<String, Object> metadatas = new HashMap<String, Object>();
                metadatas.put(METADATAS_KEY_ISSUE_ID, issue.getId());
                metadatas.put(METADATAS_KEY_SOURCE_ID, sourceId);

                // MULTI_PART sources use multipart mode; every other kind downloads as a single
                // part.
                final ZaveDownloadManager.ZaveType zaveType = (sourceToDownload.getKind() == SourceKind.MULTI_PART) ? ZaveDownloadManager.ZaveType.MULTIPART : ZaveDownloadManager.ZaveType.SINGLEPART;
                zaveDownloadManager.addListener(this);

                zaveDownloadManager.getZave(
                        _context,
                        id,
                        sourceToDownload.getUrl(),
                        infos,
                        zaveType,
                        null,
                        null,
                        sourceToDownload.getParts(),
                        metadatas);
			}else{
				
				// Already on disk: the source is shown as complete and readable without starting a
				// task.
				sourceToDownload.setGlobalDownloadProgress(100);
				sourceToDownload.setFirstPartDownloadProgress(100);
				sourceToDownload.setReadable(true);
				sourceToDownload.setDownloadStarted(false);
				sourceToDownload.setDownloaded(true);
				
				performIssueUpdated(issue);
				performIssuesUpdated();
			}
		}
		
		TouchLocker.getInstance().unlock();
	}

	/**
	 * Scales to 50 dp wide keeping the aspect ratio; e.g. a 600x900 bitmap at a density where 50
	 * dp is 100 px becomes 100x150, since 900*100/600 is 150. A null bitmap returns null.
	 */
	protected Bitmap getThumbBitmap(Context c, Bitmap bm)
	{
		Bitmap thumbBM = null;

		if (bm != null)
		{
			int desiredWidth = Pixels.convertDipsToPixels(50);
			int desiredHeight = (bm.getHeight() * desiredWidth) / bm.getWidth();
			thumbBM = Bitmap.createScaledBitmap(bm, desiredWidth, desiredHeight, true);
		}

		return (thumbBM);
	}

	/******************************** Download dialog actions **********************************/
	protected void performShowCancelDownloadDialog(final IssueKiosk issue, long taskID)
	{
		// Shows no dialog: the task is looked up asynchronously and, if found, cancel(false) is
		// called on its head and the content source is flagged as cancelling. The final state
		// arrives later through onCanceled or onExceptionOccurred.
		TasksManagerProxy proxy = TasksManagerProxy.getInstance(_context);
		proxy.find(taskID, new SearchTaskRequestListener()
		{
			@Override
			public void onTaskRequestReturned(Task<?, ?, ?> res)
			{
				if (res != null)
				{
				
					res.head().cancel(false);

					SourceKiosk contentSource = issue.getSourceKiosk(SourceType.CONTENT);
					if(contentSource != null)
					{
						contentSource.setDownloadCancelling(true);
						contentSource.setDownloading(false);
					}

					performIssueUpdated(issue);
					performIssuesUpdated();
				}
			}
		});
	}

	/***************************CONTENT DELETING*********************************** */

	/*
	 * Manage the deletion from SDCard
	 */
	protected void deleteContentForIssue(IssueKiosk issue)
	{
		// Removes the issue's whole directory from KioskConstants, not a single Zave download.
		deleteIssueFromSDCard(issue);
	}

	/*
	 * Deleting a folder from the SD Card
	 */
	protected void deleteIssueFromSDCard(final IssueKiosk issue)
	{
		deleteIssueFromSDCard(issue, null);
	}
	
	/**
	 * Removes the directory built by KioskConstants for the issue, the same path isIssueDownloaded
	 * checks, flagging the content source as deleting meanwhile. When the task ends touch is
	 * unlocked, the flag cleared, listeners refreshed and onDeletedListener, if given, called on
	 * the main thread.
	 */
	protected void deleteIssueFromSDCard(final IssueKiosk issue, final OnDeletedListener onDeletedListener)
	{
		SourceKiosk contentSource = issue.getSourceKiosk(SourceType.CONTENT);
		if(contentSource != null)
		{
			contentSource.setDeleting(true);
		}
		
		performIssueUpdated(issue);
		performIssuesUpdated();

		AsyncTask<Void, Void, Void> deleteFilesTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... arg0)
			{
				FileUtils.deleteDirectory(KioskConstants.buildIssueFilePath(_context, issue.getId()));
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				TouchLocker.getInstance().unlock();
				
				SourceKiosk contentSource = issue.getSourceKiosk(SourceType.CONTENT);
				if(contentSource != null)
				{
					contentSource.setDeleting(false);
				}
				
				performIssueUpdated(issue);
				performIssuesUpdated();
				
				if(onDeletedListener != null){
					onDeletedListener.onDeleted();
				}
			}
		};

		deleteFilesTask.execute();
	}
	
	/*********************UPDATE DIALOG***************************** */
	
	/*
	 * Ask the user whether the new version of the issue's content should be downloaded
	 */
	protected void performShowDownloadAVEVersionDialog(String url, String issueId, String hash, String kind) {


		// The issue comes from _issuesList and the source is its content source; with an unknown
		// id both the issue and sourceId are null.
		IssueKiosk issueKiosk = getIssueForID(issueId);
		String sourceId = null;
		
		if(issueKiosk != null && issueKiosk.getSourceKiosk(SourceType.CONTENT) != null)
		{
			sourceId = issueKiosk.getSourceKiosk(SourceType.CONTENT).getId();
		}
		
		performShowDownloadAVEVersionDialog(issueKiosk, sourceId);
	}

	/**
	 * Yes deletes the source's files and downloads it again once deletion ends; No opens the local
	 * copy in the reader; cancelling the dialog does nothing.
	 */
	protected void performShowDownloadAVEVersionDialog(final IssueKiosk issue, final String sourceId)
	{
		
		performShowInfoDialog(android.R.drawable.ic_dialog_alert, 
				_context.getResources().getString(R.string.afdpkw_dialog_title_information),
				_context.getResources().getString(R.string.a_new_version_is_now_available__would_you_like_to_update_it__),
				new SimpleQuestionListener()
				{

					@Override
					public void dialogResponse(boolean positive, Object tag)
					{
						if (positive)
						{
							// The download waits for the delete callback so the pending delete
							// task cannot remove the newly downloaded files.
							removeDataForIssue(issue, sourceId,new OnDeletedListener()
							{
								
								@Override
								public void onDeleted()
								{
									performDownload(issue, sourceId);
								}
							});
						}
						else
						{
							performStartReader(issue,false);
						}
					}

					@Override
					public void dialogCancelled(Object tag)
					{}
				});
		
		

	}

	/**
	 * Uses the stored reader listener and no extras.
	 */
	public void performStartReader(IssueKiosk issue, boolean isPreview)
	{
		performStartReader(_readerActionListener, issue, isPreview, null);
	}

	/**
	 * When no listener is given, it falls back to the stored reader listener. If that is also
	 * null, nothing is started.
	 */
	public void performStartReader(ReaderActionListener readerActionListener, IssueKiosk issue, boolean isPreview, Map<String, Object> readerExtra)
	{
		/*
		 * Marks the issue as read (unless it is a preview) and starts the reader
		 */
		if (readerActionListener != null)
		{
			// Only a full read marks the issue as read and stores the current time before the
			// reader starts; previews leave the read state unchanged.
			if(!isPreview) {
				Date date = new Date();
				issue.setReadDate(date);
				issue.setRead(true);
				_kkController.saveIssue(issue, false);
			}


			// Extras reach the reader only through ComplexReaderActionListener; with a plain
			// listener or null extras they are dropped.
			if (readerActionListener instanceof ComplexReaderActionListener && readerExtra != null)
			{
				((ComplexReaderActionListener) readerActionListener).onStartReader(this, issue, isPreview, readerExtra);
			}
			else
			{
				readerActionListener.onStartReader(this, issue, isPreview);
			}
		}else if (_readerActionListener != null) {
			// The recursion stops after one step because the stored listener is non-null here.
			performStartReader(_readerActionListener, issue, isPreview, readerExtra);
		}
	}

	// Used to inform the layout that the issues list was changed
	protected void performIssuesUpdated()
	{

		// Every listener gets the same _issuesList instance, which updateIssuesKioskFromDB later
		// refills in place.
		for (IssuesControllerListener listener : _issuesLayoutlistener)
		{
			listener.onIssuesUpdated(_issuesList);
		}
	}

    /**
     * A single issue's refresh goes through the issue's own observers rather than the controller's
     * listeners; null is ignored.
     */
    protected void performIssueUpdated(IssueKiosk issue) {
        if(issue != null) {
            issue.notifyObservers();
        }
    }

	protected void performIssuesErrorOccurred(ConnectionError err)
	{
		for (IssuesControllerListener listener : _issuesLayoutlistener)
		{
			listener.onIssuesErrorOccurred(err);
		}
	}

	/**
	 * Builds the image URL from the issue's cover ids; the overload below also passes the
	 * requested size.
	 */
	public String getCoverUrl(Issue issue)
	{
		return _kkController.getImageUrlBuilder().setIds(issue.getCoverIdList()).build();
	}

	public String getCoverUrl(Issue issue, Point size)
	{
		return _kkController.getImageUrlBuilder().setIds(issue.getCoverIdList()).setSize(size).build();
	}

	/**
	 * Lets the three-argument form look the source type up in the issue.
	 */
	public static String getZaveId(IssueKiosk issue, String sourceId)
	{
		return getZaveId(issue, sourceId, null);
	}
	
	/**
	 * A null source yields a null source id, so the result is the bare issue id.
	 */
	public static String getZaveId(IssueKiosk issue, Source source)
	{
		String sourceId = null;
		SourceType sourceType = null;
		
		if(source != null)
		{
			sourceId = source.getId();
			sourceType = source.getType();
		}
		
		return getZaveId(issue, sourceId, sourceType);
	}
	
	/**
	 * Builds the download id from the issue id, adding SUFFIX_PREVIEW_ID only for preview sources;
	 * when no type is given it is looked up in the issue. A null issue gives null, and an empty
	 * id, empty source id or non-preview source gives the plain issue id; e.g. issue "42" with its
	 * preview source gives "42-preview", with its content source "42".
	 */
	public static String getZaveId(IssueKiosk issue, String sourceId, SourceType sourceType)
	{
		String id = null;
		if (issue != null)
		{
			id = issue.getId();

			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(sourceId))
			{
				if (sourceType == null)
				{
					Source source = issue.getSourceKiosk(sourceId);
					
					if(source != null){
						sourceType = source.getType();
					}
				}

				if (sourceType == SourceType.PREVIEW)
				{
					id += SUFFIX_PREVIEW_ID;
				}
			}
		}
		return (id);
	}
	
	/**
	 * Supplies the task description for a download; isPreview follows the source's type in
	 * performDownload.
	 */
	protected abstract TaskInfo getTaskInfoDownloader(IssueKiosk issue, boolean isPreview) ;

	/******************************** Listeners for Layout actions. **********************************/

	@Override
	public void onReadActionHappened(View v, IssueKiosk issue)
	{
		// Delegates with the stored reader listener and no reader settings.
		onReadActionHappened(_readerActionListener, v, issue, null);
	}

	/**
	 * Offline, the reader opens at once with local files. Online, touch is locked and the content
	 * source is requested from KioskKit; if its hash changed since the last download, the update
	 * dialog is shown instead of the reader. Otherwise a multi-part source with nothing local and
	 * no running download starts downloading as the reader opens.
	 */
	@Override
	public void onReadActionHappened(final ReaderActionListener readerActionListener, View v, final IssueKiosk issueKiosk, final Map<String, Object> readerSettings)
	{
		final SourceKiosk source = issueKiosk.getSourceKiosk(SourceType.CONTENT);

		if (Internet.checkInternetConnection(_context))
		{

			TouchLocker.getInstance().lock();

			_kkController.requestSourceForIssue(issueKiosk, source.getId(), new KioskKitSourceListener()
			{

				@Override
				public void onSourceRetrieved(Issue issue, Source source, ConnectionError error)
				{

					TouchLocker.getInstance().unlock();

					issueKiosk.updateSourcesKiosk();

					if (ConnectionError.isSuccess(error))
					{
						String lastHash = SettingsManager.getIssueHash(_context, issue.getId(), source.getId());

						// An update is offered only when a hash was stored at download time and
						// neither current hash equals it; e.g. stored "a", hash "b" and UBIH hash
						// "a" means no update. With no stored hash no update is offered.
						boolean needUpdate = !TextUtils.isEmpty(lastHash) && !source.getHash().contentEquals(lastHash)
								&& !source.getHashUBIH().contentEquals(lastHash);
						
						if (needUpdate)
						{
							performShowDownloadAVEVersionDialog(issueKiosk, source.getId());

							performIssueUpdated(issueKiosk);
							performIssuesUpdated();
						}
						else
						{

							// The notification tagged with the issue id and id 0 is dismissed
							// before reading.
							NotificationManager notificationManager = (NotificationManager) _context
								.getSystemService(Context.NOTIFICATION_SERVICE);

							notificationManager.cancel(issueKiosk.getId(), 0);

							boolean isAlreadyDownloading = ZaveDownloadManager.getInstance(_context).getTaskFromZaveId(
									getZaveId(issueKiosk, source)) != null;
							boolean isAlreadyDownloaded = ZaveDownloadManager.getInstance(_context).isDownloaded(
									getZaveId(issueKiosk, source));

							boolean isMultiPart = (source.getKind() == SourceKind.MULTI_PART) ? true : false;

							// Single-part sources are never started here; only a multi-part one
							// with neither a local copy nor a running task is.
							if (isMultiPart && (!isAlreadyDownloaded && !isAlreadyDownloading))
							{
								onDownloadAction(issueKiosk, false);
							}

							performStartReader(readerActionListener, issueKiosk, false, readerSettings);
						}

					}
					else
					{
						// A failed source request still opens the reader with whatever is local.
						NotificationManager notificationManager = (NotificationManager) _context
							.getSystemService(Context.NOTIFICATION_SERVICE);

						notificationManager.cancel(issueKiosk.getId(), 0);

						performStartReader(readerActionListener, issueKiosk, false, readerSettings);
					}
				}
			});
		}
		else
		{
			performStartReader(readerActionListener, issueKiosk, false, readerSettings);
		}
	}

	@Override
	public void onReadPreviewActionHappened(View v, IssueKiosk issue)
	{
		onReadPreviewActionHappened(_readerActionListener, v, issue, null);
	}

	/**
	 * Previews skip the source and hash checks: the notification tagged with the preview's Zave id
	 * is dismissed and the reader opens in preview mode. Nothing happens without a preview source,
	 * and v must not be null, since its context supplies the notification manager.
	 */
	@Override
	public void onReadPreviewActionHappened(ReaderActionListener readerActionListener, View v, IssueKiosk issue, Map<String, Object> readerSettings)
	{

		if(issue != null && issue.getSourceKiosk(SourceType.PREVIEW) != null)
		{
			String previewId = getZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());
			NotificationManager notificationManager = (NotificationManager) v.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
			
			notificationManager.cancel(previewId, 0);
	
			performStartReader(readerActionListener, issue, true, readerSettings);
		}

	}

	/**
	 * Removes every foreign source's files; unlike removeDataForIssue(String), the read state is
	 * left unchanged.
	 */
	@Override
	public void onDeleteActionHappened(View v, IssueKiosk issue)
	{
		removeDataForIssue(issue);
	}

	/**
	 * Finds the task id through the content source's Zave id and passes it to
	 * performShowCancelDownloadDialog.
	 */
	@Override
	public void onCancelDownloadActionHappened(View v, IssueKiosk issue)
	{

		if (issue != null && issue.getSourceKiosk(SourceType.CONTENT) != null)
		{

			String id = getZaveId(issue, issue.getSourceKiosk(SourceType.CONTENT).getId());
			long taskId = ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(id);
			performShowCancelDownloadDialog(issue, taskId);
		}

	}

	/**
	 * Any running preview download is cancelled first, then the content download is requested.
	 */
	@Override
	public void onDownloadActionHappened(View v, IssueKiosk issue)
	{
		onCancelDownloadPreviewActionHappened(v, issue);
		onDownloadAction(issue, false);
	}

	@Override
	public void onCancelDownloadPreviewActionHappened(View v, IssueKiosk issue)
	{
		if(issue != null && issue.getSourceKiosk(SourceType.PREVIEW) != null)
		{
			String previewId = getZaveId(issue, issue.getSourceKiosk(SourceType.PREVIEW).getId());
			long taskID = ZaveDownloadManager.getInstance(_context).getDownloadTaskIdForZaveId(previewId);
			performShowCancelDownloadDialog(issue, taskID);
		}

	}

	/**
	 * Goes through onDownloadAction, so storage and network are checked before the preview
	 * download.
	 */
	@Override
	public void onDownloadPreviewActionHappened(View v, IssueKiosk issue)
	{
		onDownloadAction(issue, true);
	}

	/**
	 * Touch is locked and the issue id saved for onError before KioskKit is asked to buy. A
	 * non-success result returned here means the purchase did not start; the listener callbacks
	 * handle the later outcomes.
	 */
	@Override
	public void onBuyActionHappened(final View v, final IssueKiosk issue)
	{
		TouchLocker.getInstance().lock();
		_currentIssue = issue.getId();
		
		
		ConnectionError err = _kkController.buyIssue(_context, issue, new KioskKitPurchaseListener()
		{

			@Override
			public void onPurchaseCompleted(String requestId, String productId)
			{
				onPurchaseSuccess(requestId, productId,issue,v);

			}

			@Override
			public void onPurchaseFailed(String requestId, ConnectionError error, boolean alreadyShowErrorMessage)
			{
				IssuesController.this.onPurchaseFailed(requestId, error, alreadyShowErrorMessage,issue,v);
			}
		});

		if (!ConnectionError.isSuccess(err))
		{
			//In case there is something wrong on the purchase we need unlock the touch to permit user use other android interface
			TouchLocker.getInstance().unlock();
			performIssuesErrorOccurred(err);
		}
	}

	@Override
	public void onSelectActionHappened(View v, IssueKiosk issue)
	{
		
	}
	
	/**
	 * Clears _currentIssue, then prefers the wrapper in _issuesList: it is marked acquired, saved
	 * and its content download starts. If the issue is not in the list, the database is reloaded
	 * first and the download starts from a wrapper of the passed issue once the reload finishes.
	 */
	protected void onPurchaseSuccess(String requestId, String productId, IssueKiosk issue, final View v)
	{
		_currentIssue = null;
		IssueKiosk newIssueKiosk = getIssueForID(issue.getId());
		final IssueKiosk issueKioskWrapper;
		
		if(newIssueKiosk != null){
			newIssueKiosk.setBuying(false);
			newIssueKiosk.setAcquired(true);
			_kkController.saveIssue(newIssueKiosk);
			issueKioskWrapper = newIssueKiosk;

            downloadShouldStart(issueKioskWrapper, false);
		}else{
			issueKioskWrapper = new IssueKiosk(issue);
			
			updateIssuesKioskFromDB(new OnIssuesUpdated() {
                @Override
                public void onIssuesUpdated(List<IssueKiosk> issues) {
                    downloadShouldStart(issueKioskWrapper, false);
                }
            });
		}
	}
	
	/**
	 * Unlocks touch, then handles two error types. ConsumableAlreadyBoughtError offers a retry
	 * dialog unless a message was already shown, and yes runs the whole purchase again.
	 * IssueAlreadyBoughtError starts a restore with touch locked and, when it ends, requests the
	 * user library and reloads issues; other errors get no handling here.
	 */
	protected void onPurchaseFailed(String requestId, ConnectionError error, boolean alreadyShowErrorMessage, final IssueKiosk issue, final View purchaseView)
	{
		TouchLocker.getInstance().unlock();
		
		if (error.getType() == ConnectionErrorType.ConsumableAlreadyBoughtError)
		{
			if(issue != null)
			{
				if(!alreadyShowErrorMessage)
				{
					String title = _context.getResources().getString(R.string.error);
					String question = _context.getResources().getString(R.string.an_error_occurred_during_google_play_startup__do_you_want_to_retry_);
					String yes = _context.getResources().getString(android.R.string.yes);
					String no = _context.getResources().getString(android.R.string.no);
					
					DialogUtils.showSimpleQuestionDial(_context, 0, title, question, yes, no, 
					new SimpleQuestionListener()
					{
						
						@Override
						public void dialogResponse(boolean positive, Object tag)
						{
							if (positive)
							{
								onBuyActionHappened(purchaseView,issue);
							}
						}
						
						@Override
						public void dialogCancelled(Object tag)
						{}
					});
				}
			}
		}
		else if(error.getType() == ConnectionErrorType.IssueAlreadyBoughtError) 
		{
			TouchLocker.getInstance().lock();
			
			// _context is cast to Activity, so this branch needs the controller to hold an
			// Activity context.
			RestoreManager.getInstance(_context).startRestore((Activity) _context, _context.getString(R.string.afdpkw_restore_issue_already_bought,RestoreManager.getInstance(_context).getMarketName()), new RestoreListener()
			{	
				@Override
				public void onRestoreFinished()
				{	
					TouchLocker.getInstance().unlock();
					
					_kkController.requestUserLibrary();
					updateIssuesKioskFromDB();
				}
			});
		}
	}

	/**
	 * Once the first part is on disk the source becomes readable before onCompleted arrives. An
	 * issue not in _issuesList is skipped, but listeners are still refreshed.
	 */
	@Override
	public void onFirstPartCompleted(String id, HashMap<String, Object> metadatas, boolean isStreamable)
	{
		// Missing metadata become empty strings, so getIssueForID always receives a non-null id.
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
		
		IssueKiosk issue = getIssueForID(issueId);
		
		if(issue != null)
		{
			SourceKiosk source = issue.getSourceKiosk(sourceId);
			
			if(source != null)
			{
				source.setReadable(true);
				source.setFirstPartDownloadProgress(100);
			}
		}
		
		performIssueUpdated(issue);
		performIssuesUpdated();
	}

	/**
	 * Stores every progress value but refreshes listeners at most once per REFRESH_MIN_DELAY ms
	 * across all downloads; e.g. events 0, 1500 and 2600 ms after a refresh give one more refresh,
	 * at 2600.
	 */
	@Override
	public void onProgressChanged(String id, HashMap<String, Object> metadatas, int globalPercentage, int onFirstPartPercentage)
	{
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issue = getIssueForID(issueId);
		
		if(issue != null)
		{
			SourceKiosk source = issue.getSourceKiosk(sourceId);
			
			if(source != null)
			{
				source.setDownloadStarted(true);
				source.setDownloading(true);
				source.setDownloadStarted(true);
				source.setDownloading(true);
				source.setFirstPartDownloadProgress(onFirstPartPercentage);
				source.setGlobalDownloadProgress(globalPercentage);
			}
		}
		
		long currentTimer = System.currentTimeMillis();
		
		if(currentTimer - refreshFrequenceTimer > REFRESH_MIN_DELAY)
		{
			refreshFrequenceTimer = currentTimer;
			
			performIssueUpdated(issue);
			performIssuesUpdated();
		}
	}

	/**
	 * For a multi-part source the stored hash is replaced with null before the flags are reset.
	 */
	@Override
	public void onCanceled(String id, HashMap<String, Object> metadatas)
	{
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");

		IssueKiosk issue = getIssueForID(issueId);
				

		if(issue != null && issue.getSourceKiosk(sourceId).getKind() == SourceKind.MULTI_PART){
			SettingsManager.addIssueHash(_context, issue.getId(), sourceId, null);
		}
		
		resetDownload(issue, sourceId);
	}

	/**
	 * Marks the source fully downloaded and readable with both progresses at 100, then refreshes
	 * listeners.
	 */
	@Override
	public void onCompleted(String zaveId, HashMap<String, Object> metadatas)
	{
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
		
		IssueKiosk issue = getIssueForID(issueId);
		
		if(issue != null)
		{
			SourceKiosk source = issue.getSourceKiosk(sourceId);
			
			if(source != null)
			{
				source.setDownloadStarted(false);
				source.setDownloading(false);
				source.setDownloadCancelling(false);
				source.setFirstPartDownloadProgress(100);
				source.setGlobalDownloadProgress(100);
				source.setDownloaded(true);
				source.setReadable(true);
			}
		}
		
		performIssueUpdated(issue);
		performIssuesUpdated();
	}

	/**
	 * Any failure, cancellation included, replaces the stored hash with null whatever the source
	 * kind, then resets the flags as onCanceled does.
	 */
	@Override
	public void onExceptionOccurred(String id, HashMap<String, Object> metadatas, Exception ex)
	{
		String issueId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_ISSUE_ID, "");
		String sourceId = CollectionsUtils.optStringFromMap(metadatas, METADATAS_KEY_SOURCE_ID, "");
		IssueKiosk issue = getIssueForID(issueId);
		
		
		if(issue != null){
			SettingsManager.addIssueHash(_context, issue.getId(), sourceId, null);
		}
		
		resetDownload(issue, sourceId);
		
		if (ex != null && !(ex instanceof CancellationException))
		{
		}
	}

	/**
	 * Maps an issue id to its content source and resets it; an unknown id leaves sourceId empty,
	 * so the two-argument resetDownload does nothing.
	 */
	protected void resetDownload(String issueId)
	{

		IssueKiosk issueKiosk = getIssueForID(issueId);
		String sourceId = "";
		
		if (issueKiosk != null)
		{	
			SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(SourceType.CONTENT);
			sourceId = sourceKiosk.getId();
		}
		else
		{
			String[] strings = issueId.split(SUFFIX_PREVIEW_ID);
			if (strings.length > 0)
			{
				String realIssueId = strings[0];
			}

			if (!TextUtils.isEmpty(issueId))
			{
				issueKiosk = getIssueForID(issueId);
			}

			if(issueKiosk != null){
				SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(SourceType.CONTENT);
				sourceId = sourceKiosk.getId();
			}
			
		}
		
		resetDownload(issueKiosk, sourceId);
	}
	
	/**
	 * Clears the running flags, then restores progress: a multi-part source takes whatever the
	 * download manager still reports, while any other kind goes back to zero. Listeners are
	 * refreshed only when both arguments are usable.
	 */
	protected void resetDownload(@Nullable IssueKiosk issueKiosk, @Nullable String sourceId){
		if(issueKiosk != null && !TextUtils.isEmpty(sourceId)){
			SourceKiosk sourceKiosk = issueKiosk.getSourceKiosk(sourceId);

			if(sourceKiosk != null){
				sourceKiosk.setDownloadStarted(false);
				sourceKiosk.setDownloading(false);
				sourceKiosk.setDownloadCancelling(false);

				if (sourceKiosk.getKind() == SourceKind.MULTI_PART)
				{
					// Multi-part progress is queried with the Zave id of the source, so a preview
					// source reads its own stored state.
					String zaveId = getZaveId(issueKiosk, sourceId);
					sourceKiosk.setGlobalDownloadProgress(ZaveDownloadManager.getInstance(_context).getGlobalProgress(zaveId));
					sourceKiosk.setFirstPartDownloadProgress(ZaveDownloadManager.getInstance(_context).getFirstPartProgress(zaveId));
					sourceKiosk.setDownloaded(ZaveDownloadManager.getInstance(_context).isDownloaded(zaveId));
					sourceKiosk.setReadable(ZaveDownloadManager.getInstance(_context).isFirstPartDownloaded(zaveId));
				}
				else
				{
					sourceKiosk.setGlobalDownloadProgress(0);
					sourceKiosk.setFirstPartDownloadProgress(0);
					sourceKiosk.setDownloaded(false);
					sourceKiosk.setReadable(false);
				}
			}

			performIssueUpdated(issueKiosk);
			performIssuesUpdated();
		}
	}

	/**
	 * Shows the no-connection dialog only when available is false.
	 */
	protected void onConnectivityAvailable(boolean available, boolean showError)
	{
		if (!available)
		{

			performShowInfoDialog(android.R.drawable.ic_dialog_alert, 
					_context.getResources().getString(R.string.no_connection),
					_context.getResources().getString(R.string.no_network__please_try_again), null);
			

		}
	}

	/**
	 * Empty hook for subclasses, so missing storage gives no feedback from this class.
	 */
	protected void onSDCardAvailable(boolean available, boolean showError)
	{

	}
	
	/**
	 * Each receiver is registered only when its flag says it is not yet registered.
	 */
	private void registerBroadcastReceivers()
	{
		if (!_registerSDCard)
			registerSDReceiver();
		if (!_registerConnectivity)
			registerConnectivityReceiver();
	}

	protected void unregisterBroadcastReceivers()
	{
		unregisterSDCardReceiver();
		unregisterConnectivityReceiver();
	}

	
	/**
	 * The receiver only clears IKNOW_IM_OFFLINE, when a connectivity broadcast does not carry
	 * EXTRA_NO_CONNECTIVITY as true; it never sets the flag, and a broadcast without extras leaves
	 * it unchanged.
	 */
	private void registerConnectivityReceiver()
	{
		if (_connectivityReceiver == null)
		{
			_connectivityReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context arg0, Intent intent)
				{
					boolean connected = false;

					Bundle e = intent.getExtras();
					if (e != null)
					{
						if (!e.getBoolean(ConnectivityManager.EXTRA_NO_CONNECTIVITY))
						{
							connected = true;
						}
						else
						{
							connected = false;
						}
					}

					// The phone is back online
					if (connected == true)
					{
						IKNOW_IM_OFFLINE = false;
					}
				}
			};
		}

		if (_registerConnectivity == false)
		{

			_registerConnectivity = true;

			IntentFilter connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

			try
			{
				_context.registerReceiver(_connectivityReceiver, connectivityFilter);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "Error while registering connectivity receiver", e);
			}
		}
	}

	/**
	 * Same flag pattern as the connectivity receiver. The file data scheme is added because media
	 * mount and eject broadcasts carry a file URI, and the receiver's body is empty.
	 */
	private void registerSDReceiver()
	{
		if (_sdCardReceiver == null)
		{
			_sdCardReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context arg0, Intent intent)
				{
					
				}
			};
		}

		if (_registerSDCard == false)
		{
			_registerSDCard = true;

			IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			ejectFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			ejectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			ejectFilter.addDataScheme("file");

			try
			{
				_context.registerReceiver(_sdCardReceiver, ejectFilter);
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "Error while registering SD card receiver", e);
			}
		}
	}

	/**
	 * The flag and receiver are reset only when unregisterReceiver succeeds; the receiver is built
	 * again on the next registration.
	 */
	private void unregisterConnectivityReceiver()
	{
		if (_connectivityReceiver != null && _registerConnectivity == true)
		{
			try
			{
				_context.unregisterReceiver(_connectivityReceiver);
				_registerConnectivity = false;
				_connectivityReceiver = null;
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "Error while unregistering connectivity receiver", e);
			}

		}
	}

	private void unregisterSDCardReceiver()
	{
		if (_sdCardReceiver != null && _registerSDCard == true)
		{
			try
			{
				_context.unregisterReceiver(_sdCardReceiver);
				_registerSDCard = false;
				_sdCardReceiver = null;
			}
			catch (IllegalArgumentException e)
			{
				Log.e(TAG, "Error while unregistering SD card receiver", e);
			}
		}
	}

    /**
     * Called on the main thread after _issuesList is refilled; it receives the task's own list,
     * not _issuesList.
     */
    public interface OnIssuesUpdated
    {
        void onIssuesUpdated(List<IssueKiosk> issues);
    }

	/**************************** Save memory *********************************/

	@Override
	public void onMemoryUpdateIssue()
	{
        // A memory update from MemoryController starts the same asynchronous reload as an
        // issue-list update.
        updateIssuesKioskFromDB();
	}
}
