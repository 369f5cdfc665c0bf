/*
 * Builds the settings screen and adds a push-by-title row that opens NextGenPushSettingsActivity.
 * The factory puts the list of settings views into the arguments. Each resume reports a "setting"
 * screen view to the analytics controller.
 */
package com.ralvavan.afdptemplatenextgen.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.afdptemplatemodule.ModuleKioskApplication;
import com.ralvavan.afdptemplatemodule.settings.SettingsFragment;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenPushSettingsActivity;

import java.util.ArrayList;

public class NextGenSettingsFragment extends SettingsFragment {

	/**
	 * Stores the list under the "settingsArgumentName" key, so a fragment the system recreates
	 * gets the same list back from its arguments.
	 */
	public static NextGenSettingsFragment newInstance(ArrayList<String> views) {
		
		NextGenSettingsFragment settingsFragment = new NextGenSettingsFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("settingsArgumentName", views);
		settingsFragment.setArguments(args);
		
		return settingsFragment; 
	}
	
	@Override
	protected View getPushByTitleSettingsView() {
		
		// Inflates against _settingsContainer with attachToRoot false, so the layout params come
		// from the container but the caller still has to add the row.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.settings_push_by_title_view, _settingsContainer, false);
		// The row leads to the list of titles, each with its own push switch.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), NextGenPushSettingsActivity.class));
			}
		});
		return view;
	}
	
	@Override
    public void onResume() {

        super.onResume();
        // Sends the view on every resume, so returning from the push settings activity counts
        // again.
        ModuleKioskApplication.getInstance().getKioskControllerFactory().getAnalyticsController().sendView("setting");
    }
}
