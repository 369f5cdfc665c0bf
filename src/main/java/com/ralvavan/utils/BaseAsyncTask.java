package com.ralvavan.utils;

import android.os.AsyncTask;
import android.os.Build;

/**
 * Base Async.
 *
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	/**
	 * @deprecated Use {@link #submit(Object...)} instead.
	 */
	@Deprecated()
	public final void execute() {
		// The null array cast picks the varargs overload, so doInBackground gets null parameters.
		submit((Params[]) null);
	}

	public final void submit(Params... params) {
		// API level 11 is Honeycomb; from there on, tasks run in parallel on the shared thread
		// pool.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// after honeycomb the default behavior for the executing the async task is serial...
			// we want to force the parallel execution mode.
			executeOnExecutor(THREAD_POOL_EXECUTOR, params);
		} else {
			super.execute(params);
		}
	}
}
