/*
 * Builds a sliding settings panel for a glasspane bar with two rows. A spinner picks the page
 * display mode, and a seek bar sets the maximum zoom; both write directly into the document's
 * ReaderSettings. The panel and the weak reference to the settings are created on the first
 * initView call only, and later calls return the same view and ignore their arguments. getView,
 * setFeatureState, getBarState and onApplyTheme all use that view, so initView must run before
 * them.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Reader;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsBar extends Glasspane.GlasspaneBar {

	/**
	 * Index-aligned with modeValues: spinner row i shows modeLabels[i] and stands for
	 * modeValues[i].
	 */
	@StringRes
	public static final int[] modeLabels = new int[] {
			R.string.afdpreader_glasspane_settings_mode_fit,
			R.string.afdpreader_glasspane_settings_mode_fit_spread,
			R.string.afdpreader_glasspane_settings_mode_fill };

	@StringRes
	public static final Constants.PageDisplay[] modeValues = new Constants.PageDisplay[] {
			Constants.PageDisplay.PageDisplayDefault,
			Constants.PageDisplay.PageDisplayFit,
			Constants.PageDisplay.PageDisplayFill };

	Spinner _pageMode;
	SeekBar _maxZoom;
	/**
	 * Held weakly; every listener dereferences it with get() when it fires.
	 */
	WeakReference<ReaderSettings> _settings;
	SlidingView _view;

	public SettingsBar(@NonNull Glasspane glasspane) {
		super(glasspane, 101, 0);
	}

	@NonNull
	@Override
	public View initView(@NonNull Context context, @Nullable String mainID, @NonNull AVEDocument aveDocument, List<Reader> readers, @NonNull ReaderView readerView) {
		// Built once; later calls reuse the existing panel and keep the settings captured the
		// first time.
		if (_view == null) {

			int dp8px = Pixels.convertDipsToPixels(8);

			_settings = new WeakReference<>(aveDocument.getReaderSettings());

			// Double-brace initializers: each anonymous subclass configures itself in its instance
			// initializer as it is constructed.
			_view = new SlidingView(context) {{
				setLayoutParams(new GlasspaneLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, GlasspaneLayout.LayoutParams.Position.CONTENT));

				setSlidingSide(5);
				setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

				setContentView(new TableLayout(getContext()) {{
					setGravity(Gravity.CENTER_VERTICAL);

					addView(new TableRow(getContext()) {{
						addView(new TextView(getContext()) {{
							// Labels have weight 0 and controls weight 1, so the control takes the
							// rest of the row's width.
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
							setText(getContext().getString(R.string.afdpreader_glasspane_settings_mode) + ":");
							setPadding(dp8px, dp8px, dp8px, dp8px);
							setGravity(Gravity.CENTER);
						}});
						addView(_pageMode = new Spinner(getContext()) {{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
							setAdapter(new BaseAdapter() {

								@Override
								public int getCount() {
									return modeValues.length;
								}

								@Override
								public Object getItem(int position) {
									return modeValues[position];
								}

								@Override
								public long getItemId(int position) {
									return position;
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									// Reuses the recycled view as a TextView, or creates one with
									// 8dp padding. BaseAdapter's dropdown view also comes from
									// this method.
									TextView view = (TextView) convertView;
									if(convertView == null) {
										view = new TextView(getContext()) {{
											setPadding(dp8px, dp8px, dp8px, dp8px);
										}};
									}
									view.setText(modeLabels[position]);

									return view;
								}
							});

							// Matches the stored mode by reference, which is identity for enum
							// constants. If nothing matches, row 0 is selected and modeValues[0]
							// is written back into the settings.
							boolean found = false;
							for(int i = 0; i < getAdapter().getCount(); i++) {
								if(getAdapter().getItem(i) == _settings.get().getPageDisplay()) {
									setSelection(i);
									found = true;
									break;
								}
							}

							if(!found) {
								setSelection(0);
								_settings.get().setPageDisplay(modeValues[0]);
							}

							// Installed after the initial selection is made.
							setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									_settings.get().setPageDisplay(modeValues[position]);
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
						}});
					}});

					addView(new TableRow(getContext()) {{
						addView(new TextView(getContext()) {{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f));
							setText(getContext().getString(R.string.afdpreader_glasspane_settings_zoom) + ":");
							setPadding(dp8px, dp8px, dp8px, dp8px);
							setGravity(Gravity.CENTER_VERTICAL);
						}});
						addView(_maxZoom = new SeekBar(getContext()) {{
							setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
							// Progress is zoom times 100, so the range is 0.00 to 8.00 in steps of
							// 0.01; a zoom of 2.5 shows as 250.
							setMax(800);

							// The cast truncates, so 1.234 becomes 123. This runs before the
							// change listener exists, so it does not write back.
							setProgress((int)(_settings.get().getZoomMax() * 100));

							setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

								@Override
								public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
									// Each move, by the user or by code, stores progress / 100 as
									// the maximum zoom, so 375 stores 3.75.
									_settings.get().setZoomMax((float)progress / 100f);
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
								}

								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
								}
							});
						}});
					}});
				}});
			}};
		}

		return _view;
	}

	@NonNull
	@Override
	public View getView() {
		return _view;
	}

	@Override
	public void setFeatureState(boolean state, boolean animated, Object configuration) {
		super.setFeatureState(state, animated, configuration);

		_view.setState(state, animated);
	}

	@Override
	public boolean getBarState() {
		// isShown is true only if the panel and all of its ancestors are visible and it is
		// attached to a window.
		return _view.isShown();
	}

	@Override
	public void onApplyTheme(@NonNull UserInterfaceService.Theme theme) {
		// The reader theme's background is set first, and the UI theme is then applied on top of
		// the content view.
		_view.getContentView().setBackgroundColor(getGlasspane().getReaderTheme().getUIBackgroundColor());
		theme.apply(_view.getContentView());
	}
}
