/*
 * A help screen that returns a result to the activity that started it. Cancel gives
 * RESULT_CANCELED, while track shot and OK both give RESULT_OK; the boolean extra "oneButton"
 * swaps the two-button row for a single OK button.
 */
package com.raldabex.base.screens.shottracking;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.raldabex.base.R;
import com.raldabex.base.screens.BaseActivity;

public class ShotTrackingHelpActivity extends BaseActivity {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.shot_tracking_help);
	    
	    if (getIntent().getBooleanExtra("oneButton", false)) {
	    	findViewById(R.id.buttonsContainer).setVisibility(View.GONE);
	    	findViewById(R.id.okButtonContainer).setVisibility(View.VISIBLE);
	    }
    }
	
	/**
	 * Button click handlers; each sets its result and finishes at once.
	 */
	public void onCancel(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void onTrackShot(View v) {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	public void onOk(View v) {
		setResult(Activity.RESULT_OK);
		finish();
	}
}
