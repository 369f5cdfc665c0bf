/*
 * Builds a vertical layout holding a single button, created in code, that shares the identifier
 * returned by DeviceUtils.getOpenUDID through a plain-text send intent.
 */
package com.ralvavan.afdptemplatemodule.settings.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.support.IntentSupport;

public class EELayout extends LinearLayout {
    public EELayout(Context context) {
        super(context);
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUi();
    }

    public EELayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUi();
    }

    /**
     * Every constructor calls this once; any further call appends another button.
     */
    public void buildUi(){
        setOrientation(LinearLayout.VERTICAL);

		// An anonymous Button subclass whose instance initializer sets its label and click handler
		// at construction.
		Button sendDeviceId = new Button(getContext()){
			{
				setText("Send Device ID");
				setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startMailDeviceIDActivity();
					}
				});
			}
		};
		addView(sendDeviceId);
    }

	public void startMailDeviceIDActivity(){

		String deviceID = DeviceUtils.getOpenUDID(getContext());

		Log.d("NextGen", "Device ID: " + deviceID);

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "NextGen Device ID");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Your Device ID: \n\n" + deviceID);
		// When IntentSupport reports that the send intent is not available, the tap does nothing
		// and gives no feedback.
		if (IntentSupport.isIntentAvailable(getContext(), emailIntent))
			getContext().startActivity(emailIntent);
	}
}
