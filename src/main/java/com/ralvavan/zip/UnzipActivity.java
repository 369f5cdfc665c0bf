package com.ralvavan.zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.events.EventArgs;
import com.ralvavan.events.GenericEvent;
import com.ralvavan.events.SimpleEvent;
import com.ralvavan.framework.R;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.utils.WakeLockManager;

/**
 * Progress bar for zip file extraction. If anything goes wrong, UnzipActivity will not handle it and it's up to the
 * caller to handle RESULT_CANCELED.
 */
public class UnzipActivity extends Activity implements View.OnClickListener
{

	/**
	 * Required extras parameters <br>
	 * Intent data must contain the zip Path to extract in EXTRA_TO_UNZIP_PATH
	 */
	public static final String EXTRA_TO_UNZIP_PATH = "ZipPath";

	/**
	 * Required extras parameters <br>
	 * Intent data must contain the targetPath where you want your file unzipped in EXTRA_TARGET_PATH
	 */
	public static final String EXTRA_TARGET_PATH = "targetPath";

	/**
	 * Optional extras parameters <br>
	 * keepTarget flag passed to the underlying unzip task, false by default.
	 */
	public static final String EXTRA_OPT_KEEPTARGET = "keepTarget";

	/**
	 * Result extras <br>
	 * Result is accessible from EXTRA_RESULT <br>
	 * if needed, zip file path is accessible from EXTRA_RESULT_ZIP_PATH.
	 */
	public static final String EXTRA_RESULT_ZIP_PATH = "ZipPathResult";

	/**
	 * Result extras <br>
	 * Extra can be recovered from EXTRA_RESULT
	 */
	public static final String EXTRA_RESULT = "result";

	/**
	 * Result extras <br>
	 * Add String Extra EXTRA_RESULT_ERROR with the exception message
	 */
	public static final String EXTRA_RESULT_ERROR = "ResultError";

	/** Underlying UnZip process */
	private UnzipTask _unzipTask;
	/**
	 * Passed to UnzipTask as keepTarget; its meaning is defined by the task.
	 */
	private boolean _keepTarget;
	private ProgressBar _progressBar;
	private String _zipPath;
	private String _targetPath;
	private TextView _progressTxt;

	/**
	 * getExtras() is assumed non-null: starting this activity without extras throws here. The wake
	 * lock acquired below is released only by the complete, exception or cancel listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.utils_extracting);
		Bundle extras = getIntent().getExtras();
		_zipPath = extras.getString(EXTRA_TO_UNZIP_PATH);
		_targetPath = extras.getString(EXTRA_TARGET_PATH);
		_keepTarget = extras.getBoolean(EXTRA_OPT_KEEPTARGET, false);
		buildUI();
		WakeLockManager.getInstance(getApplicationContext()).acquireWakeLock();
		_unzipTask = new UnzipTask(getApplicationContext(), _zipPath, _targetPath, false, _keepTarget);

		// The listeners are registered as weak references, so they are held in fields of this
		// activity to keep them reachable for as long as it lives.
		_unzipTask.addWeakCancelListener(cancelUnzipEvent);
		_unzipTask.addWeakExceptionListener(exceptionUnzipEvent);
		_unzipTask.addWeakStartListener(startUnzipEvent);
		_unzipTask.addWeakProgressListener(progressUnzipEvent);
		_unzipTask.addWeakCompleteListener(completeUnzipEvent);

		_unzipTask.execute();

	}

	private void buildUI()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout contener = (LinearLayout) inflater.inflate(R.layout.progress_layout, null);
		_progressBar = (ProgressBar) contener.findViewById(R.id.progressBar1);
		_progressBar.setIndeterminate(true);
		_progressTxt = (TextView) contener.findViewById(R.id.textView2);
		_progressTxt.setText(" ");
		Button cancelButton = (Button) contener.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(this);
		setContentView(contener);
	}

	@Override
	public void onClick(View v)
	{
		// The cancel button is matched by its tag rather than by id, so the layout must tag it
		// "cancel". Any view without a tag throws on toString().
		if (v.getTag().toString().contentEquals("cancel"))
		{
			// Disabled first so repeated taps cannot cancel twice. The result is reported through
			// cancelUnzipEvent.
			v.setEnabled(false);
			_unzipTask.cancel(true);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		// Back cancels like the cancel button; cancelUnzipEvent releases the wake lock and finishes.
		_unzipTask.cancel(true);
	}

	private SimpleEvent startUnzipEvent = new SimpleEvent()
	{

		@Override
		public void performed(Object sender)
		{
			// The bar switches from indeterminate to a 0–100 scale once the task reports it has
			// started.
			_progressBar.setIndeterminate(false);
			_progressBar.setMax(100);
			_progressTxt.setText("0 %");
		}
	};

	private GenericEvent<SimpleProgress> progressUnzipEvent = new GenericEvent<SimpleProgress>()
	{

		@Override
		public void performed(Object sender, final EventArgs<SimpleProgress> progress)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Progress is treated as a percentage, e.g. 42 gives setProgress(42) and the
					// text "42 %".
					_progressBar.setProgress(progress.getValue1().getProgress().intValue());
					_progressTxt.setText((progress.getValue1().getProgress()) + " %");
				}
			});
		}
	};

	private GenericEvent<String> completeUnzipEvent = new GenericEvent<String>()
	{

		@Override
		public void performed(Object sender, EventArgs<String> event)
		{
			// Unlike the exception and cancel paths, this one is not posted with runOnUiThread, so
			// it runs on whichever thread delivers the completion.
			WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();

			Intent result = new Intent();
			// EXTRA_RESULT carries the target path that was requested, not a path reported by the
			// task.
			result.putExtra(EXTRA_RESULT, _targetPath);
			result.putExtra(EXTRA_RESULT_ZIP_PATH, _zipPath);
			setResult(Activity.RESULT_OK, result);
			finish();
		}
	};

	private GenericEvent<Exception> exceptionUnzipEvent = new GenericEvent<Exception>()
	{

		@Override
		public void performed(Object sender, final EventArgs<Exception> event)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();

					Intent intent = new Intent();
					// The caller receives RESULT_CANCELED, and the exception message goes into
					// EXTRA_RESULT_ERROR.
					intent.putExtra(EXTRA_RESULT_ERROR, event.getValue1().getMessage());
					setResult(Activity.RESULT_CANCELED, intent);
					finish();
				}
			});
		}
	};

	private SimpleEvent cancelUnzipEvent = new SimpleEvent()
	{

		@Override
		public void performed(Object sender)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					WakeLockManager.getInstance(UnzipActivity.this).releaseWakeLock();
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
	};

}
