/*
 * Shows a confirm dialog that restores store purchases, then turns into a progress and result view
 * without closing. The constructor picks the market name and question message. onCreate builds the
 * layout and buttons, and onShow wires the buttons. Each attach to a window resets the dialog to
 * the question state. The first positive click hands control to the controller, whose listener
 * callbacks drive initProgression, updateProgression and stopProgression in that order. After that
 * the positive button only dismisses. setMessage and displayGenericMessageAlreadyPurchase only
 * take effect if called before the dialog is shown.
 */
package com.ralvavan.storekit.view.restore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.controller.implement.restore.RestoreControllerImpl;
import com.ralvavan.storekit.controller.implement.restore.RestoreErrorType;
import com.ralvavan.storekit.controller.interfaces.restore.RestoreControllerInterface;
import com.ralvavan.storekit.controller.listener.restore.RestoreListener;

public class RestoreDialog extends AlertDialog implements DialogInterface.OnShowListener {

    private TextSwitcher _messageSwitcher;
    private TextView _messageError;
    private ProgressBar _progressBar;

    /**
     * Runs the restore and keeps the list of failed SKUs that stopProgression counts.
     */
    private RestoreControllerInterface _controller;

    /** Message to display */
    private String _messageToDisplay;
    /** Nb of transaction succeed (used to display the progression)*/
    private int _nbTransactionSucceed;
    private String _marketName;

    /**
     * True until the first progress event, which sets the bar's max and shows it; later events
     * only update it.
     */
    private boolean _hasToInitProgressBar;
    /**
     * Chooses what a positive click does: false starts a restore, true (set by stopProgression)
     * dismisses.
     */
    private boolean _enablePositiveDismiss;


    private View _rootView;


