/*
 * Builds and shows three modal dialogs entirely in code: a settings dialog with two checkboxes
 * bound to PlayerSettings, a scrolling instructions page, and an error dialog whose OK closes the
 * calling activity. Each show method assembles its own view tree. Texts come from
 * AFLocalizedStrings and icons and bitmaps from AFPlayerRessources, all fetched at call time. The
 * dialogs are kept in fields so their button listeners can dismiss them. The constructor's context
 * is the parent of every builder and view.
 */
package com.ralvavan.playerscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.playerscreen.globalization.AFLocalizedStrings;
import com.ralvavan.utils.players.PlayerSettings;

public class AFDialogManager {
    
    /**
     * Each field keeps the last dialog built by the matching show method so that its button
     * listener can dismiss it. A later call overwrites the reference.
     */
    private AlertDialog _errorDial;
    private AlertDialog _settingsDial;
    private AlertDialog _instructionsDial;
    
    private Context _context;
    /**
     * Fetched once in the constructor. The settings checkboxes and the settings OK button all act
     * on this one object.
     */
    private PlayerSettings _playerSettings;
    
    /**
     * The context is the parent for every builder and view created here. AlertDialog needs one
     * that can show windows, such as an activity.
     */
    public AFDialogManager(Context context) {
        _context = context;
        _playerSettings = PlayerSettings.getInstance(context);
    }
    
