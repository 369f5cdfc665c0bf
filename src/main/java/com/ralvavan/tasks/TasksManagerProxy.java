/*
 * Routes task operations to the running TasksManagerService and buffers posts while that service
 * is not yet running. getInstance creates one shared proxy bound to the application context and
 * registers it as the service's start and stop listener. postSerial forwards straight to the
 * service when an instance exists; otherwise it queues an AsyncRequest and starts the service, and
 * OnStart replays the queue once the service's onCreate calls back. putFirst, remove, find and
 * getTasks act only when the service exists; otherwise they do nothing or return empty or null
 * results.
 */
package com.ralvavan.tasks;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Collections;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class TasksManagerProxy implements TasksManagerService.OnStartServiceListener,
		TasksManagerService.OnStopServiceListener {

	Context _context;
	private static final String TAG = "TaskManagerProxy";
	private static TasksManagerProxy _instance;

	/**
	 * Used to store all incoming request while tasksmanagerService is starting
	 */
	Queue<AsyncRequest> _pendingRequest = new ConcurrentLinkedQueue<TasksManagerProxy.AsyncRequest>();

	private TasksManagerProxy(Context context) {
		// Keeping the application context rather than the caller's means this long-lived shared
		// object does not hold on to an activity.
		_context = context.getApplicationContext();
		// These registrations let OnStart replay _pendingRequest after the service starts; a later
		// call to the same static setters would replace this proxy as listener.
		TasksManagerService.setOnStartServiceListener(this);
		TasksManagerService.setOnStopServiceListener(this);
	}

	/**
	 * Only the first call's context is used; later calls return the existing proxy and ignore
	 * their context.
	 */
	public static TasksManagerProxy getInstance(Context context) {
		if (_instance == null)
			_instance = new TasksManagerProxy(context);

		return _instance;
	}

	/**
	 * Dropped when the service is not running, unlike postSerial, which queues the task.
	 */
	public void putFirst(Task<?, ?, ?> t) {
		if (TasksManagerService.getInstance() != null)
			TasksManagerService.getInstance().putFirst(t);
	}

	public void startService() {
		// A start is requested only when no instance exists; the service's onCreate then publishes
		// the instance and calls OnStart.
		if (TasksManagerService.getInstance() == null)
			_context.startService(new Intent(_context, TasksManagerService.class));
	}

	public void postSerial(Task<?, ?, ?> t) {
		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i(TAG, "TaskManagerProxy post");

		if (TasksManagerService.getInstance() != null)
			TasksManagerService.getInstance().post(t);
		else {
			// The queued request captures t and replays service.post(t) in OnStart, so posts made
			// before the service exists keep their order.
			_pendingRequest.add(new AsyncRequest() {

				@Override
				void process(TasksManagerService service) {
					service.post(t);

				}

				@Override
				boolean isRemoveAble() {
					return false;
				}

			});
			startService();
		}

	}

	public Iterator<Task<?, ?, ?>> getTasks() {
		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i(TAG, "TaskManagerProxy getTasks isRunning");

		// Starting from an empty iterator lets callers loop without a null check when the service
		// is not running.
		Iterator<Task<?, ?, ?>> tasksIterator = Collections.<Task<?, ?, ?>> emptyList().iterator();
		if (TasksManagerService.getInstance() != null)
			tasksIterator = TasksManagerService.getInstance().iterator();
		return tasksIterator;
	}

	/**
	 * The listener is called synchronously, and with null when the service is not running.
	 */
	public void find(Long id, SearchTaskRequestListener listener) {
		if (TasksManagerService.getInstance() != null)
			listener.onTaskRequestReturned(TasksManagerService.getInstance().find(id));
		else
			listener.onTaskRequestReturned(null);
	}

	public void remove(Task<?, ?, ?> t) {
		if (com.ralvavan.utils.Debug.LOGENABLED)
			Log.i(TAG, "TaskManagerProxy remove isRunning");

		if (TasksManagerService.getInstance() != null)
			TasksManagerService.getInstance().remove(t);
	}

	public void stop() {
		// Clearing the queue first means queued posts are not replayed if the service starts
		// later; OnStart would then find it empty and stop the service.
		_pendingRequest.clear();
		if (TasksManagerService.getInstance() != null)
			TasksManagerService.getInstance().stop();
	}

	public void stop(boolean hideNotification) {
		_pendingRequest.clear();
		if (TasksManagerService.getInstance() != null)
			TasksManagerService.getInstance().stop(hideNotification);
	}

	public void setNotifView(ITasksManagerView view) {
		TasksManagerService.setView(view);
	}

	public void setNotifView(int notificationId, Notification notif) {
		TasksManagerService.setView(notificationId, notif);
	}

	public void setTaskViewFactory(TaskViewFactory factory) {
		TasksManagerService.setTaskViewFactory(factory);
	}

	@Override
	public void OnStop() {

	}

	@Override
	public void OnStart() {
		if (TasksManagerService.getInstance() != null) {
			if (com.ralvavan.utils.Debug.LOGENABLED)
				Log.i(TAG, "TasksManagerProxy connected to TasksManagerService.");

			// With nothing queued, the service stops right after starting; otherwise each queued
			// request is taken in FIFO order and run against the service, and requests added
			// during the loop are picked up by the same peek/poll loop.
			if (_pendingRequest.size() == 0)
				TasksManagerService.getInstance().stop();
			else {
				while (_pendingRequest.peek() != null) {
					AsyncRequest req = _pendingRequest.poll();
					req.process(TasksManagerService.getInstance());
				}
			}
		}
	}

	public interface OnServiceBoundListener {
		public void onServiceBound(Service boundService);
	}

	public interface AllTasksRequestListener {
		public void onAllTasksRequestReturned(Iterator<Task<?, ?, ?>> tasks);
	}

	public interface SearchTaskRequestListener {
		public void onTaskRequestReturned(Task<?, ?, ?> task);
	}

	/**
	 * A deferred operation kept in _pendingRequest; process runs it against the service once the
	 * service exists.
	 */
	abstract class AsyncRequest {
		abstract void process(TasksManagerService service);

		abstract boolean isRemoveAble();
	}

}
