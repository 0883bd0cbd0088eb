/*
 * Runs as a task that asks the activity's speech recognizer to listen for free-form speech, tagged
 * with the language code held in the activity's settings.
 */
package de.caltalin.smstalkvc_online;

import android.content.Intent;
import android.speech.RecognizerIntent;

class InputRunnable implements Runnable {

	final OnlineActivity activity;

	InputRunnable(OnlineActivity activity) {
		this.activity = activity;
	}

	// Start listening to the user in the session's language
	@Override
	public void run() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, activity.settings.languageCode);
		activity.speechRecognizer.startListening(intent);
	}
}
