/*
 * A tap on the microphone icon finishes OnlineActivity, whose onDestroy does the cleanup.
 */
package de.caltalin.smstalkvc_online;

import android.view.View;

class StopClickListener implements View.OnClickListener {

	final OnlineActivity activity;
	
	StopClickListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();	
	}
}
