/*
 * Listens for the service's local broadcasts and, when OnlineActivity reports activity_closed,
 * sends message code 6 to the stored reply Messenger.
 */
package de.caltalin.smstalkvc_online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;

class BridgeReceiver extends BroadcastReceiver {
	
	final BridgeBinder binder;
	
	BridgeReceiver(final BridgeBinder binder) {
		this.binder = binder;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// vcrec_result is registered too but is ignored here, and nothing is sent without a
			// stored reply target.
			if(intent.getAction().equals("activity_closed") && binder.replyMessenger != null) {
				binder.replyMessenger.send(Message.obtain(null, 6));
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

}
