/*
 * Bound service that exposes a Messenger so clients can start OnlineActivity and be told when it
 * closes. BridgeHandler stores the sender's reply Messenger in replyMessenger, and BridgeReceiver
 * uses it when the activity broadcasts activity_closed.
 */
package de.caltalin.smstalkvc_online;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Messenger;
import android.support.v4.content.LocalBroadcastManager;

public class BridgeBinder extends Service {

	Messenger replyMessenger = null;
	
	private BroadcastReceiver receiver = new BridgeReceiver(this);

	final Messenger binder = new Messenger(new BridgeHandler(this));

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("vcrec_result");
		filter.addAction("activity_closed");
		// The receiver is registered for the service's lifetime and unregistered in onDestroy, so
		// close notifications reach a caller only while someone is bound.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder.getBinder();
	}
}
