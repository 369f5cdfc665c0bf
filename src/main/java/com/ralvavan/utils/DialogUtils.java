package com.ralvavan.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.IOException;

/**
 * DialogUtils - a set of convenience methods for creating and displaying some
 * simple dialogs
 * 
 * 
 */

public class DialogUtils {

	/**
	 * Creates a simple HTML AlertDialog
	 * 
	 * @param context
	 * @param title
	 *            - title of the dialog
	 * @param htmlid
	 *            - html resource id
	 * @throws IOException
	 */
	public static void createHTMLDialog(Context context, String title, int htmlid) throws IOException {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		WebView wv = new WebView(context);
		String htmlString = ResourceUtils.loadRawResourceString(context.getResources(), htmlid);
		wv.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
		dialogBuilder.setView(wv);
		dialogBuilder.setTitle(title);
		dialogBuilder.setPositiveButton("OK", null);

		AlertDialog dial = dialogBuilder.show();
		dial.setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Displays a simple dialog with a caption and a button.
	 * Handles context dispatching.
	 * 
	 * @param c
	 * @param iconRessourceID set -1 for no icon
	 * @param title
	 * @param message
	 * @param onCloseRunnable runnable that executes on close. can be null
	 */
	public static void showSimpleDialog(Context c, final int iconRessourceID, final String title, final String message, final Runnable onCloseRunnable) {
		// Passes -1 as the theme, so the dialog is built with the default theme.
		showSimpleDialog(c, -1, iconRessourceID, title, message, onCloseRunnable);
	}

	/**
	 * Displays a simple dialog with a caption and a button.
	 * Handles context dispatching.
	 * 
	 * Declares the dialog with a specific theme
	 *
	 * 
	 * @param context
	 * @param theme The resource identifier of the theme to apply to this dialog, -1 for the default one
	 * @param iconRessourceID set -1 for no icon
	 * @param title
	 * @param message
	 * @param onCloseRunnable runnable that executes on close. can be null
	 */
	public static void showSimpleDialog(final Context context, final int theme, final int iconRessourceID, final String title, final String message, final Runnable onCloseRunnable) {
		// All dialog building runs inside this Runnable so it can be posted to the UI thread when
		// the context is an Activity.
		Runnable r = new Runnable() {

			@Override
			public void run() {
				final AlertDialog.Builder dialogBuilder;
				// -1 means no theme and selects the one-argument Builder constructor; any other
				// value is passed on as a theme resource id.
				if(theme != -1)
					dialogBuilder = new AlertDialog.Builder(context, theme);
				else
					dialogBuilder = new AlertDialog.Builder(context);
				dialogBuilder.setCancelable(true);
				if (iconRessourceID != -1)
					dialogBuilder.setIcon(iconRessourceID);
				if (title != null)
					dialogBuilder.setTitle(title);
				// The message is set even when null, unlike the title, which is only set when
				// non-null.
				dialogBuilder.setMessage(message);
				dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The close callback is posted to the Activity's UI thread when the
						// context is an Activity; otherwise it runs directly, as dialog
						// callbacks already arrive on the UI thread.
						if (onCloseRunnable != null && context instanceof Activity)
							((Activity)context).runOnUiThread(onCloseRunnable);
						else if (onCloseRunnable != null)
							onCloseRunnable.run();
					}
				});

				// Cancelling (back button or touching outside) runs the same close callback as the
				// OK button, so callers see one close event either way.
				dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (onCloseRunnable != null && context instanceof Activity)
							((Activity)context).runOnUiThread(onCloseRunnable);
						else if (onCloseRunnable != null)
							onCloseRunnable.run();
					}
				});

				AlertDialog dial = dialogBuilder.show();
				// Touching outside the dialog cancels it, which goes through the cancel listener
				// above.
				dial.setCanceledOnTouchOutside(true);

			}
		};

		// An Activity gets the work posted to its UI thread; any other context runs it on the
		// calling thread, which must then be the UI thread.
		if (context instanceof Activity){
			((Activity)context).runOnUiThread(r);
		} else{
			r.run();
		}
	}

	/**
	 * Displays a dialog with two buttons ("positive" & "negative")
	 * the return is made on a SimpleQuestionListener
	 *
	 * Returns the AlertDialog & not null
	 * 
	 * @param c
	 * @param iconRessourceID
	 * @param title
	 * @param question
	 * @param positive
	 * @param negative
	 * @param listener
	 * @param tag
	 */
	public static AlertDialog showSimpleQuestionDial(Context c, final int iconRessourceID, final String title, final String question, final String positive, final String negative, final SimpleQuestionListener listener, final Object tag) {
		// This variant always uses the default theme; the overload below takes an explicit theme.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c);
		dialogBuilder.setCancelable(true);
		if (iconRessourceID != -1)
			dialogBuilder.setIcon(iconRessourceID);
		dialogBuilder.setTitle(title);

		// Cancel and button clicks are kept apart: cancel calls dialogCancelled, while buttons
		// call dialogResponse.
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.dialogCancelled(tag);
			}
		});

		// The content is the question text when given; otherwise the tag must be a View and
		// becomes the dialog body. If neither holds, this throws before anything is shown.
		if (question != null)
			dialogBuilder.setMessage(question);
		else if (tag instanceof View)
			dialogBuilder.setView((View) tag);
		else
			throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial  (question == null and userTag not instanceof View)");

		// A null negative label leaves out the negative button entirely, giving a single-button
		// dialog.
		if (negative != null) {
			dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null)
						listener.dialogResponse(false, tag);
				}
			});
		}

		// The positive button is always added, even if its label is null.
		dialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null)
					listener.dialogResponse(true, tag);

			}
		});

		AlertDialog dial = dialogBuilder.show();
		// Because touching outside cancels, the listener may get dialogCancelled instead of a
		// response.
		dial.setCanceledOnTouchOutside(true);
		return dial;
	}

	/**
	 * Displays a dialog with two buttons ("positive" & "negative")
	 * the return is made on a SimpleQuestionListener
	 * 
	 * Declares the dialog with a specific theme
	 *
	 * Returns the AlertDialog & not null
	 *
	 *
	 * @param c
	 * @param theme The resource identifier of the theme to apply to this dialog
	 * @param iconRessourceID
	 * @param title
	 * @param question
	 * @param positive
	 * @param negative
	 * @param listener
	 * @param tag
	 */
	@SuppressLint("NewApi")
	public static AlertDialog showSimpleQuestionDial(Context c, int theme, final int iconRessourceID, final String title, final String question, final String positive, final String negative, final SimpleQuestionListener listener, final Object tag) {
		// The theme is always passed to the Builder, with no -1 fallback, unlike showSimpleDialog.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(c, theme);
		dialogBuilder.setCancelable(true);
		if (iconRessourceID != -1)
			dialogBuilder.setIcon(iconRessourceID);
		dialogBuilder.setTitle(title);

		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (listener != null)
					listener.dialogCancelled(tag);
			}
		});

		// Same content rule as the default-theme overload: the question text, otherwise a View
		// tag, otherwise a RuntimeException.
		if (question != null)
			dialogBuilder.setMessage(question);
		else if (tag instanceof View)
			dialogBuilder.setView((View) tag);
		else
			throw new RuntimeException("Couldn't determine appropriate content for SimpleQuestionDial  (question == null and userTag not instanceof View)");

		if (negative != null) {
			dialogBuilder.setNegativeButton(negative, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (listener != null)
						listener.dialogResponse(false, tag);
				}
			});
		}

		dialogBuilder.setPositiveButton(positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (listener != null)
					listener.dialogResponse(true, tag);

			}
		});

		AlertDialog dial = dialogBuilder.show();
		dial.setCanceledOnTouchOutside(true);
		return dial;
	}
	
	/**
	 * Displays a dialog with two buttons ("positiveText" & "negativeText")
	 * the return is made on a SimpleQuestionListener
	 * 
	 * @param c
	 * @param iconResourceId
	 * @param title
	 * @param question
	 * @param responsePositive
	 * @param responseNegative
	 * @param listener
	 */
	public static void showSimpleQuestionDial(Context c, int iconResourceId, String title, String question, String responsePositive, String responseNegative, SimpleQuestionListener listener) {
		// The tag is null, so a null question makes the delegate throw; this overload needs a
		// question.
		showSimpleQuestionDial(c, iconResourceId, title, question, responsePositive, responseNegative, listener, null);
	}

	/**
	 * Displays a dialog containing the given view, with two buttons ("positiveText" & "negativeText")
	 * the return is made on a SimpleQuestionListener
	 * 
	 * @param context
	 * @param view the view to include in the dialog
	 * @param title
	 * @param responsePositive
	 * @param responseNegative
	 * @param listener
	 */
	public static void metaDataDialogue(Context context, View view, String title, String responsePositive, String responseNegative, SimpleQuestionListener listener) {
		// The view goes in as the tag, so with a null question it becomes the dialog body, and
		// listeners get this view back as userTag.
		AlertDialog dial = DialogUtils.showSimpleQuestionDial(context, -1, title, null, responsePositive, responseNegative, listener, view);
		// Resizes the dialog window when the soft keyboard opens, so input fields in the view stay
		// visible.
		dial.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	

	/**
	 * Each dialog fires exactly one of these callbacks: a button press or a cancel.
	 */
	public static interface SimpleQuestionListener {
		/**
		 * Callback when the dialog is dismissed with one of the buttons 
		 * 
		 * @param responseYes whether the "positive" button was pressed
		 * @param userTag
		 */
		public void dialogResponse(boolean responseYes, Object userTag);

		/**
		 * Callback when the dialog is "canceled" (by back button or whatever)
		 * @param userTag
		 */
		public void dialogCancelled(Object userTag);
	}
}
