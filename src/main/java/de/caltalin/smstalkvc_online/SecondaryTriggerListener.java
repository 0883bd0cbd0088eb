/*
 * Reacts to AudioQueue playback: spoken replies become toasts, and when a prompt ends, its queued
 * PostAction decides what happens next.
 */
package de.caltalin.smstalkvc_online;

import de.caltalin.smstalkvc_online.voice.PlaybackListener;
import de.caltalin.smstalkvc_online.voice.Settings;

class SecondaryTriggerListener implements PlaybackListener {

	final OnlineActivity activity;

	SecondaryTriggerListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSpeak(String reply) {
		activity.showToast(reply);
	}
	@Override
	public void onFinish(int uid) {
		Settings.log("Got secondary trigger");
		// INTROFINISHED repeats onCreate's no-intro start, INPUTAGAIN asks for input at once and
		// CLOSE finishes the activity; other actions do nothing.
		switch (activity.prompter.getItem(uid).action) {
		case INTROFINISHED:
			if (activity.settings.activeSecs > 0) {
				activity.startTimer(activity.settings.activeSecs);
			}
			activity.handler.post(activity.inputRunnable);
			break;

		case INPUTAGAIN:
			activity.nextInput(0, false);
			break;
		case CLOSE:
			activity.finish();
		default:
			break;
		}
	}
}
