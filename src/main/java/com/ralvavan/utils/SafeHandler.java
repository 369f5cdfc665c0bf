/*
 * Runs work on the main thread from any thread, either without waiting or blocking until the work
 * finishes; a caller already on the main thread runs the work inline. A lazily created singleton
 * holds one shared main-looper handler for post and postAndWait, while postAndWaitInUI creates a
 * new handler on each call.
 */
package com.ralvavan.utils;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler {
	private Handler _handler;

	private SafeHandler() {

	}

	private static class SafeHandlerHolder {

		/**
		 * Created when getInstance first touches the holder; class initialization makes this
		 * happen once.
		 */
		private static SafeHandler sInstance = new SafeHandler();
	}

	public static SafeHandler getInstance() {

		return SafeHandlerHolder.sInstance;
	}

	public Handler createHandler() {

		Looper lp = Looper.myLooper();
		if (lp == null) {
			lp = Looper.getMainLooper();
		}
		return new Handler(lp);
	}

	public synchronized void post(Runnable process) {

		if (Looper.myLooper() == Looper.getMainLooper())
			process.run();
		else {
			if (_handler == null)
				_handler = createUIHandler();
			_handler.post(process);
		}
	}

	public void postAndWait(Runnable process) {

		if (Looper.myLooper() == Looper.getMainLooper())
			process.run();
		else {
			WaitRunnable waitRunnable = new WaitRunnable(process);

			try {
				if (_handler == null)
					_handler = createUIHandler();
				_handler.post(waitRunnable);

				synchronized (waitRunnable) {
					// Looping on isDone guards against spurious wakeups and against waiting after
					// the task has already finished. An interrupt ends the wait early, and the
					// task may still be pending.
					while (!waitRunnable.isDone())
						waitRunnable.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void postAndWaitInUI(Runnable process) {

		if (Looper.myLooper() == Looper.getMainLooper())
			process.run();
		else {
			WaitRunnable waitRunnable = new WaitRunnable(process);

			try {
				Handler handler = createUIHandler();
				handler.post(waitRunnable);

				synchronized (waitRunnable) {
					while (!waitRunnable.isDone())
						waitRunnable.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public Handler createUIHandler() {

		return new Handler(Looper.getMainLooper());
	}

	public void removeCallbacks(Runnable run) {

		// Only the shared handler is reached, so work posted by postAndWaitInUI cannot be removed
		// here.
		if (_handler != null)
			_handler.removeCallbacks(run);
	}

	private class WaitRunnable implements Runnable {

		Runnable _process;
		boolean _done;

		WaitRunnable(Runnable process) {

			_process = process;
		}

		@Override
		public void run() {

			try {
				_process.run();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The flag is set under the same lock the waiter holds, inside finally, so the
				// waiting thread is released even if the task throws.
				synchronized (this) {

					_done = true;
					notifyAll();
				}
			}
		}

		boolean isDone() {

			return _done;
		}
	}
}
