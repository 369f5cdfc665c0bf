/*
 * Shows a licences row that, when tapped, inflates the licences content layout and shows it as a
 * dialog through SettingPopupUtils.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.settings.SettingPopupUtils;

public class LicencesView extends LinearLayout implements View.OnClickListener {

	public LicencesView(Context context) {
		super(context);
		setLayoutParams();
		init();
	}

	public LicencesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams();
		init();
	}

	public LicencesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams();
		init();
	}

	private void setLayoutParams() {
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int paddingInPx = (int) getResources().getDimension(R.dimen.settings_layout_padding);
		setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx);
		setLayoutTransition(new LayoutTransition());
		setLayoutParams(params);
	}

	/**
	 * Initiate layout
	 */
	private void init() {
		// Init layout inflater and view
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is true, so inflate returns this view, and the listener below covers the
		// entire row.
		View view = inflater.inflate(R.layout.licences_view, this, true);

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		showLicencesPopup();
	}

	private void showLicencesPopup() {

		// Inflated without a parent so the view can be handed to SettingPopupUtils unattached; a
		// new one is built on every tap.
		View container = LayoutInflater.from(getContext()).inflate(R.layout.licences_content_view, null);

		// Passes MATCH_PARENT and the fixed value 400 as the two size arguments, where AboutView
		// passes MATCH_PARENT for both.
		SettingPopupUtils.createDialogFragment(container, ViewGroup.LayoutParams.MATCH_PARENT, 400);
	}
}
