package com.ralvavan.dp.kioskwidgets.restore;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener;
import com.ralvavan.dp.kioskwidgets.utils.KioskProgressDialog;
import com.ralvavan.kiosk.R;
import com.ralvavan.store.inapp.model.TransactionData;
import com.ralvavan.utils.DialogUtils;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

/**
 * RestoreManager
 */
public class RestoreManager implements KioskKitRestoreTransactionsListener
{
    /**
     * Logging tag, shared with the controller's name.
     */
    private static final String LOG_TAG = "RestoreController";
    /**
     * Lazily created singleton. Creation is unsynchronized, so the first call is expected on a
     * single thread.
     */
    public static RestoreManager sInstance;

    /**
     * Holds the application context, so the singleton never keeps an Activity alive through this
     * field.
     */
    private Context _context;
    /**
     * The last caller's activity, replaced on every restore start and used to build dialogs.
     */
    private Context _activity;
    
    private KioskProgressDialog _progressionDialog;
    private AlertDialog _informationDialog;
    private KioskKitController _kioskKitController;
    
    private String _marketName;
    
    /**
     * Only one listener at a time: each new restore start replaces the previous one.
     */
    private RestoreListener _restoreListener;
    
    /**
     * 
     * @param c - The context
     */
    private RestoreManager(Context c)
    {
        // Application context is kept because this object outlives any single activity.
        _context = c.getApplicationContext();
        _kioskKitController = KioskKitController.getInstance(_context);
        
        _marketName = _context.getString(R.string.afdpkw_market_googleplay);
        // A market type id of "4" switches the displayed store name from the Google Play label to
        // the Amazon label.
        if ("4".equals(ConnectionGlobals.MARKET_TYPE_ID))
        {
            _marketName = _context.getString(R.string.afdpkw_market_amazon);
        }      
    }

    /**
     * Get the instance
     * @param c - The context
     * @return RestoreManager
     */
    public static RestoreManager getInstance(Context c)
    {
        // The context passed on later calls is ignored once the instance exists.
        if(sInstance == null)
        {
            sInstance = new RestoreManager(c);
        }
        return sInstance;
    }
    
    /**
     * Start the restore process for all not restored transactions.
     * @param restoreListener - {@link RestoreListener}
     */
    public void startRestore(Context activity, RestoreListener restoreListener)
    {
    	// A null message makes the dialog fall back to the default confirmation text.
    	startRestore(activity, null, restoreListener);
    }
    
    /**
     * StartRestore without user question.
     * @param activity
     * @param restoreListener
     */
    public void startRestoreWithoutQuestion(Context activity, RestoreListener restoreListener)
    {
    	 // Skips the confirmation dialog and goes straight to the restore or the already-running
    	 // warning.
    	 _activity = activity;
         _restoreListener = restoreListener;
         startRestore();
    }