	public RestoreDialog(@NonNull Context context) {
		super(context);

        initDefaultProperties();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        _rootView = getLayoutInflater().inflate(R.layout.restore_layout, null);

        _messageSwitcher = (TextSwitcher) _rootView.findViewById(R.id.restore_message);
        _messageError = (TextView) _rootView.findViewById(R.id.restore_message_error);
        _progressBar = (ProgressBar) _rootView.findViewById(R.id.restore_progressbar);
        // Doubles the bar's height without changing its layout size.
        _progressBar.setScaleY(2f);

        setView(_rootView);

        _messageSwitcher.setInAnimation(getContext(), R.anim.afdpreader_slide_bottom_to_top);
        _messageSwitcher.setOutAnimation(getContext(), R.anim.afdpreader_slide_top_to_bottom);
        // TextSwitcher needs this factory to build the two 16sp TextViews it alternates between
        // when animating.
        _messageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView myText = new TextView(getContext());
                myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                return myText;
            }
        });

        _hasToInitProgressBar = true;

        // Null listeners only create the buttons; onShow replaces their click handling so a click
        // does not close the dialog automatically.
        setButton(AlertDialog.BUTTON_POSITIVE, getContext().getString(R.string.yes), (OnClickListener) null);
        setButton(AlertDialog.BUTTON_NEGATIVE, getContext().getString(R.string.no), (OnClickListener) null);

        setOnShowListener(this);

		// The buttons only exist after super.onCreate, so getButton must come after this call or
		// it returns null.
		super.onCreate(savedInstanceState);

        Resources resources = getContext().getResources();

        int color = resources.getColor(R.color.app_solid_primary_text_color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resources.getColor(R.color.app_solid_primary_text_color, null);
        }

        // Both buttons use the same primary text color.
        getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
        getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(color);
	}

    @Override
    public void onAttachedToWindow() {
        // Runs each time the dialog's window is added, so showing the dialog again after a dismiss
        // restarts from the question with a hidden bar.
        initProperties();
        resetProperties();

        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }

    private void initDefaultProperties() {
        _controller = new RestoreControllerImpl();

        // Uses one of two market name strings, depending on whether MARKET_TYPE_ID equals "4".
        int marketName = ConnectionGlobals.MARKET_TYPE_ID.equals("4") ? R.string.afdpkw_market_amazon : R.string.afdpkw_market_googleplay;
        _marketName = getContext().getString(marketName);
        _messageToDisplay = getContext().getString(R.string.afdpkw_restore_are_u_sure, _marketName);

        _nbTransactionSucceed = 0;
    }

    private void initProperties() {
        // Sets the text without the slide animation.
        _messageSwitcher.setCurrentText(_messageToDisplay);
    }

    private void resetProperties() {
        _enablePositiveDismiss = false;

        _nbTransactionSucceed = 0;

        _progressBar.setProgress(0);
        _hasToInitProgressBar = true;
        _progressBar.setVisibility(View.GONE);
        _messageError.setVisibility(View.GONE);

        // Default configuration for Button
        getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.VISIBLE);
        // Restores the "yes" label that initProgression replaced with "ok".
        getButton(AlertDialog.BUTTON_POSITIVE).setText(getContext().getString(R.string.yes));

    }

    /**
     * Called from a positive click while _enablePositiveDismiss is false. Touch is locked when the
     * restore starts and unlocked when it finishes.
     */
    private void onRestore() {
        _controller.onRestore(new RestoreListener() {
            @Override
            public void onRestoreStarted(int numberOfRestoration) {
                // Do not touch !
                TouchLocker.getInstance().lock();
                initProgression(numberOfRestoration);
            }

            @Override
            public void onProgress(boolean isSuccessEvent, int currentRestoreTaskDone, int nbRestoreTask) {
                updateProgression(isSuccessEvent, currentRestoreTaskDone, nbRestoreTask);
            }

            @Override
            public void onRestoreFinished(RestoreErrorType errorType) {
                stopProgression(errorType);
                TouchLocker.getInstance().unlock();
            }
        });
    }

    private void initProgression(int numberOfRestoration) {
        String communicationInProgress = getContext().getString(R.string.afdpkw_restore_market_communication_inprogress, _marketName);

        _messageSwitcher.setText(communicationInProgress);
        TouchLocker.getInstance().lock();

        // Hide negative button
        getButton(AlertDialog.BUTTON_NEGATIVE).setVisibility(View.GONE);

        // The button is disabled during the restore, so the user cannot start a second restore or
        // dismiss early; stopProgression enables it again.
        getButton(AlertDialog.BUTTON_POSITIVE).setText(getContext().getString(R.string.ok));
        getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    private void updateProgression(boolean isSuccessEvent, int currentRestoreTaskDone, int nbRestoreTask) {
        // Only successes count toward the message, but failed events still move the bar through
        // currentRestoreTaskDone.
        _nbTransactionSucceed += (isSuccessEvent) ? 1 : 0;

        int progressMessageID;
        // Singular only when exactly one purchase succeeded; zero or several use the plural
        // string.
        if (_nbTransactionSucceed == 1) {
            progressMessageID = R.string.afdpkw_restore_purchases_inprogress_singular;
        } else {
            progressMessageID = R.string.afdpkw_restore_purchases_inprogress_plurial;
        }

        // Example with nbRestoreTask 3: the first event sets max to 3, shows an indeterminate bar
        // and animates the text formatted with (1, 3) if it succeeded. The second event makes the
        // bar determinate at currentRestoreTaskDone.
        if (_hasToInitProgressBar) {
            _hasToInitProgressBar = false;
            // The max is taken once, from the first event's total.
            _progressBar.setMax(nbRestoreTask);
            _progressBar.setVisibility(View.VISIBLE);

            _progressBar.setIndeterminate(true);

            _messageSwitcher.setText(String.format(getContext().getString(progressMessageID), _nbTransactionSucceed, nbRestoreTask));
        } else {
            _progressBar.setIndeterminate(false);

            // setCurrentText swaps the text without animating, so frequent updates don't each
            // slide.
            _messageSwitcher.setCurrentText(String.format(getContext().getString(progressMessageID), _nbTransactionSucceed, nbRestoreTask));
        }
        _progressBar.setProgress(currentRestoreTaskDone);
    }

    private void stopProgression(RestoreErrorType errorType) {
        // Failed SKUs take priority over errorType: if any SKU failed, that count is reported even
        // when errorType says success.
        int nbOfFail = _controller.getSkuListFailed().size();

        String messageError = "";
        String message = "";
        if (nbOfFail > 0) {
            messageError = String.format(getContext().getString(R.string.afdpkw_restore_purchases_failed), nbOfFail);
        } else if (errorType == RestoreErrorType.GENERIC_ERROR) {
            messageError = getContext().getString(R.string.afdpkw_restore_error);
        } else if (errorType == RestoreErrorType.NOTHING_TO_RESTORE) {
            message = getContext().getString(R.string.afdpkw_restore_any_purchases_to_restore);
        } else {
            message = getContext().getString(R.string.afdpkw_restore_succeed);
        }

        // An error goes to the separate error view and the switcher keeps the last progress text;
        // otherwise the outcome message replaces it.
        if (!TextUtils.isEmpty(messageError)) {
            _messageError.setText(messageError);
            _messageError.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(message)) {
            _messageSwitcher.setText(message);
        }

        // From now on a positive click dismisses instead of restarting.
        _enablePositiveDismiss = true;
        getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);

        // Do not touch !
        TouchLocker.getInstance().unlock();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Called once the dialog is shown and both buttons exist. A View.OnClickListener here
        // replaces AlertDialog's own handler, so it no longer dismisses on click.
        Button positive = getButton(AlertDialog.BUTTON_POSITIVE);
        Button negative = getButton(AlertDialog.BUTTON_NEGATIVE);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (_enablePositiveDismiss)
                    dismiss();
                else
                    onRestore();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void displayGenericMessageAlreadyPurchase() {
        // Only read when the window is attached, so this must be called before show().
        _messageToDisplay = String.format(getContext().getString(R.string.afdpkw_restore_issue_already_bought), _marketName);
    }

    public void setMessage(String message) {
        // Like displayGenericMessageAlreadyPurchase, this only takes effect on the next show.
        _messageToDisplay = message;
    }

    public String getMarketName() {
        return _marketName;
    }

}
