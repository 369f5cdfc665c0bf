/*
 * Shows a legal-notice row whose whole area opens the configured legal URL in WebViewActivity when
 * tapped.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.R;
import com.ralvavan.afdptemplatemodule.webview.WebViewActivity;

public class LegalView extends LinearLayout implements View.OnClickListener {

	public LegalView(Context context) {
		super(context);
		setLayoutParams();
		init();
	}

	public LegalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams();
		init();
	}

	public LegalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams();
		init();
	}

	private void setLayoutParams() {
		setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		int paddingInPx = (int) getResources().getDimension(R.dimen.settings_layout_padding);
		// Uses equal padding on all four sides, unlike the analytics row's halved bottom.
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
		// With attachToRoot true, inflate returns this view itself, so the findViewById and
		// setOnClickListener below act on the whole LegalView.
		View view = inflater.inflate(R.layout.legal_view, this, true);

		String legalText = getContext().getString(R.string.afsmt_legals_text);

		// An empty legal string resource leaves the text defined in the layout unchanged.
		if (!TextUtils.isEmpty(legalText)) {
			TextView textViewLegal = (TextView)view.findViewById(R.id.legal_text);
			textViewLegal.setText(legalText);
		}

		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		openLegalWebview();
	}

	public void openLegalWebview() {

		String url = getContext().getResources().getString(R.string.afsmt_legals_url);

		// An empty URL resource makes the tap a no-op.
		if (!TextUtils.isEmpty(url)) {

			Intent intent = new Intent(getContext(), WebViewActivity.class);
			// Passes the address under the ARG_URL extra key, and the receiving activity has to
			// read it by that same name.
			intent.putExtra("ARG_URL", url);
			getContext().startActivity(intent);
		}
	}
}
