/*
 * Builds the content view shown inside a map marker's info window. It is a white, vertically
 * stacked layout with a black, one-line, centred title and a dark grey, left-aligned subtitle. The
 * constructor creates both TextViews but attaches neither. addInfoWindow then adds only the parts
 * that are non-null and can pad for a bubble background, which onSizeChanged applies once the view
 * has a size. Text widths are capped at half the display width, and onDraw records the wider of
 * the two views for getInfoWinWidth.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.utils.DeviceUtils;

public class MapMarkerInfoWindow extends LinearLayout{

	private TextView _title;
	private TextView _subTitle;
	private int _infoWinWidth;
	private boolean _enableBubble;	
	/**
	 * Display size captured once in buildUI; only its x value is used, halved, as the width cap.
	 */
	private Point _deviceSize;
	
	public MapMarkerInfoWindow(Context context) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setBackgroundColor(Color.WHITE);
		this.setOrientation(VERTICAL);
		this.setGravity(Gravity.CENTER);
		_enableBubble = false;
		buildUI();
	}
	
	private void buildUI(){
		// Find the current device screen size
		_deviceSize = DeviceUtils.getDisplaySize(this.getContext());
		_title = new TextView(this.getContext());
		_subTitle = new TextView(this.getContext());
	}
	
	private void setMarkerTitle(String title){
		Paint p = _title.getPaint();
		_title.setMaxLines(1);
		_title.setGravity(Gravity.CENTER);
		_title.setMaxWidth(_deviceSize.x/2);
		// The minimum width is the measured text width plus 80 px; for example, text measuring 120
		// px gives a minimum of 200 px.
		_title.setMinWidth((int)p.measureText(title)+80);
		_title.setText(title);
		_title.setTextColor(Color.BLACK);
		_title.setPadding(5, 5, 5, 5);
		this.addView(_title, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
	
	private void setMarkerSubTitle(String subTitle){
		_subTitle.setGravity(Gravity.LEFT);
		_subTitle.setMaxWidth(_deviceSize.x/2);
		_subTitle.setMinWidth(Pixels.convertPixelsToDips(_title.getWidth()));
		_subTitle.setText(subTitle);
		_subTitle.setTextColor(Color.DKGRAY);
		_subTitle.setPadding(5, 5, 5, 5);
		this.addView(_subTitle, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Zero until the first draw; after that, the wider of the title and subtitle, in pixels.
		_infoWinWidth = Math.max(_title.getWidth(), _subTitle.getWidth());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if(_enableBubble)
			this.setBackgroundResource(R.drawable.afdpreaderengine_info_window_bubble);		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Call this once: adding the same TextView a second time makes addView throw, because the view
	 * already has a parent.
	 */
	public void addInfoWindow(String title, String subTitle, boolean enableBubble){
		_enableBubble = enableBubble;
		if(_enableBubble)
			this.setPadding(5, 0, 5, 50);		
		if(title != null)
			setMarkerTitle(title);
		if(subTitle != null)
			setMarkerSubTitle(subTitle);
	}	
	
	public TextView getTitle(){
		return _title;
	}
	
	public TextView getSubTitle(){
		return _subTitle;
	}
	
	public int getInfoWinWidth(){
		return _infoWinWidth;
	}
}
