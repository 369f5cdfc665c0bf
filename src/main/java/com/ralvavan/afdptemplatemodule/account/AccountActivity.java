/*
 * Hosts AccountDialogFragment in an otherwise empty activity, passes the launching intent's extras
 * to the dialog as arguments, and returns the extras the dialog reports on dismissal as an OK
 * result.
 */
package com.ralvavan.afdptemplatemodule.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

public class AccountActivity extends AppCompatActivity implements AccountDialogFragment.OnAccountDialogListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout tempLayout = new LinearLayout(this);
		setContentView(tempLayout);
		// On recreation the fragment manager restores the dialog, so showing it only on first
		// creation avoids a second copy.
		if (savedInstanceState == null) {
			showAccountCreationPopup();
		}
	}
	
	public void showAccountCreationPopup(){
		FragmentManager fm = getSupportFragmentManager();
		AccountDialogFragment accountfragment = new AccountDialogFragment();
		accountfragment.setArguments(getIntent().getExtras());
		accountfragment.show(fm, "account");
	}

	/**
	 * Link, unlink and create events are ignored; the caller learns the outcome only from the
	 * extras passed to onDismiss.
	 */
	@Override
	public void onAccountLinked() {
	}

	@Override
	public void onAccountUnlinked() {
	}

	@Override
	public void onAccountCreated() {
	}

	@Override
	public void onDismiss(Bundle extras) {
		Intent returnIntent = new Intent();
		if(extras != null){
			returnIntent.putExtras(extras);
		}
		// RESULT_OK is set even when extras is null, in which case the returned intent carries no
		// extras.
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
