/*
 * Runs one voice session. It reads settings from the launching intent's extras, checks for a
 * speech recognizer and a network, takes over the system stream volume, then either speaks an
 * intro or starts listening. Recognition results go through SpeechParser into VoiceController, and
 * recognizer errors become prompts on AudioQueue. Prompt completion (SecondaryTriggerListener) and
 * controller events (TriggerListener) call back into nextInput, restartTimer or finish. An
 * InputTimer ends the activity when nothing restarts it, and onDestroy releases resources,
 * restores the volume and broadcasts activity_closed.
 */
package de.caltalin.smstalkvc_online;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import de.caltalin.smstalkvc_online.device.Phone;
import de.caltalin.smstalkvc_online.util.device.StoreLauncher;
import de.caltalin.smstalkvc_online.device.VolumeControl;
import de.caltalin.smstalkvc_online.voice.AudioQueue;
import de.caltalin.smstalkvc_online.voice.Command;
import de.caltalin.smstalkvc_online.voice.InputListener;
import de.caltalin.smstalkvc_online.voice.PlaybackListener;
import de.caltalin.smstalkvc_online.voice.PostAction;
import de.caltalin.smstalkvc_online.voice.Settings;
import de.caltalin.smstalkvc_online.voice.SpeechParser;
import de.caltalin.smstalkvc_online.voice.VoiceController;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class OnlineActivity extends Activity implements RecognitionListener {

	/**
	 * Kept so onConfigurationChanged can redraw the same icon after the layout is rebuilt.
	 */
	private MicState micState = MicState.red;

	/**
	 * True only from onReadyForSpeech until the next red state; onDestroy and the long-press
	 * handler cancel the recognizer only while it is set.
	 */
	boolean listening = false;
	protected PowerManager.WakeLock wakeLock;

	a.a.a.e tracker;

	SpeechRecognizer speechRecognizer;
	Settings settings;
	VoiceController session;
	AudioQueue prompter;

	private CountDownTimer timeoutTimer;

	// Reacts to prompts of the audio queue
	private PlaybackListener resultListener = new SecondaryTriggerListener(this);
	// Receives requests and messages from the voice controller
	private InputListener eventListener = new TriggerListener(this);

	/**
	 * inputRunnable is posted here whenever a new input is wanted, either at once or delayed by
	 * nextInput.
	 */
	final Handler handler= new Handler();
	final Runnable inputRunnable = new InputRunnable(this);

	private View.OnClickListener stopClickListener = new StopClickListener(this);
	private View.OnLongClickListener stopLongClickListener = new StopLongClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		settings = new Settings(extras, this);

   		tracker = new a.a.a.e(this, "YOUR_ANALYTICS_APP_KEY");
		tracker.a();

		// Let's get some fullscreen and set the design
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.microphone);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. The lock is only
		// acquired on the valid-number path, so onDestroy checks isHeld.
		wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "SmsTalkVC");

		// Voice recognition not available
		if (!isVoiceSearchAvailable()) {
			StoreLauncher.openStore(this,"com.google.android.voicesearch");
			Toast.makeText(this, getString(R.string.t_voicesearch),Toast.LENGTH_LONG).show();
			finish();
		}
		// No network connection
		else if (!Phone.isNetworkConnected(this)) {
			finish();
		}
		else {

			//let us make ourselves the boss over all audio
			setVolumeControlStream(AudioManager.STREAM_SYSTEM);

			// setStep stores the user's current system volume before savedVolume replaces it;
			// onDestroy restores it only when getStep returns above -1.
			settings.setStep(VolumeControl.getVolume(AudioManager.STREAM_SYSTEM, this));
			VolumeControl.setVolume(AudioManager.STREAM_SYSTEM,settings.savedVolume,false, this);
			VolumeControl.setSolo(AudioManager.STREAM_SYSTEM,true, this);
	
			// Intro and error prompts handler
			prompter = new AudioQueue(resultListener, this,settings.language, AudioManager.STREAM_SYSTEM);
	
			// Abort with a prompt when the phone number is invalid
			if (!Phone.isValidPhoneNumber(settings.phoneNumber) && !settings.phoneNumber.contentEquals("ISTESTMODE")) {
				tracker.a("EVENT: Invalid number");
				prompter.enqueue("e_invalid", false,PostAction.CLOSE, null);
			}
			else {		
			
				setMicState(MicState.red);
	
				// Wake lock for the device
				wakeLock.acquire();
	
				// Show above and dismiss the keyguard
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
	
				// Listen to the user
				speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
				speechRecognizer.setRecognitionListener(this);
	
				// Controls the IO
				session = new VoiceController(settings, this, eventListener, tracker);
	
				// Speak intro to the user
				if (settings.introEnabled) {
					prompter.enqueue("intro", false,PostAction.INTROFINISHED, null);
				}
				// Otherwise listen for commands immediately
				else {
					if (settings.activeSecs > 0) {
						startTimer(settings.activeSecs);
					}
					handler.post(inputRunnable);
				}
			}
		}
	}

	// Set the visual state of the "microphone" icon
	private void setMicState(MicState state) {
		micState = state;
		listening = (state == MicState.green);
		// Listeners are reattached on every call because onConfigurationChanged recreates this
		// ImageView.
		ImageView microphone = findViewById(R.id.stop);
		String assetName;
		if (state == MicState.red) {
			assetName = "i_micro_red.png";
		} else {
			assetName = "i_micro.png";
		}
		InputStream ims;
		try {
			ims = getAssets().open(assetName);
			Bitmap bmp = BitmapFactory.decodeStream(ims);
			ims.close();
			microphone.setImageBitmap(bmp);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Close app
		microphone.setOnClickListener(stopClickListener);
		// Stop recognition and prompts and hand over to the session
		microphone.setOnLongClickListener(stopLongClickListener);
	}

	// Start the input
	void nextInput(int delayMillis, boolean reset) {
		Settings.log("We want another input");
		// The timer is extended by delayMillis even when reset is false; in that case the input is
		// posted at once and the delay is not waited for.
		restartTimer(settings.activeSecs, delayMillis);
		if (reset)
			handler.postDelayed(inputRunnable, delayMillis);
		else
			handler.post(inputRunnable);
	}

	// Start the countdown that closes the app when it runs out
	void startTimer(int seconds) {
		// Runs for twice the given seconds, with ticks every given seconds that do nothing; for
		// example, 5 gives a 10 s countdown.
		timeoutTimer = new InputTimer(this, seconds * 2000, seconds * 1000);
		timeoutTimer.start();
	}

	// Something has happened that warranties a new attempt at user input
	void restartTimer(int seconds, int milliseconds) {
		if (seconds > 0) {
			if (timeoutTimer != null) {
				timeoutTimer.cancel();
			}
			// Doubles the active seconds and adds the delay in whole seconds, then startTimer
			// doubles again. For example, activeSecs 5 with 3000 ms gives startTimer(13), a 26 s
			// countdown, while 1500 ms adds only 1 s. With seconds of 0 or less, any existing
			// timer is left as is.
			startTimer(seconds * 2 + milliseconds / 1000);
		}
	}

	// Recognizer is ready, show the active microphone
	@Override
	public void onReadyForSpeech(Bundle params) {
		setMicState(MicState.green);
	}

	@Override
	public void onBeginningOfSpeech() {
	}

	// Speech input ended
	@Override
	public void onEndOfSpeech() {
		setMicState(MicState.red);
	}

	// On recognition errors prompt the user or close
	@Override
	public void onError(int error) {

		setMicState(MicState.red);

		// Network errors and unknown codes play a prompt whose CLOSE action ends the activity. A
		// speech timeout ends it at once, and no match plays the not-found prompt and then asks
		// for input again.
		switch (error) {
		case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
			prompter.enqueue("e_network", false, PostAction.CLOSE, null);
			break;
		case SpeechRecognizer.ERROR_NETWORK:
			prompter.enqueue("e_network", false, PostAction.CLOSE, null);
			break;
		case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			finish();
			break;
		case SpeechRecognizer.ERROR_NO_MATCH:
			prompter.enqueue(prompter.getPrompt(Command.NOTFOUND, false),false, PostAction.INPUTAGAIN, Command.NOTFOUND);
			break;
		default:
			prompter.enqueue("e_generic", false, PostAction.CLOSE, null);
		}
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
	}

	@Override
	public void onResults(Bundle results) {

		SpeechParser parser = new SpeechParser(settings.language);
		// A new parser is built for each result set. The controller's awaiting-reply state is
		// passed in, and the parser's indirect match goes to processCommand with the command.
		Command cmd = parser.parseResults(results, session.isAwaitingReply());

		tracker.a("EVENT: Interpreted result", "result", cmd.name());

		session.processCommand(cmd,parser.getIndirectMatch());
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}

	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	// On rotation restore the microphone icon
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// setContentView rebuilds the views, so setMicState must reapply the stored state's icon
		// and listeners.
		setContentView(R.layout.microphone);
		setMicState(micState);
		super.onConfigurationChanged(newConfig);
	}

	// Show various toasts to the user
	void showToast(String string) {
		// runOnUiThread lets listener callbacks show toasts whatever thread they run on.
		runOnUiThread(new ToastRunnable(this, string));
	}

	// Check whether an activity for speech recognition is available
	private boolean isVoiceSearchAvailable() {
		PackageManager pm = getPackageManager();
		// Any activity handling ACTION_RECOGNIZE_SPEECH counts; an empty list makes onCreate open
		// the store and finish.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() == 0) {
			return false;
		}
		return true;
	}

	// Cleaning up what's left
	@Override
	protected void onDestroy() {
		// Each resource is null-checked because onCreate can finish before creating it.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		if (speechRecognizer != null) {
			// cancel() is only needed while a recognition is active; destroy() releases the
			// recognizer either way.
			if (listening) {
				speechRecognizer.cancel();
			}
			speechRecognizer.destroy();
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		if (prompter != null) {
			prompter.release();
		}
		if (session != null) {
			session.stopAudio();
		}
		// Restore the user's old volume
		if (settings != null) {
			int userVolume = settings.getStep();
			if (userVolume > -1) {
				VolumeControl.setSolo(AudioManager.STREAM_SYSTEM,false, this);
				VolumeControl.setVolume(AudioManager.STREAM_SYSTEM, userVolume, false, this);
			}
		}

		// BridgeReceiver turns this broadcast into message 6 for the client that launched the
		// activity.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("activity_closed"));

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

   		tracker.a();
	}

	@Override
	public void onPause() {
	    tracker.b();
	    tracker.c();
		
		super.onPause();
	}
}
