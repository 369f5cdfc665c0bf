/*
 * Shows a dialog listing the stored high scores for one game, with a footer row where the player
 * types a name beside the pending score. The constructor loads and sorts the game's scores from
 * ReaderPersistance and builds the views. show() then attaches the adapter, opens the dialog and
 * scrolls to the end of the list. Save, or any editor action on the name field, submits once: the
 * score is persisted and also added to the sorted list. The listener is notified when the dialog
 * is closed or cancelled, not on saving.
 */
package com.ralvavan.dp.reader.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFGenAdapter;

import java.util.Collections;
import java.util.List;

public class Scoreboard
{
	/**
	 * Called when the dialog is closed with its Close button or cancelled, whether or not a score
	 * was saved.
	 */
	public interface ScoreboardListener
	{
		public void sendDidSaveScore();
	}
		
	private Context _context;
	private ScoreboardListener _scoreboardListener;
	private InputMethodManager _inputManager;
	private String _gameId;
	
	private ListView _listView;
	private LinearLayout _contents;
	private LinearLayout _scoreForm;
	private EditText _nameView;
	private TextView _scoreView;
	private long _score = 0;
	/**
	 * Set by the first submission so that later Save clicks and editor actions do nothing.
	 */
	private boolean _submitted = false;
	
	private AlertDialog _dialog;
	
	private AFGenAdapter<Highscore> _adapter;
	/**
	 * This same list object backs the adapter, so adding to it and then calling
	 * notifyDataSetChanged updates the list view.
	 */
	private List<Highscore> _list;
		
	public Scoreboard(Context context, String gameId, ScoreboardListener listener, long score)
	{
		_context = context;
		_gameId = gameId;
		_scoreboardListener = listener;
		_score = score;
		
		_inputManager = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);

		// The stored scores are put in Highscore's natural order before the adapter sees them.
		_list = ReaderPersistance.getInstance().getHighscores(_gameId);
		Collections.sort(_list);
		_adapter = new AFGenAdapter<Highscore>(_context, _list, HighscoreItem.class);
		
		buildUI();
	}
	
	private void buildUI()
	{
		_listView = new ListView(_context);
		// Weight 1 lets the list take the space left in its vertical container.
		LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
		_listView.setLayoutParams(listViewParams);

        _contents = new LinearLayout(_context);
        _contents.setOrientation(LinearLayout.VERTICAL);
        _contents.addView(_listView);
        LayoutParams contentsParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        _contents.setLayoutParams(contentsParams);
                
        _scoreForm = new LinearLayout(_context);
        _nameView = new EditText(_context);
        LayoutParams nameViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        nameViewParams.setMargins(0, 0, 25, 0);
        _nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        _nameView.setSingleLine();
        _nameView.setHint(R.string.afdpreaderengine_name_request);
        _nameView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        
        // Any editor action submits the score, whatever its actionId.
        _nameView.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                performSubmitScore();
                // Return false to have the keyboard close, true keeps it open
                return true;
            }
        });

        _scoreView = new TextView(_context);
        LayoutParams scoreViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scoreViewParams.setMargins(0, 0, Pixels.convertDipsToPixels(10), 0);        
        _scoreView.setLayoutParams(scoreViewParams);
        _scoreView.setGravity(Gravity.RIGHT);
        _scoreView.setTextSize(18);
        
        _scoreForm.addView(_nameView);
        _scoreForm.addView(_scoreView);
        
        _scoreView.setText(String.valueOf(_score));
        // The footer is added here, before show() sets the adapter, because older ListView
        // versions accept footers only before setAdapter.
        _listView.addFooterView(_scoreForm);
        _nameView.requestFocus();
	}
	
	/**
	 * Add a new score directly to GUI representation 
	 * @param name
	 * @param score
	 */
	public void addScore(String name, long score)
	{
		// Only the in-memory list changes. Nothing is persisted, and the view is not refreshed
		// until sort() is called.
		_list.add(new Highscore(name, score));
	}
	
	public void sort()
	{
		Collections.sort(_list);
		_adapter.notifyDataSetChanged();
	}
	
	public void show()
	{
		_listView.setAdapter(_adapter);
		
        // Both the Close button and cancelling with the back key report to the listener.
        final AlertDialog.Builder builder = new AlertDialog.Builder(_context).setView(_contents)
                .setTitle(R.string.afdpreaderengine_scores)
                .setOnCancelListener(new OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        _scoreboardListener.sendDidSaveScore();
                    }
                })
                .setNegativeButton(R.string.afdpreaderengine_dialog_btn_close, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						_scoreboardListener.sendDidSaveScore();
					}
				})
				.setNeutralButton("Save", null);
		
		_dialog = builder.create();
        // Let the dialog take focus so the keyboard can be used for the name field
        _dialog.show();
        _dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		
		// The Save listener is set on the Button after show() because a button listener given to
		// the builder closes the dialog on click. Set this way, a click submits and leaves the
		// dialog open.
		_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				performSubmitScore();
			}
			
		});
		
		scrollToBottom();
	}

	private void scrollToBottom() {
		
		_listView.post(new Runnable() {
		    public void run() {
				// Posted so the selection applies once the list has been laid out. The adapter's
				// count excludes the footer, so this selects the last score row.
				_listView.setSelection(_adapter.getCount() - 1);
		    }
		});
	}
	
	private void performSubmitScore()
	{
		// Removing the footer and disabling Save stops a second submission; the submitted flag
		// also ignores later editor actions, such as pressing Enter again.
		if (_submitted)
			return;
		_submitted = true;
		_listView.removeFooterView(_scoreForm);
		
		Button neutral = _dialog.getButton(AlertDialog.BUTTON_NEUTRAL); 
		if (neutral != null)
			neutral.setEnabled(false);
		                
        // The typed name, even an empty one, is stored with the score for this game. The same pair
        // is then added to the shown list, which sort() reorders and refreshes.
        ReaderPersistance.getInstance().addHighcore(_gameId, new Highscore(_nameView.getText().toString(), _score));
        addScore(_nameView.getText().toString(), _score);
        sort();
        
        // The keyboard is hidden here because the editor action returns true, which keeps it open.
        _inputManager.hideSoftInputFromWindow(_nameView.getWindowToken(), 0);
	}
}
