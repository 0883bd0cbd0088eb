/*
 * Countdown that ignores its ticks. When it runs out, it logs, reports an event through the
 * activity's tracker and finishes OnlineActivity. The activity cancels and replaces it whenever a
 * new input cycle starts.
 */
package de.caltalin.smstalkvc_online;

import android.os.CountDownTimer;

import de.caltalin.smstalkvc_online.voice.Settings;

class InputTimer extends CountDownTimer {

	final OnlineActivity activity;

	InputTimer(OnlineActivity activity, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.activity = activity;
	}

	@Override
	public void onTick(long millisUntilFinished) {
	}

	@Override
	public void onFinish() {
		
		Settings.log("Countdown closed app");
		activity.tracker.a("EVENT: Countdown closed");
		activity.finish();
	}
}
