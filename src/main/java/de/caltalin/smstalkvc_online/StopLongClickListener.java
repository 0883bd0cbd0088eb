/*
 * A long press on the microphone icon stops recognition and prompts, then calls the session's
 * sendReplyOne.
 */
package de.caltalin.smstalkvc_online;

import android.view.View;

class StopLongClickListener implements View.OnLongClickListener  {

	final OnlineActivity activity;
	
	StopLongClickListener(OnlineActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onLongClick(View v) {
		// Nothing happens before a session exists, as after an invalid number. Returning true
		// consumes the long press so no tap follows.
		if (activity.session != null) {
			if (activity.speechRecognizer != null) {
				if (activity.listening) {
					activity.speechRecognizer.cancel();
				}
				activity.speechRecognizer.destroy();
			}
			if (activity.prompter != null) {
				activity.prompter.release();
			}
			activity.session.sendReplyOne();
		}
		return true;
	}
}
