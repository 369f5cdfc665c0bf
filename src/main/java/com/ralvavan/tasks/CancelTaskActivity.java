/*
 * Asks the user to confirm cancelling a task, showing the question over an empty layout. On yes,
 * it reads the TASK_ID extra, asks TasksManagerProxy to find that task, and calls cancel(false) on
 * the found task's head. Every answer or dismissal finishes the activity. After yes, finish() runs
 * right after find is requested, without waiting for the listener.
 */
package com.ralvavan.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ralvavan.framework.R;
import com.ralvavan.utils.DialogUtils;

public class CancelTaskActivity extends Activity
{
	LinearLayout _root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// An empty layout is enough as content, since the dialog carries all the UI.
		_root = new LinearLayout(this);
		setContentView(_root);

		DialogUtils.showSimpleQuestionDial(this, android.R.drawable.ic_dialog_alert,
				getResources().getString(android.R.string.dialog_alert_title),
				getResources().getString(R.string.confirm_cancel),
				getResources().getString(R.string.yes), getResources().getString(R.string.no),
				new DialogUtils.SimpleQuestionListener()
				{
					@Override
					public void dialogResponse (boolean result, Object tag)
					{
						if (result)
						{
							Long idTask = null;
							Bundle extras = getIntent().getExtras();
							// Without the TASK_ID key, idTask stays null and is passed to find as
							// is.
							if (extras.containsKey("TASK_ID"))
								idTask = extras.getLong("TASK_ID");
							TasksManagerProxy proxy =
									TasksManagerProxy.getInstance(CancelTaskActivity.this);

							proxy.find(idTask, new TasksManagerProxy.SearchTaskRequestListener()
							{
								@Override
								public void onTaskRequestReturned (Task<?, ?, ?> t)
								{
									// The listener can receive null when no task matches, and then
									// nothing is cancelled.
									if (t != null)
										t.head().cancel(false);
								}
							});

							finish();
						}
						else
						{
							finish();
						}
					}

					@Override
					public void dialogCancelled (Object tag){
						finish();
					}
				}, "CANCEL_TASK");
		
		super.onCreate(savedInstanceState);
	}

}
