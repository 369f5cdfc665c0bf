/*
 * Edits a ReaderSettings object through a popup with five page-display buttons, a snap toggle, a
 * max-zoom seek bar and a read-menu detector toggle. The constructor inflates and wires the
 * widgets first, then stores the settings and loads their values into the widgets. After that,
 * each listener writes changes straight back into the same ReaderSettings. The snap toggle is
 * enabled only while a smart display mode is selected.
 */
package com.ralvavan.dp.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Constants.PageDisplay;
import com.ralvavan.dp.reader.model.ReaderSettings;
import com.ralvavan.utils.widgets.ArrowPopup;

public class SettingsPopupView extends ArrowPopup implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	// UI
	private ImageView _defautCMButton = null;
	private ImageView _fillCMButton = null;
	private ImageView _fitCMButton = null;
	private ImageView _smartCenterCMButton = null;
	private ImageView _smartCMButton = null;
	private TextView _snapTextView = null;
	private ToggleButton _snapToggleButton = null;
	private SeekBar _zoomSeekBar = null;
	private ToggleButton _showRMMenuToggleButton = null;
	
	private ReaderSettings _readerSettings;
	
	public SettingsPopupView(Context c, ReaderSettings readerSettings)
	{
		super(c, 500);

		_containerLayout.addView(buildView());

		_readerSettings = readerSettings;
		
		// Must run after buildView, because it sets the widgets created there. Listeners are
		// already attached, so these calls also fire the change callbacks, which write the same or
		// rounded values back.
		loadInitialValues();
	}
	
	private void loadInitialValues()
	{
		// The display mode sets the snap toggle's enabled state first, so the write-back in
		// onCheckedChanged only takes effect for smart modes.
		setContentModeSelected(_readerSettings.getPageDisplay());
		_snapToggleButton.setChecked(_readerSettings.isSnapActivated());
		
		// Adding 0.5 rounds to the nearest percent. For example, 1.236 gives 124.1, which becomes
		// 124, and onProgressChanged then stores 1.24. The seek bar clamps values above 800, so a
		// stored 9.0 is saved back as 8.0.
		int value = (int)((_readerSettings.getZoomMax() * 100) + 0.5f);
		_zoomSeekBar.setProgress(value);
		
		_showRMMenuToggleButton.setChecked(_readerSettings.isRMDetectorActivated());
	}

	@SuppressLint("InflateParams")
	private View buildView()
	{
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's XML layout params, which is why the lint
		// warning is suppressed.
		ScrollView scrollViewContainer = (ScrollView)li.inflate(R.layout.afdpreader_settings_layout, null);
		
		// content modes
		_defautCMButton = (ImageView) scrollViewContainer.findViewById(R.id.afdpreaderContentModeDefaultButton);
		_defautCMButton.setOnClickListener(this);
		// Each tag holds its button's PageDisplay. onClick reads the tag back, and the PageDisplay
		// overload compares against it.
		_defautCMButton.setTag(PageDisplay.PageDisplayDefault);
		_fillCMButton = (ImageView) scrollViewContainer.findViewById(R.id.afdpreaderFillButton);
		_fillCMButton.setOnClickListener(this);
		_fillCMButton.setTag(PageDisplay.PageDisplayFill);
		_fitCMButton = (ImageView) scrollViewContainer.findViewById(R.id.afdpreaderFitButton);
		_fitCMButton.setOnClickListener(this);
		_fitCMButton.setTag(PageDisplay.PageDisplayFit);
		_smartCenterCMButton = (ImageView) scrollViewContainer.findViewById(R.id.afdpreaderSmartFitCenterButton);
		_smartCenterCMButton.setOnClickListener(this);
		_smartCenterCMButton.setTag(PageDisplay.PageDisplaySmartFitCenter);
		_smartCMButton = (ImageView) scrollViewContainer.findViewById(R.id.afdpreaderSmartFitButton);
		_smartCMButton.setOnClickListener(this);
		_smartCMButton.setTag(PageDisplay.PageDisplaySmartFit);

		_snapTextView = (TextView) scrollViewContainer.findViewById(R.id.afdpreaderSnapTextView);
		_snapToggleButton = (ToggleButton) scrollViewContainer.findViewById(R.id.afdpreaderSnapOnOff);
		_snapToggleButton.setOnCheckedChangeListener(this);
		
		_zoomSeekBar = (SeekBar) scrollViewContainer.findViewById(R.id.afdpreaderZoomMaxSeek);
		// 800 steps of 0.01 give a max zoom range from 0 to 8.0.
		_zoomSeekBar.setMax(800);
		_zoomSeekBar.setOnSeekBarChangeListener(this);
		
		_showRMMenuToggleButton = (ToggleButton) scrollViewContainer.findViewById(R.id.afdpreaderShowReadMenuOnOff);
		_showRMMenuToggleButton.setOnCheckedChangeListener(this);
		
		return scrollViewContainer;
	}
	
	@Override
	public void onClick(View v)
	{
		// Only the five tagged content-mode buttons pass this check.
		if (v instanceof ImageView && v.getTag() instanceof PageDisplay)
		{
			setContentModeSelected((ImageView)v);
			// The UI is updated before the setting. enableSnapSetting reads isSnapActivated, which
			// the mode change does not alter.
			_readerSettings.setPageDisplay((PageDisplay)v.getTag());
		}
	}
	
	private void setContentModeSelected(ImageView iv)
	{
		// Exactly the clicked button ends up selected.
		_defautCMButton.setSelected(iv == _defautCMButton);
		_fillCMButton.setSelected(iv == _fillCMButton);
		_fitCMButton.setSelected(iv == _fitCMButton);
		_smartCenterCMButton.setSelected(iv == _smartCenterCMButton);
		_smartCMButton.setSelected(iv == _smartCMButton);
		enableSnapSetting(Constants.PageDisplay.isSmart((PageDisplay)iv.getTag()));
	}
	
	private void setContentModeSelected(PageDisplay pageDisplay)
	{
		// Compares by reference with the tags set in buildView. A value that matches no tag leaves
		// all five buttons unselected.
		_defautCMButton.setSelected(pageDisplay == _defautCMButton.getTag());
		_fillCMButton.setSelected(pageDisplay == _fillCMButton.getTag());
		_fitCMButton.setSelected(pageDisplay == _fitCMButton.getTag());
		_smartCenterCMButton.setSelected(pageDisplay == _smartCenterCMButton.getTag());
		_smartCMButton.setSelected(pageDisplay == _smartCMButton.getTag());
		enableSnapSetting(Constants.PageDisplay.isSmart(pageDisplay));
	}
	
	private void enableSnapSetting(boolean enable)
	{
		// Disabling comes before setChecked(false), so the onCheckedChanged it fires fails the
		// isEnabled guard and the stored snap preference survives. Enabling brings that stored
		// value back.
		_snapToggleButton.setEnabled(enable);
		if (!enable)
			_snapToggleButton.setChecked(false);
		else
			_snapToggleButton.setChecked(_readerSettings.isSnapActivated());
		// Dark grey dims the label while snap is unavailable.
		int textColor = (enable) ? Color.WHITE : Color.rgb(55, 55, 55);
		_snapTextView.setTextColor(textColor);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		if (buttonView == _snapToggleButton && _snapToggleButton.isEnabled())
		{
			_readerSettings.setSnapActivated(isChecked);
		}
		else if (buttonView == _showRMMenuToggleButton)
		{
			_readerSettings.setRMDetectorActivated(isChecked);
		}
	}
	
	@Override
	public void dismiss()
	{
		super.dismiss();
	}

	@Override
	public void show(@NonNull View anchorView)
	{
		super.show(anchorView);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Progress 150 stores 1.5f. fromUser is ignored, so changes made by code are saved too.
		float zoomFactor = (progress * 1f) / 100.0f;
		_readerSettings.setZoomMax(zoomFactor);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