    /**
     * Start the restore process for all not restored transactions.
     * @param activity - The activity
     * @param informationToContinue - Messages to show before restore.
     * @param restoreListener - {@link RestoreListener}
     */
    public void startRestore(Context activity, String informationToContinue, RestoreListener restoreListener)
    {
        // Stored before the dialog is shown because the dialog callbacks and later progress
        // dialogs rely on these fields.
        _activity = activity;
        _restoreListener = restoreListener;

    	// Configure dialog box title
        String dialogTitle = _context.getString(R.string.afdpkw_restore_dialog_title_transactions);

        // Configure dialog box content
        String dialogContent = informationToContinue;
        // Default text names the market, for example "Google Play", through the format argument.
        if (dialogContent == null)
            dialogContent = _context.getString(R.string.afdpkw_restore_are_u_sure, _marketName);

        // Show dialog box to user
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(_activity, R.style.ThemeLightAlertDialog));
        // Cancelling by back press or outside touch reports finished, the same way the No button
        // does.
        dialogBuilder.setCancelable(true);
        dialogBuilder.setTitle(dialogTitle);
        dialogBuilder.setMessage(dialogContent);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            
            @Override
            public void onCancel(DialogInterface dialog)
            {
                performRestoreFinished();
            }
        });

        // Cancel button
        dialogBuilder.setNegativeButton(_context.getString(R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Close dialog
                dialog.dismiss();
                performRestoreFinished();
            }
        });

        // Validate button
        dialogBuilder.setPositiveButton(_context.getString(R.string.yes), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Close dialog
            	dialog.dismiss();          	
            	// Yes leads to the actual restore; the listener is then notified from the progress
            	// dialog's OK button or from the warning.
            	startRestore();
            }
        });

         // Show information dialog
        if(!Thread.currentThread().getName().contentEquals("main"))
        {
            // AlertDialog must be shown on the UI thread, so a call from a background thread is
            // posted there.
            SafeHandler.getInstance().createUIHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    _informationDialog = dialogBuilder.show();
                    _informationDialog.setCanceledOnTouchOutside(true);
                }
            });
        }
        else
        {
            _informationDialog = dialogBuilder.show();
            _informationDialog.setCanceledOnTouchOutside(true);
        }
    }
    
    /**
     * Start all not restored transactions in store.
     */
    private void startRestore()
    {
    	 // Verify if a restore process is already started, otherwise, start it
        if (!isTransactionsRestoring())
        {        	
            // This manager receives the retrieval, progress and completion callbacks below.
            _kioskKitController.restoreInAppTransactions(this);
            // The progress dialog is created only after the restore request, and only if an
            // activity is set.
            showProgressionDialog();        	
        }
        else
        {
        	// Show that restore process has already started as to the user
        	showWarningDialog(_context.getResources().getString(R.string.afdpkw_restore_already_started));
        }    
    }
    
    /**
     * Return if the transactions are being restore.
     * @return true is restoring transactions
     */
    public boolean isTransactionsRestoring()
    {
        // Restore state lives in the kiosk kit controller, so a restore started elsewhere also
        // counts.
        return _kioskKitController.isTransactionsRestoring();
    }
    
    /**
     * Get the market name.
     * @return the market name
     */
    public String getMarketName()
    {
        return _marketName;
    }
        
    /**
     * Show warning dialog.
     * @param dialogContent - The dialog content
     */
    public void showWarningDialog(String dialogContent)
    {  	
    	// Configure dialog box title
        String dialogTitle  = _context.getResources().getString(R.string.afdpkw_dialog_title_warning);
        
        // Show dialog box to user
        if (_activity != null)
        {
        	DialogUtils.showSimpleDialog(_activity, android.R.drawable.ic_dialog_alert, dialogTitle, dialogContent, null);
        	// Reporting finished right after the warning releases anything the caller locked, such
        	// as the touch lock.
        	performRestoreFinished();
        }
    }
    
    /**
     * Show progression dialog.
     */
    @SuppressLint("NewApi")
    private void showProgressionDialog()
    {
        // A null activity means no dialog and no progress updates; the callbacks below still
        // dereference _progressionDialog.
        if (_activity != null)
        {
            _progressionDialog = new KioskProgressDialog(_activity);
            _progressionDialog.setTitle(R.string.afdpkw_restore_dialog_title_transactions);
            _progressionDialog.setMessage(_context.getString(R.string.afdpkw_restore_market_communication_inprogress, _marketName));
            // Not cancelable, so the only way out is the OK button, which stays disabled until
            // completion.
            _progressionDialog.setCancelable(false);
            _progressionDialog.setIndeterminate(false);
            
            // Progress number format is only available from API 11, hence the version guard and
            // the lint suppression.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                _progressionDialog.setProgressNumberFormat(null);
            
            _progressionDialog.setProgress(0);
            _progressionDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    performRestoreFinished();
                    dialog.dismiss();
                }
            });
            _progressionDialog.show();
            // The button exists only after show(); enabling it earlier would throw.
            _progressionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            
            // The bar is hidden until at least one transaction is known to need restoring.
            _progressionDialog.setVisibilityToProgressBar(View.GONE);
        }
    }

	/* 
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener#onAllTransactionsRetrieved(java.util.List, com.ralvavan.dp.connection.error.ConnectionError)
	 */
	@Override
	public void onAllTransactionsRetrieved(List<TransactionData> transactionDatas, ConnectionError error)
	{
		// Show the progressBar if at least one transaction is to be restored
		if (transactionDatas.size() > 0)
			_progressionDialog.setVisibilityToProgressBar(View.VISIBLE);
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener#onTransactionRestoring(com.ralvavan.store.inapp.model.TransactionData, int, int)
	 */
	@Override
	public void onTransactionRestoring(TransactionData transactionData, int position, int count)
	{
		// Compute the progression message content
        String restoringInProgressMessage = String.format(_context.getString(R.string.afdpkw_restore_purchases_inprogress_plurial), position + 1, count);
        // Position 0 is the first item and uses the singular wording.
        if (position == 0){
        	restoringInProgressMessage = String.format(_context.getString(R.string.afdpkw_restore_purchases_inprogress_singular), position + 1, count);
        }
        
        _progressionDialog.setMessage(restoringInProgressMessage);
        // Float division avoids integer truncation: item 3 of 4 gives 75. A count of 0 would
        // divide by zero.
        _progressionDialog.setProgress((int)((float)(position + 1) / count * 100));
	}

	/* 
	 * (non-Javadoc)
	 * @see com.ralvavan.dp.kioskkit.listener.KioskKitRestoreTransactionsListener#onAllTransactionsRestored(com.ralvavan.dp.connection.error.ConnectionError)
	 */
	@Override
	public void onAllTransactionsRestored(ConnectionError error)
	{
		String messageError;		
		
		// On success error may be null; only the failure branches call error.getType().
		if (ConnectionError.isSuccess(error))
        {
			// Show to user that restoring progression is finished with success
			_progressionDialog.setProgress(100);
			 messageError = _context.getString(R.string.afdpkw_restore_succeed);
			_progressionDialog.setMessage(messageError);
        }
		else if (error.getType() == ConnectionError.ConnectionErrorType.NoTransactionsToRestore)
        {
			// return error is no transactions to restore
			 messageError = _context.getString(R.string.afdpkw_restore_any_purchases_to_restore);
			 
			 // No transactions is reported as a neutral message with the bar reset and hidden.
			 _progressionDialog.setProgress(0);
			 _progressionDialog.setMessage(messageError);
			 _progressionDialog.setVisibilityToProgressBar(View.GONE);
        }
		else
		{
			// An error occurred, return information to user
			messageError = _context.getString(R.string.afdpkw_restore_error) + "\n" + error.getMessage();
			
			_progressionDialog.setProgress(100);
			_progressionDialog.setMessage(getErrorMessageFormatted(messageError));
			_progressionDialog.setVisibilityToProgressBar(View.GONE);
		}	
		
		// Enabling OK is the only exit from the dialog, and pressing it reports finished.
		_progressionDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
	}

	/**
	 * Gets the message error formatted.
	 *
	 * @param error the error
	 * @return the message error formatted
	 */
	private Spanned getErrorMessageFormatted(String error)
	{
		// The mask keeps only RGB, so 0xFFAA0000 becomes "#AA0000".
		String fontColor = String.format("#%06X", (0xFFFFFF & _context.getResources().getColor(R.color.afdpkw_message_error))); 		
		Spanned messageError = Html.fromHtml("<font color='" + fontColor + "'>" + error + "<font>"); 
		
		return messageError;
	}
	
	/**
	 * Performs on restore finished.
	 */
	public void performRestoreFinished()
	{
		// The listener may be null when a restore is started without one.
		if (_restoreListener != null)
			_restoreListener.onRestoreFinished();	
	}
	
	/**
	 * RestoreListener
	 */
	public interface RestoreListener
	{
		/**
		 * On restore finished.
		 */
		public void onRestoreFinished();
	}
}