    /**
     * Builds a two-row table with one row per setting: a white label that takes the spare width,
     * next to a checkbox. The checkboxes start from the current PlayerSettings values. A toggle
     * updates the setting at once, and OK then persists it.
     */
    public void showSettingDialog(){
 
    	AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setCancelable(true);
        // Icons and strings are looked up through getInstance on each call, so every dialog
        // reflects their current content rather than values cached here.
        builder.setIcon(AFPlayerRessources.getInstance(_context).ic_dialog_settings);
        builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_settings_title"));

        // Ceating layoutDialog element for show
        TableLayout layoutSettingsDialog = new TableLayout(_context);
        layoutSettingsDialog.setOrientation(LinearLayout.VERTICAL);
        layoutSettingsDialog.setGravity(Gravity.CENTER);
        
        // This padding goes on all four sides of the table. Below, rows get the same value only on
        // the left and right, so rows add horizontal inset but no vertical gap.
        int padding = Pixels.convertDipsToPixels(10);
        layoutSettingsDialog.setPadding(padding, padding, padding, padding);
        // FILL_PARENT width makes the table span the dialog's content area, while its height wraps
        // the two rows.
        layoutSettingsDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Creating the mask setting row
        TableRow tableRow1 = new TableRow(_context);
        tableRow1.setOrientation(TableRow.HORIZONTAL);
        
        padding = Pixels.convertDipsToPixels(10);
        tableRow1.setPadding(padding, 0, padding, 0);
        tableRow1.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
        
        // Creating textViewMaskTitle
        TextView textViewMaskTitle = new TextView(_context);
        textViewMaskTitle.setText(AFLocalizedStrings.getInstance().getString("settings_mask"));
        textViewMaskTitle.setTextColor(Color.parseColor("#FFFFFF"));
        
        TableRow.LayoutParams paramsTextViewMaskTitle = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the label absorb the row's remaining width, which pushes the checkbox to
        // the right edge.
        paramsTextViewMaskTitle.weight = 1;
        textViewMaskTitle.setLayoutParams(paramsTextViewMaskTitle);
        
        // Creating checkBoxMaskTitle
        CheckBox checkBoxMaskTitle = new CheckBox(_context);
        checkBoxMaskTitle.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        
        // Adding element on the tableRow
        tableRow1.addView(textViewMaskTitle);
        // The label is added before the checkbox, so the text sits on the left and the box on the
        // right.
        tableRow1.addView(checkBoxMaskTitle);
        
        // Creating the keypad setting row
        TableRow tableRow2 = new TableRow(_context);
        tableRow2.setOrientation(TableRow.HORIZONTAL);
        
        padding = Pixels.convertDipsToPixels(10);
        tableRow2.setPadding(padding, 0, padding, 0);
        tableRow2.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT));
        
        // Creating textViewKeypadTitle
        TextView textViewKeypadTitle = new TextView(_context);
        textViewKeypadTitle.setText(AFLocalizedStrings.getInstance().getString("settings_keypad"));
        // White text is hard-coded for every label in this class, so it is readable only on a dark
        // dialog background.
        textViewKeypadTitle.setTextColor(Color.parseColor("#FFFFFF"));
        
        TableRow.LayoutParams paramsTextViewKeypadTitle = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
        paramsTextViewKeypadTitle.weight = 1;
        textViewKeypadTitle.setLayoutParams(paramsTextViewMaskTitle);
        
        // Creating checkBoxKeypad
        CheckBox checkBoxKeypad = new CheckBox(_context);
        checkBoxKeypad.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
        
        // Adding element on the tableRow
        tableRow2.addView(textViewKeypadTitle);
        tableRow2.addView(checkBoxKeypad);
        
        // Add the 2 TableRow on layoutSettingsDialog
        layoutSettingsDialog.addView(tableRow1);
        // The order of addView sets the display order: the mask setting first, the keypad setting
        // second.
        layoutSettingsDialog.addView(tableRow2);
        
        //assign to the alerte dialog
        builder.setView(layoutSettingsDialog);
        _settingsDial = builder.create();
        
        // Setting the checkboxMaskTitle state and binding the event checkedChanged
	    	checkBoxMaskTitle.setChecked(_playerSettings.isDisplayMask());
	    	
	    	// The stored state is set before the listener is attached, so loading the initial
	    	// value does not call setDisplayMask back with the same value.
	    	checkBoxMaskTitle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Update the mask display preference
				_playerSettings.setDisplayMask(isChecked);
			}
		});
	    	
	    // Setting the checkboxKeypadTitle state and binding the event checkedChanged
	    	checkBoxKeypad.setChecked(_playerSettings.isKeypadActivated());
	    	
	    	// Same order as the mask checkbox: set the stored state first, then attach the
	    	// listener, so only user toggles reach setKeypadActivated.
	    	checkBoxKeypad.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Update the keypad activation preference
				_playerSettings.setKeypadActivated(isChecked);
			}
		});
	    	
	    // Creat the neutral button for the validation
	    	builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    // Save the settings
                	_settingsDial.dismiss();
                	// The toggles already reached PlayerSettings through the listeners. This is
                	// the only save call in the class, so closing the cancelable dialog with the
                	// back key skips it.
                	_playerSettings.save();
            }
        });
	    	
            builder.show();
    }
    
	/**
	 * Builds a scrollable, read-only help page: a title, a bitmap, three titled zones (the third
	 * in three text parts) and a four-part footer. Below the page sits a single OK button.
	 */
	public void showInstructionsDialog(){
	    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setCancelable(true);
        builder.setIcon(AFPlayerRessources.getInstance(_context).ic_dialog_instructions);
        builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_instructions_title"));

        // Ceating layoutInstructionsDialog element for show
        LinearLayout layoutInstructionsDialog = new LinearLayout(_context);
        layoutInstructionsDialog.setGravity(Gravity.CENTER);
        layoutInstructionsDialog.setOrientation(LinearLayout.VERTICAL);
        int padding = Pixels.convertDipsToPixels(5);
        layoutInstructionsDialog.setPadding(padding, padding, padding, padding);
        layoutInstructionsDialog.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Creating the scrollview
        ScrollView scrollViewLayout = new ScrollView(_context);
        // The ScrollView fills the dialog width and wraps its height, so short help text does not
        // stretch the dialog.
        scrollViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Creating the layout where we add the all compoents
        LinearLayout layoutContent = new LinearLayout(_context);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // This still uses the value from convertDipsToPixels(5). The padding variable is set to
        // the 10 value only afterwards, so moving this line below the title setup would change
        // this inset.
        layoutContent.setPadding(padding, padding, padding, padding);
        
        // Instructions title
        TextView textView1 =  new TextView(_context);
        textView1.setTextColor(Color.parseColor("#FFFFFF"));
        // Each section title gets top padding to set it apart from the block above. The content
        // parts get none, so they sit directly under their title.
        padding = Pixels.convertDipsToPixels(10);
        textView1.setPadding(0, padding, 0, 0);
        textView1.setText(AFLocalizedStrings.getInstance().getString("instructions_title"));
        LinearLayout.LayoutParams paramsTextView1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView1.weight = 1;
        textView1.setLayoutParams(paramsTextView1);
        
        // Adding Image of the zoneLecture
        ImageView imageView1 = new ImageView(_context);
        padding = Pixels.convertDipsToPixels(10);
        imageView1.setPadding(0, padding, 0, 0);
        // CENTER_INSIDE keeps the bitmap's aspect ratio and scales it down only when it is larger
        // than its bounds, never up.
        imageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView1.setImageBitmap(AFPlayerRessources.getInstance(_context).zone_lecture);
        LinearLayout.LayoutParams paramsImageView1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsImageView1.gravity = Gravity.CENTER_HORIZONTAL;
        imageView1.setLayoutParams(paramsImageView1);

        
    	// Title of zone1
    	TextView textView2 =  new TextView(_context);
    	textView2.setTextColor(Color.parseColor("#FFFFFF"));
    	padding = Pixels.convertDipsToPixels(10);
        textView2.setPadding(0, padding, 0, 0);
        textView2.setText(AFLocalizedStrings.getInstance().getString("instructions_zone1_title"));
    	LinearLayout.LayoutParams  paramsTextView2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView2.weight = 1;
    	textView2.setLayoutParams(paramsTextView2);
        
    	// Contenu of zone1 
    	TextView textView3 =  new TextView(_context);
    	textView3.setTextColor(Color.parseColor("#FFFFFF"));
    	textView3.setText(AFLocalizedStrings.getInstance().getString("instructions_zone1_content"));
    	LinearLayout.LayoutParams  paramsTextView3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView3.weight = 1;
    	textView3.setLayoutParams(paramsTextView3);
    	
    	// Title of zone2
    	TextView textView4 =  new TextView(_context);
    	textView4.setTextColor(Color.parseColor("#FFFFFF"));
    	padding = Pixels.convertDipsToPixels(10);
    	textView4.setPadding(0, padding, 0, 0);
    	textView4.setText(AFLocalizedStrings.getInstance().getString("instructions_zone2_title"));
	    LinearLayout.LayoutParams  paramsTextView4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    paramsTextView4.weight = 1;
	    textView4.setLayoutParams(paramsTextView4);
	    
	    // Contenu of zone2 
    	TextView textView5 =  new TextView(_context);
    	textView5.setTextColor(Color.parseColor("#FFFFFF"));
    	textView5.setText(AFLocalizedStrings.getInstance().getString("instructions_zone2_content"));
    	LinearLayout.LayoutParams  paramsTextView5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView5.weight = 1;
    	textView5.setLayoutParams(paramsTextView5);
	    
	    //Title of zone3
		TextView textView6 =  new TextView(_context);
		textView6.setTextColor(Color.parseColor("#FFFFFF"));
		padding = Pixels.convertDipsToPixels(10);
		textView6.setPadding(0, padding, 0, 0);
		textView6.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_title"));
        LinearLayout.LayoutParams  paramsTextView6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView6.weight = 1;
        textView6.setLayoutParams(paramsTextView6);
        
        // Contenu of zone3 : Content part1
    	TextView textView7 =  new TextView(_context);
    	textView7.setTextColor(Color.parseColor("#FFFFFF"));
    	textView7.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part1"));
    	LinearLayout.LayoutParams  paramsTextView7 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView7.weight = 1;
    	textView7.setLayoutParams(paramsTextView7);
    	
    	// Contenu of zone3 : Content part2
    	TextView textView8 =  new TextView(_context);
    	textView8.setTextColor(Color.parseColor("#FFFFFF"));
    	textView8.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part2"));
    	LinearLayout.LayoutParams  paramsTextView8 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView8.weight = 1;
    	textView8.setLayoutParams(paramsTextView8);
    	
    	// Contenu of zone3 : Content part3
    	TextView textView9 =  new TextView(_context);
    	textView9.setTextColor(Color.parseColor("#FFFFFF"));
    	textView9.setText(AFLocalizedStrings.getInstance().getString("instructions_zone3_content_part3"));
    	LinearLayout.LayoutParams  paramsTextView9 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	paramsTextView9.weight = 1;
    	textView9.setLayoutParams(paramsTextView9);
    	
    	//Footer 
    	TextView textView10 =  new TextView(_context);
		textView10.setTextColor(Color.parseColor("#FFFFFF"));
		padding = Pixels.convertDipsToPixels(10);
		textView10.setPadding(0, padding, 0, 0);
		textView10.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part1"));
        LinearLayout.LayoutParams  paramsTextView10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView10.weight = 1;
        textView9.setLayoutParams(paramsTextView10);
        
        // Footer parts two to four get no top padding, so they read as one block under part one.
        TextView textView11 =  new TextView(_context);
		textView11.setTextColor(Color.parseColor("#FFFFFF"));
		textView11.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part2"));
        LinearLayout.LayoutParams  paramsTextView11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView11.weight = 1;
        textView11.setLayoutParams(paramsTextView11);
        
        TextView textView12 =  new TextView(_context);
		textView12.setTextColor(Color.parseColor("#FFFFFF"));
		textView12.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part3"));
        LinearLayout.LayoutParams  paramsTextView12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView12.weight = 1;
        textView12.setLayoutParams(paramsTextView12);
        
        TextView textView13 =  new TextView(_context);
		textView13.setTextColor(Color.parseColor("#FFFFFF"));
		textView13.setText(AFLocalizedStrings.getInstance().getString("instructions_footer_part4"));
        LinearLayout.LayoutParams  paramsTextView13 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextView13.weight = 1;
        textView13.setLayoutParams(paramsTextView13);
        
        //Add Textview on the Layout
        layoutContent.addView(textView1);
        layoutContent.addView(imageView1);
        layoutContent.addView(textView2);
        layoutContent.addView(textView3);
        layoutContent.addView(textView4);
        layoutContent.addView(textView5);
        layoutContent.addView(textView6);
        layoutContent.addView(textView7);
        layoutContent.addView(textView8);
        layoutContent.addView(textView9);
        layoutContent.addView(textView10);
        layoutContent.addView(textView11);
        layoutContent.addView(textView12);
        layoutContent.addView(textView13);
        
        // Adding the layoutContent to scrollViewLayout
        scrollViewLayout.addView(layoutContent);
        layoutInstructionsDialog.addView(scrollViewLayout);
        
        //assign to the alerte dialog
        builder.setView(layoutInstructionsDialog);
        
        // The listener dismisses through _instructionsDial, which is assigned below before the
        // dialog is shown, so the field is set by the time OK can be pressed.
        builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	_instructionsDial.dismiss();
            }
        });
        
        _instructionsDial = builder.create();
        // The window is set to FLAG_FULLSCREEN after create() and before show(), so the status bar
        // is hidden while this dialog's window is on top.
        _instructionsDial.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _instructionsDial.show();
    }
    
    /**
     * Shows errorMessage as-is in a white label. OK dismisses the dialog and finishes the given
     * activity, which is why app is final for the listener. Backing out of the cancelable dialog
     * does not run that listener, so the activity stays open.
     */
    public void showErrorComicExist(final Activity app,String errorMessage){
	    	
		AlertDialog.Builder builder = new AlertDialog.Builder(_context);
        builder.setCancelable(true);
        builder.setIcon(AFPlayerRessources.getInstance(_context).ic_menu_instructions);
        builder.setTitle(AFLocalizedStrings.getInstance().getString("dialog_error_title"));

        // Ceating layoutDialog element for show
        LinearLayout layoutErrorDialog =  new LinearLayout(_context);
        // These padding values are raw pixels passed straight to setPadding, not values from
        // Pixels.convertDipsToPixels as in the other two dialogs.
        layoutErrorDialog.setPadding(10, 10, 10, 10);
        LinearLayout.LayoutParams paramsLayoutErrorDialog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsLayoutErrorDialog.gravity = Gravity.CENTER_HORIZONTAL;
        layoutErrorDialog.setLayoutParams(paramsLayoutErrorDialog);
        
        TextView textViewError =  new TextView(_context);
        textViewError.setTextColor(Color.parseColor("#FFFFFF"));
        textViewError.setText(errorMessage);
        LinearLayout.LayoutParams paramsTextViewError = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsTextViewError.weight = 1;
        textViewError.setLayoutParams(paramsTextViewError);
     
        layoutErrorDialog.addView(textViewError);
        
        builder.setView(layoutErrorDialog);
        
        // Creat the neutral button for the validation
        _errorDial = builder.create();
        // The OK listener captures the app parameter and reads the _errorDial field only when
        // clicked, not when it is attached.
        builder.setNeutralButton(AFLocalizedStrings.getInstance().getString("dialog_button_ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            		_errorDial.dismiss();
            		// finish() runs after dismiss() and closes the activity passed in once the
            		// user acknowledges the error.
            		app.finish();
            }
        });
        
        builder.show();
    }
}
