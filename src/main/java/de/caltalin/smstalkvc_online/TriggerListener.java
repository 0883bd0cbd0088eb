/*
 * Passes VoiceController events to OnlineActivity. Messages become toasts, input requests start
 * the next input at once, state changes extend the timeout by the given delay, and close finishes
 * the activity.
 */
package de.caltalin.smstalkvc_online;

import de.caltalin.smstalkvc_online.voice.InputListener;
import de.caltalin.smstalkvc_online.voice.Settings;

class TriggerListener implements InputListener {
	
	final OnlineActivity activity;
	
	TriggerListener(OnlineActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onMessage(String value) {
		activity.showToast(value);
	}

	@Override
	public void onInputRequired() {
		Settings.log("Got trigger");
		activity.nextInput(0, false);		
	}

	@Override
	public void onStateChanged(int delayMillis) {
		activity.restartTimer(activity.settings.activeSecs, delayMillis);
	}

	@Override
	public void onClose() {
		activity.finish();
	}
}
