/*
 * Row view for one Highscore: the single-line name comes first, then the right-aligned score with
 * a 10 dp end margin, both at text size 18. updateModel rewrites both texts each time the row is
 * bound.
 */
package com.ralvavan.dp.reader.engine;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.Highscore;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.adapter.AFItem;

/**
 * One row of the {@link Scoreboard} list: the player's name, then the score on the right, laid
 * out like the scoreboard's entry row.
 */
public class HighscoreItem extends AFItem<Highscore>
{
	private TextView _nameView;
	private TextView _scoreView;

	public HighscoreItem(Context context)
	{
		super(context);

		_nameView = new TextView(context);
		// Weight 1 with wrap_content width lets the name take whatever width the score leaves.
		_nameView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		_nameView.setSingleLine();
		_nameView.setTextSize(18);

		_scoreView = new TextView(context);
		LayoutParams scoreViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		scoreViewParams.setMargins(0, 0, Pixels.convertDipsToPixels(10), 0);
		_scoreView.setLayoutParams(scoreViewParams);
		_scoreView.setGravity(Gravity.RIGHT);
		_scoreView.setTextSize(18);

		addView(_nameView);
		addView(_scoreView);
	}

	@Override
	public void updateModel(Highscore model)
	{
		_nameView.setText(model.getName());
		// String.valueOf makes the score shown as text; passing the int itself to setText would
		// make it read as a resource id.
		_scoreView.setText(String.valueOf(model.getScore()));
	}
}
