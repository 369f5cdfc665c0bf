/*
 * Shows a message capped at four lines, with a read-more row beneath it that expands the text and
 * collapses it again. A click on the message or on the row's label runs one shared listener. That
 * listener flips _textViewIsFull, switches the line cap between 4 and 255, and swaps the label
 * between the read-more and back strings. onLayout adds or removes the row depending on whether
 * the message has more than four lines. disableReadMore leaves the text expanded with the toggle
 * gone.
 */
package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewReadMore extends LinearLayout {

	private View.OnClickListener _clickExpand;
	private TextView _textViewMessage;
	private ImageView _imageViewArrow;
	private TextView _textViewReadMore;
	private LinearLayout _lineReadMore;
	private String _readMoreString = "";
	private String _backString = "";
	/**
	 * True while the message is expanded; both label-string setters use it to pick which string to
	 * show.
	 */
	private boolean _textViewIsFull = false;
	/**
	 * Starts true because buildUI adds the row; onLayout keeps this flag in step with the row's
	 * presence, so the row is never added twice or removed when absent.
	 */
	private boolean _isAddedLineReadMore = true;
	
	public TextViewReadMore(Context context) {
		super(context);
		_readMoreString = "Lire la suite...";
		_backString = "Réduire";
		buildUI();
	}
	 
	public void buildUI() {
		_clickExpand = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!_textViewIsFull) {
					_textViewMessage.setMaxLines(255);
					_textViewIsFull = true;
					_textViewReadMore.setText(_backString);
				} else {
					_textViewMessage.setMaxLines(4);
					_textViewIsFull = false;
					_textViewReadMore.setText(_readMoreString);
				}
			}
		};
		
		_textViewMessage = new TextView(getContext());
		_textViewMessage.setGravity(Gravity.TOP);
		_textViewMessage.setMaxLines(4);
		_textViewMessage.setTextColor(Color.BLACK);
		_textViewMessage.setPadding(0, 5, 0, 5);
		_textViewMessage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		_imageViewArrow = new ImageView(getContext());
		
		_textViewReadMore = new TextView(getContext());
		// The first label is this literal, which matches the default _readMoreString set in the
		// constructor before buildUI runs.
		_textViewReadMore.setText("Lire la suite...");
		_textViewReadMore.setTypeface(Typeface.DEFAULT_BOLD);
		
		_textViewMessage.setOnClickListener(_clickExpand);
		_textViewReadMore.setOnClickListener(_clickExpand);
		
		_lineReadMore = new LinearLayout(getContext());
		_lineReadMore.setOrientation(LinearLayout.HORIZONTAL);
		_lineReadMore.setPadding(0, 0, 0, 5);
		_lineReadMore.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// The empty view with weight 1 takes the leftover width of the row and pushes the arrow
		// and label to its right end.
		LayoutParams paramsSpaceBeforeReadMore = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsSpaceBeforeReadMore.weight = 1;
		paramsSpaceBeforeReadMore.height = 1;
		
		LayoutParams paramsImageViewArrow = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsImageViewArrow.gravity = Gravity.CENTER_VERTICAL;
		paramsImageViewArrow.rightMargin = 5;
		
		LayoutParams paramsTextViewReadMore = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		_lineReadMore.addView(new View(getContext()), paramsSpaceBeforeReadMore);
		_lineReadMore.addView(_imageViewArrow, paramsImageViewArrow);
		_lineReadMore.addView(_textViewReadMore, paramsTextViewReadMore);
		
		setOrientation(LinearLayout.VERTICAL);
		
		addView(_textViewMessage);
		addView(_lineReadMore);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// A message laid out in 6 lines keeps or re-adds the row, while one of 3 lines removes it;
		// this runs before super.onLayout positions the children.
		if (_textViewMessage.getLineCount() > 4) {
			if (!_isAddedLineReadMore) {
				addView(_lineReadMore);
				_isAddedLineReadMore = true;
			}
		} else {
			if (_isAddedLineReadMore) {
				removeView(_lineReadMore);
				_isAddedLineReadMore = false;
			}
		}
		super.onLayout(changed, left, top, right, bottom);
	}
	
	public void setText(String message) {
		_textViewMessage.setText(message);
	}
	
	public String getText() {
		return _textViewMessage.getText().toString();
	}
	
	/**
	 * The message and the label get the same size, in scaled pixels as TextView.setTextSize(float)
	 * takes it.
	 */
	public void setTextSize(int size) {
		_textViewMessage.setTextSize(size);
		_textViewReadMore.setTextSize(size);
	}
	
	public String getReadMoreString() {
		return _readMoreString;
	}

	public void setReadMoreString(String readMoreString) {
		_readMoreString = readMoreString;
		if (_textViewIsFull) {
			_textViewReadMore.setText(_backString);
		} else {
			_textViewReadMore.setText(_readMoreString);
		}
	}
	
	public String getBackString() {
		return _backString;
	}

	public void setBackString(String backString) {
		_backString = backString;
		if (_textViewIsFull) {
			_textViewReadMore.setText(_backString);
		} else {
			_textViewReadMore.setText(_readMoreString);
		}
	}

	/**
	 * Expands the text if it is still collapsed, then removes both click listeners and hides the
	 * label, so the message stays fully shown.
	 */
	public void disableReadMore() {
		if (!_textViewIsFull) {
			_textViewMessage.setMaxLines(255);
			_textViewIsFull = true;
			_textViewReadMore.setText(_backString);
		}
		_textViewMessage.setOnClickListener(null);
		_textViewReadMore.setOnClickListener(null);
		_textViewReadMore.setVisibility(View.GONE);
	}
}
