/*
 * Application subclass whose onCreate adds nothing beyond the framework's own.
 */
package de.caltalin.smstalkvc_online;

import android.app.Application;

public class BugReportClass extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
