/*
 * Runs a sliding search panel. It inflates a layout holding a text field, an indexation progress
 * row and a result list, and it sends queries to a search implementation; the constructors that
 * take an implementation also give it a reference back to this view. Typing searches once the text
 * reaches a minimum length from resources and clears the search below that length, and the editor
 * action searches on whatever text is there. While alertIndexationInProgress reports indexation as
 * running, every search path shows a toast instead of searching. Clicking a result hides the
 * keyboard and passes the result back to the implementation.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.framework.utils.graphics.AQColorUtils;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.widgets.ClearableEditText;

public class SearchView extends SlidingView {

	private LinearLayout _progressBarLayout;
	private TextView _indexationInfo;
	private ProgressBar _progressBar;
	private EditText _searchEditText;
	/**
	 * _indexationInProgress gates every call to _impl.search. _stopSearchTimer is only ever set to
	 * true, when indexation ends, and is read through getStopSearchTimer.
	 */
	private boolean _indexationInProgress = false, _stopSearchTimer = false;
	/**
	 * One toast is created in buildUI and reused, so repeated keystrokes during indexation do not
	 * queue a stack of copies.
	 */
	private Toast _toastPreventSearch;
	/**
	 * Minimum number of characters before typing starts a search, read from an integer resource in
	 * buildUI.
	 */
	private int _textLengthForAutomaticSearch;

	/**
	 * The implementation that handle the search core
	 */
	protected SearchBar.SearchBarImplementation _impl;
	protected ListView _listView;
	protected LinearLayout _rootLayout;

	/**
	 * Null unless the three-argument constructor is used, in which case setState notifies nobody.
	 */
	private SearchViewListener _viewListener;

	/**
	 * Listener to know when the view is visible / not visible
	 *
	 */
	public interface SearchViewListener {
		public void isViewVisible(boolean visible);
	}


	/**
	 * Create a {@link SearchView}
	 * 
	 * @param context
	 */
	public SearchView(Context context) {
		super(context);

		buildUI();
	}

	/**
	 * Create a {@link SearchView}
	 * 
	 * @param context
	 * @param impl
	 *            an implementation to handle the search
	 */
	public SearchView(Context context, SearchBar.SearchBarImplementation impl) {
		super(context);

		_impl = impl;

		// Gives the implementation a reference back to this view before the UI and its listeners
		// are built.
		_impl.setSearchView(this);

		buildUI();
	}

	/**
	 * Create a {@link SearchView}
	 * 
	 * @param context
	 * @param impl
	 *            an implementation to handle the search
	 * @param viewListener the view listener
	 */
	public SearchView(Context context, SearchBar.SearchBarImplementation impl, SearchViewListener viewListener) {
		this(context, impl);
		// Assigned after the delegated constructor has already built the UI.
		_viewListener = viewListener;
	}

	/**
	 * Construct the UI
	 */
	protected void buildUI() {

		_toastPreventSearch = Toast.makeText(getContext(), getResources().getString(R.string.afdpreader_search_view_cannot_search_during_indexation), Toast.LENGTH_SHORT);

		_textLengthForAutomaticSearch = getContext().getResources().getInteger(R.integer.min_text_length_auto_search);

		// Inflated with no parent; it is attached through setContentView at the end of this
		// method.
		_rootLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.afdpreader_search_view, null);
		_searchEditText = (ClearableEditText) _rootLayout.findViewById(R.id.search_clearable_edittext);

		_progressBarLayout = (LinearLayout) _rootLayout.findViewById(R.id.search_progress_layout);
		_indexationInfo = (TextView) _rootLayout.findViewById(R.id.search_indexation_text);
		_progressBar = (ProgressBar) _rootLayout.findViewById(R.id.search_progress_bar);

		_listView = (ListView) _rootLayout.findViewById(R.id.search_listview);


		// search automatically once the text is long enough, otherwise clear the search
		_searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With a minimum of 3, typing "ab" calls search(""), and adding "c" calls
				// search("abc"); every later keystroke searches again on the full text.
				if (s.length() >= _textLengthForAutomaticSearch) {
					if (!_indexationInProgress) {
						_impl.search(s.toString());
					} else {
						//Displaying a toast to inform the user he/she cannot do search at the moment
						if (_toastPreventSearch.getView() == null || !_toastPreventSearch.getView().isShown()) {
							_toastPreventSearch.show();
						}
					}
				} else {//Clear search value
					if (!_indexationInProgress) {
						_impl.search("");
					} else {
						if (_toastPreventSearch.getView() == null || !_toastPreventSearch.getView().isShown()) {
							_toastPreventSearch.show();
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		_searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				if (!_indexationInProgress) {
					// The editor action ignores the minimum length, so a 1-character query is
					// still searched when the action key is pressed. Returning false leaves the
					// action unconsumed so default handling still runs.
					_impl.search(v.getText().toString());
				} else {
					//Displaying a toast to inform the user he/she cannot do search at the moment
					if (_toastPreventSearch.getView() == null || !_toastPreventSearch.getView().isShown()) {
						_toastPreventSearch.show();
					}
				}
				return false;
			}
		});

		// The listener gets the edit text so it can hide the keyboard from that field's window.
		_listView.setOnItemClickListener(new OnItemClickListenerImplementation(_searchEditText));

		// set keyboard focus
		_searchEditText.requestFocus();


		// Fill root view
		setContentView(_rootLayout);
	}

	/**
	 * Set the implementation of the SearchBar
	 * 
	 * @param searchBar
	 */
	public void setSearchImpl(SearchBar.SearchBarImpl searchBar) {
		// Unlike the constructors, this does not call setSearchView on the new implementation.
		_impl = searchBar;
	}


	@Override
	public void setState(boolean visible, boolean withAnimation, boolean force) {
		// The base class applies the visibility change first; the keyboard is then adjusted and
		// the listener notified.
		super.setState(visible, withAnimation, force);

		if (!visible) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);

		} else {

			// The keyboard is raised only for an empty field, so reopening the panel with a query
			// already typed leaves it down.
			if (TextUtils.isEmpty(_searchEditText.getText())) {
				// Show keyboard
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(_searchEditText, InputMethodManager.SHOW_IMPLICIT);
			}
		}

		if (_viewListener != null) {
			_viewListener.isViewVisible(visible);
		}
	}

	/**
	 * Turns indexation service states into the _indexationInProgress flag and the progress row.
	 * The flag is written at once on the calling thread, while view changes are posted to the main
	 * looper.
	 */
	public void alertIndexationInProgress(int state, Bundle bundle) {
		switch (state) {
			case KioskSearchIntentService.END_INDEXATION:
				// Only acts after a start was seen, so a repeated END_INDEXATION does nothing.
				if (_indexationInProgress) {

					_indexationInProgress = false;
					_stopSearchTimer = true;

					// The visibility check runs on the calling thread; the fade-out and the switch
					// to GONE run later on the main thread.
					if (_progressBarLayout.getVisibility() == View.VISIBLE) {

						//Running on UI thread because this method may be called from another thread.
						Handler handler = new Handler(getContext().getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								_indexationInfo.setText(getResources().getString(R.string.afdpreader_search_view_indexation_complete));
								Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_out);

								anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										//Set to gone to remove it from the layout
										_progressBarLayout.setVisibility(View.GONE);
										_progressBarLayout.requestLayout();
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}
								});
								_progressBarLayout.startAnimation(anim);
							}
						});

					}
				}
				break;
			case KioskSearchIntentService.START_INDEXATION:
			case KioskSearchIntentService.INDEXATION_ALREADY_IN_PROGRESS:
				// START_INDEXATION and INDEXATION_ALREADY_IN_PROGRESS share this branch; only the
				// first transition fades the row in, so repeated notices do not restart the
				// animation.
				if (!_indexationInProgress) {
					_indexationInProgress = true;

					//Running on UI thread because this method may be called from another thread.
					Handler handler = new Handler(getContext().getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							_progressBarLayout.setVisibility(View.VISIBLE);
							_progressBar.setIndeterminate(true);
							_progressBarLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
						}
					});
				}
				break;
			case KioskSearchIntentService.INDEXATION_IN_PROGRESS:
				// A progress update can arrive without a prior start, so this branch also opens
				// the row.
				if (!_indexationInProgress) {
					_indexationInProgress = true;

					Handler handler = new Handler(getContext().getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							_progressBarLayout.setVisibility(View.VISIBLE);
							_progressBar.setIndeterminate(true);
							_progressBarLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.af_fade_in));
						}
					});
				}
				// Defaults to -1 when no bundle is given; otherwise reads the progress from the
				// bundle.
				int progress = -1;
				if (bundle != null) {
					progress = bundle.getInt("AndroidRalvavan.IndexationInProgress");
				}
				if (_progressBar != null) {
					_progressBar.setIndeterminate(false);
					_progressBar.setProgress(progress);
				}
				break;
		}
	}

	public boolean getStopSearchTimer() {
		return _stopSearchTimer;
	}

	/**
	 * Set the colors of the {@link SearchView}.
	 * @param backgroundColor
	 * @param secondaryColor
	 */
	public void setColors(@ColorInt int backgroundColor, @ColorInt int secondaryColor) {
		// Derives the text color from the background so callers only supply two colors.
		setColors(backgroundColor, secondaryColor, AQColorUtils.getVibrantColorFromBackground(backgroundColor));
	}

	/**
	 * Set the colors of the {@link SearchView}.
	 * @param backgroundColor
	 * @param secondaryColor
	 * @param vibrantColor
	 */
	public void setColors(@ColorInt int backgroundColor, @ColorInt int secondaryColor, @ColorInt int vibrantColor) {
		int textColor = vibrantColor;
		// Fully opaque text gets alpha 0x90 for the hint: opaque 0xFF202020 becomes 0x90202020.
		// Text that already has some transparency is used as the hint unchanged.
		int hintColor = (Color.alpha(textColor) == 255) ? AQColorUtils.setColorAlpha(textColor, (byte)0x90) : textColor;

		_searchEditText.setTextColor(textColor);
		_searchEditText.setHintTextColor(hintColor);
		_searchEditText.setHighlightColor(textColor);

		// Each state row pairs with the color at the same index. Unchecked or unfocused rows use
		// the hint color, and checked or focused rows use the secondary color. ColorStateList
		// takes the first row that matches.
		int[][] states = new int[][]{
				new int[]{-android.R.attr.state_checked},
				new int[]{android.R.attr.state_checked},
				new int[]{-android.R.attr.state_focused},
				new int[]{android.R.attr.state_focused}
		};
		int[] colors = new int[]{
				hintColor,
				secondaryColor,
				hintColor,
				secondaryColor
		};

		// The wrapped drawable can differ from the original, so it is set back as the field's
		// background for the tint to show.
		Drawable newDrawable = DrawableCompat.wrap(_searchEditText.getBackground());
		DrawableCompat.setTintList(newDrawable, new ColorStateList(states, colors));
		AQViewUtils.setBackgroundDrawable(_searchEditText, newDrawable);
	}

	private final class OnItemClickListenerImplementation implements AdapterView.OnItemClickListener {
		private final EditText _searchEditText;

		private OnItemClickListenerImplementation(EditText text) {
			_searchEditText = text;
		}

		@Override
		public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
			// Items from the adapter are cast to SearchResult; a null item is ignored.
			SearchResult clickedResult = (SearchResult) view.getAdapter().getItem(position);
			if (clickedResult != null) {
				// trick to hide keyboard
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(_searchEditText.getApplicationWindowToken(), 0);

				_impl.processSearch(clickedResult);
			}
		}
	}
}
