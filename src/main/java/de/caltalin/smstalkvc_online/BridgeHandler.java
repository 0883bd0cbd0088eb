/*
 * Handles client messages on the service's Messenger: what 0 remembers the sender's replyTo and
 * launches OnlineActivity with the message data as extras, and other codes go to the base Handler.
 */
package de.caltalin.smstalkvc_online;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

class BridgeHandler extends Handler {
	
	final BridgeBinder binder;
	
	BridgeHandler(final BridgeBinder binder) {
		this.binder = binder;
	}

	@Override
	public void handleMessage(Message msg) {
		// This is cleared on each message, so a later message with another code drops the stored
		// reply target.
		binder.replyMessenger = null;
		try {
			switch (msg.what) {
			case 0:
				binder.replyMessenger = msg.replyTo;
				Intent intent = new Intent(binder, OnlineActivity.class);
				// NEW_TASK is needed because the activity is started from a service context rather
				// than from an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				Bundle bundle = msg.getData();
				if (bundle == null) {
					//Notify the caller of the failed attempt
					msg.replyTo.send(Message.obtain(null, 5));
				}
				intent.putExtras(bundle);
				binder.startActivity(intent);
				break;
			default:
				super.handleMessage(msg);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
