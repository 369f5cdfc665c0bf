/*
 * Activity that only runs the base onCreate and sets no layout or state.
 */
package com.ralvavan.stats;

import android.app.Activity;
import android.os.Bundle;

public class AFDPStatsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
