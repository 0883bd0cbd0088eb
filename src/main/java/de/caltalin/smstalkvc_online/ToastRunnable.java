/*
 * Shows a long toast with a fixed message in OnlineActivity; showToast runs it on the UI thread.
 */
package de.caltalin.smstalkvc_online;

import android.widget.Toast;

class ToastRunnable implements Runnable {
	
	private final String message;
	final OnlineActivity activity;

	ToastRunnable(OnlineActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
}
