/*
 * Shows a fixed help picture in a scrollable area inside an arrow popup. The constructor builds
 * the view tree once, and setHelpImageResource can later replace the picture.
 */
package com.ralvavan.dp.reader.widget;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralvavan.dp.reader.R;
import com.ralvavan.utils.widgets.ArrowPopup;

public class HelpPopupView extends ArrowPopup
{
	private ImageView _helpImageView;
	
	public HelpPopupView(Context context)
	{
		super(context);
		buildUI();
	}
	
	protected void buildUI()
	{
		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The ImageView-typed field holds an ImageButton, which extends ImageView, so the scale
		// type and image calls apply to it directly.
		_helpImageView = new ImageButton(getContext());
		_helpImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_helpImageView.setImageResource(R.drawable.afdpreader_simple_help);
		scrollView.addView(_helpImageView);
		
		// _containerLayout is inherited from ArrowPopup; buildUI is called only after
		// super(context) has returned.
		_containerLayout.addView(scrollView);
	}
	
	public void setHelpImageResource(int imageResource)
	{
		// -1 means "keep the current picture", so the default help drawable stays until a real
		// resource id is passed.
		if (imageResource != -1)
			_helpImageView.setImageResource(imageResource);
	}
}
