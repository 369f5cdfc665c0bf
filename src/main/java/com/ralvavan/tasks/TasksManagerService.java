/*
 * Android Service that hosts a TasksManager, runs posted tasks in the foreground with a
 * notification, and stops itself when all tasks are complete. The notification setup, listeners
 * and view factory are static, so they can be set before the service exists. onCreate publishes
 * the instance through getInstance, builds a presenter when no custom Notification was set, and
 * then calls the start listener. onDestroy clears the instance and calls the stop listener, so
 * code such as TasksManagerProxy can tell from getInstance whether the service is up.
 */
package com.ralvavan.tasks;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ralvavan.events.GenericEvent2;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.services.LocalBinder;

import java.util.Iterator;

public class TasksManagerService extends Service {
	private static TasksManagerService _instance = null;
	private TasksManager _tasksManager;
	private static ITasksManagerView _view;
	private static Notification _notification;
	private static int _notifId;
	private static OnStartServiceListener _onStartListener;
	private static OnStopServiceListener _onStopListener;
	private TasksManagerPresenter _presenter;
	private static TaskViewFactory _taskViewFactory;
	/**
	 * Set to true in onCreate and to false in onDestroy; isRunning reads it without needing an
	 * instance.
	 */
	private static boolean _isRunning = false;

	public static void setOnStopServiceListener(OnStopServiceListener listener) {
		_onStopListener = listener;
	}

	public static void setOnStartServiceListener(OnStartServiceListener listener) {
		_onStartListener = listener;
	}

	public static TasksManagerService getInstance() {
		return _instance;
	}

	public static boolean isRunning() {
		return _isRunning;
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate() {
		super.onCreate();
		// Set before the start listener runs, so OnStart sees a non-null getInstance.
		_instance = this;

		// A custom Notification set through setView(int, Notification) skips the presenter;
		// otherwise a default notification view is built if none was supplied, and the presenter
		// links the tasks manager to that view.
		if (_notification == null) {
			if (_view == null)
				_view = new TasksManagerNotifView(this, android.R.drawable.stat_sys_download, "Processing Task",
						"Download...", null);

			_presenter = new TasksManagerPresenter(this, _tasksManager, _view);
			_presenter.setTaskViewFactory(_taskViewFactory);
		}

		_isRunning = true;

		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i("information", "TasksManagerService onCreate");

		if (_onStartListener != null)
			_onStartListener.OnStart();
	}

	@Override
	@SuppressLint("NewApi")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i("information", "TasksManagerService Received start id " + startId + ": " + intent);

		// START_NOT_STICKY means the system does not recreate the service after killing it, so
		// pending work does not restart by itself.
		return START_NOT_STICKY;
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		super.onDestroy();
		_isRunning = false;
		// With the instance cleared, proxy calls take their not-running paths.
		_instance = null;

		if (_onStopListener != null)
			_onStopListener.OnStop();

		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i("information", "TasksManagerService OnDestroy.");

	}

	@Override
	@SuppressLint("NewApi")
	public IBinder onBind(Intent intent) {
		return new LocalBinder<TasksManagerService>(this);
	}

	/**
	 * The task manager exists from construction, before onCreate, and gets the completion listener
	 * that ends the service.
	 */
	public TasksManagerService() {
		_tasksManager = new TasksManager();
		_tasksManager.addWeakAllTasksCompletedListener(allTaskCompleteListener);
	}

	SimpleEvent allTaskCompleteListener = new SimpleEvent() {

		@Override
		public void performed(Object sender) {
			// Runs once every task is complete: removes the foreground notification and stops the
			// service.
			stopForeground(true);
			stopSelf();
			if (com.ralvavan.utils.Debug.LOGENABLED)
				Log.i("information", "Stop foreground. All taskComplete");
		}

	};

	/**
	 * The view's progress is reset to zeros, and the service enters the foreground before the task
	 * is queued; a custom Notification takes precedence over the view's own.
	 */
	public <Result> void post(Task<?, ?, Result> task) {
		if (_view != null)
			_view.setProgress(task, 0, 0, 0, null);

		if (_notification != null)
			startForeground(_notifId, _notification);
		else if (_view != null)
			startForeground(_view.getId(), _view.getNotification());

		_tasksManager.post(task);
	}

	public void addWeakChangeEventListener(GenericEvent2<ChangeType, Task<?, ?, ?>> evt) {
		_tasksManager.addWeakChangeEventListener(evt);
	}

	public void addWeakAllTasksCompletedListener(SimpleEvent evt) {
		_tasksManager.addWeakAllTasksCompletedListener(evt);
	}

	public void remove(Task<?, ?, ?> task) {
		_tasksManager.remove(task);
	}

	public Iterator<Task<?, ?, ?>> iterator() {
		return _tasksManager.iterator();
	}

	public Task<?, ?, ?> find(Long id) {
		return _tasksManager.find(id);
	}

	public static void setView(ITasksManagerView v) {
		// Choosing a view clears any custom Notification, so the next onCreate builds a presenter;
		// setView(int, Notification) leaves the view in place, and the notification then wins in
		// post.
		_view = v;
		_notification = null;
	}

	public static void setView(int notifId, Notification notif) {
		_notification = notif;
		_notifId = notifId;
	}

	public static void setTaskViewFactory(TaskViewFactory factory) {
		_taskViewFactory = factory;
	}

	public void putFirst(Task<?, ?, ?> t) {
		_tasksManager.putFirst(t);
	}

	/**
	 * Cancels every task, leaves the foreground and stops the service, after which onDestroy runs.
	 */
	public void stop() {
		_tasksManager.cancelAllTask();
		stopForeground(true);
		stopSelf();
	}

	public void stop(boolean hideNotif) {
		// The notification can be hidden only through the presenter, which exists only when no
		// custom Notification was set at creation.
		if (_presenter != null && hideNotif)
			_presenter.disableNotif();

		_tasksManager.cancelAllTask();
		stopForeground(true);
		stopSelf();
	}

	public void removeNotif(String id) {
		if (_presenter != null)
			_presenter.removeNotif(id);
	}

	public abstract class NotificationFactory {
		public abstract ITaskView<Integer> getNotification(Task<?, ?, ?> task);
	}

	public interface OnStartServiceListener {
		public void OnStart();
	}

	public interface OnStopServiceListener {
		public void OnStop();
	}
}
